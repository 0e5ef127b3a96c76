/*
 * Small stand-in for the achartengine library, written for this project: only holds the bar
 * chart type that ChartFactory.getBarChartView takes.
 */
package org.achartengine.chart;

public final class BarChart {

    /** DEFAULT puts the bars of the series side by side at each x value. */
    public enum Type {
        DEFAULT
    }

    private BarChart() {
    }
}
