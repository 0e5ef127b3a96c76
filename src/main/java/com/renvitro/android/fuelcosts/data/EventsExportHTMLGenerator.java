/*
 * Writes an HTML report of the selected vehicle's events as a sequence of text chunks, each passed
 * to the callback's lineOutput in document order. The head goes out one element per call, then the
 * body is a single table built in StringBuffers: header rows for the vehicle and the date range, a
 * block of rows per event, and footer rows with the export time, encoding and app version. The
 * table is opened in the first body chunk and closed only in the last, so the output is valid HTML
 * only when the chunks are joined in the order received. Per-event text (dates, odometer, volume,
 * prices, differences, consumption) comes from an EventDisplayData built for each list position.
 */
package com.renvitro.android.fuelcosts.data;

import android.content.Context;

import com.renvitro.android.fuelcosts.R;
import com.renvitro.android.fuelcosts.tools.Constants;
import com.renvitro.android.fuelcosts.tools.HtmlUtils;
import com.renvitro.android.fuelcosts.tools.Utils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;

/**
 * Keeps only the callback and context; every generateOutput call writes a complete document from
 * html to /html.
 */
public class EventsExportHTMLGenerator
{
  /**
   * Receives every chunk of the export, in document order.
   */
  EventsExportCallback callback = null;
  Context context = null;

  public EventsExportHTMLGenerator( EventsExportCallback callback, Context context )
  {
    this.callback = callback;
    this.context = context;
  }
  
  /**
   * A null startDate or endDate prints the unset label for that bound, and timeOfExport is printed
   * with a fixed pattern. The currency symbol and units are passed unchanged to each
   * EventDisplayData.
   */
  public void generateOutput(LinkedList<Event> eventsList,
                             Date startDate,
                             Date endDate,
                             Date timeOfExport,
                             String currencySymbol,
                             Volume volumeReference,
                             Distance distReference ) throws IOException
  {
    StringBuffer buffer = new StringBuffer();
    
    callback.lineOutput( "<html>" );
    callback.lineOutput( "<head>" );
    callback.lineOutput( "<meta charset=\"UTF-8\" />" );
      callback.lineOutput( "<title>" );
        callback.lineOutput( HtmlUtils.escape( context.getResources().getString( R.string.app_name ) + " " + context.getResources().getString( R.string.share_export ) ) );
      callback.lineOutput( "</title>" );
    callback.lineOutput( "</head>" );
    // The title row names the vehicle at VehicleList's selected index, independent of which events
    // were passed in.
    Vehicle vehicle = VehicleList.get( VehicleList.getSelectedVehicleIndex() );
    callback.lineOutput( "<body>" );
      
      // The table opened here stays open across all following chunks and is closed in the footer
      // chunk.
      buffer.append( "<table border=\"0\" cellpadding=\"3\" cellspacing=\"0\" width=\"800\">" )
        .append( "<tr bgcolor=\"" + Utils.getHtmlColor( R.color.app_blue, context ) + "\">" )
        .append( "<td colspan=\"2\">" )
          .append( "<font size=\"5\" color=\"white\">" )
            .append( "<b>" )
              .append( HtmlUtils.escape( vehicle.toFullString() ) )
            .append( "</b>" )
          .append( "</font>" )
        .append( "</td>" )
        .append( "</tr>" );
      callback.lineOutput( buffer.toString() );
      
      buffer = new StringBuffer();
      buffer.append( "<tr bgcolor=\"" + Utils.getHtmlColor( R.color.app_blue, context ) + "\">" )
        .append( "<td colspan=\"2\">" )
          .append( "<font size=\"2\" color=\"white\">" )
            .append( "<b>" )
              .append( context.getResources().getString( R.string.btn_main_events ) )
            .append( "</b>" )
          .append( "</font>" )
        .append( "</td>" )
        .append( "</tr>" );
      callback.lineOutput( buffer.toString() );
      
      buffer = new StringBuffer();
      buffer.append( "<tr bgcolor=\"" + Utils.getHtmlColor( R.color.app_blue, context ) + "\">" );
      buffer.append( "<td>" );
      buffer.append( "<font size=\"2\" color=\"white\">" );
      buffer.append( "<b>" );
      buffer.append( context.getResources().getString( R.string.label_stat_range_from ) );
      buffer.append( "</b>" );
      buffer.append( "</font>" );
      buffer.append( "</td>" );
      buffer.append( "<td>" );
      buffer.append( "<font size=\"2\" color=\"white\">" );
      buffer.append( "<b>" );
      // Without a start date the range has no lower bound, so the unset label is printed instead
      // of a date; the end date below works the same way.
      if ( startDate != null )
        buffer.append( Utils.getDateAsString( context.getApplicationContext(), startDate.getTime() ) );
      else
        buffer.append( context.getResources().getString( R.string.label_stat_range_unset ) );
      buffer.append( "</b>" );
      buffer.append( "</font>" );
      buffer.append( "</td>" );
      buffer.append( "</tr>" );
      callback.lineOutput( buffer.toString() );

      buffer = new StringBuffer();
      buffer.append( "<tr bgcolor=\"" + Utils.getHtmlColor( R.color.app_blue, context ) + "\">" );
      buffer.append( "<td>" );
      buffer.append( "<font size=\"2\" color=\"white\">" );
      buffer.append( "<b>" );
      buffer.append( context.getResources().getString( R.string.label_stat_range_to ) );
      buffer.append( "</b>" );
      buffer.append( "</font>" );
      buffer.append( "</td>" );
      buffer.append( "<td>" );
      buffer.append( "<font size=\"2\" color=\"white\">" );
      buffer.append( "<b>" );
      if ( endDate != null )
        buffer.append( Utils.getDateAsString( context.getApplicationContext(), endDate.getTime() ) );
      else
        buffer.append( context.getResources().getString( R.string.label_stat_range_unset ) );
      buffer.append( "</b>" );
      buffer.append( "</font>" );
      buffer.append( "</td>" );
      buffer.append( "</tr>" );
      // An empty row separates the range header from the first event.
      buffer.append( "<tr><td></td></tr>" );
      
      callback.lineOutput( buffer.toString() );
      
      // This fixed day.month.year hours:minutes:seconds pattern is used only for the footer's
      // generation time, while event dates come from EventDisplayData.
      SimpleDateFormat dateTimeFormat = new SimpleDateFormat( "dd.MM.yyyy HH:mm:ss" );

      // Indexed with Calendar.MONTH, which is zero-based, so entry 0 must be the first month and
      // the array needs twelve entries.
      String[] months = context.getResources().getStringArray( R.array.month_list );
      for( int i = 0; i < eventsList.size(); i++ )
      {
        // Gets the whole list and the index rather than one event, and the since-previous values
        // printed below come from it.
        EventDisplayData uiData = new EventDisplayData( eventsList, i, currencySymbol, volumeReference, distReference, context );
        Event event = uiData.getEvent();
        
        buffer = new StringBuffer();
        // A non-null delimiter starts a grey heading row with month name and year; for example, a
        // Calendar with MONTH 2 prints months[2] followed by its year.
        if ( uiData.getMonthDelimiter() != null )
        {
          buffer.append( "<tr bgcolor=\"" + Utils.getHtmlColor( R.color.app_light_grey, context ) + "\">" );
            buffer.append( "<td colspan=\"2\">" );
            buffer.append( "<font size=\"4\" color=\"white\">" );
              buffer.append( "<b>" );
              buffer.append( months[ uiData.getMonthDelimiter().get( Calendar.MONTH ) ] + " " + uiData.getMonthDelimiter().get( Calendar.YEAR ) );
              buffer.append( "</b>" );
            buffer.append( "</font>" );
            buffer.append( "</td>" );
          buffer.append( "</tr>" );
        }
        
        buffer.append( "<tr bgcolor=\"" + Utils.getHtmlColor( R.color.app_light_blue, context ) + "\">" );
          buffer.append( "<td>" );
          buffer.append( "<font size=\"4\">" );
            buffer.append( "<b>" );
              // event types: 0 = refuel, 1 = service, 2 = other
              switch( event.getType() )
              {
              case Event.EVENT_TYPE_REFUEL:
                buffer.append( context.getResources().getString( R.string.label_tab_refuel ) );
                break;
              case Event.EVENT_TYPE_OTHER:
                buffer.append( HtmlUtils.escape( event.getTypeDescr() ) );
                break;
              case Event.EVENT_TYPE_SERVICE:
                buffer.append( context.getResources().getString( R.string.label_tab_service ) );
                break;
              }
            buffer.append( "</b>" );
          buffer.append( "</font>" );
          buffer.append( "</td>" );
          buffer.append( "<td>" );
          
          // The full-tank label appears only on refuels flagged with FULL_TANK_SET; other types
          // leave this cell empty.
          if ( event.getType() == Event.EVENT_TYPE_REFUEL
            && event.getFullTank() == Constants.FULL_TANK_SET
          )
          {
            buffer.append( context.getResources().getString( R.string.label_full_tank ) );
          }
          
          buffer.append( "</td>" );
        buffer.append( "</tr>" );
        
        buffer.append( "<tr bgcolor=\"" + Utils.getHtmlColor( R.color.app_light_blue, context ) + "\">" );
          buffer.append( "<td><b>" );
            buffer.append( "&nbsp;&nbsp;&nbsp;&nbsp;" );
            buffer.append( uiData.getDateString() );
          buffer.append( "</b></td>" );
          buffer.append( "<td>" );
            buffer.append( context.getResources().getString( R.string.label_odo ) + ": " + "<b>" + uiData.getOdoString() + "</b>" );
          buffer.append( "</td>" );
        buffer.append( "</tr>" );
        
        // The description and gas station row is written for refuels only when at least one of the
        // two is non-empty; both are escaped, so one of them may print as an empty cell.
        if ( event.getType() == Event.EVENT_TYPE_REFUEL
          && ( ( event.getTypeDescr() != null && event.getTypeDescr().length() > 0 )
            || ( event.getGasStation() != null && event.getGasStation().length() > 0 ) ) )
        {
          buffer.append( "<tr bgcolor=\"" + Utils.getHtmlColor( R.color.app_light_blue, context ) + "\">" );
            buffer.append( "<td><b>" );
              buffer.append( "&nbsp;&nbsp;&nbsp;&nbsp;" );
              buffer.append( HtmlUtils.escape( event.getTypeDescr() ) );
              buffer.append( "</b></td>" );
            buffer.append( "<td>" );
              buffer.append("<b>"+HtmlUtils.escape( event.getGasStation() )+"</b>" );
            buffer.append( "</td>" );
          buffer.append( "</tr>" );
        }

        buffer.append( "<tr bgcolor=\"" + Utils.getHtmlColor( R.color.app_light_blue, context ) + "\">" );
        buffer.append( "<td><b>" );
        buffer.append( "&nbsp;&nbsp;&nbsp;&nbsp;" );
        // Refuels show volume and total price as "volume / price"; service and other events have
        // no volume, only the price.
        if ( event.getType() == Event.EVENT_TYPE_REFUEL )
        {
          buffer.append( uiData.getVolumeString() );
          buffer.append( " / " );
          buffer.append( uiData.getPriceString() );
        }
        else
        {
          buffer.append( uiData.getPriceString() );
        }
        buffer.append( "</b></td>" );
        buffer.append( "<td>" );
        // The unit price is shown only for refuels that have one, followed by its difference in
        // parentheses when present.
        if ( event.getType() == Event.EVENT_TYPE_REFUEL
          && uiData.getUnitPriceString() != null )
        {
          buffer.append( "<b>" );
            buffer.append( uiData.getUnitPriceString() );
          buffer.append( "</b>" );
          String diffString = uiData.getUnitPriceDiffString();
          if ( uiData.getUnitPriceDiffString() != null )
          {
            buffer.append( "&nbsp;(<font color=\"" );
              // The colour follows the sign of the difference text: a leading "+" is dark red, "-"
              // is dark green, and anything else, such as an unsigned zero, is grey.
              if( diffString.startsWith("+") )
              {
                buffer.append( Utils.getHtmlColor( R.color.price_red_dark, context ) );
              }
              else
              if( diffString.startsWith("-") )
              {
                buffer.append( Utils.getHtmlColor( R.color.price_green_dark, context ) );
              }
              else
              {
                buffer.append( Utils.getHtmlColor( R.color.app_light_grey, context ) );
              }
              buffer.append( "\">" );
            buffer.append( diffString );
            buffer.append( "</font>)" );
          }
        }
        buffer.append( "</td>" );
        buffer.append( "</tr>" );
        
        // Distance and consumption since the previous event each get their own row only when
        // EventDisplayData supplies a value, with an empty first cell for indentation.
        if ( event.getType() == Event.EVENT_TYPE_REFUEL )
        {
          if ( uiData.getDistString() != null )
          {
            buffer.append( "<tr bgcolor=\"" + Utils.getHtmlColor( R.color.app_light_blue, context ) + "\">" );
              buffer.append( "<td>&nbsp;</td>" );
              buffer.append( "<td>" );
              buffer.append( context.getString( R.string.label_odo_since_previous, uiData.getDistString() ) );
              buffer.append( "</td>" );
            buffer.append( "</tr>" );
          }
          
          if ( uiData.getAvgConsumptionString() != null )
          {
            buffer.append( "<tr bgcolor=\"" + Utils.getHtmlColor( R.color.app_light_blue, context ) + "\">" );
              buffer.append( "<td>&nbsp;</td>" );
              buffer.append( "<td>" );
              buffer.append( context.getString( R.string.label_consumption_since_previous, uiData.getAvgConsumptionString() ) );
              buffer.append( "</td>" );
            buffer.append( "</tr>" );
          }
        }
      
        // The note spans both columns in italics and is escaped; the trailing empty row spaces
        // this event from the next.
        buffer.append( "<tr bgcolor=\"" + Utils.getHtmlColor( R.color.app_light_blue, context ) + "\">" )
          .append( "<td colspan=\"2\">" )
            .append( "<i>" )
            .append( HtmlUtils.escape( event.getNote() ) )
            .append( "</i>" )
          .append( "</td>" )
        .append( "</tr>" )
        .append( "<tr><td></td></tr>" );
      
        // Each event, including any month heading before it, is emitted as one chunk.
        callback.lineOutput( buffer.toString() );
      }
      
      // The footer holds the generation time, an encoding line matching the meta charset in the
      // head, and the app name with its version, then closes table, body and html in the same
      // chunk.
      buffer = new StringBuffer();
      buffer.append( "<tr bgcolor=\"" + Utils.getHtmlColor( R.color.app_blue, context ) + "\">" )
          .append( "<td>" )
            .append( "<font size=\"2\" color=\"white\">" )
              .append( "<b>" )
                .append( context.getResources().getString( R.string.label_stat_generated ) )
              .append( "</b>" )
            .append( "</font>" )
          .append( "</td>" )
          .append( "<td>" )
            .append( "<font size=\"2\" color=\"white\">" )
              .append( "<b>" )
                .append( dateTimeFormat.format( timeOfExport ) )
              .append( "</b>" )
            .append( "</font>" )
          .append( "</td>" )
        .append( "</tr>" )
        .append( "<tr bgcolor=\"" + Utils.getHtmlColor( R.color.app_blue, context ) + "\">" )
          .append( "<td>" )
            .append( "<font size=\"2\" color=\"white\">" )
              .append( "<b>" )
                .append( "text encoding:" )
              .append( "</b>" )
            .append( "</font>" )
          .append( "</td>" )
          .append( "<td>" )
            .append( "<font size=\"2\" color=\"white\">" )
              .append( "<b>" )
                .append( "Unicode (UTF-8)" )
              .append( "</b>" )
            .append( "</font>" )
          .append( "</td>" )
        .append( "</tr>" )
        .append( "<tr bgcolor=\"" + Utils.getHtmlColor( R.color.app_blue, context ) + "\">" )
          .append( "<td>" )
            .append( "<font size=\"2\" color=\"white\">" )
              .append( "<b>" )
                .append( HtmlUtils.escape( context.getResources().getString( R.string.app_name ) ) )
              .append( "</b>" )
            .append( "</font>" )
          .append( "</td>" )
          .append( "<td>" )
            .append( "<font size=\"2\" color=\"white\">" )
              .append( "<b>" )
                .append( Utils.getApplicationVersion( context ) )
              .append( "</b>" )
            .append( "</font>" )
          .append( "</td>" )
        .append( "</tr>" )
        .append( "</table>" )
      .append( "</body>" )
      .append( "</html>" );

      callback.lineOutput( buffer.toString() );
    
  }
}
