/*
 * Tests the start-up path from the splash screen. launchSplash returns the intent the splash
 * started, and that intent is started as the next screen. One test walks a first run through the
 * settings' Continue button. The others clear the first-run flag, write a damaged vehicles file,
 * or watch the main thread while the splash waits.
 */
package com.renvitro.android.fuelcosts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;

import com.renvitro.android.fuelcosts.data.VehicleList;
import com.renvitro.android.fuelcosts.tools.Waiter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest extends AppTestSupport {

    @Test
    public void firstRunOpensSettingsAndContinueTurnsOnDailyAutoBackup() throws Exception {
        // Nothing has cleared the first-run flag, so the splash leads to the settings.
        Intent next = launchSplash();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());

        SettingsActivity settings = start(SettingsActivity.class, next);
        // Continue ends the first run: it starts Main, clears the flag, and turns on daily auto
        // backup with 20 days of history and a notification.
        settings.findViewById(R.id.buttonContinue).performClick();

        Intent main = nextStarted(settings);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertFalse(prefs().getFirstTimeFlag());
        assertEquals(1, prefs().getAutoBackup());
        assertEquals(20, prefs().getAutoBackupHistoryDays());
        assertTrue(prefs().getAutoBackupNotifFlag());
    }

    @Test
    public void laterStartOpensMainDirectly() throws Exception {
        // Cleared so the splash goes straight to Main.
        prefs().setFirstTimeFlag(false);
        Intent next = launchSplash();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // Main shows its icons when its start task ends: run it at once
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Because the executor now runs tasks inline, Main's start task has finished when start
        // returns, and the icon can be checked without waiting.
        MainActivity main = start(MainActivity.class, next);
        assertEquals(android.view.View.VISIBLE, main.findViewById(R.id.imageVehicles).getVisibility());
    }

    @Test
    public void damagedVehiclesFileShowsItsErrorAndStillOpensMain() throws Exception {
        prefs().setFirstTimeFlag(false);
        Files.write(new File(dir(), "vehicles.csv").toPath(),
                ("0|Golf|VW|Golf 7||0|0||0|0\n1|Tractor|Deere|6R||0|0||0|0\n2|Broken|line\n").getBytes());
        Intent next = launchSplash();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        String toast = toast();
        // The toast text is the failure message, showing what was said instead.
        assertTrue(toast, toast.contains("Corrupted data at line 3"));
        start(MainActivity.class, next);
        // The two good lines are still loaded.
        assertEquals(2, VehicleList.size());
    }

    @Test
    public void splashWaitsWithoutHoldingTheScreen() throws Exception {
        // watches the screen's thread for the splash's wait
        final Thread screen = Looper.getMainLooper().getThread();
        // AtomicBoolean makes the watcher thread's write visible to the test thread.
        final AtomicBoolean held = new AtomicBoolean();
        Thread watcher = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                // Samples the main thread's stack about every 10 ms. Any frame in Waiter means the
                // splash's wait ran on the main thread.
                for (StackTraceElement e : screen.getStackTrace()) {
                    if (e.getClassName().equals(Waiter.class.getName())) {
                        held.set(true);
                    }
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    // An interrupt during sleep throws and ends the thread here. The loop
                    // condition covers an interrupt that arrives between sleeps.
                    return;
                }
            }
        });
        watcher.start();
        Intent next = launchSplash();
        watcher.interrupt();
        // join waits for the watcher to stop, so no late write can follow the check below.
        watcher.join();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(held.get());
    }
}
