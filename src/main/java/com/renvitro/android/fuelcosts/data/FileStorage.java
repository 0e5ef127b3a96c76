/*
 * Persists the app's vehicles, per-vehicle events and scheduled events as CSV text files in the
 * directory given by FileUtils.getApplicationDataDir, and reads them back row by row. Bulk writers
 * serialize each item with CSVSerialize into a .tmp file and then rename it over the target, while
 * the single-item writers append straight to the target file. Readers hand each non-empty parsed
 * row, with the reader's line number, to a CSVReadCallback, and return quietly when the file does
 * not exist. Event files are per vehicle, named by putting the vehicle index in place of #VID# in
 * Constants.EVENTS_STORAGE_FILE, so writing, appending, reading and removing must use the same
 * index.
 */
package com.renvitro.android.fuelcosts.data;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import com.renvitro.android.fuelcosts.Preferences;
import com.renvitro.android.fuelcosts.exception.OperationFailedException;
import com.renvitro.android.fuelcosts.file.FileUtils;
import com.renvitro.android.fuelcosts.tools.CSVReader;
import com.renvitro.android.fuelcosts.tools.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class FileStorage {

    /**
     * Context used only to locate the data directory; set once in the constructor.
     */
    Context applicationContext;

    public FileStorage(Context ctx){
        applicationContext = ctx;
    }

    /**
     * Creates All necessary directories
     *
     * @param ctx
     */
    public void initDirectories(Context ctx) {
        Context context = ctx.getApplicationContext();

        Preferences pref = Preferences.getInstance(context);
        // Creating directories
        File backupDir;
        // A backup path stored in Preferences takes precedence; otherwise the app's default backup
        // directory is used.
        if (pref.getBackupDirectory() != null) {
            backupDir = new File(pref.getBackupDirectory());
        }
        else{
            backupDir = FileUtils.getApplicationBackupDir(context);
        }
        backupDir.mkdirs();

        File autoBackupDir;
        if (pref.getAutoBackupDirectory() != null) {
            autoBackupDir = new File(pref.getAutoBackupDirectory());
        }
        else{
            // The auto-backup fallback is the same default backup directory as above, so with
            // neither preference set both resolve to one directory.
            autoBackupDir = FileUtils.getApplicationBackupDir(context);
        }
        autoBackupDir.mkdirs();

        // The export directory always comes from FileUtils and has no preference override.
        File exportDir = FileUtils.getApplicationExportDir(context);
        exportDir.mkdirs();

    }

    /**
     * Storing vehicles to disk (overwrites disk storage)
     * Writes on temporal file and then moves to the target location
     *
     * @param iter
     * @throws OperationFailedException
     */
    public void writeVehicles(Iterator<Vehicle> iter) throws OperationFailedException {
        // Declared outside the try so the finally block can close the stream if any step throws.
        FileOutputStream out = null;
        try {
            File fileDir = FileUtils.getApplicationDataDir(applicationContext);
            String vehicleFile = Constants.VEHICLE_STORAGE_FILE;
            // Rows go to the .tmp file first, so the existing vehicle file stays intact until the
            // rename below replaces it.
            File outputFile = new File(fileDir, vehicleFile + ".tmp");
            outputFile.createNewFile();
            // createNewFile returns false when the file already exists, so success is judged by
            // isFile; a leftover .tmp is reused and truncated when the FileOutputStream opens it.
            if (!outputFile.isFile()) {
                Log.e("FuelAndCosts", "Error creating vehicle storage tmp file " + vehicleFile + ".tmp");
                throw new OperationFailedException("Error creating vehicle storage tmp file " + vehicleFile + ".tmp");
            }
            out = new FileOutputStream(outputFile);
            OutputStreamWriter ow = new OutputStreamWriter(out);
            // One line per vehicle; an empty iterator yields an empty file that still replaces the
            // old one.
            while (iter.hasNext()) {
                CSVSerializable entity = iter.next();
                String row = entity.CSVSerialize();
                ow.append(row);
                ow.append("\n");
            }
            // Closing the writer flushes its buffered characters before the rename, so the target
            // receives the complete content.
            ow.close();
            out.close();
            File target = new File(fileDir, vehicleFile);
            // renameTo reports failure by returning false rather than throwing, so the result is
            // checked and turned into an exception; the .tmp file is left behind in that case.
            if (!outputFile.renameTo(target)) {
                Log.e("FuelAndCosts", "Error moving vehicle storage tmp file to " + vehicleFile);
                throw new OperationFailedException("Error moving vehicle storage tmp file to the target " + vehicleFile);
            }
        } catch (OperationFailedException ofe) {
            // Rethrown unchanged so its specific message is not replaced by the generic one below.
            throw ofe;
        } catch (Exception e) {
            // Any other exception, from I/O or from CSVSerialize, is logged with its stack trace
            // and wrapped with a generic message.
            Log.e("FuelAndCosts", "Error writing vehicle file: ", e);
            throw new OperationFailedException("Error writing vehicle file");
        } finally {
            // Close errors here are ignored so they cannot replace the exception already in
            // flight.
            try { if (out != null) out.close(); } catch (IOException ioe) { }
        }
    }

    /**
     * Reading stored vehicle lines and passing each non-empty row to the callback
     *
     * @param cb
     * @throws OperationFailedException
     */
    public void readVehicles(CSVReadCallback cb) throws OperationFailedException {
        // Created before the try so the finally block can always reach it.
        CSVReader reader = new CSVReader();
        try {
            File fileDir = FileUtils.getApplicationDataDir(applicationContext);
            String vehicleFile = Constants.VEHICLE_STORAGE_FILE;
            File inputFile = new File(fileDir, vehicleFile);
            // No file means nothing is stored yet: the callback is never called and no error is
            // raised.
            if (!inputFile.isFile()) {
                return;
            }
            FileInputStream in = new FileInputStream(inputFile);
            reader.init(in, Constants.DATA_CSV_SEPARATOR);
            List<String> row = reader.getNextRow();
            // getNextRow returns null at end of input; empty rows are skipped rather than passed
            // on.
            while (row != null) {
                if (!row.isEmpty()) {
                    // The callback receives the row's fields together with the reader's current
                    // line number.
                    cb.readCSVLine(row, reader.getLineNum());
                }
                row = reader.getNextRow();
            }
            reader.close();
        } catch (OperationFailedException ofe) {
            // An OperationFailedException thrown by the callback propagates as is; other errors
            // below get their localized message appended.
            throw ofe;
        } catch (Exception e) {
            Log.e("FuelAndCosts", "Error reading vehicle file: ", e);
            throw new OperationFailedException("Error reading vehicle file:" + e.getLocalizedMessage());
        } finally {
            // Runs after the close above as well, so a successful read closes the reader twice.
            reader.close();
        }
    }

    /**
     * Storing events to disk (overwrites disk storage to specific vehicle)
     * Writes on temporal file and then moves to the target location
     *
     * @param events
     * @throws OperationFailedException
     */
    public void writeEvents(SparseArray<LinkedList<Event>> events, long vehicleIndex) throws OperationFailedException {
        // Declared outside the try so the finally block can close it on failure.
        FileOutputStream out = null;
        try {
            String eventFile = Constants.EVENTS_STORAGE_FILE;
            // #VID# has no regex metacharacters, so replaceAll swaps every occurrence for the
            // decimal index; index 12 puts 12 where #VID# was.
            eventFile = eventFile.replaceAll("#VID#", String.valueOf(vehicleIndex));
            String tempEventFile = eventFile + ".tmp";
            File fileDir = FileUtils.getApplicationDataDir(applicationContext);
            File outputFile = new File(fileDir, tempEventFile);
            outputFile.createNewFile();
            if (!outputFile.isFile()) {
                Log.e("FuelAndCosts", "Error creating event storage file " + tempEventFile);
                throw new OperationFailedException("Error creating event storage file" + tempEventFile);
            }
            out = new FileOutputStream(outputFile);
            OutputStreamWriter ow = new OutputStreamWriter(out);
            // SparseArray.valueAt walks the lists in ascending key order and each list keeps its
            // own order, so the file is all lists concatenated.
            for (int i = 0; i < events.size(); i++) {
                LinkedList<Event> yearEvents = events.valueAt(i);
                for (Event e : yearEvents) {
                    String row = e.CSVSerialize();
                    ow.append(row);
                    ow.append("\n");
                }
            }
            ow.close();
            out.close();
            File target = new File(fileDir, eventFile);
            // As with vehicles, a false renameTo becomes an exception and leaves the .tmp file in
            // place.
            if (!outputFile.renameTo(target)) {
                Log.e("FuelAndCosts", "Error moving event storage tmp file to " + eventFile);
                throw new OperationFailedException("Error moving event storage tmp file to the target " + eventFile);
            }
        } catch (OperationFailedException ofe) {
            throw ofe;
        } catch (Exception e) {
            Log.e("FuelAndCosts", "Error writing event file: ", e);
            throw new OperationFailedException("Error writing event file");
        } finally {
            try { if (out != null) out.close(); } catch (IOException ioe) { }
        }
    }

    /**
     * Appends a single event to the event file of its vehicle
     *
     * @param e
     * @throws OperationFailedException
     */
    public void writeEvent(Event e) throws OperationFailedException {
        FileWriter out = null;
        try {
            // Appends directly without the temp-file step, so this writes into the vehicle's live
            // event file.
            String eventFile = Constants.EVENTS_STORAGE_FILE;
            eventFile = eventFile.replaceAll("#VID#", String.valueOf(e.getVehicleIndex()));
            File fileDir = FileUtils.getApplicationDataDir(applicationContext);
            File outputFile = new File(fileDir, eventFile);
            // On a vehicle's first event this creates the empty file; later it is a no-op and
            // isFile confirms a regular file exists.
            outputFile.createNewFile();
            if (!outputFile.isFile()) {
                Log.e("FuelAndCosts", "Error creating event storage file " + eventFile);
                throw new OperationFailedException("Error creating event storage file " + eventFile);
            }
            // true opens in append mode, so existing rows are kept and the new row is added at the
            // end.
            out = new FileWriter(outputFile, true);
            String row = e.CSVSerialize();
            out.write(row);
            out.write("\n");
            out.flush();
            out.close();
        } catch (OperationFailedException ofe) {
            throw ofe;
        } catch (Exception ex) {
            Log.e("FuelAndCosts", "Error writing event file: ", ex);
            throw new OperationFailedException("Error writing event file");
        } finally {
            try { if (out != null) out.close(); } catch (IOException ioe) { }
        }
    }

    /**
     * Reading events of a vehicle from file and passing each non-empty row to the callback
     * @param cb
     * @param vehicleIndex
     * @throws OperationFailedException
     */
    public void readEvents(CSVReadCallback cb, long vehicleIndex) throws OperationFailedException {
        CSVReader reader = new CSVReader();
        try {
            String eventFile = Constants.EVENTS_STORAGE_FILE;
            eventFile = eventFile.replaceAll("#VID#", String.valueOf(vehicleIndex));
            File fileDir = FileUtils.getApplicationDataDir(applicationContext);
            File inputFile = new File(fileDir, eventFile);
            // A vehicle with no event file simply produces no callbacks.
            if (!inputFile.isFile()) {
                return;
            }
            FileInputStream in = new FileInputStream(inputFile);
            reader.init(in, Constants.DATA_CSV_SEPARATOR);
            List<String> row = reader.getNextRow();
            while (row != null) {
                if (!row.isEmpty()) {
                    cb.readCSVLine(row, reader.getLineNum());
                }
                row = reader.getNextRow();
            }
            reader.close();
        } catch (OperationFailedException ofe) {
            throw ofe;
        } catch (Exception e) {
            Log.e("FuelAndCosts", "Error reading event file: ", e);
            throw new OperationFailedException("Error reading event file:" + e.getLocalizedMessage());
        } finally {
            reader.close();
        }
    }

    /**
     * Removes stored events
     * @param vehicleIndex
     */
    public void removeEvents(long vehicleIndex) throws OperationFailedException {
        String eventFile = Constants.EVENTS_STORAGE_FILE;
        eventFile = eventFile.replaceAll("#VID#", String.valueOf(vehicleIndex));
        File fileDir = FileUtils.getApplicationDataDir(applicationContext);
        File outputFile = new File(fileDir, eventFile);
        // A missing file is not an error; the boolean result of delete is not checked.
        if (!outputFile.isFile()) {
            return;
        }
        outputFile.delete();
    }

    /**
     * Storing scheduled events to disk (overwrite)
     * Writes on temporal file and then moves to the target location
     *
     * @param events
     * @throws OperationFailedException
     */
    public void writeScheduledEvents(LinkedList<ScheduledEvent> events) throws OperationFailedException {
        FileOutputStream out = null;
        try {
            // One scheduled-events file serves all vehicles, so no index is substituted into the
            // name.
            String eventFile = Constants.SCHEDULED_EVENTS_STORAGE_FILE;
            String tempEventFile = eventFile + ".tmp";
            File fileDir = FileUtils.getApplicationDataDir(applicationContext);
            File outputFile = new File(fileDir, tempEventFile);
            outputFile.createNewFile();
            if (!outputFile.isFile()) {
                Log.e("FuelAndCosts", "Error creating scheduled events storage tmp file " + tempEventFile);
                throw new OperationFailedException("Error creating scheduled events storage tmp file " + tempEventFile);
            }
            out = new FileOutputStream(outputFile);
            OutputStreamWriter ow = new OutputStreamWriter(out);
            for (ScheduledEvent se : events) {
                String row = se.CSVSerialize();
                ow.append(row);
                ow.append("\n");
            }
            ow.close();
            out.close();
            File target = new File(fileDir, eventFile);
            if (!outputFile.renameTo(target)) {
                Log.e("FuelAndCosts", "Error moving scheduled events storage tmp file to " + eventFile);
                throw new OperationFailedException("Error moving scheduled events storage tmp file to the target " + eventFile);
            }
        } catch (OperationFailedException ofe) {
            // Unlike the other writers, this one logs the exception before rethrowing it.
            Log.e("FuelAndCosts", "OperationFailedException while writing scheduled events file: ", ofe);
            throw ofe;
        } catch (Exception e) {
            Log.e("FuelAndCosts", "Error writing scheduled events file: ", e);
            throw new OperationFailedException("Error writing scheduled events file");
        } finally {
            try { if (out != null) out.close(); } catch (IOException ioe) { }
        }
    }

    /**
     * Storing scheduled event to disk
     * @param e
     * @throws OperationFailedException
     */
    public void writeScheduledEvent(ScheduledEvent e) throws OperationFailedException {
        FileWriter out = null;
        try {
            File fileDir = FileUtils.getApplicationDataDir(applicationContext);
            File outputFile = new File(fileDir, Constants.SCHEDULED_EVENTS_STORAGE_FILE);
            outputFile.createNewFile();
            if (!outputFile.isFile()) {
                Log.e("FuelAndCosts", "Error creating scheduled events storage file schedules.csv");
                throw new OperationFailedException("Error creating scheduled events storage file");
            }
            // Append mode keeps existing scheduled events and adds this one as the last line.
            out = new FileWriter(outputFile, true);
            String row = e.CSVSerialize();
            out.write(row);
            out.write("\n");
            out.close();
        } catch (OperationFailedException ofe) {
            throw ofe;
        } catch (Exception ex) {
            Log.e("FuelAndCosts", "Error writing scheduled events file: ", ex);
            throw new OperationFailedException("Error writing scheduled events file");
        } finally {
            try { if (out != null) out.close(); } catch (IOException ioe) { }
        }
    }

    /**
     * Reading stored scheduled event lines and passing each non-empty row to the callback
     *
     * @param cb
     * @throws OperationFailedException
     */
    public void readScheduledEvents(CSVReadCallback cb) throws OperationFailedException {
        CSVReader reader = new CSVReader();
        try {
            File fileDir = FileUtils.getApplicationDataDir(applicationContext);
            File inputFile = new File(fileDir, Constants.SCHEDULED_EVENTS_STORAGE_FILE);
            // No file means no callbacks and no error.
            if (!inputFile.isFile()) {
                return;
            }
            FileInputStream in = new FileInputStream(inputFile);
            reader.init(in, Constants.DATA_CSV_SEPARATOR);
            List<String> row = reader.getNextRow();
            while (row != null) {
                if (!row.isEmpty()) {
                    cb.readCSVLine(row, reader.getLineNum());
                }
                row = reader.getNextRow();
            }
            reader.close();
        } catch (OperationFailedException ofe) {
            throw ofe;
        } catch (Exception e) {
            Log.e("FuelAndCosts", "Error reading scheduled events file: ", e);
            throw new OperationFailedException("Error reading scheduled events file:" + e.getLocalizedMessage());
        } finally {
            reader.close();
        }
    }

}
