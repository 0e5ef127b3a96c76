/*
 * Turns the stored refuel, service and other events into statistics for one time window, ready for
 * display. compute fills the aggregate fields by running the refuel, service and other passes in
 * that order. The order matters because the refuel pass assigns firstOdo and lastOdo outright,
 * while the later passes only widen them through Utils.getMin and Utils.getMax. retrieve then
 * reads those fields and appends headed, labelled StatisticsEntry rows to the list made by the
 * two-argument constructor, and retrieveCostsLayout reads the same fields to build a per-category
 * cost list. The gas station and fuel usage methods read the refuel list on their own, over every
 * refuel regardless of the window.
 */
package com.renvitro.android.fuelcosts.data;

import android.content.Context;

import com.renvitro.android.fuelcosts.Preferences;
import com.renvitro.android.fuelcosts.R;
import com.renvitro.android.fuelcosts.tools.Constants;
import com.renvitro.android.fuelcosts.tools.Utils;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class StatisticsHolder {
	
	/**
	 * Rows built by retrieve. Only the two-argument constructor creates this list, and retrieve
	 * appends to it without clearing it, so each further call adds another full set of rows.
	 */
	LinkedList<StatisticsEntry> stats = null;
	
	/**
	 * Per-type aggregates copied out of the maps at the end of the other and refuel passes. Each
	 * stays null when its pass sees an empty event list, so readers first check for null or for
	 * the matching event count.
	 */
	List<OtherEventStatisticsEntry> otherStatList = null;
	List<RefuelEventStatisticsEntry> refuelStatList = null;
	
	/**
	 * totalCarCosts nets other-event earnings against costs, while totalCarPlusCosts adds only
	 * prices of zero or more; retrieve shows and divides by the latter. Example: fuel 500, service
	 * 200 and other events of 100 and -30 give 770 and 800.
	 */
	double totalCarCosts = 0;
	double totalCarPlusCosts = 0;
	/**
	 * Count of in-window events from all three passes, returned by getTotalEvents.
	 */
	int totalEvents = 0;
	
	/**
	 * Sum of every in-window refuel volume, with zero-volume refuels adding nothing.
	 */
	double fuelTotalPurchased = 0;
	
	/**
	 * Volume and price behind the overall average consumption and average distance price. The end
	 * of the refuel pass copies them from either the FO sums or the LO sums below.
	 */
	double fuelTotalConsumedForAvgConsumption = 0;
	double fuelTotalPriceForAvgConsumption = 0;
	
	/**
	 * The FO and LO sums walk the same consecutive pairs of in-window refuels once a refuel with
	 * an odometer reading has been seen: FO adds the later event of each pair, LO the earlier one.
	 * Example: fills of 30, 40 and 50, all with readings, give FO 90 and LO 70.
	 */
	double fuelTotalConsumedForAvgConsumptionFO = 0; //to keep FO data for total computation
	double fuelTotalPriceForAvgConsumptionFO = 0;

	double fuelTotalConsumedForAvgConsumptionLO = 0; //to keep LO data for total computation
	double fuelTotalPriceForAvgConsumptionLO = 0;
	/**
	 * Number of such pairs, used as the divisor of the average distance per refuel.
	 */
	long refuelTotalEventsForAvgDist = 0;
	
	double refuelTotalPrice = 0;
	/**
	 * refuelTotalEvents counts every in-window refuel; notNullRefuelTotalEvents counts only those
	 * with a volume above zero and is the divisor for the average volume and average price.
	 */
	int refuelTotalEvents = 0;
	int notNullRefuelTotalEvents = 0;
	/**
	 * Odometer span between the oldest and newest in-window refuels that carry a reading. It stays
	 * 0 when fewer than two refuels have one.
	 */
	long refuelTotalDist = 0;
	
	/**
	 * Odometer span over all event kinds. It stays 0 until retrieve computes it from firstOdo and
	 * lastOdo, and the service and other distance prices in retrieve read it after that step.
	 */
	long totalDist = 0;
	
	/**
	 * Lowest and highest odometer readings across the three passes. They are assigned only from
	 * events that carry a reading.
	 */
	private long firstOdo = Constants.ODO_UNDEFINED; 
	private long lastOdo = Constants.ODO_UNDEFINED;
	
	/**
	 * Refuel extremes over the window, updated per event through Utils.getMin and Utils.getMax
	 * from these starting values. retrieve shows them without a guard.
	 */
	double refuelMinVolume = 0;
	double refuelMaxVolume = 0;
	double refuelMinPrice = 0;
	double refuelMaxPrice = 0;
	double refuelMinUnitPrice = 0;
	double refuelMaxUnitPrice = 0;
	long refuelMinDist = -1;
	long refuelMaxDist = 0;
	
	/**
	 * Service count, sum and price extremes, filled by computeServicesEvents.
	 */
	int serviceTotalEvents = 0;
	double serviceTotalPrice = 0;
	double serviceMinPrice = 0;
	double serviceMaxPrice = 0;
	
	/**
	 * otherTotalPrice ends as costs minus earnings. The Plus fields hold events priced at zero or
	 * above, and the Minus fields hold the rest as positive amounts.
	 */
	int otherTotalEvents = 0;
	double otherTotalPrice = 0;
	
	int otherTotalPlusEvents = 0;
	double otherTotalPlusPrice = 0;
	int otherTotalMinusEvents = 0;
	double otherTotalMinusPrice = 0;
	/**
	 * Set by retrieve and retrieveCostsLayout and read by getResString, so resource lookups work
	 * only after one of those calls.
	 */
	Context context = null;
	
	
	/**
	 * Window bounds compared with event timestamps. A bound of zero or less is open, so with both
	 * at zero every event is taken.
	 */
	long timeFrom;
	long timeTo;
	
	/**
	 * Leaves both bounds at zero, which opens the window on both sides, and leaves stats unset;
	 * only the two-argument constructor creates the list that retrieve fills.
	 */
	public StatisticsHolder() {
		
	}
	
	/**
	 * Both bounds are inclusive; zero or less leaves that side open.
	 */
	public StatisticsHolder(long timeFrom, long timeTo) {
		this.timeFrom = timeFrom;
		this.timeTo = timeTo;
		stats = new LinkedList<StatisticsEntry>();
	}
	
	/**
	 * The refuel pass assigns firstOdo and lastOdo outright, so running it after the other two
	 * would overwrite the readings they merged in. Every pass only adds to the fields, so calling
	 * compute again counts the events a second time.
	 */
	public void compute() {
		computeRefuelEvents();
		computeServicesEvents();
		computeOtherEvents();
	}
	
	/**
	 * Depends on context having been stored by retrieve or retrieveCostsLayout.
	 */
	private String getResString(int id) {
		return context.getResources().getString(id);
	}
	
	/**
	 * param fills the placeholder of the string resource, such as the distance unit or a formatted
	 * percentage.
	 */
	private String getResString(int id, String param) {
		return context.getResources().getString(id, param);
	}
	
	public long getTimeFrom() {
		return timeFrom;
	}
	
	public long getTimeTo() {
		return timeTo;
	}
	
	public long getTotalEvents() {
		return totalEvents;
	}
	
	/**
	 * Reads the fields left by compute, so compute must run first, and stores context for the
	 * resource helpers. Labels come from string resources; values are formatted with the selected
	 * vehicle's metrics and the currency from the preferences.
	 */
	public LinkedList<StatisticsEntry> retrieve(Context context) {
		
		this.context = context;
		
		Preferences prefs = Preferences.getInstance(context.getApplicationContext());
		// The vehicle selected in VehicleList supplies the volume, distance and consumption
		// metrics for every value below.
		Vehicle vehicle = VehicleList.get(VehicleList.getSelectedVehicleIndex());
		
		// Each unit carries a leading space so it can be appended directly after a number or a
		// label.
		String curr = " " + prefs.getCurrency();
		String vu = " " + vehicle.getVolumeMetrics().getAbbreviation();
		String du = " " + vehicle.getDistanceMetrics().getAbbreviation();
        
        
        String str = null;
        String key = null;
       
        //entry kinds: 0 section header, 1 label, 2 value, 3 and 4 percentage
        
        //--- globals ---
        key = getResString(R.string.label_stat_globals);
        stats.addLast(new StatisticsEntry(StatisticsEntry.STAT_TYPE_HEADING1, key, "G"));
        
        //--- totals ---
        key = getResString(R.string.label_stat_totals);
        stats.addLast(new StatisticsEntry(StatisticsEntry.STAT_TYPE_HEADING2, key));
        
        //total car costs
        key = getResString(R.string.label_stat_totalvehiclecosts);
        // The total shown is totalCarPlusCosts, so earnings from other events are not subtracted;
        // they get their own row below.
        stats.addLast(new StatisticsEntry(StatisticsEntry.STAT_TYPE_VALUE, key, totalCarPlusCosts, curr, context));
        
        //total other earnings
        if (otherTotalMinusPrice > 0) {
        	key = getResString(R.string.label_stat_totalearnings);
        	stats.addLast(new StatisticsEntry(StatisticsEntry.STAT_TYPE_VALUE, key, Double.valueOf(Math.abs(otherTotalMinusPrice)), curr, context));
        }
        
        //odo first
        if (firstOdo != Constants.ODO_UNDEFINED) {
	        key = getResString(R.string.label_stat_odo_first);
			str = vehicle.getDistanceMetrics().getValueWithMetrics(firstOdo);
			stats.addLast(new StatisticsEntry(StatisticsEntry.STAT_TYPE_VALUE, key, str));
        }
        
        //odo last
        if (lastOdo != Constants.ODO_UNDEFINED) {
	        key = getResString(R.string.label_stat_odo_last);
			str = vehicle.getDistanceMetrics().getValueWithMetrics(lastOdo);
			stats.addLast(new StatisticsEntry(StatisticsEntry.STAT_TYPE_VALUE, key, str));
			
			// totalDist is set here rather than in compute, and the service and other distance
			// prices further down read it. Example: firstOdo 10000 and lastOdo 12500 give 2500.
			totalDist = this.lastOdo - this.firstOdo;
        }
        
        //total distance
        if (totalDist > 0) {
	        key = getResString(R.string.label_stat_totaldistance);
			str = vehicle.getDistanceMetrics().getValueWithMetrics(totalDist);
			stats.addLast(new StatisticsEntry(StatisticsEntry.STAT_TYPE_VALUE, key, str));
			
			//total distance price
			key = getResString(R.string.label_stat_totaldistprice,du);
			// Cost per distance unit: the costs divided by the span as converted by the vehicle's
			// distance metrics, with the unit named in the label.
			stats.addLast(new StatisticsEntry(StatisticsEntry.STAT_TYPE_VALUE, key, this.totalCarPlusCosts / vehicle.getDistanceMetrics().getValue(totalDist), curr, context));

			//total distance earnings
			if (otherTotalMinusPrice > 0) {
				key = getResString(R.string.label_stat_totaldistearnings,du);
				stats.addLast(new StatisticsEntry(StatisticsEntry.STAT_TYPE_VALUE, key, this.otherTotalMinusPrice / vehicle.getDistanceMetrics().getValue(totalDist), curr, context));
			}
        }
        
        //total events
        key = getResString(R.string.label_stat_totalevents);
		// Counts events of all three kinds inside the window.
		str = String.valueOf(totalEvents);
		stats.addLast(new StatisticsEntry(StatisticsEntry.STAT_TYPE_VALUE, key, str));
        
        //--- fuel stats ---
        key = getResString(R.string.label_stat_fuelstats);
        stats.addLast(new StatisticsEntry(StatisticsEntry.STAT_TYPE_HEADING1, key, "F"));
        
        //--- fuel totals ---
        key = getResString(R.string.label_stat_totals);
        stats.addLast(new StatisticsEntry(StatisticsEntry.STAT_TYPE_HEADING2, key));
        
        //total fuel costs
        if (this.totalCarPlusCosts > 0) {
        	double total = this.refuelTotalPrice / this.totalCarPlusCosts * 100;
        	key = getResString(R.string.label_stat_perc_of_total_costs, Utils.formatTwoDecimalsString(total));
			stats.addLast(new StatisticsEntry(StatisticsEntry.STAT_TYPE_PROGRESS,key,total));
		}
        key = getResString(R.string.label_stat_totalfuelcosts);
        stats.addLast(new StatisticsEntry(StatisticsEntry.STAT_TYPE_VALUE, key, this.refuelTotalPrice, curr, context));
        
        //total fuel consumed
        key = getResString(R.string.label_stat_totalfuelconsumed);
		// Covers every in-window refuel, not only those inside full-tank chains.
		str = vehicle.getVolumeMetrics().getValueWithMetrics(this.fuelTotalPurchased);
		stats.addLast(new StatisticsEntry(StatisticsEntry.STAT_TYPE_VALUE, key, str));
	   
	    //total fuel distance price
		if (this.refuelTotalDist > 0) {
			key = getResString(R.string.label_stat_totaldistprice,du);
			stats.addLast(new StatisticsEntry(StatisticsEntry.STAT_TYPE_VALUE, key, this.refuelTotalPrice / vehicle.getDistanceMetrics().getValue(refuelTotalDist), curr, context));
		}
				       
        //total events
        key = getResString(R.string.label_stat_totalevents);
		// Includes refuels with zero volume.
		str = String.valueOf(this.refuelTotalEvents);
		stats.addLast(new StatisticsEntry(StatisticsEntry.STAT_TYPE_VALUE, key, str));
        
		// Every average in this block divides by notNullRefuelTotalEvents, so the block needs at
		// least one refuel with volume.
		if (notNullRefuelTotalEvents > 0) {
	        //--- fuel averages ---
	        key = getResString(R.string.label_stat_averages);
	    	stats.addLast(new StatisticsEntry(StatisticsEntry.STAT_TYPE_HEADING2, key));
	    	
	    	//avg consumption
	    	if (fuelTotalConsumedForAvgConsumption > 0 && refuelTotalDist > 0) {				
				// Consumption is the volume chosen at the end of computeRefuelEvents over the
				// refuel span, with the vehicle's volume and distance metric settings passed
				// along.
				str =  vehicle.getConsumptionMetrics().getValueWithMetrics(fuelTotalConsumedForAvgConsumption, 
						                                                   refuelTotalDist, 
						                                                   vehicle.getVolumeMetrics().getMetrics(),
						                                                   vehicle.getDistanceMetrics().getMetrics());
				key = getResString(R.string.label_stat_averageconsumption);
		    	stats.addLast(new StatisticsEntry(StatisticsEntry.STAT_TYPE_VALUE, key, str));
			}
			
			key = getResString(R.string.label_stat_averagerefuelvolume);
			// Zero-volume refuels are left out of the divisor: fills of 40, 0 and 50 give 90 / 2 =
			// 45.
			str = vehicle.getVolumeMetrics().getValueWithMetrics(this.fuelTotalPurchased / this.notNullRefuelTotalEvents);
	        stats.addLast(new StatisticsEntry(StatisticsEntry.STAT_TYPE_VALUE, key, str));
	        
	        key = getResString(R.string.label_stat_averagerefuelprice);
	        // The price sum still includes refuels without volume, yet it is divided by the same
	        // count of refuels that have volume.
	        stats.addLast(new StatisticsEntry(StatisticsEntry.STAT_TYPE_VALUE, key, this.refuelTotalPrice / this.notNullRefuelTotalEvents, curr, context));
	        
	        // Needs at least one consecutive pair of refuels counted after an odometer reading.
	        if (this.refuelTotalEventsForAvgDist > 0) {
	        	key = getResString(R.string.label_stat_averagedistperrefuel);
		        // Both operands are long, so the result is truncated: 1000 over 3 pairs gives 333.
		        str = vehicle.getDistanceMetrics().getValueWithMetrics(this.refuelTotalDist / this.refuelTotalEventsForAvgDist);
		        stats.addLast(new StatisticsEntry(StatisticsEntry.STAT_TYPE_VALUE, key, str));
	        }
	        
	        key = getResString(R.string.label_stat_averagevolumeprice);
	        // Price per volume unit over all purchases, e.g. 135 for 90 gives 1.5.
	        stats.addLast(new StatisticsEntry(StatisticsEntry.STAT_TYPE_VALUE, key, 
	        		this.refuelTotalPrice / this.fuelTotalPurchased, curr + " /" + vu, context));
	        
	        //average distance price
	        if (fuelTotalConsumedForAvgConsumption > 0 && refuelTotalDist > 0) {
				key = getResString(R.string.label_stat_averagedistprice,du);
				// Uses the price sum that belongs to the chosen FO or LO volume, not
				// refuelTotalPrice, under the same guard as the consumption row.
				stats.addLast(new StatisticsEntry(StatisticsEntry.STAT_TYPE_VALUE, key, this.fuelTotalPriceForAvgConsumption / vehicle.getDistanceMetrics().getValue(refuelTotalDist), curr, context));
			}
        } 
        
        //--- fuel min/max ---
        key = getResString(R.string.label_stat_minmax);
    	// The min and max rows are shown even without refuels; the fields then still hold their
    	// starting values.
    	stats.addLast(new StatisticsEntry(StatisticsEntry.STAT_TYPE_HEADING2, key));
    	
    	//min unit price
    	key = getResString(R.string.label_stat_minpricepervolumeunit);
    	stats.addLast(new StatisticsEntry(StatisticsEntry.STAT_TYPE_VALUE, key, this.refuelMinUnitPrice, curr + " /" + vu, context));
    	
        //min refuel volume
    	key = getResString(R.string.label_stat_minrefuelvolume);
		str = vehicle.getVolumeMetrics().getValueWithMetrics(this.refuelMinVolume);
        stats.addLast(new StatisticsEntry(StatisticsEntry.STAT_TYPE_VALUE, key, str));

        //min refuel price
        key = getResString(R.string.label_stat_minrefuelprice);
        stats.addLast(new StatisticsEntry(StatisticsEntry.STAT_TYPE_VALUE, key, refuelMinPrice, curr, context));
        
        //min dist between refuels
        if (refuelTotalEvents > 1) {
	        key = getResString(R.string.label_stat_mindistbetweenrefuels);
			str = vehicle.getDistanceMetrics().getValueWithMetrics(this.refuelMinDist);
	        stats.addLast(new StatisticsEntry(StatisticsEntry.STAT_TYPE_VALUE, key, str));
        }
        
        //max unit price
    	key = getResString(R.string.label_stat_maxpricepervolumeunit);
    	stats.addLast(new StatisticsEntry(StatisticsEntry.STAT_TYPE_VALUE, key, this.refuelMaxUnitPrice, curr + " /" + vu, context));
    	
        //max refuel volume
    	key = getResString(R.string.label_stat_maxrefuelvolume);
		str = vehicle.getVolumeMetrics().getValueWithMetrics(this.refuelMaxVolume);
        stats.addLast(new StatisticsEntry(StatisticsEntry.STAT_TYPE_VALUE, key, str));

        //max refuel price
        key = getResString(R.string.label_stat_maxrefuelprice);
        stats.addLast(new StatisticsEntry(StatisticsEntry.STAT_TYPE_VALUE, key, refuelMaxPrice, curr, context));
        
        //max dist between refuels
        if (refuelTotalEvents > 1) {
	        key = getResString(R.string.label_stat_maxdistbetweenrefuels);
			str = vehicle.getDistanceMetrics().getValueWithMetrics(this.refuelMaxDist);
	        stats.addLast(new StatisticsEntry(StatisticsEntry.STAT_TYPE_VALUE, key, str));
        }
         
      //--- per fuel type stats ---
        if (refuelStatList != null && refuelStatList.size() > 1) {
			// Largest total volume first.
			Collections.sort( refuelStatList , refuelStatSortComparator);
	        for (RefuelEventStatisticsEntry entry : refuelStatList) {	
				// A fuel type of null gets the unnamed label through Utils.nvl.
				key = "\"" + Utils.nvl(entry.fuelType, getResString(R.string.label_unnamed)) + "\" " + getResString(R.string.label_stat_events);
	        	stats.addLast(new StatisticsEntry(StatisticsEntry.STAT_TYPE_HEADING2,key));
	        	
	        	if (this.fuelTotalPurchased > 0) {
		        	// Share of all purchased volume, e.g. 30 of 120 gives 25.
		        	double total = entry.totalVolume / this.fuelTotalPurchased * 100;
		        	key =  getResString(R.string.label_stat_perc_of_total_volume,Utils.formatTwoDecimalsString(total));
					stats.addLast(new StatisticsEntry(StatisticsEntry.STAT_TYPE_SUBPROGRESS,key,total));
				}
	        	
	        	//fuel costs
				key = getResString(R.string.label_stat_totalfuelcosts);
		        stats.addLast(new StatisticsEntry(StatisticsEntry.STAT_TYPE_VALUE, key, entry.totalPrice, curr, context));
		        
		        //fuel volume
		        key = getResString(R.string.label_stat_totalfuelconsumed);
		        str = vehicle.getVolumeMetrics().getValueWithMetrics(entry.totalVolume);
		        stats.addLast(new StatisticsEntry(StatisticsEntry.STAT_TYPE_VALUE, key, str));
		        
		        //events
		        key = getResString(R.string.label_stat_totalevents);
				str = String.valueOf(entry.totalEvents);
				stats.addLast(new StatisticsEntry(StatisticsEntry.STAT_TYPE_VALUE, key, str));
				
				//total distance price
				if (entry.totalDistForAvgConsumption > 0) {
					key = getResString(R.string.label_stat_totaldistprice,du);
					stats.addLast(new StatisticsEntry(StatisticsEntry.STAT_TYPE_VALUE, key, entry.totalPriceForAvgConsumption / vehicle.getDistanceMetrics().getValue(entry.totalDistForAvgConsumption), curr, context));
				}
				
				// The per-type averages divide by notNullEvents, so they need at least one refuel
				// of this type with volume.
				if (entry.notNullEvents > 0) {
					if (entry.totalVolumeForAvgConsumption > 0 && entry.totalDistForAvgConsumption > 0) {				
						//avg consumption
						str =  vehicle.getConsumptionMetrics().getValueWithMetrics(entry.totalVolumeForAvgConsumption, 
								                                                   entry.totalDistForAvgConsumption, 
								                                                   vehicle.getVolumeMetrics().getMetrics(),
								                                                   vehicle.getDistanceMetrics().getMetrics());
						key = getResString(R.string.label_stat_averageconsumption);
				    	stats.addLast(new StatisticsEntry(StatisticsEntry.STAT_TYPE_VALUE, key, str));
					}
				
					//avg volume
			        key = getResString(R.string.label_stat_averagerefuelvolume);
			        str = vehicle.getVolumeMetrics().getValueWithMetrics(entry.totalVolume / entry.notNullEvents);
				    stats.addLast(new StatisticsEntry(StatisticsEntry.STAT_TYPE_VALUE, key, str));
				    
				    //avg price
				    key = getResString(R.string.label_stat_averagerefuelprice);
			        stats.addLast(new StatisticsEntry(StatisticsEntry.STAT_TYPE_VALUE, key, entry.totalPrice / entry.notNullEvents, curr, context));
			        
			        key = getResString(R.string.label_stat_averagevolumeprice);
			        stats.addLast(new StatisticsEntry(StatisticsEntry.STAT_TYPE_VALUE, key, 
			        		entry.totalPrice / entry.totalVolume, curr + " /" + vu, context));
				}
			    
			    //min unit price
		        key = getResString(R.string.label_stat_minpricepervolumeunit);
		        stats.addLast(new StatisticsEntry(StatisticsEntry.STAT_TYPE_VALUE, key, entry.minUnitPrice, curr + " /" + vu, context));
		        
		        //min volume
		        key = getResString(R.string.label_stat_minrefuelvolume);
		        str = vehicle.getVolumeMetrics().getValueWithMetrics(entry.minVolume);
		        stats.addLast(new StatisticsEntry(StatisticsEntry.STAT_TYPE_VALUE, key, str));
		        
		        //min price
		        key = getResString(R.string.label_stat_minrefuelprice);
		        stats.addLast(new StatisticsEntry(StatisticsEntry.STAT_TYPE_VALUE, key, entry.minPrice, curr, context));
		        
		        //max unit price
		        key = getResString(R.string.label_stat_maxpricepervolumeunit);
		        stats.addLast(new StatisticsEntry(StatisticsEntry.STAT_TYPE_VALUE, key, entry.maxUnitPrice, curr + " /" + vu, context));
		        
		        //max volume
		        key = getResString(R.string.label_stat_maxrefuelvolume);
		        str = vehicle.getVolumeMetrics().getValueWithMetrics(entry.maxVolume);
		        stats.addLast(new StatisticsEntry(StatisticsEntry.STAT_TYPE_VALUE, key, str));
		        
		        //max price
		        key = getResString(R.string.label_stat_maxrefuelprice);
		        stats.addLast(new StatisticsEntry(StatisticsEntry.STAT_TYPE_VALUE, key, entry.maxPrice, curr, context));
	        }
        }

        //-------------------------------------
        //--- service stats ---
        key = getResString(R.string.label_stat_servicestats);
        stats.addLast(new StatisticsEntry(StatisticsEntry.STAT_TYPE_HEADING1, key, "S"));
        
        //--- service totals ---
        key = getResString(R.string.label_stat_totals);
        stats.addLast(new StatisticsEntry(StatisticsEntry.STAT_TYPE_HEADING2, key));
        
        //total service costs
        if (this.totalCarPlusCosts > 0) {
        	double total = this.serviceTotalPrice / this.totalCarPlusCosts * 100;
        	key = getResString(R.string.label_stat_perc_of_total_costs, Utils.formatTwoDecimalsString(total));
			stats.addLast(new StatisticsEntry(StatisticsEntry.STAT_TYPE_PROGRESS,key,total));
		}
        key = getResString(R.string.label_stat_totalservicecosts);
        stats.addLast(new StatisticsEntry(StatisticsEntry.STAT_TYPE_VALUE, key, this.serviceTotalPrice, curr, context));
        
      //total distance price
		if (this.totalDist > 0) {
			key = getResString(R.string.label_stat_totaldistprice, du);
			stats.addLast(new StatisticsEntry(StatisticsEntry.STAT_TYPE_VALUE, key, this.serviceTotalPrice / vehicle.getDistanceMetrics().getValue(totalDist), curr, context));
		}

        //total events
		key = getResString(R.string.label_stat_totalevents);
		str = String.valueOf(this.serviceTotalEvents);
		stats.addLast(new StatisticsEntry(StatisticsEntry.STAT_TYPE_VALUE, key, str));
		
		// Guards the division by the service count.
		if (serviceTotalEvents > 0) {
	        //--- service averages ---
	        key = getResString(R.string.label_stat_averages);
	    	stats.addLast(new StatisticsEntry(StatisticsEntry.STAT_TYPE_HEADING2, key));
			
	    	//avg price
	    	key = getResString(R.string.label_stat_averageserviceprice);
	        stats.addLast(new StatisticsEntry(StatisticsEntry.STAT_TYPE_VALUE, key, this.serviceTotalPrice / this.serviceTotalEvents, curr, context));

		} 
		                
        
        //min max price
        key = getResString(R.string.label_stat_minmax);
        stats.addLast(new StatisticsEntry(StatisticsEntry.STAT_TYPE_HEADING2, key));
        
        //min service price
        key = getResString(R.string.label_stat_minserviceprice);
        // Shown even without services; the fields then hold their starting values.
        stats.addLast(new StatisticsEntry(StatisticsEntry.STAT_TYPE_VALUE, key, serviceMinPrice, curr, context));
        
        //max service price
        key = getResString(R.string.label_stat_maxserviceprice);
        stats.addLast(new StatisticsEntry(StatisticsEntry.STAT_TYPE_VALUE, key, serviceMaxPrice, curr, context));
        
        //-------------------------------------
        //--- other stats ---
        key = getResString(R.string.label_stat_otherstats);
        stats.addLast(new StatisticsEntry(StatisticsEntry.STAT_TYPE_HEADING1, key, "O"));
        
        //--- other totals ---
        key = getResString(R.string.label_stat_totals);
        stats.addLast(new StatisticsEntry(StatisticsEntry.STAT_TYPE_HEADING2, key));
        
        //total other costs
        if (this.totalCarPlusCosts > 0) {
        	double total = this.otherTotalPlusPrice / this.totalCarPlusCosts * 100;
        	key =  getResString(R.string.label_stat_perc_of_total_costs,Utils.formatTwoDecimalsString(total));
			stats.addLast(new StatisticsEntry(StatisticsEntry.STAT_TYPE_PROGRESS,key,total));
		}
        
        key = getResString(R.string.label_stat_totalcosts);
        stats.addLast(new StatisticsEntry(StatisticsEntry.STAT_TYPE_VALUE, key, this.otherTotalPlusPrice, curr, context));

        key = getResString(R.string.label_stat_totalearnings);
        // Shown here even at zero, unlike the global earnings row.
        stats.addLast(new StatisticsEntry(StatisticsEntry.STAT_TYPE_VALUE, key, Double.valueOf(Math.abs(otherTotalMinusPrice)), curr, context));
        
      //total distance price
  		if (this.totalDist > 0) {
  			key = getResString(R.string.label_stat_totaldistprice,du);
  			stats.addLast(new StatisticsEntry(StatisticsEntry.STAT_TYPE_VALUE, key, this.otherTotalPlusPrice / vehicle.getDistanceMetrics().getValue(totalDist), curr, context));
  		}
        
        //total events
        key = getResString(R.string.label_stat_totalevents);
		str = String.valueOf(this.otherTotalEvents);
		stats.addLast(new StatisticsEntry(StatisticsEntry.STAT_TYPE_VALUE, key, str));
		
		// When this count is above zero, computeOtherEvents has also built otherStatList, so the
		// loop below finds a list.
		if (otherTotalEvents > 0) {
	        //--- other averages ---
	        key = getResString(R.string.label_stat_averages);
	    	stats.addLast(new StatisticsEntry(StatisticsEntry.STAT_TYPE_HEADING2, key));
			
	    	//avg plus price
	    	if (otherTotalPlusEvents > 0 && otherTotalPlusPrice > 0) {
		    	key =  getResString(R.string.label_stat_averageprice);
		        stats.addLast(new StatisticsEntry(StatisticsEntry.STAT_TYPE_VALUE, key, this.otherTotalPlusPrice / this.otherTotalPlusEvents, curr, context));
	    	}
	    	
	    	//avg minus price
	    	if (otherTotalMinusEvents > 0 && otherTotalMinusPrice > 0) {
		    	key = getResString(R.string.label_stat_averageearnings);
		        stats.addLast(new StatisticsEntry(StatisticsEntry.STAT_TYPE_VALUE, key, this.otherTotalMinusPrice / this.otherTotalMinusEvents, curr, context));
	    	}

	        //--- per type stats ---
			Collections.sort(otherStatList,otherStatSortComparator);
	        // The list was sorted just above, largest cost sum first.
	        for (OtherEventStatisticsEntry entry : otherStatList) {
	        	// Types with only zero-price events have neither costs nor earnings and get no
	        	// section.
	        	if (!(entry.totalPlusPrice > 0 || entry.totalMinusPrice > 0))
	        		continue; //skip entry if nothing to display.
	        	
	        	// The type is shown upper-cased and quoted ahead of the events label.
	        	key = "\"" + entry.type.toUpperCase() + "\" " + getResString(R.string.label_stat_events);
	        	stats.addLast(new StatisticsEntry(StatisticsEntry.STAT_TYPE_HEADING2,key));
		        
	        	// Each type's cost as a share of all other-event costs, e.g. 50 of 200 gives 25.
	        	if (this.otherTotalPlusPrice > 0) {
		        	double total = entry.totalPlusPrice / this.otherTotalPlusPrice * 100;
		        	key =  getResString(R.string.label_stat_perc_of_other_costs,Utils.formatTwoDecimalsString(total));
					stats.addLast(new StatisticsEntry(StatisticsEntry.STAT_TYPE_SUBPROGRESS,key,total));
				}
	        	
		        // The count row appears only for types with more than one event.
		        if (entry.totalEvents > 1) {
			        //total events
					key = getResString(R.string.label_stat_totalevents);
					str = String.valueOf(entry.totalEvents);
					stats.addLast(new StatisticsEntry(StatisticsEntry.STAT_TYPE_VALUE, key, str));
		        }
    
		        if (entry.totalPlusPrice > 0) {
			        //total plus price
					key = getResString(R.string.label_stat_totalcosts);
			        stats.addLast(new StatisticsEntry(StatisticsEntry.STAT_TYPE_VALUE, key, entry.totalPlusPrice, curr, context));
			        
			        // Average, min and max need at least two cost events; for one event they would
			        // all equal the total.
			        if (entry.totalPlusEvents > 1) {
				        //avg plus price
				        key = getResString(R.string.label_stat_averageprice);
				        stats.addLast(new StatisticsEntry(StatisticsEntry.STAT_TYPE_VALUE, key, entry.totalPlusPrice / entry.totalPlusEvents, curr, context));
				        
				        //min plus price
				        key = getResString(R.string.label_stat_minprice);
				        stats.addLast(new StatisticsEntry(StatisticsEntry.STAT_TYPE_VALUE, key, entry.minPlusPrice, curr, context));

				        //max plus price
				        key = getResString(R.string.label_stat_maxprice);
				        stats.addLast(new StatisticsEntry(StatisticsEntry.STAT_TYPE_VALUE, key, entry.maxPlusPrice, curr, context));
			        }
		        }

		        if (entry.totalMinusPrice > 0) {			        
			        //total minus price
					key = getResString(R.string.label_stat_totalearnings);
			        // Earnings are already stored as positive amounts.
			        stats.addLast(new StatisticsEntry(StatisticsEntry.STAT_TYPE_VALUE, key, Double.valueOf(Math.abs(entry.totalMinusPrice)), curr, context));
			        
			        if (entry.totalMinusEvents > 1) {
				        //avg minus price
				        key = getResString(R.string.label_stat_averageearnings);
				        stats.addLast(new StatisticsEntry(StatisticsEntry.STAT_TYPE_VALUE, key, 
				        		Double.valueOf(Math.abs(entry.totalMinusPrice / entry.totalMinusEvents)), curr, context));
				        
				        //min minus price
				        key = getResString(R.string.label_stat_minearnings);
				        stats.addLast(new StatisticsEntry(StatisticsEntry.STAT_TYPE_VALUE, key, Double.valueOf(Math.abs(entry.minMinusPrice)), curr, context));
	
				        //max minus price
				        key = getResString(R.string.label_stat_maxearnings);
				        stats.addLast(new StatisticsEntry(StatisticsEntry.STAT_TYPE_VALUE, key, Double.valueOf(Math.abs(entry.maxMinusPrice)), curr, context));
			        }
		        }
	        }
		} 

		return stats;
	}
	
	/**
	 * Gives the costs graph one entry per category: fuel and service when above zero, then every
	 * other-event type with its cost sum, zero included. Needs compute to have run first, and
	 * stores context for the label lookup.
	 */
	public LinkedList<TypeCostsEntry> retrieveCostsLayout(Context context) {
		this.context = context;
		
		LinkedList<TypeCostsEntry> costsList = new LinkedList<TypeCostsEntry>();
		
		if (refuelTotalPrice > 0)
			costsList.add(new TypeCostsEntry(
					getResString(R.string.graph_costs_layout_fuelcosts), refuelTotalPrice));

		if (serviceTotalPrice > 0)
			costsList.add(new TypeCostsEntry(
					getResString(R.string.graph_costs_layout_servicecosts), serviceTotalPrice));
		
		// The count guard keeps the loop away from otherStatList when that list was never built.
		if (otherTotalEvents > 0) {
			for (OtherEventStatisticsEntry entry : otherStatList) {
	        	costsList.add(new TypeCostsEntry(
						entry.type + " " + context.getResources().getString(R.string.graph_costs_layout_costs), entry.totalPlusPrice));
	        }
		}
		
		return costsList;
	}
	
	
	/**
	 * Aggregates the refuels inside the window: totals, extremes, per-fuel-type entries, and
	 * full-tank chains for consumption. At the end it derives the refuel odometer span and picks
	 * the FO or LO sums.
	 */
	private void computeRefuelEvents() {
		//refuel events
		LinkedList<Event> events = EventList.getList(Event.EVENT_TYPE_REFUEL);
		
		// Per-type entries keyed by the event's type description.
		HashMap<String, RefuelEventStatisticsEntry> map = new HashMap<String, RefuelEventStatisticsEntry>();
		
		// On an empty list the method returns before refuelStatList, the odometer fields and the
		// car cost totals are touched.
		if (events.size() == 0)
			return;
		
		//---
		double volumeSinceFO = 0;
		// lastFullTank opens the current full-tank chain, and volumeSinceFO sums same-type refuels
		// after it; first and last become the oldest and newest in-window refuels with a reading,
		// and prevEvent the previous in-window refuel.
		Event lastFullTank = null;
		Event first = null; 
		Event last = null;
		Event prevEvent = null;
		
		// Walks from the end of the list to index 0, which the first and last assignments below
		// treat as oldest to newest.
		for (int i = events.size() - 1; i >= 0; i--) {
			Event event = events.get(i);
			
			// Window test: with both bounds positive it keeps timeFrom <= timestamp <= timeTo,
			// with both at zero or below it keeps everything, and with one positive it applies
			// that side alone. Example: timeFrom 0 and timeTo 500 keep timestamps up to 500.
			if ((this.timeFrom > 0 && this.timeFrom <= event.getTimestamp() && event.getTimestamp() <= this.timeTo) || 
				(this.timeFrom <= 0 && this.timeTo <= 0) || 
				(this.timeFrom > 0 && this.timeTo <= 0 && this.timeFrom <= event.getTimestamp()) || 
				(this.timeFrom <= 0 && this.timeTo > 0 && event.getTimestamp() <= timeTo)) {
		
				// Only refuels with a reading can become first or last, or close or open a
				// full-tank chain.
				if (event.getOdo() != Constants.ODO_UNDEFINED) {
					if (first == null) {
						first = event; //oldest one
					} else {
						last = event; //latest one
					}
					
					// A full tank closes the chain from the previous one, crediting the chain
					// start's type with the distance between their readings, the chain volume plus
					// this fill, and this refuel's price. Example: full at 1000, a partial fill of
					// 20, full with 30 at 1600 gives 600 and 50. It then opens a new chain.
					if (event.getFullTank() == Constants.FULL_TANK_SET) { //full refill
						if (lastFullTank != null) {
							//computation
							double tmpVol = volumeSinceFO + event.getVolume();
							
							// The chain start's type was put into the map in the iteration that
							// processed that refuel.
							RefuelEventStatisticsEntry rese = map.get(lastFullTank.getTypeDescr());
							if (rese != null) {
								rese.totalDistForAvgConsumption += (event.getOdo() - lastFullTank.getOdo());
								rese.totalVolumeForAvgConsumption += tmpVol;
								rese.totalPriceForAvgConsumption += event.getPrice();
							}
						}
						
						lastFullTank = event;
						volumeSinceFO = 0;
					}
				}
				
				// The index check skips the refuel that has just opened the chain, so its own fill
				// is not added to volumeSinceFO.
				if (lastFullTank != null && lastFullTank.getIndex() != event.getIndex()) { //counting vol between FO and FO
					// A refuel of another fuel type drops the chain, and the next full tank then
					// only opens a new one. Same-type refuels without a reading still add their
					// volume here.
					if (!lastFullTank.getTypeDescr().equals(event.getTypeDescr())) {
						lastFullTank = null;
						volumeSinceFO = 0;
					} else {
						volumeSinceFO += event.getVolume();
					}
				} 
				
				this.refuelTotalEvents++;
				
				if (event.getVolume() > 0)
					this.notNullRefuelTotalEvents++;
			
				this.fuelTotalPurchased += event.getVolume();

				this.refuelTotalPrice += event.getPrice(); 

				this.totalEvents++;
				
				if (prevEvent != null) {
					//distance dependent
					if (prevEvent.getOdo() != Constants.ODO_UNDEFINED && event.getOdo() != Constants.ODO_UNDEFINED) {
						// Distance is taken only when both consecutive in-window refuels have a
						// reading, so a refuel without one leaves no distance for either of its
						// two pairs.
						long individualDistance = event.getOdo() - prevEvent.getOdo();
						
						this.refuelMinDist = Utils.getMin(refuelMinDist,individualDistance);
						this.refuelMaxDist = Utils.getMax(refuelMaxDist,individualDistance);
					}
					
					// The FO and LO sums start only after a refuel with a reading has been seen.
					if (first != null) {
						this.fuelTotalConsumedForAvgConsumptionLO += prevEvent.getVolume();
						this.fuelTotalPriceForAvgConsumptionLO += prevEvent.getPrice();
							
						this.fuelTotalConsumedForAvgConsumptionFO += event.getVolume();
						this.fuelTotalPriceForAvgConsumptionFO += event.getPrice();
						
						this.refuelTotalEventsForAvgDist++;
					}
				}
				
				this.refuelMinVolume = Utils.getMin(refuelMinVolume,event.getVolume());
				this.refuelMaxVolume = Utils.getMax(refuelMaxVolume,event.getVolume());
				
				this.refuelMinPrice = Utils.getMin(refuelMinPrice,event.getPrice());
				this.refuelMaxPrice = Utils.getMax(refuelMaxPrice,event.getPrice());
				
				// A refuel without volume has no unit price; 0 counts as no value in Utils.getMin.
				double unitPrice = event.getVolume() > 0 ? event.getPrice() / event.getVolume() : 0;
				this.refuelMinUnitPrice = Utils.getMin(refuelMinUnitPrice,unitPrice);
				this.refuelMaxUnitPrice = Utils.getMax(refuelMaxUnitPrice,unitPrice);
				
				// The first refuel of a type creates its entry; later ones update it. Volume
				// totals grow only from refuels with volume, but min and max volume see every
				// refuel.
				RefuelEventStatisticsEntry rese = map.get(event.getTypeDescr());
				if (rese == null) {
					rese = new RefuelEventStatisticsEntry();
					rese.fuelType = event.getTypeDescr();
					rese.totalEvents = 1;
					if (event.getVolume() > 0) {
						rese.notNullEvents = 1;
						rese.totalVolume = event.getVolume();
					}
					rese.minVolume = event.getVolume();
					rese.maxVolume = event.getVolume();
					rese.totalPrice = event.getPrice();
					rese.minPrice = event.getPrice();
					rese.maxPrice = event.getPrice();
					rese.minUnitPrice = unitPrice;
					rese.maxUnitPrice = unitPrice;
					map.put(rese.fuelType,rese);
					
				} else {
					rese.totalEvents++;
					if (event.getVolume() > 0) {
						rese.notNullEvents++;
						rese.totalVolume += event.getVolume();
					}
					rese.minVolume = Utils.getMin(rese.minVolume,event.getVolume());
					rese.maxVolume = Utils.getMax(rese.maxVolume,event.getVolume());
					rese.totalPrice += event.getPrice();
					rese.minPrice = Utils.getMin(rese.minPrice,event.getPrice());
					rese.maxPrice = Utils.getMax(rese.maxPrice,event.getPrice());
					rese.minUnitPrice = Utils.getMin(rese.minUnitPrice,unitPrice);
					rese.maxUnitPrice = Utils.getMax(rese.maxUnitPrice,unitPrice);
				}
				
				prevEvent = event;
			}
		}
		
		// Fuel adds its full price to both car cost totals.
		this.totalCarCosts += this.refuelTotalPrice;
		this.totalCarPlusCosts += this.refuelTotalPrice;
		
		//fuel by type stats
		refuelStatList = new LinkedList<RefuelEventStatisticsEntry>(map.values());
		
		// With at least two refuels that have readings, the span and odometer bounds come from
		// them. FO, which leaves out the oldest fill, is chosen when both ends are full tanks;
		// otherwise LO, which leaves out the newest fill, is chosen.
		if (first != null && last != null) {
			this.refuelTotalDist = (last.getOdo() - first.getOdo());
			this.firstOdo = first.getOdo();
			this.lastOdo = last.getOdo();
			
			boolean foFirst = first.getFullTank() == Constants.FULL_TANK_SET;
			boolean foLast = last.getFullTank() == Constants.FULL_TANK_SET;
			
			if (foFirst && foLast) {
				this.fuelTotalConsumedForAvgConsumption = this.fuelTotalConsumedForAvgConsumptionFO;
				this.fuelTotalPriceForAvgConsumption = this.fuelTotalPriceForAvgConsumptionFO;
			} else {
				this.fuelTotalConsumedForAvgConsumption = this.fuelTotalConsumedForAvgConsumptionLO;
				this.fuelTotalPriceForAvgConsumption = this.fuelTotalPriceForAvgConsumptionLO;
			}
			
		} else if (first != null) {
			// With one reading both bounds are equal, and refuelTotalDist stays 0.
			this.firstOdo = first.getOdo();
			this.lastOdo = first.getOdo();
		}
	}
	
	
	/**
	 * Counts in-window services, sums and bounds their prices, and widens the odometer bounds with
	 * their readings, using the same window test as the refuel pass.
	 */
	private void computeServicesEvents() {
		//service events
		LinkedList<Event> events = EventList.getList(Event.EVENT_TYPE_SERVICE);
		if (events.size() == 0)
			return;
		
		for (int i = events.size() - 1; i >= 0; i--) { //from oldest to latest
			Event event = events.get(i);

			if ((this.timeFrom > 0 && this.timeFrom <= event.getTimestamp() && event.getTimestamp() <= this.timeTo) || 
				(this.timeFrom <= 0 && this.timeTo <= 0) || 
				(this.timeFrom > 0 && this.timeTo <= 0 && this.timeFrom <= event.getTimestamp()) || 
				(this.timeFrom <= 0 && this.timeTo > 0 && event.getTimestamp() <= timeTo)) {
				
				this.serviceTotalEvents++;
				this.serviceTotalPrice += event.getPrice(); 
				this.totalEvents++;
				
				serviceMinPrice = Utils.getMin(serviceMinPrice,event.getPrice());
				serviceMaxPrice = Utils.getMax(serviceMaxPrice,event.getPrice());
				
				// Readings from services can extend the bounds that the refuel pass set.
				if (event.getOdo() != Constants.ODO_UNDEFINED) {
					firstOdo = Utils.getMin(firstOdo,event.getOdo());
					lastOdo = Utils.getMax(lastOdo,event.getOdo());
				}
			}
		}
		
		// Service prices count fully in both car cost totals.
		this.totalCarCosts += this.serviceTotalPrice;
		this.totalCarPlusCosts += this.serviceTotalPrice;
	}
	
	/**
	 * Splits in-window other events into costs (price zero or above) and earnings (negative
	 * price), overall and per type description, and widens the odometer bounds. It uses the same
	 * window test as the refuel pass.
	 */
	private void computeOtherEvents() {
		//other events
		LinkedList<Event> events = EventList.getList(Event.EVENT_TYPE_OTHER);
		HashMap<String, OtherEventStatisticsEntry> map = new HashMap<String, OtherEventStatisticsEntry>();
		
		// On an empty list otherStatList stays null and the totals are left unchanged.
		if (events.size() == 0)
			return;
		
		for (int i = events.size() - 1; i >= 0; i--) { //from oldest to latest
			Event event = events.get(i);
			
			if ((this.timeFrom > 0 && this.timeFrom <= event.getTimestamp() && event.getTimestamp() <= this.timeTo) || 
				(this.timeFrom <= 0 && this.timeTo <= 0) || 
				(this.timeFrom > 0 && this.timeTo <= 0 && this.timeFrom <= event.getTimestamp()) || 
				(this.timeFrom <= 0 && this.timeTo > 0 && event.getTimestamp() <= timeTo)) {
				
				this.otherTotalPrice += event.getPrice(); 
				this.otherTotalEvents++;
				this.totalEvents++;
				
				OtherEventStatisticsEntry oese = null;

				// A zero price counts as a cost event.
				if (event.getPrice() >= 0) {
					this.otherTotalPlusEvents++;
					this.otherTotalPlusPrice += event.getPrice();
				} else {
					this.otherTotalMinusEvents++;
					// Earnings are stored as positive amounts, so otherTotalMinusPrice never goes
					// below zero.
					this.otherTotalMinusPrice += -event.getPrice();
				}
				
				oese = map.get(event.getTypeDescr());
				if (oese == null) {
					oese = new OtherEventStatisticsEntry();
					oese.type = event.getTypeDescr();
					oese.totalEvents = 1;
	
					if (event.getPrice() >= 0) {
						oese.totalPlusEvents = 1;
						oese.totalPlusPrice = event.getPrice();
	
						oese.minPlusPrice = event.getPrice();
						oese.maxPlusPrice = event.getPrice();
					} else {
						oese.totalMinusEvents = 1;
						oese.totalMinusPrice = Math.abs(event.getPrice());
	
						oese.minMinusPrice = Math.abs(event.getPrice());
						oese.maxMinusPrice = Math.abs(event.getPrice());
					}
					map.put(oese.type,oese);
				} else {
					oese.totalEvents++;
	
					if (event.getPrice() >= 0) {
						oese.totalPlusEvents++;
						oese.totalPlusPrice += event.getPrice();
	
						oese.minPlusPrice = Utils.getMin(oese.minPlusPrice,event.getPrice());
						oese.maxPlusPrice = Utils.getMax(oese.maxPlusPrice,event.getPrice());
					} else {
						oese.totalMinusEvents++;
						oese.totalMinusPrice += Math.abs(event.getPrice());
	
						oese.minMinusPrice = Utils.getMin(oese.minMinusPrice,Math.abs(event.getPrice()));
						oese.maxMinusPrice = Utils.getMax(oese.maxMinusPrice,Math.abs(event.getPrice()));
					}
				}
				
				if (event.getOdo() != Constants.ODO_UNDEFINED) {
					firstOdo = Utils.getMin(firstOdo,event.getOdo());
					lastOdo = Utils.getMax(lastOdo,event.getOdo());
				}
			}
		}

		// Net of costs and earnings: totalCarCosts takes the net, while totalCarPlusCosts takes
		// only the costs.
		this.otherTotalPrice = this.otherTotalPlusPrice - this.otherTotalMinusPrice;
		this.totalCarCosts += this.otherTotalPrice;
		this.totalCarPlusCosts += this.otherTotalPlusPrice;
		
		//other types stats
		otherStatList = new LinkedList<OtherEventStatisticsEntry>(map.values());
	}
	
	/**
	 * Each gas station's share of every refuel, without the time window and without touching the
	 * holder's fields. Percentages run from 0 to 100; a station with 3 of 4 refuels gets
	 * percEvents 75.
	 */
	public List<GasStationUsageEntry> retrieveGasStationUsage() {
		
		HashMap<String, GasStationUsageEntry> map = new HashMap<String, GasStationUsageEntry>();
		
		double grandTotalPrice = 0, grandTotalVolume = 0;
		int grandTotalEvents = 0;
		
		LinkedList<Event> events = EventList.getList(Event.EVENT_TYPE_REFUEL);
		
		if (events.size() == 0)
			return new LinkedList<GasStationUsageEntry>(map.values());
		
		for (Event event : events) {
			grandTotalEvents++;
			grandTotalPrice += event.getPrice();
			grandTotalVolume += event.getVolume();
			
			// Stations are keyed by name exactly as stored; a null name is one more key, since
			// HashMap accepts null.
			GasStationUsageEntry entry = map.get(event.getGasStation());
			if (entry == null) {
				entry = new GasStationUsageEntry();
				entry.name = event.getGasStation();
				entry.totalEvents = 1;
				entry.totalPrice = event.getPrice();
				entry.totalVolume = event.getVolume();
				map.put(entry.name, entry);
			} else {
				entry.totalEvents++;
				entry.totalPrice += event.getPrice();
				entry.totalVolume += event.getVolume();
			}
		}
		
		for (GasStationUsageEntry entry : map.values()) {
			// The cast to double keeps the count share from integer division.
			entry.percEvents = (double)entry.totalEvents / (double)grandTotalEvents * 100;
			entry.percPrice = entry.totalPrice / grandTotalPrice * 100;
			entry.percVolume = entry.totalVolume / grandTotalVolume * 100;
		}
		
		return new LinkedList<GasStationUsageEntry>(map.values());
	}
	
	/**
	 * Same calculation as the gas station usage, grouped by fuel type description.
	 */
	public List<FuelUsageEntry> retrieveFuelUsage() {
		
		HashMap<String, FuelUsageEntry> map = new HashMap<String, FuelUsageEntry>();
		
		double grandTotalPrice = 0, grandTotalVolume = 0;
		int grandTotalEvents = 0;
		
		LinkedList<Event> events = EventList.getList(Event.EVENT_TYPE_REFUEL);
		
		if (events.size() == 0)
			return new LinkedList<FuelUsageEntry>(map.values());
		
		for (Event event : events) {
			grandTotalEvents++;
			grandTotalPrice += event.getPrice();
			grandTotalVolume += event.getVolume();
			
			FuelUsageEntry entry = map.get(event.getTypeDescr());
			if (entry == null) {
				entry = new FuelUsageEntry();
				entry.name = event.getTypeDescr();
				entry.totalEvents = 1;
				entry.totalPrice = event.getPrice();
				entry.totalVolume = event.getVolume();
				map.put(entry.name, entry);
			} else {
				entry.totalEvents++;
				entry.totalPrice += event.getPrice();
				entry.totalVolume += event.getVolume();
			}
		}
		
		for (FuelUsageEntry entry : map.values()) {
			entry.percEvents = (double)entry.totalEvents / (double)grandTotalEvents * 100;
			entry.percPrice = entry.totalPrice / grandTotalPrice * 100;
			entry.percVolume = entry.totalVolume / grandTotalVolume * 100;
		}
		
		return new LinkedList<FuelUsageEntry>(map.values());
	}
	
	/**
	 * Totals and percentage shares for one gas station, filled by retrieveGasStationUsage.
	 */
	public class GasStationUsageEntry {
		public String name;
		public double totalPrice;
		public double totalVolume;
		public int totalEvents;
		public double percPrice;
		public double percVolume;
		public double percEvents;
	}
	
	/**
	 * Totals and percentage shares for one fuel type, filled by retrieveFuelUsage.
	 */
	public class FuelUsageEntry {
		public String name;
		public double totalPrice;
		public double totalVolume;
		public int totalEvents;
		public double percPrice;
		public double percVolume;
		public double percEvents;
	}
	
	/**
	 * Counts refuels per fuel type description over every refuel, ignoring the window.
	 */
	private HashMap<String, FuelTypeEntry> retrieveFuelUsageToDisplay() {
		HashMap<String, FuelTypeEntry> map = new HashMap<String, FuelTypeEntry>();
		
		LinkedList<Event> events = EventList.getList(Event.EVENT_TYPE_REFUEL);
		
		if (events == null || events.size() == 0)
			return map;
		
		for (Event event : events) {
			totalEvents++;
			
			FuelTypeEntry entry = map.get(event.getTypeDescr());
			if (entry == null) {
				entry = new FuelTypeEntry();
				entry.name = event.getTypeDescr();
				entry.setEventCount(1);
				map.put(entry.name, entry);
			} else {
				entry.incEventCount(1);
			}
		}
		
		return map;
	}
	
	/**
	 * Ranks fuel types by refuel count, so the most frequent gets order 0. The sorted list holds
	 * the same entry objects as the map, so the ranks set through the list show in the returned
	 * map.
	 */
	public HashMap<String, FuelTypeEntry> retrieveFuelUsageToDisplayList() {
		HashMap<String, FuelTypeEntry> map = retrieveFuelUsageToDisplay();
		
		if (map.size() < 1) return map;		
		
		List<FuelTypeEntry> list = new LinkedList<FuelTypeEntry>(map.values());
		
		Collections.sort(list,fuelTypeCountSortComparator);
		
		int order = 0;
		for (FuelTypeEntry entry : list) {
			entry.order = order;
			order++;
		}
		
		return map;
	}
	
	/**
	 * Aggregates for one fuel type. The ForAvgConsumption fields grow only from full-tank chains
	 * that start with a refuel of this type.
	 */
	class RefuelEventStatisticsEntry {
		String fuelType;
		double totalPrice;
		double totalVolume;
		int totalEvents;
		int notNullEvents;
		double minPrice;
		double maxPrice;
		double minVolume;
		double maxVolume;
		double minUnitPrice;
		double maxUnitPrice;
		double totalPriceForAvgConsumption;
		double totalVolumeForAvgConsumption;
		long totalDistForAvgConsumption;
	}
	
	/**
	 * Aggregates for one other-event type: Plus fields cover prices of zero or more, and Minus
	 * fields negative prices, stored as positive amounts.
	 */
	class OtherEventStatisticsEntry {
		String type;
		int totalEvents;
		double totalPlusPrice;
		double totalMinusPrice;
		
		int totalPlusEvents;
		int totalMinusEvents;
		
		double minPlusPrice;
		double maxPlusPrice;
		
		double minMinusPrice;
		double maxMinusPrice;
	}
	
	/**
	 * Orders entries by totalVolume, largest first.
	 */
	private static Comparator<RefuelEventStatisticsEntry> refuelStatSortComparator = new Comparator<RefuelEventStatisticsEntry>() {
		@Override
		public int compare(RefuelEventStatisticsEntry b1, RefuelEventStatisticsEntry b2) {
			return b2.totalVolume > b1.totalVolume ? 1 : -1;
		}
	};
	
	/**
	 * Orders entries by eventCount, largest first; equal counts compare as 0.
	 */
	private static Comparator<FuelTypeEntry> fuelTypeCountSortComparator = new Comparator<FuelTypeEntry>() {
		@Override
		public int compare(FuelTypeEntry b1, FuelTypeEntry b2) {
			return 	b2.eventCount > b1.eventCount ? 1 : (b2.eventCount == b1.eventCount ? 0 : -1);
		}
	};
	
	/**
	 * Orders entries by totalPlusPrice, largest first.
	 */
	private static Comparator<OtherEventStatisticsEntry> otherStatSortComparator = new Comparator<OtherEventStatisticsEntry>() {
		@Override
		public int compare(OtherEventStatisticsEntry b1, OtherEventStatisticsEntry b2) {
			return b2.totalPlusPrice > b1.totalPlusPrice ? 1 : -1;
		}
	};
}
