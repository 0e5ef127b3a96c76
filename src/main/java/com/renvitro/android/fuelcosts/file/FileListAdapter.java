package com.renvitro.android.fuelcosts.file;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.renvitro.android.fuelcosts.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Common list adapter for backup files
 * 
 */
public class FileListAdapter extends BaseAdapter {
	/**
	 * List to be shown
	 */
	private final ArrayList<FileData> mFileDataArray;
	
	/**
	 * Context
	 */
	private final Context mContext;
	
	/**
	 * List adapter constructor
	 */
	public FileListAdapter(Context context, List<FileData> fileArray) {
		// The list must be an ArrayList, or this cast throws ClassCastException.
		mFileDataArray = (ArrayList<FileData>)fileArray;
		mContext = context;
	}        

	/** Return the count of the listed files */
	public int getCount() {                               
		return mFileDataArray.size();
	}                                                               

	/** Return the file data at the given position */
	public Object getItem(int position) {                       
		return mFileDataArray.get(position);
	}                                                               

	/** Create the view with icon and file name */
	public View getView(
			int position, 
			View convertView, 
			ViewGroup parent) {       
		final FileData fileData = mFileDataArray.get(position);
		// A new view is built on every call, and convertView is never reused.
		final TextViewWithImage textViewWithImage = 
				new TextViewWithImage(mContext);
		textViewWithImage.setText(fileData.getFileName());

		int imgId;
		// Type codes match FileSelectorDialog.makeList: 0 is the parent entry, 1 a directory, 2 a
		// file.
		switch(fileData.getFileType()) {
		case 2:	// file
			imgId = R.drawable.file;
			break;
		case 1:	// directory
			imgId = R.drawable.folder;
			break;
		case 0:	// parent directory
			imgId = R.drawable.up_folder;
			break;
		default:
			// Any other type hides the icon.
			imgId = -1;
		}
		textViewWithImage.setImageResource(imgId);

		return textViewWithImage;
	} 

	/** Return the position as the item ID */                           
	public long getItemId(int position) {                       
		// FileSelectorDialog reads an item ID of 0 as the parent-directory entry.
		return position;
	}                                                        
}
