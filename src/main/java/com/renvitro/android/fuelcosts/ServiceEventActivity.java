/*
 * Edits a service event's price, date, note and optional mileage. The intent extras choose the
 * mode: with no extras it adds a new event with the mileage preset; with eventIndex alone it
 * updates that event; with eventClone as well it prefills a new event from it. addEvent builds a
 * new Event and updateEvent changes the stored one, then both return through
 * restoreEventsActivity. validateEvent marks each mandatory field with a warn or accept icon.
 */
package com.renvitro.android.fuelcosts;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvitro.android.fuelcosts.data.Event;
import com.renvitro.android.fuelcosts.data.EventList;
import com.renvitro.android.fuelcosts.data.VehicleList;
import com.renvitro.android.fuelcosts.exception.OperationFailedException;
import com.renvitro.android.fuelcosts.tools.Constants;
import com.renvitro.android.fuelcosts.tools.Utils;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

/**
 * Adds, edits or clones a service event. The same EVENT_TYPE_SERVICE is passed to the base class,
 * EventList.get, new Event and restoreEventsActivity, and these must stay in step.
 */
public class ServiceEventActivity extends BaseEventActivity {

	private EditText editTextNote;
	private EditText editTextPrice;
	
	private ImageView indicatorImgPrice;
	private ImageView indicatorImgDate;
	
	/**
	 * Stays -1 in add mode; updateEvent reads it, and its button is shown only in update mode.
	 */
	private long index = -1;
	
	private boolean cloneFlag = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// editTextDate and currency used below come from the base class, so they are ready only
		// after this call.
		super.onCreate(savedInstanceState, Event.EVENT_TYPE_SERVICE, R.string.title_activity_service_event_add);	

		indicatorImgPrice = (ImageView) findViewById(R.id.indicatorImgPrice);
		indicatorImgDate = (ImageView) findViewById(R.id.indicatorImgDate);
		
		editTextPrice = (EditText) findViewById(R.id.editTextPrice);
		editTextNote = (EditText) findViewById(R.id.editTextNote);
		
		View addButton = findViewById(R.id.button_add);
		final View updateButton = findViewById(R.id.button_update);
		
		editTextPrice.setHint(currency);
		
		View outerLayout = findViewById(R.id.outerlayout);
		Utils.setCustomItemBackgroud(this, R.id.priceLayout, outerLayout);
		Utils.setCustomItemBackgroud(this, R.id.dateLayout, outerLayout);
		Utils.setCustomItemBackgroud(this, R.id.noteLayout, outerLayout);
		Utils.setCustomItemBackgroud(this, R.id.odoLayout, outerLayout);

		Bundle extras = getIntent().getExtras();
		
		if (extras != null) {
			// Any extras bundle switches to update or clone mode; a missing eventIndex reads as 0
			// and a missing eventClone as false.
			index = extras.getLong("eventIndex");
			cloneFlag = extras.getBoolean("eventClone");
						
			Event event = EventList.get(index, Event.EVENT_TYPE_SERVICE);
			
			editTextPrice.setText(String.valueOf(event.getPrice()));
			// A stored event with no mileage unchecks and disables the odometer field instead of
			// showing an undefined value.
			if (event.getOdo() != Constants.ODO_UNDEFINED) {
				setOdo(event.getOdo());
				enableOdo();
				setOdoCheckbox(true);
			} else {
				disableOdo();
				setOdoCheckbox(false);
			}
			editTextDate.setText(Utils.getDateAsString(getApplicationContext(), event.getTimestamp()));
			editTextNote.setText(event.getNote());
			
			if (cloneFlag) {
				addButton.setVisibility(View.VISIBLE);
				updateButton.setVisibility(View.GONE);
			} else {
				addButton.setVisibility(View.GONE);
				updateButton.setVisibility(View.VISIBLE);
				TextView textView = (TextView) findViewById(R.id.header1);
				textView.setText(R.string.title_activity_service_event_update);						
			}
		} else {
			// set default to "current mileage" value.
			setOdo(EventList.getMaxOdo());
			setOdoCheckbox(true);
			addButton.setVisibility(View.VISIBLE);
			updateButton.setVisibility(View.GONE);			
		}
		
		// Called once here so that every indicator shows its state before any input; the returned
		// errors are not used at this point.
		validateEvent();
	}

	@Override
	public void onStart() {
		super.onStart();

	}	
	
	@Override
	public void addEvent(View view) {
		Event event = new Event(Event.EVENT_TYPE_SERVICE);
		
		event.setVehicleIndex(VehicleList.getSelectedVehicleIndex());
		event.setPrice(Double.valueOf(editTextPrice.getText().toString()));
		event.setOdo(getOdo());
		event.setNote(editTextNote.getText().toString());
		Calendar calendar = getEventTimestamp();
		// With no timestamp from the base class, 0 is stored as the time.
		event.setTimestamp(calendar == null ? 0 : calendar.getTimeInMillis());
		
		try {
			EventList.add(event, this);
			restoreEventsActivity(this, Event.EVENT_TYPE_SERVICE);
		} catch (OperationFailedException ofe) {
			Utils.getCustomToast(this, R.drawable.warning, 
					getResources().getString(R.string.msg_event_create_error) + ofe.getMessage()).show();
		}			
	}	
	
	@Override
	public void updateEvent(View view) {
		// Changes the stored event object in place and then saves it through EventList.update. The
		// vehicle index is reset to the selected vehicle, so saving can move the event to that
		// vehicle.
		Event event = EventList.get(index, Event.EVENT_TYPE_SERVICE);
		
		event.setVehicleIndex(VehicleList.getSelectedVehicleIndex());
		event.setPrice(Double.valueOf(editTextPrice.getText().toString()));
		event.setOdo(getOdo());
		event.setNote(editTextNote.getText().toString());
		Calendar calendar = getEventTimestamp();
		event.setTimestamp(calendar == null ? 0 : calendar.getTimeInMillis());
		
		try {
			EventList.update(event, this);
			restoreEventsActivity(this, Event.EVENT_TYPE_SERVICE);
		} catch (OperationFailedException ofe) {
			Utils.getCustomToast(this, R.drawable.warning, 
					getResources().getString(R.string.msg_event_data_update_error) + ofe.getMessage()).show();
		}			
		
	}	


	@Override
	protected List<String> validateEvent() {
		// Checks only price and date; note and mileage are not checked. Price is first tested for
		// empty, then for a value that is not a double. For example, an empty price and an empty
		// date give two messages and two warn icons, and an empty list means the form is valid.
		LinkedList<String> errors = new LinkedList<String>();
		
		// validate price
		if (Utils.validateEditTextEmpty(editTextPrice)) {
			errors.add(getResources().getString(R.string.error_price_not_set));
			Utils.setWarnImageIndicator(indicatorImgPrice, R.string.hint_field_mandatory, this);
		} else if (Utils.validateEditTextNaDouble(editTextPrice)) {
			errors.add(getResources().getString(R.string.error_invalid_price));
			Utils.setWarnImageIndicator(indicatorImgPrice, R.string.hint_field_value_invalid, this);			
		} else 
			Utils.setAcceptImageIndicator(indicatorImgPrice);
		
		// validate date
		if (Utils.validateEditTextEmpty(editTextDate)) {
			errors.add(getResources().getString(R.string.error_date_not_set));
			Utils.setWarnImageIndicator(indicatorImgDate, R.string.hint_field_mandatory, this);
		} else
			Utils.setAcceptImageIndicator(indicatorImgDate);
		
		return errors;
	}
}
