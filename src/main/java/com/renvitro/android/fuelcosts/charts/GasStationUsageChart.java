/*
 * Shows gas station usage as stacked list items, one per station entry from StatisticsHolder,
 * ordered from the highest share of refuel events to the lowest. The constructor only verifies
 * that at least one refuel event exists and throws DataUnavailableException otherwise. getChart
 * builds each item from the station name and three sub-rows for event count, volume and cost. Each
 * sub-row combines a progress bar driven by the matching percentage with a value and a percent
 * text, and every item is attached to the layout passed in.
 */
package com.renvitro.android.fuelcosts.charts;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvitro.android.fuelcosts.Preferences;
import com.renvitro.android.fuelcosts.R;
import com.renvitro.android.fuelcosts.data.Event;
import com.renvitro.android.fuelcosts.data.EventList;
import com.renvitro.android.fuelcosts.data.StatisticsHolder;
import com.renvitro.android.fuelcosts.data.Vehicle;
import com.renvitro.android.fuelcosts.data.VehicleList;
import com.renvitro.android.fuelcosts.exception.DataUnavailableException;
import com.renvitro.android.fuelcosts.tools.Utils;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * Displays a custom view with gas station usage items
 * 
 */
public class GasStationUsageChart {

	/**
	 * Sorts items in descending order by percent of usage 
	 */
	private static Comparator<StatisticsHolder.GasStationUsageEntry> sortComparator = 
	    		new Comparator<StatisticsHolder.GasStationUsageEntry>() {
	        // Higher percEvents sorts first because the comparison is reversed. Ties return 0, and
	        // stable Collections.sort keeps them in the order retrieveGasStationUsage gave.
	        public int compare(StatisticsHolder.GasStationUsageEntry lhs,
	                StatisticsHolder.GasStationUsageEntry rhs) {
	        	
	        	if (rhs.percEvents > lhs.percEvents) {
	        		return 1;
	        	}
	        	else if (lhs.percEvents > rhs.percEvents) {
	        		return -1;
	        	}
	        	else {
	        		return 0;
	        	}
	        }
	    };
	    
	/**
	 * Checks if there is data available to create the chart.
	 * Throws exception if data is not available
	 * 
	 * @throws DataUnavailableException data unavailable
	 */
	public GasStationUsageChart() throws DataUnavailableException { 
		
		LinkedList<Event> eventList = EventList.getList(Event.EVENT_TYPE_REFUEL);

		// No refuel events means no station statistics to display, so the constructor rejects the
		// chart up front.
		if (eventList.size() <= 0) {
			throw new DataUnavailableException();
		}
	}


	//It is guaranteed to have at least one item (or there will be an exception)
	public void getChart(Activity activity, ViewGroup layout) { 
		
		
		StatisticsHolder holder = new StatisticsHolder();
		List<StatisticsHolder.GasStationUsageEntry> entryList = holder.retrieveGasStationUsage();

		Preferences prefs =
				Preferences.getInstance(activity.getApplicationContext());
		Vehicle vehicle = VehicleList.get(VehicleList.getSelectedVehicleIndex());

		// Each unit string starts with a space, because it is concatenated directly after a
		// formatted number.
		String currency = " " + prefs.getCurrency();
		String volumeAbbr = " " + vehicle.getVolumeMetrics().getAbbreviation();

		LayoutInflater inflater = activity.getLayoutInflater(); 
		
		//Sort descending by percent
		Collections.sort(entryList, GasStationUsageChart.sortComparator);

		for (StatisticsHolder.GasStationUsageEntry entry : entryList) {
			
			// Inflated with the layout as parent only for layout parameters; the item is filled
			// first and attached later through layout.addView.
			View view = 
					inflater.inflate(
							R.layout.chart_gas_station_usage_item, 
							layout, 
							false);

			//Apply item title of station comes from the list
			TextView statName = (TextView) view.findViewById(R.id.gsChartStation);
			
			// Stations without a name, null or empty, are labelled with the unnamed string.
			if (entry.name == null || entry.name.length() == 0) {
				statName.setText(R.string.label_unnamed);
			}
			else {
				statName.setText(entry.name);
			}	
			
			//Add sub items
			LinearLayout parent = (LinearLayout) view.findViewById(R.id.parentItemLayout);
		
			//Number of events
			addSubItem(
					inflater, 
					parent,				
					(int)entry.percEvents, 
					String.valueOf(entry.totalEvents),
					activity.getResources().
						getString(R.string.label_stat_perc_of_refuel_events, 
								Utils.formatTwoDecimalsString(entry.percEvents)));
			//Volume
			addSubItem(
					inflater, 
					parent,				
					(int)entry.percVolume, 
					Utils.formatTwoDecimalsString(entry.totalVolume) + volumeAbbr,
					activity.getResources().
						getString(R.string.label_stat_perc_of_total_volume, 
								Utils.formatTwoDecimalsString(entry.percVolume)));			
			
			//Price
			addSubItem(
					inflater, 
					parent,				
					(int)entry.percPrice, 
					Utils.formatCurrencyDecimalsString(entry.totalPrice, activity) + currency,
					activity.getResources().
						getString(R.string.label_stat_perc_of_fuel_costs, 
								Utils.formatTwoDecimalsString(entry.percPrice)));			
			
			// The item is added only after all three sub-rows are in place, and its background is
			// set after that.
			layout.addView(view);
			
    		Utils.setCustomItemBackgroud(activity, view);
		}
	}


	/**
	 * Adds one child item to list item 
	 */
	private void addSubItem(LayoutInflater inflater, 
							LinearLayout parentLayout, 
							int progress, 
							String valueText,
							String percText) {
	
		// The sub-row is inflated unattached and added to parentLayout at the end of this method.
		View gasStationUsageSubItemView = 
				inflater.inflate(
						R.layout.chart_gas_station_usage_subitem, 
						parentLayout, 
						false);
		
		ProgressBar progressBar = 
				(ProgressBar) gasStationUsageSubItemView.findViewById(R.id.progress);
		
		// Progress arrives already truncated to an int, so a share of 62.5 shows as 62.
		progressBar.setProgress(progress);

		TextView valueView = (TextView) gasStationUsageSubItemView.findViewById(R.id.valueText);		

		valueView.setText(valueText);
		
		TextView percView = (TextView) gasStationUsageSubItemView.findViewById(R.id.percText);
		percView.setText(percText);

		// Repeated calls stack sub-rows in order, giving events, then volume, then price.
		parentLayout.addView(gasStationUsageSubItemView);
	}

}
