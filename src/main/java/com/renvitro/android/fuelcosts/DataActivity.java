/*
 * Runs the data screen: backup, restore and sharing of backup archives, export of events to CSV or
 * HTML, and status panels for automatic and cloud backup. Click handlers open confirmation or file
 * selector dialogs. The chosen file or directory comes back through OnHandleFileListener
 * instances, which start AsyncTasks. Each task shows the single shared progress dialog before it
 * starts and dismisses it in onPostExecute, then reports through a toast and refreshes the header.
 * Export selections arrive from EventExportDialog via eventExportListener; matching events are
 * filtered, sorted and written line by line through the generators' callback into a file. Status
 * panels are filled from Preferences and Shared in onCreate and again in onResume.
 */
package com.renvitro.android.fuelcosts;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.SparseArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.renvitro.android.fuelcosts.data.Event;
import com.renvitro.android.fuelcosts.data.EventExportDialog;
import com.renvitro.android.fuelcosts.data.EventExportListener;
import com.renvitro.android.fuelcosts.data.EventList;
import com.renvitro.android.fuelcosts.data.EventsExportCSVGenerator;
import com.renvitro.android.fuelcosts.data.EventsExportCallback;
import com.renvitro.android.fuelcosts.data.EventsExportHTMLGenerator;
import com.renvitro.android.fuelcosts.data.FileBackup;
import com.renvitro.android.fuelcosts.data.Vehicle;
import com.renvitro.android.fuelcosts.data.VehicleList;
import com.renvitro.android.fuelcosts.file.FileOperation;
import com.renvitro.android.fuelcosts.file.FileSelectorDialog;
import com.renvitro.android.fuelcosts.file.FileUtils;
import com.renvitro.android.fuelcosts.file.OnHandleFileListener;
import com.renvitro.android.fuelcosts.tools.Constants;
import com.renvitro.android.fuelcosts.tools.CustomDialog;
import com.renvitro.android.fuelcosts.tools.Utils;
import com.renvitro.android.fuelcosts.tools.Waiter;
import com.renvitro.android.fuelcosts.vehicle.OnVehicleChangeListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;

/**
 * Data manipulation activity.
 */
public class DataActivity extends FragmentActivity implements OnVehicleChangeListener {

	/**
	 * One progress dialog shared by backup, restore and export. It is created on first use by
	 * showProgressDialog and then reused. Several methods declare a local variable also named
	 * dialog, which hides this field inside them.
	 */
	ProgressDialog dialog = null;

	AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// ensure shared data is loaded
		Shared.initData(this, false);

		// enable custom title
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		// set language others if necessary
		SettingsActivity.setLocale(this);
		// Window features must be requested before the content view is set, and the custom title
		// layout can only be applied after it, so these three steps must keep this order.
		setContentView(R.layout.activity_data);

		// apply custom title after main content is set
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);

		// init activity header
		BaseActivity.initHeader(this, R.string.title_activity_data, this, true, null);
		// Update auto backup status
		updateAutoBackupStatus();
		// Update cloud backup status
		updateCloudBackupStatus();
		// Init layout part of the AdMob code
		adView = (AdView) this.findViewById(R.id.adView);
		BaseActivity.adInit(adView);
		
		// chek for intent parameters
		Bundle extras = getIntent().getExtras();
		// Bundle getters return 0 for missing keys. The export dialog opens at once, for the given
		// vehicle id, only when the caller asked for the export action.
		if (extras != null) {
			// check if a vehicle is given in intent parameters
			long vehicleId = extras.getLong("vehicleIndex");
			// check requested vehicle action
			int vehicleAction = extras.getInt("vehicleAction");
			if (vehicleAction == Constants.VEHICLE_ACTION_EXPORT) {
				// Run export events dialog after activity is loaded
				new EventExportDialog(this, vehicleId, eventExportListener).show();
			}
		}
		// Applies the item background to each of the four clickable rows of the layout.
		Utils.setCustomItemBackgroud(this, findViewById(R.id.fileBackupLayout));
		Utils.setCustomItemBackgroud(this, findViewById(R.id.cloudBackupLayout));
		Utils.setCustomItemBackgroud(this, findViewById(R.id.autoBackupLayout));
		Utils.setCustomItemBackgroud(this, findViewById(R.id.exportLayout));
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Opens the same activity as onBackupSettingsClick.
	 */
	public void onAutoBackupClick(View target) {
		startActivity(new Intent(this, AutoBackupActivity.class));
	}

	public void onCloudBackupClick(View target) {
		startActivity(new Intent(this, CloudBackupActivity.class));
	}
	
	public void onBackupSettingsClick(View target) {
		startActivity(new Intent(this, AutoBackupActivity.class));
	}
	
	/**
	 * After confirmation, shows the progress dialog and starts BackupAsyncTask. The archive itself
	 * is written only later, once a directory is picked in the dialog that the task opens when it
	 * finishes.
	 */
	public void onBackupClick(View target) {
		final CustomDialog dialog = new CustomDialog(this);
		dialog.setMessage(R.string.alert_create_backup);
		dialog.setCancelable(true);
		dialog.setPositiveButton(R.string.yes, new OnClickListener() {
			@Override
			public void onClick(View v) {
				showProgressDialog(R.string.progress_backup_title,DataActivity.this.getResources().getString(R.string.progress_backup_text));
				new BackupAsyncTask().execute();
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton(R.string.no, new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	public void onRestoreClick(View target) {
		Preferences prefs = Preferences.getInstance(getApplicationContext());
		// Starts in the stored backup directory, or in the application's default backup directory
		// when none is stored, and passes the backup archive name pattern fcbkp_.*.zip.
		FileSelectorDialog dialog = new FileSelectorDialog(this, FileOperation.RESTORE, restoreFileListener,
				(prefs.getBackupDirectory() != null ? new File(prefs.getBackupDirectory()) : FileUtils.getApplicationBackupDir(getApplicationContext())),
				"fcbkp_.*.zip", false, false);
		dialog.show();
	}

	/**
	 * Receives the archive picked for restore and asks for confirmation before starting
	 * RestoreAsyncTask with the file's name and directory.
	 */
	OnHandleFileListener restoreFileListener = new OnHandleFileListener(this) {
		@Override
		public void handleFile(String fileName, String filePath) {
			final CustomDialog dialog = new CustomDialog(DataActivity.this);
			dialog.setMessage(R.string.alert_restore_text);
			dialog.setTitle(R.string.alert_restore_title);
			dialog.setIcon(R.drawable.info_big);
			dialog.setNegativeButton(R.string.no, new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.setPositiveButton(R.string.yes, new OnClickListener() {
				@Override
				public void onClick(View v) {
					showProgressDialog(R.string.progress_restore_title, DataActivity.this.getResources().getString(R.string.progress_restore_text));
					new RestoreAsyncTask(fileName, filePath).execute();
					dialog.dismiss();
				}
			});
			dialog.show();
		}

		@Override
		public void handleDir(String pathName) {
		}
	};

	public void onShareClick(View target) {
		Preferences prefs = Preferences.getInstance(getApplicationContext());
		FileSelectorDialog dialog = new FileSelectorDialog(this, FileOperation.SHARE, shareBackupListener, 
				(prefs.getBackupDirectory() != null ? new File(prefs.getBackupDirectory()) : FileUtils.getApplicationBackupDir(getApplicationContext())),
				"fcbkp_.*.zip", false, false);
		dialog.show();
	}

	/**
	 * Shares the picked backup archive, built from its directory and file name.
	 */
	OnHandleFileListener shareBackupListener = new OnHandleFileListener(this) {
		@Override
		public void handleFile(String fileName, String filePath) {
			shareBackupFile(new File(filePath, fileName));
		}

		@Override
		public void handleDir(String pathName) {
		}
	};

	/**
	 * Builds the dialog only once: an indeterminate-style spinner that the user cannot cancel.
	 * Each call replaces the title and message, so backup, restore and export can reuse it.
	 */
	private void showProgressDialog(int titleRes, String messageText) {
		if (dialog == null) {
			dialog = new ProgressDialog(this);
			dialog.setIndeterminate(false);
			dialog.setCancelable(false);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
		dialog.setTitle(titleRes);
		dialog.setMessage(messageText);
		dialog.show();
	}

	private void dismissProgressDialog() {
		// Does nothing when no dialog has been built or it is already hidden, so both onPause and
		// the tasks' onPostExecute can call it.
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}

	/**
	 * Receives the directory chosen after BackupAsyncTask finishes.
	 */
	class OnHandleBackupDirListener extends OnHandleFileListener {
		byte[] content;
		String fileName;

		public OnHandleBackupDirListener(Activity context) {
			super(context);
		}

		@Override
		public void handleFile(String fileName, String pathName) {
		}

		@Override
		public void handleDir(String pathName) {
			try {
				// Writes the zip archive into the chosen directory. The directory is stored as the
				// backup directory only after the archive has been written, so a failure leaves
				// the stored preference unchanged and shows the warning toast instead.
				FileBackup backup = new FileBackup(DataActivity.this, pathName);
				backup.backupToZipFile();
				fileName = backup.getZipFileName();
				Preferences prefs = Preferences.getInstance(getApplicationContext());
				prefs.setBackupDirectory(pathName);
				Utils.getCustomToast(DataActivity.this, R.drawable.accept, getResources().getString(R.string.msg_backup_success, fileName)).show();
			} catch(Exception e) {
				Utils.getCustomToast(DataActivity.this, R.drawable.warning, getResources().getString(R.string.msg_backup_error)).show();
			}
		}
	}

	/**
	 * The background step only waits two seconds while the progress dialog shows. The actual
	 * backup runs after onPostExecute opens the directory selector.
	 */
	class BackupAsyncTask extends AsyncTask<String, Void, Void>{
		String fileName = null;
		int result = -1;

		@Override
		protected Void doInBackground(String... values) {
            Waiter waiter = new Waiter(0);
			waiter.forceWait(2 * 1000);
			return null;
		}
		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Void result) {
			dismissProgressDialog();
			// The selector opens in SELECT mode at the stored or default backup directory, and a
			// new OnHandleBackupDirListener receives the choice.
			Preferences prefs = Preferences.getInstance(getApplicationContext());

			// select backup directory given in preferences
			FileSelectorDialog dialog = new FileSelectorDialog(DataActivity.this, FileOperation.SELECT, new OnHandleBackupDirListener(DataActivity.this), 
					(prefs.getBackupDirectory() != null ? new File(prefs.getBackupDirectory()) : FileUtils.getApplicationBackupDir(getApplicationContext())), ".*", true, false);
			dialog.show();
		}
	}

	/**
	 * Unpacks the chosen archive off the UI thread and records success in result for
	 * onPostExecute.
	 */
	class RestoreAsyncTask extends AsyncTask<Void, Void, Void>{
		int result = -1;
		String fileName;
		String filePath;
		public RestoreAsyncTask(String fileName, String filePath) {
			this.fileName = fileName;
			this.filePath = filePath;
		}

		@Override
		protected Void doInBackground(Void... values) {
			try {
	            Waiter waiter = new Waiter(0);
				FileBackup backup = new FileBackup(DataActivity.this, filePath);
				backup.restoreFromZipFile(fileName);
				// Initialises shared data again once the archive has been unpacked, passing true,
				// whereas onCreate passes false.
				Shared.initData(DataActivity.this, true);
				waiter.forceWait(2 * 1000);
				// Reached only when no step threw an exception. Any failure in the restore or the
				// reload leaves result at -1.
				result = 0;
			} catch (Exception e) {
				result = -1;
			}
			return null;
		}
		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Void result) {
			dismissProgressDialog();
			// Reads the field this.result, because the Void parameter named result is always null.
			if (this.result == 0) {
				// Set last backup timestamp to *now*
				Preferences prefs = Preferences.getInstance(getApplicationContext());
				// A successful restore also counts as the latest automatic backup, so the
				// last-created time is set to the current time.
				prefs.setAutoBackupLastCeated(System.currentTimeMillis());
				Utils.getCustomToast(DataActivity.this, R.drawable.accept, getResources().getString(R.string.msg_restore_success)).show();
			} else {
				Utils.getCustomToast(DataActivity.this, R.drawable.warning, getResources().getString(R.string.msg_restore_error)).show();
			}
			// The header is refreshed whether the restore succeeded or failed.
			BaseActivity.updateHeader(DataActivity.this, DataActivity.this, true, null);
		}
	}

	/**
	 * Sends the archive as application/zip with a subject made of the app name, a label and the
	 * file name. The file is passed as a stream URI obtained from FileUtils.getUriForFile, and the
	 * user picks the receiving app from a chooser.
	 */
	private void shareBackupFile(File file) {
		// Get ContentUri.
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("application/zip");
		shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + " " + getResources().getString(R.string.share_backup) + " " + file.getName());
		shareIntent.putExtra(Intent.EXTRA_STREAM, FileUtils.getUriForFile(this, file));
		startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_picker_title)));
	}

	private void shareExportFile(File file) {
		// Get ContentUri.
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		// exports are CSV or HTML files
		shareIntent.setType(file.getName().endsWith(".html") ? "text/html" : "text/csv");
		shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + " " + getResources().getString(R.string.share_export) + " " + file.getName());
		shareIntent.putExtra(Intent.EXTRA_STREAM, FileUtils.getUriForFile(this, file));
		startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_picker_title)));
	}

	@Override
	public void handleVehicleChange(long vehicleId) {
		// Change vehicle to newly selected vehicle
		BaseActivity.changeVehicle(this, vehicleId);
	}

	public void onBackupInfoClick(View target) {
		final CustomDialog dialog = new CustomDialog(this);
		Preferences prefs = Preferences.getInstance(getApplicationContext());
		// Fills three placeholders: the data directory, the backup directory and the auto-backup
		// directory. The last two fall back to the default backup directory when no preference is
		// stored. The text is then rendered as HTML.
		dialog.setMessage(Html.fromHtml(
				getResources().getString(R.string.data_info_text,
					FileUtils.getApplicationDataDir(getApplicationContext()).getAbsolutePath(),
					(prefs.getBackupDirectory() != null ? prefs.getBackupDirectory() : FileUtils.getApplicationBackupDir(getApplicationContext()).getAbsolutePath()),
					(prefs.getAutoBackupDirectory() != null ? prefs.getAutoBackupDirectory() : FileUtils.getApplicationBackupDir(getApplicationContext()).getAbsolutePath())
				)
			));
		dialog.setTitle(R.string.data_backup_title);
		dialog.setIcon(R.drawable.info_big);
		dialog.setCancelable(true);
		dialog.setNeutralButton(R.string.ok, new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	public void onExportInfoClick(View target) {
		final CustomDialog dialog = new CustomDialog(this);
		dialog.setMessage(Html.fromHtml(
				getResources().getString(R.string.export_info_text,
					FileUtils.getApplicationDataDir(getApplicationContext()).getAbsolutePath()
				)
			));
		dialog.setTitle(R.string.export_events_title);
		dialog.setIcon(R.drawable.info_big);
		dialog.setCancelable(true);
		dialog.setNeutralButton(R.string.ok, new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	public void onExportClick(View target) {
		// check if there is any vehicle
		if (VehicleList.getSelectedVehicleIndex() != Constants.VEHICLE_UNDEFINED) {
			// create and show export dialog
			new EventExportDialog(this, VehicleList.getSelectedVehicleIndex(), eventExportListener).show();
		} else {
			final CustomDialog dialog = new CustomDialog(this);
			dialog.setMessage(R.string.alert_add_vehicle_if_none_exists);
			dialog.setCancelable(true);
			dialog.setPositiveButton(R.string.yes, new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					Intent intent = new Intent(DataActivity.this, VehicleAddActivity.class);
					startActivity(intent);
				}
			});
			dialog.setNegativeButton(R.string.no, new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

	public void onShareExportClick(View target) {
		// Lists files from the export directory matching the export file prefix fcexp_ used in
		// ExportAsyncTask.
		FileSelectorDialog dialog = new FileSelectorDialog(this, FileOperation.SHARE, shareExportListener, FileUtils.getApplicationExportDir(getApplicationContext()), "fcexp_.*", false, false);
		dialog.show();
	}

	OnHandleFileListener shareExportListener = new OnHandleFileListener(this) {
		@Override
		public void handleFile(String fileName, String filePath) {
			shareExportFile(new File(filePath, fileName));
		}

		@Override
		public void handleDir(String pathName) {
		}
	};

	private void updateAutoBackupStatus() {
		Preferences prefs = Preferences.getInstance(getApplicationContext());
		TextView autoBackupStatusText = (TextView) findViewById(R.id.autoBackupStatusText);
		TextView autoBackupEmailStatusText = (TextView) findViewById(R.id.autoBackupEmailStatusText);
		TextView autoBackupCloudStatusText = (TextView) findViewById(R.id.autoBackupCloudStatusText);
		TextView autoBackupFreqText = (TextView) findViewById(R.id.autoBackupFreqText);

		// When automatic backup is off, the email, cloud and schedule texts are cleared, so stale
		// values from an earlier state do not remain.
		if (prefs.getAutoBackup() == Constants.AUTO_BACKUP_OFF) {
			Utils.setCustomBackgroud(autoBackupStatusText, getResources().getDrawable(R.drawable.background_red_rounded));
			autoBackupStatusText.setText(R.string.data_auto_backup_off);

			// clear other backup status texts
			autoBackupEmailStatusText.setText("");
			autoBackupCloudStatusText.setText("");
			autoBackupFreqText.setText("");
		} else {
			Utils.setCustomBackgroud(autoBackupStatusText, getResources().getDrawable(R.drawable.background_green_rounded));
			autoBackupStatusText.setText(R.string.data_auto_backup_on);

			// email backup info
			String emailAddress = prefs.getAutoBackupEmail();
			// Email is shown green only when an address is stored, it is not empty, and the email
			// flag is set.
			if (emailAddress != null && emailAddress.length() > 0 && prefs.getAutoBackupEmailFlag()) {
				Utils.setCustomBackgroud(autoBackupEmailStatusText, getResources().getDrawable(R.drawable.background_green_rounded));
			} else {
				Utils.setCustomBackgroud(autoBackupEmailStatusText, getResources().getDrawable(R.drawable.background_red_rounded));
			}
			// cloud backup info
			if (prefs.getAutoBackupCloudFlag() && prefs.getCloudBackupPointId() != null) {
				Utils.setCustomBackgroud(autoBackupCloudStatusText, getResources().getDrawable(R.drawable.background_green_rounded));
			} else {
				Utils.setCustomBackgroud(autoBackupCloudStatusText, getResources().getDrawable(R.drawable.background_red_rounded));
			}

			// The auto-backup preference is used as an index into the auto_backup_frequency
			// labels. For example, a value of 1 shows the second label, so the value must stay
			// within the array's bounds.
			autoBackupFreqText.setText(
					getResources().getString(
							R.string.data_auto_backup_schedule,
							getResources().getTextArray(R.array.auto_backup_frequency)[prefs.getAutoBackup()]
							)
						);
		}

	}
	
	
	private void updateCloudBackupStatus() {
		Preferences prefs = Preferences.getInstance(getApplicationContext());
		TextView cloudBackupStatusText = (TextView) findViewById(R.id.cloudBackupStatusText);
		TextView cloudBackupText = (TextView) findViewById(R.id.cloudBackupText);

		// On or off here depends only on whether a cloud backup point id is stored.
		if (prefs.getCloudBackupPointId() == null) {
			Utils.setCustomBackgroud(cloudBackupStatusText, getResources().getDrawable(R.drawable.background_red_rounded));
			cloudBackupStatusText.setText(R.string.data_auto_backup_off);
		} else {
			Utils.setCustomBackgroud(cloudBackupStatusText, getResources().getDrawable(R.drawable.background_green_rounded));
			cloudBackupStatusText.setText(R.string.data_auto_backup_on);
		}

		// Uses the first entry of the shared cloud backup list as the latest backup. When the list
		// is null or empty, the text is left as it is.
		if (Shared.getCloudBackupEntryList() != null && Shared.getCloudBackupEntryList().size() > 0) {
			cloudBackupText.setText(
					getResources().getString(
							R.string.data_cloud_backup_last,
							Shared.getCloudBackupEntryList().get(0).getDateWithLabelString(getApplicationContext())
							)
						);
		}
	}
	
	/**
	 * Dialog listener (called from dialog, not from UI)
	 */
	EventExportListener eventExportListener = new EventExportListener() {
		@Override
		public void handleExport(
				SparseArray<LinkedList<Event>> eventMap,
				Date dateFrom,
				Date dateTo,
				boolean exportRefuel,
				boolean exportService,
				boolean exportOther,
				boolean exportCsv
			) {
			// Run data processing in separate thread
			showProgressDialog(
				R.string.progress_export_title,
				DataActivity.this.getResources().getString(R.string.progress_export_text)
			);
			// Receives the event map, the optional date bounds, the three type flags and the
			// chosen format from the dialog.
			ExportAsyncTask exportAsyncTask = new ExportAsyncTask(
				eventMap,
				dateFrom,
				dateTo,
				exportRefuel,
				exportService,
				exportOther,
				exportCsv
			);
			exportAsyncTask.execute();
		}
	};

	/**
	 * Acts as the generators' EventsExportCallback, so every line they produce goes through
	 * lineOutput into myOutWriter while doInBackground runs.
	 */
	class ExportAsyncTask extends AsyncTask<String, Void, Void> implements EventsExportCallback {
		String fileName = null;
		OutputStreamWriter myOutWriter = null;
		int result = -1;
		
		
		SparseArray<LinkedList<Event>> eventMap;
		Date dateFrom;
		Date dateTo;
		boolean exportRefuel;
		boolean exportService;
		boolean exportOther;
		boolean exportCsv;
		
		
		public ExportAsyncTask(
			SparseArray<LinkedList<Event>> eventMap,
			Date dateFrom,
			Date dateTo,
			boolean exportRefuel,
			boolean exportService,
			boolean exportOther,
			boolean exportCsv
		) {
			super();
			this.eventMap = eventMap;
			this.dateFrom = dateFrom;
			this.dateTo = dateTo;
			this.exportRefuel = exportRefuel;
			this.exportService = exportService;
			this.exportOther = exportOther;
			this.exportCsv = exportCsv;
		}
		
		@Override
		protected Void doInBackground(String... arg0) {
			try {
	            Waiter waiter = new Waiter(0);
	            
	            Preferences prefs = Preferences.getInstance(getApplicationContext());
				// Volume and distance units come from the currently selected vehicle. The currency
				// text gets a leading space so it can follow an amount.
				Vehicle selectedVehicle = VehicleList.get(VehicleList.getSelectedVehicleIndex());
				String currencyText = " " + prefs.getCurrency();
				Date now = new Date();
				// prepare output
				fileName = "fcexp_" + new SimpleDateFormat("yyMMdd_HHmmss").format(now);
				if (exportCsv) {
					fileName += ".csv";
				} else {
					fileName += ".html";
				}
				FileOutputStream fileOutputStream = FileUtils.getFileForWriting(
					FileUtils.getApplicationExportDir(getApplicationContext()),
					fileName
				);
				myOutWriter = new OutputStreamWriter(fileOutputStream);
	            
				// filter actual events first
				LinkedList<Event> eventsList = new LinkedList<Event>();
				// collect refuel events
				if (exportRefuel) {
					filterEvents(eventsList, Event.EVENT_TYPE_REFUEL);
				}
				// collect service events
				if (exportService) {
					filterEvents(eventsList, Event.EVENT_TYPE_SERVICE);
				}
				// collect other events
				if (exportOther) {
					filterEvents(eventsList, Event.EVENT_TYPE_OTHER);
				}
				// sort list before output
				Collections.sort(eventsList, EventList.sortComparator);
				
				if (exportCsv) {
					// generate CSV output
					new EventsExportCSVGenerator(this, DataActivity.this).generateOutput(
						eventsList,
						currencyText,
						selectedVehicle.getVolumeMetrics(),
						selectedVehicle.getDistanceMetrics()
					);
				} else {
					// generate HTML output
					new EventsExportHTMLGenerator(this, DataActivity.this).generateOutput(
						eventsList,
						dateFrom,
						dateTo,
						now,
						currencyText,
						selectedVehicle.getVolumeMetrics(),
						selectedVehicle.getDistanceMetrics()
					);
				}
				
	            // Closing the writer first flushes its buffered characters into the stream before
	            // the stream is closed.
	            myOutWriter.close();
	            fileOutputStream.close();
	            
				// Pauses for two seconds before marking success.
				waiter.forceWait(2 * 1000);
				result = 0;
			} catch (Exception e) {
				result = -1;
			} finally {
				// closes the file stream under it too; after the close above this does nothing
				if (myOutWriter != null) {
					try {
						myOutWriter.close();
					} catch (IOException e) {
					}
				}
			}
			return null;
		}
		
		/**
		 * Both bounds are inclusive and a null bound is open. For example, with dateFrom at 1000
		 * ms, an event at 1000 is kept and one at 999 is skipped. If eventMap holds no list for
		 * the type, get returns null and the loop throws; doInBackground catches this and leaves
		 * result at -1.
		 */
		private void filterEvents(LinkedList<Event> eventsList, int eventType) {
			// collect events
			for (Event e: eventMap.get(eventType)) {
				// filter from date
				if (dateFrom != null && dateFrom.getTime() > e.getTimestamp()) {
					continue;
				}
				// filter to date
				if (dateTo != null && e.getTimestamp() > dateTo.getTime()) {
					continue;
				}
				eventsList.add(e);
			}
		}
		
		@Override
		public void lineOutput(String line) throws IOException {
			myOutWriter.append(line);
            myOutWriter.append("\n");
		}
		
		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}
		@Override
		protected void onPostExecute(Void result) {
			dismissProgressDialog();
			// The success toast names the written file.
			if (this.result == 0) {
				Utils.getCustomToast(
					DataActivity.this,
					R.drawable.accept,
					getResources().getString(R.string.msg_event_export_success, fileName)
				).show();
			} else {
				Utils.getCustomToast(
					DataActivity.this,
					R.drawable.warning,
					getResources().getString(R.string.msg_export_error)
				).show();
			}
			BaseActivity.updateHeader(DataActivity.this, DataActivity.this, true, null);
		}
	}	
	
	@Override
	protected void onPause() {
		// dismiss dialog if still open
		dismissProgressDialog();
		// AdMob pause
		BaseActivity.adPause(adView);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Status is refreshed on every resume, so changes made in the backup settings or cloud
		// backup screens show up on return.
		updateAutoBackupStatus();
		updateCloudBackupStatus();
		// update header status info
		BaseActivity.updateHeader(this, this, true, null);
		BaseActivity.adResume(adView);
	}

	@Override
	public void onDestroy() {
		BaseActivity.adDestroy(adView);
		super.onDestroy();
	}
}
