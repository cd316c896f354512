/*
 * Downloads each file in a DataObject's list over HTTP, one after another, on its own thread. A
 * partly saved file is resumed with a Range request and written through a RandomAccessFile.
 * Progress goes into the shared DataObject, and NaviDataDownload is asked to refresh whenever the
 * whole-object percentage rises. A failed file waits and is tried again. After a successful last
 * attempt the object is flagged, a notification service is started, and for the one special
 * province an unzip broadcast is sent. Calling kill() stops the loop at the next chunk.
 */
package com.ellaza.android.navigation.download;

import android.app.PendingIntent;
import android.content.Intent;

import com.ellaza.android.navigation.MMapActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class DownloadThreads extends Thread {
	private MMapActivity mvActivity;
	private DataObject dtObject;
	private NaviDataDownload mNDataDownload;
	/**
	 * Volatile because kill() runs on another thread while run() polls this flag between chunks.
	 */
	private volatile boolean killThread;
	private final int retryTimes = 3;
	private final int retryDelayTime = 10*1000;
	private final int timeout = 20000;
	/**
	 * Index of the file currently being fetched, readable through getTemp().
	 */
	private int temp = 0;
	public DownloadThreads(DataObject dtObject) {
		this(null, null, dtObject);
	}
	
	public DownloadThreads(MMapActivity mvActivity,
			NaviDataDownload mNDataDownload, DataObject dtObject) {
		this.dtObject = dtObject;
		this.mNDataDownload = mNDataDownload;
		this.mvActivity = mvActivity;
		killThread = false;
	}
	
	@Override
	public void run() {
		int tryNum = 0;
		boolean downloadResult = false;
		List<DownLoadObject> downLoadList = dtObject.getDownLoadList();
		long totalFileSize = dtObject != null ? dtObject.getFileSize() : 0; 
		String provinceName = dtObject.getProvinceName();
		for (int i = 0; downLoadList != null && i < downLoadList.size(); i++) {
			temp = i;
			downloadResult = false;
			InputStream input = null;
			RandomAccessFile output = null;
			DownLoadObject downloadObj = downLoadList.get(i);
			String saveDirPath = downloadObj.getDirPath();
			// Turns stored backslash paths into platform paths, so "maps\\a" becomes "maps/a" on
			// Android.
			saveDirPath = saveDirPath.replace("\\", File.separator);
			String saveFileName = downloadObj.getFileName();
			File saveDir;
			if(!provinceName.equals("基础资源")){
				saveDir = new File(saveDirPath + File.separator);
			}else{
				saveDir = new File(saveDirPath);
			}
			File saveFile = new File(saveDir, saveFileName);
			// Type 0 means a fresh start: any leftover file is deleted and its recorded size
			// cleared, so nothing stale is resumed.
			if (downloadObj.getDownType() == 0) {
				if (saveFile.exists() && saveFile.isFile()) {
					saveFile.delete();
					downloadObj.setLocalFileSize(0);
				}
			}
			// from here on the file is this download's own: a restart after a pause resumes it
			downloadObj.setDownType(1);
			
			long fileSize = 0;
			// The existing length becomes the resume offset, and zero means a full download.
			if (saveFile.exists()) {
				fileSize = saveFile.length();
			}
			if (!saveDir.exists()) {
				saveDir.mkdirs();
			}
			try {
				String downloadURL = downloadObj.getDownloadUrl();
				URL url = new URL(downloadURL);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				if (fileSize > 0) {
					conn.setRequestProperty("User-Agent",  "NetFox");
					// Asks for the tail only; with 5000 bytes on disk the header reads
					// "bytes=5000-".
					conn.setRequestProperty("RANGE", "bytes=" + fileSize + "-");
				}
				conn.setRequestProperty("Keep-Alive", "300");
				conn.setRequestProperty("Connection", "keep-alive");
				conn.setConnectTimeout(timeout);
				conn.setReadTimeout(timeout);
				conn.connect();
				// A server that ignores the range sends the whole file, so writing restarts at
				// offset zero.
				if (fileSize > 0 && conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
					fileSize = 0;
				}
				input = conn.getInputStream();
				output = new RandomAccessFile(saveFile, "rw");
				// Truncating to the offset drops any stale tail before writing continues at that
				// position.
				output.setLength(fileSize);
				output.seek(fileSize);
				byte[] buff = new byte[1024];
				int len = 0;
				// Counts from the object's total saved bytes, not this file's, so the percentage
				// covers the whole DataObject.
				long currentSize = dtObject != null ?  dtObject.getLocalFileSize() : 0;
				while ((!killThread) && (len = input.read(buff)) > 0) {
					long lastPercent = currentSize;
					if (!killThread) {
						output.write(buff, 0, len);
						currentSize = currentSize + len;
						if (dtObject != null) {
							dtObject.setLocalFileSize(currentSize);
						}
						// Integer percentages are compared: with a total of 1000, going from 9 to
						// 12 bytes moves 0% to 1% and triggers one refresh.
						if(mNDataDownload != null && (int)(currentSize * 100 / totalFileSize) > (int)(lastPercent * 100 / totalFileSize)){
							mNDataDownload.updateList();
						}
					}
					// A chunk arrived, so the count of attempts without data starts over.
					tryNum = 0;
				}	
				// Reached when the stream ends, or when kill() set the flag mid-stream.
				downloadResult = true;
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally{
				try {
					if (input != null) {
						input.close();
					}
					if (output != null) {
						output.close();
					}
				} catch (Exception e) {
				}
			} 
			// a stopped download ends here: no further file and no success
			if (killThread) {
				return;
			}
			// tryNum counts attempts since data last arrived, including the one that read it; on
			// reaching retryTimes the loop stops, whether or not the file succeeded.
			tryNum++;
			if (tryNum >= retryTimes) {
				break;
			}
			// Only a failed file waits retryDelayTime, 10 seconds, before it is tried again.
			if (!downloadResult) {
				try {
					Thread.sleep(retryDelayTime);
				} catch (Exception e) {
				}
				// Repeats the same index after the delay, because the for loop adds one back.
				i--;
			}
		}
		// Only the outcome of the last attempt decides whether the completion steps run.
		if (downloadResult) {
			if (dtObject != null) {
				dtObject.setFlag(3);
			}
			DownLoadManager.startAnother();
			if (mvActivity != null) {
				Intent serviceIntent = new Intent(mvActivity, com.ellaza.sms.SmsAttentionService.class);
				serviceIntent.putExtra("showalert", true);
				serviceIntent.putExtra("msg", dtObject.getProvinceName() + "数据下载完毕");
				mvActivity.startService(serviceIntent);
			}
			if(mNDataDownload != null){
				mNDataDownload.updateList();
			}
			//调用广播触发解压
			if(provinceName.equals("基础资源") && mNDataDownload != null){
				Intent zipIntent = new Intent(UpZipBroadcastReceiver.BROADCAST_ACTION);
				// The PendingIntent carries this app's package, which UpZipBroadcastReceiver
				// checks before unzipping.
				PendingIntent pi = PendingIntent.getBroadcast(mNDataDownload,0, new Intent(), 0);
				zipIntent.putExtra(UpZipBroadcastReceiver.BROADCAST_CATEGORY, pi);
				zipIntent.setPackage(mNDataDownload.getPackageName());
				mNDataDownload.sendBroadcast(zipIntent);
			}
		}
	}
	/**
	 * run() notices this at the next chunk and returns without any completion steps.
	 */
	public void kill() {
		this.killThread = true;
	}
	public DataObject getDtObject() {
		return dtObject;
	}
	public void setDtObject(DataObject dtObject) {
		this.dtObject = dtObject;
	}
	public NaviDataDownload getmNDataDownload() {
		return mNDataDownload;
	}
	public void setmNDataDownload(NaviDataDownload mNDataDownload) {
		this.mNDataDownload = mNDataDownload;
	}
	public MMapActivity getMvActivity() {
		return mvActivity;
	}
	public void setMvActivity(MMapActivity mvActivity) {
		this.mvActivity = mvActivity;
	}
	public int getTemp() {
		return temp;
	}
	public void setTemp(int temp) {
		this.temp = temp;
	}
}
