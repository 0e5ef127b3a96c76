package com.renvitro.android.fuelcosts.file;

import android.app.Activity;
import android.view.View;

import com.renvitro.android.fuelcosts.R;
import com.renvitro.android.fuelcosts.tools.CustomDialog;
import com.renvitro.android.fuelcosts.tools.Utils;

import java.io.File;

/**
 * Event handler invoked after FileSelectorDialog has been prepared and
 * filled with list of files to be selected. The only thing needed is
 * to fill-in the handleFile(...) method to take action on selected file.
 * 
 * @see FileSelectorDialog
 * 
 */
public abstract class OnHandleFileListener {
	private View targetView = null;
	private Activity activity = null;
	
	/**
	 * The activity is needed only when a missing directory has to be created.
	 */
	public OnHandleFileListener(Activity activity) {
		this.activity = activity;
	}
	// This is the method that will be executed after file has been selected
	public abstract void handleFile(String fileName, String path);
	// This is the method that will be executed after directory has been selected
	public abstract void handleDir(String path);
	
	// Helper method for creating target directory
	public void handleFile(final String dirPath) {
		final File dir = new File(dirPath);
		if (dir.isDirectory()) {
			handleFile(null, dirPath);
		}
		else {
			final CustomDialog dialog = new CustomDialog(activity);
			dialog.setMessage(
					activity.getResources().getString(
							R.string.data_auto_backup_directory_create, 
							dirPath));
			// Cancelling or pressing Cancel drops the request, and no callback runs.
			dialog.setCancelable(true);
			dialog.setPositiveButton(R.string.yes, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// mkdirs also creates any missing parent directories.
					dir.mkdirs();
					
					if (dir.isDirectory()) {
						// Directory created, confirm and continue
						Utils.getCustomToast(
								activity, 
								R.drawable.accept, 
								activity.getResources().getString(
										R.string.msg_directory_create_success, 
										dirPath)).show();
						// The path is now a directory, so this call goes straight to
						// handleFile(null, dirPath) and does not recurse again.
						handleFile(dirPath);
					}
					else {
						// All bad, show warning
						Utils.getCustomToast(
								activity, 
								R.drawable.warning, 
								activity.getResources().getString(
										R.string.msg_directory_create_error, 
										dirPath)).show();
					}
					dialog.dismiss();
				}
			});
			dialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}
	public View getTargetView() {
		return targetView;
	}
	public void setTargetView(View targetView) {
		this.targetView = targetView;
	}
}
