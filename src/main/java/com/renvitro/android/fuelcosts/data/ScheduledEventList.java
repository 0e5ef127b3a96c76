/*
 * Keeps all scheduled events in one static, process-wide list that is loaded from file storage,
 * kept sorted, and rewritten to storage after changes. init creates an instance only to serve as
 * the CSV read callback, and readCSVLine appends each parsed row to the static list. Mutators
 * change the in-memory list, persist it and re-sort it. Query methods scan the sorted list to
 * count or pick events due by date or by odometer, so snoozing events are found before pending
 * ones.
 */
package com.renvitro.android.fuelcosts.data;

import android.app.Activity;
import android.content.Context;

import com.renvitro.android.fuelcosts.R;
import com.renvitro.android.fuelcosts.exception.OperationFailedException;
import com.renvitro.android.fuelcosts.tools.Constants;
import com.renvitro.android.fuelcosts.tools.Utils;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class ScheduledEventList implements CSVReadCallback {
	/**
	 * Shared by every caller; getScheduledEventList hands out this same object, and init replaces
	 * it with a new list.
	 */
	private static LinkedList<ScheduledEvent> eventList = new LinkedList<ScheduledEvent>();
	/**
	 * Set only after a full read and sort; a failed read leaves it false, so the next init reads
	 * again.
	 */
	private static boolean initialized = false;
	
	/**
	 * Orders snoozing, then pending, then dismissed. Within one status, newer timestamp first,
	 * then higher odometer. Returns 0 only for equal status, timestamp and odometer.
	 */
	private static Comparator<ScheduledEvent> sortComparator = new Comparator<ScheduledEvent>() {
		public int compare(final ScheduledEvent event1, final ScheduledEvent event2) {
			if (event1.getStatus() == event2.getStatus()) {
				if (event2.getTimestamp() != event1.getTimestamp()) {
					return ((event2.getTimestamp() > event1.getTimestamp()) ? 1 : -1); 
				} else {
					return (event2.getOdo() > event1.getOdo() ? 1 : (event2.getOdo() < event1.getOdo() ? -1 : 0));
				}
			} else {
				// snoozed comes first, then pending
				if (event1.getStatus() == ScheduledEvent.SCHEDULED_EVENT_STATUS_SNOOZING) return -1;
				if (event1.getStatus() == ScheduledEvent.SCHEDULED_EVENT_STATUS_PENDING &&
					event2.getStatus() == ScheduledEvent.SCHEDULED_EVENT_STATUS_DISMISSED) {
					return -1;
				}
				// Reached when event1 is dismissed, or when event1 is pending and event2 is
				// snoozing.
				return 1;
			}
		}
	};
	
	public static boolean init(Context context, boolean force) {
		// Without force, a loaded list is reused. With force, the list is reread from storage,
		// replacing whatever is in memory.
		if (initialized && !force) {
			return true;
		}
		FileStorage fileStorage = new FileStorage(context);
		ScheduledEventList callback = new ScheduledEventList();
		// Cleared before reading because readCSVLine appends to it.
		eventList = new LinkedList<ScheduledEvent>();
		try {
			fileStorage.readScheduledEvents(callback);
		} catch (OperationFailedException e) {
			initialized = false;
			return false;
		}
		sort();
		initialized = true;
		return true;
	}
	
	public static boolean isEmpty() {
		return eventList.isEmpty();
	}
	
	public static void delete(Context context, long index) throws OperationFailedException {
		// Removes every event with this index, then writes the list; removal keeps the existing
		// order.
		remove(index);
		writeStorage(context);
		sort();
	}
	
	public static void dismiss(Context context, long index) throws OperationFailedException {
		get(index).setStatus(ScheduledEvent.SCHEDULED_EVENT_STATUS_DISMISSED);
		writeStorage(context);
		sort();
	}

	public static Calendar snooze(Context context, long index, int days) throws OperationFailedException {
		ScheduledEvent event = get(index);
		event.setStatus(ScheduledEvent.SCHEDULED_EVENT_STATUS_SNOOZING);
		// Truncated to local midnight so the snooze ends at the start of a day. Three days gives
		// 00:00 three days after today; zero days gives today's midnight, which has already
		// passed.
		Calendar nextNotifyTime = Calendar.getInstance();
		nextNotifyTime.setTime(new Date());
		nextNotifyTime.set(Calendar.HOUR_OF_DAY, 0);
		nextNotifyTime.set(Calendar.MINUTE, 0);
		nextNotifyTime.set(Calendar.SECOND, 0);
		nextNotifyTime.set(Calendar.MILLISECOND, 0);
		
		nextNotifyTime.add(Calendar.DAY_OF_YEAR, days);
		event.setNextNotify(nextNotifyTime.getTimeInMillis());
		writeStorage(context);
		sort();
		return nextNotifyTime;
	}
	
	/**
	 * Linear scan that returns the first match, or null when none matches.
	 */
	public static ScheduledEvent get(long index) {
		for (ScheduledEvent event : eventList) {
			if (event.getIndex() == index) {
				return event;
			}
		}
		return null;
	}

	
	private static void remove(long index) {
		Iterator<ScheduledEvent> iterator = eventList.iterator();
		while (iterator.hasNext()) {
			ScheduledEvent event = iterator.next();
			if (event.getIndex() == index) {
				iterator.remove();
			}
		}
	}
	
	public static void add(ScheduledEvent event, Activity activity) throws OperationFailedException {
		// The index is assigned before the event enters the list, so it is above every index
		// already present.
		event.setIndex(getNextIndex());
		eventList.add(event);
		sort();
		try {
			FileStorage fileStorage = new FileStorage(activity.getApplicationContext());
			// Only this event is written, not the whole list.
			fileStorage.writeScheduledEvent(event);
		} catch (OperationFailedException e) {
			// Rolls back the in-memory add so the list matches storage, then rethrows; the toast
			// is shown only on success.
			remove(event.getIndex());
			throw (e);
		}
		Utils.getCustomToast(activity, R.drawable.accept, activity.getResources().getString(R.string.msg_scheduled_event_create_success))
			.show();
	}

	public static void update(ScheduledEvent event, Activity activity) throws OperationFailedException {
		// Persists the whole list, so edits must already be made on the instance held in the list,
		// such as one returned by get. No re-sort happens here, so a changed status or timestamp
		// keeps its old position until the next sort.
		writeStorage(activity.getApplicationContext());
		Utils.getCustomToast(activity, R.drawable.accept, activity.getResources().getString(R.string.msg_scheduled_event_data_update_success))
			.show();
	}
	
	
	private static void writeStorage(Context context) throws OperationFailedException {
		FileStorage fileStorage = new FileStorage(context);
		fileStorage.writeScheduledEvents(eventList);
	}
	
	@Override
	public void readCSVLine(List<String> fields, long lineNo) throws Exception {
		// Exactly ten fields are required, but only indices 0 to 8 are read.
		if (fields.size() != 10) {
			throw new Exception("Corrupted data at line " + lineNo);
		}
		ScheduledEvent event = new ScheduledEvent();
		// Numeric fields throw NumberFormatException on bad text, which aborts the read; only the
		// snooze days fall back to 0.
		event.setIndex(Long.parseLong(fields.get(0)));
		event.setVehicleIndex(Long.parseLong(fields.get(1)));
		event.setStatus(Integer.parseInt(fields.get(2)));
		event.setAction(CSVSerializable.csvDenormalize(fields.get(3)));
		event.setOdo(Long.parseLong(fields.get(4)));
		event.setTimestamp(Long.parseLong(fields.get(5)));
		event.setNextNotify(Long.parseLong(fields.get(6)));
		event.setNotifySnoozeDays(Utils.getIntValueOrDefault(fields.get(7), 0));
		event.setNote(CSVSerializable.csvDenormalize(fields.get(8)));
		eventList.add(event);
	}
	
	public static LinkedList<ScheduledEvent> getScheduledEventList() {
		return eventList;
	}
	
	private static void sort() {
		Collections.sort(eventList, sortComparator);
	}
	
	/**
	 * Returns one more than the largest index, or 0 for an empty list; indices 0, 2 and 5 give 6.
	 * Because maxIndex starts at 0, a list holding only negative indices gives 1.
	 */
	private static long getNextIndex() {
		if (eventList.size() == 0) {
			return 0;
		}
		long maxIndex = 0;
		for (ScheduledEvent event : eventList) {
			maxIndex = Utils.getMax(event.getIndex(), maxIndex);
		}
		return (maxIndex + 1);
	}
	
	public static int size() {
		return eventList.size();
	}

	/**
	 * Counts snoozing events as pending too, unlike sizeSnoozing.
	 */
	public static int sizePending() {
		int ret = 0;
		for (ScheduledEvent event : eventList) {
			int eventStatus = event.getStatus();
			if (eventStatus == ScheduledEvent.SCHEDULED_EVENT_STATUS_PENDING ||
					eventStatus == ScheduledEvent.SCHEDULED_EVENT_STATUS_SNOOZING) {
				ret++;
			}
		}
		return ret;
	}

	
	public static int sizeSnoozing() {
		int ret = 0;
		for (ScheduledEvent event : eventList) {
			if (event.getStatus() == ScheduledEvent.SCHEDULED_EVENT_STATUS_SNOOZING) {
				ret++;
			}
		}
		return ret;
	}

	/**
	 * Collects distinct action strings in HashSet order, so the array order is unspecified; a null
	 * action appears at most once.
	 */
	public static String[] getActionListForAutocomplete(){
		Set<String> allActions=new HashSet<String>();
		Iterator<String> iter;
		if (eventList.size()>0)
			for (int i=0;i<eventList.size();i++)
				allActions.add(eventList.get(i).getAction());
		String[] ret=new String[allActions.size()];
		iter=allActions.iterator();
		for (int i=0;i<ret.length;i++)
			ret[i]=iter.next();
		return ret;

	}

	//delete all records for vehicle		
	public static void deleteAll(Context context, long vehicleIndex) throws OperationFailedException {
		Iterator<ScheduledEvent> iterator = eventList.iterator();
		int numDeleted = 0;
		while (iterator.hasNext()) {
			if (iterator.next().getVehicleIndex() == vehicleIndex) {
				++numDeleted;
				iterator.remove();
			}
		}
		if (numDeleted > 0) {
			FileStorage fileStorage = new FileStorage(context);
			try {
				fileStorage.writeScheduledEvents(eventList);
			} catch (OperationFailedException e) {
				throw e;
			}
		}
	}
	
	/**
	 * Counts pending or snoozing events whose nextNotify is set and not in the future. Unlike
	 * getNextEventToNotify, pending events here do not need a defined timestamp.
	 */
	public static int getEventToNotifyByDateCount() {
		long currentTime = (new Date()).getTime();
		int count = 0;
		for (ScheduledEvent event : eventList) {
			if ((event.getStatus() == ScheduledEvent.SCHEDULED_EVENT_STATUS_SNOOZING ||
					event.getStatus() == ScheduledEvent.SCHEDULED_EVENT_STATUS_PENDING) &&
					event.getNextNotify() > 0 && event.getNextNotify() <= currentTime) {
				++count;
			}
		}
		return count;
	}
	
	/**
	 * Only pending events count, not snoozing ones. For example, an event set at 15000 for this
	 * vehicle matches once odo reaches 15000 or more.
	 */
	public static boolean isEventToNotifyByOdo(long vehicleIndex, long odo) {
		for (ScheduledEvent event : eventList) {
			if (event.getStatus() == ScheduledEvent.SCHEDULED_EVENT_STATUS_PENDING &&
				event.getVehicleIndex() == vehicleIndex &&
				event.getOdo() != Constants.ODO_UNDEFINED &&
				event.getOdo() <= odo) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns the first due event in sorted order, skipping lastNotifiedEventIndex so repeated
	 * calls can move past it. Snoozing events are due by date only. Pending events are due by date
	 * when their timestamp is defined, or by odometer when it is defined, belongs to this vehicle
	 * and is at or below odo. Dismissed events are never returned, and null means nothing is due.
	 */
	public static ScheduledEvent getNextEventToNotify(long lastNotifiedEventIndex, long vehicleIndex, long odo) {
		long currentTime = (new Date()).getTime();
		for (ScheduledEvent event : eventList) {
			if (event.getIndex() == lastNotifiedEventIndex) {
				continue;
			}
			if (event.getStatus() == ScheduledEvent.SCHEDULED_EVENT_STATUS_SNOOZING) {
				if (event.getNextNotify() > 0 && event.getNextNotify() <= currentTime) {
					return event;
				}
			} else if (event.getStatus() == ScheduledEvent.SCHEDULED_EVENT_STATUS_PENDING) {
				if (event.getTimestamp() != Constants.TIME_UNDEFINED && event.getNextNotify() > 0 && event.getNextNotify() <= currentTime) {
					return event;
				}
				if (event.getOdo() != Constants.ODO_UNDEFINED &&
						event.getVehicleIndex() == vehicleIndex &&
						event.getOdo() <= odo) {
					return event;
				}
			}
		}
		return null;
	}
}
