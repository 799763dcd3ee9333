package com.galrarex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.hn.union.ad.sdk.platform.HNAdError;
import com.hn.union.ad.sdk.platform.IHNAdListener;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The jobs of BusinessAd, each started from MainActivity with the SDK stand-in answering, then the
 * rules they rest on. BusinessAd is a singleton with a static map, so each test starts it afresh.
 */
@RunWith(RobolectricTestRunner.class)
public class BusinessAdTest {
    /**
     * Built by the first test and then kept in a static field, so its fields hold the
     * constructor's defaults that every test copies back.
     */
    private static BusinessAd blank;
    /**
     * Fetched when JUnit creates the test instance, before startAfresh runs; startAfresh then
     * resets this same object.
     */
    private final BusinessAd ad = BusinessAd.getInstance();

    /** Puts every field of the singleton back as a new BusinessAd has it; its Timer stays. */
    @Before
    public void startAfresh() throws Exception {
        // The constructor is private, so setAccessible must come before newInstance, or
        // newInstance throws IllegalAccessException.
        if (blank == null) {
            Constructor<BusinessAd> constructor = BusinessAd.class.getDeclaredConstructor();
            constructor.setAccessible(true);
            blank = constructor.newInstance();
        }
        for (Field field : BusinessAd.class.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            // Static fields are shared and are handled below; final fields keep what the
            // constructor gave them.
            if (!Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && field.getType() != Timer.class) {
                field.setAccessible(true);
                // The value is assigned as it is, so an object-valued field ends up referring to
                // the same object as blank's field.
                field.set(ad, field.get(blank));
            }
        }
        // The map is static, so the field loop above never touches it.
        BusinessAd.evnetMap.clear();
        System.clearProperty("hn.union.config");
    }

    /** Serves the config {"customEvents":[...]} of the given id and value pairs, then starts the app. */
    private void start(String... events) throws Exception {
        // Arguments come in pairs of id then value: start("AD_9", "100") serves
        // {"customEvents":[{"eventId":"AD_9","eventValue":"100"}]}, and an odd count throws at
        // events[i + 1].
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < events.length; i += 2) {
            // Ids and values go in unescaped, so they must hold no quote or backslash.
            entries.add("{\"eventId\":\"" + events[i] + "\",\"eventValue\":\"" + events[i + 1] + "\"}");
        }
        serve("{\"customEvents\":[" + String.join(",", entries) + "]}");
        Robolectric.buildActivity(MainActivity.class).setup();
        // Runs everything already due, including what those answers post at zero delay, so login,
        // the config and the preloads are done when start returns.
        idle(0);
    }

    /** Points the stand-in's custom data at a file that holds json. */
    private static void serve(String json) throws Exception {
        // Each call makes a new file; the property names only the latest one, and all of them are
        // deleted when the JVM exits.
        File config = File.createTempFile("custom", ".json");
        config.deleteOnExit();
        Files.write(config.toPath(), json.getBytes(StandardCharsets.UTF_8));
        System.setProperty("hn.union.config", config.getPath());
    }

    /**
     * Moves the looper's clock by that many seconds without sleeping and runs each task that falls
     * due; idle(0) runs only what is due now. Other threads, such as a Timer, see no time pass.
     */
    private static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static long count(String message) {
        return count("galrarex", message);
    }

    /** How often the given tag logged message, or a message that starts with "message: ". */
    private static long count(String tag, String message) {
        // Logs collect for the whole test, so counts are totals since the test began. The prefix
        // form matches lines that add detail after a colon, but not longer names.
        return ShadowLog.getLogsForTag(tag).stream()
                .filter(log -> log.msg.equals(message) || log.msg.startsWith(message + ": ")).count();
    }

    /** Waits, turning the main looper, until the log holds message the given number of times. */
    private static void awaitLog(String message, long times) throws InterruptedException {
        // This waits at most 100 rounds of 50 ms, about 5 s, for work that a Timer thread posts to
        // the main thread; a count above times also fails the assert.
        for (int i = 0; i < 100 && count(message) < times; i++) {
            Thread.sleep(50);
            idle(0);
        }
        assertEquals(message, times, count(message));
    }

    /**
     * Keeps each callback as a word, in order, so a test can compare the whole sequence.
     */
    private static class Recorder implements IHNAdListener {
        final List<String> events = new ArrayList<>();

        @Override
        public void onAdShow() {
            events.add("show");
        }

        @Override
        public void onAdFailed(HNAdError hnAdError) {
            events.add("failed");
        }

        @Override
        public void onAdReady() {
            events.add("ready");
        }

        @Override
        public void onAdClick() {
            events.add("click");
        }

        @Override
        public void onAdDismissed() {
            events.add("dismissed");
        }

        @Override
        public void onAdReward() {
            events.add("reward");
        }
    }

    @Test
    public void startLogsInPreloadsVideosAndAsksForTheConfig() throws Exception {
        start("AD_9", "100", "AD_2", "3600");

        assertTrue(ad.getGameLogin());
        assertEquals(1, count("fullVideo onAdReady"));
        assertEquals("100", BusinessAd.evnetMap.get("AD_9"));
    }

    @Test
    public void loginIsTrueOnlyOnceTheSdkAnsweredSuccess() throws Exception {
        ad.init(null);
        idle(0);
        assertFalse(ad.getGameLogin());

        start();
        assertTrue(ad.getGameLogin());
    }

    @Test
    public void configFillsTheMapUpToABadEntryAndSetsTheTimedCount() throws Exception {
        start("AD_9", "100", "AD_3", "5", "AD_2", "3600");
        assertEquals("5", BusinessAd.evnetMap.get("AD_3"));
        assertEquals(5, ad.showTimingInsertAdMaxCount);

        BusinessAd.evnetMap.clear();
        // AD_1 has no eventValue, and the entry before it is kept while the one after it is
        // expected to be lost; with AD_3 gone, the timed count is expected back at 2.
        serve("{\"customEvents\":[{\"eventId\":\"AD_9\",\"eventValue\":\"7\"},"
                + "{\"eventId\":\"AD_1\"},{\"eventId\":\"AD_0\",\"eventValue\":\"9\"}]}");
        ad.loadEventData();
        idle(0);
        assertEquals("7", BusinessAd.evnetMap.get("AD_9"));
        assertFalse(BusinessAd.evnetMap.containsKey("AD_0"));
        assertEquals(2, ad.showTimingInsertAdMaxCount);

        // The map is not cleared here, and a value of 0 is still expected to be stored.
        serve("{\"customEvents\":[{\"eventId\":\"AD_2\",\"eventValue\":\"0\"}]}");
        ad.loadEventData();
        idle(0);
        assertEquals("0", BusinessAd.evnetMap.get("AD_2"));
    }

    @Test
    public void configThatCannotBeReadLeavesEveryAdBlocked() throws Exception {
        // No config is served, so the first request fails, and the missing path then makes the
        // second request fail too.
        Robolectric.buildActivity(MainActivity.class).setup();
        idle(0);
        System.setProperty("hn.union.config", "/no/such/config.json");
        ad.loadEventData();
        idle(0);

        // With no entries, every ad is expected to stay hidden rather than show by default.
        assertTrue(BusinessAd.evnetMap.isEmpty());
        ad.showFullVideoAd();
        ad.showBannerAd();
        idle(0);
        assertEquals(0, count("fullVideo onAdShow"));
        assertEquals(0, count("banner onAdShow"));
    }

    @Test
    public void rateReadersRollOnlyOnANumberInTheConfig() {
        // There are eleven readers against nine keys, so the loop below sets every key together
        // rather than pairing keys with readers.
        List<BooleanSupplier> readers = Arrays.asList(ad::isOpenAd, ad::isShowBackFullAd, ad::isShowFullAd,
                ad::isShowInterAd, ad::isShowTingingAd, ad::isShowInter3Ad, ad::isShowInter2Ad,
                ad::isShowBackInter3Ad, ad::isShowFeedAd, ad::isShowFeedIconAd, ad::isShowBackRewardAd);
        String[] keys = {"AD_0", "AD_1", "AD_2", "AD_4", "AD_5", "AD_6", "AD_7", "AD_8", "AD_9"};

        for (BooleanSupplier reader : readers) {
            // With an empty map, every reader is false, the insert time falls back to its argument
            // and the cool time falls back to 0.
            assertFalse(reader.getAsBoolean());
        }
        assertEquals(90, ad.getTimingInsertTime(90));
        assertEquals(0, ad.getTimingCoolTime());

        BusinessAd.evnetMap.put("AD_3", "100");
        for (BooleanSupplier reader : readers) {
            assertFalse("missing key", reader.getAsBoolean());
        }
        assertEquals(90, ad.getTimingInsertTime(90));

        // The value x, which is not a number, and the value 0 must give false from every reader,
        // and 100 must give true; values in between are not checked.
        for (String value : new String[] {"x", "0", "100"}) {
            for (String key : keys) {
                BusinessAd.evnetMap.put(key, value);
            }
            for (BooleanSupplier reader : readers) {
                assertEquals(value, value.equals("100"), reader.getAsBoolean());
            }
        }
        // After the loop every key holds 100, which both timing readers return in place of their
        // defaults.
        assertEquals(100, ad.getTimingInsertTime(90));
        assertEquals(100, ad.getTimingCoolTime());
    }

    @Test
    public void fullVideoShowsToItsListenerThenReloadsAndStartsTheCooldown() throws Exception {
        start("AD_9", "100", "AD_5", "60", "AD_2", "3600");
        Recorder recorder = new Recorder();
        ad.showFullVideoAd2(recorder);
        idle(3);

        assertEquals(Arrays.asList("show", "dismissed", "ready"), recorder.events);
        assertFalse(ad.isCanPlayInsert());
        // The cooldown started by that dismiss is expected not to block a full video, so the log
        // should count a second show.
        ad.showFullVideoAd();
        idle(0);
        assertEquals(2, count("fullVideo onAdShow"));
    }

    @Test
    public void rewardVideoHidesTheFeedsAndRewardsItsListener() throws Exception {
        start("AD_9", "100", "AD_5", "60", "AD_2", "3600");
        // A feed is shown first, so there is one for the reward video to hide.
        ad.showFeedAd("1000006548");
        ad.loadRewardVideoAd();
        idle(0);
        Recorder recorder = new Recorder();
        ad.showRewardVideoAd(recorder);
        idle(0);

        assertEquals(Arrays.asList("show", "reward"), recorder.events);
        assertEquals(1, count("HNUnion", "FEED hidden"));
        idle(3);
        assertEquals(Arrays.asList("show", "reward", "dismissed"), recorder.events);
        assertEquals(2, count("rewardVideo onAdReady"));
        assertFalse(ad.isCanPlayInsert());
    }

    @Test
    public void exitRewardVideoShowsThenReloadsAndStartsTheCooldown() throws Exception {
        start("AD_5", "60", "AD_2", "3600");
        ad.showRewardExitVideoAd();
        idle(0);
        assertEquals(1, count("rewardVideoExit onAdShow"));
        assertEquals(1, count("rewardVideoExit onAdReward"));
        assertEquals(1, count("HNUnion", "REWARDVIDEO 1000006553 shown"));

        idle(3);
        assertEquals(1, count("rewardVideoExit onAdDismissed"));
        assertEquals(2, count("rewardVideoExit onAdReady"));
        assertFalse(ad.isCanPlayInsert());
    }

    @Test
    public void interstitialShowsOneAtATimeAndWaitsOutTheCooldown() throws Exception {
        start("AD_9", "100", "AD_5", "60", "AD_2", "3600");
        ad.showInterstitialAd("1000006551");
        idle(0);
        assertEquals(1, count("interstitial onAdShow"));

        Recorder recorder = new Recorder();
        // Asked while the first interstitial is still up, this second one is expected not to show.
        ad.showInterstitialAd2("1000006552", recorder);
        idle(0);
        assertEquals(1, count("interstitial onAdShow"));

        // After the first interstitial closes, the 60 s AD_5 cooldown is still running, so the
        // interstitial count is expected to stay at 1.
        idle(3);
        ad.showInterstitialAd("1000006551");
        idle(0);
        assertEquals(1, count("interstitial onAdShow"));
        ad.showInterstitialAd2("1000006552", recorder);
        idle(0);
        assertEquals(Arrays.asList("show"), recorder.events);
    }

    @Test
    public void cooldownRunsAd5SecondsFromTheLastDismiss() throws Exception {
        // An AD_5 of 1 gives a one-second cooldown; the wait is a real Thread.sleep because the
        // idle clock plays no part here.
        BusinessAd.evnetMap.put("AD_5", "1");
        assertTrue(ad.isCanPlayInsert());
        ad.setShowInsert();
        assertFalse(ad.isCanPlayInsert());
        Thread.sleep(1100);
        assertTrue(ad.isCanPlayInsert());
    }

    @Test
    public void bannerShowsAndComesBack30SecondsAfterADismiss() throws Exception {
        start("AD_9", "100", "AD_2", "3600");
        ad.showBannerAd();
        idle(3);
        assertEquals(1, count("banner onAdShow"));
        assertEquals(1, count("banner onAdDismissed"));

        // At 32 s, 29 s after the dismiss, the banner is still down; one more second reaches 30 s
        // and shows it again.
        idle(29);
        assertEquals(1, count("banner onAdShow"));
        idle(1);
        assertEquals(2, count("banner onAdShow"));

        // This shows at once, without the 30 s wait.
        ad.forceBannerShow();
        idle(0);
        assertEquals(3, count("banner onAdShow"));
    }

    @Test
    public void failedBannerIsRetried5SecondsLater() {
        BusinessAd.evnetMap.put("AD_9", "100");
        ad.loadBanner();
        ad.showBannerAd();
        idle(0);
        assertEquals(1, count("banner onAdFailed"));

        // At 4 s there is no retry yet; the retry at 5 s fails again and logs a second failure.
        idle(4);
        assertEquals(1, count("banner onAdFailed"));
        idle(1);
        assertEquals(2, count("banner onAdFailed"));
    }

    @Test
    public void secondBannerComesBack30SecondsAfterADismiss() throws Exception {
        start("AD_9", "100", "AD_2", "3600");
        ad.showBannerAd2();
        idle(3);
        assertEquals(1, count("banner2 onAdShow"));

        // The second banner is dismissed at 3 s and shown again at 33 s.
        idle(30);
        assertEquals(2, count("banner2 onAdShow"));
    }

    @Test
    public void feedAdsShowWhenReadyAndHide() throws Exception {
        start("AD_9", "100", "AD_2", "3600");
        ad.showFeedAd("1000006548");
        ad.showFeedAd2("1000006554");
        idle(0);
        assertEquals(2, count("feed onAdShow"));
        assertEquals(2, count("HNUnion", "FEED visible"));

        ad.hideFreeAd();
        ad.hideFreeAd2();
        assertEquals(2, count("HNUnion", "FEED hidden"));

        // Asked together with a reward video, this feed is expected not to turn visible again.
        ad.showFeedAd2("1000006554");
        ad.showRewardVideoAd(new Recorder());
        idle(0);
        assertEquals(2, count("HNUnion", "FEED visible"));
    }

    @Test
    public void feedIconComesBack45SecondsAfterADismissWhenAd7Allows() throws Exception {
        start("AD_9", "100", "AD_7", "100", "AD_2", "3600");
        ad.showFeedIcon();
        idle(3);
        assertEquals(1, count("call FeedIcon onAdDismissed"));

        // The icon is dismissed at 3 s, shown again 45 s later at 48 s and closed at 51 s, which
        // is where 3 + 48 lands.
        idle(48);
        assertEquals(2, count("call FeedIcon onAdDismissed"));

        // With AD_7 at 0, the next return is expected not to happen.
        BusinessAd.evnetMap.put("AD_7", "0");
        idle(48);
        assertEquals(2, count("call FeedIcon onAdDismissed"));
    }

    @Test
    public void timedAdsShowAd3InterstitialsThenAFullVideoThatResetsTheCount() throws Exception {
        // An AD_3 of 1 gives a timed count of 1, so one interstitial is followed by a full video.
        start("AD_9", "100", "AD_1", "100", "AD_2", "1", "AD_3", "1");
        try {
            // Real time passes for the Timer thread, but its work waits on the paused main looper,
            // so the tick's log line is not there yet.
            Thread.sleep(1500);
            assertEquals("a tick waits for the main thread", 0, count("触发定时插屏/全屏"));
            awaitLog("interstitial onAdShow", 1);
            assertEquals(1, ad.showTimingInsertAdCount);
            idle(3);
            // The count has reached its limit of 1, so the next timed ad is a full video; after it
            // closes, the count resets and an interstitial shows again.
            awaitLog("fullVideo onAdShow", 1);
            awaitLog("interstitial onAdShow", 2);
        } finally {
            // This runs even when an assert fails, leaving AD_1 at 0 while the Timer, which
            // startAfresh keeps, goes on ticking.
            BusinessAd.evnetMap.put("AD_1", "0");
        }
    }
}
