/*
 * Holds one statistics row: a type code telling its level or kind, a description, and a value kept
 * either as text or as a Double.
 */
package com.renvitro.android.fuelcosts.data;

import android.content.Context;

import com.renvitro.android.fuelcosts.tools.Utils;

public class StatisticsEntry {
	public static final int STAT_TYPE_HEADING1 = 0;
	public static final int STAT_TYPE_HEADING2 = 1;
	public static final int STAT_TYPE_VALUE = 2;
	public static final int STAT_TYPE_PROGRESS = 3;
	public static final int STAT_TYPE_SUBPROGRESS = 4;
	
	int type;
	String descr;
	String stringValue;
	/**
	 * Set only by the Double constructor; the CSV generator prints stringValue only.
	 */
	Double doubleValue;
	
	public StatisticsEntry(int type, String aDescr) {
		this.type = type;
		this.descr = aDescr;
	}

	public StatisticsEntry(int type, String aDescr, String aValue) {
		this.type = type;
		this.descr = aDescr;
		this.stringValue = aValue;
	}

	public StatisticsEntry(int type, String aDescr, Double aValue) {
		this.type = type;
		this.descr = aDescr;
		this.doubleValue = aValue;
	}	
	
	/**
	 * Formats the amount as currency, appends suffix and stores the result as text; doubleValue
	 * stays null.
	 */
	public StatisticsEntry(int type, String aDescr, Double aValue, String suffix, Context context) {
		this.type = type;
		this.descr = aDescr;
		this.stringValue = Utils.formatCurrencyDecimalsString(aValue, context) + suffix;
	}

	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getDescr() {
		return descr;
	}
	public void setDescr(String descr) {
		this.descr = descr;
	}
	public String getStringValue() {
		return stringValue;
	}
	public void setStringValue(String stringValue) {
		this.stringValue = stringValue;
	}
	public Double getDoubleValue() {
		return doubleValue;
	}
}
