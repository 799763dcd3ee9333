// Stand-in for the HN union SDK's ad object (the SDK is not served anywhere reachable). It serves no
// real ads: loading makes an ad ready, showing puts it up, and a viewer closes it SHOWN_MS later.
// Like the SDK, it answers on the main looper, never inside the call that asked.
package com.hn.union.ad.sdk.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.hn.union.ad.sdk.platform.HNAdError;
import com.hn.union.ad.sdk.platform.IHNAdListener;

public class HNAd {
    private static final String TAG = "HNUnion";
    /** How long a shown ad stays up before the viewer closes it. */
    private static final long SHOWN_MS = 3000;

    private final Activity activity;
    private final IHNAdListener listener;
    private final HNAdType type;
    private volatile boolean ready;

    public HNAd(Activity activity, IHNAdListener listener, HNAdType type) {
        this.activity = activity;
        this.listener = listener;
        this.type = type;
    }

    public void loadAd(String placementId) {
        post(() -> load(placementId), 0);
    }

    public boolean isReady() {
        return ready;
    }

    /** An ad that is not ready is loaded first. */
    public void showAd(String placementId) {
        post(() -> {
            if (!ready && !load(placementId)) {
                return;
            }
            ready = false;
            Log.i(TAG, type + " " + placementId + " shown");
            listener.onAdShow();
            if (type == HNAdType.REWARDVIDEO) {
                listener.onAdReward();
            }
            post(() -> {
                Log.i(TAG, type + " " + placementId + " closed by the viewer");
                listener.onAdDismissed();
            }, SHOWN_MS);
        }, 0);
    }

    public void setVisibility(boolean visible) {
        Log.i(TAG, type + (visible ? " visible" : " hidden"));
    }

    private boolean load(String placementId) {
        if (activity == null) {
            Log.w(TAG, type + " " + placementId + " failed: no Activity");
            listener.onAdFailed(new HNAdError(type + " " + placementId + " was made with no Activity"));
            return false;
        }
        Log.i(TAG, type + " " + placementId + " loaded");
        ready = true;
        listener.onAdReady();
        return true;
    }

    private static void post(Runnable answer, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(answer, delayMillis);
    }
}
