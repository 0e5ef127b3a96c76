/*
 * Lets the user create, edit or clone a scheduled vehicle action with an optional due date, an
 * optional odometer reading, a vehicle, a note and a number of reminder days. onCreate fills the
 * form either from the ScheduledEventList entry named by the intent extras or from defaults, and
 * chooses whether the add or the update button shows. The reminder button carries the day count,
 * the stored status and the clone flag as view tags. The notify/snooze dialog is seeded from these
 * tags and its listener writes the chosen days back. Add and update both validate first, then
 * build or change the event, derive its next notification from the date minus the reminder days,
 * store it and open SchedulerActivity.
 */
package com.renvitro.android.fuelcosts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.renvitro.android.fuelcosts.data.EventList;
import com.renvitro.android.fuelcosts.data.NotifyAndSnozeDialog;
import com.renvitro.android.fuelcosts.data.OnHandleNotifySnoozeListener;
import com.renvitro.android.fuelcosts.data.ScheduledEvent;
import com.renvitro.android.fuelcosts.data.ScheduledEventList;
import com.renvitro.android.fuelcosts.data.Vehicle;
import com.renvitro.android.fuelcosts.data.VehicleList;
import com.renvitro.android.fuelcosts.exception.OperationFailedException;
import com.renvitro.android.fuelcosts.tools.Constants;
import com.renvitro.android.fuelcosts.tools.CustomDialog;
import com.renvitro.android.fuelcosts.tools.Utils;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

public class ScheduledEventActivity extends BaseEventActivity {

	private TextView reminderText;
	private Spinner vehicleSpinner;
	private ImageView indicatorImgAction;
	private ImageView indicatorImgDate;
	LinearLayout notifyLayout;

	private EditText editTextAction;
	private EditText editTextNote;
	private Button reminderButton;
	/**
	 * Position of the edited event in ScheduledEventList. It stays -1 when no extras were passed;
	 * in that case only the add button is shown, and updateEvent, which reads this index, has no
	 * visible button.
	 */
	private long eventIndex = -1;

	/**
	 * True when the passed event serves as a template. The form is filled from it, but saving goes
	 * through addEvent, which builds a new ScheduledEvent and leaves the source object untouched.
	 */
	private boolean cloneFlag = false;

	private CheckBox checkDate;

	//Tag keys of the notify/snooze button
	private final int TAG_REMINDER_BUTTON_VALUE = R.id.adText;
	private final int TAG_REMINDER_BUTTON_STATUS = R.id.adView;
	private final int TAG_REMINDER_BUTTON_CLONE_FLAG = R.id.noads;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, -1, R.string.title_activity_scheduled_event_add);
		// Indicators for mandatory fields
		indicatorImgAction = (ImageView) findViewById(R.id.indicatorImgAction);
		indicatorImgDate = (ImageView) findViewById(R.id.indicatorImgDate);
		// No indicator for notify layout.
		notifyLayout = (LinearLayout) findViewById(R.id.notifyLayout);
		reminderButton = (Button) findViewById(R.id.button_reminder);
		reminderText = (TextView) findViewById(R.id.text_reminder);

		editTextNote = (EditText) findViewById(R.id.editTextNote);

		// Vehicle combo
		vehicleSpinner = (Spinner) findViewById(R.id.spinner);
		ArrayAdapter<Vehicle> dataAdapter = new ArrayAdapter<Vehicle>(this,
				android.R.layout.simple_spinner_item,
				VehicleList.getVehicleListForScheduler()
				);
		dataAdapter
		.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		vehicleSpinner.setAdapter(dataAdapter);

		editTextAction = (EditText) findViewById(R.id.editTextAction);

		// Update buttons
		View buttonAdd = findViewById(R.id.button_add);
		View buttonUpdate = findViewById(R.id.button_update);
		View buttonReminder = findViewById(R.id.button_reminder);

		View rootView = findViewById(R.id.outerlayout);
		Utils.setCustomItemBackgroud(this, R.id.actionLayout, rootView);

		Utils.setCustomItemBackgroud(this, R.id.odoLayout, rootView);
		Utils.setCustomItemBackgroud(this, R.id.dateLayout, rootView);
		Utils.setCustomItemBackgroud(this, R.id.vehicleLayout, rootView);
		Utils.setCustomItemBackgroud(this, R.id.noteLayout, rootView);


		checkDate = (CheckBox)findViewById(R.id.chkDate);
		// Checking or unchecking the date box switches the date field, its mandatory marker and
		// the reminder layout together. The reminder days only affect the next notification when a
		// date is checked.
		checkDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View chkDateView) {
				boolean isChecked = ((CheckBox)chkDateView).isChecked();

				if(isChecked){
					enableDate();
					setDateCheckbox(true);
					indicatorImgDate.setVisibility(View.VISIBLE);						
					notifyLayout.setVisibility(View.VISIBLE);
				}else {
					disableDate();
					setDateCheckbox(false);
					indicatorImgDate.setVisibility(View.INVISIBLE);
					notifyLayout.setVisibility(View.GONE);
				}

			}
		});

		// Get passed values
		Bundle extras = getIntent().getExtras();
		// Extras mean an existing event is being edited or cloned, so every form field mirrors the
		// stored event.
		if (extras != null) {
			eventIndex = extras.getLong("eventIndex");
			cloneFlag = extras.getBoolean("eventClone");
			ScheduledEvent scheduledEvent = ScheduledEventList.get(eventIndex);

			editTextAction.setText(scheduledEvent.getAction());

			// An event stored with TIME_UNDEFINED has no date, so the date field starts disabled
			// and the reminder layout starts hidden.
			if (scheduledEvent.getTimestamp() != Constants.TIME_UNDEFINED) {
				editTextDate.setText(Utils.getDateAsString(
						getApplicationContext(), scheduledEvent.getTimestamp()));
				enableDate();
				setDateCheckbox(true);
				indicatorImgDate.setVisibility(View.VISIBLE);						
				notifyLayout.setVisibility(View.VISIBLE);
			} else {
				disableDate();
				setDateCheckbox(false);
				indicatorImgDate.setVisibility(View.INVISIBLE);
				notifyLayout.setVisibility(View.GONE);
			}

			if (scheduledEvent.getOdo() == Constants.ODO_UNDEFINED) {
				disableOdo();
				setOdoCheckbox(false);
			} else {
				setOdo(scheduledEvent.getOdo());

				enableOdo();
				setOdoCheckbox(true);
			}

			// Set the "index" value of the notify/snooze button
			buttonReminder.setTag(TAG_REMINDER_BUTTON_VALUE, Integer.valueOf(scheduledEvent.getNotifySnoozeDays()));
			// Set the status of the reminder
			buttonReminder.setTag(TAG_REMINDER_BUTTON_STATUS, Integer.valueOf(scheduledEvent.getStatus()));
			// Set the clone flag
			buttonReminder.setTag(TAG_REMINDER_BUTTON_CLONE_FLAG, Boolean.valueOf(cloneFlag));

			updateReminderText(R.string.scheduler_reminder);

			// Maps the stored vehicle index to its spinner position rather than using the index
			// directly as a position.
			int selectedVehicleSpinnerIndex = getVehicleSpinnerSelection(scheduledEvent.getVehicleIndex());
			vehicleSpinner.setSelection(selectedVehicleSpinnerIndex, true);

			editTextNote.setText(scheduledEvent.getNote());

			if(cloneFlag){
				//If clone, then enable add-button
				buttonAdd.setVisibility(View.VISIBLE);
				buttonUpdate.setVisibility(View.GONE);
			} else {
				//Otherwise enable update-button
				buttonAdd.setVisibility(View.GONE);
				buttonUpdate.setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.header1)).setText(R.string.title_activity_scheduled_event_update);
			}
		} else {
			// For a new event, the odometer is prefilled with the highest recorded reading but
			// stays disabled and unchecked. The date box starts checked, so a date is required
			// unless the user unchecks it.
			setOdo(EventList.getMaxOdo());
			disableOdo();
			setOdoCheckbox(false);
			setDateCheckbox(true);

			// No tags are set on this path, so the reminder button shows 0 days.
			updateReminderText(R.string.scheduler_reminder);

			// Get currently selected vehicle index
			int selectedVehicleSpinnerIndex = getVehicleSpinnerSelection(VehicleList.getSelectedVehicleIndex());
			vehicleSpinner.setSelection(selectedVehicleSpinnerIndex, true);

			//Add-button enable
			buttonAdd.setVisibility(View.VISIBLE);
			buttonUpdate.setVisibility(View.GONE);

		}

		// Autocomplete for Action field
		AutoCompleteTextView actionAutoCompleteTextView = (AutoCompleteTextView) editTextAction;
		String[] allActionList = ScheduledEventList.getActionListForAutocomplete();

		final ArrayAdapter<String> itemsAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, allActionList);
		actionAutoCompleteTextView.setAdapter(itemsAdapter);
		// Validating once here sets the accept or warning markers for the initial values. If the
		// date is unchecked and no odometer is set, the alert dialog also appears as soon as the
		// screen opens.
		validateEvent(checkDate.isChecked());
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	// Return the index of vehicle in vehicle combobox
	private int getVehicleSpinnerSelection(long vehicleIndex) {
		int result = 0;

		for (int position = 0; position < vehicleSpinner.getCount(); position++) {

			Vehicle vehicle = (Vehicle) vehicleSpinner
					.getItemAtPosition(position);
			if (vehicle.getIndex() == vehicleIndex) {
				result = position;

				break;
			}

		}
		return result;
	}

	@Override
	public void onEventAddClick(View view){

		// Any non-empty error list blocks saving. This includes the blank entry added when neither
		// a date nor an odometer value is set.
		List<String> errors = validateEvent(checkDate.isChecked());
		if ( errors.size() > 0 ) {
			Utils.displayErrors(this, errors);
		} else {
			addEvent(view);
		}
	}

	/**
	 * Seeds the dialog with the tagged day count (0 if untagged), the clone flag and the current
	 * date value. The status argument passed here is always PENDING, whatever status is tagged.
	 * The chosen value comes back through notifyListener.
	 */
	public void onReminderClick(View view) {
		Object valNotifySnoozeDaysObj = reminderButton.getTag(TAG_REMINDER_BUTTON_VALUE);
		reminderButton.getTag(TAG_REMINDER_BUTTON_STATUS);
		Object cloneFlagObj = reminderButton.getTag(TAG_REMINDER_BUTTON_CLONE_FLAG);

		NotifyAndSnozeDialog notifyAndSnoozeDialog = new NotifyAndSnozeDialog(
				ScheduledEventActivity.this,
				notifyListener, 
				valNotifySnoozeDaysObj != null ? ((Integer)valNotifySnoozeDaysObj).intValue() : 0,
				ScheduledEvent.SCHEDULED_EVENT_STATUS_PENDING,
				cloneFlagObj != null ? ((Boolean)cloneFlagObj).booleanValue() : false,
				getEventTimestamp()
		);

		//Show
		notifyAndSnoozeDialog.show();
	}

	/**
	 * Rebuilds only the button label from the day tag. For example, a tag of 3 gives "3 " followed
	 * by the days suffix string.
	 */
	private void updateReminderText() {

		Object valNotifySnoozeDaysObj = reminderButton.getTag(TAG_REMINDER_BUTTON_VALUE);
		Integer value = valNotifySnoozeDaysObj != null ? ((Integer)valNotifySnoozeDaysObj).intValue() : Integer.valueOf(0);

		reminderButton.setText(		
				new StringBuilder().
				append(value).
				append(" ").
				append(getResources().getString(R.string.scheduler_notify_snooze_days_suffix)).
				toString()
		);
	}

	/**
	 * Refreshes the button label, then sets the caption text next to it from the given resource.
	 */
	private void updateReminderText(int resourceTextId) {

		updateReminderText();

		reminderText.setText(getResources().getString(resourceTextId));		
	}

	//Notify/Snooze button listener
	OnHandleNotifySnoozeListener notifyListener = new OnHandleNotifySnoozeListener(){

		@Override
		public void handleNotifySnooze(int selectedDays) {

			reminderButton.setTag(TAG_REMINDER_BUTTON_VALUE, Integer.valueOf(selectedDays));
			updateReminderText();
		}

		@Override
		public void handleCancel() {
			// Do nothing for canceled action.
		}
	};

	@Override
	public void onEventUpdateClick(View view){
		// Same gate as adding: a non-empty error list stops the save and shows the errors instead.
		List<String> errors = validateEvent(checkDate.isChecked());
		if ( errors.size() > 0 ) {
			Utils.displayErrors(this, errors);
		} else {
			updateEvent(view);
		}
	}

	@Override
	public void addEvent(View view) {
		// Builds a fresh event from the form, so a cloned source event is never modified here.
		ScheduledEvent scheduledEvent = new ScheduledEvent();
		scheduledEvent.setAction(editTextAction.getText().toString());
		scheduledEvent.setOdo(getOdo());
		scheduledEvent.setNote(editTextNote.getText().toString());
		scheduledEvent.setVehicleIndex(((Vehicle) vehicleSpinner
				.getSelectedItem()).getIndex());

		Calendar evtTimestamp = getEventTimestamp();
		// The millis are read before evtTimestamp is shifted below, so the stored due date is not
		// moved back by the reminder days. A null calendar gives 0, which is only used when the
		// date box is checked.
		long evtTimestampLongVal = ( evtTimestamp == null ? 0l : evtTimestamp.getTimeInMillis() );

		if(!checkDate.isChecked()){
			scheduledEvent.setTimestamp(Constants.TIME_UNDEFINED);
		} else {
			scheduledEvent.setTimestamp(evtTimestampLongVal);
		}

		Object valNotifySnoozeDaysObj = reminderButton.getTag(TAG_REMINDER_BUTTON_VALUE);
		Integer valNotifySnoozeDays = valNotifySnoozeDaysObj != null ? (Integer)valNotifySnoozeDaysObj : 0;
		scheduledEvent.setNotifySnoozeDays(valNotifySnoozeDays.intValue());

		// nextNotify is the due date minus the reminder days. For example, a due date on the 20th
		// with 3 days gives the 17th. Without a checked date, this method does not set nextNotify.
		if(checkDate.isChecked() && evtTimestamp != null){
			evtTimestamp.add(Calendar.DAY_OF_YEAR, -(valNotifySnoozeDays.intValue()));
			scheduledEvent.setNextNotify(evtTimestamp.getTimeInMillis());
		}

		try {
			// SchedulerActivity is opened only if storing succeeds. On failure the form stays open
			// and a toast shows the error text followed by the exception message.
			ScheduledEventList.add(scheduledEvent, this);
			restoreEventsActivity(this);

		} catch (OperationFailedException e) {
			Utils.getCustomToast(
					this,
					R.drawable.warning,
					getResources().getString(
							R.string.msg_scheduled_event_create_error)
							+ e.getMessage()).show();
		}

	}

	@Override
	public void updateEvent(View view) {
		// Changes the object returned for eventIndex, then passes it to ScheduledEventList.update
		// to store it.
		ScheduledEvent scheduledEvent = ScheduledEventList.get(eventIndex);
		scheduledEvent.setAction(editTextAction.getText().toString());
		scheduledEvent.setOdo(getOdo());
		scheduledEvent.setNote(editTextNote.getText().toString());
		scheduledEvent.setVehicleIndex(((Vehicle) vehicleSpinner
				.getSelectedItem()).getIndex());

		//Get the notifySnoozeDay value from the button-tag
		Integer valNotifySnoozeDays = null;
		Object valNotifySnoozeDaysObj = reminderButton.getTag(TAG_REMINDER_BUTTON_VALUE);
		if(valNotifySnoozeDaysObj != null){
			valNotifySnoozeDays = (Integer)valNotifySnoozeDaysObj;
		}else{
			valNotifySnoozeDays = 0;
		}
		scheduledEvent.setNotifySnoozeDays(valNotifySnoozeDays.intValue());

		Calendar evtTimestamp = getEventTimestamp();
		// As in addEvent, the millis are taken before the calendar is shifted, so the due date is
		// kept and only nextNotify moves back.
		long evtTimestampLongVal = ( ( evtTimestamp == null ) ? 0l : evtTimestamp.getTimeInMillis() );
		if(!checkDate.isChecked()){
			scheduledEvent.setTimestamp(Constants.TIME_UNDEFINED);
		} else{
			scheduledEvent.setTimestamp(evtTimestampLongVal);
		}
		// A snoozing event is reset to pending on update
		if ( scheduledEvent.getStatus() == ScheduledEvent.SCHEDULED_EVENT_STATUS_SNOOZING) {
		    scheduledEvent.setStatus(ScheduledEvent.SCHEDULED_EVENT_STATUS_PENDING);
		}

		if(checkDate.isChecked() && evtTimestamp != null){
			//Next notification is the given number of days before the timestamp.
			evtTimestamp.add(Calendar.DAY_OF_YEAR, -(valNotifySnoozeDays.intValue()));
			scheduledEvent.setNextNotify(evtTimestamp.getTimeInMillis());
		}else{
			// -1 marks that no notification is scheduled when no date is set.
			scheduledEvent.setNextNotify(Constants.TIME_UNDEFINED);
		}

		try {
			ScheduledEventList.update(scheduledEvent, this);
			restoreEventsActivity(this);

		} catch (OperationFailedException e) {
			Utils.getCustomToast(
					this,
					R.drawable.warning,
					getResources().getString(
							R.string.msg_scheduled_event_data_update_error) + e.getMessage()).show();
		}
	}

	/**
	 * The action is always mandatory. The date is mandatory only when its box is checked;
	 * otherwise an odometer value is required instead. Each check also sets the marker image of
	 * its field.
	 */
	protected List<String> validateEvent(boolean checkDateFlag) {
		LinkedList<String> errors = new LinkedList<String>();

		if (Utils.validateEditTextEmpty(editTextAction)) {
			errors.add(getResources().getString(R.string.error_action_not_set));
			Utils.setWarnImageIndicator(indicatorImgAction, R.string.hint_field_mandatory, this);
		}else {
			Utils.setAcceptImageIndicator(indicatorImgAction);
		}

		if(checkDateFlag){

			if (Utils.validateEditTextEmpty(editTextDate)) {
				errors.add(getResources().getString(R.string.error_date_not_set));				
				Utils.setWarnImageIndicator(indicatorImgDate, R.string.hint_field_mandatory, this);
			} else {
				Utils.setAcceptImageIndicator(indicatorImgDate);
			}

		} else if(getOdo() == Constants.ODO_UNDEFINED){
			final CustomDialog customDialog = new CustomDialog(this);
			customDialog.setMessage(R.string.alert_date_and_odo_unset_text);
			customDialog.setTitle(R.string.alert_date_and_odo_unset_title);
			customDialog.setIcon(R.drawable.warning_big);
			customDialog.setCancelable(true);

			View.OnClickListener dialogOkButtonHandler = new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					customDialog.dismiss();
				}
			};

			customDialog.setNeutralButton(R.string.ok,	dialogOkButtonHandler);
			customDialog.show();
			// The alert already explains the problem, so this blank entry only makes the list
			// non-empty, which stops add and update.
			errors.add("");

		}

		return errors;
	}

	@Override
	protected List<String> validateEvent(){
		return null;
	}

	/**
	 * Opens the scheduler list with a new intent after a successful add or update.
	 */
	private void restoreEventsActivity(Context context) {
		Intent intent = new Intent(context, SchedulerActivity.class);
		startActivity(intent);
	}

	/**
	 * Only toggles whether the date field can be edited; its text is kept. Saving decides by the
	 * check box, not by this enabled state.
	 */
	private void disableDate() {
		editTextDate.setEnabled(false);
	}

	private void setDateCheckbox(boolean status ) {
		checkDate.setChecked(status);
	}

	private void enableDate() {
		editTextDate.setEnabled(true);
	}

}
