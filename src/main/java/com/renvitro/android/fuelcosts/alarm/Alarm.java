package com.renvitro.android.fuelcosts.alarm;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.renvitro.android.fuelcosts.Preferences;
import com.renvitro.android.fuelcosts.R;
import com.renvitro.android.fuelcosts.SchedulerActivity;
import com.renvitro.android.fuelcosts.SettingsActivity;
import com.renvitro.android.fuelcosts.data.FileBackup;
import com.renvitro.android.fuelcosts.data.ScheduledEventList;
import com.renvitro.android.fuelcosts.exception.OperationFailedException;
import com.renvitro.android.fuelcosts.file.FileUtils;
import com.renvitro.android.fuelcosts.service.AutoBackupResponse;
import com.renvitro.android.fuelcosts.service.BackgroundService;
import com.renvitro.android.fuelcosts.tools.Constants;
import com.renvitro.android.fuelcosts.tools.Utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Receives and handles the recurring alarm of the app<br />
 * <br />
 * Performs the following actions:<br />
 * 1. Displays notifications of scheduled events<br />
 * 2. If auto-backup is turned on creates the backup .zip file and sends it via the selected channels<br />
 */
public class Alarm extends BroadcastReceiver {

    private static final boolean WRITE_LOG = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        Preferences prefs = Preferences.getInstance(context.getApplicationContext());

        int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // The alarm runs every hour, so any run between midnight and 6:59 does nothing at all.
        if ( currentHour < Constants.ALARM_MIN_HOUR ) {
            // No actions before 7am
            return;
        }

        // Set language used
        SettingsActivity.setLocale(context);

        // Generate notifications for scheduled events
        this.generateSchedulerNotifications(context, prefs, null);
        // Generate auto-backup zipFile
        this.generateAutoBackupFile(context, prefs, null);
        // Send it via selected channels
        this.sendAutoBackup(context, prefs, null);
    }

    /**
     * Generates automatic backup zipFile if auto backup is enabled and new data available<br />
     * If zipFile is created sets notification message
     * @param context Context
     * @param prefs Preferences instance
     * @param writer FileWriter
     */
    private void generateAutoBackupFile(Context context, Preferences prefs, FileWriter writer) {
        int autoBackup = prefs.getAutoBackup();
        if (autoBackup == Constants.AUTO_BACKUP_OFF) {
            this.writeLog(writer, "generateAutoBackupFile", "auto backup is OFF");
            return;
        }

        Calendar now = Calendar.getInstance();

        try {
            // Check if called today already - don't do backup every hour in a day
            Calendar lastAutoBackup = Calendar.getInstance();
            lastAutoBackup.setTimeInMillis(prefs.getAutoBackupLastCalled());
            // The alarm fires hourly, so this limits the backup check to one run per day.
            if (now.get(Calendar.DAY_OF_YEAR) == lastAutoBackup.get(Calendar.DAY_OF_YEAR)) {
                this.writeLog(writer, "generateAutoBackupFile", "already executed today");
                // InterruptedException is only used as an early exit. It skips the backup but
                // still reaches the finally block, so the check time is recorded and old zip files
                // are still pruned.
                throw new InterruptedException();
            }

            // If weekly, check if it is Monday, if monthly, check if it is 1st of the month
            if (prefs.getAutoBackup() == Constants.AUTO_BACKUP_WEEKLY && now.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
                this.writeLog(writer, "generateAutoBackupFile", "not on monday");
                throw new InterruptedException();
            } else if (prefs.getAutoBackup() == Constants.AUTO_BACKUP_MONTHLY && now.get(Calendar.DAY_OF_MONTH) != 1) {
                this.writeLog(writer, "generateAutoBackupFile", "not first day of month");
                throw new InterruptedException();
            }

            // Get last-modified date for *.csv files in the application data directory
            long lastCsvModified = 0;
            List<File> csvFiles = FileUtils.getFileList(FileUtils.getApplicationDataDir(context.getApplicationContext()), ".*.csv");
            if (csvFiles != null && csvFiles.size() > 0) {
                lastCsvModified = FileUtils.getLastModifiedForFileList(csvFiles);
            }

            long lastBackupTime = prefs.getAutoBackupLastCeated();
            // A backup is made only when some csv file is newer than the stored time. With no csv
            // files, lastCsvModified stays 0 and nothing is backed up.
            if (lastCsvModified != 0 && lastBackupTime < lastCsvModified) {
                // Do backup
                boolean errorOccurred = false;
                FileBackup fileBackup = null;
                String zipFileName = null;
                String returnMessage = null;
                String errorMessage = null;
                try {
                    // A configured directory takes precedence over the app's default backup
                    // directory. The history cleanup below uses the same rule.
                    if (prefs.getAutoBackupDirectory() != null) {
                        fileBackup = new FileBackup(context, prefs.getAutoBackupDirectory());
                    } else {
                        fileBackup = new FileBackup(context, FileUtils.getApplicationBackupDir(context.getApplicationContext()));
                    }
                    fileBackup.backupToZipFile();
                    zipFileName = fileBackup.getZipFileName();
                    returnMessage = context.getResources().getString(R.string.msg_data_auto_backup_last_info, zipFileName, Utils.getDateTimeString(context.getApplicationContext(), new Date()));
                    // Set preferences - zipFile to send
                    prefs.setAutoBackupFile(fileBackup.getZipFileNameWithPath());
                    // Error counts share one encoding for both channels. -1 means a new file is
                    // waiting for its first send, 1 and 2 count failed tries, and 0 means nothing
                    // is pending. The send task only sends on a channel whose count is -1, 1 or 2.
                    prefs.setAutoBackupEmailErrorCount(-1);
                    prefs.setAutoBackupCloudErrorCount(-1);
                    this.writeLog(writer, "generateAutoBackupFile", "backup .zip file created");
                } catch (OperationFailedException ofe) {
                    errorOccurred = true;
                    returnMessage = context.getResources().getString(R.string.msg_data_auto_backup_last_info_error, ofe.getMessage(), Utils.getDateTimeString(context.getApplicationContext(), new Date()));
                    errorMessage = ofe.getMessage();
                    // Clearing the path stops sendAutoBackup from resending an older file after a
                    // failed backup.
                    prefs.setAutoBackupFile(null);
                    this.writeLog(writer, "generateAutoBackupFile", "failed generating backup .zip file: " + ofe.getMessage());
                }

                // Set time when zipFile was created
                prefs.setAutoBackupLastCeated(lastCsvModified);

                // Set text for last backup
                if (returnMessage != null && returnMessage.length() > 0) {
                    prefs.setAutoBackupLastResult(returnMessage);
                    // Generate notification
                    String notifTitle;
                    String notifMessage;

                    boolean notifFlag = prefs.getAutoBackupNotifFlag();
                    // The notification is shown unless both usable cloud sending (flag on and
                    // point id set) and email sending are enabled. In that case only the send task
                    // posts notifications.
                    if (notifFlag && (!prefs.getAutoBackupCloudFlag()
                            || (prefs.getCloudBackupPointId() == null || !prefs.getAutoBackupEmailFlag()))) {
                        if (!errorOccurred) {
                            notifTitle = context.getResources().getString(R.string.msg_data_auto_backup_last_notif_title);
                            notifMessage = context.getResources().getString(R.string.msg_data_auto_backup_last_notif_message, zipFileName);
                        } else {
                            notifTitle = context.getResources().getString(R.string.msg_data_auto_backup_last_notif_title_error);
                            notifMessage = context.getResources().getString(R.string.msg_data_auto_backup_last_notif_message, errorMessage);
                        }
                        this.writeLog(writer, "generateAutoBackupFile", "auto-backup notifications generated");

                        Intent notificationIntent = new Intent();
                        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

                        // Fire notification
                        this.generateNotification(context, notifTitle, notifMessage, notifMessage, contentIntent, Constants.NOTIFICATION_ID_BACKUP, false);
                    } else {
                        this.writeLog(writer, "generateAutoBackupFile", "auto-backup notifications are OFF");
                    }
                }
            } else {
                this.writeLog(writer, "generateAutoBackupFile", "already called after last modification");
            }

        } catch (InterruptedException ie) {
            // do nothing
        } finally {
            // Set time last auto backup check occurred
            prefs.setAutoBackupLastCalled(now.getTimeInMillis());
        }

        // Delete history *.zip files if defined by preferences
        if (prefs.getAutoBackupHistoryDays() > 0) {
            int deleteFileCount = 0;
            List<File> zipFiles = FileUtils.getFileList(
                    (prefs.getAutoBackupDirectory() != null ? new File(prefs.getAutoBackupDirectory()) : FileUtils.getApplicationBackupDir(context.getApplicationContext())),
                    "fcbkp_.*.zip");

            // Sort by last modification date - oldest first
            if (zipFiles != null && zipFiles.size() > 0) {
                Collections.sort(zipFiles, sortComparator);
            } else {
                return;
            }

            // Check how many files to delete
            Calendar thresholdDate = Calendar.getInstance();
            // Files modified at or before this many days ago are candidates for deletion.
            thresholdDate.add(Calendar.DAY_OF_YEAR, -prefs.getAutoBackupHistoryDays());
            if (zipFiles != null && zipFiles.size() > 0) {
                for (File fileToDelete : zipFiles) {
                    if (fileToDelete.lastModified() <= thresholdDate.getTimeInMillis()) {
                        deleteFileCount++;
                    }
                }
                // Always keep at least one file
                if (deleteFileCount == zipFiles.size()) {
                    deleteFileCount--;
                }

                if (deleteFileCount > 0) {
                    // The list is sorted oldest first, so the oldest qualifying files are deleted
                    // until the count is used up.
                    for (File fileToDelete : zipFiles) {
                        if (fileToDelete.lastModified() <= thresholdDate.getTimeInMillis()) {
                            fileToDelete.delete();
                            deleteFileCount--;
                            if (deleteFileCount == 0) {
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends auto-backup(s)<br />
     * zipFile name is extracted from preferences
     * @param context Context
     * @param prefs Preferences instance
     * @param writer FileWriter
     */
    private void sendAutoBackup(Context context, Preferences prefs, FileWriter writer) {
        // Check preferences to see if anything to send
        String zipFile = prefs.getAutoBackupFile();
        if (zipFile == null || zipFile.length() <= 0) {
            this.writeLog(writer, "sendAutoBackup", "no zipFile");
            return;
        }

        if ( !prefs.getAutoBackupEmailFlag()
                && (!prefs.getAutoBackupCloudFlag()
                    || prefs.getCloudBackupPointId() == null) )  {
            this.writeLog(writer, "sendAutoBackup", "auto backup is OFF");
            // With no usable channel the file is dropped, so it is not kept pending.
            prefs.setAutoBackupFile(null);
            return;
        }

        this.writeLog(writer, "sendAutoBackup", "executing backup task");
        // Run task in background
        (new SendAutoBackupTask(zipFile, context, prefs)).execute();
    }

    /**
     * Sends the auto-backup file to the cloud and/or by email in background and notifies about the result
     */
    class SendAutoBackupTask extends AsyncTask<Void,Void,Void> {

        String fileNameWithPath;
        Context context;
        Preferences prefs;
        BackgroundService service = null;
        AutoBackupResponse response = null;

        public SendAutoBackupTask(String zipFile, Context context, Preferences prefs) {
            this.fileNameWithPath = zipFile;
            this.context = context;
            this.prefs = prefs;
        }

        @Override
        public Void doInBackground(Void... voids) {
            // Do connection to webService
            this.service = new BackgroundService(this.context);
            if (!service.isConnected()) {
                return null;
            }

            // Check if need to push .zip file to FuelCosts Cloud
            String fcCloudPointId = null;

            if ( !this.prefs.getAutoBackupCloudFlag()
                    || this.prefs.getCloudBackupPointId() == null ) {
                // A disabled channel is marked as done, so it never keeps the file pending.
                this.prefs.setAutoBackupCloudErrorCount(0);
            } else {
                // A count of -1, 1 or 2 sends to the cloud. A count of 0 means nothing is pending
                // for this channel, and 3 or more means it has given up.
                if (this.prefs.getAutoBackupCloudErrorCount() == 0
                    || this.prefs.getAutoBackupCloudErrorCount() >= Constants.AUTO_BACKUP_CLOUD_MAX_ERRORS ) {
                    // No cloud update for this time
                } else {
                    // Do the cloudUpdate
                    fcCloudPointId = this.prefs.getCloudBackupPointId();
                }
            }

            // Check if need to send email
            String emailToSendTo = null;
            if ( !this.prefs.getAutoBackupEmailFlag() ) {
                // A disabled email channel is marked as done, so it never keeps the file pending.
                this.prefs.setAutoBackupEmailErrorCount(0);
            } else {
                // Uses the same count rules as the cloud branch: -1, 1 or 2 sends the email, while
                // 0 or 3 and above skips it.
                if (this.prefs.getAutoBackupEmailErrorCount() == 0
                        || this.prefs.getAutoBackupEmailErrorCount() >= Constants.AUTO_BACKUP_EMAIL_MAX_ERRORS ) {
                    // No email to send
                } else {
                    // Do the emailing
                    emailToSendTo = this.prefs.getAutoBackupEmail();
                }
            }

            // Send it if anything to do
            String dateLabel = FileBackup.getDateLabel(this.fileNameWithPath, this.context);

            response = service.autoBackupService(
                    this.fileNameWithPath,
                    dateLabel,
                    fcCloudPointId,
                    emailToSendTo );

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // response is null when the service was not connected. The file is then left pending
            // and tried again on the next alarm.
            if ( this.response == null ) {
                return;
            }

            // If the backup file is missing mark that no need to send this backup again
            if (this.service.getResultType() == Constants.RESULT_TYPE_UNRECOVERABLE) {
                this.prefs.setAutoBackupFile(null);
            }

            // Set messages for display in Settings screen
            if ( this.prefs.getAutoBackupEmailErrorCount() != 0 ) {
                String lastText = null;

                if ( this.response.getEmailResult() == Constants.RESULT_SUCCESS ) {
                    lastText = this.context.getResources().getString(R.string.msg_data_auto_backup_last_email_info,
                                                                    this.response.getFileName(),
                                                                    this.prefs.getAutoBackupEmail(),
                                                                    Utils.getDateTimeString(this.context.getApplicationContext(), new Date()));
                    this.prefs.setAutoBackupEmailErrorCount(0);
                } else {
                    lastText = this.context.getResources().getString(R.string.msg_data_auto_backup_last_email_info_error,
                                                                    this.service.getErrorMessage(),
                                                                    Utils.getDateTimeString(this.context.getApplicationContext(), new Date()));
                    // The first failure after a new file moves -1 to 1; later failures add one.
                    // Three failures in a row are reset to 0 below, which stops the retries.
                    this.prefs.setAutoBackupEmailErrorCount(prefs.getAutoBackupEmailErrorCount() == -1 ? 1 : prefs.getAutoBackupEmailErrorCount() + 1);
                }

                this.prefs.setAutoBackupEmailLastResult(lastText);

                // Generate notification
                if (this.prefs.getAutoBackupNotifFlag()) {
                    String notifTitle;
                    String notifMessage;

                    if (this.response.getEmailResult() == Constants.RESULT_SUCCESS) {
                        notifTitle = this.context.getResources().getString(R.string.msg_data_auto_backup_last_email_notif_title);
                        notifMessage = this.context.getResources().getString(R.string.msg_data_auto_backup_last_email_notif_message, this.response.getFileName());
                    } else {
                        notifTitle = this.context.getResources().getString(R.string.msg_data_auto_backup_last_email_notif_title_error);
                        notifMessage = this.context.getResources().getString(R.string.msg_data_auto_backup_last_email_notif_message_error, this.service.getErrorMessage());
                    }

                    Intent notificationIntent = new Intent();
                    PendingIntent contentIntent = PendingIntent.getActivity(this.context, 0, notificationIntent, 0);

                    // Fire notification
                    generateNotification(this.context, notifTitle, notifMessage, notifMessage, contentIntent, Constants.NOTIFICATION_ID_EMAIL_BACKUP, false);
                }

                // Stop retrying after 3 failed attempts
                if (this.prefs.getAutoBackupEmailErrorCount() >= Constants.AUTO_BACKUP_EMAIL_MAX_ERRORS) {
                    this.prefs.setAutoBackupEmailErrorCount(0);
                }
            }

            // This only handles the result when the cloud was part of this send, meaning its count
            // was not 0.
            if ( this.prefs.getAutoBackupCloudErrorCount() != 0 ) {
                String lastText = null;

                if ( this.response.getCloudResult() == Constants.RESULT_SUCCESS ) {
                    lastText = this.context.getResources().getString(R.string.msg_data_auto_backup_last_cloud_info,
                                                                                this.response.getFileName(),
                                                                                Utils.getDateTimeString(this.context.getApplicationContext(), new Date()));
                    this.prefs.setAutoBackupCloudErrorCount(0);
                } else {
                    lastText = this.context.getResources().getString(R.string.msg_data_auto_backup_last_cloud_info_error,
                                                                                this.service.getErrorMessage(),
                                                                                Utils.getDateTimeString(this.context.getApplicationContext(), new Date()));
                    this.prefs.setAutoBackupCloudErrorCount(prefs.getAutoBackupCloudErrorCount() == -1 ? 1 : prefs.getAutoBackupCloudErrorCount() + 1);
                }

                this.prefs.setAutoBackupCloudLastResult(lastText);

                // Generate notification
                if (this.prefs.getAutoBackupNotifFlag()) {
                    String notifTitle;
                    String notifMessage;

                    if (this.response.getCloudResult() == Constants.RESULT_SUCCESS) {
                        notifTitle = this.context.getResources().getString(R.string.msg_data_auto_backup_last_cloud_notif_title);
                        notifMessage = this.context.getResources().getString(R.string.msg_data_auto_backup_last_cloud_notif_message, this.response.getFileName());
                    } else {
                        notifTitle = this.context.getResources().getString(R.string.msg_data_auto_backup_last_cloud_notif_title_error);
                        notifMessage = this.context.getResources().getString(R.string.msg_data_auto_backup_last_cloud_notif_message_error, this.service.getErrorMessage());
                    }

                    Intent notificationIntent = new Intent();
                    PendingIntent contentIntent = PendingIntent.getActivity(this.context, 0, notificationIntent, 0);

                    // Fire notification
                    generateNotification(this.context, notifTitle, notifMessage, notifMessage, contentIntent, Constants.NOTIFICATION_ID_CLOUD_BACKUP, false);
                }

                // Stop retrying after 3 failed attempts
                if ( this.prefs.getAutoBackupCloudErrorCount() >= Constants.AUTO_BACKUP_CLOUD_MAX_ERRORS) {
                    this.prefs.setAutoBackupCloudErrorCount(0);
                }
            }

            // The file is cleared once neither channel has a send pending, whether it succeeded or
            // gave up after three failures.
            if ( this.prefs.getAutoBackupCloudErrorCount() == 0
                 && this.prefs.getAutoBackupEmailErrorCount() == 0 ) {
                this.prefs.setAutoBackupFile(null);
            }
        }
    }

    /**
     * Sets recurring notification alarm for app<br />
     * Recurring time is set to 1 hour
     * @param context Context
     */
    public static void setAlarmManager(Context context) {

        // Set up a pending intent for this receiver
        Intent alarmIntent = new Intent(context, Alarm.class);
        // Request code 2 with the same intent matches the existing PendingIntent, so calling this
        // again replaces the alarm instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 2, alarmIntent, 0);

        // The first trigger is 60 ms from now, which is effectively immediate. The repeat interval
        // of 3600000 ms is one hour.
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // Set alert to run immediately and repeat in 1 Hour
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, (new Date().getTime()) + Constants.ALARM_INITIAL_DELAY, Constants.ALARM_SCHEDULER_INTERVAL, pendingIntent);
    }

    /**
     * Generates event notifications.<br />
     * If changed from last reading generates notification about new events and sets the notification count to preferences<br />
     * If less events triggered does nothing
     * @param context Context
     * @param prefs Preferences
     * @param writer FileWriter
     */
    private void generateSchedulerNotifications(Context context, Preferences prefs, FileWriter writer) {
        // Initialise scheduler events - load all events
        ScheduledEventList.init(context.getApplicationContext(), true);

        // Get events to notify count
        int eventCount = ScheduledEventList.getEventToNotifyByDateCount();

        // Compare with saved preferences
        int preferenceCount = prefs.getNotifEventCount();
        if ( preferenceCount == eventCount ) {
            this.writeLog(writer, "generateSchedulerNotifications", "no new notifications");
            return;
        } else {
            // The new count is stored on every change, but only an increase posts a notification.
            // Example: going from 2 to 3 notifies, 3 to 1 only stores 1, and 1 to 2 notifies
            // again.
            prefs.setNotifEventCount(eventCount);
            if ( preferenceCount >= eventCount ) {
                // Don't generate notification again if less
                this.writeLog(writer, "generateSchedulerNotifications", "less new notifications");
                return;
            }
        }

        Intent intent = new Intent(context, SchedulerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Mark that the activity is started from the notification
        Bundle bundle = new Bundle();
        // This extra tells SchedulerActivity it was opened from the notification.
        bundle.putBoolean("notificationStartup", true);
        intent.putExtras(bundle);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with request code
        // 1.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Fire notification
        String notifTitle = context.getResources().getString(R.string.app_name);
        String notifMessage = context.getResources().getString(R.string.alert_scheduled_event_notif, eventCount);
        // Id 0 is for scheduled events. Backup, email and cloud use ids 1, 2 and 3, and a new
        // notification with the same id replaces the old one.
        this.generateNotification(context, notifTitle, notifMessage, notifMessage, contentIntent, Constants.NOTIFICATION_ID_ALARM, true);
        // Log attempt to send notification
        this.writeLog(writer, "generateSchedulerNotifications", "notifications generated");
    }

    /**
     * Generates notification for events<br />
     * Used for:<br />
     * - Scheduled events<br />
     * - Automatic backup
     * @param context Context
     * @param title Title for notification
     * @param message Message for notification
     * @param tickerText Text shown on notification bar icon
     * @param intent Intent to be launched when selected
     * @param id Notification id
     * @param ongoingFlag Defines if the notification is marked as ongoing
     */
    private void generateNotification(Context context, String title, String message, String tickerText, PendingIntent intent, int id, boolean ongoingFlag) {

        NotificationManager mNM = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Create notification channel for Android O and further
        NotificationChannel notificationChannel = this.createNotificationChannel(mNM);

        // Create builder extended for custom notifications
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, (notificationChannel != null ? notificationChannel.getId() : "default" ) );
        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setTicker(tickerText);

        // Lollipop and later get the status-bar icon and an accent color. Older versions get the
        // app icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.ic_stat_icon_notif);
            builder.setColor(context.getResources().getColor(R.color.app_blue_semitransparent));
        } else {
            builder.setSmallIcon(R.drawable.icon);
        }
        builder.setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL);
        builder.setContentIntent(intent);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        // Get notification from notificationBuilder
        Notification notification = builder.build();

        // Clear notification itself when selected
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        if (ongoingFlag) {
            // Mark notification as ongoing
            notification.flags = notification.flags | Notification.FLAG_ONGOING_EVENT;
        }

        // Exec custom notification
        mNM.notify(id, notification);
    }

    /**
     * Writes log for FileWriter object if created
     * @param writer FileWriter object
     * @param methodName Name of method logged from
     * @param message Message to write to log
     */
    private void writeLog(FileWriter writer, String methodName, String message) {
        // With a null writer nothing is written, and every call shown here passes null.
        if ( writer == null ) {
            return;
        }

        // IOException is swallowed so that logging can never stop the alarm work.
        try {
            writer.append(new Date().toString());
            writer.append(" - ");
            writer.append(methodName);
            writer.append(" - ");
            writer.append(message);
            writer.append("\n");
            writer.flush();
        } catch (IOException e) {
            // Do nothing
        }
    }

    /**
     * Creates notification channel for application if needed<br />
     * For Android versions 'O' and above
     * @param mNM NotificationManager
     * @return NotificationChannel
     */
    private NotificationChannel createNotificationChannel(NotificationManager mNM) {
        // From Android O a notification needs a channel. Creating a channel that already exists
        // with id "FAC" does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = Constants.NOTIF_CHANNEL_ID;
            CharSequence channelName = Constants.NOTIF_CHANNEL_NAME;
            String channelDescription = Constants.NOTIF_CHANNEL_DESCRIPTION;
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            notificationChannel.setDescription(channelDescription);

            mNM.createNotificationChannel(notificationChannel);
            return notificationChannel;
        } else {
            // Below O the builder falls back to the channel id "default", which those versions
            // ignore.
            return null;
        }
    }

    /**
     * Orders files by last modification time, oldest first.
     */
    public static Comparator<File> sortComparator = new Comparator<File>() {
        @Override
        public int compare(File file, File file2) {
            if (file2.lastModified() < file.lastModified()) {
                return 1;
            }
            return file2.lastModified() == file.lastModified() ? 0 : -1;
        }
    };

}
