/*
 * Robolectric tests of the statistics screen and of the StatisticsHolder behind it, run on a fixed
 * set of events whose figures can be worked out by hand. Each test writes its events through
 * writeData first. It then either reaches the screen the way a user does (splash, Main, the
 * Statistics icon) or builds a StatisticsHolder directly, calls compute and reads its entries. The
 * rows helper turns the list adapter into a map keyed by heading path, so each assertion names a
 * figure by its headings rather than by its position. Export tests go through the export helper,
 * which polls for the finishing toast and then expects exactly one file of that type in the export
 * directory.
 */
package com.renvitro.android.fuelcosts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvitro.android.fuelcosts.data.EventList;
import com.renvitro.android.fuelcosts.data.StatisticsEntry;
import com.renvitro.android.fuelcosts.data.StatisticsHolder;
import com.renvitro.android.fuelcosts.data.TypeCostsEntry;
import com.renvitro.android.fuelcosts.file.FileData;
import com.renvitro.android.fuelcosts.file.FileUtils;
import com.renvitro.android.fuelcosts.tools.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest extends AppTestSupport {

    /** type|date|type text|price|volume|odo|full|station, oldest first; the graphs use them too. */
    static final String[] EVENTS = {
        "0|2022-10-10|Diesel|60|40|10000|1|Shell",
        "0|2022-12-10|Diesel|45|30|10500|1|Aral",
        "1|2022-12-20|Oil change|120|0|10700|0|",
        "0|2023-02-10|Diesel|56|35|11000|1|Shell",
        "2|2023-02-15|Parking|30|0|-1|0|",
        "0|2023-03-10|LPG|16|20|11400|1|Shell",
        "1|2023-03-20|Tyres|80.5|0|11500|0|",
        "0|2023-05-10|LPG|22.5|25|11800|1|Aral",
        "2|2023-05-15|Parking|20|0|11900|0|",
        "2|2023-05-20|Carpool|-40|0|-1|0|",
    };

    @Test
    public void statisticsSectionsAndRememberedRange() throws Exception {
        // Written before the splash is launched, so the screens opened next start from these ten
        // events.
        writeData(EVENTS);
        MainActivity main = start(MainActivity.class, launchSplash());
        StatisticsActivity stats = openStatistics(main);
        // The map is a snapshot of the adapter at the time of the call, so it is read again after
        // every range change.
        Map<String, String> rows = rows(stats);
        // totals: costs 199.50 fuel + 200.50 service + 50 other; earnings 40; 10000 to 11900 km
        assertEquals("450.00 EUR", rows.get(key(R.string.label_stat_globals, R.string.label_stat_totals, R.string.label_stat_totalvehiclecosts)));
        assertEquals("40.00 EUR", rows.get(key(R.string.label_stat_globals, R.string.label_stat_totals, R.string.label_stat_totalearnings)));
        // The two -1 odometer values are left out: the distance runs from the first reading,
        // 10000, to the last one, 11900.
        assertEquals("1900 km", rows.get(key(R.string.label_stat_globals, R.string.label_stat_totals, R.string.label_stat_totaldistance)));
        // All ten events count, including the parking event without an odometer value and the
        // Carpool earning.
        assertEquals("10", rows.get(key(R.string.label_stat_globals, R.string.label_stat_totals, R.string.label_stat_totalevents)));
        // fuel: 110 l after the first full tank over 1800 km; 150 l for 199.50 in 5 refuels
        assertEquals("bar 44", rows.get(str(R.string.label_stat_fuelstats) + "/" + str(R.string.label_stat_totals) + "/"
                + stats.getString(R.string.label_stat_perc_of_total_costs, "44.33")));
        // The share row above is 199.50 / 450 = 44.33 %, shown as bar 44. The 110 l here are 30 +
        // 35 + 20 + 25 over 10000 to 11800 km, and 110 / 1800 * 100 = 6.11.
        assertEquals("6.11 l/100km", rows.get(key(R.string.label_stat_fuelstats, R.string.label_stat_averages, R.string.label_stat_averageconsumption)));
        // 199.50 spread over five refuels is 39.90.
        assertEquals("39.90 EUR", rows.get(key(R.string.label_stat_fuelstats, R.string.label_stat_averages, R.string.label_stat_averagerefuelprice)));
        // The 1800 km over the four intervals between the five refuels give 450 km each.
        assertEquals("450 km", rows.get(key(R.string.label_stat_fuelstats, R.string.label_stat_averages, R.string.label_stat_averagedistperrefuel)));
        // The cheapest unit price is the first LPG fill, 16 / 20 = 0.80; the Diesel fills come to
        // 1.50, 1.50 and 1.60.
        assertEquals("0.80 EUR / l", rows.get(key(R.string.label_stat_fuelstats, R.string.label_stat_minmax, R.string.label_stat_minpricepervolumeunit)));
        // Both Diesel gaps, 10000 to 10500 and 10500 to 11000, are 500 km; the later gaps are 400
        // km.
        assertEquals("500 km", rows.get(key(R.string.label_stat_fuelstats, R.string.label_stat_minmax, R.string.label_stat_maxdistbetweenrefuels)));
        // per fuel type: the LPG fill after a Diesel full tank closes a Diesel interval (85 l / 1400 km)
        String diesel = str(R.string.label_stat_fuelstats) + "/\"Diesel\" " + str(R.string.label_stat_events) + "/";
        // A per-type heading quotes the fuel type as the events spell it and adds the events
        // label.
        String lpg = str(R.string.label_stat_fuelstats) + "/\"LPG\" " + str(R.string.label_stat_events) + "/";
        // 30 + 35 l of Diesel plus the 20 l LPG fill that closes the interval make 85 l over 10000
        // to 11400 km, and 85 / 1400 * 100 = 6.07.
        assertEquals("6.07 l/100km", rows.get(diesel + str(R.string.label_stat_averageconsumption)));
        // 60 + 45 + 56 = 161.
        assertEquals("161.00 EUR", rows.get(diesel + str(R.string.label_stat_totalfuelcosts)));
        // 105 of the 150 litres are Diesel, which is 70 %.
        assertEquals("bar 70", rows.get(diesel + stats.getString(R.string.label_stat_perc_of_total_volume, "70.00")));
        // 25 l over 11400 to 11800 km is 6.25.
        assertEquals("6.25 l/100km", rows.get(lpg + str(R.string.label_stat_averageconsumption)));
        // 22.5 / 25 = 0.90.
        assertEquals("0.90 EUR / l", rows.get(lpg + str(R.string.label_stat_maxpricepervolumeunit)));
        // services and other events
        assertEquals("100.25 EUR", rows.get(key(R.string.label_stat_servicestats, R.string.label_stat_averages, R.string.label_stat_averageserviceprice)));
        // The service average is (120 + 80.50) / 2 = 100.25; the minimum is the tyres at 80.50.
        assertEquals("80.50 EUR", rows.get(key(R.string.label_stat_servicestats, R.string.label_stat_minmax, R.string.label_stat_minserviceprice)));
        // The Carpool -40 is no cost, so the other costs are the two parking events, 30 + 20.
        assertEquals("50.00 EUR", rows.get(key(R.string.label_stat_otherstats, R.string.label_stat_totals, R.string.label_stat_totalcosts)));
        // Other-event types appear upper-cased in their headings, unlike the fuel types above.
        assertEquals("20.00 EUR", rows.get(str(R.string.label_stat_otherstats) + "/\"PARKING\" " + str(R.string.label_stat_events) + "/" + str(R.string.label_stat_minprice)));
        assertEquals("40.00 EUR", rows.get(str(R.string.label_stat_otherstats) + "/\"CARPOOL\" " + str(R.string.label_stat_events) + "/" + str(R.string.label_stat_totalearnings)));

        // a tap on a value row shows it in a dialog
        ListView list = stats.findViewById(R.id.itemList);
        // Children 0 and 1 are the first two headings, so the third child is the first value row,
        // the total vehicle costs.
        View valueRow = list.getChildAt(2);
        valueRow.performClick();
        Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals("450.00 EUR", ((TextView) detail.findViewById(R.id.message)).getText().toString());
        detail.findViewById(R.id.neutralButton).performClick();

        // From 1 Feb 2023 to 31 Mar 2023: Diesel 35 l, LPG 20 l, one service, one parking
        pickDate(stats, R.id.buttonFrom, 2023, 1, 1);
        // Months count from 0, as in the Android date picker: From above was set with 1, February,
        // and To here with 2, March.
        pickDate(stats, R.id.buttonTo, 2023, 2, 31);
        // Four events fall in the range: Diesel on 10 Feb, parking on 15 Feb, LPG on 10 Mar and
        // tyres on 20 Mar.
        assertEquals(stats.getString(R.string.label_event_count, 4L), text(stats, R.id.eventCount));
        // Setting a bound shows its clear button.
        assertEquals(View.VISIBLE, stats.findViewById(R.id.cancelButtonTo).getVisibility());
        rows = rows(stats);
        // 56 + 30 + 16 + 80.50 = 182.50.
        assertEquals("182.50 EUR", rows.get(key(R.string.label_stat_globals, R.string.label_stat_totals, R.string.label_stat_totalvehiclecosts)));
        // Only the LPG fill closes an interval inside the range: 20 l over 11000 to 11400 km is
        // 5.00.
        assertEquals("5.00 l/100km", rows.get(key(R.string.label_stat_fuelstats, R.string.label_stat_averages, R.string.label_stat_averageconsumption)));
        // The stored From lies 12 hours before the instant millis gives for 1 Feb. The stored To
        // ends one millisecond before the same shift applied to 1 Apr, so the whole of 31 Mar is
        // inside the range.
        long from = millis("2023-02-01") - 12 * 3600000L;
        long to = millis("2023-04-01") - 12 * 3600000L - 1;
        // The range is kept in the preferences, where a new statistics screen can find it.
        assertEquals(from, prefs().getStatRangeFrom());
        assertEquals(to, prefs().getStatRangeTo());

        // opened again, the range is still there
        stats = openStatistics(main);
        // Main's icon started a new statistics activity above, so the dates and the count shown
        // here are the stored ones.
        assertEquals(Utils.getDateAsString(stats, from), text(stats, R.id.buttonFrom));
        assertEquals(Utils.getDateAsString(stats, to), text(stats, R.id.buttonTo));
        assertEquals(stats.getString(R.string.label_event_count, 4L), text(stats, R.id.eventCount));
        assertTrue(text(stats, R.id.header1).contains(Utils.getDateAsString(stats, from)));

        // clearing From leaves everything up to 31 Mar 2023
        stats.findViewById(R.id.cancelButtonFrom).performClick();
        // With no lower bound, the button shows the unset label and the clear button hides itself.
        assertEquals(str(R.string.label_stat_range_unset), text(stats, R.id.buttonFrom));
        assertEquals(View.INVISIBLE, stats.findViewById(R.id.cancelButtonFrom).getVisibility());
        // Without From, the seven events from 10 Oct 2022 up to 20 Mar 2023 count.
        assertEquals(stats.getString(R.string.label_event_count, 7L), text(stats, R.id.eventCount));
        // A cleared bound is stored as 0, the value the holder tests pass to take every event.
        assertEquals(0L, prefs().getStatRangeFrom());
    }

    @Test
    public void exportCsvAndHtmlThenShare() throws Exception {
        writeData(EVENTS);
        StatisticsActivity stats = openStatistics(start(MainActivity.class, launchSplash()));
        View toolbox = stats.findViewById(R.id.toolboxLayout);

        // asked first; No writes nothing
        toolbox.findViewWithTag("csv").performClick();
        // No must write nothing, since the export helper below expects exactly one csv file in the
        // export directory.
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        File csv = export(stats, "csv");
        String text = new String(Files.readAllBytes(csv.toPath()), "UTF-8");
        // Each CSV row has four fields; the vehicle line puts name, brand, model and plate in the
        // first and leaves three empty.
        assertTrue(text, text.contains("\nGolf - VW Golf 7, AB-123;;;\n"));
        // Value rows leave the two heading columns empty and hold description and value in the
        // last two.
        assertTrue(text, text.contains("\n;;" + str(R.string.label_stat_totalvehiclecosts) + ";450.00 EUR\n"));
        assertTrue(text, text.contains("\n;;" + str(R.string.label_stat_averageconsumption) + ";6.11 l/100km\n"));

        File html = export(stats, "html");
        text = new String(Files.readAllBytes(html.toPath()), "UTF-8");
        // One HTML document framed by html tags, with each figure as a table row of description
        // and value.
        assertTrue(text, text.startsWith("<html>") && text.trim().endsWith("</html>"));
        assertTrue(text, text.contains(str(R.string.label_stat_totalvehiclecosts) + "</td><td>450.00 EUR</td>"));

        // Share lists both files; the picked one is sent through the FileProvider
        ArrayList<View> share = new ArrayList<>();
        // Share is found by its visible label, while the export buttons are found by their tags.
        toolbox.findViewsWithText(share, str(R.string.label_button_share), View.FIND_VIEWS_WITH_TEXT);
        share.get(0).performClick();
        Dialog selector = ShadowDialog.getLatestDialog();
        ListView files = selector.findViewById(R.id.fileList);
        // Stays -1 until the csv file is seen; the loop also checks that the list holds only the
        // parent-folder entry and the two files just written.
        int position = -1;
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            String name = ((FileData) files.getAdapter().getItem(i)).getFileName();
            if (name.equals(csv.getName())) {
                position = i;
            }
            assertTrue(name, name.equals("../") || name.equals(csv.getName()) || name.equals(html.getName()));
        }
        // Clicks through the adapter's own view and id for that position, as a tap on the row
        // would.
        files.performItemClick(files.getAdapter().getView(position, null, files), position, files.getAdapter().getItemId(position));
        selector.findViewById(R.id.fileSaveLoad).performClick();
        // Sharing starts a chooser that wraps the actual ACTION_SEND intent.
        Intent chooser = nextStarted(stats);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/csv", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file goes out as a content URI under the app's FileProvider authority, not as a file
        // path.
        assertEquals("content", uri.getScheme());
        assertEquals("com.renvitro.android.fuelcosts.provider", uri.getAuthority());
        assertTrue(uri.toString(), uri.getPath().endsWith("/" + csv.getName()));
        assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(csv.getName()));
    }

    @Test
    public void holderFiguresOnKnownData() throws Exception {
        writeData(EVENTS);
        // The intent it returns is not used here; the holder below is built without any screen.
        launchSplash();
        Context context = RuntimeEnvironment.getApplication();
        // 0 for both bounds takes every event, as the totals expected below show.
        StatisticsHolder holder = new StatisticsHolder(0L, 0L);
        holder.compute();
        // each fuel, service and other type with its costs; earnings only count as no costs
        Map<String, Double> costs = new HashMap<>();
        // Keyed by type label, so two entries with the same label would keep only the later costs.
        for (TypeCostsEntry entry : holder.retrieveCostsLayout(context)) {
            costs.put(entry.getType(), entry.getCosts());
        }
        Map<String, Double> expected = new HashMap<>();
        expected.put(str(R.string.graph_costs_layout_fuelcosts), 199.5);
        expected.put(str(R.string.graph_costs_layout_servicecosts), 200.5);
        expected.put("Parking " + str(R.string.graph_costs_layout_costs), 50.0);
        // The Carpool -40 is earnings, so its costs are 0, not -40.
        expected.put("Carpool " + str(R.string.graph_costs_layout_costs), 0.0);
        assertEquals(expected, costs);

        // full 40 l at 1000 km, 20 l at 1300, full 30 l at 1600: the fuel after the first full
        // tank, 50 l over 600 km
        writeData("0|2023-01-01|Diesel|60|40|1000|1|", "0|2023-01-10|Diesel|30|20|1300|0|",
                "0|2023-01-20|Diesel|45|30|1600|1|");
        // (20 + 30) l / (1600 - 1000) km * 100 = 8.33; the 40 l of the first full tank is not
        // counted.
        assertEquals("8.33 l/100km", consumption(context));
        // last refuel not a full tank: the fuel before the last refuel, 90 l over 900 km
        writeData("0|2023-01-01|Diesel|60|40|1000|1|", "0|2023-01-10|Diesel|30|20|1300|0|",
                "0|2023-01-20|Diesel|45|30|1600|1|", "0|2023-01-30|Diesel|15|10|1900|0|");
        // Unlike the case above, the first full tank's 40 l now counts and the trailing 10 l does
        // not: 40 + 20 + 30 = 90.
        assertEquals("10.00 l/100km", consumption(context));
    }

    @Test
    public void refuelWithoutVolumeLeavesTheUnitPricesAlone() throws Exception {
        // Diesel at 1.50 and 1.60 EUR / l, with a refuel in between that has a price but no
        // volume; LPG at 0.80 and 0.90
        writeData("0|2023-01-01|Diesel|60|40|1000|1|", "0|2023-01-10|Diesel|5|0|1100|0|",
                "0|2023-01-20|Diesel|48|30|1600|1|", "0|2023-02-01|LPG|16|20|1900|1|",
                "0|2023-02-10|LPG|22.5|25|2200|1|");
        // The events were written before the launch, as in the other tests.
        launchSplash();
        StatisticsHolder holder = new StatisticsHolder(0L, 0L);
        holder.compute();
        // Each list collects every matching row: one overall and one per fuel type.
        List<String> min = new ArrayList<>();
        List<String> max = new ArrayList<>();
        for (StatisticsEntry entry : holder.retrieve(RuntimeEnvironment.getApplication())) {
            if (entry.getDescr().equals(str(R.string.label_stat_minpricepervolumeunit))) {
                min.add(entry.getStringValue());
            } else if (entry.getDescr().equals(str(R.string.label_stat_maxpricepervolumeunit))) {
                max.add(entry.getStringValue());
            }
        }
        // overall, for Diesel and for LPG
        Collections.sort(min);
        Collections.sort(max);
        // The 5 EUR refuel with 0 l gives no unit price. Diesel stays at 60 / 40 = 1.50 and 48 /
        // 30 = 1.60, and LPG at 16 / 20 = 0.80 and 22.5 / 25 = 0.90.
        assertEquals(Arrays.asList("0.80 EUR / l", "0.80 EUR / l", "1.50 EUR / l"), min);
        assertEquals(Arrays.asList("0.90 EUR / l", "1.60 EUR / l", "1.60 EUR / l"), max);
    }

    @Test
    public void csvExportKeepsTheColumnsOfAFuelTypeWithASemicolon() throws Exception {
        // The semicolon in the fuel type name is also the CSV separator.
        writeData("0|2023-01-01|Diesel; B7|60|40|1000|1|Shell", "0|2023-01-20|Diesel; B7|48|30|1600|1|Shell",
                "0|2023-02-01|LPG|16|20|1900|1|Shell");
        StatisticsActivity stats = openStatistics(start(MainActivity.class, launchSplash()));
        List<String> lines = Files.readAllLines(export(stats, "csv").toPath());
        // The heading row carries the type with its semicolon dropped.
        assertTrue(lines.toString(), lines.contains(";Diesel B7 " + str(R.string.label_stat_events) + ";;"));
        for (String line : lines) {
            // The limit -1 keeps trailing empty fields, so a row such as ";name;;" still splits
            // into four.
            assertTrue(line, line.isEmpty() || line.split(";", -1).length == 4);   // progress rows are empty
        }
    }

    // ---------------------------------------------------------------- helpers

    /** Average consumption that the statistics give for the events now in events_0.csv. */
    private static String consumption(Context context) {
        // EventList is initialised again before every computation, so the holder works on the
        // events just written by writeData.
        EventList.init(context, 0, true);
        StatisticsHolder holder = new StatisticsHolder(0L, 0L);
        holder.compute();
        List<StatisticsEntry> entries = holder.retrieve(context);
        for (StatisticsEntry entry : entries) {
            if (entry.getDescr().equals(str(R.string.label_stat_averageconsumption))) {
                return entry.getStringValue();
            }
        }
        // null when no such row exists, so the caller's assertEquals fails and shows the expected
        // text.
        return null;
    }

    /** Confirms the export of the given type, waits for it and returns the file it wrote. */
    private static File export(StatisticsActivity stats, String type) throws Exception {
        // The toolbox buttons are tagged with the export type, "csv" or "html".
        stats.findViewById(R.id.toolboxLayout).findViewWithTag(type).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirmation names the type it is about to write.
        assertTrue(((TextView) confirm.findViewById(R.id.message)).getText().toString().contains(type));
        confirm.findViewById(R.id.positiveButton).performClick();
        String done = null;
        // Up to 200 polls of 50 ms, about 10 s; each poll runs the looper and checks whether the
        // latest toast names a file with this extension.
        for (int i = 0; i < 200 && done == null; i++) {
            Thread.sleep(50);
            idle();
            String toast = toast();
            done = toast != null && toast.contains("." + type) ? toast : null;
        }
        // Export files are named fcstat_ followed by two six-digit groups. Exactly one per type
        // must exist, so a test exports each type only once.
        File[] files = FileUtils.getApplicationExportDir(stats).listFiles((d, name) -> name.matches("fcstat_\\d{6}_\\d{6}\\." + type));
        assertEquals(1, files.length);
        // done stays null if no toast came in time, so this also fails on a timeout.
        assertEquals(stats.getString(R.string.msg_export_success, files[0].getName()), done);
        return files[0];
    }

    /** Taps a range button and sets the given day in the date picker it opens. */
    private static void pickDate(StatisticsActivity stats, int buttonId, int year, int month, int day) {
        stats.findViewById(buttonId).performClick();
        // Runs the looper so that the dialog the click opens exists before it is fetched.
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Taps the Statistics icon of Main (opened from the splash) and opens the screen it starts. */
    private static StatisticsActivity openStatistics(MainActivity main) {
        tapIcon(main, R.id.imageStatistics);
        Intent intent = nextStarted(main);
        assertEquals(StatisticsActivity.class.getName(), intent.getComponent().getClassName());
        return start(StatisticsActivity.class, intent);
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String text(StatisticsActivity stats, int id) {
        return ((TextView) stats.findViewById(id)).getText().toString();
    }

    private static String key(int heading1, int heading2, int descr) {
        return str(heading1) + "/" + str(heading2) + "/" + str(descr);
    }

    /**
     * The rows of the statistics list as "heading1/heading2/description" to the value shown
     * ("bar N" for a progress row).
     */
    private static Map<String, String> rows(StatisticsActivity stats) {
        ListView list = stats.findViewById(R.id.itemList);
        Adapter adapter = list.getAdapter();
        Map<String, String> rows = new LinkedHashMap<>();
        // h1 and h2 hold the current headings; a new first-level heading clears h2.
        String h1 = "";
        String h2 = "";
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            String descr = ((TextView) row.findViewById(R.id.textDescr)).getText().toString();
            // The row kind comes from the adapter item, not from the view.
            int type = ((StatisticsEntry) adapter.getItem(i)).getType();
            if (type == StatisticsEntry.STAT_TYPE_HEADING1) {
                h1 = descr;
                h2 = "";
            } else if (type == StatisticsEntry.STAT_TYPE_HEADING2) {
                h2 = descr;
            } else if (type == StatisticsEntry.STAT_TYPE_VALUE) {
                // A later row with the same path replaces the earlier one in the map.
                rows.put(h1 + "/" + h2 + "/" + descr, ((TextView) row.findViewById(R.id.textValue)).getText().toString());
            } else {
                // Any other kind is a progress row, whose value is its bar's progress, e.g. "bar
                // 70".
                rows.put(h1 + "/" + h2 + "/" + descr,
                        "bar " + ((ProgressBar) row.findViewById(R.id.statistics_progressbar)).getProgress());
            }
        }
        return rows;
    }
}
