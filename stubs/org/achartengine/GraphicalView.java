/*
 * Small stand-in for the achartengine library, written for this project: a View that plainly
 * draws the chart it is given. Line charts: axes, grid, y labels, x labels (dates or texts) and
 * one polyline per series. Bar charts: the same frame with one bar per series at each x value.
 * Pie charts: one slice per value with its category name. No legend, titles or zooming.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.achartengine.chart.BarChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Holds one of two kinds of chart input: a category series with its renderer for a pie, or a
 * dataset with an XY renderer for lines or bars. onDraw draws the pie whenever the category series
 * is set. For XY charts, drawXYChart fixes the plot rectangle from the margins, then computeRanges
 * fills the range fields before any label or data is placed, since toScreenX and toScreenY read
 * them. A renderer range left as NaN is taken from the data, an empty dataset gives 0, and a range
 * that is empty or flat is widened by 1. Each series or slice takes the renderer of its own index,
 * or a default blue one when there are fewer renderers than series or slices. Unlike the library's
 * view, which wraps a chart object handed to a public constructor, this one can be built only
 * inside its package, through ChartFactory.
 */
public class GraphicalView extends View {
    /** Used for series that have no renderer of their own. */
    private static final SimpleSeriesRenderer FALLBACK_RENDERER = new SimpleSeriesRenderer();

    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer xyRenderer;
    /** Set for time charts: formats the evenly spaced x labels. */
    private final DateFormat xDateFormat;
    /** Set for bar charts. */
    private final BarChart.Type barType;
    private final CategorySeries pieSeries;
    private final DefaultRenderer pieRenderer;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DecimalFormat numberFormat = new DecimalFormat("0.##");
    private final RectF oval = new RectF();

    // Plot area and visible ranges of the XY chart being drawn.
    private float left;
    private float top;
    private float right;
    private float bottom;
    private double minX;
    private double maxX;
    private double minY;
    private double maxY;

    GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, String format) {
        super(context);
        this.dataset = dataset;
        this.xyRenderer = renderer;
        this.xDateFormat = dateFormat(format);
        this.barType = null;
        this.pieSeries = null;
        this.pieRenderer = null;
    }

    GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, BarChart.Type type) {
        super(context);
        this.dataset = dataset;
        this.xyRenderer = renderer;
        this.xDateFormat = null;
        this.barType = type;
        this.pieSeries = null;
        this.pieRenderer = null;
    }

    GraphicalView(Context context, CategorySeries series, DefaultRenderer renderer) {
        super(context);
        this.dataset = null;
        this.xyRenderer = null;
        this.xDateFormat = null;
        this.barType = null;
        this.pieSeries = series;
        this.pieRenderer = renderer;
    }

    /** The pattern, or the short date format when the pattern is missing or not valid. */
    private static DateFormat dateFormat(String pattern) {
        if (pattern != null) {
            try {
                return new SimpleDateFormat(pattern);
            } catch (IllegalArgumentException e) {
                // falls through to the default
            }
        }
        return DateFormat.getDateInstance(DateFormat.SHORT);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pieSeries != null) {
            drawPie(canvas);
        } else {
            drawXYChart(canvas);
        }
    }

    private SimpleSeriesRenderer seriesRenderer(DefaultRenderer renderer, int index) {
        if (index < renderer.getSeriesRendererCount()) {
            return renderer.getSeriesRendererAt(index);
        }
        return FALLBACK_RENDERER;
    }

    private void drawPie(Canvas canvas) {
        int[] margins = pieRenderer.getMargins();
        float textSize = pieRenderer.getLabelsTextSize();
        float width = getWidth() - margins[1] - margins[3];
        float height = getHeight() - margins[0] - margins[2];
        // the names are written outside the pie, so it takes only part of the room
        float radius = Math.min(width * 0.3f, height / 2f - 2f * textSize);
        double total = 0;
        for (int i = 0; i < pieSeries.getItemCount(); i++) {
            total += Math.max(0, pieSeries.getValue(i));
        }
        if (radius <= 0 || total <= 0) {
            return;
        }
        float cx = margins[1] + width / 2f;
        float cy = margins[0] + height / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setTextSize(textSize);
        float start = -90f;
        for (int i = 0; i < pieSeries.getItemCount(); i++) {
            float sweep = (float) (Math.max(0, pieSeries.getValue(i)) / total * 360.0);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(seriesRenderer(pieRenderer, i).getColor());
            canvas.drawArc(oval, start, sweep, true, paint);

            String name = pieSeries.getCategory(i);
            if (name != null) {
                double middle = Math.toRadians(start + sweep / 2f);
                float cos = (float) Math.cos(middle);
                float sin = (float) Math.sin(middle);
                paint.setColor(pieRenderer.getLabelsColor());
                paint.setStrokeWidth(1f);
                canvas.drawLine(cx + cos * radius, cy + sin * radius,
                        cx + cos * radius * 1.1f, cy + sin * radius * 1.1f, paint);
                paint.setTextAlign(cos >= 0 ? Paint.Align.LEFT : Paint.Align.RIGHT);
                canvas.drawText(name, cx + cos * radius * 1.15f, cy + sin * radius * 1.15f + textSize / 3f, paint);
            }
            start += sweep;
        }
    }

    private void drawXYChart(Canvas canvas) {
        int[] margins = xyRenderer.getMargins();
        float textSize = xyRenderer.getLabelsTextSize();
        left = margins[1];
        top = margins[0];
        right = getWidth() - margins[3];
        bottom = getHeight() - Math.max(margins[2], 1.5f * textSize);
        if (right <= left || bottom <= top) {
            return;
        }
        computeRanges();

        paint.setTextSize(textSize);
        paint.setStrokeWidth(1f);
        paint.setStyle(Paint.Style.FILL);
        drawYLabels(canvas, textSize);
        drawXLabels(canvas, textSize);

        // axes
        paint.setColor(xyRenderer.getAxesColor());
        canvas.drawLine(left, top, left, bottom, paint);
        canvas.drawLine(left, bottom, right, bottom, paint);

        // data, cut to the visible ranges
        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        if (barType != null) {
            drawBars(canvas);
        } else {
            drawLines(canvas);
        }
        canvas.restore();
    }

    /** Takes the renderer's ranges, filling the ones not set from the data. */
    private void computeRanges() {
        double dataMinX = Double.MAX_VALUE;
        double dataMaxX = -Double.MAX_VALUE;
        double dataMinY = Double.MAX_VALUE;
        double dataMaxY = -Double.MAX_VALUE;
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            for (int k = 0; k < series.getItemCount(); k++) {
                dataMinX = Math.min(dataMinX, series.getX(k));
                dataMaxX = Math.max(dataMaxX, series.getX(k));
                dataMinY = Math.min(dataMinY, series.getY(k));
                dataMaxY = Math.max(dataMaxY, series.getY(k));
            }
        }
        minX = orElse(xyRenderer.getXAxisMin(), dataMinX);
        maxX = orElse(xyRenderer.getXAxisMax(), dataMaxX);
        minY = orElse(xyRenderer.getYAxisMin(), dataMinY);
        maxY = orElse(xyRenderer.getYAxisMax(), dataMaxY);
        if (!(maxX > minX)) {
            maxX = minX + 1;
        }
        if (!(maxY > minY)) {
            maxY = minY + 1;
        }
    }

    private static double orElse(double value, double fallback) {
        if (!Double.isNaN(value)) {
            return value;
        }
        return fallback == Double.MAX_VALUE || fallback == -Double.MAX_VALUE ? 0 : fallback;
    }

    private float toScreenX(double x) {
        return (float) (left + (x - minX) / (maxX - minX) * (right - left));
    }

    private float toScreenY(double y) {
        return (float) (bottom - (y - minY) / (maxY - minY) * (bottom - top));
    }

    private void drawYLabels(Canvas canvas, float textSize) {
        int steps = Math.max(1, xyRenderer.getYLabels());
        paint.setTextAlign(xyRenderer.getYLabelsAlign());
        for (int i = 0; i <= steps; i++) {
            double y = minY + (maxY - minY) * i / steps;
            float sy = toScreenY(y);
            if (xyRenderer.isShowGrid()) {
                paint.setColor(xyRenderer.getAxesColor());
                paint.setAlpha(80);
                canvas.drawLine(left, sy, right, sy, paint);
            }
            paint.setColor(xyRenderer.getLabelsColor());
            canvas.drawText(numberFormat.format(y), left - xyRenderer.getYLabelsPadding() - 2f, sy + textSize / 3f, paint);
        }
    }

    private void drawXLabels(Canvas canvas, float textSize) {
        paint.setTextAlign(xyRenderer.getXLabelsAlign());
        int count = xyRenderer.getXLabels();
        for (int i = 0; i < count; i++) {
            double x = count == 1 ? minX : minX + (maxX - minX) * i / (count - 1);
            String text = xDateFormat != null ? xDateFormat.format(new Date((long) x)) : numberFormat.format(x);
            drawXLabel(canvas, x, text, textSize);
        }
        for (Map.Entry<Double, String> label : xyRenderer.getXTextLabels().entrySet()) {
            double x = label.getKey();
            if (x >= minX && x <= maxX) {
                drawXLabel(canvas, x, label.getValue(), textSize);
            }
        }
    }

    private void drawXLabel(Canvas canvas, double x, String text, float textSize) {
        float sx = toScreenX(x);
        if (xyRenderer.isShowGrid()) {
            paint.setColor(xyRenderer.getAxesColor());
            paint.setAlpha(80);
            canvas.drawLine(sx, top, sx, bottom, paint);
        }
        paint.setColor(xyRenderer.getLabelsColor());
        canvas.drawText(text, sx, bottom + 1.2f * textSize, paint);
    }

    private void drawBars(Canvas canvas) {
        int seriesCount = dataset.getSeriesCount();
        if (seriesCount == 0) {
            return;
        }
        float unit = toScreenX(minX + 1) - toScreenX(minX);
        float groupWidth = unit / (1f + (float) xyRenderer.getBarSpacing());
        float barWidth = groupWidth / seriesCount;
        double baseValue = minY > 0 ? minY : (maxY < 0 ? maxY : 0);
        float base = toScreenY(baseValue);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int s = 0; s < seriesCount; s++) {
            XYSeries series = dataset.getSeriesAt(s);
            SimpleSeriesRenderer renderer = seriesRenderer(xyRenderer, s);
            paint.setColor(renderer.getColor());
            paint.setTextSize(renderer.getChartValuesTextSize());
            for (int k = 0; k < series.getItemCount(); k++) {
                float x0 = toScreenX(series.getX(k)) - groupWidth / 2f + s * barWidth;
                float sy = toScreenY(series.getY(k));
                canvas.drawRect(x0, Math.min(sy, base), x0 + barWidth, Math.max(sy, base), paint);
                if (renderer.isDisplayChartValues()) {
                    canvas.drawText(numberFormat.format(series.getY(k)), x0 + barWidth / 2f, Math.min(sy, base) - 4f, paint);
                }
            }
        }
    }

    private void drawLines(Canvas canvas) {
        paint.setTextAlign(Paint.Align.CENTER);
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            SimpleSeriesRenderer renderer = seriesRenderer(xyRenderer, s);
            float lineWidth = 1f;
            PointStyle pointStyle = PointStyle.POINT;
            if (renderer instanceof XYSeriesRenderer) {
                lineWidth = ((XYSeriesRenderer) renderer).getLineWidth();
                pointStyle = ((XYSeriesRenderer) renderer).getPointStyle();
            }
            paint.setColor(renderer.getColor());
            paint.setStrokeWidth(lineWidth);
            paint.setTextSize(renderer.getChartValuesTextSize());
            float previousX = 0;
            float previousY = 0;
            for (int k = 0; k < series.getItemCount(); k++) {
                float sx = toScreenX(series.getX(k));
                float sy = toScreenY(series.getY(k));
                if (k > 0) {
                    canvas.drawLine(previousX, previousY, sx, sy, paint);
                }
                if (pointStyle == PointStyle.CIRCLE) {
                    canvas.drawCircle(sx, sy, xyRenderer.getPointSize(), paint);
                } else {
                    canvas.drawPoint(sx, sy, paint);
                }
                if (renderer.isDisplayChartValues()) {
                    canvas.drawText(numberFormat.format(series.getY(k)), sx, sy - xyRenderer.getPointSize() - 4f, paint);
                }
                previousX = sx;
                previousY = sy;
            }
        }
    }
}
