/*
 * Carries the reply to a removeBackup request: whether the entry was removed and, if so, the
 * remaining entry list; otherwise removed stays false and the list null.
 */
package com.renvitro.android.fuelcosts.service;

import java.util.List;

public class CloudBackupRemoveResponse {

    boolean removed;
    List<CloudBackupEntry> backupEntryList=null;

    public boolean isRemoved() {
        return removed;
    }

    public void setRemoved(boolean removed) {
        this.removed = removed;
    }

    public List<CloudBackupEntry> getBackupEntryList() {
        return backupEntryList;
    }

    public void setBackupEntryList(List<CloudBackupEntry> backupEntryList) {
        this.backupEntryList = backupEntryList;
    }
}
