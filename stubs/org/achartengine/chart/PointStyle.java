/*
 * Small stand-in for the achartengine library, written for this project: the marker drawn at
 * each point of a line series.
 */
package org.achartengine.chart;

public enum PointStyle {
    /** A filled circle of the renderer's point size. */
    CIRCLE,
    /** A dot as wide as the line. */
    POINT
}
