// Stand-in for the HN union SDK's entry point (the SDK is not served anywhere reachable). Login
// succeeds for the Activity the game started the SDK with; the custom data (the remote ad config) is
// the text of the JSON file that the system property hn.union.config names. Like the SDK, it answers
// on the main looper, never inside the call that asked.
package com.hn.union.hnu.pub;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.hn.union.ad.sdk.platform.IHNCustomListener;
import com.hn.union.hnu.spg.intface.IHNELoginResultListener;
import com.hn.union.hnu.spg.model.UserInfo;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class HNCUnionSDK {
    private static final String TAG = "HNUnion";
    private static final String CONFIG_PROPERTY = "hn.union.config";

    private static Activity mainActivity;

    private HNCUnionSDK() {
    }

    public static void onMainActivityCreate(Activity activity) {
        Log.i(TAG, "started with " + activity);
        mainActivity = activity;
    }

    public static void login(Activity activity, IHNELoginResultListener listener) {
        post(() -> {
            if (activity != null && activity == mainActivity) {
                Log.i(TAG, "login succeeded");
                listener.onSuccess(new UserInfo());
            } else {
                Log.w(TAG, "login failed: " + activity + " was not given to onMainActivityCreate");
                listener.onFailure("the SDK was not started with " + activity);
            }
        });
    }

    public static void requestCustomData(Activity activity, IHNCustomListener listener) {
        post(() -> {
            String path = System.getProperty(CONFIG_PROPERTY);
            if (path == null) {
                Log.w(TAG, "custom data: no -D" + CONFIG_PROPERTY + " is set");
                listener.onFail("no custom data: " + CONFIG_PROPERTY + " is not set");
                return;
            }
            String data;
            try {
                data = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
            } catch (Exception e) {
                Log.w(TAG, "custom data: cannot read " + path, e);
                listener.onFail("cannot read " + path + ": " + e);
                return;
            }
            Log.i(TAG, "custom data from " + path);
            listener.onSuccess(data);
        });
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
