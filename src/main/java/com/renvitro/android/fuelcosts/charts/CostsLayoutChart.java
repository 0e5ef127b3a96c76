/*
 * Builds a pie chart of costs per type. The costs layout comes from a freshly computed
 * StatisticsHolder, and entries with positive costs are sorted highest first. The largest entries
 * get their own slices, labelled with their share of the total, and the rest are merged into one
 * extra slice. Slice labels and colors are also kept as legend items, because the pie's own legend
 * is switched off.
 */
package com.renvitro.android.fuelcosts.charts;

import android.content.Context;
import android.graphics.Color;

import com.renvitro.android.fuelcosts.R;
import com.renvitro.android.fuelcosts.data.EventList;
import com.renvitro.android.fuelcosts.data.StatisticsHolder;
import com.renvitro.android.fuelcosts.data.TypeCostsEntry;
import com.renvitro.android.fuelcosts.exception.DataUnavailableException;
import com.renvitro.android.fuelcosts.tools.Utils;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;

public class CostsLayoutChart extends AbstractChart
{
   List<ChartLegendItem> legendItems = new LinkedList<ChartLegendItem>();
   
   /**
    * Refuses to build when EventList has no entries, so a caller must handle
    * DataUnavailableException before asking for a chart.
    */
   public CostsLayoutChart() throws DataUnavailableException
   {
      if (EventList.size() <= 0) {
         throw new DataUnavailableException();
      }
   }

   @Override
   public GraphicalView getChart(Context context)
   {
      int[] colors	    = new int[] { context.getResources().getColor(R.color.app_blue), 
                                        context.getResources().getColor(R.color.app_mild_orange), 
                                        context.getResources().getColor(R.color.app_mild_red), 
                                        context.getResources().getColor(R.color.app_mild_green), 
                                        Color.CYAN, 
                                        Color.MAGENTA, 
                                        Color.BLUE, 
                                        Color.GRAY, 
                                        Color.WHITE, 
                                        Color.LTGRAY };
      StatisticsHolder holder = new StatisticsHolder(0L, 0L);
      holder.compute();
      LinkedList<TypeCostsEntry> costsLayout = holder.retrieveCostsLayout(context);
      
      // Only positive costs enter the total, matching the slice filter below, so the shares of all
      // slices sum to 100 before rounding.
      double totalCosts = 0;
      for (TypeCostsEntry costLayoutEntry : costsLayout) {
         if (costLayoutEntry.getCosts() > 0) {
            totalCosts += costLayoutEntry.getCosts();
         }
      }

      Collections.sort(costsLayout, sortComparator);

      Iterator<TypeCostsEntry> it = costsLayout.iterator();
      int j 	      = 0;
      double othersCosts = 0;
      CategorySeries series = new CategorySeries(context.getResources().getString(R.string.graph_costs_layout_title));
      while (it.hasNext()) {
         TypeCostsEntry costLayoutEntry = it.next();
         if (costLayoutEntry.getCosts() > 0) {
            // Limits the chart to colors.length slices. Positive entries with j from 0 to 8 get
            // their own slice, and the tenth and later entries go into othersCosts, whose slice
            // takes the tenth color. For example, 12 positive entries give 9 single slices plus
            // one slice summing the other 3.
            if (j < (colors.length - 1)) {
               // Example: costs of 60, 30 and 10 give a total of 100 and shares of 60, 30 and 10
               // percent, each formatted by Utils.formatTwoDecimalsString into the label.
               double costsPercent = (costLayoutEntry.getCosts()/totalCosts*100);
               series.add(costLayoutEntry.getType() + " [" + Utils.formatTwoDecimalsString(costsPercent) + "%]", costLayoutEntry.getCosts());
            }
            else {
               // remaining entries are merged into one slice
               othersCosts += costLayoutEntry.getCosts();
            }
            j++;
         }
      }
      // With no positive entries the series stays empty and nothing is divided by the zero total.
      if (othersCosts > 0) {
         series.add(context.getResources().getString(R.string.graph_costs_layout_costs) + " [" + Utils.formatTwoDecimalsString(othersCosts/totalCosts*100) + "%]", othersCosts);
      }
      DefaultRenderer defaultRenderer = buildCategoryRenderer(colors, series.getItemCount());
      // customize series renderers
      defaultRenderer.setZoomEnabled(true);
      defaultRenderer.setLabelsTextSize(context.getResources().getDimension(R.dimen.cake_graph_labels_text_size));
      defaultRenderer.setFitLegend(true);
      defaultRenderer.setLegendTextSize(context.getResources().getDimension(R.dimen.graph_legend_text_size));
      defaultRenderer.setMargins(getMargins(context));
      defaultRenderer.setShowLegend(false);
      for (int i = 0; i < series.getItemCount(); i++) {
         // Slice i is drawn with colors[i], so the legend uses the same index. The series never
         // holds more than colors.length items, so the modulo leaves i unchanged. legendItems is
         // never cleared, so each getChart call appends another set.
         legendItems.add(new ChartLegendItem(series.getCategory(i), colors[i % colors.length]));
      }
      return ChartFactory.getPieChartView(context, series, defaultRenderer);
   }
   
   // sorts by costs, highest first
   private static Comparator<TypeCostsEntry> sortComparator = new Comparator<TypeCostsEntry>()
   {
      @Override
      public int compare(TypeCostsEntry o1, TypeCostsEntry o2)
      {
         // The arguments are swapped to sort in descending order. Collections.sort is stable, so
         // equal costs keep the order retrieveCostsLayout returned.
         return Double.compare(o2.getCosts(), o1.getCosts());
      }
   };

   @Override
   public List<ChartLegendItem> getLegend()
   {
      return legendItems;
   }
}
