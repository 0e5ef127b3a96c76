package com.renvitro.android.fuelcosts.charts;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import com.renvitro.android.fuelcosts.R;
import com.renvitro.android.fuelcosts.data.Event;
import com.renvitro.android.fuelcosts.data.EventList;
import com.renvitro.android.fuelcosts.data.Vehicle;
import com.renvitro.android.fuelcosts.data.VehicleList;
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
 * Bar chart showing monthly distance.
 */
public class MonthlyDistanceChart extends AbstractChart {

    /**
     * Number of month bars visible at once; see xMin below.
     */
    static final int DISPLAY_BAR_COUNT = 7;
    /**
     * Highest odometer reading per month across all three event lists, keyed by getDateString.
     */
    HashMap<String, Long> odoMap = null;
    List<ChartLegendItem> legendItems = new LinkedList<ChartLegendItem>();
    long minTime = Constants.TIME_UNDEFINED; // unset: Utils.getMin(long) skips negative values, so 0 would stay the minimum
    long maxTime = 0;
    long minValue = Constants.ODO_UNDEFINED; // The smallest odometer value
    long maxValue = 0; // The maximum value of driven distance in one month

    public MonthlyDistanceChart() throws DataUnavailableException {
        // Need to have at least one data element to show chart
        if(EventList.size() <= 0) {
            throw new DataUnavailableException();
        }
    }

    @Override
    public GraphicalView getChart(Context context) {
        // The distance unit in the titles and legend comes from the currently selected vehicle.
        Vehicle vehicle = VehicleList.get(VehicleList.getSelectedVehicleIndex());
        odoMap = new HashMap<String, Long>();

        // Go through all the events
        processEvents(odoMap, Event.EVENT_TYPE_REFUEL);
        processEvents(odoMap, Event.EVENT_TYPE_SERVICE);
        // All lists feed one map, and only the highest reading per month is kept, regardless of
        // event type.
        processEvents(odoMap, Event.EVENT_TYPE_OTHER);

        // Set up renderer, show grid, label alignments, etc.
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        renderer.setXLabels(12);
        renderer.setYLabels(10);
        renderer.setShowGrid(true);
        renderer.setFitLegend(true);
        renderer.setXLabelsAlign(Paint.Align.CENTER);
        renderer.setYLabelsAlign(Paint.Align.RIGHT);

        XYSeries series = new XYSeries(context.getResources().getString(R.string.graph_distance_distance)
                + " [" + vehicle.getDistanceMetrics().getAbbreviation() + "]");

        Calendar firstDate = Calendar.getInstance();
        firstDate.setTimeInMillis(minTime);
        Calendar lastDate = Calendar.getInstance();
        lastDate.setTimeInMillis(maxTime);

        // Each bar is the month's highest reading minus that of the previous month with a reading;
        // the first bar subtracts minValue.
        Long lastValue = minValue;
        Long currentValue;
        String currentDateStr;
        int index = 0;
        renderer.setXLabels(0);
        // Go through dates
        while(true) {
            currentDateStr = getDateString(firstDate);
            // Process odometer values
            currentValue = odoMap.get(currentDateStr);
            // With monthly maxima 1500, none, 2300, the bars for the second and third month are 0
            // and 800. A month without readings shows 0, and its distance is folded into the next
            // reading's bar.
            if(currentValue != null) {
                series.add(index, currentValue - lastValue);
                maxValue = Utils.getMax(maxValue, currentValue - lastValue);
                lastValue = currentValue;
            } else {
                series.add(index, 0);
            }

            // Add X labels
            renderer.addXTextLabel(index, currentDateStr);

            ++index;

            // Check if we have reached the end of the period; month and year have to be the same
            if(firstDate.get(Calendar.MONTH) == lastDate.get(Calendar.MONTH) && firstDate.get(Calendar.YEAR) == lastDate.get(Calendar.YEAR)) {
                break;
            }
            firstDate.add(Calendar.MONTH, 1);
        }

        // Need the iterator value to be at least 2; otherwise add one empty month
        if(index == 1) {
            firstDate.add(Calendar.MONTH, 1);
            renderer.addXTextLabel(index, getDateString(firstDate));
            series.add(index, 0);
            index++;
        }

        // Perform final conversions for rendering
        String monthAxisTitle = context.getResources().getString(R.string.graph_costs_month);
        String distanceAxisTitle = context.getResources().getString(R.string.graph_distance_distance) +
                " [" + vehicle.getDistanceMetrics().getAbbreviation() + "]";
        // With 12 months xMin is 5, showing slots 5 to 11. Fewer than 7 months clamps it to -1.
        int xMin = index - DISPLAY_BAR_COUNT;
        if(xMin <= -1) {
            xMin = -1; // always leaves some extra space on the left
        }
        // The Y upper bound is 1.2 × the largest monthly distance; 500 gives 600.
        setChartSettings(renderer, null, monthAxisTitle, distanceAxisTitle,
                xMin, index, 0, maxValue + 0.2d * maxValue, // Add 20 % to the top
                Color.LTGRAY, Color.LTGRAY);
        renderer.setBarSpacing(0.5d);
        renderer.setLabelsTextSize(context.getResources().getDimension(R.dimen.bar_graph_labels_text_size));
        renderer.setAxisTitleTextSize(context.getResources().getDimension(R.dimen.graph_axis_title_text_size));
        renderer.setMargins(getMargins(context));
        renderer.setShowLegend(false);

        // Create renderers (colored bar for each data set) and add to renderer
        XYSeriesRenderer distanceRenderer = new XYSeriesRenderer();
        distanceRenderer.setColor(context.getResources().getColor(R.color.app_blue));
        distanceRenderer.setDisplayChartValues(true);
        distanceRenderer.setChartValuesTextSize(context.getResources().getDimension(R.dimen.bar_graph_values_text_size));
        renderer.addSeriesRenderer(0, distanceRenderer);

        // Add series to dataset
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        dataset.addSeries(0, series);

        // Add legend items (we need text and the color)
        legendItems.add(new ChartLegendItem(
                context.getResources().getString(R.string.graph_distance_distance)
                        + " [" + vehicle.getDistanceMetrics().getAbbreviation() + "]",
                context.getResources().getColor(R.color.app_blue)));

        // Don't need to specify colors again, we already set them when creating the renderers above
        return ChartFactory.getBarChartView(context, dataset, renderer, BarChart.Type.DEFAULT);
    }

    /**
     * eventType is passed straight to EventList.getList, and results from every call merge into
     * the same map.
     */
    private void processEvents(HashMap<String, Long> map, int eventType) {
        for(Event event : EventList.getList(eventType)) {
            long odo = event.getOdo();
            // If odometer is not set the event will be ignored
            if(odo != Constants.ODO_UNDEFINED) {
                Calendar timestamp = Calendar.getInstance();
                timestamp.setTimeInMillis(event.getTimestamp());

                // Determine min/max time
                minTime = Utils.getMin(event.getTimestamp(), minTime);
                maxTime = Utils.getMax(event.getTimestamp(), maxTime);

                // Keep the odometer value per month
                String currentDate = getDateString(timestamp);
                Long currentValue = map.get(currentDate);
                if(currentValue != null) {
                    // update existing entry with max odometer value in given period
                    map.put(currentDate, Utils.getMax(currentValue.longValue(), odo));
                } else {
                    // add new entry
                    map.put(currentDate, odo);
                }

                // Remember smallest odometer value
                minValue = Utils.getMin(minValue, odo);
            }
        }
    }

    private String getDateString(Calendar timestamp) {
        // Calendar months are zero-based
        return "" + (timestamp.get(Calendar.MONTH) + 1) + "/" + timestamp.get(Calendar.YEAR);
    }

    @Override
    public List<ChartLegendItem> getLegend() {
        return legendItems;
    }
}
