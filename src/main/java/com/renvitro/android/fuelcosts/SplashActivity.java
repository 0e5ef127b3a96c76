package com.renvitro.android.fuelcosts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RelativeLayout;

import com.renvitro.android.fuelcosts.alarm.Alarm;
import com.renvitro.android.fuelcosts.file.FileUtils;
import com.renvitro.android.fuelcosts.tools.Constants;
import com.renvitro.android.fuelcosts.tools.Utils;
import com.renvitro.android.fuelcosts.tools.Waiter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * First activity starting after click on application icon, display splash layout and start
 * the next activity in a background thread.
 * 
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // attach layout
        RelativeLayout view = (RelativeLayout) getLayoutInflater().inflate(
            R.layout.activity_splash,
            null);
        setContentView(view);

        // wait in background
        Thread background = new Thread() {
            @Override
            public void run() {
                try {
                    // A short pause on a background thread before the start's work. An
                    // interruption just ends the pause early.
                    Thread.sleep(100); // wait short
                } catch (InterruptedException e) {
                }

                // The migration and the wait run here, so the UI thread stays free. The data is
                // loaded on the UI thread, because its read errors show toasts.
                Waiter w = new Waiter(0);

                // read application settings from preferences
                Preferences pref = Preferences.getInstance(getApplicationContext());

                Intent startingNewActivity;
                long waitTime;
                // The first run goes to the settings with a 3000 ms splash. Other runs go
                // to the main screen with 1000 ms and also record the application version.
                if (pref.getFirstTimeFlag()) {
                    // show startup image longer on the first run
                    waitTime = 3000;
                    startingNewActivity = new Intent(SplashActivity.this,
                        SettingsActivity.class);
                } else {
                    // short wait on other runs
                    waitTime = 1000;
                    startingNewActivity = new Intent(SplashActivity.this,
                        MainActivity.class);
                    
                    // update application version
                    String currentAppVersion = pref.getAppVersion();
                    String newAppVersion = Utils.getApplicationVersion(SplashActivity.this);
                    // The version is written only when it differs from the stored one.
                    if (!currentAppVersion.equals(newAppVersion)) {
                        pref.setAppVersion(newAppVersion);
                    }
                    
                }

                // Runs on every start until the flag is set. It runs before initData so
                // that copied files are in place when the data is loaded.
                if (!pref.getDataMigrationDoneFlag()) {
                    boolean dataMigrationDone = dataMigration(
                        getApplicationContext(),
                        pref);
                    // The extra is present only on the start that attempted migration. It
                    // is false when there was nothing to migrate.
                    startingNewActivity.putExtra("dataMigrated", dataMigrationDone);
                }

                // set alarm manager for auto backup functionality
                Alarm.setAlarmManager(SplashActivity.this);

                // wait given time
                w.forceWait(waitTime); // 3 sec for first run, 1 sec for
                                       // others

                // after this time, load the data and start the next activity on UI thread
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // init application data
                        Shared.initData(SplashActivity.this, true);

                        // start next activity
                        startActivity(startingNewActivity);
                    }
                });
            }
        };

        // start thread
        background.start();
    }

    /**
     * Migrate data from the obsolete application directory to the application specific
     * directory.
     * 
     * @param context Instance of caller context.
     * @param pref Application preferences.
     * 
     * @return true if data was migrated.
     */
    private boolean dataMigration(Context context, Preferences pref) {
        File obsoleteDataDir = new File(Constants.APPLICATION_OBSOLETE_DIR);
        // Without the old directory, the flag is set at once so the check is not repeated.
        if (!obsoleteDataDir.exists()) {
            // nothing to migrate
            pref.setDataMigrationDoneFlag(true);
            return false;
        }

        // data files
        File newDataDir = FileUtils.getApplicationDataDir(context);
        List<File> dataFiles = FileUtils.getFileList(obsoleteDataDir, ".*.csv");
        if (dataFiles != null) {
            for (File f : dataFiles) {
                Log.i("FuelAndCosts", "Copying data " + f.getAbsolutePath() + " to "
                                             + newDataDir.getAbsolutePath());
                // false keeps the source files. An existing file with the same name in the target
                // is overwritten.
                copyFile(f, newDataDir, false);
            }
        }

        // export files
        File obsoleteExportDir = new File(Constants.APPLICATION_OBSOLETE_EXPORT_DIR);
        File newExportDir = FileUtils.getApplicationExportDir(context);
        List<File> exportFiles = FileUtils.getFileList(obsoleteExportDir, ".*.*");
        if (exportFiles != null) {
            for (File f : exportFiles) {
                Log.i("FuelAndCosts", "Copying export " + f.getAbsolutePath() + " to "
                                             + newExportDir.getAbsolutePath());
                copyFile(f, newExportDir, false);
            }
        }

        // backup files
        if (Preferences.getInstance(context).getBackupDirectory() == null
            || Preferences.getInstance(context).getBackupDirectory().equals(
                Constants.APPLICATION_OBSOLETE_INITIAL_BACKUP_DIR)) {
            // Migrates backups only when the backup directory is unset or still the old default. A
            // directory the user chose is left alone.
            File obsoleteBackupDir = new File(Constants.APPLICATION_OBSOLETE_INITIAL_BACKUP_DIR);
            File newBackupDir = FileUtils.getApplicationBackupDir(context);
            List<File> backupFiles = FileUtils.getFileList(obsoleteBackupDir, ".*.zip");
            if (backupFiles != null) {
                for (File f : backupFiles) {
                    Log.i("FuelAndCosts", "Copying backup " + f.getAbsolutePath() + " to "
                                                 + newBackupDir.getAbsolutePath());
                    copyFile(f, newBackupDir, false);
                }
            }
        }

        // auto backup files
        if (Preferences.getInstance(context).getAutoBackupDirectory() == null
            || Preferences.getInstance(context).getAutoBackupDirectory().equals(
                Constants.APPLICATION_OBSOLETE_INITIAL_AUTO_BACKUP_DIR)) {
            File obsoleteAutoBackupDir = new File(
                Constants.APPLICATION_OBSOLETE_INITIAL_AUTO_BACKUP_DIR);
            // Automatic backups go to the same directory as manual backups.
            File newBackupDir = FileUtils.getApplicationBackupDir(context);
            List<File> autoBackupFiles = FileUtils.getFileList(obsoleteAutoBackupDir, ".*.zip");
            if (autoBackupFiles != null) {
                for (File f : autoBackupFiles) {
                    Log.i("FuelAndCosts", "Copying backup " + f.getAbsolutePath() + " to "
                                                 + newBackupDir.getAbsolutePath());
                    copyFile(f, newBackupDir, false);
                }
            }
        }

        // Set even if single copies failed, because copyFile only logs errors. Migration is not
        // retried.
        pref.setDataMigrationDoneFlag(true);
        return true;
    }

    /**
     * Copy file "fromFile" to "toDir" directory.
     * 
     * @param fromFile Source file.
     * @param toDir Destination directory.
     * @param deleteFromFile If true, fromFile is deleted.
     */
    private void copyFile(File fromFile, File toDir, boolean deleteFromFile) {

        InputStream in = null;
        OutputStream out = null;
        try {
            // The copy keeps the source file name inside the target directory.
            File toFile = new File(toDir, fromFile.getName());
            in = new FileInputStream(fromFile);
            out = new FileOutputStream(toFile);

            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();

            // The source is deleted only after the copy has finished without an exception.
            if (deleteFromFile) {
                fromFile.delete();
            }

        } catch (IOException e) {
            // The failure is only logged, and the caller is not told.
            Log.i("FuelAndCosts", "Copy failed", e);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
            }
        }
    }

}
