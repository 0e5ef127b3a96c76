package com.renvitro.android.fuelcosts.file;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.renvitro.android.fuelcosts.exception.OperationFailedException;
import com.renvitro.android.fuelcosts.tools.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * FileUtils contains a number of static methods for manipulating
 * files and directories.
 * 
 */
public class FileUtils {

	/**
	 * Only allow files matching filter pattern
	 * Possibile filters are: "*.*" for all files 
	 * or a regular expression the file name has to match
	 */
	public static final String FILTER_ALLOW_ALL = "*.*";

	/**
	 * Size of buffer for zipping and unzipping files.
	 */
	private final static int BUFFER = 2048;
	
	/**
	 * Method checks if specified file matches filter.
	 * @param f File to check
	 * @param filter Filter to be applied (regular expression)
	 */
	public static boolean accept(File f, String filter) {
		// "*.*" is not a valid regular expression. It must be caught here, before Pattern.compile
		// would throw.
		if (filter.compareTo(FILTER_ALLOW_ALL) == 0) {
			return true;
		}
		// Create a Pattern object
		Pattern pattern = Pattern.compile(filter);
		// Directories always pass, so navigation still works under any filter.
		if (f.isDirectory()) {
			return true;
		}
		else if (pattern.matcher(f.getName()).matches()) {
			return true;
		}

		return false;
	}

	public static long 
		getLastModifiedForFileList(List<File> fileList) {
		// An empty list returns 0.
		long lastModified = 0;
		for (File file : fileList) {
    		lastModified = Utils.getMax(file.lastModified(), lastModified);
    	}
		
		return lastModified;
	}

	/**
	 * Get file list for under specified directory matching
	 * given filter.
	 * 
	 * @param dir Directory to search in
	 * @param filter Filter to be applied (regular expression)
	 * @return List with files or null in case of failure to read directory
	 */
	public static List<File> getFileList(File dir, String filter) {
		// A null directory returns null, the same as an unreadable one. An empty list only means
		// nothing matched.
		if (dir == null) {
			return null;
		}
		// Create list with files
		//
		List<File> fileList = new ArrayList<File>();
		// Create a Pattern object
		Pattern pattern = Pattern.compile(filter);

		File[] files = dir.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				// Now create matcher object.
				Matcher m = pattern.matcher(file.getName());
				// Only regular files in this directory are listed. Subdirectories are neither
				// returned nor searched.
				if (file.isFile() && m.matches())
				fileList.add(file);
			}

			return fileList;
		}

		return null;
	}

	/**
	 * Method to clear directory based on specific filter.
	 * Regular expression is used for filtering.
	 * 
	 * @param dir Directory to clear
	 * @param filter Filter to be applied (regular expression)
	 */
	public static void clearDir(File dir, String filter) {
		// Create a Pattern object
		Pattern pattern = Pattern.compile(filter);
		File[] files = dir.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				// Now create matcher object.
				Matcher m = pattern.matcher(file.getName());
				// Deletes only matching regular files at the top level. Subdirectories are never
				// touched.
				if (file.isFile() && m.matches())
				file.delete();
			}
		}
	}

	/**
	 * Zip given file set.
	 * 
	 * @param fileList List of files to be zipped
	 * @param zipDir Directory containing zip file
	 * @param zipFile Name of zip file
	 */
	public static void zip(
			List<File> fileList, 
			File zipDir, 
			String zipFile) throws OperationFailedException {		
		ZipOutputStream out = null;
		BufferedInputStream origin = null;
		try  { 
			File outFile = new File(zipDir, zipFile);
			// If the file already exists, createNewFile leaves it, and the stream below overwrites
			// it from the start.
			outFile.createNewFile();
			FileOutputStream dest = new FileOutputStream(outFile);
			out = 
					new ZipOutputStream(new BufferedOutputStream(dest));

			byte data[] = new byte[BUFFER];

			for (int i = 0; i < fileList.size(); i++) {
				File file = fileList.get(i);
				FileInputStream fi = new FileInputStream(file);
				origin = 
						new BufferedInputStream(fi, BUFFER);

				// Entries use the bare file name only. Two files with the same name in different
				// directories fail as a duplicate entry.
				ZipEntry entry = new ZipEntry(file.getName());
				out.putNextEntry(entry);
				int count;

				while((count = origin.read(data, 0, BUFFER)) != -1) {
					out.write(data, 0, count);
				}
				origin.close();
			}

			out.close();  
		} 
		catch(Exception e) {
			Log.e("FuelAndCosts", "zip exception", e);
			// The cause is kept, so callers can see the original I/O error.
			throw new OperationFailedException(e);
		}    
		finally {
			try { if (origin != null) origin.close(); } catch (IOException e) { }
			try { if (out != null) out.close(); } catch (IOException e) { }
		}
	}

	/**
	 * Unzip given file to specified location.
	 * 
	 * @param zipFileName Name of zip file
	 * @param fromDir Directory containing zip file
	 * @param toDir Directory to put files to
	 */
	public static void unzip(String zipFileName, File fromDir, File toDir) 
			throws OperationFailedException {
		ZipInputStream zipinputstream = null;
		ZipEntry zipentry;
		FileOutputStream fileoutputstream = null;

		try {
			zipinputstream = 
					new ZipInputStream(new FileInputStream(
							new File(fromDir, zipFileName)));

			zipentry = zipinputstream.getNextEntry();
			while (zipentry != null) {   
				//for each entry to be extracted
				int n;
				String entryName = zipentry.getName();

				// Skip entries that would be written outside target directory
				File outFile = new File(toDir, entryName);
				// The separator is appended so a sibling such as "/data/outX" does not pass as
				// inside "/data/out". An entry like "../a" resolves outside and is skipped.
				if (!outFile.getCanonicalPath().startsWith(
						toDir.getCanonicalPath() + File.separator)) {
					zipinputstream.closeEntry();
					zipentry = zipinputstream.getNextEntry();
					continue;
				}

				// Entries are written straight into toDir. No parent directories are created for
				// nested paths.
				fileoutputstream = 
						new FileOutputStream(outFile);             

				while ((n = zipinputstream.read()) != -1)
					fileoutputstream.write(n);           

				zipinputstream.closeEntry();
				fileoutputstream.close();    
				zipentry = zipinputstream.getNextEntry();

			}//while           

			zipinputstream.close();
		}
		catch (Exception e) {
			Log.e("FuelAndCosts", "unzip exception", e);
			// The original exception is only logged. The thrown exception carries no cause.
			throw new OperationFailedException();
		}
		finally {
			try { if (fileoutputstream != null) fileoutputstream.close(); } catch (IOException e) { }
			try { if (zipinputstream != null) zipinputstream.close(); } catch (IOException e) { }
		}
	}

	/**
	 * Returns  FileOutputStream for requested file name. It is user's
	 * responsibility to close stream after use.
	 * 
	 * @param toDir Directory to store file in.
	 * @param fileName Name of created file to write data to
	 * @return File stream object
	 * @throws OperationFailedException if file cannot be created
	 */
	public static FileOutputStream getFileForWriting(File toDir, String fileName)
			throws OperationFailedException {
		// Create output file
		try {
			File outputFile = new File(toDir, fileName);
			// An existing file is kept and then truncated by the stream. A directory with this
			// name fails the isFile check.
			outputFile.createNewFile();
			if(outputFile.isFile()) {
				return new FileOutputStream(outputFile);
			}
			else { 
				Log.e("FuelAndCosts", "Error creating output file " + fileName);
				// This is caught below and thrown again with the same message.
				throw new OperationFailedException("Error creating output file");
			}
		} catch (Exception e) {
			Log.e("FuelAndCosts", "Error creating output file " + fileName);
			throw new OperationFailedException(e.getMessage());
		} 
	}

	/**
	 * Get application specific directory for the storage
	 * of data like backup files or exported data.
	 * 
	 * @return Directory for application data files
	 */
	public static File getApplicationDataDir(Context context) {
		return context.getExternalFilesDir(null);
	}

	/**
	 * Get application specific directory for the storage
	 * of automatically created backup files.
	 * 
	 * @return Directory for automatically created backup files
	 */
	public static File getApplicationBackupDir(Context context) {
		// DIRECTORY_DOCUMENTS exists only from KitKat. Older versions use the same folder name as
		// a literal.
		if (Build.VERSION.SDK_INT >= 
				Build.VERSION_CODES.KITKAT)
			return context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
		else
			return context.getExternalFilesDir("Documents");
	}

	/**
	 * Get application specific directory for the storage of user
	 * shared exported files.
	 * 
	 * @return Directory for exported files
	 */
	public static File getApplicationExportDir(Context context) {
		// This resolves to the same directory as getApplicationBackupDir.
		if (Build.VERSION.SDK_INT >= 
				Build.VERSION_CODES.KITKAT)
			return context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
		else
			return context.getExternalFilesDir("Documents");
	}
	
	/**
	 * Get application specific directory for the storage of user
	 * shared files like update of application.
	 * 
	 * @return Root directory for downloaded files
	 */
	public static File getApplicationDownloadsDir(Context context) {
		return context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
	}

	/**
	 * Get URI compatible with FileProvider
	 * 
	 * @return URI compatible with FuelAndCosts provider
	 */
	public static Uri getUriForFile(Context context, File file) {
		// The authority must match the FileProvider declared by the app. Files outside its
		// configured paths throw IllegalArgumentException.
		return FileProvider.getUriForFile(context, 
				"com.renvitro.android.fuelcosts.provider", file);
				
	}
}
