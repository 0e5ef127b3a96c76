/*
 * Drives the vehicle screens through Robolectric from files written straight into the app's data
 * directory, then checks the toasts, views, preferences and files the app writes back. Most tests
 * write vehicles.csv (sometimes with event and reminder files) and open Main through the splash
 * with the first-run flag cleared. They follow the intent each tap starts and start that screen by
 * hand. Row menus are driven by the action's title, not by a fixed position, because a menu can
 * leave items out. As the editor tests confirm, a vehicle line holds index, name, brand, model,
 * plate, the distance and volume seek-bar positions, note, icon and a consumption unit number.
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
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.renvitro.android.fuelcosts.data.EventList;
import com.renvitro.android.fuelcosts.data.VehicleList;
import com.renvitro.android.fuelcosts.file.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Vehicles, the vehicle editor, the title bar's vehicle switch and quick-add, Main without a vehicle. */
@RunWith(RobolectricTestRunner.class)
public class VehiclesTest extends AppTestSupport {

    // positions in R.array.menu_vehicle_action
    private static final int SELECT = 0, EDIT = 1, DELETE = 2, EXPORT = 3;
    /**
     * Index 0 with both seek-bar positions 0, icon 1 and consumption 0; Fabia below has index 1,
     * positions 1 and 1, icon 3 and consumption 2, but no plate or note.
     */
    private static final String GOLF = "0|Golf|VW|Golf 7|AB-123|0|0|daily car|1|0";
    private static final String FABIA = "1|Fabia|Skoda|Combi||1|1||3|2";

    @Test
    public void addVehicleFromEmptyListIsStoredAndListed() throws Exception {
        MainActivity main = openMain();
        VehiclesActivity vehicles = openVehicles(main);
        // an empty list offers to add a vehicle
        VehicleAddActivity editor = start(VehicleAddActivity.class, confirm(vehicles, R.id.positiveButton));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.button_add).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.button_update).getVisibility());

        type(editor, R.id.editTextName, "Golf");
        type(editor, R.id.editTextBrand, "VW");
        type(editor, R.id.editTextModel, "Golf 7");
        type(editor, R.id.editTextRegplate, "AB-123");
        type(editor, R.id.editTextNote, "daily car");
        // The icon switcher moves right twice and back once, ending on icon 1, the ninth field of
        // the stored line.
        editor.findViewById(R.id.iconSwitchRight).performClick();
        editor.findViewById(R.id.iconSwitchRight).performClick();
        editor.findViewById(R.id.iconSwitchLeft).performClick();
        ((SeekBar) editor.findViewById(R.id.seekDistMetrics)).setProgress(1);
        ((SeekBar) editor.findViewById(R.id.seekVolumeMetrics)).setProgress(1);
        // With both seek bars at position 1, "mpg (US gal.)" is offered and is stored as 2 in the
        // last field.
        pick(editor.findViewById(R.id.spinner), "mpg (US gal.)");
        editor.findViewById(R.id.button_add).performClick();

        assertEquals(text(R.string.msg_vehicle_create_success), toast());
        // Index 0, the texts, seek positions 1 and 1, the note, icon 1 and consumption 2, ending
        // in a newline.
        assertEquals("0|Golf|VW|Golf 7|AB-123|1|1|daily car|1|2\n", read("vehicles.csv"));
        // Saving returns to the vehicle list, whose header shows the new vehicle.
        vehicles = start(VehiclesActivity.class, expect(editor, VehiclesActivity.class));
        assertEquals("Golf", header(vehicles));
        View row = row(vehicles, 0);
        assertEquals("Golf", ((TextView) row.findViewById(R.id.textView)).getText().toString());
        // The second line of a row joins brand and model with a space and adds the plate after a
        // comma.
        assertEquals("VW Golf 7, AB-123", ((TextView) row.findViewById(R.id.textView1)).getText().toString());
        assertEquals("daily car", ((TextView) row.findViewById(R.id.textView2)).getText().toString());
    }

    @Test
    public void nameBrandAndModelAreRequired() throws Exception {
        // Started without extras, so the editor is in add mode.
        VehicleAddActivity editor = start(VehicleAddActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VehicleAddActivity.class));
        // the marks show at once, before any click
        assertEquals(R.drawable.warning, mark(editor, R.id.indicatorImgName));

        editor.findViewById(R.id.button_add).performClick();
        // the toast shows the first two errors only
        assertEquals(text(R.string.error_name_not_set) + "\n" + text(R.string.error_brand_not_set), toast());

        type(editor, R.id.editTextName, "Golf");
        type(editor, R.id.editTextBrand, "VW");
        editor.findViewById(R.id.button_add).performClick();
        // Name and brand are now filled, so only the model error remains.
        assertEquals(text(R.string.error_model_not_set), toast());
        assertEquals(R.drawable.accept, mark(editor, R.id.indicatorImgName));
        assertEquals(R.drawable.accept, mark(editor, R.id.indicatorImgBrand));
        assertEquals(R.drawable.warning, mark(editor, R.id.indicatorImgModel));
        // a warning mark explains itself when tapped
        editor.findViewById(R.id.indicatorImgModel).performClick();
        assertEquals(text(R.string.hint_field_mandatory), toast());

        // A failed save starts no screen, writes no vehicles.csv and adds nothing to the list.
        assertNull(nextStarted(editor));
        assertFalse(new File(dataDir(), "vehicles.csv").exists());
        assertTrue(VehicleList.isEmpty());
    }

    @Test
    public void everyOfferedConsumptionUnitCanBeSaved() throws Exception {
        VehicleAddActivity editor = start(VehicleAddActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VehicleAddActivity.class));
        type(editor, R.id.editTextName, "Car");
        type(editor, R.id.editTextBrand, "Brand");
        type(editor, R.id.editTextModel, "Model");
        Spinner consumption = editor.findViewById(R.id.spinner);
        int saved = 0;
        // Three distance positions times five volume positions make 15 saves. The last save uses
        // volume 4, so the check after the loop matches the earlier line with distance 2, volume 0
        // and consumption 22.
        for (int distance = 0; distance <= 2; distance++) {
            for (int volume = 0; volume <= 4; volume++) {
                ((SeekBar) editor.findViewById(R.id.seekDistMetrics)).setProgress(distance);
                ((SeekBar) editor.findViewById(R.id.seekVolumeMetrics)).setProgress(volume);
                // the last unit offered for these units
                consumption.setSelection(consumption.getCount() - 1);
                editor.findViewById(R.id.button_add).performClick();
                // Each save must append exactly one line, so the count follows saved after every
                // click.
                assertEquals(++saved, read("vehicles.csv").split("\n").length);
            }
        }
        // motor hours with litres: "gal/mth (Imperial gal.)" is the last choice
        assertTrue(read("vehicles.csv").contains("|Car|Brand|Model||2|0||0|22\n"));
    }

    @Test
    public void kwhPer100KmCountsLowerAsBetterInTheConsumptionChart() throws Exception {
        // an electric car in km and kWh/100km, with four full charges: 15, 18 and 16 kWh/100km
        data(event(0, 10, 40, 1000, januaryDay(1), "Power", null, 1), event(0, 10, 15, 1100, januaryDay(2), "Power", null, 1),
                event(0, 10, 18, 1200, januaryDay(3), "Power", null, 1), event(0, 10, 16, 1300, januaryDay(4), "Power", null, 1));
        // Seek positions 0 and 4 and consumption 23, which the comment above reads as km, kWh and
        // kWh/100km.
        write("vehicles.csv", "0|Leaf|Nissan|Leaf||0|4||0|23");
        MainActivity main = openMain();
        tapIcon(main, R.id.imageGraphs);
        GraphsActivity graphs = start(GraphsActivity.class, expect(main, GraphsActivity.class));
        ((Spinner) graphs.findViewById(R.id.spinner)).setSelection(1);
        // Runs the looper so that the chart for the new spinner position and its legend are built
        // before the legend is read.
        idle();
        // as for l/100km, the lowest line is the minimum (best) and the highest the maximum
        ViewGroup legend = graphs.findViewById(R.id.legend_layout);
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < legend.getChildCount(); i++) {
            labels.add(((TextView) legend.getChildAt(i).findViewById(R.id.textView)).getText().toString());
        }
        // The expected legend order is the values themselves, then minimum, average and maximum.
        assertEquals(Arrays.asList(text(R.string.graph_fuel_consumption_consumption),
                text(R.string.graph_fuel_consumption_min), text(R.string.graph_fuel_consumption_average),
                text(R.string.graph_fuel_consumption_max)), labels);
    }

    @Test
    public void editVehicleFromRowMenu() throws Exception {
        write("vehicles.csv", FABIA);
        VehiclesActivity vehicles = openVehicles(openMain());
        // Row 0 is Fabia, the only vehicle.
        rowMenu(vehicles, 0, EDIT);

        Intent edit = expect(vehicles, VehicleAddActivity.class);
        // The editor gets the vehicle's stored index, 1, not its row position 0.
        assertEquals(1L, edit.getLongExtra("vehicleIndex", -1));
        VehicleAddActivity editor = start(VehicleAddActivity.class, edit);
        assertEquals(text(R.string.title_activity_vehicle_update),
                ((TextView) editor.findViewById(R.id.header1)).getText().toString());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.button_update).getVisibility());
        assertEquals("Fabia", ((EditText) editor.findViewById(R.id.editTextName)).getText().toString());
        // the stored units and consumption are shown
        assertEquals(1, ((SeekBar) editor.findViewById(R.id.seekDistMetrics)).getProgress());
        assertEquals(1, ((SeekBar) editor.findViewById(R.id.seekVolumeMetrics)).getProgress());
        assertEquals("mpg (US gal.)", ((Spinner) editor.findViewById(R.id.spinner)).getSelectedItem());
        // Icon 3 from the stored line is the flipper's shown child.
        assertEquals(3, ((ViewFlipper) editor.findViewById(R.id.iconSwitcher)).getDisplayedChild());

        type(editor, R.id.editTextModel, "Scout");
        type(editor, R.id.editTextRegplate, "XY-9");
        editor.findViewById(R.id.button_update).performClick();

        assertEquals(text(R.string.msg_vehicle_data_update_success), toast());
        // Only model and plate change; index, units, icon and consumption are kept.
        assertEquals("1|Fabia|Skoda|Scout|XY-9|1|1||3|2\n", read("vehicles.csv"));
        vehicles = start(VehiclesActivity.class, expect(editor, VehiclesActivity.class));
        assertEquals("Skoda Scout, XY-9",
                ((TextView) row(vehicles, 0).findViewById(R.id.textView1)).getText().toString());
    }

    @Test
    public void selectFromRowMenuAndSwitchFromTitleBar() throws Exception {
        write("vehicles.csv", GOLF, FABIA);
        // the highest index is selected first
        MainActivity main = openMain();
        // With index 1 the higher of the two, Fabia is the selected vehicle.
        assertEquals("Fabia", header(main));

        main.findViewById(R.id.vehicle_select_icon).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        List<View> rows = popupRows(popup);
        assertEquals("Fabia", ((TextView) rows.get(0).findViewById(R.id.text)).getText().toString());
        // The selected vehicle's row shows its check icon; Fabia comes first.
        assertEquals(View.VISIBLE, rows.get(0).findViewById(R.id.icon_selected).getVisibility());
        assertEquals("Golf", ((TextView) rows.get(1).findViewById(R.id.text)).getText().toString());
        // Picking another vehicle finishes Main and starts it again rather than updating it in
        // place.
        rows.get(1).performClick();
        // the screen restarts for the new vehicle
        assertTrue(main.isFinishing());
        main = start(MainActivity.class, expect(main, MainActivity.class));
        assertEquals("Golf", header(main));
        assertEquals(0L, prefs().getSelectedVehicleIndex());

        VehiclesActivity vehicles = openVehicles(main);
        // The list shows the highest index first, so row 0 is Fabia even though Golf is now
        // selected.
        rowMenu(vehicles, 0, SELECT);
        assertEquals(text(R.string.msg_selected_vehicle) + " Fabia", toast());
        assertEquals("Fabia", header(vehicles));
        assertEquals(1L, prefs().getSelectedVehicleIndex());
        // the selected vehicle's menu has no Select
        row(vehicles, 0).findViewById(R.id.icon1).performClick();
        idle();
        // -1 means the Select title is missing from the menu, since menuPosition looks items up by
        // title.
        assertEquals(-1, menuPosition(SELECT));
    }

    @Test
    public void deleteAfterConfirmingTakesEventsAndRemindersAlong() throws Exception {
        write("vehicles.csv", GOLF, FABIA);
        write("events_0.csv", "0|0|0|Diesel|50.0|40.0|1000|1600000000000||1||");
        write("events_1.csv", "0|0|1|Petrol|60.0|45.0|2000|1600000000000||1||");
        // The Oil line carries 0 in its first two fields and the Tyres line carries 1; once Fabia,
        // index 1, is deleted, only the Oil line is left.
        write("schedules.csv", "0|0|0|Oil|5000|0|0|0||", "1|1|0|Tyres|9000|0|0|0||");
        VehiclesActivity vehicles = openVehicles(openMain());
        assertEquals("Fabia", header(vehicles));

        // Row 0 is Fabia; this first attempt is declined and must change nothing.
        rowMenu(vehicles, 0, DELETE);
        confirm(vehicles, R.id.negativeButton);
        assertEquals(2, VehicleList.size());
        assertTrue(new File(dataDir(), "events_1.csv").exists());

        rowMenu(vehicles, 0, DELETE);
        confirm(vehicles, R.id.positiveButton);
        assertEquals(text(R.string.msg_vehicle_delete_success), toast());
        // The rewritten file keeps Golf's line exactly as it was written.
        assertEquals(GOLF + "\n", read("vehicles.csv"));
        assertFalse(new File(dataDir(), "events_1.csv").exists());
        assertTrue(new File(dataDir(), "events_0.csv").exists());
        assertEquals("0|0|0|Oil|5000|0|0|0||\n", read("schedules.csv"));
        // the remaining vehicle becomes the selected one, with its own events
        assertEquals(0L, prefs().getSelectedVehicleIndex());
        assertEquals("Golf", header(vehicles));
        // EventList now holds Golf's events, the single line of events_0.csv.
        assertEquals(1, EventList.size());
        assertEquals(1, ((ListView) vehicles.findViewById(R.id.itemList)).getAdapter().getCount());
    }

    @Test
    public void exportFromRowMenuOpensDataForThatVehicle() throws Exception {
        write("vehicles.csv", GOLF, FABIA);
        VehiclesActivity vehicles = openVehicles(openMain());
        // Row 1 is Golf, so the data screen gets vehicle index 0.
        rowMenu(vehicles, 1, EXPORT);
        Intent data = expect(vehicles, DataActivity.class);
        assertEquals(0L, data.getLongExtra("vehicleIndex", -1));
        assertEquals(1, data.getIntExtra("vehicleAction", -1));
    }

    @Test
    public void quickAddOpensTheFourEditors() throws Exception {
        write("vehicles.csv", GOLF);
        MainActivity main = openMain();
        // with a vehicle the icons are not dimmed
        assertFalse(dimmed(main, R.id.imageEvents));
        View quickAdd = main.findViewById(R.id.quick_add_icon);
        assertEquals(View.VISIBLE, quickAdd.getVisibility());
        int[] buttons = {R.id.quickAddRefuel, R.id.quickAddService, R.id.quickAddOther, R.id.quickAddScheduler};
        Class<?>[] editors = {RefuelEventActivity.class, ServiceEventActivity.class,
                OtherEventActivity.class, ScheduledEventActivity.class};
        // The popup is opened again for each button, since picking one closes it.
        for (int i = 0; i < buttons.length; i++) {
            quickAdd.performClick();
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            popup.getContentView().findViewById(buttons[i]).performClick();
            assertFalse(popup.isShowing());
            expect(main, editors[i]);
        }
        // with one vehicle the title bar's vehicle icon only tells which one is selected
        main.findViewById(R.id.vehicle_select_icon).performClick();
        // The toast names the vehicle, then its brand, model and plate.
        assertEquals(text(R.string.toast_vehicle_selected) + " Golf - VW Golf 7, AB-123", toast());
    }

    @Test
    public void mainWithoutVehicleDimsIconsAndOffersToAddOne() throws Exception {
        MainActivity main = openMain();
        assertEquals(View.GONE, main.findViewById(R.id.quick_add_icon).getVisibility());
        assertFalse(dimmed(main, R.id.imageVehicles));
        int[] icons = {R.id.imageEvents, R.id.imageStatistics, R.id.imageGraphs, R.id.imageScheduler};
        int[] offers = {R.string.alert_add_vehicle_if_wants_events, R.string.alert_add_vehicle_if_wants_statistics,
                R.string.alert_add_vehicle_if_wants_graphs, R.string.alert_add_vehicle_if_wants_scheduler};
        for (int i = 0; i < icons.length; i++) {
            assertTrue(dimmed(main, icons[i]));
            tapIcon(main, icons[i]);
            idle();
            Dialog offer = ShadowDialog.getLatestDialog();
            assertEquals(text(offers[i]),
                    ((TextView) offer.findViewById(R.id.message)).getText().toString());
            // The first three offers are declined and start nothing; the last one is accepted
            // below.
            if (i < icons.length - 1) {
                confirm(main, R.id.negativeButton);
                assertNull(nextStarted(main));
            }
        }
        Intent add = confirm(main, R.id.positiveButton);
        assertEquals(VehicleAddActivity.class.getName(), add.getComponent().getClassName());
        // No extras, so the editor opens to add a vehicle rather than to edit one.
        assertNull(add.getExtras());
    }

    // ---- helpers ----

    private static MainActivity openMain() throws Exception {
        // Clearing the first-run flag makes the splash lead to Main instead of to the settings
        // screen.
        prefs().setFirstTimeFlag(false);
        MainActivity main = start(MainActivity.class, launchSplash());
        // the icons are set up by a background task
        for (int i = 0; i < 100 && main.findViewById(R.id.imageEvents).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(View.VISIBLE, main.findViewById(R.id.imageEvents).getVisibility());
        return main;
    }

    private static VehiclesActivity openVehicles(MainActivity main) {
        tapIcon(main, R.id.imageVehicles);
        return start(VehiclesActivity.class, expect(main, VehiclesActivity.class));
    }

    private static Intent expect(Activity from, Class<?> cls) {
        Intent next = nextStarted(from);
        assertNotNull("nothing started, expected " + cls.getSimpleName(), next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Clicks a button of the app's latest dialog; returns the screen it opened, if any. */
    private static Intent confirm(Activity activity, int buttonId) {
        // The dialog must still be showing; the click then goes to the dialog the test expects.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(buttonId).performClick();
        idle();
        // null when the button started no screen.
        return nextStarted(activity);
    }

    /** Taps a row's menu label and picks an action from the context menu. */
    private static void rowMenu(VehiclesActivity vehicles, int row, int action) {
        row(vehicles, row).findViewById(R.id.icon1).performClick();
        idle();
        // The constants index the full action array, but the shown menu can lack items, such as
        // Select for the selected vehicle, so the position is looked up by title.
        int position = menuPosition(action);
        assertTrue("action " + action + " not in menu", position >= 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(position);
        idle();
    }

    private static int menuPosition(int action) {
        // SELECT, EDIT, DELETE and EXPORT index this array, not the shown menu.
        String title = RuntimeEnvironment.getApplication().getResources()
                .getStringArray(R.array.menu_vehicle_action)[action];
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        Adapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (title.equals(((MenuItem) items.getItem(i)).getTitle().toString())) {
                return i;
            }
        }
        return -1;
    }

    private static View row(VehiclesActivity vehicles, int position) {
        ListView list = vehicles.findViewById(R.id.itemList);
        idle();
        // Measured and laid out at 480 x 800 so that the list creates its row views. getChildAt
        // returns only rows that fit, and null beyond them.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getChildAt(position);
    }

    /** Main draws a darkened copy of an icon over it; otherwise its image holds no bitmap. */
    private static boolean dimmed(Activity main, int id) {
        return ((BitmapDrawable) ((ImageView) main.findViewById(id)).getDrawable()).getBitmap() != null;
    }

    private static String header(Activity activity) {
        return ((TextView) activity.findViewById(R.id.header)).getText().toString();
    }

    private static void type(Activity activity, int id, String value) {
        EditText field = activity.findViewById(id);
        field.setText(value);
    }

    private static void pick(View spinnerView, String item) {
        Spinner spinner = (Spinner) spinnerView;
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.equals(spinner.getItemAtPosition(i).toString())) {
                // Selects the first item whose text equals the wanted one.
                spinner.setSelection(i);
                return;
            }
        }
        throw new AssertionError(item + " not offered");
    }

    private static int mark(Activity activity, int id) {
        ImageView mark = activity.findViewById(id);
        // The resource id the shown drawable was created from, read through Robolectric's shadow,
        // e.g. R.drawable.warning or R.drawable.accept.
        return shadowOf(mark.getDrawable()).getCreatedFromResId();
    }

    private static String text(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    private static File dataDir() {
        return FileUtils.getApplicationDataDir(RuntimeEnvironment.getApplication());
    }

    private static void write(String name, String... lines) throws Exception {
        // Created first so that the write also works before the app has made the directory.
        dataDir().mkdirs();
        // Lines are joined with newlines and end with one, the shape the read-back assertions
        // compare against.
        Files.write(new File(dataDir(), name).toPath(),
                (String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
    }

    private static String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(dataDir(), name).toPath()), StandardCharsets.UTF_8);
    }

    /** The rows of the title bar's vehicle popup, dividers left out. */
    private static List<View> popupRows(PopupWindow popup) {
        ViewGroup menu = popup.getContentView().findViewById(R.id.parent_menu_layout);
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < menu.getChildCount(); i++) {
            // Only children holding a text view are rows; dividers hold none.
            if (menu.getChildAt(i).findViewById(R.id.text) != null) {
                rows.add(menu.getChildAt(i));
            }
        }
        return rows;
    }
}
