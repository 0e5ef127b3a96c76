/*
 * Wraps one integer unit code for fuel amounts and turns it into display text: a fixed
 * abbreviation, a plural label or a unit name from resources. US and imperial gallons share the
 * abbreviation and the plural label; only getUnitString tells them apart. Any code outside the
 * five constants yields an empty string.
 */
package com.renvitro.android.fuelcosts.data;

import android.content.res.Resources;

import com.renvitro.android.fuelcosts.R;
import com.renvitro.android.fuelcosts.tools.Utils;

public class Volume {

	/**
	 * These codes are the volume field Vehicle writes to CSV, so existing values must not be
	 * renumbered.
	 */
	public static final int VOLUME_METRICS_LITER = 0;
	public static final int VOLUME_METRICS_GALLON_US = 1;
	public static final int VOLUME_METRICS_GALLON_IMP = 2;
	public static final int VOLUME_METRICS_KG = 3;
	public static final int VOLUME_METRICS_KWH = 4;

	int metrics;

	public Volume(int metrics) {
		this.metrics = metrics;
	}

	public int getMetrics() {
		return metrics;
	}

	public void setMetrics(int metrics) {
		this.metrics = metrics;
	}

	public String getAbbreviation() {
		String str = "";

		switch (metrics) {
		case VOLUME_METRICS_LITER:
			// do not translate
			str = "l";
			break;
		case VOLUME_METRICS_GALLON_US:
		case VOLUME_METRICS_GALLON_IMP:
			// do not translate
			str = "gal"; 
			break;
		case VOLUME_METRICS_KG:
			// do not translate
			str = "kg"; 
			break;
		case VOLUME_METRICS_KWH:
			// do not translate
			str = "kWh"; 
			break;
		}

		return str;
	}

	public String getString(Resources res) {
		String str = "";
		switch (metrics) {
		case VOLUME_METRICS_LITER:
			str = res.getString(R.string.label_metrics_liters);
			break;
		case VOLUME_METRICS_GALLON_US:
		case VOLUME_METRICS_GALLON_IMP:
			str = res.getString(R.string.label_metrics_gallons);
			break;
		case VOLUME_METRICS_KG:
			str = res.getString(R.string.label_metrics_kg);
			break;
		case VOLUME_METRICS_KWH:
			// Kilowatt-hours use a literal rather than a resource in both label methods.
			str = "kWh";
			break;
		}

		return str;
	}

	public String getUnitString(Resources res) {
		String str = "";

		switch (metrics) {
		case VOLUME_METRICS_LITER:
			str = res.getString(R.string.label_metrics_liter);
			break;
		case VOLUME_METRICS_GALLON_US:
			str = res.getString(R.string.label_metrics_gallon_us);
			break;
		case VOLUME_METRICS_GALLON_IMP:
			str = res.getString(R.string.label_metrics_gallon_imp);
			break;
		case VOLUME_METRICS_KG:
			str = res.getString(R.string.label_metrics_kg);
			break;
		case VOLUME_METRICS_KWH:
			str = "kWh";
			break;
		}

		return str;
	}

	/**
	 * The value formatted by Utils.formatTwoDecimalsString, then a space and the abbreviation, so
	 * a liter amount ends in " l".
	 */
	public String getValueWithMetrics(double value) {
		StringBuffer buf = new StringBuffer();

		buf.append(Utils.formatTwoDecimalsString(value));
		buf.append(" ");
		buf.append(getAbbreviation());

		return buf.toString();
	}
	
}
