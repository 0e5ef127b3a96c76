/*
 * Robolectric tests for the data screen that each seed the app's data folder with pipe-separated
 * vehicle and event files, drive DataActivity or EventsActivity by clicking views found through
 * their visible text, and then check the files, toasts, preferences and dialogs that result.
 * Dialogs are reached through Robolectric's latest-dialog record, so each step acts on whichever
 * dialog opened last. Work the app does in the background is awaited by waitFor, which runs the
 * main looper and sleeps in turn until a condition holds. The shared fixture from writeData gives
 * known counts: four Alpha events of three kinds and one Beta event.
 */
package com.renvitro.android.fuelcosts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.renvitro.android.fuelcosts.data.EventList;
import com.renvitro.android.fuelcosts.data.FileBackup;
import com.renvitro.android.fuelcosts.data.VehicleList;
import com.renvitro.android.fuelcosts.file.FileData;
import com.renvitro.android.fuelcosts.file.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/** Data screen: backup, restore, export of events and sharing. */
@RunWith(RobolectricTestRunner.class)
public class DataTest extends AppTestSupport {

    @Test
    public void backupZipsAllCsvFilesIntoThePickedFolderAndRemembersIt() throws Exception {
        // Alpha gets events_0.csv and Beta events_1.csv, so the backup should hold exactly those
        // two plus vehicles.csv.
        writeData();
        File folder = new File(FileUtils.getApplicationBackupDir(app()), "mine");
        folder.mkdirs();
        DataActivity data = start(DataActivity.class, new Intent(app(), DataActivity.class));

        click(data.getWindow().getDecorView(), str(R.string.data_backup_create));
        // A confirmation dialog comes first; the file selector only opens after it and not at
        // once, hence the wait for its file list to exist.
        latestDialog().findViewById(R.id.positiveButton).performClick();
        waitFor(() -> latestDialog().findViewById(R.id.fileList) != null);
        Dialog selector = latestDialog();
        pick(selector, "mine");
        // Picking a folder puts its absolute path into the name field, which then serves as the
        // save target.
        assertEquals(folder.getAbsolutePath(), text(selector, R.id.fileName));
        selector.findViewById(R.id.fileSaveLoad).performClick();

        File[] zips = folder.listFiles();
        // Exactly one zip proves nothing else was written into the picked folder.
        assertEquals(1, zips.length);
        String name = zips[0].getName();
        assertTrue(name, name.matches("fcbkp_\\d{6}_\\d{6}\\.zip"));
        assertEquals(new HashSet<>(Arrays.asList("vehicles.csv", "events_0.csv", "events_1.csv")),
                zipEntries(zips[0]));
        assertEquals(str(R.string.msg_backup_success, name), toast());
        // The chosen folder is kept in preferences and is then shown again by the info dialog.
        assertEquals(folder.getAbsolutePath(), prefs().getBackupDirectory());
        click(data.findViewById(R.id.fileBackupLayout), str(R.string.data_info));
        assertTrue(text(latestDialog(), R.id.message).contains(folder.getAbsolutePath()));
    }

    @Test
    public void restoreReplacesTheDataWithTheZipsAndReloadsIt() throws Exception {
        writeData();
        File docs = FileUtils.getApplicationBackupDir(app());
        docs.mkdirs();
        FileBackup backup = new FileBackup(app(), docs);
        backup.backupToZipFile();
        // the data changes after the backup
        write(new File(dataDir(), "vehicles.csv"), vehicle(0, "Gamma"));
        new File(dataDir(), "events_1.csv").delete();
        write(new File(dataDir(), "events_7.csv"), event(1, 0, 7, day(1), "late"));
        prefs().setSelectedVehicleIndex(0);
        DataActivity data = start(DataActivity.class, new Intent(app(), DataActivity.class));
        // Before the restore the header reflects the altered file, so a later "Beta" can only come
        // from the restored data being reloaded.
        assertEquals("Gamma", text(data, R.id.header));

        click(data.findViewById(R.id.fileBackupLayout), str(R.string.label_button_restore));
        Dialog selector = latestDialog();
        pick(selector, backup.getZipFileName());
        selector.findViewById(R.id.fileSaveLoad).performClick();
        // The restore asks for confirmation before it replaces anything.
        assertEquals(str(R.string.alert_restore_text), text(latestDialog(), R.id.message));
        latestDialog().findViewById(R.id.positiveButton).performClick();
        // The restore finishes in the background; the success toast marks its end.
        waitFor(() -> str(R.string.msg_restore_success).equals(toast()));

        assertFalse(new File(dataDir(), "events_7.csv").exists());
        assertTrue(new File(dataDir(), "events_1.csv").exists());
        assertEquals(2, VehicleList.size());
        assertEquals("Alpha", VehicleList.get(0).getName());
        // the selection was reset, so the first vehicle of the list (Beta) is loaded with its event
        assertEquals("Beta", text(data, R.id.header));
        assertEquals(1, EventList.size());
    }

    @Test
    public void exportFromTheEventsActionWritesTheChosenEventsAsCsv() throws Exception {
        writeData();
        prefs().setSelectedVehicleIndex(0);
        EventsActivity events = start(EventsActivity.class, new Intent(app(), EventsActivity.class));
        // The export action on the events screen starts DataActivity with vehicleAction 1, which
        // opens the export dialog straight away for the selected vehicle.
        click(events.getWindow().getDecorView(), str(R.string.ev_export));
        Intent fromEvents = nextStarted(events);
        assertEquals(1, fromEvents.getIntExtra("vehicleAction", 0));
        start(DataActivity.class, fromEvents);
        Dialog export = latestDialog();
        assertEquals("Alpha", ((Spinner) export.findViewById(R.id.spinner)).getSelectedItem().toString());
        // Alpha holds four events: refuel r1, service s1, refuel r2 and other o1 on days 1 to 4.
        assertEquals(str(R.string.export_event_count, 4), text(export, R.id.eventCount));

        // Unchecking service events drops s1 (3 left); a From of day 3 then drops r1 too, leaving
        // r2 and o1 (2).
        export.findViewById(R.id.chkServiceEvents).performClick();
        assertEquals(str(R.string.export_event_count, 3), text(export, R.id.eventCount));
        pickDate(export.findViewById(R.id.buttonFrom), day(3));
        assertEquals(str(R.string.export_event_count, 2), text(export, R.id.eventCount));
        assertEquals(View.VISIBLE, export.findViewById(R.id.cancelButtonFrom).getVisibility());
        export.findViewById(R.id.buttonExport).performClick();

        File file = waitForExport(".csv");
        List<String> lines = Files.readAllLines(file.toPath());
        // A header plus the two exported events; rows come newest first, so o1 from day 4 precedes
        // r2 from day 3.
        assertEquals(3, lines.size());
        assertTrue(lines.get(0).startsWith("TYPE;FUEL_TYPE;"));
        assertTrue(lines.get(1), lines.get(1).startsWith("Parking;") && lines.get(1).endsWith(";note-o1"));
        // Refuel rows show the refuel tab label as type, followed by the fuel type text and the
        // station.
        assertTrue(lines.get(2), lines.get(2).startsWith(str(R.string.label_tab_refuel) + ";Diesel;Shell;")
                && lines.get(2).endsWith(";note-r2"));
    }

    @Test
    public void shareSendsABackupOrAnExportThroughTheFileProvider() throws Exception {
        File docs = FileUtils.getApplicationBackupDir(app());
        docs.mkdirs();
        // Files in the backup folder are listed by the selector as long as their names fit its
        // patterns, so plain contents are enough here.
        write(new File(docs, "fcbkp_230310_120000.zip"), "backup bytes");
        write(new File(docs, "fcexp_230310_120000.csv"), "export bytes");
        DataActivity data = start(DataActivity.class, new Intent(app(), DataActivity.class));

        click(data.findViewById(R.id.fileBackupLayout), str(R.string.label_button_share));
        Intent send = shareFromSelector(data, "fcbkp_230310_120000.zip");
        // A zip is shared as application/zip and a csv export as text/csv, each with a subject
        // ending in its label and file name.
        assertEquals("application/zip", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(
                str(R.string.share_backup) + " fcbkp_230310_120000.zip"));
        assertEquals("backup bytes", read(send));

        click(data.findViewById(R.id.exportLayout), str(R.string.data_export_share));
        send = shareFromSelector(data, "fcexp_230310_120000.csv");
        assertEquals("text/csv", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(
                str(R.string.share_export) + " fcexp_230310_120000.csv"));
        assertEquals("export bytes", read(send));
    }

    @Test
    public void csvExportKeepsTheColumnsOfTypesAndStationsWithSemicolonsOrLineBreaks() throws Exception {
        // A type text and a station holding semicolons, and a station holding a line break, would
        // shift or split columns if written unchanged.
        data(event(0, 50, 40, 1000, januaryDay(1), "Diesel; B7", "Shell; Main St\nExit 4", 1),
                event(2, 20, 0, -1, januaryDay(2), "Car; wash", null, 0));
        prefs().setSelectedVehicleIndex(0);
        DataActivity data = start(DataActivity.class, new Intent(app(), DataActivity.class));
        click(data.findViewById(R.id.exportLayout), str(R.string.data_export_events));
        latestDialog().findViewById(R.id.buttonExport).performClick();
        List<String> lines = Files.readAllLines(waitForExport(".csv").toPath());
        assertEquals(3, lines.size());
        for (String line : lines) {
            // The -1 limit keeps trailing empty fields, so every row, header included, must have
            // exactly 13 columns.
            assertEquals(line, 13, line.split(";", -1).length);
        }
        // Semicolons are removed from the text rather than quoted, and an event without fuel type
        // or station leaves both columns empty.
        assertTrue(lines.get(1), lines.get(1).startsWith("Car wash;;;"));
        // A line break inside a field is written as a literal backslash followed by n, keeping the
        // row on one line.
        assertTrue(lines.get(2), lines.get(2).startsWith(str(R.string.label_tab_refuel) + ";Diesel B7;Shell Main St\\nExit 4;"));
    }

    // ---- rules the jobs rest on

    @Test
    public void backupRoundTripRestoresTheFilesExactlyAndStaysInsideTheDataDir() throws Exception {
        writeData();
        // notes.txt is not a data file: it must be left out of the zip and still exist after the
        // restore.
        write(new File(dataDir(), "notes.txt"), "not data");
        File docs = FileUtils.getApplicationBackupDir(app());
        docs.mkdirs();
        String vehicles = new String(Files.readAllBytes(new File(dataDir(), "vehicles.csv").toPath()));
        String events0 = new String(Files.readAllBytes(new File(dataDir(), "events_0.csv").toPath()));
        FileBackup backup = new FileBackup(app(), docs);
        backup.backupToZipFile();
        assertEquals(new HashSet<>(Arrays.asList("vehicles.csv", "events_0.csv", "events_1.csv")),
                zipEntries(new File(docs, backup.getZipFileName())));

        // The changed vehicles file, extra events_9.csv and a selected index of 3 all have to be
        // undone or reset by the restore.
        write(new File(dataDir(), "vehicles.csv"), vehicle(3, "Changed"));
        write(new File(dataDir(), "events_9.csv"), event(1, 0, 9, day(1), "x"));
        prefs().setSelectedVehicleIndex(3);
        // FileBackup accepts the folder as File or as a path String; the restore here goes through
        // the String form.
        new FileBackup(app(), docs.getAbsolutePath()).restoreFromZipFile(backup.getZipFileName());
        assertEquals(vehicles, new String(Files.readAllBytes(new File(dataDir(), "vehicles.csv").toPath())));
        assertEquals(events0, new String(Files.readAllBytes(new File(dataDir(), "events_0.csv").toPath())));
        assertFalse(new File(dataDir(), "events_9.csv").exists());
        assertTrue(new File(dataDir(), "notes.txt").exists());
        // The selection is reset to -1 because the restored list may not contain the vehicle that
        // was selected.
        assertEquals(-1L, prefs().getSelectedVehicleIndex());

        // an entry that points outside the data dir is skipped
        File evil = new File(docs, "fcbkp_evil.zip");
        // The zip holds one entry whose name climbs out of the data folder, followed by a normal
        // vehicles.csv, so the check covers both that the first is not written and that the
        // restore still goes on to the later entry.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(evil))) {
            out.putNextEntry(new ZipEntry("../escaped.csv"));
            out.write("x".getBytes());
            out.putNextEntry(new ZipEntry("vehicles.csv"));
            out.write(vehicle(5, "Zip").getBytes());
        }
        new FileBackup(app(), docs).restoreFromZipFile("fcbkp_evil.zip");
        assertFalse(new File(dataDir().getParentFile(), "escaped.csv").exists());
        assertEquals(vehicle(5, "Zip"), new String(Files.readAllBytes(new File(dataDir(), "vehicles.csv").toPath())));
    }

    @Test
    public void fileSelectorListsFoldersAndMatchingFilesGoesUpAndChecksTheChoice() throws Exception {
        File docs = FileUtils.getApplicationBackupDir(app());
        new File(docs, "sub").mkdirs();
        write(new File(docs, "fcbkp_230310_120000.zip"), "z");
        write(new File(docs, "readme.txt"), "r");
        DataActivity data = start(DataActivity.class, new Intent(app(), DataActivity.class));

        click(data.findViewById(R.id.fileBackupLayout), str(R.string.label_button_restore));
        Dialog selector = latestDialog();
        // The list starts with "../", then folders, then files matching the backup pattern;
        // readme.txt is filtered out.
        assertEquals(Arrays.asList("../", "sub", "fcbkp_230310_120000.zip"), listed(selector));
        assertEquals(docs.getAbsolutePath(), text(selector, android.R.id.title));
        assertEquals(str(R.string.label_button_restore), text(selector, R.id.fileSaveLoad));
        // nothing picked: the dialog stays and says so
        selector.findViewById(R.id.fileSaveLoad).performClick();
        assertEquals(str(R.string.msg_missing_file), ShadowToast.getTextOfLatestToast());
        assertTrue(selector.isShowing());

        // Entering sub, which is empty, leaves only the "../" entry; picking it goes back up and
        // restores the title.
        pick(selector, "sub");
        assertEquals(Arrays.asList("../"), listed(selector));
        pick(selector, "../");
        assertEquals(docs.getAbsolutePath(), text(selector, android.R.id.title));
        ((EditText) selector.findViewById(R.id.fileName)).setText("fcbkp_gone.zip");
        selector.findViewById(R.id.fileSaveLoad).performClick();
        assertEquals(str(R.string.msg_missing_file), ShadowToast.getTextOfLatestToast());
        selector.findViewById(R.id.fileCancel).performClick();
        assertFalse(selector.isShowing());
    }

    @Test
    public void exportDialogCountsByVehicleTypeAndRangeAndExportsHtml() throws Exception {
        writeData();
        prefs().setSelectedVehicleIndex(0);
        DataActivity data = start(DataActivity.class, new Intent(app(), DataActivity.class));
        click(data.findViewById(R.id.exportLayout), str(R.string.data_export_events));
        Dialog export = latestDialog();
        // Four Alpha events before any filter is set.
        assertEquals(str(R.string.export_event_count, 4), text(export, R.id.eventCount));

        // the whole To day counts, also its events after midnight
        pickDate(export.findViewById(R.id.buttonTo), day(3));
        // To = day 3 keeps r1, s1 and r2 (3); From = day 2 leaves s1 and r2 (2); clearing To
        // brings back o1 (3).
        assertEquals(str(R.string.export_event_count, 3), text(export, R.id.eventCount));
        pickDate(export.findViewById(R.id.buttonFrom), day(2));
        assertEquals(str(R.string.export_event_count, 2), text(export, R.id.eventCount));
        export.findViewById(R.id.cancelButtonTo).performClick();
        assertEquals(str(R.string.export_event_count, 3), text(export, R.id.eventCount));
        // A cleared range button shows the unset label instead of a date.
        assertEquals(str(R.string.label_stat_range_unset), text(export, R.id.buttonTo));
        export.findViewById(R.id.chkRefuelEvents).performClick();
        export.findViewById(R.id.chkOtherEvents).performClick();
        // With refuel and other unchecked, only service event s1 remains; both boxes and From are
        // then reset before the vehicle changes.
        assertEquals(str(R.string.export_event_count, 1), text(export, R.id.eventCount));
        export.findViewById(R.id.cancelButtonFrom).performClick();
        export.findViewById(R.id.chkRefuelEvents).performClick();
        export.findViewById(R.id.chkOtherEvents).performClick();

        // another vehicle than the selected one
        Spinner spinner = export.findViewById(R.id.spinner);
        spinner.setSelection(position(spinner, "Beta"));
        // The spinner's selection listener runs through the looper, so the count is only updated
        // after idling.
        idle();
        assertEquals(str(R.string.export_event_count, 1), text(export, R.id.eventCount));
        export.findViewById(R.id.radioTypeHtml).performClick();
        export.findViewById(R.id.buttonExport).performClick();
        // HTML output must carry Beta's note and none of Alpha's, proving the export follows the
        // spinner and not the selected vehicle.
        String html = new String(Files.readAllBytes(waitForExport(".html").toPath()), StandardCharsets.UTF_8);
        assertTrue(html.contains("note-b1"));
        assertFalse(html.contains("note-r1"));
    }

    // ---- helpers

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static File dataDir() {
        // Created on demand so that write() and the File checks work before the app has made the
        // folder itself.
        File dir = FileUtils.getApplicationDataDir(app());
        dir.mkdirs();
        return dir;
    }

    private static String str(int id, Object... args) {
        // Formats the resource with args; with none it returns the plain string.
        return app().getString(id, args);
    }

    /** Noon of the n-th day of the test data (10 March 2023 is day 1). */
    private static long day(int n) {
        // Clearing first zeroes seconds and milliseconds, so the same n always yields the same
        // millis; the default time zone applies.
        Calendar c = Calendar.getInstance();
        c.clear();
        // Day-of-month is 9 + n, so day(1) is the tenth at 12:00 and day(4) the 13th.
        c.set(2023, Calendar.MARCH, 9 + n, 12, 0);
        return c.getTimeInMillis();
    }

    private static String vehicle(long index, String name) {
        // index|name|brand|model|plate|distance|volume|note|icon|consumption, as Vehicle.CSVSerialize
        return index + "|" + name + "|Skoda|Octavia|AB-123|0|0||0|\n";
    }

    private static String event(long index, int type, long vehicle, long time, String note) {
        // index|type|vehicle|type text|price|volume|odo|time|note|full tank|station|, as Event.CSVSerialize
        String typeText = type == 0 ? "Diesel" : type == 1 ? "Tyres" : "Parking";
        return index + "|" + type + "|" + vehicle + "|" + typeText + "|50.0|" + (type == 0 ? "40.0" : "0.0")
                + "|" + (1000 + index * 100) + "|" + time + "|note-" + note + "|1|" + (type == 0 ? "Shell" : "") + "|\n";
    }

    /** Two vehicles: Alpha (0) with four events on days 1 to 4, Beta (1) with one on day 5. */
    private static void writeData() throws Exception {
        // Files are replaced, not appended, so each test starts from the same fixture regardless
        // of earlier writes.
        write(new File(dataDir(), "vehicles.csv"), vehicle(0, "Alpha") + vehicle(1, "Beta"));
        write(new File(dataDir(), "events_0.csv"), event(1, 0, 0, day(1), "r1") + event(2, 1, 0, day(2), "s1")
                + event(3, 0, 0, day(3), "r2") + event(4, 2, 0, day(4), "o1"));
        write(new File(dataDir(), "events_1.csv"), event(5, 0, 1, day(5), "b1"));
    }

    private static void write(File file, String text) throws Exception {
        // Parent folders are created first so files can go into folders that do not exist yet.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static Set<String> zipEntries(File zip) throws Exception {
        // A set ignores entry order and duplicates, so assertions compare only which names are
        // present.
        Set<String> names = new HashSet<>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                names.add(e.getName());
            }
        }
        return names;
    }

    private static Dialog latestDialog() {
        // Robolectric records the most recently shown dialog; helpers rely on the step before
        // having opened the one wanted.
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String text(DataActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks the clickable view under root that shows the given text or has it as description. */
    private static void click(View root, String label) {
        // A missing view fails the test with the label instead of a NullPointerException.
        View view = find(root, label);
        if (view == null) {
            fail("no view shows " + label);
        }
        view.performClick();
        // Idling runs the posted work, such as opening a dialog, before the caller looks for it.
        idle();
    }

    private static View find(View view, String label) {
        // Only clickable views match, so a label inside a clickable parent is found through the
        // parent's content description or not at all; a view without a description compares
        // against the text "null".
        if (view.isClickable() && ((view instanceof TextView && label.equals(((TextView) view).getText().toString()))
                || label.equals(String.valueOf(view.getContentDescription())))) {
            return view;
        }
        // Depth-first in child order: the first match wins when several views show the same label.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<String> listed(Dialog selector) {
        ListAdapter adapter = ((ListView) selector.findViewById(R.id.fileList)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Reads the file names from the adapter's FileData items, which is the order the user
            // sees.
            names.add(((FileData) adapter.getItem(i)).getFileName());
        }
        return names;
    }

    /** Taps the entry of the file selector's list with the given name. */
    private static void pick(Dialog selector, String name) {
        ListView list = selector.findViewById(R.id.fileList);
        int position = listed(selector).indexOf(name);
        assertTrue(name + " not listed", position >= 0);
        // The adapter builds the row view so the list's click listener receives the same view,
        // position and id as a real tap.
        list.performItemClick(list.getAdapter().getView(position, null, list), position,
                list.getAdapter().getItemId(position));
        idle();
    }

    private static Intent shareFromSelector(DataActivity data, String name) {
        Dialog selector = latestDialog();
        // The selector's action button reads share when it was opened for sharing.
        assertEquals(str(R.string.label_button_share), text(selector, R.id.fileSaveLoad));
        pick(selector, name);
        selector.findViewById(R.id.fileSaveLoad).performClick();
        // Sharing wraps an ACTION_SEND in a chooser; the inner intent carries the type, subject
        // and stream.
        Intent chooser = nextStarted(data);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    /** Reads the shared file back through the content resolver, as the receiving app would. */
    private static String read(Intent send) throws Exception {
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The uri has to come from the app's file provider, not a raw file path.
        assertEquals("com.renvitro.android.fuelcosts.provider", uri.getAuthority());
        // left open: closing a provider's stream needs JDK internals that the test JVM does not open
        InputStream in = app().getContentResolver().openInputStream(uri);
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Opens the date picker of a range button and sets the day of the given time. */
    private static void pickDate(View rangeButton, long time) {
        rangeButton.performClick();
        idle();
        // The range button opens a DatePickerDialog, which becomes the latest dialog.
        DatePickerDialog picker = (DatePickerDialog) latestDialog();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        // Only year, month and day are taken; the time of day in the given millis is dropped.
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // The value is only applied when the positive button is pressed, as in the real dialog.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static int position(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++) {
            // Items are matched by their toString text, which is what the spinner shows.
            if (item.equals(spinner.getItemAtPosition(i).toString())) {
                return i;
            }
        }
        // An absent item fails the test with its name.
        throw new AssertionError(item);
    }

    private static File waitForExport(String suffix) throws Exception {
        // A one-element array lets the lambda hand the file it found back to this method.
        File[] found = new File[1];
        waitFor(() -> {
            File[] files = FileUtils.getApplicationExportDir(app())
                    .listFiles((dir, name) -> name.startsWith("fcexp_") && name.endsWith(suffix));
            // More than one matching file counts as not found, so leftover exports make the wait
            // time out.
            found[0] = files != null && files.length == 1 ? files[0] : null;
            // The file alone is not enough: the success toast naming it marks that writing has
            // finished.
            return found[0] != null
                    && str(R.string.msg_event_export_success, found[0].getName()).equals(toast());
        });
        return found[0];
    }

    /** Runs the main looper until the condition holds; the app's background tasks pause 2 s. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 400 rounds of 50 ms sleep, about 20 s plus looper time, which covers the 2 s
        // background pause with margin.
        for (int i = 0; i < 400; i++) {
            idle();
            // The condition is checked after each idle, so work the looper just ran is seen before
            // any sleep.
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        // Reached only when the condition never held within the 400 rounds.
        fail("timed out");
    }
}
