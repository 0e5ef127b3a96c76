/*
 * Base screen that builds the shared window: a custom title bar with the selected vehicle's name,
 * a vehicle selection icon, a quick-add icon and an optional ad banner. Subclasses call the
 * extended onCreate with their layout, title and header options; these are kept in fields so
 * onResume can rebuild the header, because the selected vehicle in the static VehicleList may
 * change while the screen is away. The header and ad helpers are static and take the Activity, so
 * any activity can use them. The vehicle popup reports the picked vehicle to an
 * OnVehicleChangeListener, and changeVehicle updates the selection, reloads its events and
 * restarts the activity.
 */
package com.renvitro.android.fuelcosts;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.renvitro.android.fuelcosts.data.EventList;
import com.renvitro.android.fuelcosts.data.Vehicle;
import com.renvitro.android.fuelcosts.data.VehicleList;
import com.renvitro.android.fuelcosts.tools.Constants;
import com.renvitro.android.fuelcosts.tools.Utils;
import com.renvitro.android.fuelcosts.vehicle.OnVehicleChangeListener;

/**
 * Defines a base activity class and logic for the View Controller
 */
public class BaseActivity extends Activity {
    /**
     * Header options kept from onCreate so onResume and updateHeader(Activity) can rebuild the
     * header the same way.
     */
    protected OnVehicleChangeListener vehicleChangeListener;
    protected boolean allowQuickAdd;
    protected android.view.View.OnClickListener quickAddListener;
    
    // Ad elements
    protected AdView adView;
    
    /**
     * Subclasses must call this overload; the order matters, since the custom title must be
     * requested before setContentView and the title layout set after it, and the header views
     * exist only once the content and title are in place.
     */
    protected void onCreate(Bundle savedInstanceState,
            int layoutId, int titleId, OnVehicleChangeListener vehicleChangeListener,
            boolean allowQuickAdd, android.view.View.OnClickListener quickAddListener) {
        super.onCreate(savedInstanceState);
        this.vehicleChangeListener = vehicleChangeListener;
        this.allowQuickAdd = allowQuickAdd;
        this.quickAddListener = quickAddListener;
        
        // Data initialisation runs before initHeader, which reads the selected vehicle from
        // VehicleList.
        Shared.initData(this, false);
        
        // Android requires window features to be requested before setContentView; setFeatureInt
        // afterwards then installs the title layout.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        SettingsActivity.setLocale(this);
        setContentView(layoutId);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);
        
        initHeader(this, titleId, vehicleChangeListener, allowQuickAdd, quickAddListener);
        
        // findViewById returns null when the layout has no ad view, and every ad helper accepts
        // null.
        adView = (AdView)findViewById(R.id.adView);
        adInit(adView);
    }
    
    /**
     * The banner is made visible only once onAdLoaded fires; any exception while setting up or
     * requesting the ad is caught and ignored, so the screen carries on without an ad.
     */
    public static void adInit(final AdView adView) {
        if (adView != null) {
            try {
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        adView.setVisibility(View.VISIBLE);
                        super.onAdLoaded();
                    }
                });
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            } catch (Exception e) {
            }
        }
    }
    
    public static void adPause(AdView adView) {
        if (adView != null) {
            adView.pause();
        }
    }
    
    public static void adResume(AdView adView) {
        if (adView != null) {
            adView.resume();
        }
    }
    
    public static void adDestroy(AdView adView) {
        if (adView != null) {
            adView.destroy();
        }
    }
    
    @Override
    public void onPause() {
        // The ad is paused before and destroyed before the superclass call, and resumed after it
        // in onResume.
        adPause(adView);
        super.onPause();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // Rebuilt on each resume so the title, vehicle icon and quick-add icon match the current
        // selection and vehicle count.
        updateHeader(this, vehicleChangeListener, allowQuickAdd, quickAddListener);
        
        adResume(adView);
    }
    
    @Override
    public void onDestroy() {
        adDestroy(adView);
        super.onDestroy();        
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (onKeyPressed(this, keyCode, event)) {
            return true;
        }
        
        return super.onKeyUp(keyCode, event);
    }
    
    /**
     * The menu key clicks the vehicle icon, which opens the vehicle popup or shows the help toast
     * depending on how the icon was set up; it is consumed even when no icon exists. Other keys
     * return false so the caller falls back to its superclass.
     */
    public static boolean onKeyPressed(Activity activity, int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_MENU:
            ImageView vehiclIcon = (ImageView)activity.findViewById(R.id.vehicle_select_icon);
            if (vehiclIcon != null) {
                vehiclIcon.performClick();
            }
            return true;
        default:
            break;
        }
        
        return false;
    }
    
    /**
     * Update the header label (handles onResume)
     * @param activity
     */
    public void updateHeader(final Activity activity) {
        updateHeader(activity, vehicleChangeListener, allowQuickAdd, quickAddListener);
    }
    
    /**
     * Update the header label (handle onResume)
     * @param activity
     * @param listener
     */
    public static void updateHeader(final Activity activity, final OnVehicleChangeListener listener,
            boolean allowQuickAdd, View.OnClickListener quickAddListener) {
        // The title is the selected vehicle's short string, or the app name when no vehicle is
        // selected or the lookup gives null; unlike initHeader it leaves the subtitle and back
        // icon untouched.
        TextView header = (TextView )activity.findViewById(R.id.header);
        String appTitle = activity.getResources().getString(R.string.app_name);
        if (VehicleList.getSelectedVehicleIndex() != Constants.VEHICLE_UNDEFINED) {
            Vehicle vehicle = VehicleList.get(VehicleList.getSelectedVehicleIndex());
            appTitle = vehicle != null ? vehicle.toShortString() : appTitle;
        }
        header.setText(appTitle);
        
        initVehicleSelectionIcon(activity, listener);
        initQuickAddIcon(activity, allowQuickAdd, quickAddListener);
    }
    
    /**
     * Init the vehicle selection icon
     * @param activity
     * @param listener
     */
    public static void initVehicleSelectionIcon(final Activity activity, final OnVehicleChangeListener listener) {
        // The dropdown is offered only with a listener, a selected vehicle and at least two
        // vehicles; for example, with a single vehicle the help toast is used even when a listener
        // is given.
        ImageView iconView = (ImageView)activity.findViewById(R.id.vehicle_select_icon);
        if (listener != null && VehicleList.getSelectedVehicleIndex() != Constants.VEHICLE_UNDEFINED &&
                VehicleList.size() >= 2) {
            
            iconView.setImageResource(R.drawable.choice);
            iconView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View view) {
                    PopupWindow popUp = BaseActivity.getVehiclePopup(activity, listener);
                    popUp.showAsDropDown(view, 0, 0);
                }
            });
        } else {
            iconView.setImageResource(R.drawable.vehicle_help);
            iconView.setOnClickListener(new View.OnClickListener() {
                private Toast toast;
                
                @Override
                public void onClick(View view) {
                    
                    // The selection is read at click time, not when the listener is installed, so
                    // the toast reflects the current vehicle.
                    if (VehicleList.getSelectedVehicleIndex() != Constants.VEHICLE_UNDEFINED) {
                        Vehicle vehicle = VehicleList.get(VehicleList.getSelectedVehicleIndex());
                        toast = Utils.getCustomToast(activity,
                                Vehicle.getVehicleSmallIcon(vehicle.getIconId()),
                                activity.getResources().getString(R.string.toast_vehicle_selected) + " "
                                        + vehicle.toFullString());
                    } else {
                        toast = Utils.getCustomToast(activity,
                                0,
                                activity.getResources().getString(R.string.toast_no_vehicle_selected));
                    }
                    
                    // Shown at the top right corner, next to the header icons.
                    toast.setGravity(Gravity.TOP | Gravity.RIGHT, 0, 0);
                    toast.show();
                }
            });
        }
    }
    
    /**
     * Update the header label (handles initialization)
     * @param activity
     */
    public static void initHeader(final Activity activity, int titleId, final OnVehicleChangeListener listener,
            boolean allowQuickAdd, View.OnClickListener quickAddListener) {
        // Same title logic as updateHeader, plus the subtitle from titleId and the back action on
        // the bar icon.
        TextView header = (TextView )activity.findViewById(R.id.header);
        String appTitle = activity.getResources().getString(R.string.app_name);
        if (VehicleList.getSelectedVehicleIndex() != Constants.VEHICLE_UNDEFINED) {
            Vehicle vehicle = VehicleList.get(VehicleList.getSelectedVehicleIndex());
            appTitle = vehicle != null ? vehicle.toShortString() : appTitle;
        }
        header.setText(appTitle);
        
        ((TextView )activity.findViewById(R.id.header1)).setText(titleId);
        
        initVehicleSelectionIcon(activity, listener);
        initQuickAddIcon(activity, allowQuickAdd, quickAddListener);
        
        // Update the action bar icon to handle back press
        if (!(activity instanceof MainActivity)) {
            ImageView iconView = (ImageView)activity.findViewById(R.id.icon);
            iconView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View view) {
                    activity.onBackPressed();
                }
            });
        }
    }
    
    /**
     * Allow the user to quick add stuff
     * @param activity
     */
    public static void initQuickAddIcon(final Activity activity, boolean allowQuickAdd, View.OnClickListener quickAddListener) {
        ImageView iconView = (ImageView)activity.findViewById(R.id.quick_add_icon);
        // Hidden when quick add is off, or when no vehicle is selected unless this is
        // VehiclesActivity; for example, VehiclesActivity with no vehicle selected and quick add
        // on still shows the icon.
        if (!allowQuickAdd || (VehicleList.getSelectedVehicleIndex() == Constants.VEHICLE_UNDEFINED && !(activity instanceof VehiclesActivity))) {
            // Disable
            iconView.setVisibility(View.GONE);
        } else {
            // Enable
            iconView.setVisibility(View.VISIBLE);
            // A supplied listener replaces the default popup entirely.
            if (quickAddListener != null) {
                iconView.setOnClickListener(quickAddListener);
            } else {
                iconView.setOnClickListener(new View.OnClickListener() {
                    private PopupWindow popUp;
                    
                    @Override
                    public void onClick(View view) {
                        // A new popup is built on every click; the field holds the latest one so
                        // each entry's handler dismisses it before starting its activity.
                        popUp = new PopupWindow(activity);
                        popUp.setHeight(LayoutParams.WRAP_CONTENT);
                        popUp.setWidth(LayoutParams.WRAP_CONTENT);
                        LayoutInflater inflater = activity.getLayoutInflater();
                        View popUpView = inflater.inflate(R.layout.quick_action_popup, null);
        
                        ImageView refuelButton = (ImageView)popUpView.findViewById(R.id.quickAddRefuel);
                        refuelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                popUp.dismiss();
                                Intent intent = new Intent(activity, RefuelEventActivity.class);
                                activity.startActivity(intent);
                            }
                        });
        
                        ImageView serviceButton = (ImageView)popUpView.findViewById(R.id.quickAddService);
                        serviceButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                popUp.dismiss();
                                Intent intent = new Intent(activity, ServiceEventActivity.class);
                                activity.startActivity(intent);
                            }
                        });
                        
                        ImageView otherEventButton = (ImageView)popUpView.findViewById(R.id.quickAddOther);
                        otherEventButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                popUp.dismiss();
                                Intent intent = new Intent(activity, OtherEventActivity.class);
                                activity.startActivity(intent);
                            }
                        });
        
                        ImageView scheduledEventButton = (ImageView)popUpView.findViewById(R.id.quickAddScheduler);
                        scheduledEventButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                popUp.dismiss();
                                Intent intent = new Intent(activity, ScheduledEventActivity.class);
                                activity.startActivity(intent);
                            }
                        });
                        
                        popUp.setAnimationStyle(R.style.vehicle_select_popup_animation);
                        popUp.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.toolbox_shape));
                        popUp.setContentView(popUpView);
                        popUp.setFocusable(true);
                        popUp.showAsDropDown(view);
                    }
                });
            }
        }
    }

    /**
     * Get the vehicle change popup menu and set its listeners
     * @param activity
     * @param listener
     * @return
     */
    public static PopupWindow getVehiclePopup(final Activity activity, final OnVehicleChangeListener listener) {
        // Builds the popup but does not show it; the caller decides where it drops down.
        final PopupWindow popUp = new PopupWindow(activity);
        popUp.setHeight(LayoutParams.WRAP_CONTENT);
        popUp.setWidth(LayoutParams.WRAP_CONTENT);
        LayoutInflater inflater = activity.getLayoutInflater();
        final View popUpView = inflater.inflate(R.layout.vehicle_select_popup, null);
        View child = null;
        
        // Get the layout
        LinearLayout menuLayout = (LinearLayout) popUpView.findViewById(R.id.parent_menu_layout);
        
        boolean first = true;
        // Entries follow VehicleList order, with a divider inflated before each entry except the
        // first.
        for (final Vehicle vehicle : VehicleList.getVehicleList()) {
            // Navigation menu add item
            if (!first) {
                // attachToRoot true adds the divider to menuLayout directly; the value assigned to
                // child is replaced before use.
                child = inflater.inflate(R.layout.vehicle_select_popup_divider, menuLayout, true);
            } else {
                first = false;
            }
            
            // Navigation menu
            child = inflater.inflate(R.layout.vehicle_select_popup_item, menuLayout, false);
            TextView menuTextView = (TextView) child.findViewById(R.id.text);
            ImageView iconImage = (ImageView) child.findViewById(R.id.icon);
            
            // The selected vehicle is matched by index, highlighted with the selected icon and
            // grey background, and given no click handler, so picking it again does nothing.
            boolean isSelected = VehicleList.getSelectedVehicleIndex() == vehicle.getIndex();
            if (isSelected) {
                child.findViewById(R.id.icon_selected).setVisibility(View.VISIBLE);
                menuTextView.setTextColor(activity.getResources().getColor(R.color.app_light_grey));
                iconImage.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(),
                        Vehicle.getVehicleIcon(true, vehicle.getIconId()),
                        null));
                Utils.setCustomBackgroud(child, activity.getResources().getDrawable(R.drawable.background_selector_grey));
            } else {
                iconImage.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(),
                        Vehicle.getVehicleIcon(false, vehicle.getIconId()),
                        null));
                
                // Click listener
                child.setOnClickListener(new View.OnClickListener() {
                    // The popup is dismissed before the listener runs, since the listener may
                    // restart the activity.
                    @Override
                    public void onClick(View view) {
                        // Hide the popup then refresh to the new value
                        popUp.dismiss();
                        
                        // Call the listener implementation
                        listener.handleVehicleChange(vehicle.getIndex());
                    }
                });
            }
            
            // Set the vehicle name on the child
            menuTextView.setText(vehicle.toShortString());
            // Items are inflated with attachToRoot false so they get menuLayout's layout
            // parameters, then added here once configured.
            menuLayout.addView(child);
        }
        
        popUp.setAnimationStyle(R.style.vehicle_select_popup_animation);
        popUp.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.toolbox_shape));
        popUp.setContentView(popUpView);
        popUp.setFocusable(true);
        
        return popUp;
    }
    
    /**
     * Change the vehicle and restart the activity
     * @param activity
     * @param newIndex
     */
    public static void changeVehicle(Activity activity, long newIndex) {
        // Events are reloaded for the index VehicleList reports after the change, then the
        // activity restarts so every view is rebuilt for the new vehicle.
        VehicleList.changeSelected(activity, VehicleList.get(newIndex), true);
        EventList.init(activity.getApplicationContext(), VehicleList.getSelectedVehicleIndex(), true);
        restartActivity(activity);
    }
    
    /**
     * Restart an activity
     * @param activity
     */
    public static void restartActivity(Activity activity) {
        // Reuses the current intent, so its extras carry over to the new instance; finish is
        // requested first, then the same screen starts again.
        Intent intent = activity.getIntent();
        activity.finish();
        activity.startActivity(intent);
    }
}
