/*
 * Holds the outcome of one automatic backup: separate email and cloud result codes, the name of
 * the backed-up file and an optional entry list. BackgroundService.autoBackupService fills it in
 * and returns it.
 */
package com.renvitro.android.fuelcosts.service;

import com.renvitro.android.fuelcosts.tools.Constants;

import java.util.List;

public class AutoBackupResponse {

    /**
     * Null until setBackupEntryList is called.
     */
    List<CloudBackupEntry> backupEntryList=null;

    /**
     * Both codes start as RESULT_ERROR and change only through the setters, so a step that never
     * reports success stays an error.
     */
    int emailResult=Constants.RESULT_ERROR;
    int cloudResult=Constants.RESULT_ERROR;

    String fileName;

    public int getEmailResult() {
        return emailResult;
    }

    public void setEmailResult(int emailResult) {
        this.emailResult = emailResult;
    }

    public int getCloudResult() {
        return cloudResult;
    }

    public void setCloudResult(int cloudResult) {
        this.cloudResult = cloudResult;
    }

    public List<CloudBackupEntry> getBackupEntryList() {
        return backupEntryList;
    }

    public void setBackupEntryList(List<CloudBackupEntry> backupEntryList) {
        this.backupEntryList = backupEntryList;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
