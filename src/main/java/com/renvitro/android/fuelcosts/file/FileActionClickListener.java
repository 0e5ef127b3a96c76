/*
 * Validates the file selector's entry for one button's operation, then either shows a centred
 * toast or hands the result to the dialog's file listener and dismisses the dialog. In
 * directory-only mode the typed text is the path itself and handleDir is called; otherwise
 * handleFile gets the name plus the dialog's current directory.
 */
package com.renvitro.android.fuelcosts.file;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.renvitro.android.fuelcosts.R;

import java.io.File;

/**
 * Common listener for RESTORE, SHARE, SELECT and RESET buttons on 
 * file selector dialog
 * 
 */
public class FileActionClickListener implements View.OnClickListener {

	/**
	 * File operation assigned to the button
	 */
	private final FileOperation mOperation;
	
	/**
	 * Context
	 */
	private final Context mContext;

	/**
	 * File selector dialog
	 */
	private final FileSelectorDialog mFileSelector;
	
	/**
	 * Only directories are selected
	 */
	private final boolean mDirOnly;

	public FileActionClickListener(
			FileOperation operation, 
			FileSelectorDialog fileSelector,
			boolean dirOnly,
			Context context) {
		mOperation = operation;
		mFileSelector = fileSelector;
		mContext = context;
		mDirOnly = dirOnly;
	}

	@Override
	public void onClick(View v) {
		String fileName = mFileSelector.getSelectedFileName();
		File file;
		String fileDir;
		// makeList writes the absolute directory path into the name field in this mode, so the
		// text serves as both file and directory.
		if (mDirOnly) {
			file = new File(fileName);
			fileDir = fileName;
		}
		else {
			fileDir = mFileSelector.getCurrentLocation().
					getAbsolutePath();
			file = new File(fileDir, fileName);
		}
		// -1 means the checks passed; any other value is the message to toast, so an empty name or
		// missing file keeps this default.
		int msgId = R.string.msg_missing_file;
		switch (mOperation) {
		case SELECT:
			if (fileName.length() != 0) {
				msgId = -1;
			}
			break;
		case RESTORE:
		case SHARE:
			// Sanity checks
			if (fileName.length() != 0 && file.exists()) {
				if (file.canRead()) {
					msgId = -1;
				}
				else {
					msgId = R.string.msg_access_denied;
				}
			}
			break;
		// RESET replaces the directory with the backup directory but still passes the typed name
		// when not directory-only.
		case RESET:
			fileDir = FileUtils.getApplicationBackupDir(mContext).
			getAbsolutePath();
			msgId = -1;
			break;
		default:
			msgId = -1;
			break;
		}
		if (msgId != -1) {
			Toast toast = Toast.makeText(mContext, msgId, 
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		else {
			// Take action according to operation
			//
			if (mDirOnly) {
				mFileSelector.mOnHandleFileListener.handleDir(fileDir);
			}
			else {
				mFileSelector.mOnHandleFileListener.handleFile(fileName, 
						fileDir);
			}
			mFileSelector.dismiss();
		}
	}
}
