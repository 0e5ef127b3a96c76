/*
 * Builds a time-based line chart of price per unit of volume for refuel events, with one line per
 * fuel type description and two flat reference lines for the low and high price. The constructor
 * groups refuel events that have a positive volume by type description, drops groups with fewer
 * than two events, and throws DataUnavailableException when none remain. It then loads the fuel
 * usage map that supplies line colors. getChart turns each group into parallel date and price
 * arrays, appends the two reference lines, sets axis ranges and styling, and records one legend
 * item per line, which getLegend returns.
 */
package com.renvitro.android.fuelcosts.charts;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import com.renvitro.android.fuelcosts.Preferences;
import com.renvitro.android.fuelcosts.R;
import com.renvitro.android.fuelcosts.data.Event;
import com.renvitro.android.fuelcosts.data.EventList;
import com.renvitro.android.fuelcosts.data.FuelTypeEntry;
import com.renvitro.android.fuelcosts.data.StatisticsHolder;
import com.renvitro.android.fuelcosts.data.Vehicle;
import com.renvitro.android.fuelcosts.data.VehicleList;
import com.renvitro.android.fuelcosts.exception.DataUnavailableException;
import com.renvitro.android.fuelcosts.tools.Constants;
import com.renvitro.android.fuelcosts.tools.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Displays a custom chart with fuel prices
 * 
 */
public class FuelPriceChart extends AbstractChart {

	/**
	 * Refuel events keyed by type description. After the constructor, every list here has at least
	 * two events, each with a volume above zero, kept in the order EventList returned them.
	 */
	HashMap<String, LinkedList<Event>> eventMap = new HashMap<String, LinkedList<Event>>(); 
	/**
	 * Fuel entries keyed by type description. getChart looks up the description of each group's
	 * first event here to pick that line's color resource.
	 */
	HashMap<String, FuelTypeEntry> fuelUsageMap = null;
	/**
	 * Filled by getChart with one title and color pair per drawn line, including the two reference
	 * lines, and returned by getLegend.
	 */
	List<ChartLegendItem> legendItems = new LinkedList<ChartLegendItem>(); 
	
	
	/**
	 * Fills the chart event map. Throws the exception 
	 * if there is no data available to fill the chart
	 * 
	 * @throws DataUnavailableException data unavailable
	 */
	public FuelPriceChart() throws DataUnavailableException { 
		
		LinkedList<Event> eventList = EventList.getList(Event.EVENT_TYPE_REFUEL);

		for (int i = 0; i < eventList.size(); i++) {

			Event event = eventList.get(i);

			//Ignore events with no volume set
			if (event.getVolume() > 0) {

				// Groups by type description. A null description is a valid HashMap key, so such
				// events form a group of their own.
				LinkedList<Event> eventSubList = eventMap.get(event.getTypeDescr());

				if (eventSubList == null) {
					eventSubList = new LinkedList<Event>();
					eventSubList.add(event);
					eventMap.put(event.getTypeDescr(), eventSubList);
				}
				else {
					eventSubList.add(event);
				}
			}
		}
		
		//Remove all items with less than 2 values (for line chart)
		Iterator<Map.Entry<String, LinkedList<Event>>> it = eventMap.entrySet().iterator();
		
		// A line needs at least two points, so groups with zero or one event are removed. Removing
		// through the iterator deletes entries while walking the map without a
		// ConcurrentModificationException.
		while (it.hasNext()) {
			Map.Entry<String, LinkedList<Event>> pairs = it.next();
			
			if (pairs.getValue().size() < 2) {
				it.remove();
			}
		}	
		
		// Thrown when no fuel type has two usable refuels, so the chart is never built without
		// data.
		if (eventMap.size() == 0) {
			throw new DataUnavailableException();
		}
		
		//Get fuel usage info to read colors
		StatisticsHolder holder = new StatisticsHolder();
		fuelUsageMap = holder.retrieveFuelUsageToDisplayList();
	}


	@Override
	public GraphicalView getChart(Context context) { 
				
		Preferences prefs =  
				Preferences.getInstance(context.getApplicationContext());
		Vehicle vehicle = VehicleList.get(VehicleList.getSelectedVehicleIndex());
		
		String currency = prefs.getCurrency();
		String volumeAbbr = vehicle.getVolumeMetrics().getAbbreviation();
		
		// Sized for one entry per fuel type plus the two reference lines; for example, three fuel
		// types give arrays of five. Index i is shared by titles, colors, styles, sizes, x and y,
		// so each line's data stays aligned even though HashMap iteration order is unspecified.
		String titles[] = new String[eventMap.size() + 2]; //add 2 lines for min/max
		int colors[] = new int[eventMap.size() + 2]; //add 2 lines for min/max
		PointStyle styles[] = new PointStyle[eventMap.size() + 2]; //add 2 lines for min/max
		int sizes[] = new int[eventMap.size() + 2]; //add 2 lines for min/max

		List<Date[]> x = new ArrayList<Date[]>();
		List<double[]> y = new ArrayList<double[]>();						
		
		
		// Both start at zero and are then folded through Utils.getMin and Utils.getMax over every
		// plotted price of every type.
		double minVal = 0.0d;
		double maxVal = 0.0d;
		
		Date minDate = null;
		Date maxDate = null;	
		
		int i = 0;
		
		// Each pass fills slot i of all parallel arrays. After the loop, i points at the slot for
		// the first reference line.
		for (LinkedList<Event> eventList : eventMap.values()) {
			
			FuelTypeEntry fuelEntry = fuelUsageMap.get(eventList.get(0).getTypeDescr());
			
			x.add(new Date[eventList.size()]);
			y.add(new double[eventList.size()]);

			int k = 0;			
			
			// Walks the group from its last event to its first while k counts up, so the event at
			// the end of the list is stored at index 0.
			for (int j = eventList.size() - 1; j >= 0; j--) {

				Event evt = eventList.get(j);
				
				//Shift each point by its index so that points with equal timestamps differ
				Date date = new Date(evt.getTimestamp() + k);
				x.get(i)[k] = date;
				
				// Both bounds also update on equal dates. They end as the earliest and latest
				// shifted dates over all types, which the reference lines and the x-axis range
				// use.
				if (minDate == null || !minDate.before(date)) {
					minDate = date;
				}
				
				if (maxDate == null || !maxDate.after(date)) {
					maxDate = date;
				}
				
			 	// Price per unit of volume, rounded to the currency's decimals; a price of 60.00
			 	// over 40 units gives 1.50. The constructor's volume filter keeps the divisor
			 	// above zero.
			 	double price = 
			 			Utils.roundCurrencyDecimalsDouble(evt.getPrice() / evt.getVolume(), context);

				y.get(i)[k] = price;
				
				k++;
				
				minVal = Utils.getMin(minVal, price);
				maxVal = Utils.getMax(maxVal, price);
			}
			
			// With several fuel types, each line carries its type name, and a null or empty name
			// falls back to the unnamed label. With a single type, a generic price title is used
			// instead.
			if (eventMap.size() > 1) {
				
				//Display name of fuel type (for multiple fuel types mode)						
				if (eventList.get(0).getTypeDescr() == null
						|| eventList.get(0).getTypeDescr().length() == 0) {
					titles[i] = context.getResources().getString(R.string.label_unnamed);
				}
				else {
					titles[i] = eventList.get(0).getTypeDescr();
				}
			}
			else {
				
				//Display generic label (for single fuel type mode)
				titles[i] =  context.getResources().
						getString(R.string.graph_fuel_price_price);
			}
			
			styles[i] = PointStyle.CIRCLE;
            // Main lines use the fuel type's color resource and the main width multiplier, while
            // the reference lines below use the plain width multiplier and fixed green and red
            // colors.
            colors[i] = context.getResources().getColor(fuelEntry.getColorResourceId());
			sizes[i] = Constants.CHART_MAIN_LINE_WIDTH_MULTIPLIER;
			
			i++;
		}	
		
		
		//Add min values
		x.add(new Date[2]);
		// The low reference line is a flat two-point segment at minVal, running from the earliest
		// to the latest date across all series.
		y.add(new double[2]);

		x.get(i)[0] = minDate;
		y.get(i)[0] = minVal;


		x.get(i)[1] = maxDate;
		y.get(i)[1] = minVal;
		
		titles[i] = context.getResources().
				getString(R.string.graph_fuel_price_min);
		styles[i] = PointStyle.CIRCLE;
        colors[i] = context.getResources().getColor(R.color.app_mild_green);
		sizes[i] = Constants.CHART_LINE_WIDTH_MULTIPLIER;
		i++;

		//Add max values
		x.add(new Date[2]);
		// The high reference line repeats the same two dates at maxVal.
		y.add(new double[2]);

		x.get(i)[0] = minDate;
		y.get(i)[0] = maxVal;


		x.get(i)[1] = maxDate;
		y.get(i)[1] = maxVal;
		
		titles[i] = context.getResources().
				getString(R.string.graph_fuel_price_max);
		styles[i] = PointStyle.CIRCLE;
        colors[i] = context.getResources().getColor(R.color.app_mild_red);
		sizes[i] = Constants.CHART_LINE_WIDTH_MULTIPLIER;


        XYMultipleSeriesRenderer renderer = buildRenderer(colors, styles, sizes);			        

        // Span of all plotted dates, capped at one year, so the x range starts at most a year
        // before maxDate. With data over 500 days, only the last 365 days are in the initial
        // range.
        long timeInterval = maxDate.getTime() - minDate.getTime();
        
        //Show at most 365 days
        if (timeInterval > Constants.YEAR_IN_MILLIS) {
        	timeInterval = Constants.YEAR_IN_MILLIS;
        }
        
        double marginVal;
        
        // The y range gets 20 % padding above and below. When both values are equal, the range
        // would be zero, so the padding is 20 % of the value instead. With minVal 1.20 and maxVal
        // 1.60, the margin is 0.08 and the axis runs from 1.12 to 1.68.
        if (maxVal == minVal) {
        	marginVal = maxVal * 0.2;
        }
        else {
        	marginVal = (maxVal - minVal) * 0.2;
        }
                               	           
				
		// Null leaves the chart title empty. The y-axis title gets the unit appended as [currency
		// / volume abbreviation].
		setChartSettings(
						renderer, 
						null, 
						context.getResources().
								getString(R.string.graph_fuel_price_x_label), 
						context.getResources().
								getString(R.string.graph_fuel_price_y_label) + 
											" [" + currency + " / " + volumeAbbr + "]",
						maxDate.getTime() - timeInterval, 
						maxDate.getTime(), 
						minVal - marginVal, 
						maxVal + marginVal, 
						Color.GRAY, 
						Color.LTGRAY);        
        
        renderer.setXLabels(5);
        renderer.setYLabels(10);
        renderer.setYLabelsAlign(Paint.Align.RIGHT);
        renderer.setYLabelsPadding(2);
        renderer.setLabelsTextSize(context.getResources().
				getDimension(R.dimen.line_graph_labels_text_size));

        renderer.setAxisTitleTextSize(
        		context.getResources().getDimension(R.dimen.graph_axis_title_text_size));
        
        renderer.setMargins(getMargins(context));
        
        // Every series, including the reference lines, shows its values at its points.
        for (int j = 0; j < renderer.getSeriesRendererCount(); j++) {
        	SimpleSeriesRenderer r = renderer.getSeriesRendererAt(j);
        	r.setDisplayChartValues(true);
        	r.setChartValuesTextSize(context.getResources().
    				getDimension(R.dimen.line_graph_values_text_size));
        }
        
		// Legend items reuse the lines' titles and colors, because the chart's own legend is
		// switched off below.
		for (i = 0; i < titles.length; i++) {
			legendItems.add(new ChartLegendItem(titles[i], colors[i]));
		}	
        
        renderer.setZoomEnabled(true);
        renderer.setShowGrid(true);
        renderer.setShowLegend(false);
		
        // The dataset is built from the aligned titles and x and y lists, and dates are formatted
        // with the app's date format string.
        return ChartFactory.getTimeChartView(
                context,                 
                buildDateDataset(titles, x, y),                 
                renderer, 
                Utils.getDateFormatString(context.getApplicationContext()));
	}


	/**
	 * Returns the items collected by getChart; the list is empty before getChart has run.
	 */
	@Override
	public List<ChartLegendItem> getLegend() {
		return legendItems;
	}
}
