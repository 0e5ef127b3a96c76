/*
 * Drives the auto-backup settings screen and the app's hourly alarm through Robolectric, checking
 * the Preferences they store, the zips they write and the notifications they post. Each test sets
 * preferences or files, then taps the screen or calls fireAlarm, which schedules the alarm through
 * the app's own code and fires it. noonZone runs before every test and moves the default time zone
 * so the local clock reads about noon; restoreZone puts it back afterwards. nextDay and takeZips
 * let one test pass through several alarm runs, each judged only by the zips that run produced.
 */
package com.renvitro.android.fuelcosts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renvitro.android.fuelcosts.alarm.Alarm;
import com.renvitro.android.fuelcosts.file.FileData;
import com.renvitro.android.fuelcosts.file.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

/** Auto-backup settings and the hourly alarm's auto backup. */
@RunWith(RobolectricTestRunner.class)
public class AutoBackupTest extends AppTestSupport {

    /**
     * One day in milliseconds, 24 × 3600 × 1000 = 86,400,000; the L keeps this product and the
     * later daysOld * DAY in long arithmetic.
     */
    private static final long DAY = 24L * 3600 * 1000;

    private TimeZone savedZone;

    /** The alarm does nothing before 7 in the morning, so the tests run in a zone where it is about noon. */
    @Before
    public void noonZone() {
        // Saved before it is changed, so restoreZone can put the JVM-wide default back for the
        // tests that follow.
        savedZone = TimeZone.getDefault();
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The offset is 12 minus the current UTC hour, so local time is about noon: at 09 UTC
        // "%+03d" turns 3 into "GMT+03:00", and at 20 UTC it turns -8 into "GMT-08:00". The
        // minutes of the real clock stay as they are.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 12 - utcHour)));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(savedZone);
    }

    @Test
    public void settingsAreCheckedStoredAndShownAgain() throws Exception {
        // An "auto" subfolder of the default backup folder, created so the folder selector below
        // can list it and pick it.
        File auto = new File(FileUtils.getApplicationBackupDir(app()), "auto");
        auto.mkdirs();
        AutoBackupActivity settings = start(AutoBackupActivity.class, new Intent(app(), AutoBackupActivity.class));
        CheckBox cloud = settings.findViewById(R.id.chkCloud);
        // no cloud backup point: the cloud box can't be ticked
        assertFalse(cloud.isClickable());
        // Besides refusing taps, the box is drawn half transparent.
        assertEquals(0.5f, cloud.getAlpha(), 0.01f);

        ((SeekBar) settings.findViewById(R.id.seekFrequency)).setProgress(2);
        SeekBar history = settings.findViewById(R.id.seekHistory);
        history.setProgress(0);
        // Progress 0 selects the text for a history that is switched off, filled in with the value
        // 0.
        assertEquals(str(R.string.data_auto_backup_hist_inactive, 0), text(settings, R.id.seekHistoryText));
        history.setProgress(30);
        // Html.fromHtml strips the markup from the string resource, so the expected value is the
        // plain text the view shows.
        assertEquals(Html.fromHtml(str(R.string.data_auto_backup_hist, 30)).toString(),
                text(settings, R.id.seekHistoryText));
        settings.findViewById(R.id.chkNotify).performClick();
        settings.findViewById(R.id.chkEmail).performClick();
        // Ticking the e-mail box opens a notice dialog; its neutral button closes it before the
        // form is used again.
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals(str(R.string.alert_submit_email_auto_backup), ((TextView) notice.findViewById(R.id.message)).getText().toString());
        notice.findViewById(R.id.neutralButton).performClick();

        // a missing, then an invalid address is refused, and nothing is stored
        settings.findViewById(R.id.buttonSave).performClick();
        assertEquals(str(R.string.msg_data_auto_backup_email_missing), toast());
        ((EditText) settings.findViewById(R.id.editTextEmail)).setText("me@home");
        settings.findViewById(R.id.buttonSave).performClick();
        assertEquals(str(R.string.msg_data_auto_backup_email_invalid), toast());
        // The stored frequency still reads 0 and no screen was started, so each refused save
        // stored nothing and left the user on the form.
        assertEquals(0, prefs().getAutoBackup());
        assertNull(nextStarted(settings));

        // the backup folder is reset to the default one, the auto-backup folder is picked
        settings.findViewById(R.id.textDirBackup).performClick();
        // The reset entry of the selector sets the backup folder back to the default one;
        // getBackupDirectory confirms this after saving.
        ShadowDialog.getLatestDialog().findViewById(R.id.fileReset).performClick();
        settings.findViewById(R.id.textDirAutoBackup).performClick();
        Dialog selector = ShadowDialog.getLatestDialog();
        // pick taps the row named auto, and fileSaveLoad confirms the choice; the screen then
        // shows the folder's full path.
        pick(selector, "auto");
        selector.findViewById(R.id.fileSaveLoad).performClick();
        assertEquals(auto.getAbsolutePath(), text(settings, R.id.textDirAutoBackup));

        ((EditText) settings.findViewById(R.id.editTextEmail)).setText("me@home.org");
        settings.findViewById(R.id.buttonSave).performClick();
        // A successful save starts the Data screen with FLAG_ACTIVITY_CLEAR_TOP instead of staying
        // on the form.
        Intent back = nextStarted(settings);
        assertEquals(DataActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // A second instance reads everything back from Preferences, so each value set above must
        // reappear in its views.
        AutoBackupActivity again = start(AutoBackupActivity.class, new Intent(app(), AutoBackupActivity.class));
        assertEquals(2, ((SeekBar) again.findViewById(R.id.seekFrequency)).getProgress());
        assertEquals(30, ((SeekBar) again.findViewById(R.id.seekHistory)).getProgress());
        assertTrue(((CheckBox) again.findViewById(R.id.chkNotify)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.chkEmail)).isChecked());
        assertEquals("me@home.org", text(again, R.id.editTextEmail));
        assertEquals(FileUtils.getApplicationBackupDir(app()).getAbsolutePath(), prefs().getBackupDirectory());
        assertEquals(prefs().getBackupDirectory(), text(again, R.id.textDirBackup));
        assertEquals(auto.getAbsolutePath(), text(again, R.id.textDirAutoBackup));

        // The Data screen, started from the intent the save produced, reports auto backup as on
        // and names the frequency by entry 2 of the auto_backup_frequency array, the value the bar
        // was set to.
        DataActivity data = start(DataActivity.class, back);
        assertEquals(str(R.string.data_auto_backup_on), text(data, R.id.autoBackupStatusText));
        assertEquals(str(R.string.data_auto_backup_schedule,
                app().getResources().getStringArray(R.array.auto_backup_frequency)[2]),
                text(data, R.id.autoBackupFreqText));
    }

    @Test
    public void alarmZipsChangedDataIntoTheAutoBackupFolderAndNotifies() throws Exception {
        File auto = new File(FileUtils.getApplicationBackupDir(app()), "auto");
        auto.mkdirs();
        // The data file gives the alarm something to back up; frequency 1 with notifications on
        // makes the first alarm produce a zip and post a notification.
        writeCsv();
        prefs().setAutoBackup(1);
        prefs().setAutoBackupNotifFlag(true);
        prefs().setAutoBackupDirectory(auto.getAbsolutePath());

        fireAlarm();

        // The zip lands in the chosen auto folder, named fcbkp_ followed by two groups of six
        // digits.
        File[] zips = auto.listFiles();
        assertEquals(1, zips.length);
        String name = zips[0].getName();
        assertTrue(name, name.matches("fcbkp_\\d{6}_\\d{6}\\.zip"));
        // Notification 1 carries the success title and a message naming the zip just written.
        Notification notification = notification();
        assertEquals(str(R.string.msg_data_auto_backup_last_notif_title),
                notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(str(R.string.msg_data_auto_backup_last_notif_message, name),
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The settings screen then shows the stored last result, which names that zip. The mail
        // line stays hidden because mailing was never switched on.
        AutoBackupActivity settings = start(AutoBackupActivity.class, new Intent(app(), AutoBackupActivity.class));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.textAutoBackupLastInfo).getVisibility());
        assertEquals(prefs().getAutoBackupLastResult(), text(settings, R.id.textAutoBackupLastInfo));
        assertTrue(prefs().getAutoBackupLastResult().contains(name));
        assertEquals(View.GONE, settings.findViewById(R.id.textAutoBackupLastMailInfo).getVisibility());
    }

    // ---- rules the jobs rest on

    @Test
    public void cloudCanBeTickedOnlyWithACloudBackupPoint() {
        // With a cloud backup point id stored, the cloud box accepts the tap and saving stores the
        // flag as true.
        prefs().setCloudBackupPointId("ABCDEFGHIJKLMNO");
        AutoBackupActivity settings = start(AutoBackupActivity.class, new Intent(app(), AutoBackupActivity.class));
        settings.findViewById(R.id.chkCloud).performClick();
        settings.findViewById(R.id.buttonSave).performClick();
        assertTrue(prefs().getAutoBackupCloudFlag());

        // once the point is forgotten the stored flag no longer counts
        prefs().setCloudBackupPointId(null);
        settings = start(AutoBackupActivity.class, new Intent(app(), AutoBackupActivity.class));
        // Reopened without an id, the box is unticked even though the stored flag is still true,
        // and saving then writes false.
        assertFalse(((CheckBox) settings.findViewById(R.id.chkCloud)).isChecked());
        settings.findViewById(R.id.buttonSave).performClick();
        assertFalse(prefs().getAutoBackupCloudFlag());
    }

    @Test
    public void backupRunsAtMostOnceADayPerFrequencyAndOnlyAfterChanges() throws Exception {
        File csv = writeCsv();
        // The current time is rounded down to whole seconds and moved back ten minutes (600,000
        // ms). Each later step moves it on by one minute, so the data has changed again before the
        // alarm that follows.
        long changed = System.currentTimeMillis() / 1000 * 1000 - 600000;
        csv.setLastModified(changed);
        prefs().setAutoBackup(1);
        // Frequency 1 with no earlier run gives one zip, in the default backup folder because no
        // auto-backup folder is set.
        fireAlarm();
        assertEquals(1, takeZips());

        // later the same day nothing runs, though the data changed
        csv.setLastModified(changed += 60000);
        fireAlarm();
        assertEquals(0, takeZips());
        // the next day the change is backed up, once
        nextDay();
        fireAlarm();
        assertEquals(1, takeZips());
        nextDay();
        fireAlarm();
        // A new day without a newer modification time produces no zip.
        assertEquals(0, takeZips());

        // weekly backs up on Mondays, monthly on the 1st of the month, off never
        Calendar today = Calendar.getInstance();
        prefs().setAutoBackup(2);
        csv.setLastModified(changed += 60000);
        nextDay();
        fireAlarm();
        assertEquals(today.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY ? 1 : 0, takeZips());
        prefs().setAutoBackup(3);
        csv.setLastModified(changed += 60000);
        nextDay();
        fireAlarm();
        assertEquals(today.get(Calendar.DAY_OF_MONTH) == 1 ? 1 : 0, takeZips());
        prefs().setAutoBackup(0);
        csv.setLastModified(changed += 60000);
        nextDay();
        fireAlarm();
        assertEquals(0, takeZips());
    }

    @Test
    public void failedBackupStoresTheErrorAndPostsTheErrorNotification() throws Exception {
        writeCsv();
        prefs().setAutoBackup(1);
        prefs().setAutoBackupNotifFlag(true);
        // The folder "gone" inside the data directory is never created, so writing the zip there
        // fails.
        prefs().setAutoBackupDirectory(new File(FileUtils.getApplicationDataDir(app()), "gone").getAbsolutePath());

        fireAlarm();

        // The failure posts notification 1 with the error title.
        assertEquals(str(R.string.msg_data_auto_backup_last_notif_title_error),
                notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        String error = app().getString(R.string.msg_data_auto_backup_last_info_error);
        // The error string has a placeholder, so only its text before the first '%' is compared;
        // the rest depends on the error.
        assertTrue(prefs().getAutoBackupLastResult().startsWith(error.substring(0, error.indexOf('%'))));
        // After the failure, no backup file is recorded for a later send.
        assertNull(prefs().getAutoBackupFile());
    }

    @Test
    public void pruningDeletesZipsOlderThanTheHistoryButKeepsOne() throws Exception {
        // The files below are written straight into the default backup folder, which is where
        // pruning is checked.
        File dir = FileUtils.getApplicationBackupDir(app());
        dir.mkdirs();
        prefs().setAutoBackup(1);
        prefs().setAutoBackupHistoryDays(20);
        // today's backup is done already; pruning runs all the same
        prefs().setAutoBackupLastCalled(System.currentTimeMillis());
        // With a 20-day history, a (40 days) and b (30 days) are deleted and c (1 day) stays.
        // other.zip is 40 days old but lacks the fcbkp_ prefix, so it is never touched.
        zip(dir, "fcbkp_a.zip", 40);
        zip(dir, "fcbkp_b.zip", 30);
        File kept = zip(dir, "fcbkp_c.zip", 1);
        zip(dir, "other.zip", 40);
        fireAlarm();
        assertEquals(names("fcbkp_c.zip", "other.zip"), names(dir));

        // all are older than the history: the newest one stays
        kept.setLastModified(System.currentTimeMillis() - 25 * DAY);
        zip(dir, "fcbkp_d.zip", 50);
        fireAlarm();
        assertEquals(names("fcbkp_c.zip", "other.zip"), names(dir));

        // no history limit: nothing is pruned
        prefs().setAutoBackupHistoryDays(0);
        // Even a 60-day-old zip stays when the history is 0.
        zip(dir, "fcbkp_e.zip", 60);
        fireAlarm();
        assertEquals(names("fcbkp_c.zip", "fcbkp_e.zip", "other.zip"), names(dir));
    }

    // ---- helpers

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static String str(int id, Object... args) {
        // Formats a string resource of the application with the given arguments.
        return app().getString(id, args);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A vehicles.csv as the app writes it (Vehicle.CSVSerialize). */
    private static File writeCsv() throws Exception {
        // A single vehicle line and no events file; the tests only need a data file whose
        // modification time they can set.
        File file = new File(FileUtils.getApplicationDataDir(app()), "vehicles.csv");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "0|Alpha|Skoda|Octavia|AB-123|0|0||0|\n".getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * Writes a one-byte file and sets its modification time daysOld days back, the age the pruning
     * checks above rely on.
     */
    private static File zip(File dir, String name, int daysOld) throws Exception {
        File file = new File(dir, name);
        Files.write(file.toPath(), new byte[] {1});
        file.setLastModified(System.currentTimeMillis() - daysOld * DAY);
        return file;
    }

    private static Set<String> names(String... names) {
        return new HashSet<>(Arrays.asList(names));
    }

    private static Set<String> names(File dir) {
        return names(dir.list());
    }

    /** Counts the auto-backup zips in the default folder and removes them. */
    private static int takeZips() {
        // Only names starting with fcbkp_ are counted. They are deleted, so the next count sees
        // only the next alarm's zips.
        File[] zips = FileUtils.getApplicationBackupDir(app()).listFiles((d, n) -> n.startsWith("fcbkp_"));
        for (File zip : zips) {
            zip.delete();
        }
        return zips.length;
    }

    private static void nextDay() {
        // Moving the last-run time a day back makes the next alarm act as if on the following day,
        // without touching the clock.
        prefs().setAutoBackupLastCalled(System.currentTimeMillis() - DAY);
    }

    /** Sets the app's hourly alarm, as the splash screen does, and lets it go off. */
    private static void fireAlarm() {
        // The next scheduled alarm must repeat every hour before it is fired.
        Alarm.setAlarmManager(app());
        ShadowAlarmManager alarms = shadowOf(app().getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_HOUR, alarm.interval);
        alarms.fireAlarm(alarm);
        // Runs the main looper, so the work the fired alarm started is done before the caller
        // checks files, preferences and notifications.
        idle();
    }

    /** The auto-backup notification (id 1). */
    private static Notification notification() {
        // getNotification gives null if nothing was posted under that id.
        return shadowOf(app().getSystemService(NotificationManager.class)).getNotification(1);
    }

    /**
     * Finds the selector row whose FileData has the given name and clicks it with a view from the
     * adapter, then idles so the selector can update. A name that isn't listed fails the test.
     */
    private static void pick(Dialog selector, String name) {
        ListView list = selector.findViewById(R.id.fileList);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((FileData) list.getAdapter().getItem(i)).getFileName())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }
}
