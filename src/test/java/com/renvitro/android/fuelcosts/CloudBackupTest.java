/*
 * Exercises the cloud backup screen, BackgroundService and the auto-backup alarm against
 * CloudServiceStandIn, which setUp starts and routes the app's requests to. The tests read its
 * outbox, points and stored backups to see what the app sent. The app's AsyncTasks run on threads
 * collected in tasks. finishTasks joins them, cuts short their Waiter pauses and runs the main
 * looper so results reach the screen. withAnswer instead points the app at a local HttpServer that
 * returns one fixed body, to test answers with missing keys and to capture the request bodies.
 */
package com.renvitro.android.fuelcosts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renvitro.android.fuelcosts.alarm.Alarm;
import com.renvitro.android.fuelcosts.data.Consumption;
import com.renvitro.android.fuelcosts.data.Distance;
import com.renvitro.android.fuelcosts.data.Vehicle;
import com.renvitro.android.fuelcosts.data.VehicleList;
import com.renvitro.android.fuelcosts.file.FileUtils;
import com.renvitro.android.fuelcosts.data.Volume;
import com.renvitro.android.fuelcosts.service.AutoBackupResponse;
import com.renvitro.android.fuelcosts.service.BackgroundService;
import com.renvitro.android.fuelcosts.service.CloudBackupEntry;
import com.renvitro.android.fuelcosts.tools.EdUtils;
import com.renvitro.android.fuelcosts.tools.Waiter;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipInputStream;

import cloudservice.CloudServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class CloudBackupTest extends AppTestSupport {

    private CloudServiceStandIn cloud;
    /**
     * Threads of the started tasks, emptied by finishTasks; a copy-on-write list, so adding from
     * the executor and iterating in finishTasks need no locking.
     */
    private final List<Thread> tasks = new CopyOnWriteArrayList<Thread>();
    /**
     * The default zone when the test starts; setUpAutoBackup changes it and tearDown puts this
     * value back.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() {
        cloud = CloudServiceStandIn.startAndRoute();
        // An empty cached list and a last-refresh time of 0, so no entries from an earlier test
        // reach the screen.
        Shared.setCloudBackupEntryList(new LinkedList<CloudBackupEntry>());
        Shared.setCloudBackupEntryListLastRefresh(0);
        // the app's AsyncTasks run on threads of their own, which finishTasks() waits for
        ShadowPausedAsyncTask.overrideExecutor(r -> {
            Thread t = new Thread(r);
            tasks.add(t);
            t.start();
        });
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        CloudServiceStandIn.startAndRoute(); // a stopped stand-in is replaced for whoever runs next
    }

    @Test
    public void job1_getsBackupPointIdByMail() throws Exception {
        CloudBackupActivity screen = open();
        // The outbox length so far; the substring from here on holds only this test's mail.
        int sent = cloud.outboxText().length();
        screen.findViewById(R.id.buttonActivateNew).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog, R.id.emailValue, "not an address");
        dialog.findViewById(R.id.buttonOK).performClick();
        assertEquals(screen.getString(R.string.msg_data_auto_backup_email_invalid), toast());
        // An invalid address shows a toast but leaves the dialog open for correction.
        assertTrue(dialog.isShowing());

        type(dialog, R.id.emailValue, "me@example.com");
        dialog.findViewById(R.id.buttonOK).performClick();
        // The request runs as a background task; finishTasks waits for it and delivers its result.
        finishTasks();

        assertEquals(screen.getString(R.string.msg_data_cloud_backup_generate_success), toast());
        String mail = cloud.outboxText().substring(sent);
        // The To line is compared with EdUtils.e of the address, with all whitespace removed.
        assertTrue(mail.contains("To: " + EdUtils.e("me@example.com").replaceAll("\\s", "")));
        // The regex takes the token after "Backup point id: " in the mail; a 15-character id is
        // expected.
        String id = mail.replaceAll("(?s).*Backup point id: (\\S+)\\s.*", "$1");
        assertEquals(15, id.length());
        // The point that was just generated is not active yet.
        assertFalse(cloud.isActive(id));
        assertNull(prefs().getCloudBackupPointId()); // the id comes by mail; it is entered later
        // After the request, the button for entering an existing id is shown.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.buttonUseExisting).getVisibility());
    }

    @Test
    public void job2_entersBackupPointId() throws Exception {
        String point = cloud.newPoint();
        // Stores one 3-byte backup straight through the service, so the screen has a row to show
        // once the point is activated.
        new BackgroundService(RuntimeEnvironment.getApplication())
                .cloudBackupAdd(point, "", "fcbkp_240102_103000.zip", new byte[] {1, 2, 3});
        CloudBackupActivity screen = open();

        // "SHORT" is refused with the invalid-id toast, and the dialog stays open.
        Dialog dialog = enterId(screen, "SHORT");
        assertEquals(screen.getString(R.string.msg_data_cloud_backup_id_invalid), toast());
        assertTrue(dialog.isShowing());
        // Fifteen characters pass that check, but the service has no such point, so activation
        // fails and no id is stored.
        type(dialog, R.id.idValue, "ZZZZZZZZZZZZZZZ");
        dialog.findViewById(R.id.buttonOK).performClick();
        finishTasks();
        assertEquals(screen.getString(R.string.msg_data_cloud_backup_activate_error), toast());
        assertNull(prefs().getCloudBackupPointId());

        // With the generated id, activation stores it, activates the point, shows the id and
        // switches the screen to the backup list.
        enterId(screen, point);
        finishTasks();
        assertEquals(screen.getString(R.string.msg_data_cloud_backup_activate_success), toast());
        assertEquals(point, prefs().getCloudBackupPointId());
        assertTrue(cloud.isActive(point));
        assertTrue(((TextView) screen.findViewById(R.id.textCloudBackupId)).getText().toString().contains(point));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.sharepointDataLayout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.buttonUseExisting).getVisibility());
        View row = rows(screen).get(0);
        // The first row's size text reads "3 B" for the 3-byte backup.
        assertEquals("3 B", ((TextView) row.findViewById(R.id.text1)).getText().toString());
    }

    @Test
    public void job3_uploadsRefreshesAndForgets() throws Exception {
        String point = cloud.newPoint();
        prefs().setCloudBackupPointId(point);
        CloudBackupActivity screen = open(); // fetches the (empty) list on resume
        // addVehicle saves a vehicle through VehicleList so the backup has data to zip.
        addVehicle(screen, "Alpha");

        // Confirms the backup dialog and waits for the upload task.
        backUpNow(screen);
        assertEquals(screen.getString(R.string.msg_data_cloud_backup_create_success), toast());
        List<CloudServiceStandIn.Backup> stored = cloud.backups(point);
        assertEquals(1, stored.size());
        // The upload is a zip named fcbkp_ plus two six-digit groups that holds vehicles.csv, and
        // no copy of it is left in the local backup folder.
        assertTrue(stored.get(0).fileName.matches("fcbkp_\\d{6}_\\d{6}\\.zip"));
        assertTrue(zipEntries(stored.get(0).data).contains("vehicles.csv"));
        assertFalse(new File(FileUtils.getApplicationBackupDir(screen), stored.get(0).fileName).exists());
        assertEquals(1, rows(screen).size());

        // another device adds a backup; Refresh shows it
        new BackgroundService(screen).cloudBackupAdd(point, "", "fcbkp_240102_103000.zip", new byte[] {1});
        // Refresh fetches the list again, which now has two entries.
        screen.findViewById(R.id.buttonRefreshList).performClick();
        finishTasks();
        assertEquals(2, rows(screen).size());

        // Forget is found by its label, searched from the window's root view, and confirmed with
        // the dialog's positive button.
        clickText(screen.getWindow().getDecorView(), screen.getString(R.string.data_cloud_backup_button_forget));
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        // This is checked without finishTasks, so clearing the id, the toast and the layout change
        // all happen in the click itself.
        assertNull(prefs().getCloudBackupPointId());
        assertEquals(screen.getString(R.string.msg_data_cloud_backup_remove_success), toast());
        assertEquals(View.GONE, screen.findViewById(R.id.sharepointDataLayout).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.buttonActivateNew).getVisibility());
        assertEquals(2, cloud.backups(point).size()); // forgetting keeps the backups at the point
    }

    @Test
    public void job4_rowMenuRestoresDownloadsAndRemoves() throws Exception {
        String point = cloud.newPoint();
        prefs().setCloudBackupPointId(point);
        CloudBackupActivity screen = open();
        addVehicle(screen, "Alpha");
        backUpNow(screen);
        // Beta is added after the backup, so the data holds two vehicles and the restore can be
        // seen to change it.
        addVehicle(screen, "Beta");

        // Restoring row 0 replaces the data with the backup, which leaves only Alpha.
        rowMenu(screen, 0, "Restore");
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        finishTasks();
        assertEquals(screen.getString(R.string.msg_restore_success), toast());
        assertEquals(1, VehicleList.size());
        assertEquals("Alpha", VehicleList.getVehicleList().get(0).getName());

        // Download fetches the backup in a task and then opens a file picker. Typing the backup
        // folder's path and confirming saves the zip there under its stored name.
        rowMenu(screen, 0, "Download");
        finishTasks();
        Dialog picker = ShadowDialog.getLatestDialog();
        File backupDir = FileUtils.getApplicationBackupDir(screen);
        type(picker, R.id.fileName, backupDir.getAbsolutePath());
        picker.findViewById(R.id.fileSaveLoad).performClick();
        assertEquals(screen.getString(R.string.msg_data_cloud_backup_download_success), toast());
        File downloaded = new File(backupDir, cloud.backups(point).get(0).fileName);
        assertTrue(zipEntries(java.nio.file.Files.readAllBytes(downloaded.toPath())).contains("vehicles.csv"));

        // Remove deletes the backup at the point, and the list then has no rows.
        rowMenu(screen, 0, "Remove");
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        finishTasks();
        assertEquals(screen.getString(R.string.msg_data_cloud_backup_entry_remove_success), toast());
        assertEquals(0, cloud.backups(point).size());
        assertEquals(0, rows(screen).size());
    }

    @Test
    public void job5_offlineShowsMessageInsteadOfRequest() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the app treats the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        CloudBackupActivity screen = open();
        String offline = screen.getString(R.string.alert_cloud_backup_service_unavailable);

        screen.findViewById(R.id.buttonActivateNew).performClick();
        assertEquals(offline, toast());
        screen.findViewById(R.id.buttonUseExisting).performClick();
        assertEquals(offline, toast());
        // Neither button opened a dialog.
        assertNull(ShadowDialog.getLatestDialog());

        String point = cloud.newPoint();
        prefs().setCloudBackupPointId(point);
        // Toasts are cleared, so the one checked next comes from reopening the screen with a
        // stored point.
        ShadowToast.reset();
        screen = open(); // the list is not fetched
        assertEquals(offline, toast());
        screen.findViewById(R.id.buttonBackup).performClick();
        assertEquals(offline, toast());
        // No task was started and the point received nothing.
        assertTrue(tasks.isEmpty());
        assertTrue(cloud.backups(point).isEmpty());
    }

    @Test
    public void job6_alarmSendsAutoBackupByMailAndToTheCloud() throws Exception {
        String point = cloud.newPoint();
        Preferences prefs = prefs();
        setUpAutoBackup(prefs, point);
        // The screen from open() gives VehicleList an activity to save the vehicle with.
        addVehicle(open(), "Alpha");
        int sent = cloud.outboxText().length();

        // alarm() calls the receiver directly; the single zip goes to both the mail and the cloud.
        alarm();
        List<CloudServiceStandIn.Backup> stored = cloud.backups(point);
        assertEquals(1, stored.size());
        Context app = RuntimeEnvironment.getApplication();
        // The cloud backup is labelled with the string resource for automatic backups.
        assertEquals(app.getString(R.string.data_cloud_backup_label_auto), stored.get(0).label);
        String mail = cloud.outboxText().substring(sent);
        assertTrue(mail.contains("To: " + EdUtils.e("me@example.com").replaceAll("\\s", "")));
        // The mail names the attachment by the stored file name and gives its size in bytes,
        // matching the stored data.
        assertTrue(mail.contains("Attachment: " + stored.get(0).fileName + " (" + stored.get(0).data.length + " bytes)"));
        assertEquals(0, prefs.getAutoBackupEmailErrorCount());
        assertEquals(0, prefs.getAutoBackupCloudErrorCount());
        // With both channels done, nothing is kept for a later send and both error counters are 0.
        assertNull(prefs.getAutoBackupFile());
        assertTrue(prefs.getAutoBackupLastEmailResult().contains(stored.get(0).fileName));
        assertTrue(prefs.getAutoBackupLastCloudResult().contains(stored.get(0).fileName));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Mail results post notification 2 and cloud results post notification 3.
        assertEquals(app.getString(R.string.msg_data_auto_backup_last_email_notif_title),
                title(nm, 2));
        assertEquals(app.getString(R.string.msg_data_auto_backup_last_cloud_notif_title),
                title(nm, 3));
    }

    @Test
    public void alarmRetriesAFailedChannelUpToThreeTimes() throws Exception {
        Preferences prefs = prefs();
        // The service has no point with this 15-character id, so the mail goes through but every
        // cloud upload fails.
        setUpAutoBackup(prefs, "UNKNOWNPOINT123");
        addVehicle(open(), "Alpha");
        int sent = cloud.outboxText().length();

        alarm();
        assertEquals(0, prefs.getAutoBackupEmailErrorCount()); // mailed at once
        assertEquals(1, prefs.getAutoBackupCloudErrorCount());
        // The zip is kept for the next attempt.
        assertNotNull(prefs.getAutoBackupFile());
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(app.getString(R.string.msg_data_auto_backup_last_cloud_notif_title_error),
                title(nm, 3));
        alarm(); // same day: no new zip, the pending one is sent again to the cloud only
        assertEquals(2, prefs.getAutoBackupCloudErrorCount());
        alarm();
        assertEquals(0, prefs.getAutoBackupCloudErrorCount()); // gave up after the third
        assertNull(prefs.getAutoBackupFile());
        // Splitting on "Attachment: " gives one more part than there are matches, so 1 means the
        // mail went out once across all three runs.
        assertEquals(1, cloud.outboxText().substring(sent).split("Attachment: ").length - 1);
        // The last cloud result records the failure.
        assertTrue(prefs.getAutoBackupLastCloudResult().contains("result: failure"));
    }

    @Test
    public void serviceAnswersAndFailures() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        BackgroundService service = new BackgroundService(app);
        String point = cloud.newPoint();

        // non-success answers
        assertNull(service.cloudBackupRetrieveList("ZZZZZZZZZZZZZZZ"));
        assertEquals(1, service.getResult());
        assertEquals("non success response from the service", service.getErrorMessage());
        assertFalse(service.cloudBackupActivate("ZZZZZZZZZZZZZZZ").isActive());
        assertFalse(service.cloudBackupAdd("ZZZZZZZZZZZZZZZ", "", "fcbkp_240102_103000.zip", new byte[] {1}).isStored());
        // Retrieving id 99, which the point doesn't hold, still returns an entry, but one without
        // data.
        CloudBackupEntry none = service.cloudBackupRetrieve(point, 99);
        assertNull(none.getData());
        assertEquals(1, service.getResult());

        // success; a retrieved backup holds only its data and file name
        List<CloudBackupEntry> list = service.cloudBackupAdd(point, "x", "fcbkp_240102_103000.zip", new byte[] {7, 8}).getBackupEntryList();
        assertEquals(0, service.getResult());
        CloudBackupEntry got = service.cloudBackupRetrieve(point, list.get(0).getId());
        assertEquals(2, got.getData().length);
        assertEquals("fcbkp_240102_103000.zip", got.getFileName());

        // missing keys: a success without backupList fails the whole call
        withAnswer("{\"cloud\":{\"result\":\"success\"}}",
                () -> assertNull(service.cloudBackupRemove(point, list.get(0).getId())));
        // auto backup to mail only: the missing result-cloud reads the description
        File zip = new File(FileUtils.getApplicationBackupDir(app), "fcbkp_240102_103000.zip");
        java.nio.file.Files.write(zip.toPath(), new byte[] {5});
        // A null point and an address send to mail only, giving mail result 0 and cloud result 1.
        AutoBackupResponse mailed = service.autoBackupService(zip.getPath(), "", null, "me@example.com");
        assertEquals(0, mailed.getEmailResult());
        assertEquals(1, mailed.getCloudResult());
        assertEquals("mailed", service.getErrorMessage());
        // neither result key nor description: the call is not counted as answered
        BackgroundService fresh = new BackgroundService(app);
        withAnswer("{\"cloud\":{}}", () -> fresh.autoBackupService(zip.getPath(), "", point, null));
        assertEquals(1, fresh.getResult());

        // missing file
        fresh.autoBackupService(new File(zip.getParent(), "gone.zip").getPath(), "", point, null);
        assertEquals(1, fresh.getResultType());

        // service down
        cloud.stop();
        assertFalse(service.cloudBackupGenerate("me@example.com"));
        assertNull(service.cloudBackupRetrieveList(point));
        BackgroundService down = new BackgroundService(app);
        assertEquals(1, down.autoBackupService(zip.getPath(), "", point, null).getCloudResult());
        assertEquals(1, down.getResult());
        assertNotNull(down.getErrorMessage());
    }

    @Test
    public void requestsAreStrictJson() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        BackgroundService service = new BackgroundService(app);
        File zip = new File(FileUtils.getApplicationBackupDir(app), "fcbkp_240102_103000.zip");
        java.nio.file.Files.write(zip.toPath(), new byte[100]);
        // requests is static, so it is cleared before these calls are recorded.
        requests.clear();
        // Each of the three calls sends one request body to the local server.
        withAnswer("{\"cloud\":{\"result\":\"success\"}}", () -> {
            service.cloudBackupGenerate("me@example.com");
            service.cloudBackupAdd("ABCDEFGHIJKLMNO", "my \"car\" \\ 2", "fcbkp_240102_103000.zip", new byte[100]);
            service.autoBackupService(zip.getPath(), "", "ABCDEFGHIJKLMNO", "me@example.com");
        });
        assertEquals(3, requests.size());
        for (String request : requests) {
            // Each body must be a single line and parse as a JSON object.
            assertFalse(request, request.contains("\n"));
            new org.json.JSONObject(request); // throws on a trailing comma or a broken string
        }
        // The quotes and backslash in the label come back unchanged after parsing.
        assertEquals("my \"car\" \\ 2", new org.json.JSONObject(requests.get(1)).getJSONObject("cloud").getString("label"));
    }

    // ---- helpers

    private static final List<String> requests = new CopyOnWriteArrayList<String>();

    /** Routes the calls that run meanwhile to a server that answers them all with the given body. */
    private static void withAnswer(String body, Runnable call) throws Exception {
        // Port 0 lets the system pick a free port, which is read back below.
        HttpServer fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fake.createContext("/", exchange -> {
            // A Scanner with the \A delimiter reads the whole body as one token.
            requests.add(new java.util.Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
            byte[] bytes = body.getBytes("UTF-8");
            // Answers status 200 with the fixed body and its exact length.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        fake.start();
        String port = System.getProperty(CloudServiceStandIn.PORT_PROPERTY);
        // The app's requests use the port in this system property, so during the call they reach
        // this server.
        System.setProperty(CloudServiceStandIn.PORT_PROPERTY, String.valueOf(fake.getAddress().getPort()));
        try {
            call.run();
        } finally {
            // Restored in finally, so a failing call still leaves the earlier port for the next
            // test; the server is then stopped at once.
            System.setProperty(CloudServiceStandIn.PORT_PROPERTY, port);
            fake.stop(0);
        }
    }

    /** Opens the cloud screen as the Data screen's cloud backup item does. */
    private CloudBackupActivity open() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Opens Data, taps its cloud item and starts the intent that tap produced. finishTasks
        // lets the list fetch started on resume complete.
        DataActivity data = start(DataActivity.class, new Intent(app, DataActivity.class));
        data.findViewById(R.id.cloudBackupLayout).performClick();
        CloudBackupActivity screen = start(CloudBackupActivity.class, nextStarted(data));
        finishTasks();
        return screen;
    }

    private void alarm() throws Exception {
        // Calls the alarm receiver directly with an empty intent instead of going through
        // AlarmManager, then waits for its tasks.
        new Alarm().onReceive(RuntimeEnvironment.getApplication(), new Intent());
        finishTasks();
    }

    private void setUpAutoBackup(Preferences prefs, String point) {
        // the alarm does nothing before 7 in the morning: pick a zone where it is midday now
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 12 - utcHour)));
        prefs.setAutoBackup(1);
        prefs.setAutoBackupNotifFlag(true);
        prefs.setAutoBackupEmailFlag(true);
        prefs.setAutoBackupEmail("me@example.com");
        prefs.setAutoBackupCloudFlag(true);
        prefs.setCloudBackupPointId(point);
    }

    private static Dialog enterId(CloudBackupActivity screen, String id) {
        screen.findViewById(R.id.buttonUseExisting).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog, R.id.idValue, id);
        dialog.findViewById(R.id.buttonOK).performClick();
        return dialog;
    }

    private void backUpNow(CloudBackupActivity screen) throws Exception {
        screen.findViewById(R.id.buttonBackup).performClick();
        // The backup asks for confirmation; its positive button starts the upload task.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        finishTasks();
    }

    /** Taps the menu icon of a row and picks the item with this title. */
    private void rowMenu(CloudBackupActivity screen, int row, String title) {
        // The row's icon1 opens an AlertDialog of actions, which are matched by their displayed
        // title.
        rows(screen).get(row).findViewById(R.id.icon1).performClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (items.getAdapter().getItem(i).toString().equals(title)) {
                items.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    private static List<View> rows(CloudBackupActivity screen) {
        ListView list = (ListView) screen.findViewById(R.id.backupList);
        // A ListView creates its child rows only when laid out, so it is measured and laid out at
        // 480 by 800 pixels; rows below that height would not be returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static void addVehicle(Activity activity, String name) throws Exception {
        Vehicle vehicle = new Vehicle();
        vehicle.setName(name);
        vehicle.setBrand("Brand");
        vehicle.setModel("Model");
        vehicle.setDistanceMetrics(new Distance(0));
        vehicle.setVolumeMetrics(new Volume(0));
        vehicle.setConsumptionMetrics(new Consumption(0));
        // VehicleList.add stores the vehicle with the activity as its context.
        VehicleList.add(vehicle, activity);
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /**
     * Depth-first search for the first TextView whose text equals the given text. It clicks that
     * view and returns the click's result; with no match it returns false.
     */
    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String title(NotificationManager nm, int id) {
        // String.valueOf turns the title into a String, "null" when the notification has no title.
        return String.valueOf(shadowOf(nm).getNotification(id).extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    /**
     * Reads only the entry names from the zip bytes.
     */
    private static List<String> zipEntries(byte[] zip) throws Exception {
        List<String> names = new ArrayList<String>();
        ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
        for (java.util.zip.ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
            names.add(e.getName());
        }
        return names;
    }

    /**
     * Waits for the background tasks started so far, cutting short the pauses that the app takes
     * only so a user sees its progress (tools.Waiter), then runs their results on the main thread.
     */
    private void finishTasks() throws InterruptedException {
        for (Thread t : tasks) {
            // Up to 4000 joins of 5 ms, about 20 seconds per thread, before the thread counts as
            // not finished.
            for (int i = 0; t.isAlive() && i < 4000; i++) {
                // A thread in a timed wait inside Waiter is interrupted, which ends that pause
                // early.
                if (t.getState() == Thread.State.TIMED_WAITING && inWaiter(t)) {
                    t.interrupt();
                }
                t.join(5);
            }
            assertFalse("background task did not finish", t.isAlive());
        }
        // Cleared so the next call waits only for tasks started after this one; idle then runs the
        // results they posted to the main looper.
        tasks.clear();
        idle();
    }

    private static boolean inWaiter(Thread t) {
        // Looks for Waiter anywhere in the thread's stack, so other timed waits are not
        // interrupted.
        for (StackTraceElement e : t.getStackTrace()) {
            if (e.getClassName().equals(Waiter.class.getName())) {
                return true;
            }
        }
        return false;
    }
}
