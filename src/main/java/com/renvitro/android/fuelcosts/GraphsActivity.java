/*
 * Shows one chart at a time, chosen from a spinner whose selection is restored from Preferences
 * and saved back after every choice. Each selection clears the R.id.layout container and builds
 * the matching chart. It then adds either the chart's view or a "no data" message when the chart
 * throws DataUnavailableException. updateLegend fills the legend layout from the chart's items and
 * calls toolboxNavigation to slide the legend toolbox in or out, using two animations loaded once
 * in onCreate. Vehicle changes are handed to BaseActivity.changeVehicle.
 */
package com.renvitro.android.fuelcosts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.renvitro.android.fuelcosts.charts.AbstractChart;
import com.renvitro.android.fuelcosts.charts.ChartLegendItem;
import com.renvitro.android.fuelcosts.charts.CostsLayoutChart;
import com.renvitro.android.fuelcosts.charts.FuelConsumptionChart;
import com.renvitro.android.fuelcosts.charts.FuelPriceChart;
import com.renvitro.android.fuelcosts.charts.FuelUsageChart;
import com.renvitro.android.fuelcosts.charts.GasStationUsageChart;
import com.renvitro.android.fuelcosts.charts.MonthlyCostsChart;
import com.renvitro.android.fuelcosts.charts.MonthlyDistanceChart;
import com.renvitro.android.fuelcosts.charts.YearlyCostsChart;
import com.renvitro.android.fuelcosts.charts.YearlyDistanceChart;
import com.renvitro.android.fuelcosts.exception.DataUnavailableException;
import com.renvitro.android.fuelcosts.vehicle.OnVehicleChangeListener;

import java.util.List;

public class GraphsActivity extends BaseActivity implements OnVehicleChangeListener {

    /**
     * Loaded once at the end of onCreate and reused by toolboxNavigation for every show or hide of
     * the toolbox.
     */
    Animation inToolBoxAnimation = null;
    Animation outToolBoxAnimation = null;

    int chartType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, 
                R.layout.activity_graphs, 
                R.string.title_activity_graphs,
                this, 
                true, null);
        
        final Spinner combo = (Spinner)findViewById(R.id.spinner);
        // The stored chart index is applied before the listener is attached. The listener then
        // writes each new choice back at the end of onItemSelected.
        combo.setSelection(Preferences.getInstance(getApplicationContext()).getLastChart());
        
        combo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View row, int position, long id) {
                ViewGroup layout = (ViewGroup) findViewById(R.id.layout);
                // Clearing first means the container only ever holds the chart or message added
                // below, never one left from the previous choice.
                layout.removeAllViews();
                
                // Spinner positions are compared directly with the AbstractChart type constants,
                // so the spinner's entry order has to match them. A position matching no case
                // leaves the container empty but is still saved as the last chart.
                switch (position) {
                    case AbstractChart.CHART_TYPE_FUEL_PRICE:
                        try {
                            AbstractChart fpc = new FuelPriceChart();
                            View chart = fpc.getChart(GraphsActivity.this);
                            layout.addView(chart);
                            updateLegend(fpc.getLegend());
                        } catch (DataUnavailableException dex) {
                            // With no data, a message is shown in place of the chart, and the
                            // legend, the toolbox and the info icon are hidden.
                            layout.addView(getUnavailableView(R.string.graph_fuel_price_unavailable, layout));
                        }
                        break;
                    case AbstractChart.CHART_TYPE_FUEL_CONSUMPTION:
                        try {
                            AbstractChart fcc = new FuelConsumptionChart();
                            View chart = fcc.getChart(GraphsActivity.this);
                            layout.addView(chart);
                            updateLegend(fcc.getLegend());
                        } catch (DataUnavailableException dex) {
                            layout.addView(getUnavailableView(R.string.graph_fuel_consumption_unavailable, layout));
                        }
                        break;
                    case AbstractChart.CHART_TYPE_VEHICLE_COSTS:
                        try {
                            AbstractChart mcc = new MonthlyCostsChart();
                            View chart = mcc.getChart(GraphsActivity.this);
                            layout.addView(chart);
                            updateLegend(mcc.getLegend());
                        } catch (DataUnavailableException dex) {
                            layout.addView(getUnavailableView(R.string.graph_costs_unavailable, layout));
                        }
                        break;
                    // The yearly costs chart and both distance charts below reuse the monthly
                    // costs message when they have no data.
                    case AbstractChart.CHART_TYPE_VEHICLE_YEAR_COSTS:
                        try {
                            AbstractChart ycc = new YearlyCostsChart();
                            View chart = ycc.getChart(GraphsActivity.this);
                            layout.addView(chart);
                            updateLegend(ycc.getLegend());
                        } catch (DataUnavailableException dex) {
                            layout.addView(getUnavailableView(R.string.graph_costs_unavailable, layout));
                        }
                        break;
                    case AbstractChart.CHART_TYPE_VEHICLE_COSTS_LAYOUT:
                        try {
                            AbstractChart lcc = new CostsLayoutChart();
                            View chart = lcc.getChart(GraphsActivity.this);
                            layout.addView(chart);
                            updateLegend(lcc.getLegend());
                        } catch (DataUnavailableException dex) {
                            layout.addView(getUnavailableView(R.string.graph_costs_layout_unavailable, layout));
                        }
                        break;
                    case AbstractChart.CHART_TYPE_DISTANCE_PER_MONTH:
                        try {
                            AbstractChart mdc = new MonthlyDistanceChart();
                            View chart = mdc.getChart(GraphsActivity.this);
                            layout.addView(chart);
                            updateLegend(mdc.getLegend());
                        } catch (DataUnavailableException dex) {
                            layout.addView(getUnavailableView(R.string.graph_costs_unavailable, layout));
                        }
                        break;
                    case AbstractChart.CHART_TYPE_DISTANCE_PER_YEAR:
                        try {
                            AbstractChart ydc = new YearlyDistanceChart();
                            View chart = ydc.getChart(GraphsActivity.this);
                            layout.addView(chart);
                            updateLegend(ydc.getLegend());
                        } catch (DataUnavailableException dex) {
                            layout.addView(getUnavailableView(R.string.graph_costs_unavailable, layout));
                        }
                        break;
                    case AbstractChart.CHART_TYPE_FUEL_USAGE:
                        try {
                            FuelUsageChart fuc = new FuelUsageChart();
                            // Usage charts are built differently: chart_usage_parent is inflated
                            // unattached, the chart draws into its parentLayout child, and only
                            // then is the whole inflated view added to the container.
                            View chartView = getLayoutInflater().inflate(R.layout.chart_usage_parent, layout, false);
                            fuc.getChart(GraphsActivity.this, 
                                                (ViewGroup) chartView.findViewById(R.id.parentLayout));
                            layout.addView(chartView);
                            // Usage charts have no legend. Null hides the toolbox and the info
                            // icon.
                            updateLegend(null);
                        } catch (DataUnavailableException dex) {
                            layout.addView(getUnavailableView(R.string.graph_usage_unavailable, layout));
                        }
                        break;
                    case AbstractChart.CHART_TYPE_GAS_STATION_USAGE:
                        try {
                            // Same pattern as the fuel usage chart, and it shares the same no-data
                            // message.
                            GasStationUsageChart guc = new GasStationUsageChart();
                            View chartView = getLayoutInflater().inflate(R.layout.chart_usage_parent, layout, false);
                            guc.getChart(GraphsActivity.this, 
                                                (ViewGroup) chartView.findViewById(R.id.parentLayout));
                            layout.addView(chartView);
                            updateLegend(null);
                        } catch (DataUnavailableException dex) {
                            layout.addView(getUnavailableView(R.string.graph_usage_unavailable, layout));
                        }
                        break;
                }
                
                // Saved even when the chart had no data, so the same chart is selected again next
                // time.
                Preferences.getInstance(getApplicationContext()).setLastChart(position);
            }

            // The legend is rebuilt only when items exist. When it is null or empty, the old items
            // stay in legend_layout but the toolbox and the info icon are hidden.
            private void updateLegend(List<ChartLegendItem> legend) {
                if (legend != null && legend.size() != 0) {
                    LayoutInflater inflater = getLayoutInflater();
                    
                    LinearLayout layoutLegend = (LinearLayout) findViewById(R.id.legend_layout);
                    layoutLegend.removeAllViews();

                    for (ChartLegendItem legendItem : legend) {
                        // Each item is inflated unattached and added explicitly. Both the label
                        // text and the colour swatch take the item's colour.
                        LinearLayout legendLayout = (LinearLayout) inflater.inflate(
                                R.layout.graph_legend_item, layoutLegend, false);
                        TextView lblLegend = (TextView) legendLayout
                                .findViewById(R.id.textView);
                        lblLegend.setText(legendItem.getLabel());
                        lblLegend.setTextColor(legendItem.getColor());
                        View legendGradientView = legendLayout
                                .findViewById(R.id.grView);
                        legendGradientView.setBackgroundColor(legendItem.getColor());

                        layoutLegend.addView(legendLayout);
                    }
                    
                    // With items present the toolbox slides in, which also hides the info icon.
                    // The second argument has no effect when showing.
                    toolboxNavigation(true, true);
                } else {
                    // Passing false for both hides the toolbox and the info icon, so a chart
                    // without a legend offers neither.
                    toolboxNavigation(false, false);
                }
            }

            private View getUnavailableView(int textId, ViewGroup layout) {
                // Runs before the message is built, so a toolbox left open by the previous chart
                // slides out and the info icon is hidden.
                updateLegend(null);
                // Inflated against the container only for its layout parameters and not attached.
                // The caller adds the returned view.
                RelativeLayout nodataLayout = (RelativeLayout) LayoutInflater.from(
                        GraphsActivity.this).inflate(
                        R.layout.graph_unavailable,
                        layout, false);
                TextView nodata = (TextView) nodataLayout
                        .findViewById(R.id.textDetail);
                nodata.setText(textId);
                return nodataLayout;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        inToolBoxAnimation = AnimationUtils.loadAnimation(this, R.anim.in_ltr_animation);
        outToolBoxAnimation = AnimationUtils.loadAnimation(this, R.anim.out_rtl_animation);
    }

    @Override
    public void handleVehicleChange(long vehicleId) {
        // The vehicle id is passed through unchanged to BaseActivity's static handler.
        BaseActivity.changeVehicle(this, vehicleId);
    }

    /**
     * Acts only when visibility actually changes, so repeated calls do not replay the animation.
     * Showing the toolbox always hides the info icon. Hiding it shows the icon only when infoIcon
     * is true, and hides it when infoIcon is false.
     */
    public void toolboxNavigation(boolean showToolbox, boolean infoIcon) {
        LinearLayout toolboxLayout = (LinearLayout) findViewById(R.id.toolboxLayout);
        ImageView imgInfo = (ImageView) findViewById(R.id.imgInfo);

        if (showToolbox) {
            // Example: if the toolbox is already visible, a call with true does nothing at all, so
            // the slide-in animation is not replayed.
            if (toolboxLayout.getVisibility() == View.GONE) {
                toolboxLayout.startAnimation(inToolBoxAnimation);
                toolboxLayout.setVisibility(View.VISIBLE);
                imgInfo.setVisibility(View.GONE);
            }
        } else {
            if (toolboxLayout.getVisibility() == View.VISIBLE) {
                toolboxLayout.startAnimation(outToolBoxAnimation);
                toolboxLayout.setVisibility(View.GONE);
                if (infoIcon) {
                    imgInfo.setVisibility(View.VISIBLE);
                }
            }
            // Runs whether or not the toolbox was visible. For example, with the toolbox gone and
            // the icon showing, a call with (false, false) still hides the icon, which is what
            // updateLegend(null) relies on.
            if (!infoIcon) {
                imgInfo.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Takes a View so it can serve as a click handler. It hides the toolbox and, if the toolbox
     * was visible, shows the info icon in its place.
     */
    public void onCancelLegend(View v) {
        toolboxNavigation(false, true);
    }

    /**
     * Shows the toolbox and hides the info icon. It does nothing if the toolbox is already
     * visible.
     */
    public void onShowLegend(View v) {
        toolboxNavigation(true, true);
    }
}
