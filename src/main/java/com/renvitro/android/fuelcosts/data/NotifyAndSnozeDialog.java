/*
 * Builds a non-cancelable dialog where the user picks a number of days from a spinner, then
 * reports the choice to an OnHandleNotifySnoozeListener. The constructor inflates the layout,
 * wires OK and Cancel, and sets the prefix and suffix text by mode. For a pending event or a
 * clone, the days are framed as a reminder lead time before the start date; otherwise they are a
 * snooze length. Each spinner change recomputes the preview date label through
 * updateNextReminderDateString. Callers construct it and then call show(); OK hands the spinner
 * position to the listener and closes the dialog.
 */
package com.renvitro.android.fuelcosts.data;

import android.app.Activity;
import android.app.Dialog;
import android.text.format.DateUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.renvitro.android.fuelcosts.R;
import com.renvitro.android.fuelcosts.tools.Utils;

import java.util.Calendar;
import java.util.Date;

public class NotifyAndSnozeDialog {
	private final Dialog mDialog;
	private Button mOkButton;
	private Button mCancelButton;
	/**
	 * Used by both button handlers and never reassigned after construction.
	 */
	final OnHandleNotifySnoozeListener mOnHandleNotifySnoozeListener;
	
    public NotifyAndSnozeDialog(final Activity activity, 
    		OnHandleNotifySnoozeListener onHandleNotifySnoozeListener, 
    		int snoozeDays, final int currentStatus, final boolean cloneEnabled, final Calendar startDate) {
    	mOnHandleNotifySnoozeListener = onHandleNotifySnoozeListener;
    	
    	mDialog = new Dialog(activity);
    	mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.notify_snooze_dialog);
        mDialog.getWindow().getAttributes().windowAnimations = R.style.custom_dialog_animation;
        mDialog.setOwnerActivity(activity);
        // The back key and outside touches cannot close the dialog, so it closes only through OK,
        // Cancel or dismiss().
        mDialog.setCancelable(false);
        
        // Must run after setContentView, since both methods look up their buttons in the inflated
        // layout.
        setOkButton();
        setCancelButton();
        
        
        final TextView prefixView = (TextView) mDialog.findViewById(R.id.daySpinnerPrefix);
        final TextView suffixView = (TextView) mDialog.findViewById(R.id.daySpinnerSuffix);
        final TextView nextReminder = (TextView) mDialog.findViewById(R.id.textNextReminder);

        // Uses the same mode test as updateNextReminderDateString, so the label wording matches
        // how the preview date is computed; change both together.
        if (currentStatus == ScheduledEvent.SCHEDULED_EVENT_STATUS_PENDING || cloneEnabled) {
            prefixView.setText(activity.getResources().getString(R.string.scheduler_reminder));
            suffixView.setText(activity.getResources().getString(R.string.scheduler_notify_snooze_days_suffix)
            	+ " " + activity.getResources().getString(R.string.scheduler_reminder_before));
        } else {
        	prefixView.setText(activity.getResources().getString(R.string.scheduler_snooze_for));
        	suffixView.setText(activity.getResources().getString(R.string.scheduler_notify_snooze_days_suffix));
        }
        
	    Spinner spinner = (Spinner)mDialog.findViewById(R.id.daySpinner);
	    // The spinner position is used directly as the day count, both here and when OK reads it
	    // back.
	    spinner.setSelection(snoozeDays, true);
	    spinner.setOnItemSelectedListener(
		    new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int selectedDays, long id) {
	                updateNextReminderDateString(currentStatus, cloneEnabled, startDate, selectedDays, nextReminder);
				}
				public void onNothingSelected(AdapterView<?> parent) { }
	    });
	    
	    // Fills the preview label at once for the initial selection instead of waiting for a
	    // selection callback.
	    updateNextReminderDateString(currentStatus, cloneEnabled, startDate, snoozeDays, nextReminder);
	    
	    // Clearing these flags lets the dialog window take focus and show the soft keyboard for
	    // its text field.
	    mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
	    		| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }
    
    /**
     * Reminder mode (pending or clone) counts backwards: the date is startDate minus the selected
     * days, and with no start date the label is hidden. Snooze mode counts forward from startDate,
     * or from the present moment when none is given. For example, three days selected in snooze
     * mode with no start date shows today plus three days.
     */
    private void updateNextReminderDateString(final int currentStatus, final boolean cloneEnabled, Calendar startDate, int selectedDays, final TextView nextReminder) {
		if (currentStatus == ScheduledEvent.SCHEDULED_EVENT_STATUS_PENDING || cloneEnabled) {
			if (startDate == null) {
				nextReminder.setVisibility(View.GONE);
				return;
			}
			// Negating makes the add below move the date earlier; for example, 5 selected becomes
			// -5.
			selectedDays = -selectedDays;
		} else {
			if (startDate == null) {
				// Only snooze mode falls back to the present moment; reminder mode has already
				// returned when startDate is null.
				startDate = Calendar.getInstance();
				startDate.setTime(new Date());
			}
		}
		// work on a copy so repeated selections don't shift the start date
		Calendar reminderDate = (Calendar) startDate.clone();
		reminderDate.add(Calendar.DAY_OF_YEAR, selectedDays);
		// "Tomorrow" appears only for exactly +1 from today, which reminders never reach because
		// their days are negated above.
		String dateString = ((selectedDays == 1 && DateUtils.isToday(startDate.getTimeInMillis())) ? 
				mDialog.getContext().getResources().getString(R.string.label_date_tomorrow) :
				Utils.getDateAsString(mDialog.getContext(),
						reminderDate.getTimeInMillis())
		);
		// The label is made visible only on this path; the reminder case with no start date
		// returns before reaching it.
		nextReminder.setText(mDialog.getContext().getResources().getString(R.string.msg_scheduled_event_snooze_success, dateString));
		nextReminder.setVisibility(View.VISIBLE);
	}

	private void setOkButton() {
        mOkButton = (Button) mDialog.findViewById(R.id.buttonOK);
        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	try {
	        	    Spinner spinner = (Spinner)mDialog.findViewById(R.id.daySpinner);
	        	    
	            	// Passes the spinner position as the day count. Dismiss runs only after the
	            	// listener returns, so if the listener throws, the dialog stays open.
	            	mOnHandleNotifySnoozeListener.handleNotifySnooze(spinner.getSelectedItemPosition());
	            	mDialog.dismiss();
            	} catch (NumberFormatException e) {
            		//cannot be here
            	}
            }
        });    	
    }

    private void setCancelButton() {
        mCancelButton = (Button) mDialog.findViewById(R.id.buttonCancel);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	// Closes the dialog first, then notifies the listener.
            	mDialog.cancel();
            	mOnHandleNotifySnoozeListener.handleCancel();
            }
        });
    }
    	
    public String getIdValue() {
    	// Reads the text of the layout's idValue field at the moment of the call.
    	return ((EditText)mDialog.findViewById(R.id.idValue)).getText().toString();
    }

    public void show() {
    	mDialog.show();
    }
    
    /**
     * Closes without notifying the listener, unlike the Cancel button.
     */
    public void dismiss() {
    	mDialog.dismiss();
    }
}
