/*
 * Shows an export dialog with a vehicle spinner, three event-type checkboxes, optional From and To
 * dates and a format radio, plus a live count of the events that would be exported. Picking a
 * vehicle loads its per-type event map into a static field shared by all instances. Every
 * checkbox, date or vehicle change recounts from that map with the current filters. The export
 * button closes the dialog and passes the map, the date bounds and the choices to the
 * EventExportListener. The dialog is also the date picker's callback and tells From from To by
 * fragment tag.
 */
package com.renvitro.android.fuelcosts.data;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.renvitro.android.fuelcosts.DatePickerFragment;
import com.renvitro.android.fuelcosts.R;
import com.renvitro.android.fuelcosts.tools.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class EventExportDialog implements DatePickerDialog.OnDateSetListener {
	/**
	 * Static, so it outlives a single dialog and is shared by all instances; null until a vehicle
	 * is selected. Keys are the event type constants.
	 */
	private static SparseArray<LinkedList<Event>> exportEventMap;

	private TextView eventCountText;
	private FragmentActivity activity;
	private Button exportButton;
	private Button cancelButton;
	private Spinner vehicleSpinner;
	private RadioButton csvRadio;
	private CheckBox refuelEventsChk;
	private CheckBox serviceEventsChk;
	private CheckBox otherEventsChk;

	/**
	 * Null means that side is open; From holds the start of a day, To holds the last millisecond
	 * of a day.
	 */
	private Date filterDateFrom = null;
	private Date filterDateTo = null;
	final EventExportListener eventExportListener;
	private final Dialog dialog;

	public EventExportDialog(FragmentActivity activity, long selectedVehicleIndex, EventExportListener eventExportListener){
		this.activity = activity;
		this.eventExportListener = eventExportListener;
		dialog = new Dialog(activity);
		dialog.setContentView(R.layout.events_export_dialog);
		dialog.getWindow().getAttributes().windowAnimations = R.style.custom_dialog_animation;

		// Styles the dialog window's standard title view, found through the platform title id.
		TextView tv = (TextView)dialog.findViewById(android.R.id.title);
		tv.setBackgroundColor(activity.getResources().getColor(R.color.app_grey));
		tv.setText(activity.getResources().getString(R.string.export_events_title));
		tv.setTextSize(20f);

		vehicleSpinner = (Spinner) dialog.findViewById(R.id.spinner);
		// The spinner shows these vehicles through each item's toString, as ArrayAdapter does.
		List<Vehicle> spinnerArray = VehicleList.getVehicleListForScheduler();
		ArrayAdapter<Vehicle> spinnerArrayAdapter = new ArrayAdapter<Vehicle>(activity, android.R.layout.simple_spinner_item, spinnerArray);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		vehicleSpinner.setAdapter(spinnerArrayAdapter);

		vehicleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Vehicle selectedVehicle = (Vehicle) vehicleSpinner.getSelectedItem();
				// The currently selected vehicle's map is taken from EventList directly; any other
				// vehicle's map is loaded by its index.
				if (selectedVehicle.getIndex() == VehicleList.getSelectedVehicleIndex()){
					exportEventMap = EventList.getEventMap();
				}else{
					exportEventMap = EventList.getEventMap(activity.getApplicationContext(), selectedVehicle.getIndex());
				}
				updateEventCount();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Buttons

		setExportButton();
		setCancelButton();

		setRangeButtons();

		// checkboxes
		refuelEventsChk = (CheckBox) dialog.findViewById(R.id.chkRefuelEvents);
		// Checked before the listener is attached, so setting the default does not trigger a
		// recount while later views are still unassigned.
		refuelEventsChk.setChecked(true);
		refuelEventsChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				updateEventCount();
			}
		});
		serviceEventsChk = (CheckBox) dialog.findViewById(R.id.chkServiceEvents);
		serviceEventsChk.setChecked(true);
		serviceEventsChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				updateEventCount();
			}
		});
		otherEventsChk= (CheckBox) dialog.findViewById(R.id.chkOtherEvents);
		otherEventsChk.setChecked(true);
		otherEventsChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				updateEventCount();
			}
		});

		// radios
		csvRadio = (RadioButton) dialog.findViewById(R.id.radioTypeCsv);
		// CSV is the default choice; its state is passed on export as isCsv.
		csvRadio.setChecked(true);

		// count
		eventCountText = (TextView) dialog.findViewById(R.id.eventCount);

		// Runs last so that every view updateEventCount reads is already assigned; the spinner
		// listener then loads exportEventMap for the given vehicle, or for position 0 if none
		// matches.
		vehicleSpinner.setSelection(getVehicleSpinnerSelection(selectedVehicleIndex), true);
	}

	/**
	 * Sums the events of each checked type, filtering by date only when at least one bound is set;
	 * a null map shows a count of zero.
	 */
	private void updateEventCount(){
		int refuelCount = 0, serviceCount = 0, otherCount = 0;

		// map keys: 0 refuel, 1 service, 2 other events
		if (exportEventMap != null){
			if (filterDateFrom != null || filterDateTo != null){
				refuelCount = refuelEventsChk.isChecked() ? filterByDate(exportEventMap.get(Event.EVENT_TYPE_REFUEL)): 0;
				serviceCount = serviceEventsChk.isChecked() ? filterByDate(exportEventMap.get(Event.EVENT_TYPE_SERVICE)) : 0;
				otherCount = otherEventsChk.isChecked() ? filterByDate(exportEventMap.get(Event.EVENT_TYPE_OTHER)) : 0;
			}else{
				// Without bounds the list sizes are used directly, so each of the three type keys
				// must be present in the map.
				refuelCount = refuelEventsChk.isChecked() ? exportEventMap.get(Event.EVENT_TYPE_REFUEL).size() : 0;
				serviceCount = serviceEventsChk.isChecked() ? exportEventMap.get(Event.EVENT_TYPE_SERVICE).size() : 0;
				otherCount = otherEventsChk.isChecked() ? exportEventMap.get(Event.EVENT_TYPE_OTHER).size() : 0;
			}
		}
		eventCountText.setText(activity.getResources().getString(R.string.export_event_count, refuelCount+serviceCount+otherCount));
	}

	/**
	 * Example: with To set to 31 March, an event at 18:00 on that day is counted and one at 00:00
	 * on 1 April is not.
	 */
	private int filterByDate(LinkedList<Event> events){
		int count = 0;
		for (Event e: events){
			// Both bounds are inclusive and compared in milliseconds. A picked From date is the
			// start of its day, a picked To date the last millisecond of its day, in the default
			// time zone.
			if (filterDateFrom != null && filterDateFrom.getTime() > e.getTimestamp()){
				continue;
			}
			if (filterDateTo != null && e.getTimestamp() > filterDateTo.getTime()){
				continue;
			}
			count++;
		}

		return count;
	}

	private void setExportButton(){
		exportButton =  (Button) dialog.findViewById(R.id.buttonExport);
		exportButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismissed first; the listener gets the map of the last selected vehicle and the
				// checkbox and radio states at the moment of the click, with a null date bound
				// meaning that side is open.
				dialog.dismiss();
				eventExportListener.handleExport(
						exportEventMap,
						filterDateFrom,
						filterDateTo,
						refuelEventsChk.isChecked(),
						serviceEventsChk.isChecked(),
						otherEventsChk.isChecked(),
						csvRadio.isChecked());
			}
		});
	}

	private void setCancelButton(){
		cancelButton =  (Button) dialog.findViewById(R.id.buttonCancel);
		cancelButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Both range buttons open the same picker. Each cross icon clears its bound, restores the
	 * unset label, hides itself and recounts.
	 */
	private void setRangeButtons(){
		Button dateFromButton = (Button)dialog.findViewById(R.id.buttonFrom);
		dateFromButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePickerDialog((Button)v);
			}
		});

		Button dateToButton = (Button)dialog.findViewById(R.id.buttonTo);
		dateToButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePickerDialog((Button)v);
			}
		});

		ImageView crossBtn = (ImageView)dialog.findViewById(R.id.cancelButtonFrom);
		crossBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Button button = (Button)dialog.findViewById(R.id.buttonFrom);
				button.setText(activity.getResources().getString(R.string.label_stat_range_unset));
				v.setVisibility(View.INVISIBLE);
				filterDateFrom = null;
				updateEventCount();
			}
		});
		crossBtn = (ImageView)dialog.findViewById(R.id.cancelButtonTo);
		crossBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Button button = (Button)dialog.findViewById(R.id.buttonTo);
				button.setText(activity.getResources().getString(R.string.label_stat_range_unset));
				v.setVisibility(View.INVISIBLE);
				filterDateTo = null;
				updateEventCount();
			}
		});
	}

	public void show(){
		dialog.show();
	}

	public void dismiss(){
		dialog.dismiss();
	}

	/**
	 * display Date Picker Dialog
	 */
	private void showDatePickerDialog(Button b){
		Date initDate = null;
		// A non-empty button text is parsed back into a date to preselect the picker. The button's
		// tag becomes the fragment tag, which onDateSet uses to tell From from To.
		if (b.getText().toString().length() > 0){
			initDate = Utils.parseDateFromString(activity.getApplicationContext(), b.getText().toString());
		}
		DatePickerFragment dp = new DatePickerFragment(this, initDate);
		dp.show(activity.getSupportFragmentManager(), (String)(b.getTag()));
	}
	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		// DatePicker months are zero-based, hence month plus one; parsing in the default time zone
		// yields midnight at the start of the picked day.
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
		try {
			Date date = dateFormat.parse(day + "/" + (month + 1) + "/" + year);
			FragmentManager fm = activity.getSupportFragmentManager();
			Button dateRangeButton = null;
			ImageView crossImage = null;
			// Which bound to set depends on which tagged picker fragment the fragment manager
			// finds; the From tag is checked first.
			if (fm.findFragmentByTag("fromDatePicker") != null){
				dateRangeButton = ((Button)dialog.findViewById(R.id.buttonFrom));
				crossImage = (ImageView)dialog.findViewById(R.id.cancelButtonFrom);
				filterDateFrom = date;
			}else if (fm.findFragmentByTag("toDatePicker") != null){
				dateRangeButton = ((Button)dialog.findViewById(R.id.buttonTo));
				crossImage = (ImageView)dialog.findViewById(R.id.cancelButtonTo);
				// the whole To day is included: its last millisecond, as the statistics range
				Calendar end = Calendar.getInstance();
				end.setTime(date);
				end.add(Calendar.DATE, 1);
				// Example: picking 31 March as To gives midnight of 1 April minus one millisecond.
				filterDateTo = new Date(end.getTimeInMillis() - 1);
			}
			if (dateRangeButton != null){
				String dateStr = Utils.getDateAsString(activity.getApplicationContext(), date.getTime());
				// The filter field has already been updated; the text, cross icon and count are
				// refreshed only when the shown date changes.
				if (!dateRangeButton.getText().toString().equals(dateStr)){
					dateRangeButton.setText(dateStr);
					crossImage.setVisibility(View.VISIBLE);
					updateEventCount();
				}
			}
		} catch (ParseException e) {
			// the date string is built from the picker values
		}
	}

	/**
	 * Returns the spinner position whose vehicle index matches, falling back to the first entry.
	 */
	private int getVehicleSpinnerSelection(long selectedVehicleIndex){
		for (int i=0; i<vehicleSpinner.getCount(); i++){
			if (((Vehicle)vehicleSpinner.getItemAtPosition(i)).getIndex() == selectedVehicleIndex){
				return i;
			}
		}
		// default
		return 0;
	}

}
