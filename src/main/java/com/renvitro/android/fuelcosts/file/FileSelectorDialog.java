package com.renvitro.android.fuelcosts.file;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitro.android.fuelcosts.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Dialog with file chooser for application backup mechanism.
 * File list allows to navigate through files and directories in
 * accessible storage.
 * 
 */
public class FileSelectorDialog {

	/**
	 * Context
	 */
	private Context mContext;

	/**
	 * Dialog object
	 */
	private final Dialog mDialog;

	/**
	 * View with list of files
	 */
	private ListView mFileListView;
	
	/**
	 * OK button
	 */
	private Button mActionButton;
	
	/**
	 * Cancel button
	 */
	private Button mCancelButton;

	/**
	 * Object responsible for handling file selection
	 */
	final OnHandleFileListener mOnHandleFileListener;

	/**
	 * Filter applied to displayed files
	 */
	private String mFileFilter;

	/**
	 * File selector offers directories only
	 */
	private boolean mDirOnly;

	/**
	 * Currently selected location
	 */
	private File mCurrentLocation;

	/**
	 * 
	 * @param context Current context
	 * @param operation	Operation to be performed once list is filled
	 * @param onHandleFileListener Object responsible for handling file selection
	 * @param currentLocation Initial directory
	 * @param fileFilter Filter to apply to listed files
	 * @param dirOnly Application works with directory only
	 * @param enableReset Show button resetting to the backup directory
	 */
	public FileSelectorDialog(
			Context context, 
			FileOperation operation,
			OnHandleFileListener onHandleFileListener,
			File currentLocation, 
			String fileFilter,
			boolean dirOnly,
			boolean enableReset) {
		mContext = context;
		mOnHandleFileListener = onHandleFileListener;
		mFileFilter = fileFilter;
		mDirOnly = dirOnly;
		mCurrentLocation = currentLocation;

		mDialog = new Dialog(context);
		mDialog.setContentView(R.layout.file_dialog);
		mDialog.getWindow().getAttributes().windowAnimations = 
				R.style.custom_dialog_animation;

		// Define action buttons according to method
		//
		prepareFilesList();
		// Runs after prepareFilesList, which has already filled the list and set the title.
		setSaveLoadButton(operation);
		setCancelButton();
		// This reassigns mActionButton, so afterwards the field refers to the reset button.
		setResetButton(enableReset);

		// If we choose directory only, the locations is fill in proper
		// field and title is used for dialog title
		//
		if (mDirOnly) {
			// In directory mode the path goes into the name field, so the title holds this fixed
			// label.
			updateTitle(mContext.getResources().
					getString(R.string.data_auto_backup_directory_select));
		}
	}

	/**
	 * Prepare view containing list of files
	 */
	private void prepareFilesList() {
		mFileListView = (ListView)mDialog.findViewById(R.id.fileList);

		mFileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(
					AdapterView<?> parent, 
					View view, 
					int position, 
					long id) {
				EditText editText = 
						(EditText)mDialog.findViewById(R.id.fileName);
				// Any earlier selection is cleared before the list changes.
				editText.setText("");

				// This relies on the "../" entry staying at position 0 after sorting. The root has
				// no such entry, so its first item is a normal one.
				if (id == 0) {
					/* 0 is directory up when a parent exists */
					String parentPath = mCurrentLocation.getParent();
					if (parentPath != null) {
						mCurrentLocation = new File(parentPath);
						makeList(mCurrentLocation, mFileFilter);
					}
					else {
						onItemSelect(parent, position);
					}
				} else {
					onItemSelect(parent, position);
				}
			}

		});

		makeList(mCurrentLocation, mFileFilter);
	}

	/**
	 * Fills files list in the dialog view
	 * 
	 * @param dir Current directory
	 * @param filter Filter used in the list
	 */
	private void makeList(File dir, String filter) {
		ArrayList<FileData> fileList = new ArrayList<FileData>();

		String parentPath = dir.getParent();
		// The root directory gets no "../" entry.
		if (parentPath != null) {
			// Parent directory entry
			fileList.add(new FileData("../", 0));
		}

		int type;
		File[] files = dir.listFiles();
		// listFiles() returns null for an unreadable directory. Only "../" is then listed, so the
		// user can still go back up.
		if (files != null) {
			ArrayList<FileData> dirList = new ArrayList<FileData>();
			for (int i = 0; i < files.length; i++) {
				if (!FileUtils.accept(files[i], filter)) {
					continue;
				}
				// 1 - directory, 2 - file
				if (files[i].isDirectory()) {
					type = 1;
				}
				else {
					type = 2;
				}
				// In directory mode plain files are dropped from the list.
				if (!mDirOnly || type == 1) {
					dirList.add(new FileData(files[i].getName(), type));
				}
			}
			fileList.addAll(dirList);
			// The parent entry is sorted together with the others.
			Collections.sort(fileList);
		}

		// Guards against being called before prepareFilesList has found the list view.
		if (mFileListView != null) {
			FileListAdapter fileListAdapter = 
					new FileListAdapter(mContext, fileList);
			mFileListView.setAdapter(fileListAdapter);

			// Update title/location
			if (mDirOnly) {
				EditText editText = 
						(EditText)mDialog.findViewById(R.id.fileName);
				editText.setText(dir.getAbsolutePath());
			}
			else {
				updateTitle(dir.getAbsolutePath());
			}
		}
	}

	private void onItemSelect(AdapterView<?> parent, int position) {
		String item = 
				((FileData)parent.getItemAtPosition(position)).getFileName();
		String fileName = mCurrentLocation.getAbsolutePath() + 
				File.separator + item;
		File file = new File(fileName);
		// An unreadable item shows access denied and leaves the current location unchanged.
		if (!file.canRead()) {
			Toast.makeText(mContext, R.string.msg_access_denied, 
					Toast.LENGTH_SHORT).show();
		}
		else if (file.isDirectory()) {
			mCurrentLocation = file;
			makeList(mCurrentLocation, mFileFilter);
		}
		else if (file.isFile()) {
			// In directory mode clicking a file does nothing, so the path in the field is kept.
			if (!mDirOnly) {
				EditText editText = 
						(EditText)mDialog.findViewById(R.id.fileName);
				editText.setText(item);
			}
		}
	}

	/**
	 * Set SAVE/LOAD button action
	 */
	private void setSaveLoadButton(FileOperation operation) {                   	
		mActionButton = (Button)mDialog.findViewById(R.id.fileSaveLoad);
		switch (operation) {
			case RESTORE:
				mActionButton.setText(R.string.label_button_restore);
				break;
				
			case SHARE:
				mActionButton.setText(R.string.label_button_share);
				break;
				
			case SELECT:
				mActionButton.setText(R.string.label_button_select);
				break;

			default:
				break;
		}
		mActionButton.setOnClickListener(new FileActionClickListener(operation, 
				this, mDirOnly, mContext));
	}

	private void setResetButton(boolean enabled) {                   	
		// The reset button is hidden unless enabled, so RESET can only come from here.
		mActionButton = (Button)mDialog.findViewById(R.id.fileReset);
		if (enabled) {
			mActionButton.setVisibility(View.VISIBLE);
			mActionButton.setOnClickListener(new FileActionClickListener(
					FileOperation.RESET, 
					this, mDirOnly, mContext));
		}
		else {
			mActionButton.setVisibility(View.GONE);
		}
	}

	private void setCancelButton() {                   	
		mCancelButton = (Button)mDialog.findViewById(R.id.fileCancel);
		mCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.cancel();
			}
		});
	}

	/*
	 * Public methods
	 */
	/**
	 * Get name of the selected file
	 * 
	 * @return	Name of the selected file
	 */
	public String getSelectedFileName() {
		EditText editText = (EditText)mDialog.findViewById(R.id.fileName);
		return editText.getText().toString();
	}

	public void setSelectedFileName(String fileName) {
		EditText editText = (EditText)mDialog.findViewById(R.id.fileName);
		editText.setText(fileName);
	}

	/**
	 * Get current location according to files list
	 * 
	 * @return	Currently listed directory
	 */
	public File getCurrentLocation() {
		return mCurrentLocation;
	}

	/**
	 * Show file selector dialog
	 */
	public void show() {
		mDialog.show();
	}

	public void dismiss() {
		mDialog.dismiss();
	}

	/**
	 * Update value of title field
	 * 
	 * @param title New value to be shown
	 */
	private void updateTitle(String title) {
		TextView textView = 
				(TextView)mDialog.findViewById(android.R.id.title);	// title

		// Set the new title
		textView.setBackgroundColor(
				mContext.getResources().getColor(R.color.app_grey));
		textView.setText(title);
		// Smaller text, so long absolute paths fit in the title.
		textView.setTextSize(14);
		textView.setSingleLine(false);
		// A toast with the new title appears on every list change.
		Toast.makeText(mContext, title, Toast.LENGTH_SHORT).show();
	}
}
