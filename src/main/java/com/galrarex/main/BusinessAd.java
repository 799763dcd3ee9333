/*
 * Wraps the ad SDK for one game activity as a process-wide singleton. init stores the activity,
 * starts login, creates one HNAd per ad slot and requests remote config. Slot listeners log
 * events, forward them to a caller listener held in a field, and, for the video and interstitial
 * slots, record the close time that starts the interstitial cooldown. Config entries land in the
 * static evnetMap, which every gate reads (isOpenAd, the isShow checks, the cooldown, the timed
 * interval and count), mostly as a percent chance rolled again on each call. Once config arrives,
 * a Timer fires showTimingInsertAd, which shows interstitials up to a count and then a full-screen
 * video.
 */
package com.galrarex.main;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.hn.union.ad.sdk.api.HNAd;
import com.hn.union.ad.sdk.api.HNAdType;
import com.hn.union.ad.sdk.platform.HNAdError;
import com.hn.union.ad.sdk.platform.IHNAdListener;
import com.hn.union.ad.sdk.platform.IHNCustomListener;
import com.hn.union.hnu.pub.HNCUnionSDK;
import com.hn.union.hnu.spg.intface.IHNELoginResultListener;
import com.hn.union.hnu.spg.model.UserInfo;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The only instance is BUSINESS_AD, and the private constructor blocks any other. All state except
 * evnetMap lives in instance fields of that one object.
 */
public class BusinessAd                     // 广告
{
    private static final String TAG = "galrarex";

    private static final int SHOW_INSERT_MSG = 264;

    private static final BusinessAd BUSINESS_AD = new BusinessAd();

    /**
     * Set by init and passed to every HNAd constructor and SDK call, so init must run before any
     * load or show method.
     */
    private Activity mActivity;

    /**
     * Caller listeners that the slot listeners forward to. Each is replaced by the next show call
     * that takes a listener and is never cleared, so a later show without a listener still reports
     * to the last one set.
     */
    private IHNAdListener mFulllisttener;
    private IHNAdListener mRewardlisttener;
    private IHNAdListener mInsertlisttener;

    /**
     * Becomes true only in the login success callback, which can arrive at any time after init
     * returns. A failure leaves it false.
     */
    private boolean bGameLogin = false;

    /**
     * One HNAd per slot, each created by its load method. feedAd and feedAd2 are set to null when
     * hidden or dismissed and rebuilt on the next show. feedIcon is replaced on every loadFeedIcon
     * call. The other slots are only created when null.
     */
    private HNAd fullVideoAd;
    private HNAd rewardVideoExitAd;
    private HNAd rewardVideoAd;
    private HNAd interstitialAd;
    private HNAd bannerAd;
    private HNAd feedAd;
    private HNAd bannerAd2;
    private HNAd feedAd2;
    private HNAd feedIcon;

    /**
     * Requested visibility for each banner, written by the two setters. forceBannerShow reads
     * mBannerIsShow to decide whether to restore the first banner.
     */
    private boolean mBannerIsShow = false;
    private boolean mBannerIsShow2 = false;
    /**
     * Epoch milliseconds when the last full-screen ad closed. It starts at 0, so the first
     * cooldown check always passes.
     */
    private long lastShowTime = 0;
    private boolean mFeedIsShow = true;
    /**
     * True from interstitial onAdShow until its onAdDismissed. Both interstitial show methods
     * refuse to show while it is set.
     */
    private boolean bShowInsert = false;

    private BusinessAd() {
    }

    public static BusinessAd getInstance() {
        return BUSINESS_AD;
    }


    /**
     * Main-thread handler used by the timed ads. Its callback consumes every plain message, but
     * Runnables given to post still run, because Handler dispatches a message's own callback
     * before it consults the Handler.Callback.
     */
    final Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return true;
        }
    });

    /**
     * Main-thread handler that leaves messages to the default handling. The slot listeners below
     * build their own local main-looper handlers for delayed retries.
     */
    final Handler handler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Order matters here: mActivity is stored first because every load method passes it to HNAd.
     * Login and the config request are both asynchronous, so until loadEventData's callback fills
     * evnetMap, isOpenAd returns false and every gated show method returns at once.
     */
    public void init(Activity mainActivity) {
        mActivity = mainActivity;
        HNCUnionSDK.onMainActivityCreate(mainActivity);
        HNCUnionSDK.login(mActivity, new IHNELoginResultListener() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                bGameLogin = true;
            }

            // A failed login leaves bGameLogin false and is not retried here.
            @Override
            public void onFailure(String s) {

            }
        });

        loadFeedIcon();

        //初始化插屏广告
        loadInsert();

        loadFreeAd();

        //初始化banner广告
        loadBanner();
        loadBanner2();


        //初始化激励广告
        loadReward();

        // loadFullAd must run before loadFullVideoAd, because the latter only requests an ad on an
        // existing fullVideoAd. The same ordering holds for loadRewardExit and
        // loadRewardExitVideoAd below.
        loadFullAd();

        //全屏广告
        loadFullVideoAd();

        //激励视频广告
        loadRewardExit();
        loadRewardExitVideoAd();

        //初始化配置广告
        loadEventData();
    }

    public boolean getGameLogin() {
        return bGameLogin;
    }

    /**
     * Starts the interstitial cooldown. The dismiss callbacks of the full video, both reward
     * videos and the interstitial all call it, so closing any full-screen ad pushes back the next
     * interstitial.
     */
    public void setShowInsert() {
        lastShowTime = (new Date()).getTime();
    }

    /**
     * The cooldown is AD_5 seconds converted to milliseconds. Example: with AD_5 = 30, coolTime is
     * 30000, so after an ad closes at time t the next interstitial is allowed only after t +
     * 30000. With no config the cooldown is 0, and any time after the last close passes.
     */
    public boolean isCanPlayInsert() {
        long curTime = (new Date()).getTime();
        long coolTime = getTimingCoolTime() * 1000;
        return (curTime - lastShowTime) > coolTime;
    }

    /**
     * Builds a new feed-type HNAd on each call. After each dismissal it waits 45 seconds, then
     * rolls isShowFeedIconAd (AD_7) and shows the icon again only when that roll passes. The icon
     * therefore keeps cycling for as long as the rolls keep passing.
     */
    public void loadFeedIcon() {
        feedIcon = new HNAd(mActivity, new IHNAdListener() {
            @Override
            public void onAdShow() {}
            @Override
            public void onAdFailed(HNAdError hnAdError) {
            }
            @Override
            public void onAdReady() {
            }
            @Override
            public void onAdClick() {
            }
            @Override
            public void onAdDismissed() {
                Log.d(TAG, "call FeedIcon onAdDismissed");
                // The delayed re-show runs on the main looper, whichever thread delivers
                // onAdDismissed.
                Handler handler= new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable(){
                    public void run() {
                        if (BusinessAd.getInstance().isShowFeedIconAd())
                        {
                            BusinessAd.getInstance().showFeedIcon();
                        }
                    }
                }, 45000);
            }
            @Override
            public void onAdReward() {
            }
        }, HNAdType.FEED);
    }

    /**
     * Creates fullVideoAd only when it is null, so later calls do nothing. The listener logs each
     * event and forwards it to mFulllisttener when showFullVideoAd2 has set one.
     */
    public void loadFullAd() {
        if (fullVideoAd == null)
        {
            fullVideoAd = new HNAd(mActivity, new IHNAdListener() {
                @Override
                public void onAdShow() {
                    // The count is reset on every full video shown, so after each full video the
                    // timer goes back to interstitials until the count reaches its maximum again.
                    Log.i(TAG, "fullVideo onAdShow");
                    //重置展示定时插屏2次数
                    showTimingInsertAdCount = 0;
                    if (null != mFulllisttener) {
                        mFulllisttener.onAdShow();
                    }
                }

                @Override
                public void onAdFailed(HNAdError hnAdError) {
                    Log.i(TAG, "fullVideo onAdFailed: " + hnAdError.toString());
                    if (null != mFulllisttener) {
                        mFulllisttener.onAdFailed(hnAdError);
                    }
                }

                @Override
                public void onAdReady() {
                    Log.i(TAG, "fullVideo onAdReady");
                    if (null != mFulllisttener) {
                        mFulllisttener.onAdReady();
                    }
                }

                @Override
                public void onAdClick() {
                    Log.i(TAG, "fullVideo onAdClick");
                    if (null != mFulllisttener) {
                        mFulllisttener.onAdClick();
                    }
                }

                @Override
                public void onAdDismissed() {
                    Log.i(TAG, "fullVideo onAdDismissed");
                    // Reloading right after dismissal gives the next show a ready ad. The cooldown
                    // start is recorded before the caller's dismiss callback runs.
                    if (fullVideoAd != null)
                    {
                        fullVideoAd.loadAd("1000006545");
                    }
                    //记录时间，插屏冷却从此开始
                    BusinessAd.getInstance().setShowInsert();
                    if (null != mFulllisttener) {
                        mFulllisttener.onAdDismissed();
                    }
                }

                @Override
                public void onAdReward() {
                    Log.i(TAG, "rewardVideo onAdReward");
                    if (null != mFulllisttener) {
                        mFulllisttener.onAdReward();
                    }
                }
            }, HNAdType.FULLVIDEO);
        }
    }

    /**
     * Does nothing until loadFullAd has created fullVideoAd.
     */
    public void loadFullVideoAd() {
        if (fullVideoAd != null)
        {
            Log.i(TAG, "加载全屏视频广告---->");
            fullVideoAd.loadAd("1000006545");
        }
    }

    /**
     * Gated by the AD_9 roll. If the ad is not ready, the call only starts a load and shows
     * nothing this time, and a later call can show it. Any events are forwarded to whatever
     * listener showFullVideoAd2 last set.
     */
    public void showFullVideoAd() {
        if (!isOpenAd())
        {
            Log.i(TAG, "屏蔽广告...");
            return;
    }
        if (fullVideoAd != null) {
            if (fullVideoAd.isReady()) {
                Log.i(TAG, "展示全屏视频广告...");
                fullVideoAd.showAd("1000006545");
            } else {
                Log.i(TAG, "full video ad is not ready");
                fullVideoAd.loadAd("1000006545");
            }
        }
    }

    /**
     * Same as showFullVideoAd, but it installs the caller's listener only on the ready path, just
     * before showing. On the not-ready path the previous listener keeps receiving that load's
     * forwarded events.
     */
    public void showFullVideoAd2(IHNAdListener listener) {
        if (!isOpenAd())
        {
            Log.i(TAG, "屏蔽广告...");
            return;
    }
        if (fullVideoAd != null) {
            if (fullVideoAd.isReady()) {
                Log.i(TAG, "展示全屏视频广告...");
                mFulllisttener = listener;
                fullVideoAd.showAd("1000006545");
            } else {
                Log.i(TAG, "full video ad is not ready");
                fullVideoAd.loadAd("1000006545");
            }
        }
    }

    /**
     * Creates rewardVideoAd only when it is null. Ready and click events are only logged, while
     * show, failure, dismissal and reward go to mRewardlisttener. After a dismissal the listener
     * reloads the ad, forwards the dismissal, and then starts the interstitial cooldown.
     */
    public void loadReward() {
        if (rewardVideoAd == null)
        {
            rewardVideoAd = new HNAd(mActivity, new IHNAdListener() {
                @Override
                public void onAdShow() {
                    Log.i(TAG, "rewardVideo onAdShow");
                    if (null != mRewardlisttener) {
                        mRewardlisttener.onAdShow();
                    }
                }

                @Override
                public void onAdFailed(HNAdError hnAdError) {
                    Log.i(TAG, "rewardVideo onAdFailed: " + hnAdError.toString());
                    if (null != mRewardlisttener) {
                        mRewardlisttener.onAdFailed(hnAdError);
                    }
                }

                @Override
                public void onAdReady() {
                    Log.i(TAG, "rewardVideo onAdReady");
                }

                @Override
                public void onAdClick() {
                    Log.i(TAG, "rewardVideo onAdClick");
                }

                @Override
                public void onAdDismissed() {
                    Log.i(TAG, "rewardVideo onAdDismissed");
                    if (rewardVideoAd != null)
                    {
                        rewardVideoAd.loadAd("1000006550");
                    }
                    if (null != mRewardlisttener) {
                        mRewardlisttener.onAdDismissed();
                    }
                    //记录时间，插屏冷却从此开始
                    BusinessAd.getInstance().setShowInsert();
                }

                @Override
                public void onAdReward() {
                    Log.i(TAG, "rewardVideo onAdReward");
                    if (null != mRewardlisttener) {
                        mRewardlisttener.onAdReward();
                    }
                }
            }, HNAdType.REWARDVIDEO);
        }
    }

    /**
     * Does nothing until loadReward has created rewardVideoAd.
     */
    public void loadRewardVideoAd() {
        if (rewardVideoAd != null)
        {
            Log.i(TAG, "加载激励视频广告---->");
            rewardVideoAd.loadAd("1000006550");
        }
    }

    /**
     * Not gated by isOpenAd. It first hides and drops both feed ads, which stay gone until a
     * showFeedAd or showFeedAd2 call rebuilds them. The listener is stored after showAd or loadAd
     * on either path, so a caller whose ad was not ready can still receive a later forwarded
     * onAdFailed.
     */
    public void showRewardVideoAd(IHNAdListener listener) {
        hideFreeAd();
        hideFreeAd2();
        if (rewardVideoAd != null) {
            if (rewardVideoAd.isReady()) {
                Log.i(TAG, "展示激励视频广告...");
                rewardVideoAd.showAd("1000006550");
            } else {
                Log.i(TAG, "reward video ad is not ready");
                rewardVideoAd.loadAd("1000006550");
            }
            mRewardlisttener = listener;

        }
    }

    /**
     * Creates rewardVideoExitAd only when it is null. Its listener only logs, reloads after
     * dismissal and starts the interstitial cooldown, and no caller listener takes part.
     */
    public void loadRewardExit() {
        if (rewardVideoExitAd == null)
        {
            rewardVideoExitAd = new HNAd(mActivity, new IHNAdListener() {
                @Override
                public void onAdShow() {
                    Log.i(TAG, "rewardVideoExit onAdShow");
                }

                @Override
                public void onAdFailed(HNAdError hnAdError) {
                    Log.i(TAG, "rewardVideoExit onAdFailed: " + hnAdError.toString());
                }

                @Override
                public void onAdReady() {
                    Log.i(TAG, "rewardVideoExit onAdReady");
                }

                @Override
                public void onAdClick() {
                    Log.i(TAG, "rewardVideoExit onAdClick");
                }

                @Override
                public void onAdDismissed() {
                    Log.i(TAG, "rewardVideoExit onAdDismissed");
                    rewardVideoExitAd.loadAd("1000006553");
                    //记录时间，插屏冷却从此开始
                    BusinessAd.getInstance().setShowInsert();
                }

                @Override
                public void onAdReward() {
                    Log.i(TAG, "rewardVideoExit onAdReward");
                }
            }, HNAdType.REWARDVIDEO);
        }
    }

    /**
     * Does nothing until loadRewardExit has created rewardVideoExitAd.
     */
    public void loadRewardExitVideoAd() {
        if (rewardVideoExitAd != null)
        {
            Log.i(TAG, "加载激励视频广告---->");
            rewardVideoExitAd.loadAd("1000006553");
        }
    }

    /**
     * Not gated by isOpenAd. When the ad is not ready, it starts a load and shows nothing.
     */
    public void showRewardExitVideoAd() {
        if (rewardVideoExitAd != null) {
            if (rewardVideoExitAd.isReady()) {
                Log.i(TAG, "展示退弹激励视频广告...");
                rewardVideoExitAd.showAd("1000006553");
            } else {
                Log.i(TAG, "reward video ad is not ready");
                rewardVideoExitAd.loadAd("1000006553");
            }
        }
    }

    /**
     * Creates interstitialAd only when it is null. bShowInsert brackets the time the ad is on
     * screen, and mInsertlisttener receives show, failure and dismissal. This listener does not
     * reload the ad after a dismissal.
     */
    public void loadInsert() {
        if (interstitialAd == null)
        {
            interstitialAd = new HNAd(mActivity, new IHNAdListener() {
                @Override
                public void onAdShow() {
                    Log.i(TAG, "interstitial onAdShow");
                    bShowInsert = true;
                    if (null != mInsertlisttener) {
                        mInsertlisttener.onAdShow();
                    }
                }

                @Override
                public void onAdFailed(HNAdError hnAdError) {
                    Log.i(TAG, "interstitial onAdFailed: " + hnAdError.toString());
                    if (null != mInsertlisttener) {
                        mInsertlisttener.onAdFailed(hnAdError);
                    }
                }

                @Override
                public void onAdReady() {
                    Log.i(TAG, "interstitial onAdReady");
                }

                @Override
                public void onAdClick() {
                    Log.i(TAG, "interstitial onAdClick");
                }

                @Override
                public void onAdDismissed() {
                    Log.i(TAG, "interstitial onAdDismissed");
                    bShowInsert = false;
                    if (null != mInsertlisttener) {
                        mInsertlisttener.onAdDismissed();
                    }
                    //记录时间，插屏冷却从此开始
                    BusinessAd.getInstance().setShowInsert();
                }

                @Override
                public void onAdReward() {
                    Log.i(TAG, "interstitial onAdReward");
                }
            }, HNAdType.INTERSTITIAL);
        }
    }

    /**
     * Creates bannerAd only when it is null. A failure retries showBannerAd after 5 seconds and a
     * dismissal retries after 30 seconds, both on the main looper. Each retry passes the AD_9 roll
     * again, so a retry can return without showing anything.
     */
    public void loadBanner() {
        if (bannerAd == null)
        {
            bannerAd = new HNAd(mActivity, new IHNAdListener() {
                @Override
                public void onAdShow() {
                    Log.i(TAG, "banner onAdShow");
                    // banner and banner2 hide each other when shown, so at most one is visible.
                    // Each setter writes its own banner's flag.
                    setBannerShow2(false);
                }

                @Override
                public void onAdFailed(HNAdError hnAdError) {
                    Log.i(TAG, "banner onAdFailed: " + hnAdError.toString());
                    Handler handler= new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable(){
                        public void run() {
                            BusinessAd.getInstance().showBannerAd();
                        }
                    }, 5000);
                }

                @Override
                public void onAdReady() {
                    Log.i(TAG, "banner onAdReady");
                    // setBannerShow(true) records the request and, since the ad reports ready,
                    // makes it visible.
                    setBannerShow(true);
                }

                @Override
                public void onAdClick() {
                    Log.i(TAG, "banner onAdClick");
                }

                @Override
                public void onAdDismissed() {
                    Log.i(TAG, "banner onAdDismissed");
                    Handler handler= new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable(){
                        public void run() {
                            BusinessAd.getInstance().showBannerAd();
                        }
                    }, 30000);
                }

                @Override
                public void onAdReward() {
                    Log.i(TAG, "banner onAdReward");
                }
            }, HNAdType.BANNER);
        }
    }

    /**
     * Creates bannerAd2 only when it is null. Unlike bannerAd, a failure here is only logged, and
     * only a dismissal retries showBannerAd2, after 30 seconds.
     */
    public void loadBanner2() {
        if (bannerAd2 == null)
        {
            bannerAd2 = new HNAd(mActivity, new IHNAdListener() {
                @Override
                public void onAdShow() {
                    Log.i(TAG, "banner2 onAdShow");
                    setBannerShow(false);
                }

                @Override
                public void onAdFailed(HNAdError hnAdError) {
                    Log.i(TAG, "banner onAdFailed: " + hnAdError.toString());
                }

                @Override
                public void onAdReady() {
                    Log.i(TAG, "banner onAdReady");
                }

                @Override
                public void onAdClick() {
                    Log.i(TAG, "banner onAdClick");
                }

                @Override
                public void onAdDismissed() {
                    Log.i(TAG, "banner onAdDismissed");
                    Handler handler= new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable(){
                        public void run() {
                            BusinessAd.getInstance().showBannerAd2();
                        }
                    }, 30000);
                }

                @Override
                public void onAdReward() {
                    Log.i(TAG, "banner onAdReward");
                }
            }, HNAdType.BANNER);
        }
    }


    /**
     * Creates feedAd only when it is null. When it is ready, setFeedShow(true) makes it visible. A
     * dismissal hides it and drops the reference, so the next showFeedAd builds a fresh HNAd.
     */
    public void loadFreeAd() {
        if (feedAd == null)
        {
            feedAd = new HNAd(mActivity, new IHNAdListener() {
                @Override
                public void onAdShow() {
                    Log.i(TAG, "feed onAdShow");
                }

                @Override
                public void onAdFailed(HNAdError hnAdError) {
                    Log.i(TAG, "feed onAdFailed: " + hnAdError.toString());
                }

                @Override
                public void onAdReady() {
                    Log.i(TAG, "feed onAdReady");
                    setFeedShow(true);
                }

                @Override
                public void onAdClick() {
                    Log.i(TAG, "feed onAdClick");
                }

                @Override
                public void onAdDismissed() {
                    Log.i(TAG, "feed onAdDismissed");
                    if (feedAd != null)
                    {
                        feedAd.setVisibility(false);
                    }
                    feedAd = null;
                }

                @Override
                public void onAdReward() {
                    Log.i(TAG, "feed onAdReward");
                }
            }, HNAdType.FEED);
        }
    }
    
    /**
     * Creates feedAd2 only when it is null. A dismissal hides and drops it, just as for feedAd.
     */
    public void loadFreeAd2() {
        if (feedAd2 == null)
        {
            feedAd2 = new HNAd(mActivity, new IHNAdListener() {
                @Override
                public void onAdShow() {
                    Log.i(TAG, "feed onAdShow");
                }

                @Override
                public void onAdFailed(HNAdError hnAdError) {
                    Log.i(TAG, "feed onAdFailed: " + hnAdError.toString());
                }

                @Override
                public void onAdReady() {
                    Log.i(TAG, "feed onAdReady");
                    // feedAd2 becomes visible as soon as it is ready (unlike feedAd, which goes
                    // through setFeedShow), unless hideFreeAd2 dropped it before then.
                    if (feedAd2 != null)
                    {
                        feedAd2.setVisibility(true);
                    }
                }

                @Override
                public void onAdClick() {
                    Log.i(TAG, "feed onAdClick");
                }

                @Override
                public void onAdDismissed() {
                    Log.i(TAG, "feed onAdDismissed");
                    if (feedAd2 != null)
                    {
                        feedAd2.setVisibility(false);
                    }
                    feedAd2 = null;
                }

                @Override
                public void onAdReward() {
                    Log.i(TAG, "feed onAdReward");
                }
            }, HNAdType.FEED);
        }
    }

    /**
     * Gated by the AD_9 roll, and does nothing before loadBanner2 has created bannerAd2.
     */
    public void showBannerAd2() {
        if (!isOpenAd())
        {
            Log.i(TAG, "屏蔽广告...");
            return;
    }
        Log.i(TAG, "showBannerAd2");
        if (bannerAd2 != null) {
            Log.i(TAG, "展示banner2---->");
            bannerAd2.showAd("");
        }
    }

    /**
     * The flag is written before the ad is touched, so it is set even when bannerAd2 does not
     * exist yet. Hiding is unconditional. Showing makes the banner visible only when it is ready;
     * otherwise it calls loadBanner2.
     */
    public void setBannerShow2(boolean show) {
        mBannerIsShow2 = show;
        if (bannerAd2 != null) {
            Log.i(TAG, "设置banner广告Visibility：" + show);
            if (show) {
                if (bannerAd2.isReady()) {
                    bannerAd2.setVisibility(true);
                } else {
                    loadBanner2();
                }
            } else {
                bannerAd2.setVisibility(false);
            }
        }
    }

    /**
     * Only requests the banner from the SDK. It becomes visible later, when onAdReady calls
     * setBannerShow(true).
     */
    public void showBannerAd() {
        if (!isOpenAd())
        {
            Log.i(TAG, "showBannerAd 屏蔽广告...");
            return;
        }
        Log.i(TAG, "showBannerAd");
        if (bannerAd != null) {
            Log.i(TAG, "展示banner---->");
            bannerAd.showAd("1000006547");
        }
    }

    /**
     * Applies only to feedAd. The flag is stored even when feedAd is null.
     */
    public void setFeedShow(boolean show) {
        mFeedIsShow = show;
        if (feedAd != null) {
            Log.i(TAG, "设置feed广告Visibility：" + show);
            feedAd.setVisibility(show);
        }
    }

    /**
     * Restores the banner only if setBannerShow last asked for it shown. It then makes the banner
     * visible if ready, or else makes a new showBannerAd request. bannerAd must already exist,
     * because it is used here without a null check.
     */
    public void forceBannerShow() {
        if (!mBannerIsShow)
        {
            return;
        }
        if (bannerAd.isReady()) {
            bannerAd.setVisibility(true);
        } else {
            showBannerAd();
        }
    }

    /**
     * Showing a banner that is not ready falls back to showBannerAd. Once the banner is ready, its
     * onAdReady calls this method again with true.
     */
    public void setBannerShow(boolean show) {
        mBannerIsShow = show;
        if (bannerAd != null) {
            Log.i(TAG, "设置banner广告Visibility：" + show);
            if (show) {
                if (bannerAd.isReady()) {
                    bannerAd.setVisibility(true);
                } else {
                    showBannerAd();
                }
            } else {
                bannerAd.setVisibility(false);
            }
        }
    }

    /**
     * Four checks run in order: the AD_9 roll, the AD_5 cooldown since the last full-screen close,
     * no interstitial on screen, and interstitialAd existing. The caller's listener is not changed
     * here, so events go to whatever listener showInterstitialAd2 last set.
     */
    public void showInterstitialAd(String adId) {
        if (!isOpenAd())
        {
            Log.i(TAG, "屏蔽广告...");
            return;
    }
        if (!isCanPlayInsert()) {
            Log.i(TAG, "插屏间隔过短...");
            return;
        }
        if (bShowInsert) {
            Log.i(TAG, "插屏展示中---->");
            return;
        }
        if (interstitialAd != null) {
            Log.i(TAG, "展示插屏---->");
            interstitialAd.showAd(adId);
        }
    }

    /**
     * Like showInterstitialAd, but it skips the cooldown check and installs the caller's listener
     * before showing, even when interstitialAd is null. That listener stays installed after this
     * show.
     */
    public void showInterstitialAd2(String adId, IHNAdListener listener) {
        if (!isOpenAd())
        {
            Log.i(TAG, "屏蔽广告...");
            return;
    }
        if (bShowInsert) {
            Log.i(TAG, "插屏展示中---->");
            return;
        }
        mInsertlisttener = listener;
        if (interstitialAd != null) {
            Log.i(TAG, "展示插屏---->");
            interstitialAd.showAd(adId);
        }
    }

    /**
     * Gated by AD_9. A null feedAd, after hideFreeAd or a dismissal, is rebuilt by loadFreeAd and
     * then shown at once with the same id.
     */
    public void showFeedAd(String adId) {
        Log.i(TAG, "展示feed广告---->");
        if (!isOpenAd())
        {
            Log.i(TAG, "屏蔽广告...");
            return;
    }
        if (feedAd != null) {
            feedAd.showAd(adId);
        }
        else
        {
            loadFreeAd();
            feedAd.showAd(adId);
        }
    }
    /**
     * Hides and drops feedAd. It is not gated, and when feedAd is already null it only logs and
     * assigns null again.
     */
    public void hideFreeAd() {
        Log.i(TAG, "隐藏free ad---->");
        if (feedAd != null)
        {
            feedAd.setVisibility(false);
    }
        feedAd = null;
    }

    /**
     * Same flow as showFeedAd, using feedAd2 and loadFreeAd2.
     */
    public void showFeedAd2(String adId) {
        Log.i(TAG, "展示feed2广告---->");
        if (!isOpenAd())
        {
            Log.i(TAG, "屏蔽广告...");
            return;
    }
        if (feedAd2 != null) {
            feedAd2.showAd(adId);
        }
        else
        {
            loadFreeAd2();
            feedAd2.showAd(adId);
        }
    }
    /**
     * Hides and drops feedAd2, so the next showFeedAd2 rebuilds it.
     */
    public void hideFreeAd2() {
        Log.i(TAG, "隐藏free ad2---->");
        if (feedAd2 != null)
        {
            feedAd2.setVisibility(false);
    }
        feedAd2 = null;
    }

    /**
     * Remote config stored as eventId to eventValue strings. It is static, filled from the SDK
     * callback and never cleared, so a later successful fetch overwrites matching keys and keeps
     * the rest. An empty map means no config, and every reader then returns its default.
     */
    public static Map<String, String> evnetMap = new HashMap<>();

    /**
     * On success it copies every customEvents entry into evnetMap, then reads AD_3 for the timed
     * maximum and starts the timer. A JSON error stops the copy at that entry, but entries already
     * copied stay and the timer still starts. On failure nothing is stored and no timed ads run.
     */
    public void loadEventData() {
        HNCUnionSDK.requestCustomData(mActivity, new IHNCustomListener() {
            @Override
            public void onSuccess(String msg) {
                Log.i(TAG, "拉取配置成功：" + msg);
                try {
                    JSONObject data = new JSONObject(msg);
                    JSONArray customEvents = data.getJSONArray("customEvents");
                    for (int i=0;i<customEvents.length();i++)
                    {
                        JSONObject event = customEvents.getJSONObject(i);
                        String eventId = event.getString("eventId");
                        String eventValue = event.getString("eventValue");
                        evnetMap.put(eventId, eventValue);
                    }
                    Log.i(TAG, "eventmap:" + evnetMap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                InitShowTimingInsertAdMaxCount();
                StartTimerInsert();
            }

            @Override
            public void onFail(String msg) {
                Log.i(TAG, "Fail" + msg);
            }
        });
    }

    /**
     * 定时展示插屏2的间隔（秒），无配置时返回defVal
     */
    public int getTimingInsertTime(int defVal) {
        int num = defVal;
        if (evnetMap.size() > 0)
        {
            try {
                // A missing AD_2 passes null to parseInt, which throws NumberFormatException. The
                // catch then keeps defVal, as it also does for non-numeric text.
                num =  Integer.parseInt(evnetMap.get("AD_2"));
            } catch (Exception ex) {

            }
        }
        return num;
    }


    /**
     * 插屏冷却时间
     */
    public int getTimingCoolTime() {
        int num = 0;
        if (evnetMap.size() > 0)
        {
            try {
                // Read as seconds. When the key is absent or unparsable the value stays 0, which
                // turns the cooldown off.
                num =  Integer.parseInt(evnetMap.get("AD_5"));
            } catch (Exception ex) {

            }
        }

        return num;
    }

    /**
     * Each isShow check reads one key as a percent and calls randomRate again on every call, so
     * two calls in a row can disagree. No config, a missing key or a non-number all give false.
     * isShowFullAd and isShowInterAd read the same key, AD_0.
     */
    public boolean isShowFullAd() {
        boolean bret = false;
        if (evnetMap.size() > 0)
        {
            if (evnetMap.get("AD_0") == null){
                return false;
            }
            try {
                Integer rate = Integer.parseInt(evnetMap.get("AD_0"));
                bret = randomRate(rate);
            } catch (Exception ex) {

            }
        }
        return bret;
    }

    public boolean isShowInterAd() {
        boolean bret = false;
        if (evnetMap.size() > 0)
        {
            if (evnetMap.get("AD_0") == null){
                return false;
            }
            try {
                Integer rate = Integer.parseInt(evnetMap.get("AD_0"));
                bret = randomRate(rate);
            } catch (Exception ex) {

            }
        }
        return bret;
    }

    /**
     * Same roll pattern, read from AD_4.
     */
    public boolean isShowInter2Ad() {
        boolean bret = false;
        if (evnetMap.size() > 0)
        {
            if (evnetMap.get("AD_4") == null){
                return false;
            }
            try {
                Integer rate = Integer.parseInt(evnetMap.get("AD_4"));
                bret = randomRate(rate);
            } catch (Exception ex) {

            }
        }
        return bret;
    }

    /**
     * Same roll pattern on AD_2, which getTimingInsertTime also reads as the timer interval in
     * seconds.
     */
    public boolean isShowInter3Ad() {
        boolean bret = false;
        if (evnetMap.size() > 0)
        {
            if (evnetMap.get("AD_2") == null){
                return false;
            }
            try {
                Integer rate = Integer.parseInt(evnetMap.get("AD_2"));
                bret = randomRate(rate);
            } catch (Exception ex) {

            }
        }
        return bret;
    }

    /**
     * Same roll pattern on AD_1, which showTimingInsertAd checks on every timer tick.
     */
    public boolean isShowTingingAd() {
        boolean bret = false;
        if (evnetMap.size() > 0)
        {
            if (evnetMap.get("AD_1") == null){
                return false;
            }
            try {
                Integer rate = Integer.parseInt(evnetMap.get("AD_1"));
                bret = randomRate(rate);
            } catch (Exception ex) {

            }
        }
        return bret;
    }

    /**
     * Same roll pattern on AD_5, which getTimingCoolTime also reads as the cooldown in seconds.
     */
    public boolean isShowBackInter3Ad() {
        boolean bret = false;
        if (evnetMap.size() > 0)
        {
            if (evnetMap.get("AD_5") == null){
                return false;
            }
            try {
                Integer rate = Integer.parseInt(evnetMap.get("AD_5"));
                bret = randomRate(rate);
            } catch (Exception ex) {

            }
        }
        return bret;
    }

    /**
     * Same roll pattern, read from AD_6.
     */
    public boolean isShowFeedAd() {
        boolean bret = false;
        if (evnetMap.size() > 0)
        {
            if (evnetMap.get("AD_6") == null){
                return false;
            }
            try {
                Integer rate = Integer.parseInt(evnetMap.get("AD_6"));
                bret = randomRate(rate);
            } catch (Exception ex) {

            }
        }
        return bret;
    }

    /**
     * Same roll pattern on AD_7, rolled again by the feed icon's 45-second loop after each
     * dismissal.
     */
    public boolean isShowFeedIconAd() {
        boolean bret = false;
        if (evnetMap.size() > 0)
        {
            if (evnetMap.get("AD_7") == null){
                return false;
            }
            try {
                Integer rate = Integer.parseInt(evnetMap.get("AD_7"));
                bret = randomRate(rate);
            } catch (Exception ex) {

            }
        }
        return bret;
    }
    /**
     * Not gated by isOpenAd, and does nothing until loadFeedIcon has run.
     */
    public void showFeedIcon() {
        if (feedIcon != null)
        {
            feedIcon.showAd("1000006549");
        }
    }

    /**
     * Same roll pattern on AD_9, the key that isOpenAd also rolls.
     */
    public boolean isShowBackFullAd() {
        boolean bret = false;
        if (evnetMap.size() > 0)
        {
            if (evnetMap.get("AD_9") == null){
                return false;
            }
            try {
                Integer rate = Integer.parseInt(evnetMap.get("AD_9"));
                bret = randomRate(rate);
            } catch (Exception ex) {

            }
        }
        return bret;
    }

    /**
     * 退出激励视频
     */
    public boolean isShowBackRewardAd() {
        // Same roll pattern, read from AD_8.
        boolean bret = false;
        if (evnetMap.size() > 0)
        {
            if (evnetMap.get("AD_8") == null){
                return false;
            }
            try {
                Integer rate = Integer.parseInt(evnetMap.get("AD_8"));
                bret = randomRate(rate);
            } catch (Exception ex) {

            }
        }
        return bret;
    }

    /**
     * 总开关
     */
    public boolean isOpenAd() {
        // The master switch is itself a roll, made independently on each call. AD_9 = 100 passes
        // every call, 0 blocks every call, and 50 passes about half of them. With empty config it
        // blocks every gated show.
        boolean bret = false;
        if (evnetMap.size() > 0)
        {
            if (evnetMap.get("AD_9") == null){
                return false;
            }
            try {
                Integer rate = Integer.parseInt(evnetMap.get("AD_9"));
                bret = randomRate(rate);
            } catch (Exception ex) {

            }
        }
        return bret;
    }

    /**
     * nextInt(100) draws from 0 to 99, so the chance is rate percent capped to 0 through 100. For
     * example, rate 30 passes when the draw is 0 to 29. A rate of 100 or more always passes, and a
     * rate of 0 or below never does.
     */
    private boolean randomRate(Integer rate){
        int randomInt = new Random().nextInt(100);
        if (randomInt < rate) {
            return true;
        } else if (rate == 0)
        {
            return false;
        }
        return false;
    }
    /**
     * One Timer shared by every StartTimerInsert call, and its tasks run on the Timer's own
     * thread.
     */
    private Timer timer = new Timer();

    /**
     * Called from the config callback after InitShowTimingInsertAdMaxCount, so each tick already
     * sees the configured AD_3.
     */
    private void StartTimerInsert() {
        // The cast to long comes before the multiply. With the default of 90 seconds, CD is 90000
        // ms. Timer.schedule rejects a period of 0 or less, so an AD_2 of 0 or less starts no
        // timed ads, as in startTimerVideo.
        long CD = (long) getInstance().getTimingInsertTime(90) * 1000;
        Log.d(TAG, "InterCD: "+CD);

        TimerTask task = new TimerTask(){
            public void run() {
                // The timer ticks on its own thread; the ads and the count are the main thread's.
                mHandler.post(new Runnable() {
                    public void run() {
                        showTimingInsertAd();
                    }
                });
            }
        };
        if (CD > 0)
        {
            // The first tick comes after one full interval, not at once. Example: AD_2 = 60 fires
            // at 60, 120 and 180 seconds after the config arrived, and so on.
            timer.schedule(task, CD, CD); // 延时CD毫秒，之后每CD毫秒执行一次
        }
    }

    //定时插屏最大展示次数
    int showTimingInsertAdMaxCount = 2;
    //定时展示次数
    int showTimingInsertAdCount = 0;
    /**
     * A missing or non-numeric AD_3 falls back to 2. A value of 0 or below sends every tick
     * straight to the full video.
     */
    private void InitShowTimingInsertAdMaxCount() {
        //默认展示2次
        try {
            showTimingInsertAdMaxCount =  Integer.parseInt(evnetMap.get("AD_3"));
        } catch (Exception ex) {
            showTimingInsertAdMaxCount = 2;
        }
    }

    //定时展示插屏，次数用完后展示全屏
    public void showTimingInsertAd() {
        // Each tick first rolls AD_1 and does nothing on a miss. Example with AD_3 = 2: shown
        // interstitials raise the count to 1 and then 2, the next tick calls showFullVideoAd, and
        // that video's onAdShow resets the count to 0. Interstitials that are blocked or fail do
        // not count, because only onAdShow increments it.
        Log.i(TAG, "触发定时插屏/全屏");
        if (!BusinessAd.getInstance().isShowTingingAd())
        {
            return;
        }
        if (showTimingInsertAdMaxCount > 0)
        {
            if (showTimingInsertAdCount < showTimingInsertAdMaxCount)
            {
                // showInterstitialAd2 skips the cooldown, and this listener stays installed
                // afterward, so interstitials later shown through showInterstitialAd also raise
                // this count.
                BusinessAd.getInstance().showInterstitialAd2("1000006552", new IHNAdListener() {
                    @Override
                    public void onAdShow() {
                        showTimingInsertAdCount ++;
                    }
                    @Override
                    public void onAdFailed(HNAdError hnAdError) {

                    }
                    @Override
                    public void onAdReady() {

                    }
                    @Override
                    public void onAdClick() {

                    }
                    @Override
                    public void onAdDismissed() {
                    }
                    @Override
                    public void onAdReward() {

                    }
                });
            } else
            {
                BusinessAd.getInstance().showFullVideoAd();
            }
        } else
        {
            BusinessAd.getInstance().showFullVideoAd();
        }

    }

    /**
     * Runs once after a delay instead of repeating. It uses the same AD_2 value and count rules as
     * showTimingInsertAd, but without the AD_1 roll. It calls showFullVideoAd2, which installs an
     * empty listener as mFulllisttener when the video shows.
     */
    private void startTimerVideo(Activity activity) {

        long timeNum = getTimingInsertTime(90);
        if (timeNum > 0)
        {
            mHandler.postDelayed(() -> {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        Log.d(TAG, "展示定时广告");
                        if (showTimingInsertAdMaxCount > 0) {
                            if (showTimingInsertAdCount < showTimingInsertAdMaxCount) {
                                Log.d(TAG, "展示定时插屏2广告");
                                BusinessAd.getInstance().showInterstitialAd2("1000006552", new IHNAdListener() {
                                    @Override
                                    public void onAdShow() {
                                        showTimingInsertAdCount ++;
                                    }
                                    @Override
                                    public void onAdFailed(HNAdError hnAdError) {
                                    }
                                    @Override
                                    public void onAdReady() {
                                    }
                                    @Override
                                    public void onAdClick() {
                                    }
                                    @Override
                                    public void onAdDismissed() {
                                    }
                                    @Override
                                    public void onAdReward() {
                                    }
                                });
                            } else {
                                Log.d(TAG, "展示定时全屏广告");
                                BusinessAd.getInstance().showFullVideoAd2(new IHNAdListener() {
                                    @Override
                                    public void onAdShow() {}
                                    @Override
                                    public void onAdFailed(HNAdError hnAdError) {}
                                    @Override
                                    public void onAdReady() {}
                                    @Override
                                    public void onAdClick() {}
                                    @Override
                                    public void onAdDismissed() {}
                                    @Override
                                    public void onAdReward() {}
                                });
                            }
                        } else {
                            Log.d(TAG, "展示定时全屏广告");
                            BusinessAd.getInstance().showFullVideoAd2(new IHNAdListener() {
                                @Override
                                public void onAdShow() {}
                                @Override
                                public void onAdFailed(HNAdError hnAdError) {}
                                @Override
                                public void onAdReady() {}
                                @Override
                                public void onAdClick() {}
                                @Override
                                public void onAdDismissed() {}
                                @Override
                                public void onAdReward() {}
                            });
                        }
                    }
                });
            }, timeNum);
        }
    }
}
