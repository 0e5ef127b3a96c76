package com.renvitro.android.fuelcosts.charts;

/**
 * One legend row of a chart: the label and the colour of its series.
 */
public class ChartLegendItem {
	String label;
	int color;

	public ChartLegendItem(String label, int color) {
		this.label = label;
		this.color = color;
	}

	public String getLabel() {
		return label;
	}
	public int getColor() {
		return color;
	}
}
