/*
 * Carries the reply to an activateBackup request: whether the backup point became active and, if
 * so, the parsed entry list; otherwise active stays false and the list null.
 */
package com.renvitro.android.fuelcosts.service;

import java.util.List;

public class CloudBackupActivateResponse {

    boolean active;
    List<CloudBackupEntry> backupEntryList=null;

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public List<CloudBackupEntry> getBackupEntryList() {
        return backupEntryList;
    }

    public void setBackupEntryList(List<CloudBackupEntry> backupEntryList) {
        this.backupEntryList = backupEntryList;
    }
}
