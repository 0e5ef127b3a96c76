/*
 * Turns a StatisticsHolder's entries into a CSV export, handing each finished line to a
 * StatisticsGeneratorCallback. It first writes a header block: an empty line, the selected
 * vehicle, a title line with the date range and generation time, an encoding note, and the app
 * name with its version. Each entry then becomes one line whose column shows its level.
 * First-level headings go in column one and second-level headings in column two; value rows put
 * the label in column three and the value in column four.
 */
package com.renvitro.android.fuelcosts.data;

import android.content.Context;

import com.renvitro.android.fuelcosts.R;
import com.renvitro.android.fuelcosts.tools.Constants;
import com.renvitro.android.fuelcosts.tools.Utils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class StatisticsCSVGenerator {
	StatisticsGeneratorCallback callback = null;
	Context context = null;
	
	public StatisticsCSVGenerator(StatisticsGeneratorCallback callback, Context context) {
		this.callback = callback;
		this.context = context;
	}
	
	public void generateOutput(StatisticsHolder statisticsHolder, Date generateTime) throws IOException {
		List<StatisticsEntry> statisticsList = statisticsHolder.retrieve(context);
		Iterator<StatisticsEntry> iterator = statisticsList.iterator();
		StringBuffer sb = new StringBuffer();
		
		final char DELIM = Constants.STAT_CSV_SEPARATOR;

		Vehicle selectedVehicle = VehicleList.get(VehicleList.getSelectedVehicleIndex());
		// The buffer is still empty, so the export starts with a blank line.
		callback.lineOutput(sb.toString());
		sb = sb
			.append(selectedVehicle.toFullString()).append(DELIM)
			.append(DELIM).append(DELIM);
		callback.lineOutput(sb.toString());
		// Uses a fixed numeric pattern for the generation time, while the range bounds are
		// formatted by Utils.getDateAsString.
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
		// A range bound of zero or less prints the unset label instead of a date.
		sb = new StringBuffer()
		.append(context.getResources().getString(R.string.title_activity_statistics)).append(DELIM)
		.append(context.getResources().getString(R.string.label_stat_range_from)).append(" ").append(statisticsHolder.getTimeFrom() > 0 ? Utils.getDateAsString(context.getApplicationContext(), statisticsHolder.getTimeFrom()) : context.getResources().getString(R.string.label_stat_range_unset)).append(DELIM)
		.append(context.getResources().getString(R.string.label_stat_range_to)).append(" ").append(statisticsHolder.getTimeTo() > 0 ? Utils.getDateAsString(context.getApplicationContext(), statisticsHolder.getTimeTo()) : context.getResources().getString(R.string.label_stat_range_unset)).append(DELIM)
		.append(context.getResources().getString(R.string.label_stat_generated)).append(" ")
			.append(dateFormat.format(generateTime));
		callback.lineOutput(sb.toString());
		
		sb = new StringBuffer()
			.append(DELIM).append(DELIM).append(DELIM).append("text encoding: Unicode (UTF-8)");
		callback.lineOutput(sb.toString());
		
		sb = new StringBuffer()
			.append(DELIM).append(DELIM).append(DELIM)
			.append(context.getResources().getString(R.string.app_name) + " " + Utils.getApplicationVersion(context));
		callback.lineOutput(sb.toString());
		

		// Any IOException from the callback stops generation at that line and propagates to the
		// caller.
		while (iterator.hasNext()) {
			StatisticsEntry entry = iterator.next();
			sb = new StringBuffer();
			switch (entry.getType()) {
				case StatisticsEntry.STAT_TYPE_HEADING1:
					sb.append(entry.getDescr())
						.append(DELIM)
						.append(DELIM)
						.append(DELIM);
					break;
				// Second-level text has its double quotes stripped and then goes through export
				// normalization; other entry texts are written unchanged.
				case StatisticsEntry.STAT_TYPE_HEADING2:
					sb.append(DELIM)
						.append(CSVSerializable.csvNormalizeForExport(entry.getDescr().replaceAll("\"", "")))
						.append(DELIM)
						.append(DELIM);
					break;
				case StatisticsEntry.STAT_TYPE_VALUE:
					sb.append(DELIM)
						.append(DELIM)
						.append(entry.getDescr())
						.append(DELIM)
						.append(entry.getStringValue());
					break;
				// Progress entries add no content but still emit an empty line below.
				case StatisticsEntry.STAT_TYPE_PROGRESS:
				case StatisticsEntry.STAT_TYPE_SUBPROGRESS:
					break;
			}
			callback.lineOutput(sb.toString());
		}
	}
}
