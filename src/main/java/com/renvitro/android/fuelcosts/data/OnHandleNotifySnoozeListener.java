/*
 * Receives the snooze dialog's outcome: the chosen spinner position as days, or a cancel.
 */
package com.renvitro.android.fuelcosts.data;

public interface OnHandleNotifySnoozeListener {
	void handleNotifySnooze(int selectedDays);
	void handleCancel();
}
