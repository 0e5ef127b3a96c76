/*
 * Builds a bar chart of money spent and earned per calendar month for the events held in
 * EventList. getChart first runs processEvents once per category. Each run sums event prices into
 * a month-keyed map and widens the shared minTime/maxTime range. getChart then walks every month
 * from the earliest kept event to the latest, adds one bar slot per month to each of four series,
 * and hands the dataset and renderer to ChartFactory. Legend items are added inside getChart, so
 * getLegend returns an empty list until getChart has run.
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
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Bar chart showing monthly costs.
 */
public class MonthlyCostsChart extends AbstractChart {

    /**
     * Number of slots kept inside the x range: the range starts this many slots before the last
     * index, so with a long history only the latest six months fall inside it.
     */
    static final int DISPLAY_BAR_COUNT = 6;
    /**
     * These four maps hold per-month totals for fuel, service, other costs and earnings, keyed by
     * getDateString. They are created fresh in each getChart call and filled by processEvents.
     */
    HashMap<String, Double> fuelCostsMap = null;
    HashMap<String, Double> serviceCostsMap = null;
    HashMap<String, Double> otherCostsMap = null;
    HashMap<String, Double> profitCostsMap = null;
    List<ChartLegendItem> legendItems = new LinkedList<ChartLegendItem>();
    long minTime = Constants.TIME_UNDEFINED; // unset: Utils.getMin(long) skips negative values, so 0 would stay the minimum
    /**
     * Latest timestamp of a kept event; with minTime it fixes the first and last month on the x
     * axis.
     */
    long maxTime = 0;
    /**
     * Largest unrounded month total across all four categories; it sets the top of the y range.
     */
    double maxValue = 0;

    /**
     * Callers get a DataUnavailableException instead of an instance when EventList is empty;
     * getChart does not repeat this check.
     */
    public MonthlyCostsChart() throws DataUnavailableException {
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
        fuelCostsMap = new HashMap<String, Double>();
        serviceCostsMap = new HashMap<String, Double>();
        otherCostsMap = new HashMap<String, Double>();
        profitCostsMap = new HashMap<String, Double>();

        // Calculate total costs per month
        processEvents(fuelCostsMap, Event.EVENT_TYPE_REFUEL);
        // Each call also moves minTime and maxTime, so all four calls must finish before firstDate
        // and lastDate are read from those fields below.
        processEvents(serviceCostsMap, Event.EVENT_TYPE_SERVICE);
        processEvents(otherCostsMap, Event.EVENT_TYPE_OTHER);
        processEvents(profitCostsMap, Event.EVENT_TYPE_PROFIT);

        // Set up renderer, show grid, label alignments, etc.
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        renderer.setXLabels(12);
        renderer.setYLabels(10);
        renderer.setShowGrid(true);
        renderer.setXLabelsAlign(Paint.Align.CENTER);
        renderer.setYLabelsAlign(Paint.Align.RIGHT);

        XYSeries fuelSeries = new XYSeries(context.getResources().getString(R.string.graph_costs_fuel));
        XYSeries serviceSeries = new XYSeries(context.getResources().getString(R.string.graph_costs_service));
        XYSeries otherSeries = new XYSeries(context.getResources().getString(R.string.graph_costs_other));
        XYSeries profitSeries = new XYSeries(context.getResources().getString(R.string.graph_costs_earnings));

        // Both calendars keep the full timestamp, but the loop compares only month and year, so it
        // runs once per calendar month spanned. For example, events in the first and fourth month
        // of a year give four slots, and the middle two get zero bars.
        Calendar firstDate = Calendar.getInstance();
        firstDate.setTimeInMillis(minTime);
        Calendar lastDate = Calendar.getInstance();
        lastDate.setTimeInMillis(maxTime);

        Double currentVal;
        String currentDateStr;
        int index = 0;
        // This overrides the 12 set above, so numeric x labels are turned off and only the month
        // strings added with addXTextLabel are shown.
        renderer.setXLabels(0);
        // Go through dates
        while(true) {
            currentDateStr = getDateString(firstDate);
            // Process fuel costs
            currentVal = fuelCostsMap.get(currentDateStr);
            if(currentVal != null) {
                // Bars show the total rounded by Utils.roundCurrencyDecimalsDouble, while maxValue
                // takes the raw total. A month with no entry gets an explicit 0, so every series
                // keeps exactly one point per index.
                fuelSeries.add(index, Utils.roundCurrencyDecimalsDouble(currentVal, context));
                maxValue = Utils.getMax(maxValue, currentVal);
            } else {
                fuelSeries.add(index, 0);
            }
            // Process service costs
            currentVal = serviceCostsMap.get(currentDateStr);
            if(currentVal != null) {
                serviceSeries.add(index, Utils.roundCurrencyDecimalsDouble(currentVal, context));
                maxValue = Utils.getMax(maxValue, currentVal);
            } else {
                serviceSeries.add(index, 0);
            }
            // Process other costs
            currentVal = otherCostsMap.get(currentDateStr);
            if(currentVal != null) {
                otherSeries.add(index, Utils.roundCurrencyDecimalsDouble(currentVal, context));
                maxValue = Utils.getMax(maxValue, currentVal);
            } else {
                otherSeries.add(index, 0);
            }
            // Process profit
            currentVal = profitCostsMap.get(currentDateStr);
            if(currentVal != null) {
                profitSeries.add(index, Utils.roundCurrencyDecimalsDouble(currentVal, context));
                maxValue = Utils.getMax(maxValue, currentVal);
            } else {
                profitSeries.add(index, 0);
            }

            // Add X labels
            renderer.addXTextLabel(index, currentDateStr);

            ++index;

            // Check if we have reached the end of the period; month and year have to be the same
            if(firstDate.get(Calendar.MONTH) == lastDate.get(Calendar.MONTH) && firstDate.get(Calendar.YEAR) == lastDate.get(Calendar.YEAR)) {
                break;
            }
            // Calendar.add rolls the year over, so stepping past the last month of a year still
            // reaches lastDate's month.
            firstDate.add(Calendar.MONTH, 1);
        }

        // Need the iterator value to be at least 2; otherwise add one empty month
        if(index == 1) {
            // With only one month there would be a single slot, so the following month is appended
            // with zero in every series and given its own label, which makes index 2.
            firstDate.add(Calendar.MONTH, 1);
            renderer.addXTextLabel(index, getDateString(firstDate));
            fuelSeries.add(index, 0);
            serviceSeries.add(index, 0);
            otherSeries.add(index, 0);
            profitSeries.add(index, 0);
            index++;
        }

        // Perform final conversions for rendering
        String monthAxisTitle = context.getResources().getString(R.string.graph_costs_month);
        String costsAxisTitle = context.getResources().getString(R.string.graph_costs_costs) +
                " [" + currencyAbbreviation + "]";
        // Example: 10 months give index 10 and xMin 4, a range from 4 to 10 that holds the last
        // six months. 3 months give -3, which is raised to -1.
        int xMin = index - DISPLAY_BAR_COUNT;
        if(xMin <= -1) {
            xMin = -1; // always leave extra space on the left
        }
        // Worked example: a largest month total of 250 gives an upper y value of 300. If every
        // total is 0, the top is also 0.
        setChartSettings(renderer, null, monthAxisTitle, costsAxisTitle,
                xMin, index, 0, maxValue + 0.2d * maxValue, // Add 20 % to the top
                Color.LTGRAY, Color.LTGRAY);
        renderer.setBarSpacing(0.5d);
        renderer.setLabelsTextSize(context.getResources().getDimension(R.dimen.bar_graph_labels_text_size));
        renderer.setAxisTitleTextSize(context.getResources().getDimension(R.dimen.graph_axis_title_text_size));
        renderer.setMargins(getMargins(context));
        // The library's own legend is hidden; the same names and colours are exposed as
        // ChartLegendItem entries through getLegend.
        renderer.setShowLegend(false);

        // Create renderers (colored bar for each data set) and add to renderer
        XYSeriesRenderer fuelRenderer = new XYSeriesRenderer();
        fuelRenderer.setColor(context.getResources().getColor(R.color.app_blue));
        fuelRenderer.setDisplayChartValues(true);
        fuelRenderer.setChartValuesTextSize(context.getResources().getDimension(R.dimen.bar_graph_values_text_size));
        // Renderer indices 0 to 3 must match the dataset index of the same series below, because
        // that pairing decides each bar's colour.
        renderer.addSeriesRenderer(0, fuelRenderer);
        XYSeriesRenderer serviceRenderer = new XYSeriesRenderer();
        serviceRenderer.setColor(context.getResources().getColor(R.color.app_mild_orange));
        serviceRenderer.setDisplayChartValues(true);
        serviceRenderer.setChartValuesTextSize(context.getResources().getDimension(R.dimen.bar_graph_values_text_size));
        renderer.addSeriesRenderer(1, serviceRenderer);
        XYSeriesRenderer otherRenderer = new XYSeriesRenderer();
        otherRenderer.setColor(context.getResources().getColor(R.color.app_mild_red));
        otherRenderer.setDisplayChartValues(true);
        otherRenderer.setChartValuesTextSize(context.getResources().getDimension(R.dimen.bar_graph_values_text_size));
        renderer.addSeriesRenderer(2, otherRenderer);
        XYSeriesRenderer profitRenderer = new XYSeriesRenderer();
        profitRenderer.setColor(context.getResources().getColor(R.color.app_mild_green));
        profitRenderer.setDisplayChartValues(true);
        profitRenderer.setChartValuesTextSize(context.getResources().getDimension(R.dimen.bar_graph_values_text_size));
        renderer.addSeriesRenderer(3, profitRenderer);

        // Add series to dataset
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        // The series order (fuel, service, other, profit) matches the renderer indices above and
        // the order of the legend items below.
        dataset.addSeries(0, fuelSeries);
        dataset.addSeries(1, serviceSeries);
        dataset.addSeries(2, otherSeries);
        dataset.addSeries(3, profitSeries);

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

        // Don't need to specify colors again, we already set them when creating the renderers above
        return ChartFactory.getBarChartView(context, dataset, renderer, BarChart.Type.DEFAULT);
    }

    /**
     * Adds one category's event prices into map by month and widens minTime/maxTime for each event
     * kept. eventType must be one of the four constants tested here; any other value leaves
     * eventList null. Refuel and service prices are summed whatever their sign. The other category
     * keeps prices of zero or more. The profit category reads the same other list, keeps prices of
     * zero or less and negates them. For example, prices 40 and -15 in one month give other 40 and
     * profit 15. A price of exactly 0 lands in both maps.
     */
    private void processEvents(HashMap<String, Double> map, int eventType) {
        LinkedList<Event> eventList = null;
        if(eventType == Event.EVENT_TYPE_REFUEL) {
            eventList = EventList.getList(Event.EVENT_TYPE_REFUEL);
        } else if(eventType == Event.EVENT_TYPE_SERVICE) {
            eventList = EventList.getList(Event.EVENT_TYPE_SERVICE);
        } else if(eventType == Event.EVENT_TYPE_OTHER) {
            eventList = EventList.getList(Event.EVENT_TYPE_OTHER);
        } else if(eventType == Event.EVENT_TYPE_PROFIT) {
            // profit; taken from the other events list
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
            // Only events that pass the filter above get here, so the x range spans just the
            // events that add to a map.
            Calendar timestamp = Calendar.getInstance();
            timestamp.setTimeInMillis(event.getTimestamp());

            // Determine min/max time
            minTime = Utils.getMin(event.getTimestamp(), minTime);
            maxTime = Utils.getMax(event.getTimestamp(), maxTime);

            // Aggregate costs per month
            String currentDate = getDateString(timestamp);
            Double currentVal = map.get(currentDate);
            if(currentVal != null) {
                // update existing entry
                map.put(currentDate, (currentVal + val));
            } else {
                // add new entry
                map.put(currentDate, val);
            }
        }
    }

    /**
     * The result is used both as the map key and as the x-axis label. The month is not
     * zero-padded, so a December timestamp gives "12/" followed by the year and a January one
     * gives "1/" followed by the year.
     */
    private String getDateString(Calendar timestamp) {
        // Calendar months are zero-based
        return "" + (timestamp.get(Calendar.MONTH) + 1) + "/" + timestamp.get(Calendar.YEAR);
    }

    /**
     * Returns only what getChart has added; the list is empty before the first getChart call.
     */
    @Override
    public List<ChartLegendItem> getLegend() {
        return legendItems;
    }
}
