package com.renvitro.android.fuelcosts.data;

import android.util.SparseArray;

import java.util.LinkedList;
import java.util.List;

/**
 * Callback that receives the lines read from CSV event data.
 */
public interface CSVReadCallback {
	
	/**
	 * Empty event map.
	 */
	public static SparseArray<LinkedList<Event>> readerEventMap = null;
	
	/**
	 * Call this method to save the read event into the corresponding list.
	 * @param columns The columns of the read line.
	 * @param lineNumber The number of the read line.
	 * @throws Exception if event creation fails.
	 */
	abstract void readCSVLine(List<String> columns, long lineNumber) throws Exception;
}
