package com.renvitro.android.fuelcosts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitro.android.fuelcosts.data.Event;
import com.renvitro.android.fuelcosts.data.EventList;
import com.renvitro.android.fuelcosts.data.ScheduledEventList;
import com.renvitro.android.fuelcosts.data.VehicleList;
import com.renvitro.android.fuelcosts.file.FileUtils;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.GregorianCalendar;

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

    /** The text of the latest toast, custom (Utils.getCustomToast) or plain. */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        View view = toast.getView();
        TextView custom = view == null ? null : (TextView) view.findViewById(R.id.text);
        return custom != null ? custom.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** The splash screen that launchSplash started last. */
    static SplashActivity splash;

    /**
     * Launches the splash screen as the launcher does, lets its timer run and returns the intent
     * of the screen that it opens. As the system does, it then ends the splash screen if the
     * manifest keeps it out of the history.
     */
    static Intent launchSplash() throws Exception {
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            idle();
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        ActivityInfo info = splash.getPackageManager().getActivityInfo(splash.getComponentName(), 0);
        if (next != null && (info.flags & ActivityInfo.FLAG_NO_HISTORY) != 0) {
            splash.finish();
        }
        return next;
    }

    /** Starts the activity of the given intent, as the system would, and shows it. */
    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    /** Taps the icon of Main's grid as a user does: its clickable cell takes the tap. */
    static void tapIcon(MainActivity main, int iconId) {
        View view = main.findViewById(iconId);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The screen that the given activity has opened last, or null. */
    static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    // ---- data written the way the app writes it

    /** Midnight of the given day of January 2024. */
    static long januaryDay(int d) {
        return new GregorianCalendar(2024, 0, d).getTimeInMillis();
    }

    static Event event(int type, double price, double volume, long odo, long ts, String descr,
            String station, int full) {
        Event e = new Event(type);
        e.setPrice(price);
        e.setVolume(volume);
        e.setOdo(odo);
        e.setTimestamp(ts);
        e.setTypeDescr(descr);
        e.setGasStation(station);
        e.setFullTank(full);
        return e;
    }

    /** The lines of the first vehicle's events file. */
    static String[] lines() throws Exception {
        return new String(Files.readAllBytes(new File(dir(), "events_0.csv").toPath())).trim().split("\n");
    }

    static File dir() {
        File dir = FileUtils.getApplicationDataDir(RuntimeEnvironment.getApplication());
        dir.mkdirs();
        return dir;
    }

    /** One vehicle (index 0, km and litres) with the given events, as FileStorage writes them. */
    static void data(Event... events) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < events.length; i++) {
            events[i].setIndex(i + 1);
            sb.append(events[i].CSVSerialize()).append('\n');
        }
        Files.write(new File(dir(), "vehicles.csv").toPath(), "0|Car|Skoda|Octavia||0|0||0|0\n".getBytes());
        Files.write(new File(dir(), "events_0.csv").toPath(), sb.toString().getBytes());
    }

    /** Writes vehicles.csv and events_0.csv as FileStorage does, for one vehicle in km and litres. */
    static void writeData(String... events) throws Exception {
        prefs().setFirstTimeFlag(false);
        try (FileWriter w = new FileWriter(new File(dir(), "vehicles.csv"))) {
            w.write("0|Golf|VW|Golf 7|AB-123|0|0||0|0\n");
        }
        try (FileWriter w = new FileWriter(new File(dir(), "events_0.csv"))) {
            int index = 1;
            for (String event : events) {
                String[] f = event.split("\\|", -1);
                w.write(index++ + "|" + f[0] + "|0|" + f[2] + "|" + Double.parseDouble(f[3]) + "|"
                        + Double.parseDouble(f[4]) + "|" + f[5] + "|" + millis(f[1]) + "||" + f[6] + "|" + f[7] + "|\n");
            }
        }
    }

    /** Noon of the given yyyy-MM-dd day, local time. */
    static long millis(String date) {
        String[] d = date.split("-");
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(Integer.parseInt(d[0]), Integer.parseInt(d[1]) - 1, Integer.parseInt(d[2]), 12, 0);
        return c.getTimeInMillis();
    }
}
