package com.renvitro.android.fuelcosts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.renvitro.android.fuelcosts.tools.Utils;

import org.achartengine.GraphicalView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Run with -Drobolectric.graphicsMode=NATIVE to get a PNG of each chart under the build
 * directory, to be looked at (the native graphics are not there on every platform).
 */
@RunWith(RobolectricTestRunner.class)
public class GraphsTest extends AppTestSupport {

    @Test
    public void nineChartsShowTheDataLegendAndRememberedChoice() throws Exception {
        writeData(StatisticsTest.EVENTS);
        MainActivity main = start(MainActivity.class, launchSplash());
        GraphsActivity graphs = openGraphs(main);
        Spinner spinner = graphs.findViewById(R.id.spinner);
        assertEquals(9, spinner.getCount());
        // the first chart is shown at once; its x labels are dates in the system's short format
        String pattern = Utils.getDateFormatString(graphs);
        assertEquals(((SimpleDateFormat) android.text.format.DateFormat.getDateFormat(graphs)).toPattern(), pattern);
        assertDrawn(graphs, 0, "1.5", "1.6", "0.8", "0.9", new SimpleDateFormat(pattern).format(millis("2023-05-10")));
        assertEquals(Arrays.asList("LPG", "Diesel", str(R.string.graph_fuel_price_min), str(R.string.graph_fuel_price_max)), legend(graphs));
        // a date format chosen in the settings is used instead
        prefs().setDateFormat("yyyy-MM-dd");
        // consumption of each full tank: 30 l / 500 km, 35 / 500, 20 / 400, 25 / 400
        assertDrawn(graphs, 1, "6", "7", "5", "6.25", "2023-05-10");
        assertDrawn(graphs, 2, "56", "30", "80.5", "40", "12/2022", "5/2023");
        assertDrawn(graphs, 3, "105", "120", "94.5", "50", "2022", "2023");
        assertDrawn(graphs, 4, str(R.string.graph_costs_layout_fuelcosts) + " [44.33%]",
                str(R.string.graph_costs_layout_servicecosts) + " [44.56%]", "Parking " + str(R.string.graph_costs_layout_costs) + " [11.11%]");
        assertDrawn(graphs, 5, "700", "300", "500", "400");
        assertDrawn(graphs, 6, "700", "1200", "2022", "2023");
        assertEquals(Arrays.asList(str(R.string.graph_distance_distance) + " [km]"), legend(graphs));
        assertEquals(Arrays.asList("Diesel", "3", graphs.getString(R.string.label_stat_perc_of_refuel_events, "60.00"),
                "105.00 l", graphs.getString(R.string.label_stat_perc_of_total_volume, "70.00"),
                "161.00 EUR", graphs.getString(R.string.label_stat_perc_of_fuel_costs, "80.70")), usage(graphs, 7).subList(0, 7));
        assertEquals(Arrays.asList("Shell", "3", graphs.getString(R.string.label_stat_perc_of_refuel_events, "60.00"),
                "95.00 l", graphs.getString(R.string.label_stat_perc_of_total_volume, "63.33"),
                "132.00 EUR", graphs.getString(R.string.label_stat_perc_of_fuel_costs, "66.17"), "Aral"), usage(graphs, 8).subList(0, 8));
        assertEquals(View.GONE, graphs.findViewById(R.id.toolboxLayout).getVisibility());

        // the last chart comes back when the graphs are opened again
        graphs = openGraphs(main);
        assertEquals(8, spinner(graphs).getSelectedItemPosition());
        assertEquals("Shell", ((TextView) graphs.findViewById(R.id.gsChartStation)).getText().toString());

        // the legend closes with its button and opens again with the info icon
        select(graphs, 3);
        View toolbox = graphs.findViewById(R.id.toolboxLayout);
        View info = graphs.findViewById(R.id.imgInfo);
        assertEquals(View.VISIBLE, toolbox.getVisibility());
        assertEquals(View.GONE, info.getVisibility());
        ((ViewGroup) toolbox).getChildAt(1).performClick();
        assertEquals(View.GONE, toolbox.getVisibility());
        assertEquals(View.VISIBLE, info.getVisibility());
        info.performClick();
        assertEquals(View.VISIBLE, toolbox.getVisibility());
        assertEquals(Arrays.asList(str(R.string.graph_costs_fuel), str(R.string.graph_costs_service),
                str(R.string.graph_costs_other), str(R.string.graph_costs_earnings)), legend(graphs));
        shot(graphs, "yearly_costs");
    }

    @Test
    public void withoutDataEachChartShowsItsMessage() throws Exception {
        writeData();
        GraphsActivity graphs = openGraphs(start(MainActivity.class, launchSplash()));
        int[] messages = { R.string.graph_fuel_price_unavailable, R.string.graph_fuel_consumption_unavailable,
            R.string.graph_costs_unavailable, R.string.graph_costs_unavailable, R.string.graph_costs_layout_unavailable,
            R.string.graph_costs_unavailable, R.string.graph_costs_unavailable, R.string.graph_usage_unavailable,
            R.string.graph_usage_unavailable };
        for (int i = 0; i < messages.length; i++) {
            select(graphs, i);
            assertEquals(str(messages[i]), ((TextView) graphs.findViewById(R.id.textDetail)).getText().toString());
        }
        shot(graphs, "no_data");
    }

    @Test
    public void singleRefuelGivesOnlyTheChartsItCanFill() throws Exception {
        writeData("0|2023-05-10|Diesel|60|40|10000|1|Shell");
        GraphsActivity graphs = openGraphs(start(MainActivity.class, launchSplash()));
        // a line needs two refuels of a fuel type, or two full-tank intervals
        assertEquals(str(R.string.graph_fuel_price_unavailable), ((TextView) graphs.findViewById(R.id.textDetail)).getText().toString());
        select(graphs, 1);
        assertEquals(str(R.string.graph_fuel_consumption_unavailable), ((TextView) graphs.findViewById(R.id.textDetail)).getText().toString());
        // one month or year of data gets an empty one after it, and nothing before
        List<String> texts = assertDrawn(graphs, 2, "60", "5/2023", "6/2023");
        assertTrue(texts.toString(), !texts.contains("4/2023"));
        texts = assertDrawn(graphs, 3, "60", "2023", "2024");
        assertTrue(texts.toString(), !texts.contains("2022"));
        assertDrawn(graphs, 4, str(R.string.graph_costs_layout_fuelcosts) + " [100.00%]");
    }

    @Test
    public void yearlyDistanceLeavesOutEventsWithoutOdometer() throws Exception {
        writeData("0|2022-05-10|Diesel|60|40|10000|1|Shell", "0|2022-09-10|Diesel|60|40|10500|1|Shell",
                "2|2023-02-15|Parking|30|0|-1|0|", "0|2024-03-10|Diesel|60|40|11000|1|Shell");
        GraphsActivity graphs = openGraphs(start(MainActivity.class, launchSplash()));
        // 500 km in 2022, none in 2023, 500 km in 2024
        List<String> texts = assertDrawn(graphs, 6, "2022", "2023", "2024");
        assertEquals(Arrays.asList("500", "0", "500"), texts.subList(texts.indexOf("2024") + 1, texts.size()));
    }

    // ---------------------------------------------------------------- helpers

    private static Spinner spinner(GraphsActivity graphs) {
        return graphs.findViewById(R.id.spinner);
    }

    /** Picks the chart at the given position of the spinner, as its drop-down does. */
    private static void select(GraphsActivity graphs, int position) {
        spinner(graphs).setSelection(position);
        idle();
        assertEquals(position, prefs().getLastChart());
    }

    /**
     * Picks the chart, draws it and checks that the given texts are among those drawn; saves a
     * PNG of the screen to be looked at and returns the texts.
     */
    private static List<String> assertDrawn(GraphsActivity graphs, int position, String... expected) throws Exception {
        select(graphs, position);
        View chart = ((ViewGroup) graphs.findViewById(R.id.layout)).getChildAt(0);
        assertTrue(chart instanceof GraphicalView);
        final List<String> texts = new ArrayList<>();
        Bitmap bitmap = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(bitmap) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
                super.drawText(text, x, y, paint);
            }
        });
        for (String text : expected) {
            assertTrue(text + " in " + texts, texts.contains(text));
        }
        shot(graphs, "chart" + position);
        return texts;
    }

    /** Picks a usage chart and returns the texts of its rows. */
    private static List<String> usage(GraphsActivity graphs, int position) throws Exception {
        select(graphs, position);
        List<String> texts = new ArrayList<>();
        texts(graphs.findViewById(R.id.parentLayout), texts);
        shot(graphs, "chart" + position);
        return texts;
    }

    private static List<String> legend(GraphsActivity graphs) {
        List<String> texts = new ArrayList<>();
        texts(graphs.findViewById(R.id.legend_layout), texts);
        return texts;
    }

    private static void texts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Taps the Graphs icon of Main (opened from the splash) and opens the screen it starts. */
    private static GraphsActivity openGraphs(MainActivity main) {
        tapIcon(main, R.id.imageGraphs);
        Intent intent = nextStarted(main);
        assertEquals(GraphsActivity.class.getName(), intent.getComponent().getClassName());
        return start(GraphsActivity.class, intent);
    }

    /** Saves a PNG of the screen under the build directory, to be looked at, in native graphics. */
    private static void shot(Activity activity, String name) throws Exception {
        if (!"NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            return;
        }
        // lets the legend's slide-in finish first
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("build.dir", "target"), "graphs");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
