/*
 * Converts an amount of fuel or energy and a distance or motor-hour reading into a consumption
 * figure in one of many unit pairs, and supplies the labels and lists used to pick that unit pair.
 * Each instance holds one metrics code. getValue first brings the volume into that code's volume
 * unit, then brings the distance into its distance unit or whole hours, and then divides one by
 * the other. getValueWithMetrics appends the label from getString. The static selection methods
 * map between a metrics code and its position in the list shown for a given distance type and fuel
 * type, so the label lists and index lists must stay in the same order.
 */
package com.renvitro.android.fuelcosts.data;

import com.renvitro.android.fuelcosts.tools.Constants;
import com.renvitro.android.fuelcosts.tools.Utils;

public class Consumption {
	
	/**
	 * Codes fall into bands that getString relies on: 0 to 9 are liquid fuel per distance, 10 to
	 * 13 kg per distance, 20 to 22 liquid per motor hour, 23 to 26 kWh per distance, 27 kWh per
	 * motor hour and 30 kg per motor hour. A new code must fit the threshold arithmetic in
	 * getString or get its own band there.
	 */
	public final static int CONSUMPTION_METRICS_L_100KM = 0;
	public final static int CONSUMPTION_METRICS_KM_L = 1;
	public final static int CONSUMPTION_METRICS_MPG_US = 2;
	public final static int CONSUMPTION_METRICS_MI_L = 3;
	public final static int CONSUMPTION_METRICS_KM_G_US = 4;
	public final static int CONSUMPTION_METRICS_G_100KM_US = 5;
	public final static int CONSUMPTION_METRICS_L_100MI = 6;
	public final static int CONSUMPTION_METRICS_MPG_IMP = 7;
	public final static int CONSUMPTION_METRICS_KM_G_IMP = 8;
	public final static int CONSUMPTION_METRICS_G_100KM_IMP = 9;
	public final static int KG_CONSUMPTION_METRICS_KG_100KM = 10;
	public final static int KG_CONSUMPTION_METRICS_KM_KG = 11;
	public final static int KG_CONSUMPTION_METRICS_KG_100MI = 12;
	public final static int KG_CONSUMPTION_METRICS_MI_KG = 13;
	public final static int MTH_CONSUMPTION_METRICS_L_MTH = 20;
	public final static int MTH_CONSUMPTION_METRICS_G_US_MTH = 21;
	public final static int MTH_CONSUMPTION_METRICS_G_IMP_MTH = 22;
	public final static int CONSUMPTION_METRICS_KWH_100KM = 23;
	public final static int CONSUMPTION_METRICS_KM_KWH = 24;
	public final static int CONSUMPTION_METRICS_KWH_100MI = 25;
	public final static int CONSUMPTION_METRICS_MI_KWH = 26;
	public final static int MTHKWH_CONSUMPTION_METRICS_KWH_MTH = 27;
	public final static int MTHKG_CONSUMPTION_METRICS_KG_MTH = 30;

	
	/**
	 * Display labels are indexed by a code's offset within its band, as getString computes it. For
	 * example, code 7 reads index 7 here ("mpg"), and code 12 reads index 12 % 10 = 2 of
	 * kgMetricsTypeList ("kg/100mi").
	 */
	static String[] commonMetricsTypeList = {"l/100km", "km/l", "mpg", "mi/l", "km/gal", "gal/100km","l/100mi", "mpg", "km/gal", "gal/100km"};
	static String[] kwhMetricsTypeList = {"kWh/100km", "km/kWh", "kWh/100mi", "mi/kWh"};
	static String[] mthMetricsTypeList = {"l/mth", "gal/mth", "gal/mth"};
	static String[] kgMetricsTypeList = {"kg/100km", "km/kg", "kg/100mi", "mi/kg"};
	static String[] mthkgMetricsTypeList = {"kg/mth"};
	static String[] mthkwhMetricsTypeList = {"kWh/mth"};
	
	/**
	 * Labels offered for selection use a different order from the display lists. Each entry must
	 * sit at the same position as its code in the matching ...IndexListForSelection array, because
	 * the chosen position is turned back into a code through that array.
	 */
	static String[] commonMetricsTypeListForSelection = {"l/100km", "km/l", "mi/l", "l/100mi", "mpg (US gal.)", "km/gal (US gal.)", "gal/100km (US gal.)", "mpg (Imperial gal.)", "km/gal (Imperial gal.)", "gal/100km (Imperial gal.)"};
	static String[] kwhMetricsTypeListForSelection = {"kWh/100km", "km/kWh", "kWh/100mi", "mi/kWh"};
	static String[] mthMetricsTypeListForSelection =  {"l/mth", "gal/mth (US gal.)", "gal/mth (Imperial gal.)"};
	static String[] kgMetricsTypeListForSelection = {"kg/100km", "km/kg", "kg/100mi", "mi/kg"};
	static String[] mthkgMetricsTypeListForSelection = {"kg/mth"};
	static String[] mthkwhMetricsTypeListForSelection = {"kWh/mth"};
	
	/**
	 * Position i here holds the code for label i of commonMetricsTypeListForSelection. For
	 * example, position 4, "mpg (US gal.)", gives CONSUMPTION_METRICS_MPG_US (2).
	 */
	static int[] commonMetricsIndexListForSelection = 
				{CONSUMPTION_METRICS_L_100KM, 
						CONSUMPTION_METRICS_KM_L, 
						CONSUMPTION_METRICS_MI_L, 
						CONSUMPTION_METRICS_L_100MI, 
						CONSUMPTION_METRICS_MPG_US, 
						CONSUMPTION_METRICS_KM_G_US, 
						CONSUMPTION_METRICS_G_100KM_US, 
						CONSUMPTION_METRICS_MPG_IMP, 
						CONSUMPTION_METRICS_KM_G_IMP, 
						CONSUMPTION_METRICS_G_100KM_IMP};
	
	static int[] kwhMetricsIndexListForSelection = 
				{CONSUMPTION_METRICS_KWH_100KM, 
						CONSUMPTION_METRICS_KM_KWH, 
						CONSUMPTION_METRICS_KWH_100MI, 
						CONSUMPTION_METRICS_MI_KWH};
	static int[] mthMetricsIndexListForSelection = 
				{MTH_CONSUMPTION_METRICS_L_MTH, 
						MTH_CONSUMPTION_METRICS_G_US_MTH, 
						MTH_CONSUMPTION_METRICS_G_IMP_MTH};

	static int[] kgMetricsIndexListForSelection = 
				{KG_CONSUMPTION_METRICS_KG_100KM, 
						KG_CONSUMPTION_METRICS_KM_KG, 
						KG_CONSUMPTION_METRICS_KG_100MI,
						KG_CONSUMPTION_METRICS_MI_KG};
					
	static int[] mthkgMetricsIndexListForSelection = 
				{MTHKG_CONSUMPTION_METRICS_KG_MTH};

	static int[] mthkwhMetricsIndexListForSelection = 
				{MTHKWH_CONSUMPTION_METRICS_KWH_MTH};
			
	/**
	 * The metrics code read by getValue, getString and getMeaningLowerBetter; both constructors
	 * overwrite this default.
	 */
	int metrics = CONSUMPTION_METRICS_L_100KM;
	
	/**
	 * Factors used in getValue: litres are divided by a gallon-to-litre factor to get gallons,
	 * gallons are multiplied by it to get litres, and miles are multiplied by MILE_TO_KM to get
	 * kilometres.
	 */
	public final static double US_GAL_TO_LITER = 3.785411784;
	public final static double IMP_GAL_TO_LITER = 4.54609;
	public final static double US_GAL_TO_IMP_GAL = 0.832674;
	public final static double IMP_GAL_TO_US_GAL = 1.20095;
	public final static double MILE_TO_KM = 1.60934;
	
	/**
	 * The code is stored as given, with no range check.
	 */
	public Consumption(int metrics) {
		this.metrics = metrics;
	}

	// fuelType: 0 litre, 1 US gallon, 2 imperial gallon, 4 kWh, any other kg
	public Consumption(int fuelType, int distanceType, int consumptionType) {
		// An explicit consumptionType wins. A default is derived from the fuel and distance units
		// only when it equals Constants.METRICS_UNDEFINED.
		if (consumptionType != Constants.METRICS_UNDEFINED) {
			this.metrics = consumptionType;
		} else {
			// Within each fuel branch, a km distance and a mile distance each pick one fixed code,
			// and any other distance type falls to the per-motor-hour code. For example, US
			// gallons with miles gives CONSUMPTION_METRICS_MPG_US, and litres with motor hours
			// gives MTH_CONSUMPTION_METRICS_L_MTH.
			if (fuelType == Volume.VOLUME_METRICS_LITER) {
				if (distanceType == Distance.DISTANCE_METRICS_KM)
					this.metrics = CONSUMPTION_METRICS_L_100KM;
				else if (distanceType == Distance.DISTANCE_METRICS_MILE)
					this.metrics = CONSUMPTION_METRICS_MI_L;
				else
					this.metrics = MTH_CONSUMPTION_METRICS_L_MTH;
			} else if (fuelType == Volume.VOLUME_METRICS_GALLON_US) {
				if (distanceType == Distance.DISTANCE_METRICS_KM)
					this.metrics = CONSUMPTION_METRICS_KM_G_US;
				else if (distanceType == Distance.DISTANCE_METRICS_MILE)
					this.metrics = CONSUMPTION_METRICS_MPG_US;
				else
					this.metrics = MTH_CONSUMPTION_METRICS_G_US_MTH;
			} else if (fuelType == Volume.VOLUME_METRICS_GALLON_IMP) {
				if (distanceType == Distance.DISTANCE_METRICS_KM)
					this.metrics = CONSUMPTION_METRICS_KM_G_IMP;
				else if (distanceType == Distance.DISTANCE_METRICS_MILE)
					this.metrics = CONSUMPTION_METRICS_MPG_IMP;
				else
					this.metrics = MTH_CONSUMPTION_METRICS_G_IMP_MTH;
			} else if (fuelType == Volume.VOLUME_METRICS_KWH) {
				if (distanceType == Distance.DISTANCE_METRICS_KM)
					this.metrics = CONSUMPTION_METRICS_KWH_100KM;
				else if (distanceType == Distance.DISTANCE_METRICS_MILE)
					this.metrics = CONSUMPTION_METRICS_MI_KWH;
				else
					this.metrics = MTHKWH_CONSUMPTION_METRICS_KWH_MTH;
			} else {
				if (distanceType == Distance.DISTANCE_METRICS_KM)
					this.metrics = KG_CONSUMPTION_METRICS_KG_100KM;
				else if (distanceType == Distance.DISTANCE_METRICS_MILE)
					this.metrics = KG_CONSUMPTION_METRICS_KG_100MI;
				else
					this.metrics = MTHKG_CONSUMPTION_METRICS_KG_MTH;
			}
		}
	}

	/**
	 * Returns true for the fuel-per-distance and fuel-per-motor-hour codes, where a smaller figure
	 * means better economy. Returns false for the distance-per-fuel codes such as km/l, mpg or
	 * mi/kWh, and for any code not listed.
	 */
	public boolean getMeaningLowerBetter() {
		if (this.metrics == Consumption.CONSUMPTION_METRICS_L_100KM
		|| this.metrics == Consumption.CONSUMPTION_METRICS_G_100KM_US
		|| this.metrics == Consumption.CONSUMPTION_METRICS_L_100MI
		|| this.metrics == Consumption.CONSUMPTION_METRICS_G_100KM_IMP
		|| this.metrics == Consumption.KG_CONSUMPTION_METRICS_KG_100KM
		|| this.metrics == Consumption.KG_CONSUMPTION_METRICS_KG_100MI
		|| this.metrics == Consumption.CONSUMPTION_METRICS_KWH_100KM
		|| this.metrics == Consumption.CONSUMPTION_METRICS_KWH_100MI
		|| this.metrics == Consumption.MTH_CONSUMPTION_METRICS_L_MTH
		|| this.metrics == Consumption.MTH_CONSUMPTION_METRICS_G_US_MTH
		|| this.metrics == Consumption.MTH_CONSUMPTION_METRICS_G_IMP_MTH
		|| this.metrics == Consumption.MTHKG_CONSUMPTION_METRICS_KG_MTH
		|| this.metrics == Consumption.MTHKWH_CONSUMPTION_METRICS_KWH_MTH)
			return true;
		return false;
	}
	
	public int getMetrics() {
		return metrics;
	}

	public void setMetrics(int metrics) {
		this.metrics = metrics;
	}

	/**
	 * Tests thresholds from the highest band down, so each test only needs a lower bound. The
	 * remainder is then the index into that band's label list; for example, code 24 is below 27
	 * but at least 23, so 24 % 23 = 1 gives "km/kWh".
	 */
	public String getString() {
		String[] type = commonMetricsTypeList;
		int ind = metrics;
		if (ind >= MTHKG_CONSUMPTION_METRICS_KG_MTH) {
			ind %= MTHKG_CONSUMPTION_METRICS_KG_MTH;
			type = mthkgMetricsTypeList;
		} else if (ind >= MTHKWH_CONSUMPTION_METRICS_KWH_MTH) {
			ind %= MTHKWH_CONSUMPTION_METRICS_KWH_MTH;
			type = mthkwhMetricsTypeList;
		} else if (ind >= CONSUMPTION_METRICS_KWH_100KM) {
			ind %= CONSUMPTION_METRICS_KWH_100KM;
			type = kwhMetricsTypeList;
		} else if (ind >= MTH_CONSUMPTION_METRICS_L_MTH) {
			ind %= MTH_CONSUMPTION_METRICS_L_MTH;
			type = mthMetricsTypeList;
		} else if (ind >= KG_CONSUMPTION_METRICS_KG_100KM) {
			ind %= KG_CONSUMPTION_METRICS_KG_100KM;
			type = kgMetricsTypeList;
		}
		// An offset past the end of the chosen list gives "?". For example, code 14 lands in the
		// kg band with offset 4, but that list has only four entries.
		if (ind < type.length) {
			return type[ind];
		}
		else {
			return "?";
		}
	}

	// volumeUnit: 0 litre, 1 US gallon, 2 imperial gallon
	public double getValue(double vol, double dist, int volumeUnit, int distanceUnit) {
		// Null marks "no conversion", so a factor is applied only when a case below sets one.
		Double conversionDivider, conversionMultiply;
		conversionDivider = null;
		conversionMultiply = null;
		Double rval = null;
		
		// First step: convert vol into the code's own volume unit. The kg and kWh codes match no
		// case, so vol stays as given. For example, 1 US gallon under CONSUMPTION_METRICS_L_100KM
		// is multiplied by US_GAL_TO_LITER, giving 3.785411784 litres.
		switch (metrics) {
		case CONSUMPTION_METRICS_KM_G_US:
		case CONSUMPTION_METRICS_MPG_US:
		case CONSUMPTION_METRICS_G_100KM_US:
		case MTH_CONSUMPTION_METRICS_G_US_MTH:
			// Litres become US gallons by division; a US-gallon input needs no change.
			if (volumeUnit == Volume.VOLUME_METRICS_LITER) {
				conversionDivider = US_GAL_TO_LITER;
			}
			else if (volumeUnit == Volume.VOLUME_METRICS_GALLON_IMP) {
				conversionMultiply = IMP_GAL_TO_US_GAL;
			}
			break;
		case CONSUMPTION_METRICS_KM_G_IMP:
		case CONSUMPTION_METRICS_MPG_IMP:
		case CONSUMPTION_METRICS_G_100KM_IMP:
		case MTH_CONSUMPTION_METRICS_G_IMP_MTH:
			if (volumeUnit == Volume.VOLUME_METRICS_LITER) {
				conversionDivider = IMP_GAL_TO_LITER;
			}
			else if (volumeUnit == Volume.VOLUME_METRICS_GALLON_US) {
				conversionMultiply = US_GAL_TO_IMP_GAL;
			}
			break;
		case CONSUMPTION_METRICS_MI_L:
		case CONSUMPTION_METRICS_L_100MI:
		case CONSUMPTION_METRICS_KM_L:
		case CONSUMPTION_METRICS_L_100KM:
		case MTH_CONSUMPTION_METRICS_L_MTH: 
			if (volumeUnit == Volume.VOLUME_METRICS_GALLON_US) {
				conversionMultiply = US_GAL_TO_LITER;
			}
			else if (volumeUnit == Volume.VOLUME_METRICS_GALLON_IMP) {
				conversionMultiply = IMP_GAL_TO_LITER;
			}
			break;
		}
		
		if (conversionDivider != null) vol /= conversionDivider;
		if (conversionMultiply != null) vol *= conversionMultiply;
		
		// Reset so that the volume factors are not applied again to dist.
		conversionDivider = null;
		conversionMultiply = null;
		
		// Second step: convert dist into the code's distance unit. For example, 50 km under a
		// per-mile code is divided by MILE_TO_KM, giving about 31.07 miles.
		switch (metrics) {
		case CONSUMPTION_METRICS_L_100KM:
		case CONSUMPTION_METRICS_KM_L:
		case CONSUMPTION_METRICS_KM_G_US:
		case CONSUMPTION_METRICS_G_100KM_US:
		case CONSUMPTION_METRICS_KM_G_IMP:
		case CONSUMPTION_METRICS_G_100KM_IMP:
		case KG_CONSUMPTION_METRICS_KG_100KM:
		case KG_CONSUMPTION_METRICS_KM_KG:
		case CONSUMPTION_METRICS_KWH_100KM:
		case CONSUMPTION_METRICS_KM_KWH:
			if (distanceUnit == Distance.DISTANCE_METRICS_MILE) {
				conversionMultiply = MILE_TO_KM;
			}
			break;

		case CONSUMPTION_METRICS_MPG_US:
		case CONSUMPTION_METRICS_MI_L:
		case CONSUMPTION_METRICS_L_100MI:
		case CONSUMPTION_METRICS_MPG_IMP:
		case KG_CONSUMPTION_METRICS_KG_100MI:
		case KG_CONSUMPTION_METRICS_MI_KG:
		case CONSUMPTION_METRICS_KWH_100MI:
		case CONSUMPTION_METRICS_MI_KWH:
			if (distanceUnit == Distance.DISTANCE_METRICS_KM) {
				conversionDivider = MILE_TO_KM;
			}
			break;

		// motor hours are kept in hundredths
		case MTH_CONSUMPTION_METRICS_L_MTH: 
		case MTH_CONSUMPTION_METRICS_G_US_MTH: 
		case MTH_CONSUMPTION_METRICS_G_IMP_MTH: 
		case MTHKWH_CONSUMPTION_METRICS_KWH_MTH: 
		case MTHKG_CONSUMPTION_METRICS_KG_MTH: 
			// Applied whatever distanceUnit is, so a stored reading of 12345 becomes 123.45 hours.
			conversionDivider = 100.0;
			break;
		}
		
		if (conversionDivider != null) dist /= conversionDivider;
		if (conversionMultiply != null) dist *= conversionMultiply;		

		// Third step: per-motor-hour codes give vol / dist, per-100 codes give vol / dist * 100,
		// and the rest give dist / vol, each passed to Utils.roundTwoDecimalsDouble. With
		// 3.785411784 l over 50 km, L_100KM gives 7.5708... before rounding. With 1 US gallon over
		// about 31.07 miles, MPG_US gives about 31.07.
		switch (metrics) {
		case MTH_CONSUMPTION_METRICS_G_IMP_MTH:
		case MTH_CONSUMPTION_METRICS_L_MTH: 
		case MTH_CONSUMPTION_METRICS_G_US_MTH: 
		case MTHKWH_CONSUMPTION_METRICS_KWH_MTH:
		case MTHKG_CONSUMPTION_METRICS_KG_MTH:
			rval = Utils.roundTwoDecimalsDouble(vol / dist);
			break;
		case CONSUMPTION_METRICS_L_100KM:
		case CONSUMPTION_METRICS_KWH_100KM:
		case KG_CONSUMPTION_METRICS_KG_100KM:
		case KG_CONSUMPTION_METRICS_KG_100MI:
		case CONSUMPTION_METRICS_L_100MI:
		case CONSUMPTION_METRICS_KWH_100MI:
		case CONSUMPTION_METRICS_G_100KM_IMP:
		case CONSUMPTION_METRICS_G_100KM_US:
			rval = Utils.roundTwoDecimalsDouble(vol / dist * 100);
			break;
		case CONSUMPTION_METRICS_MI_KWH:
		case CONSUMPTION_METRICS_MI_L:
		case KG_CONSUMPTION_METRICS_MI_KG: 
		case CONSUMPTION_METRICS_MPG_US:
		case CONSUMPTION_METRICS_MPG_IMP:
			rval = Utils.roundTwoDecimalsDouble(dist / vol);
			break;
		// Same formula as the per-mile group above, because the km-versus-mile difference was
		// already handled when dist was converted.
		case KG_CONSUMPTION_METRICS_KM_KG:
		case CONSUMPTION_METRICS_KM_G_US:
		case CONSUMPTION_METRICS_KM_G_IMP:
		case CONSUMPTION_METRICS_KM_KWH:
		case CONSUMPTION_METRICS_KM_L:
			rval = Utils.roundTwoDecimalsDouble(dist / vol);
			break;
		}
		
		return rval;
	}
	
	/**
	 * Widens the long distance to double and delegates to the double overload.
	 */
	public String getValueWithMetrics(double fuelVolume, long distance, int volumeOption, int distanceOption ) {
		return getValueWithMetrics(fuelVolume, Double.valueOf(distance).doubleValue(), volumeOption, distanceOption);
	}

	/**
	 * Formats the getValue result with Utils.formatTwoDecimalsString and appends a space plus the
	 * unit label from getString.
	 */
	public String getValueWithMetrics(double fuelVolume, double distance, int volumeOption, int distanceOption) {
		String rtext;
		
		Double consumption = this.getValue(fuelVolume, distance, volumeOption, distanceOption);
		if (consumption != null) {
			rtext=Utils.formatTwoDecimalsString(consumption)+" "+this.getString();
		}
		else {
			rtext="? "+this.getString();
		}

		return rtext;
	}
	
	// fuelType: 3 kg, 4 kWh
	public static Object[] getConsumptionListForSelection(int distanceMetrics, int fuelType) {
		
			// The checks run in this order so that the motor-hour kg and kWh cases are caught
			// before the broader kWh and motor-hour tests. kWh with any other distance gets the
			// kWh list, other fuels with motor hours get the liquid motor-hour list, kg gets the
			// kg list, and everything else gets the common list. The two index methods below
			// repeat the same order, and it must stay identical so that a label position maps to
			// the right code.
			if((distanceMetrics == Distance.DISTANCE_METRICS_MTH) && (fuelType == Volume.VOLUME_METRICS_KG)) return mthkgMetricsTypeListForSelection;
			if((distanceMetrics == Distance.DISTANCE_METRICS_MTH) && (fuelType == Volume.VOLUME_METRICS_KWH)) return mthkwhMetricsTypeListForSelection;
			if(fuelType == Volume.VOLUME_METRICS_KWH) return kwhMetricsTypeListForSelection;
			if(distanceMetrics == Distance.DISTANCE_METRICS_MTH) return mthMetricsTypeListForSelection;
			if(fuelType == Volume.VOLUME_METRICS_KG) return kgMetricsTypeListForSelection;
			return commonMetricsTypeListForSelection;

	}
	
	/**
	 * Returns the position of consumptionMetricsIndex in the index list chosen for these types, or
	 * -1 when the code is not in that list. For example, CONSUMPTION_METRICS_MPG_US (2), with a
	 * distance type other than motor hours and a fuel type other than kWh or kg, returns 4.
	 */
	public static int getConsumptionIndexForSelection(int consumptionMetricsIndex, int distanceMetrics, int fuelType) {
		int ind = -1;
		int[] list;
			if((distanceMetrics == Distance.DISTANCE_METRICS_MTH) && (fuelType == Volume.VOLUME_METRICS_KG)) list = Consumption.mthkgMetricsIndexListForSelection;
			else if((distanceMetrics == Distance.DISTANCE_METRICS_MTH) && (fuelType == Volume.VOLUME_METRICS_KWH)) list = mthkwhMetricsIndexListForSelection;
			else if(fuelType == Volume.VOLUME_METRICS_KWH) list = kwhMetricsIndexListForSelection;
			else if(distanceMetrics == Distance.DISTANCE_METRICS_MTH) list = mthMetricsIndexListForSelection;
			else if(fuelType == Volume.VOLUME_METRICS_KG) list = kgMetricsIndexListForSelection;
			else list = commonMetricsIndexListForSelection;

		for (int i=0; i<list.length; ++i) {
			if (list[i] == consumptionMetricsIndex) {
				ind = i;
				break;
			}
		}
		return ind;
	}
	
	/**
	 * Inverse of getConsumptionIndexForSelection: turns a list position back into a metrics code,
	 * so position 2 in the common list gives CONSUMPTION_METRICS_MI_L (3). consumptionIndex must
	 * lie within the chosen list, because an out-of-range value such as -1 makes the array access
	 * throw.
	 */
	public static int getConsumptionMetricsForSelection(int consumptionIndex, int distanceMetrics, int fuelType) {
		int ind = -1;
		int[] list;
			if((distanceMetrics == Distance.DISTANCE_METRICS_MTH) && (fuelType == Volume.VOLUME_METRICS_KG)) list = Consumption.mthkgMetricsIndexListForSelection;
			else if((distanceMetrics == Distance.DISTANCE_METRICS_MTH) && (fuelType == Volume.VOLUME_METRICS_KWH)) list = mthkwhMetricsIndexListForSelection;
			else if(fuelType == Volume.VOLUME_METRICS_KWH) list = kwhMetricsIndexListForSelection;
			else if(distanceMetrics == Distance.DISTANCE_METRICS_MTH) list = mthMetricsIndexListForSelection;
			else if(fuelType == Volume.VOLUME_METRICS_KG) list = kgMetricsIndexListForSelection;
			else list = commonMetricsIndexListForSelection;

		ind = list[consumptionIndex];
		return ind;
	}

	/**
	 * Prints, for a fixed 1 US gallon over 50 km, the formatted result under ten liquid
	 * per-distance codes to standard output. It builds its own instances and does not use this
	 * object's metrics.
	 */
	public void printCalc() {
		Consumption cons;
		double qval=1;
		long dval=50;

		System.out.println("Consumption for 1g US and 50km");
		
		cons = new Consumption(CONSUMPTION_METRICS_L_100KM);
		System.out.println(cons.getValueWithMetrics(qval, dval, Volume.VOLUME_METRICS_GALLON_US, Distance.DISTANCE_METRICS_KM) );

		cons = new Consumption(CONSUMPTION_METRICS_G_100KM_US);
		System.out.println(cons.getValueWithMetrics(qval, dval, Volume.VOLUME_METRICS_GALLON_US, Distance.DISTANCE_METRICS_KM) );

		cons = new Consumption(CONSUMPTION_METRICS_G_100KM_IMP);
		System.out.println(cons.getValueWithMetrics(qval, dval, Volume.VOLUME_METRICS_GALLON_US, Distance.DISTANCE_METRICS_KM) );

		cons = new Consumption(CONSUMPTION_METRICS_L_100MI);
		System.out.println(cons.getValueWithMetrics(qval, dval, Volume.VOLUME_METRICS_GALLON_US, Distance.DISTANCE_METRICS_KM) );

		cons = new Consumption(CONSUMPTION_METRICS_KM_L);
		System.out.println(cons.getValueWithMetrics(qval, dval, Volume.VOLUME_METRICS_GALLON_US, Distance.DISTANCE_METRICS_KM) );

		cons = new Consumption(CONSUMPTION_METRICS_MPG_US);
		System.out.println(cons.getValueWithMetrics(qval, dval, Volume.VOLUME_METRICS_GALLON_US, Distance.DISTANCE_METRICS_KM) );

		cons = new Consumption(CONSUMPTION_METRICS_MPG_IMP);
		System.out.println(cons.getValueWithMetrics(qval, dval, Volume.VOLUME_METRICS_GALLON_US, Distance.DISTANCE_METRICS_KM) );

		cons = new Consumption(CONSUMPTION_METRICS_MI_L);
		System.out.println(cons.getValueWithMetrics(qval, dval, Volume.VOLUME_METRICS_GALLON_US, Distance.DISTANCE_METRICS_KM) );

		cons = new Consumption(CONSUMPTION_METRICS_KM_G_US);
		System.out.println(cons.getValueWithMetrics(qval, dval, Volume.VOLUME_METRICS_GALLON_US, Distance.DISTANCE_METRICS_KM) );

		cons = new Consumption(CONSUMPTION_METRICS_KM_G_IMP);
		System.out.println(cons.getValueWithMetrics(qval, dval, Volume.VOLUME_METRICS_GALLON_US, Distance.DISTANCE_METRICS_KM) );
	}

}
