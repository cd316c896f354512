/*
 * Fetches a JSON catalogue of map data over HTTP and turns it into per-province DataObject
 * entries, each holding DownLoadObject file records. It then splits those entries between
 * mServerList and mLocalList by checking which files already exist on external storage.
 * loadDataFromServer must run before loadLocalData, which moves every entry with at least one
 * hash-matching local file out of mServerList into mLocalList. startDownload, stopDownload and
 * startAnother drive DownloadThreads against a concurrency limit counted from the flag field of
 * mLocalList entries. Helpers check storage state and free space, unpack the base zip, and hash a
 * file's leading bytes for comparison with catalogue checksums.
 */
package com.ellaza.android.navigation.download;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.widget.Toast;

import com.ellaza.android.navigation.Configs;
import com.ellaza.android.navigation.MMapActivity;
import com.ellaza.android.navigation.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownLoadManager {
	public static final String BASIC_SOURCE_FILE_URL = "http://data.example/map/project/moto_mt872_20110826/base.zip";
	public static final String zip_end = ".zip";
	public static final String BASIC_SOURCE_FILE_NAME = "基础资源";
	/**
	 * Declared byte size of the base package, used as the size of both its DataObject and its
	 * single DownLoadObject.
	 */
	public static final long zipFileSize = 26638212;
	public static final String DATA_URL = "http://data.example/map/navigation/2010winter/jsn/jsn_20110817_40_pm/nav_43_ec_3d.jsn";
	/**
	 * Starting value only: loadDataFromServer rebuilds it as down_path_zip plus "/cn" from
	 * Configs.MAPBAR_DATA_PATH.
	 */
	public static String down_path = "/sdcard/mapbar/cn";
	public static String down_path_zip = "/sdcard/mapbar";
	public static final String ALLMVF_FILENAME_DONE_UP = "_all";
	/**
	 * mServerList holds catalogue entries with no verified local data, and mLocalList holds
	 * entries with some verified data. addLocalFile may put a title row with flag -1 at the head
	 * of mLocalList.
	 */
	private static ArrayList<DataObject> mServerList = null;
	private static ArrayList<DataObject> mLocalList = null;
	private static boolean mLocalDataLoading = false;
	private static boolean mServerDataLoading = false;
	private static ArrayList<DownLoadObject> mLocalList2 = new ArrayList<DownLoadObject>();
	/**
	 * Cap compared by startDownload against the number of mLocalList entries whose flag is 1.
	 */
	private static int download_max_thread = 3;
	private static int mPauseTask = 0;
	private static int mUpgradeTask = 0;
	private static int mHttpState = 0;
	/**
	 * Value saved from a thread by stopDownload and handed to the next thread that startDownload
	 * creates.
	 */
	private static int temp = 0;
	public static String zip_path = "/sdcard/mapbar/";
	public static String zip_name = "mapbar";
	/**
	 * The counter methods synchronize on the class, so they share one lock with startDownload and
	 * startAnother.
	 */
	public static synchronized int getPauseTaskCount() {
		return mPauseTask;
	}

	public static synchronized void addPauseTask() {
		mPauseTask++;
	}

	public static synchronized void removePauseTask() {
		mPauseTask--;
	}

	public static synchronized int getUpgradeTaskCount() {
		return mUpgradeTask;
	}

	public static synchronized void addUpgradeTask() {
		mUpgradeTask++;
	}

	public static synchronized void removeUpgradeTask() {
		mUpgradeTask--;
	}

	/**
	 * Performs blocking network I/O on the calling thread, and showUpgradeDialog is not read here.
	 * The mServerDataLoading guard makes an overlapping call return at once. mServerList is
	 * replaced only after a successful parse that yields at least one province. On a non-200
	 * status or a caught exception, the earlier list stays.
	 */
	public static void loadDataFromServer(Context context,
			boolean showUpgradeDialog) {
		if (!mServerDataLoading) {
			mServerDataLoading = true;
			// Paths are rebuilt on every load. For example, "/mnt/sdcard/mapbar/" gives
			// down_path_zip "/mnt/sdcard/mapbar", because File.getPath drops the trailing
			// separator, and down_path "/mnt/sdcard/mapbar/cn".
			zip_path = Configs.MAPBAR_DATA_PATH;
			down_path_zip = new File(zip_path).getPath();
			down_path = down_path_zip + File.separator + "cn";
			HttpClient httpClient = new DefaultHttpClient();
			((DefaultHttpClient) httpClient).setRoutePlanner(new org.apache.http.impl.conn.SystemDefaultRoutePlanner(java.net.ProxySelector.getDefault()));
			HttpGet httpRequest = new HttpGet(DATA_URL);
			StringBuilder builder = new StringBuilder();
			String line = null;
			try {
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				mHttpState = httpResponse.getStatusLine().getStatusCode();
				if (mHttpState == HttpStatus.SC_OK) {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(httpResponse.getEntity()
									.getContent()));
					// Lines are joined without separators, which leaves the JSON valid because
					// newlines there are only whitespace.
					line = reader.readLine();
					while (line != null) {
						builder.append(line);
						line = reader.readLine();
					}
					reader.close();
				} else {
					// The flag is cleared before returning so that a later call can retry. The
					// finally block still shuts the connection manager down.
					mServerDataLoading = false;
					return;
				}
				String jsonBuffer = builder.toString();
				// Drops any prefix before the first '['. If the text has no '[', indexOf gives -1,
				// Math.max keeps the whole string, and JSONArray then throws a JSONException that
				// is caught below.
				if (!jsonBuffer.startsWith("[")) {
					jsonBuffer = jsonBuffer.substring(Math.max(0, jsonBuffer.indexOf("[")));
				}
				JSONArray jsonArray = new JSONArray(jsonBuffer);

				ArrayList<DataObject> dtObjectList = new ArrayList<DataObject>();

				for (int i = 0; i < jsonArray.length(); i++) {
					ArrayList<DownLoadObject> doList = new ArrayList<DownLoadObject>();
					int provinceFileSize = 0;
					DataObject dtObject = new DataObject();
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					String dirpath = jsonObject.getString("dirpath");
					int adlevel = jsonObject.getInt("adlevel");
					// An adlevel 1 or 2 item is skipped when its directory or any of its file
					// names resolves outside down_path. Items with any other adlevel pass this
					// check but add nothing below.
					if ((adlevel == 1 || adlevel == 2)
							&& !isUnderDownPath(down_path + dirpath.replace("\\",
									File.separator), jsonObject.getJSONArray("files"))) {
						continue;
					}
					// Level 1 is a province with its own files only. For each index m, the
					// parallel arrays urls, md5s, files and datalens are read. If any of them is
					// shorter than files, a JSONException aborts the whole parse.
					if (adlevel == 1) {
						String provinceName = jsonObject.getString("name");
						dtObject.setProvinceName(provinceName);
						dtObject.setDirPath(down_path
								+ jsonObject.getString("dirpath").replace("\\",
										File.separator));
						JSONArray urlsArray = jsonObject.getJSONArray("urls");
						JSONArray md5sLength = jsonObject.getJSONArray("md5s");
						JSONArray filesArray = jsonObject.getJSONArray("files");
						JSONArray filesSize = jsonObject
								.getJSONArray("datalens");
						for (int m = 0; m < filesArray.length(); m++) {
							DownLoadObject downLoadObject = new DownLoadObject();
							String downloadUrl;
							String fileName;
							String md5s;
							long datalen;
							downloadUrl = urlsArray.getString(m);
						
							fileName = filesArray.getString(m);
							md5s = md5sLength.getString(m);
							datalen = filesSize.getInt(m);
							provinceFileSize += datalen;
							downLoadObject.setCityName(provinceName);
							downLoadObject.setDownloadUrl(downloadUrl);
							downLoadObject.setMd5(md5s);
							downLoadObject.setFileName(fileName);
							downLoadObject.setDirPath(down_path + dirpath.replace("\\",
									File.separator));
							downLoadObject.setFileSize(datalen);
							if (downLoadObject != null) {
								doList.add(downLoadObject);
							}
						}
					dtObject.setFileSize(provinceFileSize);
					dtObject.setDownLoadList(doList);
					if (dtObject != null) {
						dtObjectList.add(dtObject);
					}
					}
					// Level 2 collects its own files the same way, then folds the files of its
					// child cities into the same list and total size.
					if (adlevel == 2) {
						String provinceName = jsonObject.getString("name");
						dtObject.setProvinceName(provinceName);
						dtObject.setDirPath(down_path
								+ jsonObject.getString("dirpath").replace("\\",
										File.separator));
						JSONArray urlsArray = jsonObject.getJSONArray("urls");
						JSONArray md5sLength = jsonObject.getJSONArray("md5s");
						JSONArray filesArray = jsonObject.getJSONArray("files");
						JSONArray filesSize = jsonObject
								.getJSONArray("datalens");
						for (int m = 0; m < filesArray.length(); m++) {
							DownLoadObject downLoadObject = new DownLoadObject();
							String downloadUrl;
							String fileName;
							String md5s;
							long datalen;
							downloadUrl = urlsArray.getString(m);
						
							fileName = filesArray.getString(m);
							md5s = md5sLength.getString(m);
							datalen = filesSize.getInt(m);
							provinceFileSize += datalen;
							downLoadObject.setCityName(provinceName);
							downLoadObject.setDownloadUrl(downloadUrl);
							downLoadObject.setMd5(md5s);
							downLoadObject.setFileName(fileName);
							downLoadObject.setDirPath(down_path + dirpath.replace("\\",
									File.separator));
							downLoadObject.setFileSize(datalen);
							if (downLoadObject != null) {
								doList.add(downLoadObject);
							}
						}
						// child cities follow their province directly in the array
						JSONArray childnodes = jsonObject.getJSONArray("childnodes");
						if (childnodes.length() > 0) {
							// Children are taken positionally. A province at index 3 with two
							// childnodes reads items 4 and 5, and only the count of childnodes is
							// used. The outer loop still visits those items later under their own
							// adlevel.
							for (int j = i+1; j <= childnodes.length()+i; j++) {
								JSONObject subObject = jsonArray.getJSONObject(j);
								String subCityName = subObject.getString("name");
								String subDirpath = subObject.getString("dirpath");
								// A child counts only when its dirpath contains the parent's
								// dirpath as a substring and it passes the path check. Its records
								// carry the child's name but enlarge the province's list and size.
								if (subDirpath.indexOf(dirpath)>=0
										&& isUnderDownPath(down_path + subDirpath.replace("\\",
												File.separator), subObject.getJSONArray("files"))) {
									JSONArray subUrlsArray = subObject.getJSONArray("urls");
									JSONArray subMd5sLength = subObject.getJSONArray("md5s");
									JSONArray subFilesArray = subObject.getJSONArray("files");
									JSONArray subFilesSize = subObject.getJSONArray("datalens");
									for (int m = 0; m < subFilesArray.length(); m++) {
										DownLoadObject downLoadObject = new DownLoadObject();
										
										String subDownloadUrl= subUrlsArray.getString(m);
										String subFileName = subFilesArray.getString(m);
										String subMd5s = subMd5sLength.getString(m);
										long subDatalen = subFilesSize.getInt(m);
										provinceFileSize += subDatalen;
										downLoadObject.setCityName(subCityName);
										downLoadObject.setDownloadUrl(subDownloadUrl);
										downLoadObject.setMd5(subMd5s);
										downLoadObject.setFileName(subFileName);
										downLoadObject.setDirPath(down_path + subDirpath.replace("\\",
												File.separator));
										downLoadObject.setFileSize(subDatalen);
										if (downLoadObject != null) {
											doList.add(downLoadObject);
										}
									}
								}
							}
						}
						dtObject.setFileSize(provinceFileSize);
						dtObject.setDownLoadList(doList);
						if (dtObject != null) {
							dtObjectList.add(dtObject);
						}
					}
				}

					// The base package entry is prepended only when at least one province was
					// parsed. The sort then orders all entries by DataObject's comparison, so
					// index 0 is not necessarily kept.
					if (dtObjectList != null && !dtObjectList.isEmpty()) {
						DataObject dtObject = new DataObject();
						dtObject.setProvinceName(DownLoadManager.BASIC_SOURCE_FILE_NAME);
						dtObject.setFileSize(zipFileSize);
						dtObject.setDirPath(DownLoadManager.down_path_zip);
						ArrayList<DownLoadObject> dobj = new ArrayList<DownLoadObject>();
						DownLoadObject obj2 = new DownLoadObject();
						obj2.setDownloadUrl(DownLoadManager.BASIC_SOURCE_FILE_URL);
						obj2.setDirPath(DownLoadManager.down_path_zip);
						obj2.setCityName("");
						obj2.setFileName("mapbar.zip");
						obj2.setFileSize(zipFileSize);
						// An empty checksum pairs with loadLocalData blanking the local hash for
						// this URL. An existing base zip therefore always counts as matching.
						obj2.setMd5("");
						dobj.add(obj2);
						dtObject.setDownLoadList(dobj);
					
						dtObjectList.add(0,dtObject);
	
						Collections.sort(dtObjectList);
							mServerList = dtObjectList;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Runs on every exit from the try, including the early return for a non-200
				// status.
				httpClient.getConnectionManager().shutdown();
			}
			mServerDataLoading = false;
		}
	}

	/**
	 * Canonical paths resolve ".." segments and symlinks before comparing. For example,
	 * "/sdcard/mapbar/cn/../x" becomes "/sdcard/mapbar/x" and is rejected. The directory may equal
	 * the base, but each file must lie strictly below it. A canonicalization failure also yields
	 * false.
	 */
	private static boolean isUnderDownPath(String dirPath, JSONArray files)
			throws JSONException {
		try {
			String base = new File(down_path).getCanonicalPath();
			File dir = new File(dirPath);
			String p = dir.getCanonicalPath();
			if (!p.equals(base) && !p.startsWith(base + File.separator)) {
				return false;
			}
			for (int k = 0; k < files.length(); k++) {
				String f = new File(dir, files.getString(k)).getCanonicalPath();
				if (!f.startsWith(base + File.separator)) {
					return false;
				}
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Iterates over templist, a copy of mServerList, so that entries can be removed from
	 * mServerList by position. count tracks the removals: if entries 1 and 3 qualify, removal
	 * happens at 1 and then at 3 - 1 = 2.
	 */
	public static void loadLocalData() {
		mLocalDataLoading = true;
		// With nothing to compare, the activity is still asked to build its list.
		if (mServerList == null || mServerList.size() == 0) {
			mLocalDataLoading = false;
			if (mNaviActivity != null) {
				mNaviActivity.setupList();
			}
			return;
		}
		int count = 0;
		ArrayList<DataObject> localDataObjList = new ArrayList<DataObject>();
		int serverSize = mServerList.size();
		ArrayList<DataObject> templist = new ArrayList<DataObject>();
		for (DataObject obj : mServerList) {
			templist.add(obj);
		}
		for (int i = 0; i < serverSize; ++i) {
			DataObject tid = templist.get(i);
			DataObject localDataObj = new DataObject();
			ArrayList<DownLoadObject> localDownloadObjList = new ArrayList<DownLoadObject>();
			long fileLength = 0;
			for (int j = 0; tid != null && tid.getDownLoadList() != null
					&& j < tid.getDownLoadList().size(); j++) {
				DownLoadObject obj = tid.getDownLoadList().get(j);
				String path = obj.getDirPath();
				String filename = obj.getFileName();
				File file = new File(path, filename);
				// Each file falls into one of three cases. An absent file keeps the catalogue
				// record unchanged. A present file with a matching hash gets type 1 and its real
				// length, and stays listed only while it is shorter than expected. A present file
				// with a mismatched hash gets type 0 and local size 0.
				if (file.exists()) {
					DownLoadObject localDownLoadobj = new DownLoadObject();

					long l = file.length();
					localDownLoadobj.setFileSize(obj.getFileSize());
					localDownLoadobj.setFileName(filename);
					localDownLoadobj.setDirPath(path);
					localDownLoadobj.setDownloadUrl(obj.getDownloadUrl());
					localDownLoadobj.setCityName(obj.getCityName());
					try {
						// If hashing fails, md5 stays unset. equalsIgnoreCase then returns false
						// for null, so the file takes the mismatch branch.
						localDownLoadobj.setMd5(getHash(file, "MD5"));
					} catch (Exception e) {
					}
					if(obj.getDownloadUrl().equals("http://data.example/map/project/moto_mt872_20110826/base.zip")){
						localDownLoadobj.setMd5("");
					}
					// The comparison ignores case because toHexString produces lowercase digits.
					if (obj.getMd5()
							.equalsIgnoreCase(localDownLoadobj.getMd5())) {
						// Only hash-matching files add to fileLength. A nonzero total is what
						// marks the province as local.
						fileLength += l;
						localDownLoadobj.setDownType(1);
						localDownLoadobj.setLocalFileSize(l);
						if (localDownLoadobj.getLocalFileSize() < obj
								.getFileSize()) {
							localDownloadObjList.add(localDownLoadobj);
						}
					} else {
						localDownLoadobj.setDownType(0);
						localDownLoadobj.setLocalFileSize(0);
						localDownloadObjList.add(localDownLoadobj);
					}
				} else {
					localDownloadObjList.add(obj);
				}
			}
			// When every file is complete, no download list is set on the local entry.
			if (localDownloadObjList.size() > 0) {
				localDataObj.setDownLoadList(localDownloadObjList);
			}
			localDataObj.setDirPath(tid.getDirPath());
			localDataObj.setProvinceName(tid.getProvinceName());
			localDataObj.setLocalFileSize(fileLength);
			localDataObj.setFileSize(tid.getFileSize());
			if (fileLength > 0) {
				localDataObjList.add(localDataObj);
				mServerList.remove(i - count);
				count++;
			}
		}
		if (localDataObjList.size() > 0) {
			mLocalList = localDataObjList;
		}
		mLocalDataLoading = false;
		// When a server load is still running, the UI refresh is skipped here.
		if (!mServerDataLoading && mNaviActivity != null) {
			mNaviActivity.setupList();
		}
	}

	/**
	 * Matches by province name, moves the entry from the server list into the local list, and
	 * re-sorts. A server list reduced to a single remaining entry is emptied. The title row is
	 * added whenever the local list is empty, even if no match was found.
	 */
	public static void addLocalFile(DataObject obj, NaviDataDownload mActivity) {
		boolean bFind = false;
		for (int i = 0; i < getmServerList().size(); i++) {
			if (obj.getProvinceName().equals(
					getmServerList().get(i).getProvinceName())) {
				bFind = true;
				getmServerList().remove(i);
				if (getmServerList().size() == 1) {
					getmServerList().clear();
				}
				break;
			}
		}
		if (getmLocalList() == null) {
			setmLocalList(new ArrayList<DataObject>());
		}
		if (getmLocalList().size() == 0) {
			DataObject title = new DataObject();
			title.setFlag(-1);
			title.setTitle(mActivity.getResources().getString(
					R.string.rsf_finished_download_data));
			getmLocalList().add(title);
		}
		if (bFind) {
			getmLocalList().add(obj);
			Collections.sort(getmLocalList());
			mActivity.updateList();
		}
	}

	/**
	 * Starts a thread directly through a different constructor. It touches neither flags nor the
	 * thread limit, and bAlert is not read.
	 */
	public static synchronized void startDownload2(DataObject obj, boolean bAlert){

		DownloadThreads dt = new DownloadThreads(obj);
		dt.start();
	}

	/**
	 * Flags 0, 2 and 4 are startable: 1 marks a running entry, 2 a waiting one and 4 a paused one.
	 * For any other flag, or for null, nothing happens and true is returned.
	 */
	public static synchronized boolean startDownload(DataObject obj,
			boolean bAlert) {
		boolean bSucess = true;
		if (obj != null
				&& (obj.getFlag() == 0 || obj.getFlag() == 2 || obj.getFlag() == 4)) {
			int aliveThread = 0;
			if (mLocalList != null) {
				for (int i = 0; i < mLocalList.size(); i++) {
					DataObject obj2 = mLocalList.get(i);
					if (obj2 != null && obj2.getFlag() == 1) {
						aliveThread++;
					}
				}
			}
			// Resuming a paused entry lowers the pause count even when the entry then has to wait.
			if (obj.getFlag() == 4) {
				removePauseTask();
			}
			// Only running entries in mLocalList are counted, so with the limit of 3 a fourth
			// start is refused while three are flagged 1.
			if (aliveThread < download_max_thread) {
				obj.setThread(null);
				obj.setFlag(1);
				DownloadThreads dt = new DownloadThreads(mvActivity,mNaviActivity, obj);
				obj.setThread(dt);
				dt.setTemp(temp);
				dt.start();

			} else {
				bSucess = false;
				// A refused entry is marked waiting so that startAnother can pick it up later.
				if (obj.getFlag() != 2) {
					obj.setFlag(2);
				}
				if (mNaviActivity != null && bAlert) {
					String str = "最多下载任务数为"+download_max_thread+"个,"+obj.getProvinceName()+"下载处于等待中";
					Toast.makeText(mNaviActivity, str, 2000).show();
				}
			}
		}

		return bSucess;
	}

	/**
	 * Not synchronized. The thread's temp is copied to the static field before kill, so the next
	 * started thread resumes with it. The flag becomes 4 and the pause count rises even when no
	 * thread is attached.
	 */
	public static void stopDownload(DataObject obj) {
		DownloadThreads dt = (DownloadThreads) obj.getThread();
		if (dt != null) {
			temp = dt.getTemp();
			dt.kill();
			dt.setDtObject(null);
			obj.setThread(null);
		}
		obj.setFlag(4);
		addPauseTask();
	}

	/**
	 * Starts the first waiting entry in list order, with no toast. If the limit is still reached,
	 * startDownload leaves it at flag 2.
	 */
	public static synchronized void startAnother() {
		if (mLocalList != null) {
			for (int i = 0; i < mLocalList.size(); i++) {
				DataObject obj2 = mLocalList.get(i);
				if (obj2 != null && obj2.getFlag() == 2) {
					startDownload(obj2, false);
					break;
				}
			}
		}
	}

	public static ArrayList<DataObject> getmServerList() {
		return mServerList;
	}

	public static void setmServerList(ArrayList<DataObject> mServerList) {
		DownLoadManager.mServerList = mServerList;
	}

	public static ArrayList<DataObject> getmLocalList() {
		return mLocalList;
	}

	public static void setmLocalList(ArrayList<DataObject> mLocalList) {
		DownLoadManager.mLocalList = mLocalList;
	}

	public static ArrayList<DownLoadObject> getmLocalList2() {
		return mLocalList2;
	}

	public static void setmLocalList2(ArrayList<DownLoadObject> mLocalList2) {
		DownLoadManager.mLocalList2 = mLocalList2;
	}

	public static MMapActivity getMvActivity() {
		return mvActivity;
	}
	/**
	 * Resets mHttpState and returns 200 no matter what the last request answered.
	 */
	public static int getHttpState() {
		mHttpState = HttpStatus.SC_OK;
		return HttpStatus.SC_OK;
	}
	/**
	 * Points each attached thread at the new activity, so that thread callbacks reach the current
	 * instance.
	 */
	public static void setMvActivity(MMapActivity mActivity) {
		mvActivity = mActivity;
		if (mLocalList != null) {
			for (int i = 0; i < mLocalList.size(); i++) {
				DataObject obj2 = mLocalList.get(i);
				if (obj2 != null && obj2.getThread() != null) {
					obj2.getThread().setMvActivity(mvActivity);
				}
			}
		}
	}

	public static NaviDataDownload getmNaviActivity() {
		return mNaviActivity;
	}

	public static void setmNaviActivity(NaviDataDownload mNaActivity) {
		mNaviActivity = mNaActivity;
		if (mLocalList != null) {
			for (int i = 0; i < mLocalList.size(); i++) {
				DataObject obj2 = mLocalList.get(i);
				if (obj2 != null && obj2.getThread() != null) {
					obj2.getThread().setmNDataDownload(mNaviActivity);
				}
			}
		}
	}

	/**
	 * Declared after the methods that use them; since both start as null, the order of static
	 * initialization has no effect.
	 */
	private static NaviDataDownload mNaviActivity = null;
	private static MMapActivity mvActivity = null;

	/**
	 * 判断外部存储是否可用
	 */
	public static boolean checkSdAvailable() {
		boolean ret = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		return ret;
	}

	/**
	 * 如果空间足够返回true，否则返回false
	 */
	public static boolean checkFreeSpace(String path, long mustSize) {
		try {
			File f = new File(down_path);
			if (!f.exists()) {
				f.mkdirs();
			}
			StatFs stat = new StatFs(path);
			long blockSize, availableBlocks, freeSize;
			blockSize = stat.getBlockSize();
			availableBlocks = stat.getAvailableBlocks();
			freeSize = availableBlocks * blockSize;
			if (mustSize < freeSize) {
				return true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Each entry with a thread goes through stopDownload, so every one of them raises the pause
	 * count by one.
	 */
	public static void stopAllDownload() {
		if (mLocalList != null) {
			for (int i = 0; i < mLocalList.size(); i++) {
				DataObject obj2 = mLocalList.get(i);
				if (obj2 != null && obj2.getThread() != null) {
					stopDownload(obj2);
				}
			}
		}
	}
	
	/**
	 * Sums the uncompressed sizes of the zip entries; ZipEntry.getSize returns -1 when a size is
	 * unknown. On success the zip is extracted into zip_path and true is returned. Otherwise the
	 * zip handler receives 5 for too little space or 4 for an exception. A missing zip returns
	 * false without any message.
	 */
	public static boolean upAllZip(NaviDataDownload naviDataDownload) {
			int size = 0;
			try {
				File f = new File(DownLoadManager.zip_path
						+ DownLoadManager.zip_name + zip_end);

				if (!f.exists()) {

					 f = new File(
						DownLoadManager.zip_path + DownLoadManager.zip_name +zip_end);
				}
				
				if (f.exists()) {
					ZipFile zf = new ZipFile(f);
					for (@SuppressWarnings("rawtypes")
					Enumeration entries = zf.entries(); entries.hasMoreElements();) {
						ZipEntry entry = ((ZipEntry) entries.nextElement());
						size += entry.getSize();
					}
					zf.close();
					if (DownLoadManager.checkFreeSpace(DownLoadManager.zip_path, size)) {
						ZipUtil.upZipFile(f, zip_path, null);
						naviDataDownload.updateList();
						return true;
					}
					Thread.sleep(1000);
					if (naviDataDownload != null) {
						naviDataDownload.getZipHandler().sendEmptyMessage(5);
					}
				}
			} catch (Exception e) {
				try {
					Thread.sleep(1000);
					if (naviDataDownload != null) {
						naviDataDownload.getZipHandler().sendEmptyMessage(4);
					}
				} catch (Exception q) {
				}
				e.printStackTrace();
			}
		return false;
	}
	
	  /**
	   * Maps a 4-bit value from 0 to 15 to its lowercase hexadecimal digit.
	   */
	  public static char[] hexChar = {
          '0' , '1' , '2' , '3' ,
          '4' , '5' , '6' , '7' ,
          '8' , '9' , 'a' , 'b' ,
          'c' , 'd' , 'e' , 'f'        
          };

	   // hashes only the first 100 bytes of the file
	   public static String getHash(File fileName, String hashType) throws Exception{
	        InputStream fis = new FileInputStream(fileName);
	        	        
	        // A single read may return fewer than 100 bytes. For an empty file, read returns -1,
	        // so the digest covers no input.
	        byte[] buffer = new byte[100];
	        MessageDigest md5 = MessageDigest.getInstance(hashType);
	        	    
	        int numRead = fis.read(buffer);
	        
	        if(numRead > 0) 
	            md5.update(buffer, 0, numRead);
	
	        fis.close();
	        return toHexString(md5.digest());        
	    }

	    /**
	     * Writes each byte as two digits, high nibble first. Masking before the unsigned shift
	     * avoids sign extension: the byte 0xA5 (-91) gives 0xA0 >>> 4 = 10 ('a') and 0x05 ('5'),
	     * so the result is "a5".
	     */
	    public static String toHexString(byte b[]){
	        StringBuilder sb = new StringBuilder(b.length * 2);
	        for(int i = 0; i < b.length; i++){
	            sb.append(hexChar[(b[i] & 0xf0) >>> 4]);
	            sb.append(hexChar[b[i] & 0x0f]);
	        }
	        return sb.toString();        
	    }
	
}
