package com.renvitro.android.fuelcosts.file;

/**
 * One entry of the file selector: type 0 is the parent entry "../", 1 a directory, 2 a file.
 * Sorted by type, then by name, so that "../" stays first and directories come before files.
 */
public class FileData implements Comparable<FileData> {
	private final String fileName;
	private final int fileType;

	public FileData(String fileName, int fileType) {
		this.fileName = fileName;
		this.fileType = fileType;
	}

	public String getFileName() {
		return fileName;
	}

	public int getFileType() {
		return fileType;
	}

	@Override
	public int compareTo(FileData other) {
		if (fileType != other.fileType) {
			return fileType - other.fileType;
		}
		return fileName.compareToIgnoreCase(other.fileName);
	}
}
