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
 * Bar chart of the distance driven in each calendar year, worked out from the highest odometer
 * reading recorded in that year.
 */
public class YearlyDistanceChart extends AbstractChart {
	
	// shown bars at once
	static final int DISPLAY_BAR_COUNT = 7;
	
	HashMap<String, Long> odoMap = null;
	
	/**
	 * One entry is appended on every getChart call.
	 */
	List<ChartLegendItem> legendItems = new LinkedList<ChartLegendItem>();
	
	long minTime = Constants.TIME_UNDEFINED; // unset: Utils.getMin(long) skips negative values, so 0 would stay the minimum
	long maxTime = 0;
	long minValue = Constants.ODO_UNDEFINED;
	long maxValue = 0;
	
	/**
	 * Fails early so that getChart never runs on an empty event store.
	 */
	public YearlyDistanceChart() throws DataUnavailableException {
		
		if (EventList.size() <= 0) {
			throw new DataUnavailableException();
		}
	
	}
	
	public GraphicalView getChart(Context context) {
		
		Vehicle vehicle = VehicleList.get(VehicleList.getSelectedVehicleIndex());
		
		// collect the highest odometer value per year from all three event lists
		odoMap = new HashMap<String, Long>();
		processEvents(odoMap, Event.EVENT_TYPE_REFUEL);
		processEvents(odoMap, Event.EVENT_TYPE_SERVICE);
		processEvents(odoMap, Event.EVENT_TYPE_OTHER);
		
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		
		// chart render settings
		renderer.setXLabels(12);
		renderer.setYLabels(10);
        renderer.setShowGrid(true);
        renderer.setFitLegend(true);
        renderer.setXLabelsAlign(Paint.Align.CENTER);
        renderer.setYLabelsAlign(Paint.Align.RIGHT);
		
		String[] titles = new String[] {context.getResources().getString(R.string.graph_distance_distance) + " [" + vehicle.getDistanceMetrics().getAbbreviation() + "]"};
		XYSeries series = new XYSeries(titles[0]);
		
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(minTime);
		
		Calendar maxC = Calendar.getInstance();
		maxC.setTimeInMillis(maxTime);
		
		// x values
		double xMax = 0;
		
		// prepare data for every bar
		renderer.setXLabels(0);
		int counter = 0;
		Long prevOdo = minValue;
		// One bar per calendar year, from minTime's year to maxTime's year, including years
		// without events.
		while (true) {
			
			String dateStr = getDateString(c);
			Long odo = odoMap.get(dateStr);
			
			if (odo != null) {
				// The distance is this year's highest odometer reading minus the one carried from
				// the previous bar, e.g. 15000 - 12000 = 3000.
				long distance = odo - prevOdo;
				series.add(counter, distance);
				maxValue = Utils.getMax(maxValue, distance);
				prevOdo = odo;
			} else {
				// A year without events keeps prevOdo, so the next year with data shows the whole
				// gap.
				series.add(counter, 0);
			}
			
			renderer.addXTextLabel(counter, dateStr);
			
			counter++;
			
			// this also adds an empty bar in case there will be no other event in future
			if (c.get(Calendar.YEAR) == maxC.get(Calendar.YEAR)) {
				
				// place empty bar into chart
				if (counter == 1) {
				
					// This runs only when a single year exists, so a lone bar gets a zero bar for
					// the following year beside it.
					c.add(Calendar.YEAR, 1);
					
					renderer.addXTextLabel(counter, getDateString(c));
					
					series.add(counter, 0);
					counter++;
				}
				
				xMax = counter;
				break;
			}
			
			// add one year
			c.add(Calendar.YEAR, 1);
		}
		
		// some characteristics of bar charts
		double barSpacing = 0.5;

		// get some strings
		String title = null;
		String xTitle = context.getResources().getString(R.string.graph_costs_year);
		String yTitle = context.getResources().getString(R.string.graph_distance_distance) + " [" + vehicle.getDistanceMetrics().getAbbreviation() + "]";
		
		// calculate max x view extent
		double xMin;
		// Only the last DISPLAY_BAR_COUNT bars are in view, e.g. 10 bars give an x range of 3 to
		// 10. With fewer bars the range starts at -1.
		if (counter - DISPLAY_BAR_COUNT < 0) {
			xMin = -1.0;
		} else {
			xMin = (counter - DISPLAY_BAR_COUNT);
		}
		
		double yMin = 0.0;
		
		// Leaves 20% headroom above the tallest bar, e.g. 5000 gives 6000.
		double yMax = maxValue + (0.2 * maxValue);
		
		// General renderer properties
		int labelsColor = Color.LTGRAY;
		int axesColor =  Color.LTGRAY;
		setChartSettings(renderer, title, xTitle, yTitle,
				xMin, xMax, yMin, yMax,
				axesColor, labelsColor); 
		
		// data point styling
		renderer.setBarSpacing(barSpacing);
		renderer.setLabelsTextSize(context.getResources().getDimension(R.dimen.bar_graph_labels_text_size));
		renderer.setAxisTitleTextSize(context.getResources().getDimension(R.dimen.graph_axis_title_text_size));
		renderer.setMargins(getMargins(context));
		renderer.setShowLegend(false);
		
		XYSeriesRenderer r = new XYSeriesRenderer();
		r.setColor(context.getResources().getColor(R.color.app_blue));
		r.setDisplayChartValues(true);
		r.setChartValuesTextSize(context.getResources().getDimension(R.dimen.bar_graph_values_text_size));
		renderer.addSeriesRenderer(0, r);
		
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		dataset.addSeries(0, series);
		
		// legend
		legendItems.add(new ChartLegendItem(context.getResources().getString(R.string.graph_distance_distance) + " [" + vehicle.getDistanceMetrics().getAbbreviation() + "]", context.getResources().getColor(R.color.app_blue)));
		
		return ChartFactory.getBarChartView(context, dataset, renderer, BarChart.Type.DEFAULT);
	}
	
	/**
	 * Stores the highest odometer value per year of the given event list and
	 * updates the time range and the smallest odometer value.
	 * @param map Map from year to highest odometer value.
	 * @param eventType Index of the event list.
	 */
	private void processEvents(HashMap<String, Long> map, int eventType) {
		
		List<Event> eventList = EventList.getList(eventType);
		
		for (Event e : eventList) {

			long odo = e.getOdo();
			// an event without an odometer reading tells nothing of the distance
			if (odo == Constants.ODO_UNDEFINED) {
				continue;
			}
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(e.getTimestamp());
			
			minTime = Utils.getMin(e.getTimestamp(), minTime);
			maxTime = Utils.getMax(e.getTimestamp(), maxTime);
			
			// Keys are year strings from getDateString, the same format the bar loop looks up.
			String dateStr = getDateString(c);
			Long currentOdo = map.get(dateStr);
			if (currentOdo != null) {
				map.put(dateStr, Utils.getMax(currentOdo, odo));
			} else {
				map.put(dateStr, odo);
			}
			
			// search for smallest value
			minValue = Utils.getMin(minValue, odo);
		}
	}
	
	/**
	 * Gives the year in the device's default time zone. It is used both as the odoMap key and as
	 * the bar label.
	 */
	private String getDateString(Calendar c) {
		return String.valueOf(c.get(Calendar.YEAR));
	}
	
	public List<ChartLegendItem> getLegend() {
		return legendItems;
	}
}
