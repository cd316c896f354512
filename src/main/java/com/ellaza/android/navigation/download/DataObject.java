/*
 * Mutable record for one downloadable map entry: its title, province, folder, total and local
 * sizes, status flag, download thread and list of DownLoadObject items. State lives in private
 * fields reached only through plain getters and setters, which store values without checks.
 */
package com.ellaza.android.navigation.download;

import java.util.List;

public class DataObject implements Comparable<DataObject> {

	/** 同步文件夹地址 */
	private String dirPath;

	/**
	 * Starts null; the getter returns this same reference, so callers share the list the setter
	 * received.
	 */
	private List<DownLoadObject> downLoadList;
	/** 文件大小 */
	private long fileSize = 0;
	/** 本地大小 */
	private long localFileSize;

	/**
	 * Values for flag. A new object has flag 0, which is FLAG_NONE, until setFlag runs; nothing
	 * restricts flag to these constants.
	 */
	public static final int FLAG_TITLE = -1;
	public static final int FLAG_NONE = 0;
	public static final int FLAG_DOWNLOADING = 1;
	public static final int FLAG_WAITING = 2;
	public static final int FLAG_DOWNLOADED = 3;
	public static final int FLAG_PAUSE = 4;

	private String provinceName;
	/** 状态 */
	private int flag;

	/** 下载线程 */
	private DownloadThreads thread;

	/** 地图名字 */
	private String title;

	private int viewType;

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public List<DownLoadObject> getDownLoadList() {
		return downLoadList;
	}

	public void setDownLoadList(List<DownLoadObject> downLoadList) {
		this.downLoadList = downLoadList;
	}

	@Override
	public int compareTo(DataObject obj) {
		return 0;
	}

	public long getLocalFileSize() {
		return localFileSize;
	}

	/**
	 * Defaults to 0 and is independent of fileSize; nothing keeps it at or below the total.
	 */
	public void setLocalFileSize(long localFileSize) {
		this.localFileSize = localFileSize;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public int getViewType() {
		return viewType;
	}

	public void setViewType(int viewType) {
		this.viewType = viewType;
	}

	public DownloadThreads getThread() {
		return thread;
	}

	/**
	 * Only stores the reference; it neither starts nor stops the thread.
	 */
	public void setThread(DownloadThreads thread) {
		this.thread = thread;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDirPath() {
		return this.dirPath;
	}

	public void setDirPath(String dirPath) {
		this.dirPath = dirPath;
	}
}
