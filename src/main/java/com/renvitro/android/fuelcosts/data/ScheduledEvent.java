/*
 * Holds one scheduled reminder tied to a vehicle: a status, an action text, an odometer trigger, a
 * time trigger, a next-notify time and a snooze-days setting. It turns itself into one CSV line.
 * The fields are written in a fixed order that ScheduledEventList.readCSVLine reads back by
 * position, so the two must change together.
 */
package com.renvitro.android.fuelcosts.data;

import com.renvitro.android.fuelcosts.tools.Constants;

public class ScheduledEvent extends CSVSerializable {
	/**
	 * Status codes are stored as plain integers in the CSV, so their values must not change.
	 */
	public final static int SCHEDULED_EVENT_STATUS_PENDING = 0;
	public final static int SCHEDULED_EVENT_STATUS_DISMISSED = 1;
	public final static int SCHEDULED_EVENT_STATUS_SNOOZING = 2;
	
	private long index;
	private int status;
	private String action;
	private long odo;
	private long timestamp;
	/**
	 * Epoch milliseconds; the list queries treat zero or less as not set.
	 */
	private long nextNotify;
	private int notifySnoozeDays;
	private String note;
	private long vehicleIndex;
	
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public long getIndex() {
		return index;
	}
	public void setIndex(long index) {
		this.index = index;
	}
	public long getOdo() {
		return odo;
	}
	public void setOdo(long odo) {
		this.odo = odo;
	}
	public long getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}
	public long getVehicleIndex() {
		return vehicleIndex;
	}
	public void setVehicleIndex(long vehicleIndex) {
		this.vehicleIndex = vehicleIndex;
	}
	public long getNextNotify() {
		return nextNotify;
	}
	public void setNextNotify(long nextNotify) {
		this.nextNotify = nextNotify;
	}
	public int getNotifySnoozeDays() {
		return notifySnoozeDays;
	}
	public void setNotifySnoozeDays(int notifyDays) {
		this.notifySnoozeDays = notifyDays;
	}
	@Override
	public String CSVSerialize() {
		// Free text goes through csvNormalize, while numbers are written as they are. Every field,
		// the note included, is followed by the delimiter, which gives nine values and a trailing
		// separator.
		StringBuffer ret = new StringBuffer();
		final char delimiter = Constants.DATA_CSV_SEPARATOR;
		ret.append(index).append(delimiter)
		.append(vehicleIndex).append(delimiter)
		.append(status).append(delimiter)
		.append(csvNormalize(action)).append(delimiter)
		.append(odo).append(delimiter)
		.append(timestamp).append(delimiter)
		.append(nextNotify).append(delimiter)
		.append(notifySnoozeDays).append(delimiter)
		.append(csvNormalize(note)).append(delimiter);
		return ret.toString();
	}
	
}
