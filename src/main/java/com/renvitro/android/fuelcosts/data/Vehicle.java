/*
 * Holds one vehicle's descriptive fields and unit settings and turns them into a CSV line, a
 * display label, or drawable resource ids for its icon. CSVSerialize writes ten separator-joined
 * fields whose order VehicleList.readCSVLine reads back by position, so the two must change
 * together. The unit fields are Distance, Volume and Consumption objects, but only their integer
 * metric codes are written. The static icon helpers map an icon code to a drawable, falling back
 * to the first icon.
 */
package com.renvitro.android.fuelcosts.data;

import com.renvitro.android.fuelcosts.R;
import com.renvitro.android.fuelcosts.tools.Constants;

public class Vehicle extends CSVSerializable {
	/**
	 * Identifier assigned by VehicleList from the stored next-index preference; used for lookup,
	 * selection and sort order.
	 */
	private long index;
	private String name;
	private String brand;
	private String model;
	private String regPlate;
	private Distance distanceMetrics;
	private Volume volumeMetrics;
	private Consumption consumptionMetrics;
	private String note;
	/**
	 * Icon code from 0 to 6 passed to the icon helpers, not a drawable id itself.
	 */
	private int iconId;
	
	public long getIndex() {
		return index;
	}

	public void setIndex(long index) {
		this.index = index;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getRegPlate() {
		return regPlate;
	}

	public void setRegPlate(String regPlate) {
		this.regPlate = regPlate;
	}

	public Distance getDistanceMetrics() {
		return distanceMetrics;
	}

	public void setDistanceMetrics(Distance distance) {
		this.distanceMetrics = distance;
	}

	public Volume getVolumeMetrics() {
		return volumeMetrics;
	}

	public void setVolumeMetrics(Volume volume) {
		this.volumeMetrics = volume;
	}

	public Consumption getConsumptionMetrics() {
		return consumptionMetrics;
	}

	public void setConsumptionMetrics(Consumption consumptionMetrics) {
		this.consumptionMetrics = consumptionMetrics;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public int getIconId() {
		return iconId;
	}

	public void setIconId(int iconId) {
		this.iconId = iconId;
	}
	
	/**
	 * Field order: index, name, brand, model, plate, distance code, volume code, note, icon code,
	 * consumption code. Text fields go through csvNormalize; the three unit objects must be set,
	 * since their codes are read here.
	 */
	public String CSVSerialize() {
		StringBuffer buf = new StringBuffer();
		
		buf.append(index); // don't translate - csv data
		buf.append(Constants.DATA_CSV_SEPARATOR);
		buf.append(csvNormalize(name)); // don't translate - csv data
		buf.append(Constants.DATA_CSV_SEPARATOR);
		buf.append(csvNormalize(brand)); // don't translate - csv data
		buf.append(Constants.DATA_CSV_SEPARATOR);
		buf.append(csvNormalize(model)); // don't translate - csv data
		buf.append(Constants.DATA_CSV_SEPARATOR);
		buf.append(csvNormalize(regPlate)); // don't translate - csv data
		buf.append(Constants.DATA_CSV_SEPARATOR);
		buf.append(distanceMetrics.getMetrics()); // don't translate - csv data
		buf.append(Constants.DATA_CSV_SEPARATOR);
		buf.append(volumeMetrics.getMetrics()); // don't translate - csv data
		buf.append(Constants.DATA_CSV_SEPARATOR);
		buf.append(csvNormalize(note)); // don't translate - csv data
		buf.append(Constants.DATA_CSV_SEPARATOR);	
		buf.append(iconId); // don't translate - csv data
		buf.append(Constants.DATA_CSV_SEPARATOR);
		buf.append(consumptionMetrics.getMetrics()); // don't translate - csv data
		return buf.toString();
	}
	
    /**
     * Returns just the name, so anything that prints a Vehicle shows only its name.
     */
    public String toString() {
    	return toShortString();
    }
    
    public String toShortString() {
    	return name;
    }
    
    /**
     * Builds "name - brand model" and adds ", plate" only when a plate is present; a vehicle named
     * Car of brand B, model M and no plate yields "Car - B M".
     */
    public String toFullString() {
    	StringBuffer buf = new StringBuffer();
    	
    	buf.append(name);
    	buf.append(" - "); // don't translate
    	buf.append(brand);
    	buf.append(" ");
    	buf.append(model); 
    	
    	if (regPlate != null && regPlate.length() > 0) {
    		buf.append(", ");
    		buf.append(regPlate);
    	}
    	
    	return buf.toString();
    }
    
    /**
     * Codes 0 to 6 pick the matching colored or grey drawable; any other code falls back to the
     * first icon in the requested variant.
     */
    public static int getVehicleIcon(boolean grey, int iconCode) {
    	int iconId = R.drawable.vehicle0; 
    			
    	switch (iconCode) {
    	case 0: iconId = grey ? R.drawable.vehicle0_grey : R.drawable.vehicle0; break;
    	case 1: iconId = grey ? R.drawable.vehicle1_grey : R.drawable.vehicle1; break;
    	case 2: iconId = grey ? R.drawable.vehicle2_grey : R.drawable.vehicle2; break;
    	case 3: iconId = grey ? R.drawable.vehicle3_grey : R.drawable.vehicle3; break;
    	case 4: iconId = grey ? R.drawable.vehicle4_grey : R.drawable.vehicle4; break;
    	case 5: iconId = grey ? R.drawable.vehicle5_grey : R.drawable.vehicle5; break;
    	case 6: iconId = grey ? R.drawable.vehicle6_grey : R.drawable.vehicle6; break;
    	default: iconId = grey ? R.drawable.vehicle0_grey : R.drawable.vehicle0; break;
    	}
    
    	return iconId;
    }

    /**
     * Codes outside 0 to 6 match no case and keep the initial first small icon.
     */
    public static int getVehicleSmallIcon(int iconCode) {
    	int iconId = R.drawable.vehicle0_small;
    	
    	switch (iconCode) {
    	case 0: iconId = R.drawable.vehicle0_small; break;
    	case 1: iconId = R.drawable.vehicle1_small; break;
    	case 2: iconId = R.drawable.vehicle2_small; break;
    	case 3: iconId = R.drawable.vehicle3_small; break;
    	case 4: iconId = R.drawable.vehicle4_small; break;
    	case 5: iconId = R.drawable.vehicle5_small; break;
    	case 6: iconId = R.drawable.vehicle6_small; break;
    	}
    
    	return iconId;
    }
    
}
