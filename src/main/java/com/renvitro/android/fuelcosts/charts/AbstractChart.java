/*
 * Base for the app's achartengine charts. A subclass computes its data, builds the view in
 * getChart and reports legend entries through getLegend. The protected helpers here turn parallel
 * arrays into XY, time, category or bar datasets, and create renderers with one series renderer
 * per color. Datasets and renderers are matched by position, so series i is drawn with series
 * renderer i. Each array a loop indexes must hold at least as many entries as that loop's bound.
 * The int constants give a numeric identifier to each chart kind.
 */
package com.renvitro.android.fuelcosts.charts;

import android.content.Context;

import com.renvitro.android.fuelcosts.tools.Utils;

import java.util.Date;
import java.util.List;

import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.MultipleCategorySeries;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public abstract class AbstractChart
{
   public static final int CHART_TYPE_FUEL_PRICE	   = 0;
   public static final int CHART_TYPE_FUEL_CONSUMPTION = 1;
   public static final int CHART_TYPE_VEHICLE_COSTS    = 2;
   public static final int CHART_TYPE_VEHICLE_YEAR_COSTS = 3;
   public static final int CHART_TYPE_VEHICLE_COSTS_LAYOUT = 4;
   public static final int CHART_TYPE_DISTANCE_PER_MONTH = 5;
   public static final int CHART_TYPE_DISTANCE_PER_YEAR = 6;
   public static final int CHART_TYPE_FUEL_USAGE         = 7;
   public static final int CHART_TYPE_GAS_STATION_USAGE  = 8;

   /**
    * Converts four sizes given in sp (1, 35, 15 and 10) to pixels through Utils.getPxFromSp and
    * truncates each to an int. The array follows achartengine's top, left, bottom, right order, so
    * the left side, where the y-axis labels sit, gets the widest margin.
    */
   public int[] getMargins(Context context)
   {
      int[] margins = new int[4];
      margins[0] = (int) (1f * Utils.getPxFromSp(1.0f, context.getResources()));
      margins[1] = (int) (1f * Utils.getPxFromSp(35.0f, context.getResources()));
      margins[2] = (int) (1f * Utils.getPxFromSp(15.0f, context.getResources()));
      margins[3] = (int) (1f * Utils.getPxFromSp(10.0f, context.getResources()));
      return margins;
   }

   /**
    * Builds an XY multiple dataset using the provided values.
    *
    * @param titles the series titles
    * @param xValues the values for the X axis
    * @param yValues the values for the Y axis
    * @return the XY multiple dataset
    */
   protected XYMultipleSeriesDataset buildDataset(String[] titles, List<double[]> xValues, List<double[]> yValues)
   {
      XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
      addXYSeries(dataset, titles, xValues, yValues, 0);
      return dataset;
   }

   /**
    * Adds one series per title, each placed on Y scale scaleNumber. xValues and yValues need an
    * entry for every title. Each y array must be at least as long as its x array, because the x
    * length bounds the inner loop and a missing entry throws IndexOutOfBoundsException; extra y
    * values are ignored.
    */
   public void addXYSeries(XYMultipleSeriesDataset dataset, String[] titles, List<double[]> xValues, List<double[]> yValues,
                           int scaleNumber) 
   {
      int length	   = titles.length;
      for (int i = 0; i < length; i++) {
         XYSeries series = new XYSeries(titles[i], scaleNumber);
         double[] xV	    = xValues.get(i);
         double[] yV	    = yValues.get(i);
         int seriesLength = xV.length;
         for (int k = 0; k < seriesLength; k++) {
            series.add(xV[k], yV[k]);
         }
         dataset.addSeries(series);
      }
   }

   protected XYMultipleSeriesRenderer buildRenderer(int[] colors, PointStyle[] styles, int[] lw)
   {
      XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
      setRenderer(renderer, colors, styles, lw);
      return renderer;
   }

   /**
    * Sets fixed text sizes, point size and pixel margins, then adds one XYSeriesRenderer per
    * color, so styles and lw need at least colors.length entries. A caller can replace these
    * defaults afterwards, as FuelConsumptionChart does.
    */
   protected void setRenderer(XYMultipleSeriesRenderer renderer, int[] colors, PointStyle[] styles, int[] lw)
   {
      renderer.setAxisTitleTextSize(16);
      renderer.setChartTitleTextSize(20);
      renderer.setLabelsTextSize(15);
      renderer.setLegendTextSize(15);
      renderer.setPointSize(5f);
      renderer.setMargins(new int[] { 20, 30, 15, 20 });
      int length = colors.length;
      for (int i = 0; i < length; i++) {
         XYSeriesRenderer r = new XYSeriesRenderer();
         r.setColor(colors[i]);
         r.setPointStyle(styles[i]);
         // lw scales the renderer's starting line width rather than setting it, so a multiplier of
         // 2 doubles whatever width XYSeriesRenderer begins with.
         r.setLineWidth(r.getLineWidth() * lw[i]);
         renderer.addSeriesRenderer(r);
      }
   }

   protected void setChartSettings(XYMultipleSeriesRenderer renderer, String title, String xTitle, String yTitle,
                                   double xMin, double xMax, double yMin, double yMax, int axesColor, int labelsColor)
   {
      renderer.setChartTitle(title);
      renderer.setXTitle(xTitle);
      renderer.setYTitle(yTitle);
      renderer.setXAxisMin(xMin);
      renderer.setXAxisMax(xMax);
      renderer.setYAxisMin(yMin);
      renderer.setYAxisMax(yMax);
      renderer.setAxesColor(axesColor);
      renderer.setLabelsColor(labelsColor);
   }

   /**
    * Follows the same pattern as addXYSeries but uses TimeSeries with Date x values on the default
    * scale, under the same length rules.
    */
   protected XYMultipleSeriesDataset buildDateDataset(String[] titles, List<Date[]> xValues, List<double[]> yValues)
   {
      XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
      int length		     = titles.length;
      for (int i = 0; i < length; i++) {
         TimeSeries series = new TimeSeries(titles[i]);
         Date[] xV	   = xValues.get(i);
         double[] yV	   = yValues.get(i);
         int seriesLength  = xV.length;
         for (int k = 0; k < seriesLength; k++) {
            series.add(xV[k], yV[k]);
         }
         dataset.addSeries(series);
      }
      return dataset;
   }

   protected CategorySeries buildCategoryDataset(String title, double[] values)
   {
      CategorySeries series = new CategorySeries(title);
      int k		     = 0;
      for (double value : values) {
         // The pre-increment makes labels start at 1: values {5, 7} give "Project 1" with 5 and
         // "Project 2" with 7.
         series.add("Project " + ++k, value);
      }

      return series;
   }

   protected MultipleCategorySeries buildMultipleCategoryDataset(String title, List<String[]> titles, List<double[]> values)
   {
      MultipleCategorySeries series = new MultipleCategorySeries(title);
      int k					= 0;
      for (double[] value : values) {
         // 2007 + k is added as ints before the empty string turns it into text, so k = 1 gives
         // the category "2008". titles needs an entry for every values array.
         series.add(2007 + k + "", titles.get(k), value);
         k++;
      }

      return series;
   }

   /**
    * Adds count renderers, one per color in order, so colors needs at least count entries.
    * CostsLayoutChart passes its slice count, which its merging keeps at or below its color count.
    */
   protected DefaultRenderer buildCategoryRenderer(int[] colors, int count)
   {
      DefaultRenderer renderer = new DefaultRenderer();
      renderer.setLabelsTextSize(20);
      renderer.setLegendTextSize(20);
      renderer.setMargins(new int[] { 20, 30, 15, 0 });
      for (int i = 0; i < count; i++) {
         SimpleSeriesRenderer r = new SimpleSeriesRenderer();
         r.setColor(colors[i]);
         renderer.addSeriesRenderer(r);
      }
      return renderer;
   }

   /**
    * Each CategorySeries is converted with toXYSeries, so the bars' x positions come from the
    * library's conversion and not from the caller.
    */
   protected XYMultipleSeriesDataset buildBarDataset(String[] titles, List<double[]> values)
   {
      XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
      int length		      = titles.length;
      for (int i = 0; i < length; i++) {
         CategorySeries series = new CategorySeries(titles[i]);
         double[] v 			  = values.get(i);
         int seriesLength		  = v.length;
         for (int k = 0; k < seriesLength; k++) {
            series.add(v[k]);
         }
         dataset.addSeries(series.toXYSeries());
      }
      return dataset;
   }

   protected XYMultipleSeriesRenderer buildBarRenderer(int[] colors)
   {
      XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
      renderer.setAxisTitleTextSize(16);
      renderer.setChartTitleTextSize(20);
      renderer.setLabelsTextSize(15);
      renderer.setLegendTextSize(15);
      int length			= colors.length;
      for (int i = 0; i < length; i++) {
         SimpleSeriesRenderer r = new SimpleSeriesRenderer();
         r.setColor(colors[i]);
         renderer.addSeriesRenderer(r);
      }
      return renderer;
   }
   
   
   /**
    * CostsLayoutChart and FuelConsumptionChart add to their legend lists inside getChart, so their
    * lists stay empty until getChart has run.
    */
   public abstract List<ChartLegendItem> getLegend();
 
   public abstract GraphicalView getChart(Context context);

}
