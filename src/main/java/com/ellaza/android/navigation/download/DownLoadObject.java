/*
 * Holds the description of one file to download: its source URL, its checksum, where it goes, and
 * both the expected size and the size already present locally. It has plain getters and setters
 * with no validation. downType starts at 0, which by the class comment means delete and download
 * again.
 */
package com.ellaza.android.navigation.download;

/**
 * 下载的一个文件: 下载类型 0 删除后重新下载, 1 断点续传
 */
public class DownLoadObject {

	private String cityName;
	private String downloadUrl;
	private String md5;
	private String fileName;
	private String dirPath;
	private long fileSize;
	/**
	 * Stored separately from fileSize; this class never compares the two.
	 */
	private long localFileSize;
	private int downType = 0;

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getDirPath() {
		return dirPath;
	}

	public void setDirPath(String dirPath) {
		this.dirPath = dirPath;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public long getLocalFileSize() {
		return localFileSize;
	}

	public void setLocalFileSize(long localFileSize) {
		this.localFileSize = localFileSize;
	}

	public int getDownType() {
		return downType;
	}

	public void setDownType(int downType) {
		this.downType = downType;
	}

}
