/*
 * Receives the export dialog's choices: the per-type event map, optional date bounds, type flags
 * and whether CSV was picked.
 */
package com.renvitro.android.fuelcosts.data;

import android.util.SparseArray;

import java.util.Date;
import java.util.LinkedList;

public interface EventExportListener {
	public void handleExport(SparseArray<LinkedList<Event>> eventMap, Date dateFrom, Date dateTo,
			boolean incRefuel, boolean incServices, boolean incOthers, boolean isCsv);
}
