/*
 * Builds an HTML statistics report for the currently selected vehicle and pushes it, piece by
 * piece, to a StatisticsGeneratorCallback instead of returning a string. generateOutput first
 * emits the head lines one at a time, then builds each table row in a fresh StringBuffer and hands
 * it to the callback once the row is complete. Row content comes from three places: VehicleList's
 * selected vehicle, the time range and entries of the given StatisticsHolder, and string and color
 * resources read through the stored Context. The last callback call also closes the table, body
 * and html elements, so the receiver has a complete document only after generateOutput returns
 * normally.
 */
package com.renvitro.android.fuelcosts.data;

import android.content.Context;

import com.renvitro.android.fuelcosts.R;
import com.renvitro.android.fuelcosts.tools.HtmlUtils;
import com.renvitro.android.fuelcosts.tools.Utils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

public class StatisticsHTMLGenerator {
	/**
	 * Receives every chunk of markup in the order it is produced; must be set before
	 * generateOutput runs.
	 */
	StatisticsGeneratorCallback callback = null;
	/**
	 * Source of strings, colors, the app version and the holder's data; also required before
	 * generateOutput runs.
	 */
	Context context = null;
	
	public StatisticsHTMLGenerator(StatisticsGeneratorCallback callback, Context context) {
		this.callback = callback;
		this.context = context;
	}

	/**
	 * Requires VehicleList to have a selected vehicle, since its full name heads the table. Each
	 * callback.lineOutput call carries either a single tag or one or more complete table rows,
	 * never a partial row.
	 */
	public void generateOutput(StatisticsHolder statHolder, Date generateTime) throws IOException {
        StatisticsEntry entry = null;

		// The entries are retrieved first, so a failure here happens before the callback has
		// received any line.
		Iterator<StatisticsEntry> statIt = statHolder.retrieve(context).iterator();
    	StringBuffer output = new StringBuffer();
		
    	callback.lineOutput("<html>");
    	callback.lineOutput("<head>");
    	// The charset declaration matches the "Unicode (UTF-8)" note printed in the footer.
    	callback.lineOutput("<meta charset=\"UTF-8\" />");
    	callback.lineOutput("<title>");
    	// The title is the app name and the export label joined by a space, escaped because
    	// resource strings may hold characters that are special in HTML.
    	callback.lineOutput(HtmlUtils.escape(context.getResources().getString(R.string.app_name) + " " + context.getResources().getString(R.string.stat_export)));
    	callback.lineOutput("</title>");
    	callback.lineOutput("</head>");
		Vehicle currentVehicle;
		
		// get returns null when no vehicle has the selected index.
		currentVehicle = VehicleList.get(VehicleList.getSelectedVehicleIndex());

		callback.lineOutput("<body>");
		
		// Fixed 800-pixel table with two columns; the header rows span both.
		output.append("<table border=\"0\" cellpadding=\"3\" cellspacing=\"0\" width=\"800\">");
        output.append("<tr bgcolor=\"" + Utils.getHtmlColor(R.color.app_blue, context) + "\">");
        output.append("<td colspan=\"2\">");
        output.append("<font size=\"5\" color=\"white\">");
        output.append("<b>");
  	    // Escaped because name, brand, model and plate are free text.
  	    output.append(HtmlUtils.escape(currentVehicle.toFullString()));
        output.append("</b>");
        output.append("</font>");
        output.append("</td>");
        output.append("</tr>");
        callback.lineOutput(output.toString());

        // A new buffer per row keeps each callback call to exactly the markup of that row.
        output = new StringBuffer();
        output.append("<tr bgcolor=\"" + Utils.getHtmlColor(R.color.app_blue, context) + "\">");
        output.append("<td colspan=\"2\">");
        output.append("<font size=\"2\" color=\"white\">");
        output.append("<b>");
        output.append(context.getResources().getString(R.string.title_activity_statistics));
        output.append("</b>");
        output.append("</font>");
        output.append("</td>");
        output.append("</tr>");
        callback.lineOutput(output.toString());

        output = new StringBuffer();
        output.append("<tr bgcolor=\"" + Utils.getHtmlColor(R.color.app_blue, context) + "\">");
        output.append("<td>");
        output.append("<font size=\"2\" color=\"white\">");
        output.append("<b>");
        output.append(context.getResources().getString(R.string.label_stat_range_from));
        output.append("</b>");
        output.append("</font>");
        output.append("</td>");

        output.append("<td>");
        output.append("<font size=\"2\" color=\"white\">");
        output.append("<b>");
       	// A time of zero or less means the range start is unset, so the unset label is shown
       	// instead of a date.
       	if (statHolder.getTimeFrom() > 0) {
       		output.append(Utils.getDateAsString(context.getApplicationContext(), statHolder.getTimeFrom()));
       	}
        else {
        	output.append(context.getResources().getString(R.string.label_stat_range_unset));
        } 
        output.append("</b>");
        output.append("</font>");
        output.append("</td>");
        output.append("</tr>");
        callback.lineOutput(output.toString());

        output = new StringBuffer();
        output.append("<tr bgcolor=\"" + Utils.getHtmlColor(R.color.app_blue, context) + "\">");
        output.append("<td>");
        output.append("<font size=\"2\" color=\"white\">");
        output.append("<b>");
        output.append(context.getResources().getString(R.string.label_stat_range_to));
        output.append("</b>");
        output.append("</font>");
        output.append("</td>");
        output.append("<td>");
        output.append("<font size=\"2\" color=\"white\">");
        output.append("<b>");
       	// Same rule for the end of the range.
       	if (statHolder.getTimeTo() > 0) {
       		output.append(Utils.getDateAsString(context.getApplicationContext(), statHolder.getTimeTo()));
       	}
        else {
        	output.append(context.getResources().getString(R.string.label_stat_range_unset));
        } 
        
        output.append("</b>");
        output.append("</font>");
        output.append("</td>");
        output.append("</tr>");
        
        // An empty spacer row, sent in the same call as the range-end row.
        output.append("<tr><td></td></tr>");
        callback.lineOutput(output.toString());
        
        while (statIt.hasNext()) {
            entry = statIt.next();
            // Reset for each entry; an entry whose type matches none of the three cases leaves it
            // empty, and that empty string is still passed to the callback.
            output = new StringBuffer();
            
            switch (entry.getType()) {           
                // Top-level heading: a full-width row on the app blue background.
                case StatisticsEntry.STAT_TYPE_HEADING1: // main entry
                	output.append("<tr bgcolor=\"" + Utils.getHtmlColor(R.color.app_blue, context) + "\">");
                	output.append("<td colspan=\"2\">");
                	output.append("<font size=\"4\">");
                	output.append("<b>");
                	output.append(entry.getDescr());
                	output.append("</b>");
                	output.append("</font>");
                	output.append("</td>");
                	output.append("</tr>");
                    break;
                    
                // Sub-heading on the lighter blue, indented by four spaces, with every double
                // quote removed from its text.
                case StatisticsEntry.STAT_TYPE_HEADING2: // period entry
                	output.append("<tr bgcolor=\"" + Utils.getHtmlColor(R.color.app_light_blue, context) + "\">");
                	output.append("<td colspan=\"2\">");
                    output.append("&nbsp;&nbsp;&nbsp;&nbsp;");
                	output.append("<font size=\"4\">");
                	output.append("<b>");
                    output.append(entry.getDescr().replaceAll("\"", ""));
                	output.append("</b>");
                	output.append("</font>");
                	output.append("</td>");
                	output.append("</tr>");
                    break;
                    
                // Value row: indented description in the left column, formatted value in the
                // right.
                case StatisticsEntry.STAT_TYPE_VALUE: // data entry
                	output.append("<tr>");
                    output.append("<td>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
                    output.append(entry.getDescr());
                    output.append("</td><td>");
                    output.append(entry.getStringValue());
                    output.append("</td>");
                    output.append("</tr>");
                    break;
            }
             
            callback.lineOutput(output.toString());
        }
        
        // Fixed pattern of day.month.year followed by 24-hour time, in the device's default time
        // zone.
        SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
		
		output = new StringBuffer();
        output.append("<tr bgcolor=\"" + Utils.getHtmlColor(R.color.app_blue, context) + "\">");
        output.append("<td>");
        output.append("<font size=\"2\" color=\"white\">");
        output.append("<b>");
        output.append(context.getResources().getString(R.string.label_stat_generated));
        output.append("</b>");
        output.append("</font>");
        output.append("</td>");
        output.append("<td>");
        output.append("<font size=\"2\" color=\"white\">");
        output.append("<b>");
        output.append(formatter.format(generateTime));
        output.append("</b>");
        output.append("</font>");
        output.append("</td>");
        output.append("</tr>");
 
        // The footer rows from here on share one buffer and go out with the closing tags in a
        // single final call.
        output.append("<tr bgcolor=\"" + Utils.getHtmlColor(R.color.app_blue, context) + "\">");
        output.append("<td>");
        output.append("<font size=\"2\" color=\"white\">");
        output.append("<b>");
        output.append("text encoding:");
        output.append("</b>");
        output.append("</font>");
        output.append("</td>");
        output.append("<td>");
        output.append("<font size=\"2\" color=\"white\">");
        output.append("<b>");
        output.append("Unicode (UTF-8)");
        output.append("</b>");
        output.append("</font>");
        output.append("</td>");
        output.append("</tr>");

        output.append("<tr bgcolor=\"" + Utils.getHtmlColor(R.color.app_blue, context) + "\">");
        output.append("<td>");
        output.append("<font size=\"2\" color=\"white\">");
        output.append("<b>");
        output.append(HtmlUtils.escape(context.getResources().getString(R.string.app_name)));
        output.append("</b>");
        output.append("</font>");
        output.append("</td>");
        output.append("<td>");
        output.append("<font size=\"2\" color=\"white\">");
        output.append("<b>");
        output.append(Utils.getApplicationVersion(context));
        output.append("</b>");
        output.append("</font>");
        output.append("</td>");
        output.append("</tr>");

        output.append("</table>");
        output.append("</body>");
        output.append("</html>");

        callback.lineOutput(output.toString());
	}
}
