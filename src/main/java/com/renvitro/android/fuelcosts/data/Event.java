package com.renvitro.android.fuelcosts.data;

import android.content.res.Resources;

import com.renvitro.android.fuelcosts.R;

import java.text.SimpleDateFormat;

/**
 * One logbook entry: a refuel, a service, another expense, or a profit (-1).
 */
public class Event extends CSVSerializable {
	public final static int EVENT_TYPE_PROFIT = -1;
	public final static int EVENT_TYPE_REFUEL = 0;
	public final static int EVENT_TYPE_SERVICE = 1;
	public final static int EVENT_TYPE_OTHER = 2;

	private long index;
	
	private int type = 0;
	private double price;
	private double volume;
	private long odo;
	private long vehicleIndex;
	private long timestamp;
	private String typeDescr;
	private String note;
	
	private String gasStation;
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
	 * The stored line is the fields joined by '|' with a trailing '|', in this fixed order.
	 * Reordering or dropping a field changes the format. Only free-text fields go through
	 * csvNormalize. Numbers are appended with their Java string form, which always uses '.' for
	 * decimals regardless of locale.
	 */
	@Override
	public String CSVSerialize() {
		StringBuffer rtext=new StringBuffer();
		rtext.append(index);
		rtext.append('|');
		rtext.append(type);
		rtext.append('|');
		rtext.append(vehicleIndex);
		rtext.append('|');
		rtext.append(csvNormalize(typeDescr));
		rtext.append('|');
		rtext.append(price);
		rtext.append('|');
		rtext.append(volume);
		rtext.append('|');
		rtext.append(odo);
		rtext.append('|');
		rtext.append(timestamp);
		rtext.append('|');
		rtext.append(csvNormalize(note));
		rtext.append('|');
		rtext.append(fullTank);
		rtext.append('|');
		rtext.append(csvNormalize(gasStation));
		rtext.append('|');
		
		return rtext.toString();
	}
	
	/**
	 * Thirteen ';'-separated columns with no trailing separator. getCSVForExport must emit the
	 * same columns in the same order.
	 */
	public static String getHeaderForCSVExport() {
		
		StringBuffer sb = new StringBuffer();

		sb.append("TYPE");
		sb.append(';');
		sb.append("FUEL_TYPE");
		sb.append(';');
		sb.append("GAS_STATION");
		sb.append(';');
		sb.append("PRICE");
		sb.append(';');
		sb.append("UNIT_PRICE");
		sb.append(';');
		sb.append("UNIT_PRICE_DELTA");
		sb.append(';');
		sb.append("VOLUME");
		sb.append(';');
		sb.append("FULL_TANK_FLAG");
		sb.append(';');
		sb.append("ODO");
		sb.append(';');
		sb.append("DISTANCE");
		sb.append(';');
		sb.append("AVG_CONSUMPTION");
		sb.append(';');
		sb.append("DATE");
		sb.append(';');
		sb.append("NOTE");

		return sb.toString();
	}
	
	public static String getCSVForExport(SimpleDateFormat dateFormat, EventDisplayData eventDisplayData, Resources resources) {
		StringBuffer sb = new StringBuffer();
		
		Event event = eventDisplayData.getEvent();
		// A profit event matches no case, which leaves the first column empty.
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
		
		sb.append(';');
		
		// For refuels, typeDescr fills the FUEL_TYPE column. An "other" event uses it only as the
		// TYPE text above.
		sb.append(event.getType() == Event.EVENT_TYPE_REFUEL ? csvNormalizeForExport(event.getTypeDescr()) : "");
		sb.append(';');
		sb.append(event.getType() == Event.EVENT_TYPE_REFUEL ? csvNormalizeForExport(event.getGasStation()) : "");
		sb.append(';');
		sb.append(csvNormalizeForExport(eventDisplayData.getPriceString()));
		sb.append(';');
		sb.append(csvNormalizeForExport(eventDisplayData.getUnitPriceString()));
		sb.append(';');
		sb.append(csvNormalizeForExport(eventDisplayData.getUnitPriceDiffString()));
		sb.append(';');
		sb.append(csvNormalizeForExport(eventDisplayData.getVolumeString()));
		
		sb.append(';');
		// Mixing an int and a String makes the conditional an object, so refuels get the flag's
		// number and other types get an empty column.
		sb.append(event.getType() == Event.EVENT_TYPE_REFUEL ? event.getFullTank() : "");
		
		sb.append(';');
		sb.append(csvNormalizeForExport(eventDisplayData.getOdoString()));
		sb.append(';');
		sb.append(csvNormalizeForExport(eventDisplayData.getDistString()));
		sb.append(';');
		sb.append(csvNormalizeForExport(eventDisplayData.getAvgConsumptionString()));
		sb.append(';');
		sb.append(dateFormat.format(event.getTimestamp()));
		sb.append(';');
		sb.append(csvNormalizeForExport(event.getNote()));
		
		return sb.toString();
	}
	
}
