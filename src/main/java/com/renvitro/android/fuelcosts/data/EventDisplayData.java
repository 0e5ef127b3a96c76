/*
 * Turns one event of a list ordered newest first into ready-to-show strings, all computed once in
 * the constructor and read back through getters. The entry at position minus one decides whether
 * this event opens a new calendar month. The entries after it supply the older refuel used for the
 * unit-price difference and the distance driven, and the last full fill-up used for average
 * consumption. Only refuel events get volume, unit price, distance and consumption; for other
 * types those fields stay null.
 */
package com.renvitro.android.fuelcosts.data;

import android.content.Context;
import android.text.Html;

import com.renvitro.android.fuelcosts.tools.Constants;
import com.renvitro.android.fuelcosts.tools.Utils;

import java.util.GregorianCalendar;
import java.util.List;

public class EventDisplayData {
	Event event = null;
	String priceString;
	String absPriceString;
	String volumeString;
	/**
	 * Left null unless this event starts a month in the list; then it refers to calEvent itself.
	 */
	GregorianCalendar monthDelimiter = null;
	String unitPriceString = null;
	String unitPriceDiffString = null;
	/**
	 * Both stay 0 when nothing could be computed, so the string fields are what tell a missing
	 * value from a real zero.
	 */
	double unitPrice;
	double unitPriceDiff;
	String avgConsumptionString = null;
	String distString = null;
	String odoString = null;
	String dateString = null;

	/**
	 * Used only to compare the month and year of this event with those of the entry before it.
	 */
	GregorianCalendar calNextEvent = new GregorianCalendar();
	GregorianCalendar calEvent = new GregorianCalendar();

	public EventDisplayData(List<Event> eventList, int position, String currencySymbol, Volume volume, Distance distance, Context context){
		boolean isNewCalMonth;
		this.event = eventList.get(position);
		Event predecessorEvent = null;
		// At position 0 this lookup throws and the exception is swallowed, so there is no
		// predecessor and the event counts as starting a new month.
		try{
			predecessorEvent = eventList.get(position - 1);

		}catch (Exception e){
			// NOP
		}


		calEvent.setTimeInMillis(this.event.getTimestamp());
		// check for new month (descending event list)
		if (predecessorEvent != null){
			calNextEvent.setTimeInMillis(predecessorEvent.getTimestamp());
			isNewCalMonth = (calEvent.get(GregorianCalendar.MONTH) != calNextEvent.get(GregorianCalendar.MONTH)
					|| calEvent.get(GregorianCalendar.YEAR) != calNextEvent.get(GregorianCalendar.YEAR));

		}else{
			isNewCalMonth = true; // first event of the list
		}
		if (isNewCalMonth){
			monthDelimiter = calEvent;
		}

		int i = 1;
		Event followingEvent = null;
		Event refuelEvent = null;
		Event avgConsumptionRefEvent = null;
		if (this.event.getOdo() != Constants.ODO_UNDEFINED){
			odoString = distance.getODOStringValue(this.event.getOdo());
		}

		// date
		dateString = Utils.getDateAsString(context.getApplicationContext(), this.event.getTimestamp());

		// price
		priceString = Utils.formatCurrencyDecimalsString(this.event.getPrice(), context) + currencySymbol;
		absPriceString = Utils.formatCurrencyDecimalsString(Math.abs(this.event.getPrice()), context) + currencySymbol;


		// type 0: refuel event
		if (this.event.getType() == Event.EVENT_TYPE_REFUEL){
			// volume
			volumeString = Html.fromHtml(Utils.formatTwoDecimalsString(this.event.getVolume()) + volume.getAbbreviation()).toString();
			// find follower
			while (true){
				// Walks forward from position plus one, skipping non-refuel events, and stops at
				// the first refuel event or at the end of the list; i holds the offset reached.
				followingEvent = null;
				// check the next one
				try{
					followingEvent = eventList.get(position+i);
				}catch (Exception e){
					// end of list reached
					break;
				}
				// skip non-refuel events
				if (followingEvent.getType() != Event.EVENT_TYPE_REFUEL){
					i++;
					continue;
				}
				// a filled up follower is the reference for the avg. consumption
				if (followingEvent.getFullTank() == Constants.FULL_TANK_SET && followingEvent.getOdo() != Constants.ODO_UNDEFINED){
					avgConsumptionRefEvent = followingEvent;
				}
				break;
			}
			if (this.event.getVolume() > 0){
				// Example: a price of 60 for 40 units gives 1.5 per unit after rounding to the
				// currency's decimals.
				unitPrice = Utils.roundCurrencyDecimalsDouble(this.event.getPrice()/this.event.getVolume(), context);
				unitPriceString = Utils.formatCurrencyDecimalsString(unitPrice, context) + currencySymbol + " /" + volume.getAbbreviation();
				if (followingEvent != null){
					// The follower is older, so a positive difference means the price went up: 1.5
					// now against 1.45 before is shown as 0.05 with a leading plus.
					double followingPrice = Utils.roundCurrencyDecimalsDouble(followingEvent.getPrice()/followingEvent.getVolume(), context);
					if (followingPrice > 0){
						unitPriceDiff = unitPrice - followingPrice;
						// An exactly zero difference is formatted from 0, so no sign appears.
						if (Math.abs(unitPriceDiff) == 0){
							unitPriceDiffString = Utils.formatCurrencyDecimalsString(0, context) + currencySymbol;
						}else{
							if (unitPriceDiff > 0){
								unitPriceDiffString = "+" + Utils.formatCurrencyDecimalsString(unitPriceDiff, context) + currencySymbol;
							}else if (unitPriceDiff < 0){
								unitPriceDiffString = Utils.formatCurrencyDecimalsString(unitPriceDiff, context) + currencySymbol;
							}
						}
					}
				}
			}
			if (followingEvent != null){
				if (followingEvent.getOdo() != Constants.ODO_UNDEFINED
						&& this.event.getOdo() != Constants.ODO_UNDEFINED){
					// This event's odometer minus the older refuel's, e.g. 10500 minus 10200 gives
					// 300, formatted by the given Distance.
					distString = distance.getValueWithMetrics(this.event.getOdo() - followingEvent.getOdo());
				}

				// avg. consumption
				if (this.event.getFullTank() == Constants.FULL_TANK_SET
						&& this.event.getOdo() != Constants.ODO_UNDEFINED){
					if (this.event.getVolume() > 0){
						double volumeSum = this.event.getVolume();

						// if the follower is not filled up, search for the next filled up event
						if (avgConsumptionRefEvent == null){
							// Restarts at position plus one and, unlike the first loop, does not
							// skip by type: each passed event's volume is added until one with a
							// full tank and a known odometer is found.
							i = 1;
							while (true){
								// check the next one
								try{
									refuelEvent = eventList.get(position + i);
								}catch (Exception e){
									// end of list reached
									break;
								}

								if (refuelEvent.getFullTank() == Constants.FULL_TANK_SET
										&& refuelEvent.getOdo() != Constants.ODO_UNDEFINED){
									avgConsumptionRefEvent = refuelEvent;
									break;
								}
								volumeSum += refuelEvent.getVolume();
								i++;
							}
						}

						if (avgConsumptionRefEvent != null
								&& volumeSum > 0){
							// Example: a full fill of 40 at 10500, a partial fill of 20, then a
							// full fill at 10000 gives 60 units over 500; the reference fill's own
							// volume is not added.
							long distanceDiff = this.event.getOdo() - avgConsumptionRefEvent.getOdo();
							// A zero or negative distance, e.g. equal odometer readings, leaves
							// the consumption null. The consumption metrics come from the
							// currently selected vehicle in VehicleList.
							if (distanceDiff > 0){
								// everything's OK, do it!
								avgConsumptionString = VehicleList.get(VehicleList.getSelectedVehicleIndex()).getConsumptionMetrics().getValueWithMetrics(
										volumeSum,
										distanceDiff,
										volume.getMetrics(),
										distance.getMetrics());

							}
						}
					}
				}
			}
		}
	}

	/**
	 * @return the priceString
	 */
	public String getPriceString() {
		return priceString;
	}

	/**
	 * @return the absPriceString
	 */
	public String getAbsPriceString() {
		return absPriceString;
	}

	/**
	 * @return the volumeString
	 */
	public String getVolumeString() {
		return volumeString;
	}

	/**
	 * @return the monthDelimiter
	 */
	public GregorianCalendar getMonthDelimiter() {
		// Non-null only when this event begins a new month or sits at position 0.
		return monthDelimiter;
	}

	/**
	 * @return the unitPriceString
	 */
	public String getUnitPriceString() {
		return unitPriceString;
	}

	/**
	 * @return the unitPriceDiffString
	 */
	public String getUnitPriceDiffString() {
		return unitPriceDiffString;
	}

	/**
	 * @return the unitPriceDiff
	 */
	public double getUnitPriceDiff() {
		return unitPriceDiff;
	}

	/**
	 * @return the avgConsumptionString
	 */
	public String getAvgConsumptionString() {
		return avgConsumptionString;
	}

	/**
	 * @return the distString
	 */
	public String getDistString() {
		return distString;
	}

	/**
	 * @return the odoString
	 */
	public String getOdoString() {
		return odoString;
	}

	/**
	 * @return the dateString
	 */
	public String getDateString() {
		return dateString;
	}

	/**
	 * @return the event
	 */
	public Event getEvent() {
		return event;
	}



}
