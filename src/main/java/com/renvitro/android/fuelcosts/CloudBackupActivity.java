/*
 * Drives the cloud backup screen: it links the app to a server-side backup point, lists the
 * backups stored there, and lets the user create, restore, download or remove them. The UI thread
 * shows dialogs and a shared progress dialog, then starts one of several AsyncTask subclasses that
 * call BackgroundService off the UI thread and report back in onPostExecute. Whether a backup
 * point id is stored in Preferences decides which buttons and panels refreshSharepointData shows.
 * The backup list lives in Shared together with a last-refresh timestamp; the tasks write it, and
 * the adapter copies it into its own list before being told to redraw. The list refresh in
 * onResume depends on prefs having been loaded first.
 */
package com.renvitro.android.fuelcosts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvitro.android.fuelcosts.data.CloudBackupPointIdDialog;
import com.renvitro.android.fuelcosts.data.FileBackup;
import com.renvitro.android.fuelcosts.data.OnHandleCloudBackupPointIdListener;
import com.renvitro.android.fuelcosts.email.EmailDialog;
import com.renvitro.android.fuelcosts.email.OnHandleEmailListener;
import com.renvitro.android.fuelcosts.file.FileOperation;
import com.renvitro.android.fuelcosts.file.FileSelectorDialog;
import com.renvitro.android.fuelcosts.file.FileUtils;
import com.renvitro.android.fuelcosts.file.OnHandleFileListener;
import com.renvitro.android.fuelcosts.service.BackgroundService;
import com.renvitro.android.fuelcosts.service.CloudBackupActivateResponse;
import com.renvitro.android.fuelcosts.service.CloudBackupAddResponse;
import com.renvitro.android.fuelcosts.service.CloudBackupEntry;
import com.renvitro.android.fuelcosts.service.CloudBackupRemoveResponse;
import com.renvitro.android.fuelcosts.tools.Constants;
import com.renvitro.android.fuelcosts.tools.CustomDialog;
import com.renvitro.android.fuelcosts.tools.Utils;
import com.renvitro.android.fuelcosts.tools.Waiter;
import com.renvitro.android.fuelcosts.vehicle.OnVehicleChangeListener;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;

public class CloudBackupActivity extends BaseActivity implements OnVehicleChangeListener {

	/**
	 * Looked up again before each use in the tasks and in refreshBackupEntryList, so its adapter
	 * is always read from the current layout.
	 */
	ListView listView;
	
	Button buttonActivateNew = null;
	Button buttonRefreshList = null;
	Button buttonBackup = null;
	Button buttonUseExisting = null;
	
	TextView textInfo = null;
	
	/**
	 * Created lazily and reused by every task, so only one progress dialog ever exists for this
	 * activity.
	 */
	ProgressDialog progressDialog = null;
	
	/**
	 * Reloaded from the Preferences singleton in each refreshSharepointData call; every method
	 * that reads the backup point id relies on that call having run first.
	 */
	Preferences prefs = null;
	
	/**
	 * The adapter is built over the list cached in Shared, so entries from an earlier retrieval
	 * show straight away, before any network call.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_cloud_backup, R.string.title_activity_cloud_backup, null, false, null);
		
		buttonActivateNew = (Button) findViewById(R.id.buttonActivateNew);
		buttonRefreshList = (Button) findViewById(R.id.buttonRefreshList); 
		buttonBackup = (Button) findViewById(R.id.buttonBackup); 
		buttonUseExisting = (Button) findViewById(R.id.buttonUseExisting); 
		textInfo = (TextView) findViewById(R.id.textCloudBackupInfo);
		
		listView = (ListView) findViewById(R.id.backupList);
		listView.setAdapter(new MySimpleArrayAdapter(this, Shared.getCloudBackupEntryList()));
		
		refreshSharepointData();		
	}
	
	/**
	 * refreshSharepointData must run before refreshCloudBackupList because it sets prefs, which
	 * the list refresh reads to get the backup point id.
	 */
	@Override
	public void onResume() {
		super.onResume();

		refreshSharepointData();

		refreshCloudBackupList(false);
	}
	
	/**
	 * Does nothing while no backup point is linked; otherwise it starts a retrieval only when
	 * forced or when the cached list is older than Constants.CLOUD_BACKUP_ENTRY_REFRESH_DELAY.
	 */
	@SuppressLint("NewApi")
	private void refreshCloudBackupList(boolean forceRefresh) {
		if (prefs.getCloudBackupPointId() != null) {
			long lastRefreshMillis = Shared.getCloudBackupEntryListLastRefresh();
			// The timestamp is set only after a successful retrieval or after an activate, add or
			// remove response, so a failed retrieval is retried on the next resume.
			long currentTimeMillis = System.currentTimeMillis();
			// Refresh at most once per hour unless forced
			if (forceRefresh || (currentTimeMillis - lastRefreshMillis) > Constants.CLOUD_BACKUP_ENTRY_REFRESH_DELAY) {
				// The connectivity check sits inside the time check, so the offline warning
				// appears only when a refresh was actually due.
				if (!BackgroundService.isConnected(this)) {
					Utils.getCustomToast(CloudBackupActivity.this, R.drawable.warning, getResources().getString(R.string.alert_cloud_backup_service_unavailable)).show();
				} else {
					// Persist layout before long lasting process is started
					ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
					// The progress bar and the half-transparent list are reset in
					// RetrieveBackupListAsyncTask.onPostExecute; setAlpha exists only from
					// Honeycomb on, hence the version check.
					progressBar.setVisibility(View.VISIBLE);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						listView = (ListView) findViewById(R.id.backupList);
						listView.setAlpha(0.5f);
					}
					// Retrieve latest backup entry list
					new RetrieveBackupListAsyncTask(prefs.getCloudBackupPointId()).execute();
				}
			}
		}
	}
	
	/**
	 * The view is the row's menu icon, whose tag holds the backup entry id set in getView. Each
	 * item takes that id as its item id and its array index as its order, so three strings for
	 * entry 42 give items (42, order 0), (42, order 1) and (42, order 2).
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle(getResources().getString(R.string.label_menu_cloud_backup_entry_action));
	    String[] menuItems = getResources().getStringArray(R.array.menu_cloud_backup_entry_action);
	    int key = (Integer) view.getTag();
	    for (int i = 0; i < menuItems.length; i++) {
	      menu.add(0, key, i, menuItems[i]);
	    }
	}

	/**
	 * The item id identifies the backup entry and the order picks the action, so the string array
	 * menu_cloud_backup_entry_action must list restore, download and remove in that sequence.
	 * Choosing the second item for entry 42 gives order 1 and downloads entry 42.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		CloudBackupEntry cloudBackupEntry = Shared.getCloudBackupEntry(item.getItemId());
	    int menuItemIndex = item.getOrder();
		
	    switch(menuItemIndex) {
	    case 0:
	    	onContextItemRestore(cloudBackupEntry);
	    	break;
	    case 1:
	    	onContextItemDownload(cloudBackupEntry);
	    	break;
	    case 2:
	    	onContextItemRemove(cloudBackupEntry);
	    	break;
	    }
		// Returns true for every item, which marks the selection as handled even for an order
		// outside 0 to 2.
		return true;
	}

	/**
	 * Asks for confirmation first; only on yes does it show the progress dialog and start
	 * RestoreBackupAsyncTask, which replaces local data with the chosen backup.
	 */
	private void onContextItemRestore(final CloudBackupEntry cloudBackupEntry) {
		if (!BackgroundService.isConnected(this)) {
			Utils.getCustomToast(CloudBackupActivity.this, R.drawable.warning, getResources().getString(R.string.alert_cloud_backup_service_unavailable)).show();
		} else {
	    	final CustomDialog dialog = new CustomDialog(this);
	    	dialog.setMessage(R.string.alert_restore_text);
	    	dialog.setTitle(R.string.alert_restore_title);
	    	dialog.setIcon(R.drawable.info_big);
	    	dialog.setNegativeButton(R.string.no, new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
	    		}
	    	});
	    	dialog.setPositiveButton(R.string.yes, new View.OnClickListener() {
				public void onClick(View v) {
			    	showProgressDialog(R.string.progress_restore_title, getResources().getString(R.string.progress_restore_text));
			    	new RestoreBackupAsyncTask(prefs.getCloudBackupPointId(), cloudBackupEntry.getId()).execute();
	    			dialog.dismiss();
	    		}
	    	});
	    	dialog.show();
		}
	}
	
	/**
	 * Same confirmation flow as restore, but the task deletes the entry on the server and then
	 * redraws the list from the entry list in the response.
	 */
	private void onContextItemRemove(final CloudBackupEntry cloudBackupEntry) {
		if (!BackgroundService.isConnected(this)) {
			Utils.getCustomToast(CloudBackupActivity.this, R.drawable.warning, getResources().getString(R.string.alert_cloud_backup_service_unavailable)).show();
		} else {
	    	final CustomDialog dialog = new CustomDialog(this);
	    	dialog.setMessage(R.string.alert_remove_text);
	    	dialog.setIcon(R.drawable.info_big);
	    	dialog.setNegativeButton(R.string.no, new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
	    		}
	    	});
	    	dialog.setPositiveButton(R.string.yes, new View.OnClickListener() {
				public void onClick(View v) {
			    	showProgressDialog(R.string.progress_remove_title, getResources().getString(R.string.progress_remove_text));
			    	new RemoveBackupAsyncTask(prefs.getCloudBackupPointId(), cloudBackupEntry.getId()).execute();
	    			dialog.dismiss();
	    		}
	    	});
	    	dialog.show();
		}
	}
	
	/**
	 * Starts the download with no confirmation, since it only fetches the entry; the user picks
	 * where to save it once the data has arrived.
	 */
	private void onContextItemDownload(final CloudBackupEntry cloudBackupEntry) {
		if (!BackgroundService.isConnected(this)) {
			Utils.getCustomToast(CloudBackupActivity.this, R.drawable.warning, getResources().getString(R.string.alert_cloud_backup_service_unavailable)).show();
		} else {
	    	showProgressDialog(R.string.progress_cloud_backup_download_title, getResources().getString(R.string.progress_cloud_backup_download_text_retrieving));
	    	new DownloadBackupAsyncTask(prefs.getCloudBackupPointId(), cloudBackupEntry.getId()).execute();
		}
	}
	
	/**
	 * Every view state here depends on one test: whether a backup point id is stored. When none is
	 * stored, only the activate and use-existing buttons are visible, and the id panel and the
	 * data panel are hidden.
	 */
	private void refreshSharepointData() {		
		prefs = Preferences.getInstance(getApplicationContext());

		// Button states
		if (prefs.getCloudBackupPointId() == null) {
			buttonRefreshList.setVisibility(View.GONE);
			buttonBackup.setVisibility(View.GONE);
			buttonActivateNew.setVisibility(View.VISIBLE);
			buttonUseExisting.setVisibility(View.VISIBLE);
		} else {
			buttonRefreshList.setVisibility(View.VISIBLE);
			buttonBackup.setVisibility(View.VISIBLE);
			buttonActivateNew.setVisibility(View.GONE);
			buttonUseExisting.setVisibility(View.GONE);
		}

		// PointId layout
		LinearLayout cloudBackupIdLayout = (LinearLayout) findViewById(R.id.cloudBackupIdLayout);
		if (prefs.getCloudBackupPointId() == null) {
			cloudBackupIdLayout.setVisibility(View.GONE);
			textInfo.setText(R.string.data_cloud_backup_info_inactive);
		} else {
			cloudBackupIdLayout.setVisibility(View.VISIBLE);
			
			TextView textCloudBackupId = (TextView) findViewById(R.id.textCloudBackupId);
			// The id is put into a formatted resource string and parsed as HTML, so the resource
			// can style the id.
			textCloudBackupId.setText(Html.fromHtml(getResources().getString(R.string.data_cloud_backup_id, prefs.getCloudBackupPointId())));		
			textInfo.setText(R.string.data_cloud_backup_info_active);
			Utils.setCustomItemBackgroud(this, findViewById(R.id.cloudBackupIdLayout));
		}
		
		RelativeLayout sharepointDataLayout = (RelativeLayout) findViewById(R.id.sharepointDataLayout);
		if (prefs.getCloudBackupPointId() == null) {
			sharepointDataLayout.setVisibility(View.GONE);
		} else {
			sharepointDataLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Opens the dialog for entering an existing backup point id; its answer reaches
	 * cloudBackupPointIdValueListener, which starts the activation.
	 */
	public void onActivateClick(View view) {
		if (prefs.getCloudBackupPointId() == null) {
			if (!BackgroundService.isConnected(this)) {
				Utils.getCustomToast(CloudBackupActivity.this, R.drawable.warning, getResources().getString(R.string.alert_cloud_backup_service_unavailable)).show();
			} else {
				new CloudBackupPointIdDialog(this, cloudBackupPointIdValueListener, R.string.data_cloud_backup_point_id_dialog_title).show();
			}
		}
	}
	
	/**
	 * Confirms, then clears the stored backup point id on the device only; no service call is
	 * made, and the list cached in Shared is left as it is.
	 */
	public void onRemoveClick(View view) {
		if (prefs.getCloudBackupPointId() != null) {
	    	final CustomDialog dialog = new CustomDialog(this);
			dialog.setMessage(R.string.alert_cloud_backup_remove);
			dialog.setCancelable(true); // So this dialog can be canceled by pressing Back button
			dialog.setPositiveButton(R.string.yes, new View.OnClickListener() {
				public void onClick(View view) {
					// Clearing the id before refreshSharepointData switches the screen back to the
					// inactive layout.
					prefs.setCloudBackupPointId(null);
					Utils.getCustomToast(CloudBackupActivity.this, R.drawable.accept, getResources().getString(R.string.msg_data_cloud_backup_remove_success)).show();
					refreshSharepointData();
					dialog.dismiss();
				}
			});
			dialog.setNegativeButton(R.string.no, new View.OnClickListener() {
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}
	
	/**
	 * Forcing the refresh skips the time check, so the list is fetched even if the cache is
	 * recent.
	 */
	public void onRefreshListClick(View view) {
		refreshCloudBackupList(true);
	}
	
	/**
	 * Offers the stored auto-backup email as the default address; the entered address reaches
	 * emailValueListener, which asks the service to create a new backup point.
	 */
	public void onCreateClick(View view) {
		if (prefs.getCloudBackupPointId() == null) {
			if (!BackgroundService.isConnected(this)) {
				Utils.getCustomToast(CloudBackupActivity.this, R.drawable.warning, getResources().getString(R.string.alert_cloud_backup_service_unavailable)).show();
			} else {
				new EmailDialog(this, emailValueListener, R.string.data_cloud_backup_email_dialog_title, prefs.getAutoBackupEmail(), R.string.data_auto_backup_email_hint).show();
			}
		}
	}
	
	/**
	 * Uploads a fresh backup of local data to the linked point; the message starts empty because
	 * AddBackupAsyncTask fills it in as each stage begins.
	 */
	public void onCreateBackupClick(View view) {
		if (prefs.getCloudBackupPointId() != null) {
			if (!BackgroundService.isConnected(this)) {
				Utils.getCustomToast(CloudBackupActivity.this, R.drawable.warning, getResources().getString(R.string.alert_cloud_backup_service_unavailable)).show();
			} else {
		    	final CustomDialog dialog = new CustomDialog(this);
				dialog.setMessage(R.string.alert_cloud_backup_create);
				dialog.setCancelable(true); // So this dialog can be canceled by pressing Back button
				dialog.setPositiveButton(R.string.yes, new View.OnClickListener() {
					public void onClick(View view) {
						showProgressDialog(R.string.progress_cloud_backup_create_title, "");
						new AddBackupAsyncTask(prefs.getCloudBackupPointId()).execute();
						dialog.dismiss();
					}
				});
				dialog.setNegativeButton(R.string.no, new View.OnClickListener() {
					public void onClick(View view) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	/**
	 * Dismisses any open progress dialog so it is not left showing while the activity is paused; a
	 * task finishing later still calls dismissProgressDialog, which does nothing if the dialog is
	 * no longer showing.
	 */
	@Override
	public void onPause() {
		dismissProgressDialog();
		super.onPause();
	}
	
	/**
	 * The dialog cannot be cancelled, so it stays up until the running task's onPostExecute or
	 * onPause dismisses it; title and message are set again on every call because the one instance
	 * is shared by all operations.
	 */
	private void showProgressDialog(int title, String message) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
		progressDialog.setTitle(title);
		progressDialog.setMessage(message);
		progressDialog.show();
	}

	private void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	
	/**
	 * Used from onProgressUpdate; a message that arrives after the dialog was dismissed, for
	 * example after onPause, is dropped.
	 */
	private void updateProgressDialogMessage(String message) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.setMessage(message);
		}
	}

	/**
	 * Checks connectivity again because time may have passed while the dialog was open, then shows
	 * the progress dialog before starting the activation.
	 */
	OnHandleCloudBackupPointIdListener cloudBackupPointIdValueListener = new OnHandleCloudBackupPointIdListener() {
		public void handleCloudBackupPointId(String cloudBackupPointId) {
			if (!BackgroundService.isConnected(CloudBackupActivity.this)) {
				Utils.getCustomToast(CloudBackupActivity.this, R.drawable.warning, getResources().getString(R.string.alert_cloud_backup_service_unavailable)).show();
			} else {
				showProgressDialog(R.string.progress_cloud_backup_activate_title, getResources().getString(R.string.progress_cloud_backup_activate_text));
				new ActivateBackupPointAsyncTask(cloudBackupPointId).execute();
			}
		}
	};
	
	/**
	 * Receives the address entered in EmailDialog and starts GenerateBackupPointAsyncTask; nothing
	 * is stored locally at this stage.
	 */
	OnHandleEmailListener emailValueListener = new OnHandleEmailListener() {
		public void handleEmail(String email) {
			if (!BackgroundService.isConnected(CloudBackupActivity.this)) {
				Utils.getCustomToast(CloudBackupActivity.this, R.drawable.warning, getResources().getString(R.string.alert_cloud_backup_service_unavailable)).show();
			} else {
				// Generate unique backup point and send its id to provided email address
				showProgressDialog(R.string.progress_cloud_backup_generate_title, getResources().getString(R.string.progress_cloud_backup_generate_text));
				new GenerateBackupPointAsyncTask(email).execute();
			}
		}
	};

	public void handleVehicleChange(long vehicleId) {
		BaseActivity.changeVehicle(this, vehicleId);
	}

	/**
	 * Fetches one backup entry, including its file name and bytes, and hands them to a folder
	 * chooser that saves the file.
	 */
	class DownloadBackupAsyncTask extends AsyncTask<Void, Void, Void> {
		int result = Constants.RESULT_ERROR;
		CloudBackupEntry backupEntry = null;
		BackgroundService service = new BackgroundService(CloudBackupActivity.this);
		String backupPointId;
		int backupEntryId; 
		
		public DownloadBackupAsyncTask(String backupPointId, int backupEntryId) {
			super();
			this.backupPointId = backupPointId;
			this.backupEntryId = backupEntryId; 
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// result is set to success only after the retrieval call returns without throwing;
				// any exception leaves it at RESULT_ERROR.
				Waiter waiter = new Waiter(0L);
				backupEntry = service.cloudBackupRetrieve(backupPointId, backupEntryId);
				waiter.forceWait(1000);
				result = Constants.RESULT_SUCCESS;
			} catch (Exception e) {
			}
			return null;
		}
 
		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values[0]);
		}

		@Override
		protected void onPostExecute(Void result) {
			dismissProgressDialog();
			// Both flags are needed: the service's own result and this task's result, which also
			// records whether an exception was thrown.
			if (service.getResult() == Constants.RESULT_SUCCESS && this.result == Constants.RESULT_SUCCESS) {		
				FileOperation fileOperation = FileOperation.SELECT;
				// The listener keeps the downloaded name and bytes until the user has chosen a
				// folder, because the dialog returns only a path.
				OnHandleDirListener onHandleDirListener = new OnHandleDirListener(CloudBackupActivity.this, backupEntry.getFileName(), backupEntry.getData());
				File importDir = FileUtils.getApplicationDownloadsDir(getApplicationContext());		
				new FileSelectorDialog(CloudBackupActivity.this, fileOperation, onHandleDirListener, importDir, ".*", true, false).show();
			} else {
				Utils.getCustomToast(CloudBackupActivity.this, R.drawable.warning, getResources().getString(R.string.msg_data_cloud_backup_download_error)).show();
			}
		}		
	}

	/**
	 * Adapts the file selector callback so that choosing a folder writes the zip bytes it holds.
	 */
	class OnHandleDirListener extends OnHandleFileListener {
		String fileName;
		byte[] content;
		
		public OnHandleDirListener(Activity activity, String fileName, byte[] content) {
			super(activity);
			this.fileName = fileName;
			this.content = content;
		}

		/**
		 * Writes the bytes into the chosen folder under the entry's file name; a write failure
		 * shows the same download error toast as a failed retrieval.
		 */
		public void handleDir(String dir) {
			// Save backup entry to the target folder
			FileBackup fileBackup = new FileBackup(CloudBackupActivity.this, dir);
			try {
				fileBackup.saveZipFile(fileName, content);
				Utils.getCustomToast(CloudBackupActivity.this, R.drawable.accept, CloudBackupActivity.this.getResources().getString(R.string.msg_data_cloud_backup_download_success)).show();
			} catch (IOException e) {
				Utils.getCustomToast(CloudBackupActivity.this, R.drawable.warning, CloudBackupActivity.this.getResources().getString(R.string.msg_data_cloud_backup_download_error)).show();
			}
		}

		/**
		 * The selector is opened in SELECT mode for a folder, so only handleDir is used.
		 */
		public void handleFile(String dir, String fileName) {
			// Not used
		}
	}
	
	/**
	 * Restores local data from a server backup in three reported stages: retrieving, restoring and
	 * cleaning up the temporary zip.
	 */
	class RestoreBackupAsyncTask extends AsyncTask<String, Integer, Void> {
		
		/**
		 * These values are the only ones published, and onProgressUpdate turns each into its stage
		 * message.
		 */
		private final int PROGRESS_RETRIEVING_BACKUP = 0;
		private final int PROGRESS_RESTORING_BACKUP = 1;
		private final int PROGRESS_CLEANING_BACKUP = 2;

		int result = Constants.RESULT_ERROR;
		BackgroundService service = new BackgroundService(CloudBackupActivity.this);

		String backupPointId;
		int backupEntryId; 
		
		public RestoreBackupAsyncTask(String backupPointId, int backupEntryId) {
			super();
			this.backupPointId = backupPointId;
			this.backupEntryId = backupEntryId; 
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				Waiter waiter = new Waiter(0L);
				
				publishProgress(PROGRESS_RETRIEVING_BACKUP);
				
				CloudBackupEntry backupEntry = service.cloudBackupRetrieve(backupPointId, backupEntryId);
				waiter.forceWait(1000);

				publishProgress(PROGRESS_RESTORING_BACKUP);
				// The retrieved bytes are written as a fixed file name in the app data folder, and
				// restoreFromZipFile then reads that file back.
				FileBackup fileBackup = new FileBackup(CloudBackupActivity.this, FileUtils.getApplicationDataDir(getApplicationContext()));
				fileBackup.saveZipFile("fcbkp_restore.zip", backupEntry.getData());
				fileBackup.restoreFromZipFile();

				// Reloads the in-memory data in Shared from the restored files, so later screens
				// show the restored data rather than the old copy.
				Shared.initData(CloudBackupActivity.this, true);
				
				waiter.forceWait(1000);

				publishProgress(PROGRESS_CLEANING_BACKUP);
				// Reached only when every earlier step succeeded; if any step throws, this removal
				// and the success flag are both skipped.
				fileBackup.removeZipFile();

				waiter.forceWait(500);
				result = Constants.RESULT_SUCCESS;
			} catch (Exception e) {
				// do nothing
			}
			return null;
		}
 
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values[0]);
			switch(values[0]) {
			case PROGRESS_RETRIEVING_BACKUP:
				updateProgressDialogMessage(getResources().getString(R.string.progress_cloud_backup_restore_text_retrieving));
				break;
			case PROGRESS_RESTORING_BACKUP:
				updateProgressDialogMessage(getResources().getString(R.string.progress_cloud_backup_restore_text_restoring));
				break;
			case PROGRESS_CLEANING_BACKUP:
				updateProgressDialogMessage(getResources().getString(R.string.progress_cloud_backup_restore_text_cleaning));
				break;
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			dismissProgressDialog();
			// On success it also stamps the auto-backup time and redraws the header, since the
			// vehicle data shown there may have changed with the restore.
			if (service.getResult() == Constants.RESULT_SUCCESS && this.result == Constants.RESULT_SUCCESS) {		
				prefs.setAutoBackupLastCeated(System.currentTimeMillis());
				updateHeader(CloudBackupActivity.this, CloudBackupActivity.this, true, null);
				Utils.getCustomToast(CloudBackupActivity.this, R.drawable.accept, getResources().getString(R.string.msg_restore_success)).show();
			} else {
				Utils.getCustomToast(CloudBackupActivity.this, R.drawable.warning, getResources().getString(R.string.msg_restore_error)).show();
			}
		}
	}

	/**
	 * Checks an entered backup point id with the service; only a response marked active causes the
	 * id to be stored.
	 */
	class ActivateBackupPointAsyncTask extends AsyncTask<String, Void, Void> {
		CloudBackupActivateResponse response;
		BackgroundService service = new BackgroundService(CloudBackupActivity.this);

		String backupPointId;
		
		public ActivateBackupPointAsyncTask(String backupPointId) {
			super();
			this.backupPointId = backupPointId;
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				Waiter waiter = new Waiter(0L);
				response = service.cloudBackupActivate(backupPointId);
				waiter.forceWait(2000);
			} catch (Exception e) {
				// Do nothing in background thread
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
			// A null response means the call threw in the background, so this test covers both
			// failures and points that are not active.
			if (service.getResult() == Constants.RESULT_SUCCESS && response != null && response.isActive()) {
				Preferences prefs = Preferences.getInstance(getApplicationContext());
				// The id is stored before refreshBackupEntryList, which also sets the last-refresh
				// time, so the next resume will not fetch the list again right away.
				prefs.setCloudBackupPointId(backupPointId);
				refreshBackupEntryList(response.getBackupEntryList());
				Utils.getCustomToast(CloudBackupActivity.this, R.drawable.accept, getResources().getString(R.string.msg_data_cloud_backup_activate_success)).show();
			} else {
				Utils.getCustomToast(CloudBackupActivity.this, R.drawable.warning, getResources().getString(R.string.msg_data_cloud_backup_activate_error)).show();
			}
			// Runs on both outcomes, so after a success the screen switches to the active layout
			// and after a failure it stays inactive.
			refreshSharepointData();
		}		
	}
	
	/**
	 * Asks the service to create a backup point for an email address; the point id is not stored
	 * here, so the screen stays in the inactive layout afterwards.
	 */
	class GenerateBackupPointAsyncTask extends AsyncTask<String, Void, Void> {
		boolean response = false;
		BackgroundService service = new BackgroundService(CloudBackupActivity.this);

		String email;

		public GenerateBackupPointAsyncTask(String email) {
			super();
			this.email = email;
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				Waiter waiter = new Waiter(0L);
				response = service.cloudBackupGenerate(email);
				waiter.forceWait(2000);
			} catch (Exception e) {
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
			// Success depends only on the service's result flag; an exception in the background
			// leaves the toast to that flag as well.
			if (service.getResult() == Constants.RESULT_SUCCESS) {
				Utils.getCustomToast(CloudBackupActivity.this, R.drawable.accept, getResources().getString(R.string.msg_data_cloud_backup_generate_success)).show();
			}
			else {
				Utils.getCustomToast(CloudBackupActivity.this, R.drawable.warning, getResources().getString(R.string.msg_data_cloud_backup_generate_error)).show();
			}
			refreshSharepointData();
		}		
	}
	
	/**
	 * Builds a local zip backup, uploads it to the linked point, deletes the local zip and reports
	 * each of these three stages to the progress dialog.
	 */
	class AddBackupAsyncTask extends AsyncTask<String, Integer, Void> {
		CloudBackupAddResponse response;
		BackgroundService service = new BackgroundService(CloudBackupActivity.this);
		
		private final int PROGRESS_CREATING_BACKUP = 0;
		private final int PROGRESS_UPLOADING_BACKUP = 1;
		private final int PROGRESS_CLEANING_BACKUP = 2;

		String backupPointId;    
		
		public AddBackupAsyncTask(String backupPointId) {
			super();
			this.backupPointId = backupPointId;
		}
		
		@Override
		protected Void doInBackground(String... params) {
			try {
				Waiter waiter = new Waiter(0L);
				publishProgress(PROGRESS_CREATING_BACKUP);

				FileBackup backup;
				// A backup directory set by the user takes priority; otherwise the app's default
				// backup folder holds the temporary zip.
				if (prefs.getBackupDirectory() != null) {
					backup = new FileBackup(CloudBackupActivity.this, prefs.getBackupDirectory());
				} else {
					backup = new FileBackup(CloudBackupActivity.this, FileUtils.getApplicationBackupDir(getApplicationContext()));
				}

				backup.backupToZipFile();
				waiter.forceWait(1000);

				publishProgress(PROGRESS_UPLOADING_BACKUP);
				// Sends the zip file name and its bytes with an empty second argument; the
				// response carries the updated entry list, so no separate refresh is needed.
				response = service.cloudBackupAdd(backupPointId, "", backup.getZipFileName(), backup.getContent());
				waiter.forceWait(1000);

				publishProgress(PROGRESS_CLEANING_BACKUP);
				// The local zip is removed only after the upload call has returned; if an earlier
				// step throws, the file is left in place.
				backup.removeZipFile();

				waiter.forceWait(500);
			} catch (Exception e) {
				// Do nothing in background thread
			}
			return null;
		}
	
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values[0]);
			switch(values[0]) {
			case PROGRESS_CREATING_BACKUP:
				updateProgressDialogMessage(getResources().getString(R.string.progress_cloud_backup_create_text_creating));
				break;
			case PROGRESS_UPLOADING_BACKUP:
				updateProgressDialogMessage(getResources().getString(R.string.progress_cloud_backup_create_text_uploading));
				break;
			case PROGRESS_CLEANING_BACKUP:
				updateProgressDialogMessage(getResources().getString(R.string.progress_cloud_backup_create_text_cleaning));
				break;
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			dismissProgressDialog();
			// Requires the service result, a response, and the server's confirmation that the
			// backup was stored.
			if (service.getResult() == Constants.RESULT_SUCCESS && response != null && response.isStored()) {
				refreshBackupEntryList(response.getBackupEntryList());
				Utils.getCustomToast(CloudBackupActivity.this, R.drawable.accept, getResources().getString(R.string.msg_data_cloud_backup_create_success)).show();
			} else {
				Utils.getCustomToast(CloudBackupActivity.this, R.drawable.warning, getResources().getString(R.string.msg_data_cloud_backup_create_error)).show();
			}
		}		
	}

	/**
	 * Deletes one entry on the server; the single progress stage only sets the dialog message.
	 */
	class RemoveBackupAsyncTask extends AsyncTask<String, Integer, Void> {
		CloudBackupRemoveResponse response;
		BackgroundService service = new BackgroundService(CloudBackupActivity.this);
		
		private final int PROGRESS_REMOVING_BACKUP = 0;

		String backupPointId;
		int backupEntryId; 
		
		public RemoveBackupAsyncTask(String backupPointId, int backupEntryId) {
			super();
			this.backupPointId = backupPointId;
			this.backupEntryId = backupEntryId; 
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				Waiter waiter = new Waiter(0L);
				publishProgress(PROGRESS_REMOVING_BACKUP);
				response = service.cloudBackupRemove(backupPointId, backupEntryId);
				waiter.forceWait(2000);
			} catch (Exception e) {
				// do nothing
			}
			return null;
		}
 
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values[0]);
			switch(values[0]) {
			case PROGRESS_REMOVING_BACKUP:
				updateProgressDialogMessage(getResources().getString(R.string.progress_cloud_backup_remove_text_removing));
				break;
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			dismissProgressDialog();
			// The response holds the list as it stands after the deletion, which replaces the
			// cached list without another retrieval.
			if (service.getResult() == Constants.RESULT_SUCCESS && response != null && response.isRemoved()) {
				// Refresh backup entry list
				refreshBackupEntryList(response.getBackupEntryList());
				Utils.getCustomToast(CloudBackupActivity.this, R.drawable.accept, getResources().getString(R.string.msg_data_cloud_backup_entry_remove_success)).show();
			} else {
				Utils.getCustomToast(CloudBackupActivity.this, R.drawable.warning, getResources().getString(R.string.msg_data_cloud_backup_entry_remove_error)).show();
			}
		}		
	}

	/**
	 * Fetches the full entry list for a backup point; it runs with the progress bar instead of the
	 * progress dialog, so the screen stays usable.
	 */
	class RetrieveBackupListAsyncTask extends AsyncTask<String, Void, Void> {
		List<CloudBackupEntry> backupEntryList; // Results of asynch call
		BackgroundService service = new BackgroundService(CloudBackupActivity.this);
		
		String backupPointId;
		
		public RetrieveBackupListAsyncTask(String backupPointId) {
			super();
			this.backupPointId = backupPointId;
		}
		
		@Override
		protected Void doInBackground(String... params) {
			try {
				Waiter waiter = new Waiter(0L);
				backupEntryList = service.cloudBackupRetrieveList(backupPointId);
				waiter.forceWait(2000); // Wait here to let user see it is working and not blinking with progress icon
			} catch (Exception e) {
				// Swallow exception
			}
			return null;
		}
 
		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(Void result) {
			// The lookup is done again here because the task runs after the call that started it,
			// and the list view field may have been replaced since.
			listView = (ListView) findViewById(R.id.backupList);

			ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
			progressBar.setVisibility(View.INVISIBLE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				listView.setAlpha(1.0f);
			}
			// Backup retrival successful
			if (service.getResult() == Constants.RESULT_SUCCESS) {
				// The timestamp is written only on success; that is what lets
				// refreshCloudBackupList skip fetches within the refresh delay.
				Shared.setCloudBackupEntryList(backupEntryList);
				Shared.setCloudBackupEntryListLastRefresh(System.currentTimeMillis());

				MySimpleArrayAdapter adapter = (MySimpleArrayAdapter) listView.getAdapter();
				adapter.refreshList();
				adapter.notifyDataSetChanged();
			// Retrival unsuccessful
			} else {
				Utils.getCustomToast(CloudBackupActivity.this, R.drawable.warning, getResources().getString(R.string.msg_data_cloud_backup_list_retrieve_error)).show();
			}
		}		
	}

	/**
	 * Rows come from the list passed to the constructor, which ArrayAdapter keeps by reference;
	 * refreshList changes that list in place, so the adapter sees the new entries once it is
	 * notified.
	 */
	public class MySimpleArrayAdapter extends ArrayAdapter<CloudBackupEntry> {
		private final Context context;
		private List<CloudBackupEntry> backupItems;
		
		public MySimpleArrayAdapter(Context context, List<CloudBackupEntry> backupItems) {
			super(context, R.layout.activity_cloud_backup, backupItems);
			this.context = context;
			this.backupItems = backupItems;
		}

		/**
		 * Callers must follow this with notifyDataSetChanged, as both refresh paths do, or the
		 * ListView keeps showing the old rows.
		 */
		public void refreshList() {
			backupItems.clear();
			backupItems.addAll(Shared.getCloudBackupEntryList());
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			if (rowView == null) {
				// Reuses a recycled row when one is given; every field is set again below, so no
				// data from the row's previous entry is left behind.
				rowView = LayoutInflater.from(CloudBackupActivity.this).inflate(R.layout.cloud_backup_item, parent, false);
			}
						
			TextView textBackupDate = (TextView) rowView.findViewById(R.id.text);
			TextView textBackupSize = (TextView) rowView.findViewById(R.id.text1);

			CloudBackupEntry backupItem = backupItems.get(position);
			textBackupDate.setText(backupItem.getDateWithLabelString(getApplicationContext()));
			
			// The pattern has no fraction digits and no grouping, so a size of 2048 prints as
			// "2048 B".
			DecimalFormat decimalFormat = new DecimalFormat("##");
			textBackupSize.setText(decimalFormat.format(backupItem.getSize()) + " B");
			
			ImageView imageViewContextMenu = (ImageView) rowView.findViewById(R.id.icon1);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDither = true;
			Bitmap imgContextMenu = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.choice, options);
			imageViewContextMenu.setImageBitmap(imgContextMenu);
			// The tag carries the entry id into onCreateContextMenu, which makes it the item id of
			// each menu entry.
			imageViewContextMenu.setTag(backupItem.getId());
			imageViewContextMenu.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					openContextMenu(view);
		 		}
		 	});
			registerForContextMenu(imageViewContextMenu);
			
			Utils.setCustomItemBackgroud(getContext(), rowView);
			
			return rowView;
		}
		
		
	}
	
	/**
	 * Shared path for the activate, add and remove tasks: it caches the list returned by the
	 * server, stamps the refresh time and redraws the rows.
	 */
	protected void refreshBackupEntryList(List<CloudBackupEntry> backupEntryList) {
		Shared.setCloudBackupEntryList(backupEntryList);
		Shared.setCloudBackupEntryListLastRefresh(System.currentTimeMillis());
		
		this.listView = (ListView) findViewById(R.id.backupList);
		MySimpleArrayAdapter adapter = (MySimpleArrayAdapter) listView.getAdapter();
		adapter.refreshList();
		adapter.notifyDataSetChanged();
	}
}
