/*
 * Lists fuel usage statistics as stacked views, one item per entry from StatisticsHolder, ordered
 * from the highest share of refuel events to the lowest. The constructor only checks that at least
 * one refuel event exists and throws DataUnavailableException otherwise. getChart inflates an item
 * for each entry with its name and three sub-rows, for event count, volume and cost. Each sub-row
 * pairs a progress bar set from the entry's percentage with a value text and a percent label, and
 * the finished items are added to the given layout.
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
 * Displays a custom chart with fuel usage items
 * 
 */
public class FuelUsageChart {

	/**
	 * Sorts items in descending order by percent of usage 
	 */
	private static Comparator<StatisticsHolder.FuelUsageEntry> sortComparator = 
    		new Comparator<StatisticsHolder.FuelUsageEntry>() {
        // Compares percEvents in reverse, so higher shares sort first. Equal shares give 0, and
        // because Collections.sort is stable, they keep the order retrieveFuelUsage returned.
        public int compare(StatisticsHolder.FuelUsageEntry lhs,
                StatisticsHolder.FuelUsageEntry rhs) {
        	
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
	public FuelUsageChart() throws DataUnavailableException { 
		
		LinkedList<Event> eventList = EventList.getList(Event.EVENT_TYPE_REFUEL);

		// An empty refuel list leaves nothing to show, so construction fails before getChart can
		// be called.
		if (eventList.size() <= 0) {
			throw new DataUnavailableException();
		}
	}


	//It is guaranteed to have at least one item (or there will be an exception)
	public void getChart(Activity activity, ViewGroup layout) { 
		
		// Load fuel usage list
		StatisticsHolder holder = new StatisticsHolder();
		List<StatisticsHolder.FuelUsageEntry> entryList = holder.retrieveFuelUsage();
		
        Preferences prefs =
                Preferences.getInstance(activity.getApplicationContext());
		Vehicle vehicle = VehicleList.get(VehicleList.getSelectedVehicleIndex());

        // The leading spaces separate each unit from the number it is appended to, as in a
        // formatted volume followed by the abbreviation.
        String currency = " " + prefs.getCurrency();
        String volumeAbbr = " " + vehicle.getVolumeMetrics().getAbbreviation();

		LayoutInflater inflater = activity.getLayoutInflater(); 
		
		//Sort descending by percent
		Collections.sort(entryList, FuelUsageChart.sortComparator);
		
		for (StatisticsHolder.FuelUsageEntry entry : entryList) {
			
			// Inflated against the target layout for its layout parameters but not attached, so
			// the item can be filled before layout.addView adds it.
			View view = 
					inflater.inflate(
							R.layout.chart_fuel_usage_item, 
							layout, 
							false);

			//Apply item title of fuel comes from the list
			TextView statName = (TextView) view.findViewById(R.id.fuelChartName);
			
			// A null or empty name shows the unnamed label.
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
	
		// Uses the same sub-item layout as the gas station chart, so both rely on the ids
		// progress, valueText and percText.
		View fuelUsageSubItemView = 
				inflater.inflate(
						R.layout.chart_gas_station_usage_subitem, 
						parentLayout, 
						false);
		
		ProgressBar progressBar = 
				(ProgressBar) fuelUsageSubItemView.findViewById(R.id.progress);
		
		// The caller casts the percentage to int, so 37.8 becomes a progress of 37.
		progressBar.setProgress(progress);

		TextView valueView = (TextView) fuelUsageSubItemView.findViewById(R.id.valueText);		

		valueView.setText(valueText);
		
		TextView percView = (TextView) fuelUsageSubItemView.findViewById(R.id.percText);
		percView.setText(percText);

		// Sub-rows are appended in call order, so events, volume and price appear from top to
		// bottom.
		parentLayout.addView(fuelUsageSubItemView);
	}
}
