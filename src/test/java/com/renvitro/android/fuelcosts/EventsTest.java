/*
 * Drives the events screen in Robolectric. Each test writes events through the shared support
 * class, opens EventsActivity with an optional tab extra, and then acts on views found by id or by
 * their shown label. It checks both what the screen shows and what was stored. openEvents, tab,
 * list, rowMenu and click do the navigation, while text, str and count read views and build
 * expected strings from the app's resources. Several tests also call EventList, FileStorage and
 * EventDisplayData directly, reading static state that a screen or a write has filled.
 */
package com.renvitro.android.fuelcosts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renvitro.android.fuelcosts.data.Event;
import com.renvitro.android.fuelcosts.data.EventDisplayData;
import com.renvitro.android.fuelcosts.data.EventList;
import com.renvitro.android.fuelcosts.data.FileStorage;
import com.renvitro.android.fuelcosts.data.Vehicle;
import com.renvitro.android.fuelcosts.data.VehicleList;
import com.renvitro.android.fuelcosts.file.FileUtils;
import com.renvitro.android.fuelcosts.tools.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;


/** The events screen: tabs, counts, row menu (delete), renaming fuel types and gas stations. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest extends AppTestSupport {

    @Test
    public void tabsShowCountsSwipeAreRememberedScrollAndAddOpensTheTabsEditor() throws Exception {
        // Twenty-eight events over three types: 25 of type 1 with odometers 1000 to 1024, two of
        // type 0 and one of type 2. The tabs below therefore count 2, 25 and 1.
        Event[] events = new Event[28];
        for (int i = 0; i < 25; i++) {
            events[i] = event(1, 10 + i, 0, 1000 + i, januaryDay(1 + i), null, null, 0);
        }
        events[25] = event(0, 50, 40, 900, januaryDay(1), "Diesel", "Shell", 1);
        events[26] = event(0, 60, 40, 950, januaryDay(2), "Diesel", "OMV", 1);
        events[27] = event(2, 15, 0, 990, januaryDay(3), "Parking", null, 0);
        data(events);

        // With no tab extra and nothing remembered yet, the pager opens on tab 0, which holds the
        // two type-0 events.
        EventsActivity events1 = openEvents(null);
        assertEquals(0, events1.pager.getCurrentItem());
        assertEquals(count(2), text(events1, R.id.textEvents));
        TextView tabLabel = (TextView) tab(events1, 1).findViewById(R.id.text);
        assertEquals(str(R.string.label_tab_service), tabLabel.getText().toString());

        tab(events1, 2).performClick();                   // tap the "other" tab
        // idle lets the tab change settle before the pager position and the counter are read.
        idle();
        assertEquals(2, events1.pager.getCurrentItem());
        assertEquals(count(1), text(events1, R.id.textEvents));

        events1.pager.setCurrentItem(1);                   // swipe to "service"
        idle();
        assertEquals(count(25), text(events1, R.id.textEvents));
        // The swipe alone stores tab 1 in the preferences, and the second screen opened below
        // relies on it.
        assertEquals(1, prefs().getLastEventsTab());

        ListView list = list(events1);
        click(events1, str(R.string.ev_bottom));
        idle();
        // Twenty-five rows give positions 0 to 24, so the bottom action must reach the last one.
        assertEquals(24, list.getLastVisiblePosition());
        click(events1, str(R.string.ev_top));
        idle();
        assertEquals(0, list.getFirstVisiblePosition());

        events1.findViewById(R.id.quick_add_icon).performClick();
        // On the service tab the quick add starts the service editor, so the add action follows
        // the current tab.
        assertEquals(ServiceEventActivity.class.getName(), nextStarted(events1).getComponent().getClassName());

        EventsActivity events2 = openEvents(null);        // the last tab is remembered
        assertEquals(1, events2.pager.getCurrentItem());
        assertEquals(count(25), text(events2, R.id.textEvents));
    }

    @Test
    public void rowMenuDeletesAnEventOnlyAfterConfirming() throws Exception {
        // Two events of type 1, opened straight on tab 1.
        data(event(1, 100, 0, 1000, januaryDay(1), null, null, 0), event(1, 200, 0, 2000, januaryDay(2), null, null, 0));
        EventsActivity events = openEvents(1);
        assertEquals(count(2), text(events, R.id.textEvents));

        rowMenu(events, 0, 1);                              // Delete, then Cancel
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        // Cancelling leaves both stored lines in place.
        assertEquals(2, lines().length);

        rowMenu(events, 0, 1);                              // Delete, then confirm
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        // idle lets the delete and the list refresh finish before the file and the adapter are
        // read.
        idle();
        String[] lines = lines();
        assertEquals(1, lines.length);
        assertTrue(lines[0].contains("|100.0|"));           // the newer one (200) is gone
        assertEquals(count(1), text(events, R.id.textEvents));
        // The adapter must drop to one row as well, not only the stored file and the counter.
        assertEquals(1, list(events).getAdapter().getCount());
    }

    @Test
    public void fuelTypeAndGasStationAreRenamedInEveryEvent() throws Exception {
        // Diesel and Shell are each used twice, so each heads its rename list. OMV and Petrol must
        // stay as they are.
        data(event(0, 50, 40, 1000, januaryDay(1), "Diesel", "Shell", 1),
                event(0, 52, 40, 1500, januaryDay(2), "Diesel", "OMV", 1),
                event(0, 70, 40, 2000, januaryDay(3), "Petrol", "Shell", 1));
        EventsActivity events = openEvents(0);

        click(events, str(R.string.label_fuel_type));
        LinearLayout rows = (LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.parentLayout);
        View diesel = rows.getChildAt(0);                   // most used first
        assertEquals("Diesel", ((EditText) diesel.findViewById(R.id.editTextFuelType)).getText().toString());
        // The row's count is the number of events using that name: 2 of the 3.
        assertEquals(count(2), ((TextView) diesel.findViewById(R.id.textCount)).getText().toString());
        ((EditText) diesel.findViewById(R.id.editTextFuelType)).setText("Biodiesel");
        // The row's update button applies the new name to every event that carries the old one.
        diesel.findViewById(R.id.button_update).performClick();
        idle();

        click(events, str(R.string.label_gas_station));
        rows = (LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.parentLayout);
        View shell = rows.getChildAt(0);
        assertEquals("Shell", ((EditText) shell.findViewById(R.id.editTextFuelType)).getText().toString());
        ((EditText) shell.findViewById(R.id.editTextFuelType)).setText("Shell Express");
        shell.findViewById(R.id.button_update).performClick();
        idle();

        String file = String.join("\n", lines());
        // With limit -1, trailing empty pieces are kept, so pieces minus one counts the matches
        // even when a match ends the text. For example, a|Biodiesel|b|Biodiesel| gives 3 pieces,
        // meaning 2 matches; without -1 the last empty piece would be dropped.
        assertEquals(2, file.split("\\|Biodiesel\\|", -1).length - 1);
        assertEquals(1, file.split("\\|Petrol\\|", -1).length - 1);
        assertEquals(2, file.split("\\|Shell Express\\|", -1).length - 1);
        // OMV was not part of either rename.
        assertTrue(file.contains("|OMV|"));
        // The top row is the newest event, the Petrol one at Shell, and it must show the new
        // station name.
        assertEquals("Petrol - Shell Express", text(list(events).getChildAt(0), R.id.text_0_1));
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonCancel).performClick();
        // Cancel closes the rename dialog.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void csvExportWritesDatesAsDayMonthYearWhateverTheDisplayFormat() throws Exception {
        data(event(0, 50, 40, 1000, januaryDay(5), "Diesel", "Shell", 1));
        prefs().setDateFormat("yyyy-MM-dd");                // the format the screens show
        EventsActivity events = openEvents(0);
        // The row shows januaryDay(5) in the chosen display format.
        assertEquals("2024-01-05", text(list(events).getChildAt(0), R.id.text_date));
        click(events, str(R.string.ev_export));
        // The export action starts DataActivity, and the test starts it from the intent it
        // produced.
        DataActivity data = start(DataActivity.class, nextStarted(events));
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonExport).performClick();
        File dir = FileUtils.getApplicationExportDir(data);
        File file = null;
        // Polls up to 400 times with 50 ms sleeps, about 20 seconds. Each round idles the main
        // looper so the task's completion and its toast can run.
        for (int i = 0; i < 400 && file == null; i++) {     // the export runs in the background
            Thread.sleep(50);
            idle();
            File[] files = dir.listFiles((d, name) -> name.endsWith(".csv"));
            // A file is taken only once the success toast names it. If that never happens, file
            // stays null and reading it below fails the test.
            if (files != null && files.length == 1 && str(R.string.msg_event_export_success,
                    files[0].getName()).equals(toast())) {
                file = files[0];
            }
        }
        List<String> csv = Files.readAllLines(file.toPath());
        assertEquals(2, csv.size());
        // Row 0 is the header. Limit -1 keeps empty fields, so column 11 stays the date column
        // even when earlier fields are empty.
        assertEquals("DATE", csv.get(0).split(";", -1)[11]);
        // 5 January 2024 is written as day.month.year, although the screen showed 2024-01-05.
        assertEquals("05.01.2024", csv.get(1).split(";", -1)[11]);
    }

    @Test
    public void anotherVehiclesEventsReadIntoTheirOwnMapGetDistinctIndexes() throws Exception {
        data(event(0, 50, 40, 1000, januaryDay(1), "Diesel", "Shell", 1),
                event(1, 80, 0, 1200, januaryDay(2), null, null, 0), event(0, 52, 40, 1500, januaryDay(3), "Diesel", "OMV", 1));
        // Reads the stored events into a SparseArray of lists, and the loops gather the index of
        // every event in every bucket.
        SparseArray<LinkedList<Event>> map = EventList.getEventMap(RuntimeEnvironment.getApplication(), 0);
        Set<Long> indexes = new HashSet<Long>();
        for (int i = 0; i < map.size(); i++) {
            for (Event e : map.valueAt(i)) {
                indexes.add(e.getIndex());
            }
        }
        // Three events must give exactly {1, 2, 3}: a repeated index would collapse in the set and
        // fail the equality.
        assertEquals(new HashSet<Long>(Arrays.asList(1L, 2L, 3L)), indexes);
    }

    @Test
    public void eventsGroupedByYearAreSavedAndReadBack() throws Exception {
        data();
        SparseArray<LinkedList<Event>> byYear = new SparseArray<LinkedList<Event>>();
        // 400L keeps the product in long: 400 × 86,400,000 = 34,560,000,000 ms, beyond int's
        // range. This puts the event 400 days before januaryDay(1).
        byYear.put(2023, new LinkedList<Event>(Arrays.asList(event(0, 50, 40, 1000, januaryDay(1) - 400L * 86400000, "Diesel", "Shell", 1))));
        byYear.put(2024, new LinkedList<Event>(Arrays.asList(event(1, 80, 0, 1200, januaryDay(2), null, null, 0),
                event(0, 52, 40, 1500, januaryDay(3), "Diesel", "OMV", 1))));
        new FileStorage(RuntimeEnvironment.getApplication()).writeEvents(byYear, 0);
        // All three events from both year buckets become three stored lines.
        assertEquals(3, lines().length);
        assertTrue(EventList.init(RuntimeEnvironment.getApplication(), 0, true));
        // Reading the file back yields all three events, from both years.
        assertEquals(3, EventList.size());
    }

    @Test
    public void eventsWithTheSameDateAndOdometerCompareAsEqual() {
        Event a = event(0, 50, 40, 1000, januaryDay(1), "Diesel", "Shell", 1);
        Event b = event(0, 60, 45, 1000, januaryDay(1), "Petrol", "OMV", 0);
        // a and b differ in fuel, station, amounts and flag but share date and odometer. The
        // comparator must return 0 in both orders and for an event compared with itself.
        assertEquals(0, EventList.sortComparator.compare(a, b));
        assertEquals(0, EventList.sortComparator.compare(b, a));
        assertEquals(0, EventList.sortComparator.compare(a, a));
    }

    @Test
    public void aRecycledRowOfARefuelWithoutVolumeShowsNoUnitPrice() throws Exception {
        data(event(0, 50, 40, 1000, januaryDay(1), "Diesel", "Shell", 1),
                event(0, 20, 0, 1100, januaryDay(2), "Diesel", "Shell", 0));  // newest: price only
        EventsActivity events = openEvents(0);
        ListView list = list(events);
        // A null convertView builds a fresh row for position 1, the older refuel with volume 40,
        // and that row shows its unit price.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.layout_unitPrice).getVisibility());
        // Passing that row back makes the adapter reuse it for the newest refuel, whose volume is
        // 0. The unit-price layout must be hidden again rather than left visible from the earlier
        // bind.
        row = list.getAdapter().getView(0, row, list);      // the row reused for the newest refuel
        assertEquals(View.GONE, row.findViewById(R.id.layout_unitPrice).getVisibility());
    }

    @Test
    public void unitPriceDiffIsTheDifferenceToTheOlderRefuel() throws Exception {
        data(event(0, 50, 40, 1000, januaryDay(1), "Diesel", "Shell", 1),
                event(0, 60, 40, 1500, januaryDay(2), "Diesel", "Shell", 1));
        EventsActivity events = openEvents(0);
        Vehicle car = VehicleList.get(VehicleList.getSelectedVehicleIndex());
        // Display data for position 0 of list 0, the newest refuel, using the selected vehicle's
        // units.
        EventDisplayData newest = new EventDisplayData(EventList.getList(0), 0, " EUR",
                car.getVolumeMetrics(), car.getDistanceMetrics(), events);
        // 60 over 40 is 1.50 and 50 over 40 is 1.25; the tolerance absorbs floating-point error.
        assertEquals(0.25, newest.getUnitPriceDiff(), 1e-9);   // 1.50 - 1.25
    }

    @Test
    public void threeDecimalsShowTheThirdDecimal() throws Exception {
        data();
        openEvents(0);                                      // the screens set up the number formats
        // The formatted value keeps all three decimals instead of cutting them to two.
        assertEquals("1.235", Utils.formatThreeDecimalsString(1.235));
    }

    // ---- helpers: data written the way the app writes it, and the screens driven by hand ----

    private static EventsActivity openEvents(Integer tab) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), EventsActivity.class);
        // A null tab leaves the extra out, so the screen picks its own tab; the first test shows
        // that this is the remembered one.
        if (tab != null) {
            i.putExtra("eventType", tab.intValue());
        }
        return start(EventsActivity.class, i);
    }

    private static View tab(EventsActivity a, int i) {
        // The tab strip's children are the tab views in order, so child i is tab i.
        return ((ViewGroup) a.findViewById(android.R.id.tabs)).getChildAt(i);
    }

    private static ListView list(EventsActivity a) {
        // The pager registers one ListFragment per page, and the current item's fragment owns the
        // visible list.
        return ((ListFragment) a.tabPageAdapter.getRegisteredFragment(a.pager.getCurrentItem())).getListView();
    }

    /** Opens the menu of a row and picks an action (0 edit, 1 delete, 2 clone). */
    private static void rowMenu(EventsActivity a, int row, int action) {
        // icon1 in the row opens the action menu, and idle lets the dialog show before it is
        // looked up.
        list(a).getChildAt(row).findViewById(R.id.icon1).performClick();
        idle();
        // clickOnItem picks by position, so the action numbers must follow the menu's order.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(action);
        idle();
    }

    /** Taps the shown view whose text is the given label. */
    private static void click(EventsActivity a, String label) {
        // The label doubles as the failure message, naming the text that was not found.
        assertTrue(label, clickText(a.getWindow().getDecorView(), label));
    }

    private static boolean clickText(View v, String label) {
        // isShown skips views that are hidden themselves or inside hidden parents, such as the
        // same label on another page. The first match in depth-first order is clicked.
        if (v instanceof TextView && label.equals(((TextView) v).getText().toString()) && v.isShown()) {
            v.performClick();
            idle();
            return true;
        }
        // The instanceof test in the loop condition ends the loop at once for views that have no
        // children.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (clickText(((ViewGroup) v).getChildAt(i), label)) {
                return true;
            }
        }
        return false;
    }

    private static String text(EventsActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * args are the format arguments of the resource string.
     */
    private static String str(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    /**
     * The counter text for n events, built the way the screen builds it.
     */
    private static String count(int n) {
        return str(R.string.label_event_count, n);
    }
}
