/*
 * Single-method callback that is handed a backup point id as a string.
 */
package com.renvitro.android.fuelcosts.data;

public interface OnHandleCloudBackupPointIdListener {
	void handleCloudBackupPointId(String backupPointId);
}
