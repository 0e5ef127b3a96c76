/*
 * Holds a distance unit code (km, miles or motor hours) and formats stored odometer values for it.
 * Motor-hour values are stored in hundredths and divided by 100 for display and in getValue.
 */
package com.renvitro.android.fuelcosts.data;

import com.renvitro.android.fuelcosts.tools.Utils;

public class Distance {
	public final static int DISTANCE_METRICS_KM = 0;
	public final static int DISTANCE_METRICS_MILE = 1;
	public final static int DISTANCE_METRICS_MTH = 2;
		
	int metrics = DISTANCE_METRICS_MILE;
	
	public Distance(int metrics) {
		this.metrics = metrics;
	}

	public int getMetrics() {
		return metrics;
	}

	public void setMetrics(int metrics) {
		this.metrics = metrics;
	}
	
	/**
	 * Codes other than the three constants get an empty abbreviation.
	 */
	public String getAbbreviation() {
		
		switch (this.metrics) {
		case DISTANCE_METRICS_KM :
			return "km";
		case DISTANCE_METRICS_MILE :
			return "mi";
		case DISTANCE_METRICS_MTH :
			return "mth";
		default:
			return "";
		}
		
	}

	public String getValueWithMetrics(long distance) {
		String rtext;
		if (metrics == DISTANCE_METRICS_MTH)
			rtext=Utils.formatTwoDecimalsString((double) distance / 100);
		else
			rtext=String.valueOf(distance);			
		
		return rtext + " " + getAbbreviation();
	}

	/**
	 * Left-pads with zeros to seven characters, or to eight for the motor-hour text with its
	 * decimals; for example, 12345 km gives "0012345". A longer text makes the replace start index
	 * negative, and StringBuffer.replace then throws.
	 */
	public String getODOStringValue(long distance) {
		StringBuffer rBuf;
		if (metrics == DISTANCE_METRICS_MTH) {
			rBuf=new StringBuffer("00000000");
			String tmpStr=Utils.formatTwoDecimalsString((double) distance / 100);
			rBuf.replace(8-tmpStr.length(), 8, tmpStr);
		}
		else {
			rBuf=new StringBuffer("0000000");
			String tmpStr=String.valueOf(distance);
			rBuf.replace(7-tmpStr.length(), 7, tmpStr);
		}
		
		return rBuf.toString();
	}
	
	public Double getValue(long odo) {
		
		if (this.metrics == DISTANCE_METRICS_MTH) {
			return (double) odo / 100;
		}
		else {
			return new Double(odo);
		}
	}

}
