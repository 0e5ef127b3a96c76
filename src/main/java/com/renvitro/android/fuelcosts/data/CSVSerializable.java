package com.renvitro.android.fuelcosts.data;

import com.renvitro.android.fuelcosts.tools.Constants;

/**
 * This class provides methods that are helpful for objects that need to be
 * de/serialized for CSV files.
 */
abstract class CSVSerializable {

	/**
	 * Get CSV serialized data.
	 * @return May NOT return null.
	 */
	abstract public String CSVSerialize();
	
	/**
	 * Removes all chars in normalized strings that might affect the correct
	 * reading of the CSV data.
	 * @param value The value to normalize.
	 * @return The normalized value.
	 */
	public String csvNormalize(String value) {
		
		// Null and empty input both give an empty string.
		if (value == null || value.length() == 0) {
			return "";
		}
		
		// Remove field delimiter
		value = value.replaceAll("\\" + String.valueOf(Constants.DATA_CSV_SEPARATOR), "");
		
		// Replace line break
		value = value.replaceAll("\n", "\\{NL\\}");

		// A '|' is dropped, not escaped, and cannot be restored. A newline becomes the literal
		// text {NL}.
		return value;
	}
	
	/**
	 * Reverses the normalization done by csvNormalize().
	 * @param value The normalized value.
	 * @return The denormalized value.
	 */
	public static String csvDenormalize(String value) {
		
		if (value == null || value.length() == 0) {
			return "";
		}
		
		// Any literal {NL} turns into a newline, including one that was already in the text before
		// normalizing.
		value = value.replaceAll("\\{NL\\}", "\n");

		return value;
	}
	
	/**
	 * Removes all chars in normalized strings that might affect the planned export
	 * of the data.
	 * @param value The value to normalize.
	 * @return The normalized value.
	 */
	public static String csvNormalizeForExport(String value) {
		
		if (value == null || value.length() == 0) {
			return "";
		}
		
		// Remove field delimiter
		value = value.replaceAll("\\" + String.valueOf(Constants.EXPORT_CSV_SEPARATOR), "");
		
		// Replace line break
		value = value.replaceAll("\n", "\\\\n");

		// A ';' is dropped and a newline becomes a backslash followed by n. csvDenormalize does
		// not undo this.
		return value;
	}
}
