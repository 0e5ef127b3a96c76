/*
 * Robolectric tests that drive the refuel, service and other-event editors through their real
 * views and dialogs, then check what was written to the events CSV, which intent was started next,
 * and which toast or alert appeared. Each test seeds the stored events with data(...), opens an
 * editor directly, from the events screen's "+" icon or from a row menu, fills fields with type,
 * click, typeOdo and pickDate, then presses add or update. The private helpers at the end find
 * views by id in an activity or a dialog, or by the visible label text through a depth-first walk
 * of the window's views. Clicks that post work are followed by idle() so that dialogs, dropdowns
 * and started intents can be seen before the next assertion.
 */
package com.renvitro.android.fuelcosts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.renvitro.android.fuelcosts.data.Event;
import com.renvitro.android.fuelcosts.data.ScheduledEvent;
import com.renvitro.android.fuelcosts.tools.NumberPicker;
import com.renvitro.android.fuelcosts.tools.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.GregorianCalendar;

/** The refuel, service and other editors, the odometer and date inputs, their checks. */
@RunWith(RobolectricTestRunner.class)
public class EventEditorsTest extends AppTestSupport {

    @Test
    public void refuelAddTakesUnitPriceStationFullTankAndNoteAndOffersTheSuggestions() throws Exception {
        // Five refuels with odometer readings 1000, 1100, 1200, 1300 and 1400 on January 1 to 5,
        // all Diesel at Shell with the last argument 1, which later shows up as the full-tank
        // flag.
        Event[] refuels = new Event[5];
        for (int i = 0; i < 5; i++) {
            refuels[i] = event(0, 60, 40, 1000 + 100 * i, januaryDay(1 + i), "Diesel", "Shell", 1);
        }
        data(refuels);
        // The editor opens prefilled from history: the last reading 1400 plus the last gap of 100
        // gives 1500, shown as seven zero-padded digits.
        RefuelEventActivity refuel = addFromEvents(0, RefuelEventActivity.class);
        assertEquals("0001500", odo(refuel));                  // last odometer + last distance
        assertTrue(((CheckBox) refuel.findViewById(R.id.chkFullTank)).isChecked());
        assertEquals("Diesel", text(refuel, R.id.editTextFuelType));
        ViewFlipper price = refuel.findViewById(R.id.priceSwitcher);
        // The flipper starts on the total-price view; the unit-price view is reached only through
        // the switch image.
        assertEquals(R.id.priceViewTotal, price.getCurrentView().getId());

        refuel.findViewById(R.id.imgPriceSwitch).performClick();
        assertEquals(R.id.priceViewUnit, price.getCurrentView().getId());
        type(refuel, R.id.editTextPriceUnit, "1.6");
        type(refuel, R.id.editTextVolume, "50");
        AutoCompleteTextView station = refuel.findViewById(R.id.editTextGasStation);
        // The select icon opens the station suggestions; after idle the first entry is chosen, and
        // Shell is the only station in the data.
        refuel.findViewById(R.id.selectGasStation).performClick();
        idle();
        station.setListSelection(0);
        station.performCompletion();
        assertEquals("Shell", station.getText().toString());
        // The label gives the date the chosen station was last used, which is the fifth refuel on
        // January 5.
        assertEquals(str(R.string.label_last_occurrence, date(januaryDay(5))), text(refuel, R.id.textViewLastGasStation));
        // The info label opens the full-tank alert, which is closed with its neutral button before
        // the checkbox is untouched.
        click(refuel, str(R.string.ev_full_tank_info));
        assertEquals(str(R.string.alert_full_tank_title), text(ShadowDialog.getLatestDialog(), R.id.title));
        ShadowDialog.getLatestDialog().findViewById(R.id.neutralButton).performClick();
        // Unticking full tank swaps the indicator to the not_full drawable, and the saved flag
        // becomes 0.
        refuel.findViewById(R.id.chkFullTank).performClick();
        assertEquals(R.drawable.not_full, shadowOf(((ImageView) refuel.findViewById(R.id.indicatorFullTank))
                .getDrawable()).getCreatedFromResId());
        type(refuel, R.id.editTextNote, "Motorway");
        // Setting the date is needed: without it saving fails with the date-not-set error, as the
        // validation test shows.
        click(refuel, str(R.string.ev_today));
        refuel.findViewById(R.id.button_add).performClick();

        // After adding, the events screen is started on the same tab, 0 for refuels.
        Intent back = nextStarted(refuel);
        assertEquals(EventsActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(0, back.getIntExtra("eventType", -1));
        // The sixth line, index 5, is the new event; the split limit of -1 keeps trailing empty
        // fields such as a blank note.
        String[] saved = lines()[5].split("\\|", -1);           // index|type|vehicle|fuel|price|volume|odo|date|note|full|station
        assertEquals("Diesel", saved[3]);
        // 1.6 per unit times 50 units gives a stored total of 80, compared with a tolerance
        // because it is parsed as a double.
        assertEquals(1.6 * 50, Double.parseDouble(saved[4]), 1e-9);   // the total is stored
        assertEquals("50.0", saved[5]);
        assertEquals("1500", saved[6]);
        assertEquals(date(System.currentTimeMillis()), date(Long.parseLong(saved[7])));
        assertEquals("Motorway|0|Shell", saved[8] + "|" + saved[9] + "|" + saved[10]);

        // A fresh editor keeps the unit-price view and the last unit price. The odometer is now
        // 1500 plus the gap of 1500 - 1400 = 100, which gives 1600.
        RefuelEventActivity next = open(RefuelEventActivity.class, null); // the unit price view is remembered
        assertEquals(R.id.priceViewUnit,
                ((ViewFlipper) next.findViewById(R.id.priceSwitcher)).getCurrentView().getId());
        assertEquals("1.6", text(next, R.id.editTextPriceUnit));
        assertFalse(((CheckBox) next.findViewById(R.id.chkFullTank)).isChecked());
        assertEquals("0001600", odo(next));
    }

    @Test
    public void refuelIsEditedAndClonedFromTheRowMenu() throws Exception {
        data(event(0, 50, 40, 1000, januaryDay(1), "Diesel", "Shell", 1));
        // Row-menu action 0 edits the first row; the returned intent carries whatever the events
        // screen put in it.
        Intent edit = rowMenu(openEvents(0), 0);
        RefuelEventActivity refuel = start(RefuelEventActivity.class, edit);
        assertEquals(str(R.string.title_activity_refuel_event_update), text(refuel, R.id.header1));
        // In update mode the add button is hidden, so only button_update can save.
        assertEquals(View.GONE, refuel.findViewById(R.id.button_add).getVisibility());
        assertEquals("50.0", text(refuel, R.id.editTextPrice));
        assertEquals("0001000", odo(refuel));
        type(refuel, R.id.editTextPrice, "55");
        refuel.findViewById(R.id.button_update).performClick();
        // Updating rewrites the existing line in place: there is still one line with index 1, and
        // the price is now 55.0.
        assertEquals(1, lines().length);
        assertTrue(lines()[0].startsWith("1|0|0|Diesel|55.0|40.0|1000|"));

        // Action 2 clones the row: update is hidden and the fields are copied, so only the volume
        // changes before adding.
        RefuelEventActivity clone = start(RefuelEventActivity.class, rowMenu(openEvents(0), 2));
        assertEquals(View.GONE, clone.findViewById(R.id.button_update).getVisibility());
        assertEquals("55.0", text(clone, R.id.editTextPrice));
        type(clone, R.id.editTextVolume, "42");
        clone.findViewById(R.id.button_add).performClick();
        assertEquals(2, lines().length);
        assertTrue(lines()[0].startsWith("1|0|0|Diesel|55.0|40.0|1000|"));
        // The clone gets the next index, 2, while the original line stays untouched, and it keeps
        // the full flag 1 and the station Shell.
        assertTrue(lines()[1].startsWith("2|0|0|Diesel|55.0|42.0|1000|"));
        assertTrue(lines()[1].endsWith("|1|Shell|"));
    }

    @Test
    public void serviceIsAddedEditedAndCloned() throws Exception {
        data();
        ServiceEventActivity service = addFromEvents(1, ServiceEventActivity.class);
        type(service, R.id.editTextPrice, "120");
        type(service, R.id.editTextNote, "Oil");
        click(service, str(R.string.ev_today));
        service.findViewById(R.id.button_add).performClick();
        assertEquals(1, nextStarted(service).getIntExtra("eventType", -1));
        // A service line leaves the fuel field empty and stores volume 0.0; the odometer is 0
        // because the pickers start at zero when there is no history.
        assertTrue(lines()[0].startsWith("1|1|0||120.0|0.0|0|"));

        ServiceEventActivity edit = start(ServiceEventActivity.class, rowMenu(openEvents(1), 0));
        assertEquals("Oil", text(edit, R.id.editTextNote));
        type(edit, R.id.editTextPrice, "130");
        edit.findViewById(R.id.button_update).performClick();
        // The clone copies the updated price 130 and the note, so both lines end up with the same
        // fields apart from their index.
        ServiceEventActivity clone = start(ServiceEventActivity.class, rowMenu(openEvents(1), 2));
        clone.findViewById(R.id.button_add).performClick();
        String[] lines = lines();
        assertEquals(2, lines.length);
        assertTrue(lines[0].startsWith("1|1|0||130.0|0.0|0|") && lines[0].contains("|Oil|"));
        assertTrue(lines[1].startsWith("2|1|0||130.0|0.0|0|") && lines[1].contains("|Oil|"));
    }

    @Test
    public void otherIsAddedAsEarningEditedToInfoOnlyAndCloned() throws Exception {
        data();
        OtherEventActivity other = addFromEvents(2, OtherEventActivity.class);
        type(other, R.id.editTextType, "Parking refund");
        ((SeekBar) other.findViewById(R.id.priceType)).setProgress(1);   // earning
        type(other, R.id.editTextPrice, "10");
        click(other, str(R.string.ev_today));
        other.findViewById(R.id.button_add).performClick();
        assertEquals(2, nextStarted(other).getIntExtra("eventType", -1));
        // The earning of 10 is stored as a price of -10.0.
        assertTrue(lines()[0].startsWith("1|2|0|Parking refund|-10.0|"));   // an earning is a negative price

        OtherEventActivity edit = start(OtherEventActivity.class, rowMenu(openEvents(2), 0));
        // When the line is reopened, the negative price maps back to the earning position, and the
        // field shows the positive 10.0.
        assertEquals(1, ((SeekBar) edit.findViewById(R.id.priceType)).getProgress());
        assertEquals("10.0", text(edit, R.id.editTextPrice));
        ((SeekBar) edit.findViewById(R.id.priceType)).setProgress(2);    // info only
        // Info only disables the price field, and updating stores the price as 0.0.
        assertFalse(edit.findViewById(R.id.editTextPrice).isEnabled());
        edit.findViewById(R.id.button_update).performClick();
        assertTrue(lines()[0].startsWith("1|2|0|Parking refund|0.0|"));

        // The clone inherits the info-only position from the updated line before the test switches
        // it to expense.
        OtherEventActivity clone = start(OtherEventActivity.class, rowMenu(openEvents(2), 2));
        assertEquals(2, ((SeekBar) clone.findViewById(R.id.priceType)).getProgress());
        ((SeekBar) clone.findViewById(R.id.priceType)).setProgress(0);   // expense
        type(clone, R.id.editTextPrice, "4.5");
        clone.findViewById(R.id.button_add).performClick();
        assertTrue(lines()[1].startsWith("2|2|0|Parking refund|4.5|"));
    }

    @Test
    public void odometerDigitsTypedValueOnOffBoxAndDateInputs() throws Exception {
        data();
        RefuelEventActivity refuel = open(RefuelEventActivity.class, null);
        assertEquals("0000000", odo(refuel));
        // editTextOdo6 is the last digit: its first child is "+", so 0 becomes 1. On editTextOdo5,
        // "-" wraps 0 to 9, which gives 0000091.
        picker(refuel, R.id.editTextOdo6).getChildAt(0).performClick();     // "+" is on top
        picker(refuel, R.id.editTextOdo5).getChildAt(2).performClick();     // "-" wraps 0 to 9
        assertEquals("0000091", odo(refuel));

        click(refuel, str(R.string.ev_odo_enter));
        Dialog odoDialog = ShadowDialog.getLatestDialog();
        assertEquals(str(R.string.label_odo_detail), text(odoDialog, android.R.id.title));
        // The odometer dialog shows the current reading as its hint, not as its text.
        assertEquals("0000091", ((EditText) odoDialog.findViewById(R.id.odoValue)).getHint().toString());
        type(odoDialog, R.id.odoValue, "12.5");                             // km take whole numbers only
        odoDialog.findViewById(R.id.buttonOK).performClick();
        // The decimal 12.5 is refused, so the dialog stays open; 12345 is accepted and spread over
        // the digits as 0012345.
        assertTrue(odoDialog.isShowing());
        type(odoDialog, R.id.odoValue, "12345");
        odoDialog.findViewById(R.id.buttonOK).performClick();
        assertFalse(odoDialog.isShowing());
        assertEquals("0012345", odo(refuel));

        // Unticking the odometer box disables the digit pickers and shows the odometer-unset alert
        // the first time only.
        refuel.findViewById(R.id.chkOdo).performClick();                     // off: alerts once
        assertFalse(picker(refuel, R.id.editTextOdo0).getChildAt(0).isEnabled());
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(str(R.string.alert_odo_unset_title), text(alert, R.id.title));
        alert.findViewById(R.id.neutralButton).performClick();
        click(refuel, str(R.string.ev_odo_enter));                           // no odometer dialog while off
        // While the odometer is off, the enter label opens no new dialog, so the latest dialog is
        // still the alert.
        assertTrue(alert == ShadowDialog.getLatestDialog());
        refuel.findViewById(R.id.chkOdo).performClick();
        assertTrue(picker(refuel, R.id.editTextOdo0).getChildAt(0).isEnabled());
        refuel.findViewById(R.id.chkOdo).performClick();
        // Turning it off a second time shows no new alert, and the first-time preference flag is
        // now cleared.
        assertTrue(alert == ShadowDialog.getLatestDialog());
        assertFalse(prefs().getFirstTimeOdoOffFlag());

        // Calendar months are zero-based, so month 2 is March.
        pickDate(refuel, 2024, 2, 15);
        assertEquals(date(new GregorianCalendar(2024, 2, 15).getTimeInMillis()), text(refuel, R.id.editTextDate));
        click(refuel, str(R.string.ev_today));
        assertEquals(date(System.currentTimeMillis()), text(refuel, R.id.editTextDate));
        type(refuel, R.id.editTextPrice, "50");
        type(refuel, R.id.editTextVolume, "40");
        refuel.findViewById(R.id.button_add).performClick();
        // With the odometer off, the reading is stored as -1 rather than as the digits shown.
        assertTrue(lines()[0].startsWith("1|0|0||50.0|40.0|-1|"));           // no odometer reading
    }

    @Test
    public void odometerDigitStopsRepeatingWhenItsLongPressIsCancelled() throws Exception {
        data();
        RefuelEventActivity refuel = open(RefuelEventActivity.class, null);
        View plus = picker(refuel, R.id.editTextOdo6).getChildAt(0);
        // A long press on "+" starts repeated increments, and the cancel event stands in for a
        // parent taking over the gesture.
        plus.performLongClick();                                            // starts the repeat
        plus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0)); // a parent takes the gesture
        // After 130 ms of main-looper time no increment has run, so the reading is still zero; the
        // repeat must stop on cancel.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(130));
        assertEquals("0000000", odo(refuel));
    }

    @Test
    public void editorsRejectMissingOrNonNumericPriceVolumeDateAndType() throws Exception {
        data();
        RefuelEventActivity refuel = open(RefuelEventActivity.class, null);
        // With every field empty, the toast joins the price and volume errors with a newline.
        refuel.findViewById(R.id.button_add).performClick();
        assertEquals(str(R.string.error_price_not_set) + "\n" + str(R.string.error_volume_not_set), toast());
        // A lone dot and a value with two dots both fail to parse, and each gives its own
        // invalid-value message.
        type(refuel, R.id.editTextPrice, ".");
        type(refuel, R.id.editTextVolume, "1.2.3");
        refuel.findViewById(R.id.button_add).performClick();
        assertEquals(str(R.string.error_invalid_price) + "\n" + str(R.string.error_invalid_volume), toast());
        // After the switch, the empty unit-price field is the one that gets checked, so the price
        // counts as not set again.
        refuel.findViewById(R.id.imgPriceSwitch).performClick();          // the unit price is checked now
        type(refuel, R.id.editTextVolume, "40");
        refuel.findViewById(R.id.button_add).performClick();
        assertEquals(str(R.string.error_price_not_set) + "\n" + str(R.string.error_date_not_set), toast());
        type(refuel, R.id.editTextPriceUnit, "1.5");
        refuel.findViewById(R.id.button_add).performClick();
        assertEquals(str(R.string.error_date_not_set), toast());
        // The missing date also shows the warning drawable next to the date field.
        assertEquals(R.drawable.warning, shadowOf(((ImageView) refuel.findViewById(R.id.indicatorImgDate))
                .getDrawable()).getCreatedFromResId());

        ServiceEventActivity service = open(ServiceEventActivity.class, null);
        type(service, R.id.editTextPrice, "x");
        click(service, str(R.string.ev_today));
        service.findViewById(R.id.button_add).performClick();
        assertEquals(str(R.string.error_invalid_price), toast());

        OtherEventActivity other = open(OtherEventActivity.class, null);
        click(other, str(R.string.ev_today));
        other.findViewById(R.id.button_add).performClick();
        // The other-event editor needs a type and, unless it is info only, a price; the empty
        // events_0.csv shows that nothing was written.
        assertEquals(str(R.string.error_type_not_set) + "\n" + str(R.string.error_price_not_set), toast());
        assertFalse(new File(dir(), "events_0.csv").length() > 0);
        type(other, R.id.editTextType, "Vignette");
        ((SeekBar) other.findViewById(R.id.priceType)).setProgress(2);     // info only needs no price
        other.findViewById(R.id.button_add).performClick();
        assertTrue(lines()[0].startsWith("1|2|0|Vignette|0.0|"));
    }

    @Test
    public void lowerOdometerAsksToConfirmAndDateOdometerConflictsAlert() throws Exception {
        // Two services read 1000 on January 10 and 2000 on January 20; the service editor opens on
        // the latest reading, 2000, with no gap added.
        data(event(1, 100, 0, 1000, januaryDay(10), null, null, 0), event(1, 100, 0, 2000, januaryDay(20), null, null, 0));
        ServiceEventActivity service = open(ServiceEventActivity.class, null);
        assertEquals("0002000", odo(service));
        type(service, R.id.editTextPrice, "80");
        pickDate(service, 2024, 0, 15);
        // A reading of 2500 on January 15 is higher than the 2000 recorded five days later, so
        // saving shows the newer-entry inconsistency alert instead of asking.
        typeOdo(service, "2500");                   // later than 15 January, yet 2000 on 20 January
        service.findViewById(R.id.button_add).performClick();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(str(R.string.alert_data_inconsistency_title), text(alert, R.id.title));
        assertEquals(str(R.string.alert_data_inconsistency_newer, date(januaryDay(20)), 2000), text(alert, R.id.message));
        alert.findViewById(R.id.neutralButton).performClick();

        pickDate(service, 2024, 0, 25);
        // On January 25, 1500 is below the last reading of 2000, so the lower-odometer question
        // comes first; answering no starts nothing.
        typeOdo(service, "1500");                   // lower than the last reading: asks first
        service.findViewById(R.id.button_add).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(str(R.string.alert_add_event_with_lower_odo), text(ask, R.id.message));
        ask.findViewById(R.id.negativeButton).performClick();
        assertNull(nextStarted(service));
        service.findViewById(R.id.button_add).performClick();
        // Answering yes still ends in the older-entry alert, because January 25 is after January
        // 20 yet reads lower, so no line is added.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        assertEquals(str(R.string.alert_data_inconsistency_older, date(januaryDay(20)), 2000), text(ShadowDialog.getLatestDialog(), R.id.message));
        assertEquals(2, lines().length);

        // On January 15, 1500 lies between 1000 on January 10 and 2000 on January 20; after the
        // lower-reading question it is saved as the third line.
        pickDate(service, 2024, 0, 15);             // between the two readings: asked, then saved
        service.findViewById(R.id.button_add).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        assertEquals(3, lines().length);
        assertTrue(lines()[2].startsWith("3|1|0||80.0|0.0|1500|"));
    }

    @Test
    public void savingOpensTheSchedulerOnceAReminderIsDueByOdometerElseTheEventsTab() throws Exception {
        data(event(1, 100, 0, 3000, januaryDay(1), null, null, 0));
        // The reminder is due at 5000 km, and its timestamp of -1 gives no due date, so only the
        // odometer can trigger it.
        ScheduledEvent reminder = new ScheduledEvent();
        reminder.setAction("Oil change");
        reminder.setOdo(5000);
        reminder.setTimestamp(-1);
        Files.write(new File(dir(), "schedules.csv").toPath(), (reminder.CSVSerialize() + "\n").getBytes());

        ServiceEventActivity first = open(ServiceEventActivity.class, null);
        type(first, R.id.editTextPrice, "40");
        click(first, str(R.string.ev_today));
        typeOdo(first, "4999");
        first.findViewById(R.id.button_add).performClick();
        // 4999 is one short of the reminder, so saving returns to the events screen on the service
        // tab.
        Intent next = nextStarted(first);
        assertEquals(EventsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("eventType", -1));

        OtherEventActivity second = open(OtherEventActivity.class, null);
        type(second, R.id.editTextType, "Wash");
        type(second, R.id.editTextPrice, "8");
        click(second, str(R.string.ev_today));
        typeOdo(second, "5000");
        second.findViewById(R.id.button_add).performClick();
        // A reading of exactly 5000 meets the reminder, so the scheduler is started instead, here
        // from the other-event editor.
        assertEquals(SchedulerActivity.class.getName(), nextStarted(second).getComponent().getClassName());
    }

    // ---- helpers ----

    private static <T extends Activity> T open(Class<T> cls, Intent extras) {
        // The extras, if any, are copied into a new intent aimed at the given class, so the
        // caller's intent target is ignored.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), cls);
        if (extras != null) {
            i.putExtras(extras);
        }
        return start(cls, i);
    }

    private static String date(long timestamp) {
        // Dates are formatted by the same utility the app uses, so the comparisons follow the
        // device locale.
        return Utils.getDateAsString(RuntimeEnvironment.getApplication(), timestamp);
    }

    private static EventsActivity openEvents(int tab) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), EventsActivity.class);
        // The tab index travels in the "eventType" extra, the same key the editors set when they
        // return.
        return start(EventsActivity.class, i.putExtra("eventType", tab));
    }

    /** Opens the events screen on a tab and taps "+" in its title bar. */
    private static <T extends Activity> T addFromEvents(int tab, Class<T> editor) {
        EventsActivity events = openEvents(tab);
        events.findViewById(R.id.quick_add_icon).performClick();
        Intent next = nextStarted(events);
        // The started intent must target the expected editor; it is then started as-is, so its
        // extras reach the editor.
        assertEquals(editor.getName(), next.getComponent().getClassName());
        return start(editor, next);
    }

    /** Picks an action (0 edit, 1 delete, 2 clone) from the first row's menu; returns the editor's intent. */
    private static Intent rowMenu(EventsActivity events, int action) {
        // The list belongs to the fragment on the pager's current page, and the menu is opened
        // from the first visible row's icon.
        ListView list = ((ListFragment) events.tabPageAdapter.getRegisteredFragment(events.pager.getCurrentItem()))
                .getListView();
        list.getChildAt(0).findViewById(R.id.icon1).performClick();
        // The first idle lets the menu dialog show; the second lets the chosen action start its
        // intent before it is read.
        idle();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(action);
        idle();
        return nextStarted(events);
    }

    private static NumberPicker picker(Activity a, int id) {
        return (NumberPicker) a.findViewById(id);
    }

    /** The odometer digits as the pickers show them. */
    private static String odo(Activity a) {
        StringBuilder sb = new StringBuilder();
        for (int id : new int[] {R.id.editTextOdo0, R.id.editTextOdo1, R.id.editTextOdo2, R.id.editTextOdo3,
                R.id.editTextOdo4, R.id.editTextOdo5, R.id.editTextOdo6}) {
            // The digits are read from Odo0, the most significant, to Odo6, using each picker's
            // shown text, so the result keeps leading zeros.
            sb.append(picker(a, id).valueText.getText());
        }
        return sb.toString();
    }

    private static void typeOdo(Activity a, String value) {
        click(a, str(R.string.ev_odo_enter));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog is not checked to have closed, so an invalid value leaves the reading
        // unchanged without failing here.
        type(dialog, R.id.odoValue, value);
        dialog.findViewById(R.id.buttonOK).performClick();
    }

    private static void pickDate(Activity a, int year, int month, int day) {
        click(a, str(R.string.ev_pick_date));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        // The positive button applies the date, and idle lets the editor update its field before
        // the next step.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void type(Object root, int id, String value) {
        // The root must be an Activity or a Dialog; anything else fails on the cast.
        View v = root instanceof Activity ? ((Activity) root).findViewById(id) : ((Dialog) root).findViewById(id);
        ((EditText) v).setText(value);
    }

    /** Taps the shown view whose text or description is the given label. */
    private static void click(Activity a, String label) {
        View v = find(a.getWindow().getDecorView(), label);
        // The label is the assertion message, so a failure names the text that was not found among
        // the shown views.
        assertTrue(label, v != null);
        v.performClick();
        idle();
    }

    private static View find(View v, String label) {
        // The search is depth-first and checks the parent before its children, so the first shown
        // view whose description or text matches wins.
        if (v.isShown() && (label.equals(String.valueOf(v.getContentDescription()))
                || v instanceof TextView && label.equals(((TextView) v).getText().toString()))) {
            return v;
        }
        // The loop condition also stops at views that are not groups, so leaves end the recursion.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String text(Object root, int id) {
        View v = root instanceof Activity ? ((Activity) root).findViewById(id) : ((Dialog) root).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private static String str(int id, Object... args) {
        // The arguments fill the format placeholders of the string resource; with none, the plain
        // string comes back.
        return RuntimeEnvironment.getApplication().getString(id, args);
    }
}
