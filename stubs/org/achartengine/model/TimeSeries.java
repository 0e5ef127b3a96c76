/*
 * Small stand-in for the achartengine library, written for this project: an XYSeries whose x
 * values are dates, stored as milliseconds since the epoch.
 */
package org.achartengine.model;

import java.util.Date;

public class TimeSeries extends XYSeries {

    public TimeSeries(String title) {
        super(title);
    }

    public void add(Date x, double y) {
        add(x.getTime(), y);
    }
}
