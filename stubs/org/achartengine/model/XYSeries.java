/*
 * Small stand-in for the achartengine library, written for this project: a titled list of
 * (x, y) points, kept in the order they are added.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {
    private final String title;
    /** Kept as given; the stand-in view draws every series against one Y scale. */
    private final int scaleNumber;
    private final List<Double> xValues = new ArrayList<Double>();
    private final List<Double> yValues = new ArrayList<Double>();

    public XYSeries(String title) {
        this(title, 0);
    }

    public XYSeries(String title, int scaleNumber) {
        this.title = title;
        this.scaleNumber = scaleNumber;
    }

    public void add(double x, double y) {
        xValues.add(x);
        yValues.add(y);
    }

    public int getItemCount() {
        return xValues.size();
    }

    public double getX(int index) {
        return xValues.get(index);
    }

    public double getY(int index) {
        return yValues.get(index);
    }
}
