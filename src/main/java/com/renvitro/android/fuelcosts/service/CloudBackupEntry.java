package com.renvitro.android.fuelcosts.service;

import android.content.Context;

import com.renvitro.android.fuelcosts.data.FileBackup;

/**
 * One backup stored at the cloud backup point. The list answer fills id, label, file name and
 * size; a retrieved backup also carries its data.
 */
public class CloudBackupEntry {

    int id;
    String label;
    String fileName;
    int size;
    byte[] data;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    /**
     * The date taken from the backup file name, followed by the label when there is one.
     */
    public String getDateWithLabelString(Context context) {
        String dateString = FileBackup.parseDateLabel(fileName, context);
        if (label != null && label.length() > 0) {
            return dateString + " - " + label;
        }
        return dateString;
    }
}
