package com.renvitro.android.fuelcosts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.renvitro.android.fuelcosts.data.EventList;
import com.renvitro.android.fuelcosts.data.ScheduledEventList;
import com.renvitro.android.fuelcosts.data.VehicleList;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;

/**
 * Base of the app's tests: the app keeps its data and preferences in static fields, which outlive
 * one test in Robolectric's JVM, so they are cleared before each test; each test then gets the
 * fresh files and preferences that Robolectric gives it.
 */
public abstract class AppTestSupport {

    @Before
    public void resetAppState() throws Exception {
        // the phone has its external storage mounted
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        setStatic(Preferences.class, "instance", null);
        setStatic(Preferences.class, "context", null);
        setStatic(VehicleList.class, "initialized", false);
        setStatic(VehicleList.class, "selectedVehicle", null);
        setStatic(EventList.class, "initialized", false);
        setStatic(ScheduledEventList.class, "initialized", false);
        setStatic(Shared.class, "currencyDigitsFormatter", null);
        setStatic(Shared.class, "roundBase", null);
        // the file provider caches the folders of the test that used it first
        ((java.util.Map<?, ?>) getStatic(FileProvider.class, "sCache")).clear();
    }

    static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    static Object getStatic(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    static Preferences prefs() {
        return Preferences.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper until nothing is due now. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Launches the splash screen as the launcher does, lets its timer run and returns the intent
     * of the screen that it opens.
     */
    static Intent launchSplash() throws InterruptedException {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            idle();
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return next;
    }

    /** Starts the activity of the given intent, as the system would, and shows it. */
    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    /** The screen that the given activity has opened last, or null. */
    static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
