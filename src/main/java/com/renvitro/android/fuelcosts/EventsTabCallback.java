package com.renvitro.android.fuelcosts;

/**
 * Implemented by EventsActivity to refresh its event counter when a tab's list changes.
 */
public interface EventsTabCallback {

	/**
	 * Called to signalize change in content of tab (eg. when an event is added
	 * or removed)
	 */
	public void onEventsTabContentChange();
}
