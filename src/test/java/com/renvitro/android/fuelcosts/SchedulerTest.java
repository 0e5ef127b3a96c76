/*
 * Drives the reminder scheduler in Robolectric. Vehicles and reminders are written through
 * FileStorage, screens are started from the intents they produce, and results are read back from
 * schedules.csv split on "|". As the assertions use them, its columns are: 0 index, 1 vehicle
 * index, 2 status (0 pending, 1 dismissed, 2 snoozing), 3 action, 4 odometer, 5 due time, 6 next
 * notify time, 7 reminder days and 8 note, with -1 for an unset odometer or time. Other tests call
 * ScheduledEventList and the Alarm receiver directly. localHour shifts the default time zone, and
 * the @After method restores it.
 */
package com.renvitro.android.fuelcosts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.renvitro.android.fuelcosts.alarm.Alarm;
import com.renvitro.android.fuelcosts.data.Consumption;
import com.renvitro.android.fuelcosts.data.Distance;
import com.renvitro.android.fuelcosts.data.FileStorage;
import com.renvitro.android.fuelcosts.data.ScheduledEvent;
import com.renvitro.android.fuelcosts.data.ScheduledEventList;
import com.renvitro.android.fuelcosts.data.Vehicle;
import com.renvitro.android.fuelcosts.data.Volume;
import com.renvitro.android.fuelcosts.file.FileUtils;
import com.renvitro.android.fuelcosts.tools.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * The scheduler: the reminder editor, the list with its row menu, the due reminders' dialogs and
 * the hourly alarm's notification.
 */
@RunWith(RobolectricTestRunner.class)
public class SchedulerTest extends AppTestSupport {

    /**
     * One day in ms, 86,400,000. Because it is long, expressions like 30 * DAY (2,592,000,000)
     * stay long and do not overflow int.
     */
    static final long DAY = 24L * 3600 * 1000;

    @Test
    public void addReminderThenEditAndCloneIt() throws Exception {
        addVehicles("Car", "Van");
        SchedulerActivity scheduler = openSchedulerFromMain();
        // With no reminders stored, the list offers to add one, and its positive button starts the
        // editor.
        assertEquals(str(R.string.alert_add_scheduled_event_if_none_exists), text(dialog(), R.id.message));
        dialog().findViewById(R.id.positiveButton).performClick();
        ScheduledEventActivity editor = start(ScheduledEventActivity.class, nextStarted(scheduler));

        // neither a date nor an odometer value: the alert, nothing saved
        editor.findViewById(R.id.chkDate).performClick();
        // Unchecking the date hides the notify-before setting.
        assertEquals(View.GONE, editor.findViewById(R.id.notifyLayout).getVisibility());
        ((EditText) editor.findViewById(R.id.editTextAction)).setText("Oil change");
        editor.findViewById(R.id.button_add).performClick();
        // With neither a due date nor an odometer value, add shows this alert.
        assertEquals(str(R.string.alert_date_and_odo_unset_title), text(dialog(), R.id.title));
        dialog().findViewById(R.id.neutralButton).performClick();
        // Closing the alert saves nothing; the file is not even created.
        assertFalse(schedulesFile().exists());

        // odometer 10000 (the ten-thousands digit's "+") and a date in ten days, notified 3 days before
        editor.findViewById(R.id.chkOdo).performClick();
        ((ViewGroup) editor.findViewById(R.id.editTextOdo2)).getChildAt(0).performClick();
        editor.findViewById(R.id.chkDate).performClick();
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_YEAR, 10);
        // The due date, ten days ahead, is set through the picker.
        pickDate(editor, date);
        editor.findViewById(R.id.button_reminder).performClick();
        Dialog days = dialog();
        // The same day dialog serves this reminder offset and the snooze of due reminders, and its
        // prefix tells them apart.
        assertEquals(str(R.string.scheduler_reminder), text(days, R.id.daySpinnerPrefix));
        ((Spinner) days.findViewById(R.id.daySpinner)).setSelection(3);
        idle();
        Calendar notify = (Calendar) date.clone();
        notify.add(Calendar.DAY_OF_YEAR, -3);
        // With 3 days picked, the preview is the due date minus 3 days; a due date on the 20th
        // gives a notice on the 17th.
        assertEquals(str(R.string.msg_scheduled_event_snooze_success, dateString(notify.getTimeInMillis())), text(days, R.id.textNextReminder));
        days.findViewById(R.id.buttonOK).performClick();
        // After OK, the button shows the chosen number of days.
        assertEquals("3 " + str(R.string.scheduler_notify_snooze_days_suffix), text(editor, R.id.button_reminder));
        Spinner vehicle = editor.findViewById(R.id.spinner);
        assertEquals("Van", vehicle.getSelectedItem().toString());
        // The editor starts on Van. Position 1 ends up as vehicle index 0, Car, as the stored row
        // and the list text below show.
        vehicle.setSelection(1);
        ((EditText) editor.findViewById(R.id.editTextNote)).setText("5W-30");
        editor.findViewById(R.id.button_add).performClick();
        assertEquals(str(R.string.msg_scheduled_event_create_success), toast());
        List<String[]> rows = schedules();
        assertEquals(1, rows.size());
        // First reminder: index 0, vehicle 0, pending, with odometer 10000 from the ten-thousands
        // "+".
        assertEquals(Arrays.asList("0", "0", "0", "Oil change", "10000"), Arrays.asList(rows.get(0)).subList(0, 5));
        // Compared as date strings, so the time of day left by the picker does not matter.
        assertEquals(dateString(date.getTimeInMillis()), dateString(Long.parseLong(rows.get(0)[5])));
        // Due time minus notify time is 3 days. The one-hour delta lets a one-hour clock shift
        // between the two dates pass.
        assertEquals(3 * DAY, Long.parseLong(rows.get(0)[5]) - Long.parseLong(rows.get(0)[6]), 3600000);
        assertEquals("3", rows.get(0)[7]);
        assertEquals("5W-30", rows.get(0)[8]);

        // the editor returns to the list, whose row menu edits the reminder
        scheduler = start(SchedulerActivity.class, nextStarted(editor));
        assertEquals("Oil change", text(row(scheduler, 0), R.id.text));
        assertEquals("Car - Skoda Octavia, AB-123", text(row(scheduler, 0), R.id.text2));
        // Item 0 of the row menu opens the reminder in the editor in update mode.
        rowMenu(scheduler, 0).clickOnItem(0);
        editor = start(ScheduledEventActivity.class, nextStarted(scheduler));
        assertEquals(str(R.string.title_activity_scheduled_event_update), text(editor, R.id.header1));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.button_update).getVisibility());
        assertEquals("3 " + str(R.string.scheduler_notify_snooze_days_suffix), text(editor, R.id.button_reminder));
        ((EditText) editor.findViewById(R.id.editTextAction)).setText("Oil and filter");
        // Unchecking the date here removes the reminder's date.
        editor.findViewById(R.id.chkDate).performClick();
        editor.findViewById(R.id.button_update).performClick();
        assertEquals(str(R.string.msg_scheduled_event_data_update_success), toast());
        // without its date it is due by the odometer only: no date, no notify time
        assertEquals(Arrays.asList("Oil and filter", "10000", "-1", "-1"), Arrays.asList(schedules().get(0)).subList(3, 7));

        // ... and clones it; the action field offers the earlier actions
        scheduler = start(SchedulerActivity.class, nextStarted(editor));
        // Item 3 clones: the editor opens in add mode with the fields copied.
        rowMenu(scheduler, 0).clickOnItem(3);
        editor = start(ScheduledEventActivity.class, nextStarted(scheduler));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.button_add).getVisibility());
        AutoCompleteTextView action = editor.findViewById(R.id.editTextAction);
        // The only earlier action offered is the renamed one; the old name is gone with the
        // update.
        assertEquals(1, action.getAdapter().getCount());
        assertEquals("Oil and filter", action.getAdapter().getItem(0));
        action.setText("Tyres");
        editor.findViewById(R.id.button_add).performClick();
        rows = schedules();
        assertEquals(2, rows.size());
        // The clone gets the next index, 1, keeps vehicle 0 and odometer 10000, and has no date,
        // like its source.
        assertEquals(Arrays.asList("1", "0", "0", "Tyres", "10000", "-1"), Arrays.asList(rows.get(1)).subList(0, 6));
    }

    @Test
    public void typedMotorHoursAreStoredInWholeHundredths() throws Exception {
        prefs().setFirstTimeFlag(false);
        Files.write(new File(dir(), "vehicles.csv").toPath(), "0|Tractor|Deere|6R||2|0||0|20\n".getBytes()); // motor hours
        // The editor is started directly, with only a motor-hours vehicle stored.
        ScheduledEventActivity editor = start(ScheduledEventActivity.class, new Intent(app(), ScheduledEventActivity.class));
        ((EditText) editor.findViewById(R.id.editTextAction)).setText("Grease");
        editor.findViewById(R.id.chkOdo).performClick();
        ViewGroup odo = (ViewGroup) editor.findViewById(R.id.editTextOdo6).getParent();
        odo.getChildAt(odo.getChildCount() - 1).performClick();   // the button that opens the typed entry
        ((EditText) dialog().findViewById(R.id.odoValue)).setText("1.13");
        dialog().findViewById(R.id.buttonOK).performClick();
        editor.findViewById(R.id.chkDate).performClick();                   // due by the hour counter only
        editor.findViewById(R.id.button_add).performClick();
        // The typed 1.13 hours is stored in hundredths: 1.13 × 100 = 113.
        assertEquals("113", stored("Grease")[4]);
    }

    @Test
    public void listRowMenuDeletesAndDismissesAndAnEmptyListOffersToAdd() throws Exception {
        addVehicles("Car");
        long later = System.currentTimeMillis() + 30 * DAY;
        // Both reminders are due about a month ahead, so nothing is due and no dialog opens.
        writeReminders(reminder(0, 0, "Tyres", later), reminder(1, 0, "Inspection", later + DAY));
        SchedulerActivity scheduler = openSchedulerFromMain();
        assertNull(ShadowDialog.getLatestDialog());
        // Inspection, due a day after Tyres, is listed first.
        assertEquals("Inspection", text(row(scheduler, 0), R.id.text));
        assertEquals("Tyres", text(row(scheduler, 1), R.id.text));

        // dismiss "Inspection" after confirming; a dismissed row offers only delete and clone
        ShadowAlertDialog menu = rowMenu(scheduler, 0);
        // A pending row's menu has four items: 0 edit, 1 delete, 2 dismiss and 3 clone, as the
        // tests pick them.
        assertEquals(4, menu.getAdapter().getCount());
        menu.clickOnItem(2);
        assertEquals(str(R.string.alert_dismiss_scheduled_event), text(dialog(), R.id.message));
        dialog().findViewById(R.id.positiveButton).performClick();
        assertEquals(str(R.string.msg_scheduled_event_dismiss_success), toast());
        // The dismissed reminder moves below the pending one.
        assertEquals("Tyres", text(row(scheduler, 0), R.id.text));
        assertEquals("1", stored("Inspection")[2]);
        menu = rowMenu(scheduler, 1);
        // A dismissed row's menu has two items, with delete first.
        assertEquals(2, menu.getAdapter().getCount());
        assertEquals(str(R.string.delete), menu.getAdapter().getItem(0).toString());

        // delete both after confirming; the emptied list offers to add one on the next visit
        menu.clickOnItem(0);
        assertEquals(str(R.string.alert_delete_scheduled_event), text(dialog(), R.id.message));
        dialog().findViewById(R.id.positiveButton).performClick();
        // On the pending Tyres row, delete is item 1.
        rowMenu(scheduler, 0).clickOnItem(1);
        dialog().findViewById(R.id.positiveButton).performClick();
        assertEquals(str(R.string.msg_scheduled_event_delete_success), toast());
        assertEquals(0, schedules().size());
        // Reopening the emptied list shows the add offer again.
        scheduler = openScheduler();
        assertEquals(str(R.string.alert_add_scheduled_event_if_none_exists), text(dialog(), R.id.message));
        scheduler.findViewById(R.id.button_add).performClick();
        assertEquals(ScheduledEventActivity.class.getName(), nextStarted(scheduler).getComponent().getClassName());
        // Both the add button and the quick add icon start the editor.
        scheduler.findViewById(R.id.quick_add_icon).performClick();
        assertEquals(ScheduledEventActivity.class.getName(), nextStarted(scheduler).getComponent().getClassName());
    }

    @Test
    public void listShowsAReminderAddedInTheEditorWhenTheUserComesBack() throws Exception {
        addVehicles("Car");
        writeReminders(reminder(0, 0, "Tyres", System.currentTimeMillis() + 30 * DAY));
        // The controller keeps the same activity instance so it can be paused, stopped and brought
        // back, as when the user returns from the editor.
        ActivityController<SchedulerActivity> controller = Robolectric.buildActivity(SchedulerActivity.class,
                new Intent(app(), SchedulerActivity.class)).setup();
        SchedulerActivity scheduler = controller.get();
        scheduler.findViewById(R.id.button_add).performClick();
        // The list is stopped before the editor runs, as when it goes to the background.
        controller.pause().stop();
        ScheduledEventActivity editor = start(ScheduledEventActivity.class, nextStarted(scheduler));
        ((EditText) editor.findViewById(R.id.editTextAction)).setText("Battery");
        editor.findViewById(R.id.chkOdo).performClick();
        ((ViewGroup) editor.findViewById(R.id.editTextOdo2)).getChildAt(0).performClick();
        editor.findViewById(R.id.chkDate).performClick();
        // An odometer is set and the date is unchecked, so add saves without the alert.
        editor.findViewById(R.id.button_add).performClick();
        assertEquals(2, schedules().size());
        // Restart and resume must reload the file for the list to show both reminders.
        controller.restart().resume();                      // back from the editor to this list
        idle();
        assertEquals(2, ((ListView) scheduler.findViewById(R.id.itemList)).getCount());
    }

    @Test
    public void mainOpensSchedulerWhichWalksThroughDueRemindersOneDialogEach() throws Exception {
        addVehicles("Car");
        long now = System.currentTimeMillis();
        // Three reminders are overdue by 1, 2 and 3 days, and one is 9 days ahead, so three
        // dialogs follow one another.
        writeReminders(reminder(0, 0, "Wash", now - DAY), reminder(1, 0, "Tyres", now - 2 * DAY),
                reminder(2, 0, "Battery", now - 3 * DAY), reminder(3, 0, "Later", now + 9 * DAY));
        MainActivity main = start(MainActivity.class, launchSplash());
        Intent next = nextStarted(main);
        // Main finds due reminders and starts the scheduler by itself.
        assertEquals(SchedulerActivity.class.getName(), next.getComponent().getClassName());
        start(SchedulerActivity.class, next);

        // newest first: snooze "Wash" for 2 days
        assertEquals(str(R.string.alert_scheduled_event_title, "Wash"), text(dialog(), R.id.title).replaceAll("<[^>]*>", ""));
        // The positive button of the three-button dialog snoozes, which opens the day dialog.
        dialog().findViewById(R.id.positiveButtonTriple).performClick();
        Dialog days = dialog();
        assertEquals(str(R.string.scheduler_snooze_for), text(days, R.id.daySpinnerPrefix));
        ((Spinner) days.findViewById(R.id.daySpinner)).setSelection(2);
        days.findViewById(R.id.buttonOK).performClick();
        // The expected snooze date is two days from now, compared as a date string.
        Calendar snoozed = Calendar.getInstance();
        snoozed.add(Calendar.DAY_OF_YEAR, 2);
        assertEquals(str(R.string.msg_scheduled_event_snooze_success, dateString(snoozed.getTimeInMillis())), toast());

        // then dismiss "Tyres" and delete "Battery"; nothing more is due
        assertTrue(text(dialog(), R.id.title).contains("Tyres"));
        // The negative button dismisses; the neutral one below deletes.
        dialog().findViewById(R.id.negativeButtonTriple).performClick();
        assertTrue(text(dialog(), R.id.title).contains("Battery"));
        dialog().findViewById(R.id.neutralButtonTriple).performClick();
        assertTrue(text(dialog(), R.id.title).contains("Battery"));
        // After the last reminder, the latest dialog is still Battery's but closed, so no further
        // dialog opened.
        assertFalse(dialog().isShowing());

        // The delete removed one of the four rows.
        assertEquals(3, schedules().size());
        assertNull(stored("Battery"));
        assertEquals("1", stored("Tyres")[2]);
        assertEquals("2", stored("Wash")[2]);
        long nextNotify = Long.parseLong(stored("Wash")[6]);
        // A 2-day snooze puts the next notify time after one day from now and no later than two.
        assertTrue(nextNotify > now + DAY && nextNotify <= now + 2 * DAY);
    }

    /** Due by date, due by odometer, and the snooze. */
    @Test
    public void dueByDateAndByOdometerAndSnoozeRules() throws Exception {
        long now = System.currentTimeMillis();
        // One reminder due a second ago, one due tomorrow, one with no date but odometer 50000,
        // and one overdue but dismissed.
        ScheduledEvent past = reminder(0, 0, "Past", now - 1000);
        ScheduledEvent future = reminder(1, 0, "Future", now + DAY);
        ScheduledEvent odoOnly = reminder(2, 0, "Odo", -1);
        odoOnly.setOdo(50000);
        ScheduledEvent dismissed = reminder(3, 0, "Dismissed", now - DAY);
        dismissed.setStatus(ScheduledEvent.SCHEDULED_EVENT_STATUS_DISMISSED);
        writeReminders(past, future, odoOnly, dismissed);
        // Loads the written reminders into ScheduledEventList.
        ScheduledEventList.init(RuntimeEnvironment.getApplication(), true);

        // by date: only pending or snoozing reminders whose notify time has passed
        assertEquals(1, ScheduledEventList.getEventToNotifyByDateCount());
        assertEquals("Past", ScheduledEventList.getNextEventToNotify(-1, 0, 0).getAction());
        // by odometer: the vehicle's reading must reach the reminder's, on that vehicle only
        assertNull(ScheduledEventList.getNextEventToNotify(0, 0, 49999));
        assertEquals("Odo", ScheduledEventList.getNextEventToNotify(0, 0, 50000).getAction());
        // With 1 instead of 0 in the second argument, the odometer reminder is not returned.
        assertNull(ScheduledEventList.getNextEventToNotify(0, 1, 50000));
        assertTrue(ScheduledEventList.isEventToNotifyByOdo(0, 60000));
        // Vehicle 1 has no odometer reminder.
        assertFalse(ScheduledEventList.isEventToNotifyByOdo(1, 60000));

        // a snoozed reminder waits for its new date, whatever the odometer says
        Calendar until = ScheduledEventList.snooze(RuntimeEnvironment.getApplication(), 2, 1);
        assertTrue(until.getTimeInMillis() > now && until.getTimeInMillis() <= now + DAY);
        // While snoozed, 60000 no longer triggers it, and the date count stays at Past alone.
        assertNull(ScheduledEventList.getNextEventToNotify(0, 0, 60000));
        assertFalse(ScheduledEventList.isEventToNotifyByOdo(0, 60000));
        assertEquals(1, ScheduledEventList.getEventToNotifyByDateCount());
        // Reading the file again proves the snooze was stored, not only held in memory.
        ScheduledEventList.init(RuntimeEnvironment.getApplication(), true);
        assertEquals(ScheduledEvent.SCHEDULED_EVENT_STATUS_SNOOZING, ScheduledEventList.get(2).getStatus());
        assertEquals(until.getTimeInMillis(), ScheduledEventList.get(2).getNextNotify());
        // once its snooze date has passed it is due by date, though it has no date of its own
        ScheduledEventList.get(2).setNextNotify(now - 1000);
        assertEquals("Odo", ScheduledEventList.getNextEventToNotify(0, 1, 0).getAction());
        // Past and Odo now both count as due by date.
        assertEquals(2, ScheduledEventList.getEventToNotifyByDateCount());
    }

    @Test
    public void anActionOverTwoLinesReadsBackAsSaved() throws Exception {
        writeReminders(reminder(0, 0, "Oil\nfilter", System.currentTimeMillis() + DAY));
        // The newline is stored as {NL} so the reminder stays on one line of the file; reading
        // turns it back into a newline.
        assertEquals("Oil{NL}filter", schedules().get(0)[3]);
        ScheduledEventList.init(app(), true);
        assertEquals("Oil\nfilter", ScheduledEventList.get(0).getAction());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void remindersWithTheSameStatusDateAndOdometerCompareAsEqual() throws Exception {
        // Reads ScheduledEventList's static sortComparator; the cast is unchecked, hence the
        // suppression.
        Comparator<ScheduledEvent> order = (Comparator<ScheduledEvent>) getStatic(ScheduledEventList.class, "sortComparator");
        long time = System.currentTimeMillis() + DAY;
        ScheduledEvent a = reminder(0, 0, "Tyres", time);
        ScheduledEvent b = reminder(1, 0, "Wash", time);
        // Same status, time and odometer but different action and index: 0 in both orders and for
        // an event compared with itself.
        assertEquals(0, order.compare(a, b));
        assertEquals(0, order.compare(b, a));
        assertEquals(0, order.compare(a, a));
    }

    @Test
    public void hourlyAlarmNotifiesDueRemindersAndTheNotificationOpensTheScheduler() throws Exception {
        addVehicles("Car");
        // Overdue by one hour.
        writeReminders(reminder(0, 0, "Tyres", System.currentTimeMillis() - 3600000));
        launchSplash();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        // Starting the app schedules a repeating RTC_WAKEUP alarm every 3,600,000 ms, one hour.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(3600000, alarm.getIntervalMs());

        // Sets local time to 12:00 so the run falls after the 07:00 limit.
        localHour(12);
        alarms.fireAlarm(alarm);
        idle();
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification has id 0, and its text gives the number of due reminders, 1.
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals(str(R.string.alert_scheduled_event_notif, 1),
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // its tap opens the scheduler, which clears it and shows the due reminder; back leads to Main
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // The tap intent carries notificationStartup.
        assertTrue(tap.getBooleanExtra("notificationStartup", false));
        SchedulerActivity scheduler = start(SchedulerActivity.class, tap);
        // Starting the scheduler from the tap cancels notification 0.
        assertNull(shadowOf(manager).getNotification(0));
        assertTrue(text(dialog(), R.id.title).contains("Tyres"));
        scheduler.onBackPressed();
        assertTrue(scheduler.isFinishing());
        // Back from a start by notification finishes the scheduler and starts Main.
        assertEquals(MainActivity.class.getName(), nextStarted(scheduler).getComponent().getClassName());
    }

    /** The alarm notifies only when more reminders are due than at its last run, and never before 07:00. */
    @Test
    public void alarmNotifiesOnlyWhenTheDueCountRisesAndNotBefore7() throws Exception {
        long now = System.currentTimeMillis();
        ScheduledEvent due = reminder(0, 0, "Due", now - 1000);
        ScheduledEvent other = reminder(1, 0, "Other", now + DAY);
        writeReminders(due, other);
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);

        localHour(3);
        new Alarm().onReceive(app(), new Intent(app(), Alarm.class));
        assertEquals(0, shadowOf(manager).size());
        // At 03:00 nothing is posted and the remembered count stays 0, so the early run does not
        // use up the rise.
        assertEquals(0, prefs().getNotifEventCount());

        localHour(12);
        new Alarm().onReceive(app(), new Intent(app(), Alarm.class));
        // At 12:00, one due reminder, up from 0, posts a notification.
        assertEquals(1, shadowOf(manager).size());
        manager.cancelAll();
        new Alarm().onReceive(app(), new Intent(app(), Alarm.class));
        // After clearing, a run with the same count of 1 posts nothing.
        assertEquals(0, shadowOf(manager).size());

        // fewer due: only remembered; then more again: notified
        due.setStatus(ScheduledEvent.SCHEDULED_EVENT_STATUS_DISMISSED);
        writeReminders(due, other);
        new Alarm().onReceive(app(), new Intent(app(), Alarm.class));
        assertEquals(0, shadowOf(manager).size());
        // With Due dismissed, the count falls to 0: nothing is posted and 0 is remembered.
        assertEquals(0, prefs().getNotifEventCount());
        other.setNextNotify(now - 1000);
        writeReminders(due, other);
        // Other becomes due, 1 is above the remembered 0, so it is notified.
        new Alarm().onReceive(app(), new Intent(app(), Alarm.class));
        assertEquals(str(R.string.alert_scheduled_event_notif, 1),
                shadowOf(manager).getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    // ---- helpers ----

    private TimeZone savedZone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        // localHour changes the JVM-wide default zone, so it is restored after each test.
        TimeZone.setDefault(savedZone);
    }

    /** The alarm reads the hour of Calendar.getInstance(): a default time zone makes it the given hour now. */
    private static void localHour(int hour) {
        // The current UTC hour from epoch ms, say 22.
        int utcHour = (int) ((System.currentTimeMillis() / 3600000L) % 24);
        // Java's % keeps the sign, so adding 24 and taking % again gives 0 to 23. For hour 12 at
        // UTC 22: (-10 % 24 + 24) % 24 = 14.
        int offset = ((hour - utcHour) % 24 + 24) % 24;
        // Offsets above 12 become negative, keeping them within -11 to +12. 14 becomes -10 hours,
        // so 22:00 UTC reads as 12:00 local.
        TimeZone.setDefault(new SimpleTimeZone((offset > 12 ? offset - 24 : offset) * 3600000, "Test"));
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the app and clicks the Scheduler icon of the main screen. */
    private static SchedulerActivity openSchedulerFromMain() throws Exception {
        MainActivity main = start(MainActivity.class, launchSplash());
        tapIcon(main, R.id.imageScheduler);
        // The tap on the icon starts the scheduler through an intent, which is then started here.
        return start(SchedulerActivity.class, nextStarted(main));
    }

    private static SchedulerActivity openScheduler() {
        return start(SchedulerActivity.class, new Intent(RuntimeEnvironment.getApplication(), SchedulerActivity.class));
    }

    /** Picks the date in the editor's date picker, which opens when the date field gets focus. */
    private static void pickDate(ScheduledEventActivity editor, Calendar date) {
        // Focus on the date field opens the DatePickerDialog, and idle lets it show.
        editor.findViewById(R.id.editTextDate).requestFocus();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based, which is what updateDate expects.
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static View row(SchedulerActivity scheduler, int position) {
        ListView list = scheduler.findViewById(R.id.itemList);
        // idle lets the list lay out its rows. getChildAt counts only the rows on screen.
        idle();
        return list.getChildAt(position);
    }

    /** Opens a row's menu with its choice icon. */
    private static ShadowAlertDialog rowMenu(SchedulerActivity scheduler, int position) {
        row(scheduler, position).findViewById(R.id.icon1).performClick();
        idle();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // The title check makes sure the latest alert is the row menu and not an earlier dialog.
        assertEquals(str(R.string.label_menu_scheduled_event_action), shadowOf(menu).getTitle().toString());
        return shadowOf(menu);
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Object root, int id) {
        // Finds the view by the root's type; anything other than a dialog or an activity is taken
        // as a View.
        View view = root instanceof Dialog ? ((Dialog) root).findViewById(id)
                : root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private static String str(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    private static String dateString(long time) {
        // Uses the app's own date format, so expected and shown dates compare as text.
        return Utils.getDateAsString(RuntimeEnvironment.getApplication(), time);
    }

    static File schedulesFile() {
        return new File(FileUtils.getApplicationDataDir(RuntimeEnvironment.getApplication()), "schedules.csv");
    }

    /** The rows of schedules.csv, split into their fields. */
    static List<String[]> schedules() throws Exception {
        List<String[]> rows = new ArrayList<String[]>();
        for (String line : Files.readAllLines(schedulesFile().toPath())) {
            // Blank lines are skipped. Limit -1 keeps trailing empty fields, so an empty note
            // still yields column 8.
            if (line.length() > 0) {
                rows.add(line.split("\\|", -1));
            }
        }
        return rows;
    }

    /** The stored row of the reminder with the given action, or null. */
    static String[] stored(String action) throws Exception {
        for (String[] row : schedules()) {
            // Returns the first row whose action matches, or null when none does, as after a
            // delete.
            if (row[3].equals(action)) {
                return row;
            }
        }
        return null;
    }

    /** A pending reminder due at the given time (-1: no date). */
    static ScheduledEvent reminder(long index, long vehicleIndex, String action, long time) {
        ScheduledEvent event = new ScheduledEvent();
        event.setIndex(index);
        event.setVehicleIndex(vehicleIndex);
        event.setAction(action);
        // -1 marks no odometer. The next notify time equals the due time, so the reminder becomes
        // due as that time passes. The status is left at the object's default, which the tests
        // treat as pending.
        event.setOdo(-1);
        event.setTimestamp(time);
        event.setNextNotify(time);
        event.setNote("");
        return event;
    }

    /** Stores reminders as the app does. */
    static void writeReminders(ScheduledEvent... events) throws Exception {
        // Writes the given reminders through FileStorage in argument order.
        new FileStorage(RuntimeEnvironment.getApplication())
                .writeScheduledEvents(new LinkedList<ScheduledEvent>(Arrays.asList(events)));
    }

    /** Stores vehicles (indexes 0, 1, ...) as the app does and marks the first run as done. */
    static void addVehicles(String... names) throws Exception {
        List<Vehicle> vehicles = new ArrayList<Vehicle>();
        for (int i = 0; i < names.length; i++) {
            Vehicle vehicle = new Vehicle();
            // Each vehicle gets its argument position as index, and all share one brand, model and
            // plate, which is why the list row reads "Car - Skoda Octavia, AB-123".
            vehicle.setIndex(i);
            vehicle.setName(names[i]);
            vehicle.setBrand("Skoda");
            vehicle.setModel("Octavia");
            vehicle.setRegPlate("AB-123");
            vehicle.setDistanceMetrics(new Distance(Distance.DISTANCE_METRICS_KM));
            vehicle.setVolumeMetrics(new Volume(0));
            vehicle.setNote("");
            vehicle.setConsumptionMetrics(new Consumption(0, 0, 0));
            vehicles.add(vehicle);
        }
        new FileStorage(RuntimeEnvironment.getApplication()).writeVehicles(vehicles.iterator());
        // Clearing the first-run flag makes the splash lead to Main instead of the settings.
        prefs().setFirstTimeFlag(false);
    }
}
