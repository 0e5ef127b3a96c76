/*
 * Writes events as CSV export lines through a caller-supplied callback, building each row from
 * per-event display data and a day.month.year date format.
 */
package com.renvitro.android.fuelcosts.data;

import android.content.Context;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.LinkedList;

public class EventsExportCSVGenerator {

	EventsExportCallback callback = null;
	Context context = null;

	public EventsExportCSVGenerator(EventsExportCallback _callback, Context _context) {
		callback = _callback;
		context = _context;
	}	
	
	public void generateOutput(LinkedList<Event> eventList, String currencyDescr, Volume volumeUnit, Distance distanceUnit) throws IOException {

		// The header is sent before any row, so an empty list still produces a header-only output.
		callback.lineOutput(Event.getHeaderForCSVExport());

		SimpleDateFormat dateFormatter = new SimpleDateFormat("dd.MM.yyyy");

		// An IOException from the callback aborts the remaining rows.
		for(int x=0; x<eventList.size(); x++) {
			EventDisplayData displayData = new EventDisplayData(eventList, x, currencyDescr, volumeUnit, distanceUnit, context);
			callback.lineOutput(Event.getCSVForExport(dateFormatter, displayData, context.getResources()));
		}
		
	}
	
}
