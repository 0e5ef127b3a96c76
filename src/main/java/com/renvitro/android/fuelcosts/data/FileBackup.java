/*
 * Packs the app's CSV data files into a timestamped zip in a working directory and restores them
 * from such a zip. The current zip name is shared state: backupToZipFile, saveZipFile or
 * restoreFromZipFile(String) set it, and getContent, removeZipFile, restoreFromZipFile() and
 * getZipFileNameWithPath read it, so one of the setters has to run first. A restore first clears
 * the existing CSV files, then unpacks the archive and resets the selected vehicle.
 */
package com.renvitro.android.fuelcosts.data;

import android.content.Context;

import com.renvitro.android.fuelcosts.Preferences;
import com.renvitro.android.fuelcosts.exception.OperationFailedException;
import com.renvitro.android.fuelcosts.file.FileUtils;
import com.renvitro.android.fuelcosts.tools.Constants;
import com.renvitro.android.fuelcosts.tools.Utils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FileBackup
{
  private Context context;
  private String dateLabel;
  private String zipFileName;
  private File workingDir;
  
  public FileBackup( Context context, String workingDir )
  {
    this( context, new File( workingDir ) );
  }
  
  public FileBackup( Context context, File workingDir )
  {
    this.context = context;
    this.workingDir = workingDir;
  }
  
  /**
   * Names the archive fcbkp_ plus a yyMMdd_HHmmss timestamp and derives dateLabel from the same
   * instant. When there are no CSV files, it returns after setting both without creating an
   * archive.
   */
  public void backupToZipFile() throws OperationFailedException
  {
    Date nowDate = new Date();
    
    SimpleDateFormat sdf = new SimpleDateFormat( "yyMMdd_HHmmss" );
    zipFileName = "fcbkp_" + sdf.format( nowDate ) + ".zip";
    
    dateLabel = getDateLabel( nowDate, context );
    
    List<File> files = FileUtils.getFileList( FileUtils.getApplicationDataDir( context.getApplicationContext() ), ".*.csv" );
    if ( files == null || files.size() == 0 )
      return;
    
    FileUtils.zip( files, workingDir, zipFileName );
  }
  
  public byte[] getContent() throws IOException
  {
    File file = new File( workingDir, zipFileName );
    // Reads the whole archive into memory in one array, sized from the file length.
    byte[] payload = new byte[ (int) file.length() ];
    
    DataInputStream dis = new DataInputStream( new FileInputStream( file ) );
    dis.readFully( payload );
    dis.close();
    
    return payload;
  }
  
  public void removeZipFile()
  {
    File file = new File( workingDir, zipFileName );
    file.delete();
  }
  
  public void saveZipFile( String fileName, byte[] payload ) throws IOException
  {
    FileOutputStream fos = new FileOutputStream( new File( workingDir, fileName ) );
    try {
      fos.write( payload );
    } finally {
      fos.close();
    }
    
    // The name is recorded only after the write and close succeed, so a later restore or
    // getContent uses the saved file.
    zipFileName = fileName;
  }
  
  public void restoreFromZipFile() throws OperationFailedException
  {
    // Clearing first keeps CSV files that are not in the archive from surviving the restore.
    FileUtils.clearDir( FileUtils.getApplicationDataDir( context.getApplicationContext() ), ".*.csv" );
    FileUtils.unzip( zipFileName, workingDir, FileUtils.getApplicationDataDir( context.getApplicationContext() ) );
    
    // After a restore, the selection is set to undefined so that a stored index is not applied to
    // the replaced vehicle list.
    Preferences.getInstance( context.getApplicationContext() ).setSelectedVehicleIndex( Constants.VEHICLE_UNDEFINED );
  }
  
  public void restoreFromZipFile( String fileName ) throws OperationFailedException
  {
    zipFileName = fileName;
    restoreFromZipFile();
  }
  
  public String getDateLabel()
  {
    return dateLabel;
  }
  
  public String getZipFileName()
  {
    return zipFileName;
  }
  
  public String getZipFileNameWithPath()
  {
    return workingDir + File.separator + zipFileName;
  }
  
  private static String getDateLabel( Date date, Context context )
  {
    return (Utils.getDateTimeString(context.getApplicationContext(), date ));
  }
  
  /**
   * Accepts a full path and parses only its file name.
   */
  public static String getDateLabel( String zipFileName, Context context )
  {
    File f = new File( zipFileName );
    return parseDateLabel( f.getName(), context );
  }
  
  public static String parseDateLabel( String fileName, Context context )
  {
    // skip the "fcbkp_" prefix before parsing the timestamp
    SimpleDateFormat sdf = new SimpleDateFormat( "yyMMdd_HHmmss" );
    // Parsing starts at position 6, and with a ParsePosition SimpleDateFormat returns null instead
    // of throwing when the text does not match, so that null is what reaches getDateLabel.
    Date d = sdf.parse( fileName, new ParsePosition( 6 ) );
    
    return getDateLabel( d, context );
  }
}
