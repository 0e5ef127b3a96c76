/*
 * Shows a date picker set to a given date, or to today when none is given, and passes the picked
 * date on to a callback supplied in the constructor.
 */
package com.renvitro.android.fuelcosts;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Date picker dialog fragment.
 */
public class DatePickerFragment extends DialogFragment 
	implements DatePickerDialog.OnDateSetListener {

	View target;

	Date selectedDate = null;
	DatePickerDialog.OnDateSetListener callback;

	public DatePickerFragment() {
	}

	/**
	 * Only this constructor sets the callback. After the no-argument constructor, a picked date
	 * goes nowhere.
	 */
	public DatePickerFragment(DatePickerDialog.OnDateSetListener cb, Date date) {
		callback = cb;
		selectedDate = date;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the current date as the default date in the picker
		final Calendar c = Calendar.getInstance();
		if (selectedDate != null) {
			c.setTime(new Date(selectedDate.getTime()));
		}
		int year = c.get(Calendar.YEAR);
		// Calendar months start at 0, and DatePickerDialog uses the same numbering, so the value
		// is passed unchanged.
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);

		// Create a new instance of DatePickerDialog and return it
		return new DatePickerDialog(getActivity(), this, year, month, day);
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		if (callback != null) {
			callback.onDateSet(view, year, month, day);
		}
	}
}
