/*
 * Receives each generated output line without a line terminator and may throw IOException.
 */
package com.renvitro.android.fuelcosts.data;

import java.io.IOException;

public interface StatisticsGeneratorCallback {
	public void lineOutput(String line) throws IOException;
}
