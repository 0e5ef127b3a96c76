/*
 * Holds one vehicle event (refuel, service, other or profit) and turns it into text rows.
 * CSVSerialize writes the raw fields as one separated record. getHeaderForCSVExport and
 * getCSVForExport build a readable export row, taking the already formatted strings from an
 * EventDisplayData. The export header and the row builder list the same thirteen columns in the
 * same order, so they must be changed together.
 */
package com.renvitro.android.fuelcosts.data;

import android.content.res.Resources;

import com.renvitro.android.fuelcosts.R;
import com.renvitro.android.fuelcosts.tools.Constants;

import java.text.SimpleDateFormat;

public class Event extends CSVSerializable {
	public final static int EVENT_TYPE_PROFIT = -1;
	public final static int EVENT_TYPE_REFUEL = 0;
	public final static int EVENT_TYPE_SERVICE = 1;
	public final static int EVENT_TYPE_OTHER = 2;

	private long index;
	
	/**
	 * One of the EVENT_TYPE constants; the constructor always sets it.
	 */
	private int type = 0;
	private double price;
	private double volume;
	private long odo;
	private long vehicleIndex;
	private long timestamp;
	private String typeDescr;
	private String note;
	
	private String gasStation;
	/**
	 * Full-tank flag kept as an int and written as a number in both CSV forms. The export writes
	 * it only for refuel events.
	 */
	private int fullTank = 0;
	
	public Event(int newType) {
		type = newType;
	}
	
	public long getVehicleIndex() {
		return vehicleIndex;
	}
	public void setVehicleIndex(long vehicleIndex) {
		this.vehicleIndex = vehicleIndex;
	}
	public long getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	public int getType() {
		return type;
	}
	public String getTypeDescr() {
		return typeDescr;
	}
	public void setTypeDescr(String typeDescr) {
		this.typeDescr = typeDescr;
	}
	public double getPrice() {
		return price;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	public double getVolume() {
		return volume;
	}
	public void setVolume(double volume) {
		this.volume = volume;
	}
	public long getOdo() {
		return odo;
	}

	/**
	 * Delegates to the given Distance, so the zero padding and the motor-hour hundredths depend on
	 * that object's unit.
	 */
	public String getOdoAsString(Distance distance) {
		return distance.getODOStringValue(odo);
	}
	
	public void setOdo(long odo) {
		this.odo = odo;
	}
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}
	public int getFullTank() {
		return fullTank;
	}
	public void setFullTank(int fullTank) {
		this.fullTank = fullTank;
	}
	public long getIndex() {
		return index;
	}
	public void setIndex(long index) {
		this.index = index;
	}
	public String getGasStation() {
		return gasStation;
	}
	public void setGasStation(String gasStation) {
		this.gasStation = gasStation;
	}

	/**
	 * Writes eleven fields in a fixed order (index, type, vehicleIndex, typeDescr, price, volume,
	 * odo, timestamp, note, fullTank, gasStation), each followed by the separator, including the
	 * last one. The free-text fields go through csvNormalize, and numbers are appended as Java
	 * prints them.
	 */
	@Override
	public String CSVSerialize() {
		StringBuffer rtext=new StringBuffer();
		rtext.append(index);
		rtext.append(Constants.DATA_CSV_SEPARATOR);
		rtext.append(type);
		rtext.append(Constants.DATA_CSV_SEPARATOR);
		rtext.append(vehicleIndex);
		rtext.append(Constants.DATA_CSV_SEPARATOR);
		rtext.append(csvNormalize(typeDescr));
		rtext.append(Constants.DATA_CSV_SEPARATOR);
		rtext.append(price);
		rtext.append(Constants.DATA_CSV_SEPARATOR);
		rtext.append(volume);
		rtext.append(Constants.DATA_CSV_SEPARATOR);
		rtext.append(odo);
		rtext.append(Constants.DATA_CSV_SEPARATOR);
		rtext.append(timestamp);
		rtext.append(Constants.DATA_CSV_SEPARATOR);
		rtext.append(csvNormalize(note));
		rtext.append(Constants.DATA_CSV_SEPARATOR);
		rtext.append(fullTank);
		rtext.append(Constants.DATA_CSV_SEPARATOR);
		rtext.append(csvNormalize(gasStation));
		rtext.append(Constants.DATA_CSV_SEPARATOR);
		
		return rtext.toString();
	}
	
	/**
	 * Thirteen column names joined by EXPORT_CSV_SEPARATOR, with no trailing separator, in the
	 * column order of getCSVForExport.
	 */
	public static String getHeaderForCSVExport() {
		
		StringBuffer sb = new StringBuffer();

		sb.append("TYPE");
		sb.append(Constants.EXPORT_CSV_SEPARATOR);
		sb.append("FUEL_TYPE");
		sb.append(Constants.EXPORT_CSV_SEPARATOR);
		sb.append("GAS_STATION");
		sb.append(Constants.EXPORT_CSV_SEPARATOR);
		sb.append("PRICE");
		sb.append(Constants.EXPORT_CSV_SEPARATOR);
		sb.append("UNIT_PRICE");
		sb.append(Constants.EXPORT_CSV_SEPARATOR);
		sb.append("UNIT_PRICE_DELTA");
		sb.append(Constants.EXPORT_CSV_SEPARATOR);
		sb.append("VOLUME");
		sb.append(Constants.EXPORT_CSV_SEPARATOR);
		sb.append("FULL_TANK_FLAG");
		sb.append(Constants.EXPORT_CSV_SEPARATOR);
		sb.append("ODO");
		sb.append(Constants.EXPORT_CSV_SEPARATOR);
		sb.append("DISTANCE");
		sb.append(Constants.EXPORT_CSV_SEPARATOR);
		sb.append("AVG_CONSUMPTION");
		sb.append(Constants.EXPORT_CSV_SEPARATOR);
		sb.append("DATE");
		sb.append(Constants.EXPORT_CSV_SEPARATOR);
		sb.append("NOTE");

		return sb.toString();
	}
	
	/**
	 * Type, description, gas station, flag, date and note come from the event. Price, unit price,
	 * unit price difference, volume, odometer, distance and average consumption are the already
	 * formatted texts from eventDisplayData. Each text goes through csvNormalizeForExport.
	 */
	public static String getCSVForExport(SimpleDateFormat dateFormat, EventDisplayData eventDisplayData, Resources resources) {
		StringBuffer sb = new StringBuffer();
		
		Event event = eventDisplayData.getEvent();
		// The first column holds a localized label for refuel and service, the free-text
		// description for other events, and nothing for profit events or any other type.
		switch(event.getType()) {
		case EVENT_TYPE_REFUEL:
			sb.append(resources.getString(R.string.label_tab_refuel));			
			break;
		case EVENT_TYPE_SERVICE:
			sb.append(resources.getString(R.string.label_tab_service));
			break;
		case EVENT_TYPE_OTHER:
			sb.append(csvNormalizeForExport(event.getTypeDescr()));
			break;
		}
		
		sb.append(Constants.EXPORT_CSV_SEPARATOR);
		
		// For refuel events, typeDescr fills the FUEL_TYPE column and the gas station fills its
		// own column. Other types leave both cells empty so that the later columns stay aligned
		// with the header.
		sb.append(event.getType() == Event.EVENT_TYPE_REFUEL ? csvNormalizeForExport(event.getTypeDescr()) : "");
		sb.append(Constants.EXPORT_CSV_SEPARATOR);
		sb.append(event.getType() == Event.EVENT_TYPE_REFUEL ? csvNormalizeForExport(event.getGasStation()) : "");
		sb.append(Constants.EXPORT_CSV_SEPARATOR);
		sb.append(csvNormalizeForExport(eventDisplayData.getPriceString()));
		sb.append(Constants.EXPORT_CSV_SEPARATOR);
		sb.append(csvNormalizeForExport(eventDisplayData.getUnitPriceString()));
		sb.append(Constants.EXPORT_CSV_SEPARATOR);
		sb.append(csvNormalizeForExport(eventDisplayData.getUnitPriceDiffString()));
		sb.append(Constants.EXPORT_CSV_SEPARATOR);
		sb.append(csvNormalizeForExport(eventDisplayData.getVolumeString()));
		
		sb.append(Constants.EXPORT_CSV_SEPARATOR);
		// The ternary mixes an int and a String, so the value is boxed and appended as its text.
		// Rows that are not refuels get an empty cell.
		sb.append(event.getType() == Event.EVENT_TYPE_REFUEL ? event.getFullTank() : "");
		
		sb.append(Constants.EXPORT_CSV_SEPARATOR);
		sb.append(csvNormalizeForExport(eventDisplayData.getOdoString()));
		sb.append(Constants.EXPORT_CSV_SEPARATOR);
		sb.append(csvNormalizeForExport(eventDisplayData.getDistString()));
		sb.append(Constants.EXPORT_CSV_SEPARATOR);
		sb.append(csvNormalizeForExport(eventDisplayData.getAvgConsumptionString()));
		sb.append(Constants.EXPORT_CSV_SEPARATOR);
		// The timestamp is passed as a boxed long, which DateFormat.format treats as milliseconds
		// since the epoch.
		sb.append(dateFormat.format(event.getTimestamp()));
		sb.append(Constants.EXPORT_CSV_SEPARATOR);
		// No separator follows the note, matching the header's last column.
		sb.append(csvNormalizeForExport(event.getNote()));
		
		return sb.toString();
	}
	
}
