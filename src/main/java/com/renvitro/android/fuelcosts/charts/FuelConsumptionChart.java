/*
 * Plots fuel consumption over time for the selected vehicle. The constructor walks the refuel
 * events and treats each full-tank refuel with a known odometer and positive volume as a segment
 * boundary. It stores one dated consumption value per segment plus an overall average, and throws
 * DataUnavailableException when fewer than two values result. getChart draws those values as a
 * time line, adds horizontal lines at the lowest value, the average and the highest value, and
 * fills the legend list.
 */
package com.renvitro.android.fuelcosts.charts;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import com.renvitro.android.fuelcosts.R;
import com.renvitro.android.fuelcosts.data.Event;
import com.renvitro.android.fuelcosts.data.EventList;
import com.renvitro.android.fuelcosts.data.Vehicle;
import com.renvitro.android.fuelcosts.data.VehicleList;
import com.renvitro.android.fuelcosts.exception.DataUnavailableException;
import com.renvitro.android.fuelcosts.tools.Constants;
import com.renvitro.android.fuelcosts.tools.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class FuelConsumptionChart extends AbstractChart
{
   /**
    * One plotted point: the time the segment closed and its consumption in the vehicle's
    * consumption metrics.
    */
   private class ConsumptionEntry {
      
      Date date;
      public Date getDate()
      {
         return date;
      }
      public void setDate(Date date)
      {
         this.date = date;
      }
      public double getValue()
      {
         return value;
      }
      public void setValue(double value)
      {
         this.value = value;
      }
      double value;
   }

   Vehicle       vehicle = null;
   List<ConsumptionEntry> valueList = null;
   /**
    * Stays at 0.0 when the total distance of all closed segments is not positive.
    */
   double        avgConsumption	  = 0.0;
   List<ChartLegendItem> legendItems = new LinkedList<ChartLegendItem>();
   
   public FuelConsumptionChart() throws DataUnavailableException
   {
      this.vehicle = VehicleList.get(VehicleList.getSelectedVehicleIndex());

      /* Compute consumption from fuel events */
      this.valueList = new LinkedList<ConsumptionEntry>();

      LinkedList<Event> eventList = EventList.getList(Event.EVENT_TYPE_REFUEL);

      double volumeDiff      = 0.0;
      double totalVolume     = 0.0;
      long totalDistance     = 0;
      int    j  = 0;
      Event  firstEvent = null;

      // Walks the list from its last index to its first. firstEvent is the previous boundary, and
      // volumeDiff collects fuel from the refuels in between, which belongs to the segment that
      // the next boundary closes.
      for (int i = eventList.size() - 1; i >= 0; i--) {
         Event e = eventList.get(i);	
         // full-tank refuels with known odometer close a consumption segment
         if (e.getType() == Event.EVENT_TYPE_REFUEL && e.getFullTank() == Constants.FULL_TANK_SET && e.getOdo() != Constants.ODO_UNDEFINED && e.getVolume() > 0.0) {
            // Example: a boundary at odometer 1000, a partial refuel of 20, then a full refuel of
            // 30 at 1500 give a segment with distance 500 and volume 50. The vehicle's consumption
            // metrics turn that segment into one value.
            if (firstEvent != null) {
               long distanceDiff = e.getOdo() - firstEvent.getOdo();
               double volume     = volumeDiff + e.getVolume();
               // The totals count every closed segment, including those skipped below for a
               // non-positive distance or volume.
               totalVolume    += volume;
               totalDistance  += distanceDiff;
               if ((distanceDiff > 0) && (volume > 0)) {
                  ConsumptionEntry valueEntry = new ConsumptionEntry();
                  valueEntry.setValue(vehicle.getConsumptionMetrics()
                                             .getValue(volume, distanceDiff,
                                                       vehicle.getVolumeMetrics().getMetrics(),
                                                       vehicle.getDistanceMetrics().getMetrics()));
                  // Adds j milliseconds to the timestamp, so entries with the same timestamp still
                  // get distinct x values. j equals the list size here, so add(j++, ...) appends.
                  valueEntry.setDate(new Date(j + e.getTimestamp()));
                  this.valueList.add(j++, valueEntry);
               }
            }
            // Every boundary resets the accumulator, whether or not it produced an entry, so
            // partial refuels never carry across two segments.
            firstEvent = e;
            volumeDiff = 0.0D;
         }
         else if (firstEvent != null) {
            // Refuels before the first boundary add nothing, because no segment is open yet.
            volumeDiff += e.getVolume();
         }
      }

      // Two values need at least three boundaries.
      if (this.valueList.size() <= 1) {
         throw new DataUnavailableException();
      }

      // average
      if (totalDistance > 0) {
         this.avgConsumption = vehicle.getConsumptionMetrics().getValue(totalVolume, totalDistance, vehicle.getVolumeMetrics().getMetrics(), 
                                                                                                    vehicle.getDistanceMetrics().getMetrics());
      }
   }
   
   @Override
   public GraphicalView getChart(Context context)
   {
      String [] titles = new String[] { context.getResources().getString(R.string.graph_fuel_consumption_consumption), 
                                        context.getResources().getString(R.string.graph_fuel_consumption_min),
                                        context.getResources().getString(R.string.graph_fuel_consumption_average), 
                                        context.getResources().getString(R.string.graph_fuel_consumption_max) };
      // When getMeaningLowerBetter is false, the labels of series 1 and 3 are exchanged and the
      // colors below swap the same way. Their y values stay at minValue and maxValue.
      if (!vehicle.getConsumptionMetrics().getMeaningLowerBetter()) {
         titles[1] = context.getResources().getString(R.string.graph_fuel_consumption_max);
         titles[3] = context.getResources().getString(R.string.graph_fuel_consumption_min);
      }
      List<Date[]> xData = new ArrayList<Date[]>();
      List<double[]> valData = new ArrayList<double[]>();
      xData.add(new Date[this.valueList.size()]);
      valData.add(new double[this.valueList.size()]);
      
      double maxValue = 0.0;
      double minValue = 0.0;
      
      for (int i = 0; i < this.valueList.size(); i++) {
         ConsumptionEntry entry = this.valueList.get(i);
         double     val   = entry.getValue();
         xData.get(0)[i]  = entry.getDate();
         valData.get(0)[i] = val;
         minValue		     = Utils.getMin(minValue, val);
         maxValue 	     = Utils.getMax(maxValue, val);
      }

      // Series 1 to 3 are two-point horizontal lines from the first to the last plotted date, at
      // the min, average and max values. Their order must match titles, colors, styles and widths.
      xData.add(new Date[2]);
      valData.add(new double[2]);
      xData.get(1)[0] = xData.get(0)[0];
      valData.get(1)[0] = minValue;
      xData.get(1)[1] = xData.get(0)[xData.get(0).length - 1];
      valData.get(1)[1] = minValue;

      xData.add(new Date[2]);
      valData.add(new double[2]);
      xData.get(2)[0] = xData.get(0)[0];
      valData.get(2)[0] = avgConsumption;
      xData.get(2)[1] = xData.get(0)[xData.get(0).length - 1];
      valData.get(2)[1] = avgConsumption;

      xData.add(new Date[2]);
      valData.add(new double[2]);
      xData.get(3)[0] = xData.get(0)[0];
      valData.get(3)[0] = maxValue;
      xData.get(3)[1] = xData.get(0)[xData.get(0).length - 1];
      valData.get(3)[1] = maxValue;

      int[] colors;
      if (vehicle.getConsumptionMetrics().getMeaningLowerBetter()) {
         colors = new int[] { context.getResources().getColor(R.color.fuel_type_1),
                              context.getResources().getColor(R.color.app_mild_green),
                              Color.LTGRAY,
                              context.getResources().getColor(R.color.app_mild_red) };
      }
      else {
         colors = new int[] { context.getResources().getColor(R.color.fuel_type_1),
                              context.getResources().getColor(R.color.app_mild_red),
                              Color.LTGRAY,
                              context.getResources().getColor(R.color.app_mild_green) };
      }

      XYMultipleSeriesRenderer renderer = buildRenderer(colors, new PointStyle[] { PointStyle.CIRCLE, PointStyle.POINT, PointStyle.POINT, 
                                                                                                                        PointStyle.POINT },
                                                        new int[] { Constants.CHART_MAIN_LINE_WIDTH_MULTIPLIER, Constants.CHART_LINE_WIDTH_MULTIPLIER,
                                                            Constants.CHART_LINE_WIDTH_MULTIPLIER, Constants.CHART_LINE_WIDTH_MULTIPLIER });

      // The initial x window ends at the last entry and spans at most Constants.YEAR_IN_MILLIS.
      // Older points remain in the dataset outside that window.
      long deltaTime  = xData.get(0)[xData.get(0).length - 1].getTime() - xData.get(0)[0].getTime();
      if (deltaTime > Constants.YEAR_IN_MILLIS) {
         deltaTime = Constants.YEAR_IN_MILLIS;
      }
      double offset  = 0.0D;
      // Pads the y range by 20% of its span, so min 2 and max 7 give an offset of 1.0 and an axis
      // from 1.0 to 8.0. When min and max are equal, the pad is 20% of that value instead.
      if (maxValue == minValue) {
         offset = maxValue * 0.2D;
      }
      else {
         offset = (maxValue - minValue) * 0.2D;
      }

      setChartSettings(renderer, null, 
                       context.getResources().getString(R.string.graph_fuel_consumption_x_label),
                       context.getResources().getString(R.string.graph_fuel_consumption_y_label) + " [" + vehicle.getConsumptionMetrics().getString() + "]", 
                       xData.get(0)[xData.get(0).length - 1].getTime() - deltaTime, 
                       xData.get(0)[xData.get(0).length - 1].getTime(), 
                       minValue - offset, maxValue + offset, Color.GRAY, Color.LTGRAY);
      // These calls come after buildRenderer, so they replace setRenderer's fixed sizes and
      // margins with resource dimensions and getMargins.
      renderer.setXLabels(5);
      renderer.setYLabels(10);
      renderer.setYLabelsAlign(Paint.Align.RIGHT);
      renderer.setYLabelsPadding(2.0f);
      renderer.setLabelsTextSize(context.getResources().getDimension(R.dimen.line_graph_labels_text_size));
      renderer.setAxisTitleTextSize(context.getResources().getDimension(R.dimen.graph_axis_title_text_size));
      renderer.setMargins(getMargins(context));
      for (int i = 0; i < renderer.getSeriesRendererCount(); i++) 
      {
         SimpleSeriesRenderer r = renderer.getSeriesRendererAt(i);
         r.setDisplayChartValues(true);
         r.setChartValuesTextSize(context.getResources().getDimension(R.dimen.line_graph_values_text_size));
      }

      // Legend entries follow the series order, so titles[i] pairs with colors[i]. The list is
      // never cleared, so each getChart call appends four more entries.
      for (int i = 0; i < titles.length; i++) {
         legendItems.add(new ChartLegendItem(titles[i], colors[i]));
      }
      renderer.setZoomEnabled(true);
      renderer.setShowGrid(true);
      renderer.setShowLegend(false);
      return ChartFactory.getTimeChartView(context, buildDateDataset(titles, xData, valData), renderer, Utils.getDateFormatString(context.getApplicationContext()));
   }

   @Override
   public List<ChartLegendItem> getLegend()
   {
      return legendItems;
   }
}
