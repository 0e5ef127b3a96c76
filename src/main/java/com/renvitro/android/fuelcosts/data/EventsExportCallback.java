/*
 * Receives export output one line per call, and may throw IOException.
 */
package com.renvitro.android.fuelcosts.data;

import java.io.IOException;

public interface EventsExportCallback {
	 public void lineOutput(String line) throws IOException;
}
