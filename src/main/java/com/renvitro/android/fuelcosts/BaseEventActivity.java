/*
 * Provides the shared base for screens that create or edit one refuel, service, other or scheduled
 * event. The protected onCreate overload picks the layout by event type and wires the odometer
 * checkbox, seven single-digit odometer pickers, a date field that only a picker dialog fills, and
 * ads. It also loads the currency and volume labels for the selected vehicle. Subclasses supply
 * validateEvent, addEvent and updateEvent, which onEventAddClick and onEventUpdateClick call only
 * after validation and an odometer-versus-date check against events of the same type pass. The
 * odometer is split into digits by setOdo, rebuilt by getOdo, and kept across recreation under the
 * "ODO" key.
 */
package com.renvitro.android.fuelcosts;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.android.gms.ads.AdView;
import com.renvitro.android.fuelcosts.data.Distance;
import com.renvitro.android.fuelcosts.data.Event;
import com.renvitro.android.fuelcosts.data.EventList;
import com.renvitro.android.fuelcosts.data.ScheduledEventList;
import com.renvitro.android.fuelcosts.data.Vehicle;
import com.renvitro.android.fuelcosts.data.VehicleList;
import com.renvitro.android.fuelcosts.odo.OdoDialog;
import com.renvitro.android.fuelcosts.odo.OnHandleOdoListener;
import com.renvitro.android.fuelcosts.tools.Constants;
import com.renvitro.android.fuelcosts.tools.CustomDialog;
import com.renvitro.android.fuelcosts.tools.NumberPicker;
import com.renvitro.android.fuelcosts.tools.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public abstract class BaseEventActivity extends FragmentActivity implements DatePickerDialog.OnDateSetListener  {
	
	/**
	 * Null until onCreate fills them from preferences and the selected vehicle; package-private so
	 * subclasses in this package can read them for labels.
	 */
	String currency = null;
	String volumeMetrics = null;
	String volumeUnitMetrics = null;

	public EditText editTextDate;
	protected AdView adView;
	
	/**
	 * Digit pickers from most significant (editTextOdo0) to least (editTextOdo6); setOdo and
	 * getOdo depend on this order.
	 */
	private NumberPicker editTextOdo0;
	private NumberPicker editTextOdo1;
	private NumberPicker editTextOdo2;
	private NumberPicker editTextOdo3;
	private NumberPicker editTextOdo4;
	private NumberPicker editTextOdo5;
	private NumberPicker editTextOdo6;
	/**
	 * While unchecked, getOdo returns Constants.ODO_UNDEFINED whatever the pickers show.
	 */
	private CheckBox checkOdo;
	
	/**
	 * Set in onCreate and used to scope the max-odometer and consistency lookups in EventList; -1
	 * also suppresses the odometer-off notice.
	 */
	private int eventType;
	
	protected ImageView vehicleIcon;
	
	Preferences prefs;

	/**
	 * An overload, not an override of onCreate, so each subclass must call it from its own
	 * onCreate with its event type and title resource.
	 */
	protected void onCreate(Bundle savedInstanceState, int eventType, int titleId) {
		super.onCreate(savedInstanceState);
		
		Shared.initData(this, false);
        
        // Android requires window features to be requested before setContentView, and
        // setFeatureInt for the custom title must come after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        SettingsActivity.setLocale(this);

        // Refuel, service and other events have their own layouts. Every other value, including
        // -1, uses the scheduled-event layout.
        switch (eventType) {
		case Event.EVENT_TYPE_REFUEL:
			setContentView(R.layout.activity_refuel_event_new);
			break;
		case Event.EVENT_TYPE_SERVICE:
			setContentView(R.layout.activity_service_event_new);
			break;
		case Event.EVENT_TYPE_OTHER:
			setContentView(R.layout.activity_other_event_new);
			break;
		default:
			setContentView(R.layout.activity_scheduled_event_new);
			break;
		}

        
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);
    	BaseActivity.initHeader(this, titleId, null, false, null);

        
        this.eventType = eventType;
		
		checkOdo = (CheckBox) findViewById(R.id.chkOdo);
		checkOdo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click has already toggled the box, so setOdoCheckbox only re-applies the new
				// state; the pickers follow it.
				if (((CheckBox) v).isChecked()) {
					enableOdo();
					setOdoCheckbox(true);
				} else {
					disableOdo();
					setOdoCheckbox(false);
					// The one-time odometer-off notice is skipped for event type -1.
					if (getEventType()!=-1) {
						alertOdoUnset();
					}
				}
			}
		});
		
		editTextOdo0 = (NumberPicker) findViewById(R.id.editTextOdo0);
		editTextOdo1 = (NumberPicker) findViewById(R.id.editTextOdo1);
		editTextOdo2 = (NumberPicker) findViewById(R.id.editTextOdo2);
		editTextOdo3 = (NumberPicker) findViewById(R.id.editTextOdo3);
		editTextOdo4 = (NumberPicker) findViewById(R.id.editTextOdo4);
		editTextOdo5 = (NumberPicker) findViewById(R.id.editTextOdo5);
		editTextOdo6 = (NumberPicker) findViewById(R.id.editTextOdo6);
		
		editTextDate = (EditText) findViewById(R.id.editTextDate);
		// A null key listener stops typing, so the date changes only through the picker or
		// onClickDateToday.
		editTextDate.setKeyListener(null);
		
		editTextDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					showDatePickerDialog(editTextDate);
				}
			}
		});
		
		prefs = Preferences.getInstance(getApplicationContext());
		
		// Needs a selected vehicle in VehicleList, because its metrics are dereferenced directly.
		Vehicle vehicle = VehicleList.get(VehicleList.getSelectedVehicleIndex());
    	currency = prefs.getCurrency();
		volumeMetrics = vehicle.getVolumeMetrics().getString(getResources());
		volumeUnitMetrics = vehicle.getVolumeMetrics().getUnitString(getResources());
		
		// With motor hours, the last two digit pickers are switched to decimal display.
		if (vehicle.getDistanceMetrics().getMetrics()==Distance.DISTANCE_METRICS_MTH) {
			
			editTextOdo5.setDecimal();
			editTextOdo6.setDecimal();
		}

		adView = (AdView) findViewById(R.id.adView);
		// The same adView is later passed to the pause, resume and destroy helpers.
		BaseActivity.adInit(adView);
	}
	
    @Override
    public void onPause() {
    	
    	// Ads are paused before super.onPause and destroyed before super.onDestroy, while the
    	// activity is still valid.
    	BaseActivity.adPause(adView);
    	
    	super.onPause();
    	
    }
    
    @Override
    protected void onResume() {
    	
    	super.onResume();
    	
    	BaseActivity.updateHeader(this, null, false, null);
    	BaseActivity.adResume(adView);
    }
    
    @Override
    public void onDestroy() {

    	BaseActivity.adDestroy(adView);
    	
    	super.onDestroy();
    }

	protected abstract void addEvent(View view);

	protected abstract void updateEvent(View view);

	protected abstract List<String> validateEvent();

    /**
     * backOnScreen is passed to EventsActivity as the "eventType" extra; context is used only for
     * that intent, while the scheduler intent is built from this activity.
     */
    public void restoreEventsActivity(Context context, int backOnScreen) {
    	// Go to the scheduler if an event is due by odometer, otherwise back to the events list
        if (ScheduledEventList.isEventToNotifyByOdo(VehicleList.getSelectedVehicleIndex(),EventList.getMaxOdo())) {
        	
	    	Intent intent = new Intent(this, SchedulerActivity.class);
	    	startActivity(intent);
        }
        else {
	    	Bundle extras = new Bundle();
			extras.putInt("eventType", backOnScreen);
			Intent intent = new Intent(context, EventsActivity.class);
			intent.putExtras(extras);
			startActivity(intent);
        }
    }
    
    /**
     * Reuses onDateSet with a null view, so today's date is formatted the same way as a picked
     * one; Calendar.MONTH is zero-based like the picker's month.
     */
    public void onClickDateToday(View v) {
    	final Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		
		onDateSet(null, year, month, day);
    }

	public void showDatePickerDialog(View v) {
		Date defaultValue = null;
		// An empty field leaves the default null; otherwise the current text is parsed so the
		// picker opens on that date.
		if (editTextDate.getText().toString().length()>0) {
			defaultValue = Utils.parseDateFromString(getApplicationContext(), editTextDate.getText().toString());
		}
		DatePickerFragment newFragment = new DatePickerFragment(this, defaultValue);
	    newFragment.show(getSupportFragmentManager(), "Date Picker");
	}

    @Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		try {
			// The picker's month is zero-based, hence the +1 (month 2 is written as 3). The string
			// is parsed and then reformatted by Utils in the app's date format; on ParseException
			// the field keeps its old text.
			Date chosenDate = sdf.parse( (day + "/" + (month + 1) + "/" + year));
			editTextDate.setText(Utils.getDateAsString(getApplicationContext(), chosenDate.getTime()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
    
    public void setOdo(long odo) {
    	StringBuffer odoBuffer = new StringBuffer("0000000");
    	// Left-pads to seven digits: 1234 becomes "0001234", giving pickers 0,0,0,1,2,3,4. Zero,
    	// negative values or anything above 9999999 leave all pickers at 0.
    	if (odo > 0 && odo <= 9999999) {
    		odoBuffer.replace((7 - String.valueOf(odo).length()), 7, String.valueOf(odo));
    	}
    	editTextOdo0.setValue(Integer.parseInt(String.valueOf(odoBuffer.charAt(0))));
    	editTextOdo1.setValue(Integer.parseInt(String.valueOf(odoBuffer.charAt(1))));
    	editTextOdo2.setValue(Integer.parseInt(String.valueOf(odoBuffer.charAt(2))));
    	editTextOdo3.setValue(Integer.parseInt(String.valueOf(odoBuffer.charAt(3))));
    	editTextOdo4.setValue(Integer.parseInt(String.valueOf(odoBuffer.charAt(4))));
    	editTextOdo5.setValue(Integer.parseInt(String.valueOf(odoBuffer.charAt(5))));
    	editTextOdo6.setValue(Integer.parseInt(String.valueOf(odoBuffer.charAt(6))));
    	
    }
    
    public long getOdo() {
    	if (!checkOdo.isChecked()) {
    		return Constants.ODO_UNDEFINED;
    	}
    	
    	// Joins the seven picker values into a string and parses it: 0,0,0,1,2,3,4 gives
    	// "0001234", which is 1234. Each picker value is expected to be one digit.
    	return Long.valueOf(new StringBuffer()
    		.append(editTextOdo0.getValue())
    		.append(editTextOdo1.getValue())
    		.append(editTextOdo2.getValue())
    		.append(editTextOdo3.getValue())
    		.append(editTextOdo4.getValue())
    		.append(editTextOdo5.getValue())
    		.append(editTextOdo6.getValue())
    		.toString());
    }
    
    public void disableOdo() {
    	editTextOdo0.setEnabled(false);
    	editTextOdo1.setEnabled(false);
    	editTextOdo2.setEnabled(false);
    	editTextOdo3.setEnabled(false);
    	editTextOdo4.setEnabled(false);
    	editTextOdo5.setEnabled(false);
    	editTextOdo6.setEnabled(false);
    }
    
    public void setOdoCheckbox(boolean checked) {
    	checkOdo.setChecked(checked);
    }
    
    public void enableOdo() {
    	editTextOdo0.setEnabled(true);
    	editTextOdo1.setEnabled(true);
    	editTextOdo2.setEnabled(true);
    	editTextOdo3.setEnabled(true);
    	editTextOdo4.setEnabled(true);
    	editTextOdo5.setEnabled(true);
    	editTextOdo6.setEnabled(true);
    }
    
    public void onEventAddClick(View view) {
		// Read before validation, so an unchecked box yields ODO_UNDEFINED and skips all odometer
		// checks below.
		final long odo = getOdo();

		List<String> errors = validateEvent();
    	if (errors.size()>0) {
        	
    		Utils.displayErrors(this, errors);
    	}
    	else {
    		if (odo==Constants.ODO_UNDEFINED) {
    			addEvent(view);
    		} else if (odo < EventList.getMaxOdo(this.eventType)) {
    			
    			final CustomDialog dialog = new CustomDialog(this);
				dialog.setMessage(R.string.alert_add_event_with_lower_odo);
				dialog.setCancelable(true);
				dialog.setPositiveButton(R.string.yes, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
						if (checkDataConsistency(v, odo)) {
							addEvent(v);
						}
					}
				});
				dialog.setNegativeButton(R.string.no, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
				
				dialog.show();
    		} else {
    			// An odometer equal to or above the stored maximum skips the prompt but still
    			// needs a consistent date.
    			if (checkDataConsistency(view, odo)) {
    				addEvent(view);
    			}
    		}
    	}
    }

    public void onEventUpdateClick(View view) {
		final long odo = getOdo();
		
		List<String> errors = validateEvent();
    	if (errors.size()>0) {
        	
    		Utils.displayErrors(this, errors);
    	}
    	else {
    		// Unlike adding, an update has no lower-than-maximum prompt; only the date consistency
    		// check applies.
    		if (odo==Constants.ODO_UNDEFINED) {
    			updateEvent(view);
    		} else {
    			if (checkDataConsistency(view, odo)) {
    				updateEvent(view);
    			}
    		}
    	}
    }

	/**
	 * Returns false and shows one alert at the first conflict. Rule one flags any event with a
	 * known odometer above the new one but an earlier date: new odo 5000 against an older event at
	 * 6000 fails. Rule two flags an event with a later date but a smaller odometer. Inside the
	 * loop it is tested on the previous element, so the check after the loop covers the final
	 * element.
	 */
	private boolean checkDataConsistency(View view, long odo) {
		Event lastEvent = null;
		LinkedList<Event> events = EventList.getList(this.eventType);
		
		Calendar cal = getEventTimestamp();
		// An unparsable date gives timestamp 0, so rule one can never fire and rule two fires for
		// any later event with a smaller known odometer.
		long timestamp = (cal==null)?0:cal.getTimeInMillis();
		
		for (Event event : events) {
			if (event.getOdo() != Constants.ODO_UNDEFINED && event.getOdo() > odo && event.getTimestamp() < timestamp) {
				alertDataInconsistency(R.string.alert_data_inconsistency_older, event);
				return false;
			}
			if (lastEvent != null && lastEvent.getOdo() != Constants.ODO_UNDEFINED && lastEvent.getTimestamp() > timestamp && lastEvent.getOdo() < odo) {
				alertDataInconsistency(R.string.alert_data_inconsistency_newer, lastEvent);
				return false;
			}
			lastEvent = event;
		}
		if (lastEvent != null && lastEvent.getOdo() != Constants.ODO_UNDEFINED && lastEvent.getTimestamp() > timestamp && lastEvent.getOdo() < odo) {
			alertDataInconsistency(R.string.alert_data_inconsistency_newer, lastEvent);
			return false;
		}
		
		return true;
	}

	private void alertDataInconsistency(int errorMessage, Event event) {
		final CustomDialog dialog = new CustomDialog(this);
		// The message resource receives the conflicting event's formatted date and odometer as
		// format arguments.
		dialog.setMessage(this.getResources().getString(errorMessage,
				Utils.getDateAsString(this.getApplicationContext(), event.getTimestamp()), event.getOdo()));
		dialog.setTitle(R.string.alert_data_inconsistency_title);
		dialog.setIcon(R.drawable.unavailable);
		dialog.setCancelable(true);
		dialog.setNeutralButton(R.string.back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		dialog.show();
	}
	
	private void alertOdoUnset() {
		
		// The flag is cleared before the dialog shows, so the notice appears once per preferences
		// even if the dialog is cancelled.
		if (prefs.getFirstTimeOdoOffFlag()) {
			prefs.setFirstTimeOdoOffFlag(false);
			final CustomDialog dialog = new CustomDialog(this);
			dialog.setMessage(R.string.alert_odo_unset_text);
			dialog.setTitle(R.string.alert_odo_unset_title);
			dialog.setIcon(R.drawable.warning_big);
			dialog.setCancelable(true);
			dialog.setNeutralButton(R.string.ok, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}
	
	protected Calendar getEventTimestamp() {
    	try {
    		// Any failure, including empty or unparsable text, returns null, which callers must
    		// handle.
    		Date date = Utils.parseDateFromString(getApplicationContext(), editTextDate.getText().toString());
    		Calendar cal = Calendar.getInstance();
    		cal.setTime(date);
    		// Sets HOUR, MINUTE, SECOND and MILLISECOND to zero so only the date part counts in
    		// timestamp comparisons.
    		cal.set(Calendar.HOUR, 0);
    		cal.set(Calendar.MINUTE,0);
    		cal.set(Calendar.SECOND,0);
    		cal.set(Calendar.MILLISECOND,0);
    		return cal;
    	}
    	catch (Exception e) {
			return null;
		}
	}
    
    
    @Override
	public boolean onKeyUp (int keyCode, KeyEvent event) {
    	
    	// BaseActivity gets the key first; only keys it does not consume reach the default
    	// handling.
    	if (BaseActivity.onKeyPressed(this, keyCode, event)) {
    		return true;
    	}
		return super.onKeyUp(keyCode, event);
	}
    
    public int getEventType() {
    	return eventType;
    }
    
    public void onClickEnterOdoValue(View view) {
    	
    	// The dialog opens only while the odometer is enabled and starts from the current picker
    	// value; its result comes back through odoValueListener.
    	if (checkOdo.isChecked()) {
	    	Vehicle vehicle = VehicleList.get(VehicleList.getSelectedVehicleIndex());
	    	OdoDialog odoDialog = new OdoDialog(this, vehicle.getDistanceMetrics(), getOdo(), odoValueListener);
	    	odoDialog.show();
    	}
    }
    
	/**
	 * Created with the activity and writes the dialog's value back into the pickers through
	 * setOdo, with its range limits.
	 */
	OnHandleOdoListener odoValueListener = new OnHandleOdoListener() {
		@Override
		public void handleOdo(long odoValue) {
			BaseEventActivity.this.setOdo(odoValue);
		}
	};
	
    @Override
    protected void onSaveInstanceState (Bundle outState) {
    	super.onSaveInstanceState(outState);
    	// Stores ODO_UNDEFINED when the checkbox is unchecked.
    	outState.putLong("ODO", getOdo());
    }
    
    @Override
    protected void onRestoreInstanceState (Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    	// getLong yields 0 when the key is absent. Only positive values are pushed back into the
    	// pickers; other values leave them as they are.
    	Long odo = savedInstanceState.getLong("ODO");
    	if (odo>0) {
    		setOdo(odo);
    	}
    }	
}
