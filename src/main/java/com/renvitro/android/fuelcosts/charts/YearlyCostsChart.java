/*
 * Builds a bar chart of money spent and earned per calendar year for the events held in EventList.
 * processEvents runs once per category. It sums prices into one shared costsMap whose keys combine
 * the event type and the year, and it widens the minTime/maxTime range. getChart then walks each
 * year from the earliest kept event to the latest, reads four keys per year into four series, and
 * hands the dataset and renderer to ChartFactory. Legend items are added during getChart, so
 * getLegend is empty until getChart has run.
 */
package com.renvitro.android.fuelcosts.charts;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import com.renvitro.android.fuelcosts.Preferences;
import com.renvitro.android.fuelcosts.R;
import com.renvitro.android.fuelcosts.data.Event;
import com.renvitro.android.fuelcosts.data.EventList;
import com.renvitro.android.fuelcosts.exception.DataUnavailableException;
import com.renvitro.android.fuelcosts.tools.Constants;
import com.renvitro.android.fuelcosts.tools.Utils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Bar chart showing yearly costs.
 */
public class YearlyCostsChart extends AbstractChart {

    /**
     * The x range starts this many slots before the last index, so only the latest six years fall
     * inside it; shorter spans start at -1 instead.
     */
    static final int DISPLAY_BAR_COUNT = 6;
    /**
     * Yearly totals for all four categories in one map, keyed by getDateString from event type and
     * year; the map is recreated on each getChart call.
     */
    HashMap<String, Double> costsMap = null;
    List<ChartLegendItem> legendItems = new LinkedList<ChartLegendItem>();
    long minTime = Constants.TIME_UNDEFINED; // unset: Utils.getMin(long) skips negative values, so 0 would stay the minimum
    /**
     * Latest timestamp of a kept event; with minTime it decides the first and last year on the x
     * axis.
     */
    long maxTime = 0;
    /**
     * Largest unrounded yearly total over all categories; it sets the top of the y range.
     */
    double maxCosts = 0;

    /**
     * Refuses construction when EventList has no events, so callers handle
     * DataUnavailableException rather than receiving a chart; getChart does not repeat this check.
     */
    public YearlyCostsChart() throws DataUnavailableException {
        // Need to have at least one data element to show chart
        if(EventList.size() <= 0) {
            throw new DataUnavailableException();
        }
    }

    @Override
    public GraphicalView getChart(Context context) {
        Context appContext = context.getApplicationContext();
        Preferences appPreferences = Preferences.getInstance(appContext);
        // The currency abbreviation is used only in the y-axis title.
        String currencyAbbreviation = appPreferences.getCurrency();
        costsMap = new HashMap<String, Double>();

        // Calculate total costs per year
        processEvents(Event.EVENT_TYPE_REFUEL);
        processEvents(Event.EVENT_TYPE_SERVICE);
        processEvents(Event.EVENT_TYPE_OTHER);
        // All four calls must finish before minTime and maxTime are read into firstDate and
        // lastDate below, because each call updates them.
        processEvents(Event.EVENT_TYPE_PROFIT); // profits

        // Set up renderer, show grid, label alignments, etc.
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        renderer.setXLabels(12);
        renderer.setYLabels(10);
        renderer.setShowGrid(true);
        renderer.setFitLegend(true);
        renderer.setXLabelsAlign(Paint.Align.CENTER);
        renderer.setYLabelsAlign(Paint.Align.RIGHT);
        renderer.setMargins(getMargins(context));

        // Colors
        SimpleSeriesRenderer fuelRenderer = new SimpleSeriesRenderer();
        fuelRenderer.setColor(context.getResources().getColor(R.color.app_blue));
        fuelRenderer.setDisplayChartValues(true);
        fuelRenderer.setChartValuesTextSize(context.getResources().getDimension(R.dimen.bar_graph_values_text_size));
        // Renderers are added without an index, so they take positions 0 to 3 in call order. That
        // order must stay fuel, service, other, profit to match the dataset indices set further
        // down, which decide each bar's colour.
        renderer.addSeriesRenderer(fuelRenderer);
        SimpleSeriesRenderer serviceRenderer = new SimpleSeriesRenderer();
        serviceRenderer.setColor(context.getResources().getColor(R.color.app_mild_orange));
        serviceRenderer.setDisplayChartValues(true);
        serviceRenderer.setChartValuesTextSize(context.getResources().getDimension(R.dimen.bar_graph_values_text_size));
        renderer.addSeriesRenderer(serviceRenderer);
        SimpleSeriesRenderer otherRenderer = new SimpleSeriesRenderer();
        otherRenderer.setColor(context.getResources().getColor(R.color.app_mild_red));
        otherRenderer.setDisplayChartValues(true);
        otherRenderer.setChartValuesTextSize(context.getResources().getDimension(R.dimen.bar_graph_values_text_size));
        renderer.addSeriesRenderer(otherRenderer);
        SimpleSeriesRenderer profitRenderer = new SimpleSeriesRenderer();
        profitRenderer.setColor(context.getResources().getColor(R.color.app_mild_green));
        profitRenderer.setDisplayChartValues(true);
        profitRenderer.setChartValuesTextSize(context.getResources().getDimension(R.dimen.bar_graph_values_text_size));
        renderer.addSeriesRenderer(profitRenderer);

        XYSeries fuelSeries = new XYSeries(context.getResources().getString(R.string.graph_costs_fuel));
        XYSeries serviceSeries = new XYSeries(context.getResources().getString(R.string.graph_costs_service));
        XYSeries otherSeries = new XYSeries(context.getResources().getString(R.string.graph_costs_other));
        XYSeries profitSeries = new XYSeries(context.getResources().getString(R.string.graph_costs_earnings));

        // Only the year of these calendars is compared, so firstDate keeps minTime's month and day
        // while the loop steps a year at a time. Events in three consecutive years give three
        // slots.
        Calendar firstDate = Calendar.getInstance();
        firstDate.setTimeInMillis(minTime);
        Calendar lastDate = Calendar.getInstance();
        lastDate.setTimeInMillis(maxTime);

        Double currentVal;
        int index = 0;
        // This overrides the 12 set above, so numeric x labels are off and only the year strings
        // added with addXTextLabel are shown.
        renderer.setXLabels(0);
        // Go through dates
        while(true) {
            // Process fuel costs
            currentVal = costsMap.get(getDateString(firstDate, Event.EVENT_TYPE_REFUEL));
            // Each series reads its own key for the same year; the refuel key and the profit key
            // differ only in the type part. A missing key gives a 0 bar, so every series has one
            // point per index. Bars show rounded values, while maxCosts takes the raw total.
            if(currentVal != null) {
                fuelSeries.add(index, Utils.roundCurrencyDecimalsDouble(currentVal, context));
                maxCosts = Utils.getMax(maxCosts, currentVal);
            } else {
                fuelSeries.add(index, 0);
            }
            // Process service costs
            currentVal = costsMap.get(getDateString(firstDate, Event.EVENT_TYPE_SERVICE));
            if(currentVal != null) {
                serviceSeries.add(index, Utils.roundCurrencyDecimalsDouble(currentVal, context));
                maxCosts = Utils.getMax(maxCosts, currentVal);
            } else {
                serviceSeries.add(index, 0);
            }
           // Process other costs
            currentVal = costsMap.get(getDateString(firstDate, Event.EVENT_TYPE_OTHER));
            if(currentVal != null) {
                otherSeries.add(index, Utils.roundCurrencyDecimalsDouble(currentVal, context));
                maxCosts = Utils.getMax(maxCosts, currentVal);
            } else {
                otherSeries.add(index, 0);
            }
            // Process profit
            currentVal = costsMap.get(getDateString(firstDate, Event.EVENT_TYPE_PROFIT));
            if(currentVal != null) {
                profitSeries.add(index, Utils.roundCurrencyDecimalsDouble(currentVal, context));
                maxCosts = Utils.getMax(maxCosts, currentVal);
            } else {
                profitSeries.add(index, 0);
            }

            // Add X labels
            renderer.addXTextLabel(index, String.valueOf(firstDate.get(Calendar.YEAR)));

            // The labels added above carry only the year, whereas the map keys also carry the
            // event type.
            ++index;

            // Check if we have reached the end of the period; here we only compare the year
            if(firstDate.get(Calendar.YEAR) == lastDate.get(Calendar.YEAR)) {
                break;
            }
            // Because only YEAR is compared, the month and day carried in firstDate do not affect
            // when the loop stops.
            firstDate.add(Calendar.YEAR, 1);
        }

        // Need the iterator value to be at least 2; otherwise add one empty year
        if(index == 1) {
            // A single year would leave one slot, so the following year is appended with zero in
            // all four series and given its own label, making index 2.
            firstDate.add(Calendar.YEAR, 1);
            renderer.addXTextLabel(index, String.valueOf(firstDate.get(Calendar.YEAR)));
            fuelSeries.add(index, 0);
            serviceSeries.add(index, 0);
            otherSeries.add(index, 0);
            profitSeries.add(index, 0);
            index++;
        }

        // Perform final conversions for rendering
        String yearAxisTitle = context.getResources().getString(R.string.graph_costs_year);
        String costsAxisTitle = context.getResources().getString(R.string.graph_costs_costs) +
                " [" + currencyAbbreviation + "]";
        // Example: 9 years give index 9 and xMin 3, a range from 3 to 9 holding the last six
        // years. 2 years give -4, which is raised to -1.
        int xMin = index - DISPLAY_BAR_COUNT;
        if(xMin <= -1) {
            xMin = -1; // always leaves some extra space on the left
        }
        // Worked example: a largest yearly total of 1500 gives an upper y value of 1800. If all
        // totals are 0, the top is 0 as well.
        setChartSettings(renderer, null, yearAxisTitle, costsAxisTitle,
                xMin, index, 0, maxCosts + 0.2d * maxCosts, // Add 20 % to the top
                Color.LTGRAY, Color.LTGRAY);
        renderer.setBarSpacing(0.5d);
        renderer.setLabelsTextSize(context.getResources().getDimension(R.dimen.bar_graph_labels_text_size));
        renderer.setAxisTitleTextSize(context.getResources().getDimension(R.dimen.graph_axis_title_text_size));
        // The library's own legend is hidden; the same names and colours are exposed as
        // ChartLegendItem entries through getLegend.
        renderer.setShowLegend(false);

        // Add legend items (we need text and the color)
        legendItems.add(new ChartLegendItem(
                context.getResources().getString(R.string.graph_costs_fuel),
                context.getResources().getColor(R.color.app_blue)));
        legendItems.add(new ChartLegendItem(
                context.getResources().getString(R.string.graph_costs_service),
                context.getResources().getColor(R.color.app_mild_orange)));
        legendItems.add(new ChartLegendItem(
                context.getResources().getString(R.string.graph_costs_other),
                context.getResources().getColor(R.color.app_mild_red)));
        legendItems.add(new ChartLegendItem(
                context.getResources().getString(R.string.graph_costs_earnings),
                context.getResources().getColor(R.color.app_mild_green)));

        // Add series to dataset
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        // Dataset indices 0 to 3 line up with the order in which the renderers were added above
        // and with the legend order.
        dataset.addSeries(0, fuelSeries);
        dataset.addSeries(1, serviceSeries);
        dataset.addSeries(2, otherSeries);
        dataset.addSeries(3, profitSeries);

        // Don't need to specify colors again, we already set them when creating the renderers above
        return ChartFactory.getBarChartView(context, dataset, renderer, BarChart.Type.DEFAULT);
    }

    /**
     * Sums one category's prices into costsMap under keys built from eventType and year, and
     * widens minTime and maxTime for each kept event. eventType must be one of the four constants
     * tested below, or eventList stays null. Refuel and service prices are taken whatever their
     * sign. The other category keeps prices of zero or more. The profit category rereads the other
     * list, keeps prices of zero or less and negates them. For example, other prices 200, -50 and
     * -30 in one year give other 200 and profit 80.
     */
    private void processEvents(int eventType) {
        LinkedList<Event> eventList = null;
        if(eventType == Event.EVENT_TYPE_REFUEL) {
            eventList = EventList.getList(Event.EVENT_TYPE_REFUEL);
        } else if(eventType == Event.EVENT_TYPE_SERVICE) {
            eventList = EventList.getList(Event.EVENT_TYPE_SERVICE);
        } else if(eventType == Event.EVENT_TYPE_OTHER) {
            eventList = EventList.getList(Event.EVENT_TYPE_OTHER);
        } else if(eventType == Event.EVENT_TYPE_PROFIT) {
            // Profit; taken from the other events list
            eventList = EventList.getList(Event.EVENT_TYPE_OTHER);
        }
        for(Event event : eventList) {
            double val = event.getPrice();
            if(eventType == Event.EVENT_TYPE_OTHER && val < 0) {
                continue; // Negative values are earnings
            } else if(eventType == Event.EVENT_TYPE_PROFIT) {
                // skip positive values
                if(val > 0) {
                    continue;
                } else {
                    // convert to positive for display; makes it easier
                    val *= -1;
                }
            }
            // Only events kept by the filter above get here, so the x range spans just the events
            // that add to costsMap.
            Calendar timestamp = Calendar.getInstance();
            timestamp.setTimeInMillis(event.getTimestamp());

            // Determine min/max time
            minTime = Utils.getMin(event.getTimestamp(), minTime);
            maxTime = Utils.getMax(event.getTimestamp(), maxTime);

            // Aggregate costs per year
            // All event types share one map, so the key contains the event type
            String currentDate = getDateString(timestamp, eventType);
            // The first kept event of a type and year creates the entry; later ones in that year
            // add to it.
            Double currentVal = costsMap.get(currentDate);
            if(currentVal != null) {
                // update existing entry
                costsMap.put(currentDate, (currentVal + val));
            } else {
                // add new entry
                costsMap.put(currentDate, val);
            }
        }
    }

    /**
     * The key is the type constant, a slash and the timestamp's year. Earnings and other costs
     * stay separate only because EVENT_TYPE_OTHER and EVENT_TYPE_PROFIT are different constants;
     * otherwise the two would share one key.
     */
    private String getDateString(Calendar timestamp, int eventType) {
        return eventType + "/" + timestamp.get(Calendar.YEAR);
    }

    /**
     * Returns only what getChart has added; the list is empty before the first getChart call.
     */
    @Override
    public List<ChartLegendItem> getLegend() {
        return legendItems;
    }
}
