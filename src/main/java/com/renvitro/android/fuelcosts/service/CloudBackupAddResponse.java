/*
 * Carries the reply to a cloudBackupAdd request: whether the data was stored and, if so, the
 * updated entry list; otherwise stored stays false and the list null.
 */
package com.renvitro.android.fuelcosts.service;

import java.util.List;

public class CloudBackupAddResponse {

    boolean stored;
    List<CloudBackupEntry> backupEntryList=null;

    public boolean isStored() {
        return stored;
    }

    public void setStored(boolean stored) {
        this.stored = stored;
    }

    public List<CloudBackupEntry> getBackupEntryList() {
        return backupEntryList;
    }

    public void setBackupEntryList(List<CloudBackupEntry> backupEntryList) {
        this.backupEntryList = backupEntryList;
    }
}
