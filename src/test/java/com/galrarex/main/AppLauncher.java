/*
 * Finds the launcher Activity that the manifest declares and takes it through Robolectric's full
 * setup. It then alternates real sleeps with equal advances of the paused main looper's clock.
 */
package com.galrarex.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The Android host for a run of the app, not a test: it launches the manifest's launcher Activity in
 * Robolectric, prints the log to the console and keeps the main looper turning for -Drun.seconds
 * (default 40) of wall-clock time. The README tells how to start it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Context context = RuntimeEnvironment.getApplication();
        // This returns null when no Activity is marked as the launcher, and the next line then
        // throws.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Robolectric.buildActivity(launcher, launch).setup();
        // Each tick is 100 ms, so the default of 40 seconds gives 400 ticks; a value of 0 or less
        // runs none.
        for (long tick = Long.getLong("run.seconds", 40) * 10; tick > 0; tick--) {
            Thread.sleep(100);
            // The sleep gives other threads real time, and the looper's clock moves by the same
            // 100 ms, so delayed posts fall due in step with the wall clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
