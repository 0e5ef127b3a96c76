package com.renvitro.android.fuelcosts.file;

/**
 * List of available operations to the files located in Create backup
 * directory
 * 
 */
public enum FileOperation {
	/**
	 * Restore application data from the backup file
	 */
	RESTORE,
	/**
	 * Attach backup file to the e-mail
	 */
	SHARE,
	/**
	 * Select single file/directory from the list
	 */
	SELECT,
	/**
	 * Reset current backup directory
	 */
	RESET
};
