/*
 * Shows the app's home screen: a grid of icons sized to fit the display, count badges for
 * vehicles, events and scheduled items, and click handlers that open the other screens. onCreate
 * checks external storage first, then may jump straight to the scheduler or show a data-migration
 * notice. Every onResume starts InitializationTask, which picks an ad off the UI thread and then,
 * back on it, resizes icons, refreshes badges and slides in the ad toolbox. Screens that need a
 * vehicle go through offerVehicleCreate when VehicleList reports none selected. The ad click
 * handlers hide the toolbox and advance the stored next ad id.
 */
package com.renvitro.android.fuelcosts;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvitro.android.fuelcosts.data.EventList;
import com.renvitro.android.fuelcosts.data.ScheduledEventList;
import com.renvitro.android.fuelcosts.data.VehicleList;
import com.renvitro.android.fuelcosts.file.FileUtils;
import com.renvitro.android.fuelcosts.tools.Constants;
import com.renvitro.android.fuelcosts.tools.CustomDialog;
import com.renvitro.android.fuelcosts.tools.Utils;
import com.renvitro.android.fuelcosts.vehicle.OnVehicleChangeListener;

/**
 * Implements OnVehicleChangeListener by forwarding handleVehicleChange to changeVehicle.
 */
public class MainActivity extends BaseActivity implements OnVehicleChangeListener {

	/**
	 * Kept as fields so each dialog's own OK listener can dismiss it and then drop the reference
	 * by setting it to null.
	 */
	CustomDialog alertExtStorage = null;
	CustomDialog alertDataMigrated = null;
		
	/**
	 * Loaded only in InitializationTask.onPostExecute when an ad is shown; toolboxNavigation plays
	 * them when the toolbox changes visibility.
	 */
	Animation inToolBoxAnimation	= null;
    Animation outToolBoxAnimation   = null;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_main, R.string.title_activity_main, this, true, null);

		// Without external storage nothing else runs here: a non-cancelable dialog appears whose
		// OK closes the activity.
		if (Utils.isExternalStoragePresent()) {
			
			// check if it's scheduler notification
			if (ScheduledEventList.getEventToNotifyByDateCount() > 0)
				onSchedulerClick(null);
			else {
				// Scheduler events due by date take priority; the migration notice, driven by the
				// launching intent's dataMigrated extra, is shown only when none are due.
				Bundle bundle = getIntent().getExtras();
				if (bundle != null && bundle.getBoolean("dataMigrated"))
					alertDataMigrated();						
			}
		} else {		
			alertExternalStorageUnavailable();
		}		
	}

	@Override
	protected void onResume() {
		// The task runs on every resume, so icons and badges are rebuilt after returning from any
		// other screen and pick up vehicle or event changes.
		super.onResume();
		
		// initialize main objects
		new InitializationTask(this).execute(null, null, null);
	}

	/**
	 * Derives an icon edge in pixels from the display and the bitmap. Example: a 1080x1920 screen
	 * gives 1920/7 ≈ 274.3 and 1080/3.5 ≈ 308.6, Utils.getMin of these gives 274, and that is then
	 * capped by the bitmap width, so a 192-px icon stays 192. A landscape 1920x1080 display gives
	 * the same result after the swap.
	 */
	private int getIconSize(Bitmap bitmap) {
		
		// get display size
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        int displayWidth, displayHeight;
        
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = true;
                
        // getSize needs API 13; older devices use getWidth and getHeight instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
        	Point point = new Point();
        	display.getSize(point);
        	displayWidth = point.x;
        	displayHeight = point.y;
        } else {
        	displayWidth = display.getWidth();
        	displayHeight = display.getHeight();
        }
        
        // keep the shorter side in displayWidth
        if (displayWidth >= displayHeight) {
        	// XOR swap of the two ints; with equal sides it leaves both values unchanged.
        	displayWidth = displayWidth ^ displayHeight;
        	displayHeight = displayWidth ^ displayHeight;
        	displayWidth = displayWidth ^ displayHeight;
        }    

        // get the optimal icon size
        double widthPart = displayHeight / 7.0;
        double heightPart = displayWidth / 3.5;
        int iconSize = (int) Utils.getMin(widthPart, heightPart);
        
        // don't scale over real size 
        return (int) Utils.getMin(iconSize, bitmap.getWidth());
	}

	/**
	 * Sizes the four icons that look the same whether or not a vehicle is selected. ico_vehicles
	 * is decoded only so its width can cap the size, and each of these images is cleared.
	 */
	private void scaleStaticIcons() {

        BitmapFactory.Options options = new BitmapFactory.Options();
        
        options.inDither = true;
        
		Bitmap ico_vehicles = 
			BitmapFactory.decodeResource(getResources(), R.drawable.ico_vehicles, options);

		int iconSize = getIconSize(ico_vehicles);
		
		setIconLayoutParams(R.id.imageVehicles, iconSize, null);
		setIconLayoutParams(R.id.imageSettings, iconSize, null);
		setIconLayoutParams(R.id.imageInfo, iconSize, null);
		setIconLayoutParams(R.id.imageData, iconSize, null);
	}

	/**
	 * Makes the view a square of iconSize pixels. With a bitmap it shows a scaled, darkened copy;
	 * with null it removes the image. Either way the view is made visible.
	 */
	private void setIconLayoutParams(int resImage, int iconSize, Bitmap darkenBitmap) {

		ImageView imageView = (ImageView) findViewById(resImage);
		ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
		layoutParams.width = iconSize;
		layoutParams.height = iconSize;
		imageView.setLayoutParams(layoutParams);
		
		if (darkenBitmap != null) {
			// darken scaled image if necessary
			imageView.setImageBitmap(getDarkenBitmap(Bitmap.createScaledBitmap(darkenBitmap, iconSize, iconSize, true)));
		} else {
			// nothing to darken - clear the image
			imageView.setImageBitmap(null);
		}
			
		imageView.setVisibility(View.VISIBLE);
	}

	/**
	 * Sizes the four icons that depend on a vehicle, using ico_events as the size reference. With
	 * a vehicle selected their images are cleared; with none, each gets a darkened copy of its own
	 * drawable.
	 */
	private void scaleDynamicIcons() {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = true;
        
		Bitmap ico_events = BitmapFactory.decodeResource(getResources(), R.drawable.ico_events, options);
		
		int iconSize = getIconSize(ico_events);

		// vehicle selected?
		if (VehicleList.getSelectedVehicleIndex() != Constants.VEHICLE_UNDEFINED) {
			setIconLayoutParams(R.id.imageEvents, iconSize, null);
			setIconLayoutParams(R.id.imageStatistics, iconSize, null);
			setIconLayoutParams(R.id.imageGraphs, iconSize, null);
			setIconLayoutParams(R.id.imageScheduler, iconSize, null);
		}
		else
		{
			setIconLayoutParams(R.id.imageEvents, iconSize, ico_events);
			setIconLayoutParams(R.id.imageStatistics, iconSize, 
				BitmapFactory.decodeResource(getResources(), R.drawable.ico_statistics, options));			
			setIconLayoutParams(R.id.imageGraphs, iconSize, 
				BitmapFactory.decodeResource(getResources(), R.drawable.ico_graphs, options));
			setIconLayoutParams(R.id.imageScheduler, iconSize, 
				BitmapFactory.decodeResource(getResources(), R.drawable.ico_scheduler, options));
		}
	}
	
	/**
	 * Makes a mutable ARGB_8888 copy, needed because a Canvas can only draw into a mutable bitmap.
	 * It then draws that copy back onto itself with a MULTIPLY transfer mode and a DARKEN filter
	 * of black at alpha 100. The input bitmap is left as it was.
	 */
	private Bitmap getDarkenBitmap(Bitmap bitmap) {
		
	    Paint paint = new Paint();     
	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));    
	    paint.setColorFilter(new PorterDuffColorFilter(Color.argb(100, 0, 0, 0), PorterDuff.Mode.DARKEN));
		
		Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(result);
	    canvas.drawBitmap(result, new Matrix(), paint);
	    
	    return result;
	}
	
	/**
	 * Refreshes the three count badges, hiding each when its count is zero or less. For the
	 * scheduler, snoozing items win over pending ones and switch to the red background; e.g. 2
	 * snoozing and 5 pending shows a red 2.
	 */
	private void updateVehicleAndEventSizes() {

		TextView vehicleBadge = (TextView) findViewById(R.id.vehicleBadge);
		TextView eventsBadge = (TextView) findViewById(R.id.eventsBadge);
		TextView schedulerBadge = (TextView) findViewById(R.id.schedulerBadge);

		eventsBadge.setText(getBadgeText(EventList.size()));
		eventsBadge.setVisibility(EventList.size() > 0 ? View.VISIBLE : View.INVISIBLE);

		vehicleBadge.setText(getBadgeText(VehicleList.size()));
		vehicleBadge.setVisibility(VehicleList.size() > 0 ? View.VISIBLE : View.INVISIBLE);

		int pendingScheduledCount = ScheduledEventList.sizePending();
		int snoozingScheduledCount = ScheduledEventList.sizeSnoozing();
		if (snoozingScheduledCount > 0)
		{
			schedulerBadge.setText(getBadgeText(snoozingScheduledCount));
			Utils.setCustomBackgroud(schedulerBadge, getResources().getDrawable(R.drawable.badge_red));
			schedulerBadge.setVisibility(View.VISIBLE);
		} else if (pendingScheduledCount > 0)
		{
			schedulerBadge.setText(getBadgeText(pendingScheduledCount));
			Utils.setCustomBackgroud(schedulerBadge, getResources().getDrawable(R.drawable.badge));
			schedulerBadge.setVisibility(View.VISIBLE);
		} else
		{
			schedulerBadge.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Pads counts under ten with a space on each side, e.g. 5 becomes " 5 " while 12 stays "12".
	 */
	private String getBadgeText(int count) {

		if (count >= 10)
			return String.valueOf(count);
		else
			return new StringBuffer().append(" ").append(count).append(" ").toString(); 
	}

	/**
	 * CLEAR_TOP brings an existing VehiclesActivity in this task to the front and closes the
	 * activities above it, instead of stacking a new one.
	 */
	public void onVehiclesClick(View view) {

		Intent intent = new Intent(this, VehiclesActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Events, graphs, statistics and scheduler all require a selected vehicle; without one they
	 * offer to create it instead.
	 */
	public void onEventsClick(View view) {
		
		// no vehicle selected?		
		if (VehicleList.getSelectedVehicleIndex() == Constants.VEHICLE_UNDEFINED)
			offerVehicleCreate(R.string.alert_add_vehicle_if_wants_events);
		else
			startActivity(new Intent(this, EventsActivity.class));	
	}

	public void onGraphsClick(View view) {
		
		// no vehicle selected?
		if (VehicleList.getSelectedVehicleIndex() == Constants.VEHICLE_UNDEFINED)
			offerVehicleCreate(R.string.alert_add_vehicle_if_wants_graphs);
		else
			startActivity(new Intent(this, GraphsActivity.class));
	}

	public void onStatisticsClick(View view) {
				
		// no vehicle selected?
		if (VehicleList.getSelectedVehicleIndex() == Constants.VEHICLE_UNDEFINED)
			offerVehicleCreate(R.string.alert_add_vehicle_if_wants_statistics);
		else
			startActivity(new Intent(this, StatisticsActivity.class));
	}

	public void onDataClick(View view) {

		startActivity(new Intent(this, DataActivity.class));		
	}

	public void onSettingsClick(View view) {
	
		startActivity(new Intent(this, SettingsActivity.class));
	}
	
	/**
	 * Also called from onCreate with a null view when scheduled events are due.
	 */
	public void onSchedulerClick(View view) {
		
		// no vehicle selected?
		if (VehicleList.getSelectedVehicleIndex() == Constants.VEHICLE_UNDEFINED)
			offerVehicleCreate(R.string.alert_add_vehicle_if_wants_scheduler);
		else
			startActivity(new Intent(this, SchedulerActivity.class));		
	}

	public void onInfoClick(View view) {

		startActivity(new Intent(this, InfoActivity.class));		
	}
	
	/**
	 * Routed through onBackPressed so quitting asks for the same confirmation.
	 */
	public void onQuitClick(View view) {

		onBackPressed();
	}
	
	/**
	 * Yes dismisses the dialog and opens VehicleAddActivity; No only dismisses it. The message
	 * resource names the screen that needed the vehicle.
	 */
	public void offerVehicleCreate(int resMessage) {

		final CustomDialog dialog = new CustomDialog(this);
    	
		dialog.setMessage(resMessage);
		dialog.setCancelable(true);
		dialog.setPositiveButton(R.string.yes, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(MainActivity.this, VehicleAddActivity.class);
				startActivity(intent);
			}
		});
		dialog.setNegativeButton(R.string.no, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * The default back behavior is never called, so the activity finishes only through Yes.
	 */
	@Override
	public void onBackPressed() {

		final CustomDialog dialog = new CustomDialog(this);
    	
		dialog.setMessage(R.string.alert_quit_confirm);
		dialog.setCancelable(true);
		dialog.setPositiveButton(R.string.yes, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});
		dialog.setNegativeButton(R.string.no, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.show();
	}
		
	/**
	 * Non-cancelable, so back cannot skip it; OK is the only way out and finishes the activity.
	 */
	private void alertExternalStorageUnavailable() {

		alertExtStorage = new CustomDialog(this);
    	
    	alertExtStorage.setMessage(R.string.alert_ext_storage_na_text);
    	alertExtStorage.setTitle(R.string.alert_ext_storage_na_title);
    	alertExtStorage.setIcon(R.drawable.warning_big);
    	alertExtStorage.setCancelable(false);
    	alertExtStorage.setNeutralButton(R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	alertExtStorage.dismiss();	
            	alertExtStorage = null;
            	MainActivity.this.finish();
            }
        }); 
     
    	alertExtStorage.show();		   
	}
	
	/**
	 * Fills the HTML string resource with three paths: the data directory, the backup directory
	 * preference and the auto-backup directory preference. Each preference falls back to the
	 * default backup directory when it is null.
	 */
	private void alertDataMigrated() {

		Preferences prefs = Preferences.getInstance(getApplicationContext());		
		
		alertDataMigrated = new CustomDialog(this);
    		        	
		alertDataMigrated.setMessage((Html.fromHtml(getResources().getString(R.string.alert_data_migrated_text, 
			FileUtils.getApplicationDataDir(getApplicationContext()).getAbsolutePath(),
			prefs.getBackupDirectory() != null 
				? prefs.getBackupDirectory() 
				: FileUtils.getApplicationBackupDir(getApplicationContext()).getAbsolutePath(),
			prefs.getAutoBackupDirectory() != null 
				? prefs.getAutoBackupDirectory() 
				: FileUtils.getApplicationBackupDir(getApplicationContext()).getAbsolutePath()))));
		alertDataMigrated.setTitle(R.string.alert_data_migrated_title);
		alertDataMigrated.setIcon(R.drawable.warning_big);
		alertDataMigrated.setCancelable(false);
		alertDataMigrated.setNeutralButton(R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	alertDataMigrated.dismiss();	
            	alertDataMigrated = null;
            }
        });
     
		alertDataMigrated.show();	    	
	}

	/**
	 * Forwards the new vehicle index, together with this activity, to changeVehicle.
	 */
	@Override
	public void handleVehicleChange(long vehicleIndex) {

		changeVehicle(this, vehicleIndex);
	}
	
	/**
	 * Picks the ad id off the UI thread. onPostExecute runs on the UI thread and does all the view
	 * work. An id of AD_NONE means no ad.
	 */
	private class InitializationTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Used to load the toolbox animations in onPostExecute.
         */
        Context context;
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
         * write visible to the UI-thread step.
         */
        int adId = Constants.AD_NONE;

        public InitializationTask(Context c) {
            context = c;
        } 

        @Override
        protected Boolean doInBackground(Void... param) {

            adId = AdManager.getAdIdToDisplay(Preferences.getInstance(getApplicationContext()));
            return adId != Constants.AD_NONE;
        } 

        @Override
        protected void onPostExecute(Boolean isAd) {

			// Icon sizing and badges run here on every resume, whether or not an ad is shown.
			scaleStaticIcons();
			scaleDynamicIcons();
			updateVehicleAndEventSizes();


            // A result of -1 means the id has no text. The toolbox appears only when an ad id was
            // chosen and that id has text.
            int adTextResId = AdManager.getAdTextResId(adId);
            if (isAd && adTextResId != -1) {
                inToolBoxAnimation = AnimationUtils.loadAnimation(context, R.anim.in_dtu_animation);
                outToolBoxAnimation = AnimationUtils.loadAnimation(context, R.anim.out_utd_animation);
                ((TextView) findViewById(R.id.adText)).setText(adTextResId);
                toolboxNavigation(true);
            }
        }
    }

    /**
     * Uses the stored next ad id, not the one InitializationTask chose, and afterwards stores it
     * plus one, e.g. 3 becomes 4. When no intent comes back, the click only hides the toolbox.
     */
    public void onAdClick(View view) {

    	Preferences prefs = Preferences.getInstance(getApplicationContext());
    	int adId = prefs.getNextAdId();
        Intent adIntent = AdManager.getAdClickIntent(adId, this);
        if (adIntent != null) {
            startActivity(adIntent);
            
        }

        toolboxNavigation(false);
        prefs.setNextAdId(++adId);
    }

    /**
     * Same as onAdClick except that nothing is opened: it hides the toolbox and advances the
     * stored id.
     */
    public void onAdCloseClick(View view) {

    	Preferences prefs = Preferences.getInstance(getApplicationContext());
    	int adId = prefs.getNextAdId();

        toolboxNavigation(false);
        prefs.setNextAdId(++adId);    	
    }

    /**
     * Animates only on an actual change: showing needs GONE and hiding needs VISIBLE, while any
     * other state, such as INVISIBLE, is left alone. The animation starts before the visibility
     * change, so the hiding animation still plays on the view.
     */
    public void toolboxNavigation(boolean showToolbox) {

        RelativeLayout toolboxLayout = ((RelativeLayout) findViewById(R.id.toolboxLayout));
        if(showToolbox) {
            if(toolboxLayout.getVisibility() == View.GONE) {
                toolboxLayout.startAnimation(inToolBoxAnimation);
                toolboxLayout.setVisibility(View.VISIBLE);
            }
        }
        else {
            if(toolboxLayout.getVisibility() == View.VISIBLE) {
                toolboxLayout.startAnimation(outToolBoxAnimation);
                toolboxLayout.setVisibility(View.GONE);
            }
        }
    }
}
