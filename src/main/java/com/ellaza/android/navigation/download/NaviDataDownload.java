/*
 * Shows the user's downloaded and downloadable map data as one list and drives download, cancel,
 * delete and unpack actions for each entry. The two lists live as shared static state in
 * DownLoadManager: local entries come first, then server entries, and each list may start with a
 * header entry whose flag is -1. Worker threads fill or unpack the data and reach the UI only by
 * posting to mHandler or zipHandler, which rebuild or refresh the adapter on the main thread. A
 * broadcast receiver registered in onStart handles the unpack request, and the screen's source
 * value in ResultContainer decides what the back key does.
 */
package com.ellaza.android.navigation.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.navigation.Configs;
import com.ellaza.android.navigation.R;
import com.ellaza.android.navigation.ResultContainer;
import com.ellaza.android.navigation.SoftFunctionActivity;
import com.ellaza.android.navigation.service.DialogUtil;
import com.ellaza.android.net.HttpHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The activity registers itself with DownLoadManager while alive so the shared download state can
 * call back into setupList, updateList and the zip handler.
 */
public class NaviDataDownload extends Activity {
	// 询问是否解压安装包
	public static final int HANDLER_MSG_UPZIP_ASKUP = 6;
	// 解压错误
	public static final int HANDLER_MSG_UPZIP_ERROR = 4;
	// 存储空间不足
	public static final int HANDLER_MSG_UPZIP_ERROR_NOSPACE = 5;
	// 解压完成回调
	public static final int HANDLER_MSG_UPZIP_SUCCESS = 3;
	// 解压广播
	private UpZipBroadcastReceiver myReceiver;
	/**
	 * Loading indicator, hidden by processingList once either list has been processed.
	 */
	private LinearLayout ll_progressbar_rsfManager;

	private ListView lv_list;
	private TextView tv_no_info;
	private TextView seeMore;
	/**
	 * Message and button labels are read once in onCreate; the button labels also act as state
	 * keys, because the click handler picks its action by comparing the button's current text with
	 * them.
	 */
	private String mSdUnavailableMessage;
	private String mSdFreeSpaceMessage;
	private String cancelBtnTitle;
	private String deleteBtnTitle;
	private String downloadBtnTitle;
	private String updateBtnTitle;

	/**
	 * Runs on the main thread and reacts to unpack results; it is exposed through getZipHandler
	 * and setZipHandler so code outside this class can post the HANDLER_MSG_UPZIP_* codes.
	 */
	private Handler zipHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case HANDLER_MSG_UPZIP_SUCCESS:
					// Re-adds any missing header rows before the adapter is refreshed, so the
					// lists stay in the header-first layout that getView expects.
					processingList();
					if (lv_list != null) {
						try {
							ResultAdapter sAdapter = (ResultAdapter) lv_list
									.getAdapter();
							if (sAdapter != null) {
								sAdapter.notifyDataSetChanged();
							}
						} catch (Exception exc) {
						}
					}

					// 全部解压完成后询问是否删除安装包
					DialogUtil
							.dialogList(
									NaviDataDownload.this,
									getString(R.string.prompt),
									new String[] { NaviDataDownload.this
											.getString(R.string.map_layout_rsf_alert_download_all_success) },
									getString(R.string.button_text_yes),
									getString(R.string.button_text_no), null,
									new DialogUtil.DialogOnClickListener() {

										@Override
										public void onDialogClick(
												DialogInterface dialog,
												int whichButton, int source) {
											switch (whichButton) {
											// "Yes" deletes the zip at zip_path + zip_name + ".zip"
											// and refreshes the list; "No" just closes the prompt.
											case DialogInterface.BUTTON_POSITIVE: {
												File newFile = new File(
														DownLoadManager.zip_path
																+ DownLoadManager.zip_name
																+ ".zip");
												newFile.delete();
												updateList();
											}
												break;
											case DialogInterface.BUTTON_NEUTRAL:
												break;
											case DialogInterface.BUTTON_NEGATIVE:
												break;
											}
										}
									});
					break;
				case HANDLER_MSG_UPZIP_ERROR:
					DialogUtil
							.showToast(
									NaviDataDownload.this,
									R.string.map_layout_rsf_alert_download_all_up_fail);
					break;
				case HANDLER_MSG_UPZIP_ERROR_NOSPACE:
					// 内存不足
					DialogUtil.showToast(NaviDataDownload.this,
							R.string.sd_nospace_fail);
					break;
				case HANDLER_MSG_UPZIP_ASKUP:
					// 启动解包
					DialogUtil
							.dialogList(
									NaviDataDownload.this,
									getString(R.string.prompt),
									new String[] { NaviDataDownload.this
											.getString(R.string.map_layout_rsf_alert_download_all_up_confirm) },
									getString(R.string.btn_download_upzip),
									getString(R.string.button_text_cancel),
									null, new DialogUtil.DialogOnClickListener() {

										@Override
										public void onDialogClick(
												DialogInterface dialog,
												int whichButton, int source) {
											switch (whichButton) {
											case DialogInterface.BUTTON_POSITIVE:
												// Asks for the unpack through a broadcast whose
												// action matches the filter registered in onStart,
												// with an empty PendingIntent attached as the
												// callback extra.
												Intent intent = new Intent(
														"com.ellaza.rsf.upzip");
												intent.putExtra(
														"mapbarTargetPackage",
														PendingIntent
																.getBroadcast(
																		NaviDataDownload.this,
																		0,
																		new Intent(),
																		0));// 广播回调
												// Limits delivery to receivers in this app's own
												// package.
												intent.setPackage(getPackageName());
												sendBroadcast(intent);
												break;
											default:
												dialog.dismiss();
												break;
											}
										}
									});

					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.my_data_manage_title);
		setContentView(R.layout.layer_rsf_list);

		lv_list = (ListView) findViewById(R.id.lv_rsf_list);
		tv_no_info = (TextView) findViewById(R.id.tv_no_info);
		ll_progressbar_rsfManager = (LinearLayout) findViewById(R.id.ll_progressbar_rsfManager);
		mSdUnavailableMessage = getResources().getString(
				R.string.sd_unavailable_fail);
		mSdFreeSpaceMessage = getResources()
				.getString(R.string.sd_nospace_fail);
		cancelBtnTitle = getResources().getString(R.string.rsf_button_cancel);
		deleteBtnTitle = getResources().getString(R.string.rsf_button_delete);
		downloadBtnTitle = getResources()
				.getString(R.string.rsf_button_download);
		updateBtnTitle = getResources().getString(R.string.rsf_button_update);
		// Must run before the back key is handled, since backActivity branches on the value stored
		// here.
		getFromWhere();

		seeMore = (TextView) findViewById(R.id.data_down_info_titleend);
		seeMore.getPaint().setUnderlineText(true);
		seeMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Uri uri = Uri
						.parse("http://downloads.example/Downloads/device_suite.jsp");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}
		});

		// Checking storage and loading lists can block, so it runs off the main thread and reports
		// back only through mHandler messages.
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (!DownLoadManager.checkSdAvailable()) {
					// 3 is HANDLER_MSG_SDCARD_UNAVILABLE, so the handler shows the
					// storage-unavailable text.
					mHandler.sendEmptyMessage(3);
				} else {
					DownLoadManager.setmNaviActivity(NaviDataDownload.this);
					// When both lists are already cached from an earlier visit, the list is built
					// straight away without reloading.
					if (DownLoadManager.getmLocalList() != null
							&& DownLoadManager.getmServerList() != null) {
						setupList();
					} else {
						System.currentTimeMillis();
						// Only the lists still null are loaded; for a server list the second
						// argument is false.
						if (DownLoadManager.getmServerList() == null) {
							DownLoadManager.loadDataFromServer(
									NaviDataDownload.this, false);
						}
						System.currentTimeMillis();
						if (DownLoadManager.getmLocalList() == null) {
							DownLoadManager.loadLocalData();
						}
					}
				}

			}
		}).start();
	}

	// 设置适配器
	public void setupList() {
		// Drops any pending init message first so several calls in a row cause one rebuild;
		// posting makes the method callable from any thread.
		mHandler.removeMessages(HANDLER_MSG_INIT);
		mHandler.sendEmptyMessage(HANDLER_MSG_INIT);
	}

	// 内存卡不可用
	public void showSDUnavailable() {
		// Clearing the adapter and hiding the list leaves only the message text visible.
		lv_list.setAdapter(null);
		lv_list.setVisibility(View.GONE);
		tv_no_info.setVisibility(View.VISIBLE);
		tv_no_info.setText(mSdUnavailableMessage);
	}

	private static final int HANDLER_MSG_INIT = 1;
	private static final int HANDLER_MSG_REFRESH = 2;
	private static final int HANDLER_MSG_SDCARD_UNAVILABLE = 3;
	/**
	 * Main-thread handler for list setup: INIT rebuilds the adapter, REFRESH redraws it,
	 * SDCARD_UNAVILABLE shows the storage message.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_MSG_INIT:
				// Headers are inserted before the emptiness check, so a list holding real data is
				// never judged empty here.
				processingList();

				// With no entries in either list, the no-info text asks the user to check the
				// network, whatever the HTTP state is.
				if ((DownLoadManager.getmServerList() == null || DownLoadManager
						.getmServerList().isEmpty())
						&& (DownLoadManager.getmLocalList() == null || DownLoadManager
								.getmLocalList().isEmpty())) {
					int nHttpState = DownLoadManager.getHttpState();
					if (nHttpState != 200) {
						lv_list.setAdapter(null);
						lv_list.setVisibility(View.GONE);
						tv_no_info.setVisibility(View.VISIBLE);
						tv_no_info.setText(getResources().getString(
								R.string.rsf_checkout_net));
					} else {
						lv_list.setAdapter(null);
						lv_list.setVisibility(View.GONE);
						tv_no_info.setVisibility(View.VISIBLE);
						tv_no_info.setText(getResources().getString(
								R.string.rsf_checkout_net));
					}
				} else {
					// View types are renumbered before a new adapter is built, since the header
					// insertion may have shifted every position.
					initItemViewType();
					lv_list.setVisibility(View.VISIBLE);
					lv_list.setAdapter(new ResultAdapter(NaviDataDownload.this));
					tv_no_info.setVisibility(View.GONE);
				}
				break;
			case HANDLER_MSG_REFRESH:
				// REFRESH only redraws the current adapter; it does not add headers or renumber
				// view types.
				if (lv_list != null) {
					try {
						ResultAdapter sAdapter = (ResultAdapter) lv_list
								.getAdapter();
						if (sAdapter != null) {
							sAdapter.notifyDataSetChanged();
						}
					} catch (Exception exc) {
					}

				}
				break;
			case HANDLER_MSG_SDCARD_UNAVILABLE:
				showSDUnavailable();
				break;
			}
		}
	};
	private ProgressDialog mProgressDialog;
	private ProgressDialog progressDialog;

	/**
	 * Puts a header entry (flag -1) at index 0 of each non-empty list unless one is there, so
	 * calling it again adds no duplicate header.
	 */
	private void processingList() {
		ll_progressbar_rsfManager.setVisibility(View.GONE);
		if (DownLoadManager.getmLocalList() != null
				&& !DownLoadManager.getmLocalList().isEmpty()) {
			DataObject obj = DownLoadManager.getmLocalList().get(0);
			// Only index 0 is checked, so a header somewhere else in the list would not stop a new
			// one being inserted.
			if (obj.getFlag() != -1) {
				obj = new DataObject();
				obj.setFlag(-1);
				obj.setTitle(getResources().getString(
						R.string.rsf_finished_download_data));
				DownLoadManager.getmLocalList().add(0, obj);
			}
		}

		// A missing or empty server list triggers a network toast only when the last HTTP state
		// was not 200.
		if (DownLoadManager.getmServerList() != null
				&& !DownLoadManager.getmServerList().isEmpty()) {
			if (DownLoadManager.getmServerList().size() > 0) {
				if (DownLoadManager.getmServerList().get(0).getFlag() != -1) {
					DataObject obj = new DataObject();
					obj.setFlag(-1);
					obj.setTitle(getResources().getString(
							R.string.rsf_more_download_data));
					DownLoadManager.getmServerList().add(0, obj);
				}
			}

		} else {
			int nHttpState = DownLoadManager.getHttpState();
			if (nHttpState != 200) {
				try {
					Toast.makeText(this, R.string.rsf_checkout_net,
							Toast.LENGTH_LONG).show();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Numbers every entry in display order, local first then server; for example 3 local and 4
	 * server entries get view types 0 to 6.
	 */
	private void initItemViewType() {
		int viewType = 0;
		if (DownLoadManager.getmLocalList() != null
				&& !DownLoadManager.getmLocalList().isEmpty()) {
			for (int i = 0; i < DownLoadManager.getmLocalList().size(); ++i) {
				DataObject obj = DownLoadManager.getmLocalList().get(i);
				obj.setViewType(viewType);
				++viewType;
			}
		}
		if (DownLoadManager.getmServerList() != null
				&& !DownLoadManager.getmServerList().isEmpty()) {
			for (int i = 0; i < DownLoadManager.getmServerList().size(); ++i) {
				DataObject obj = DownLoadManager.getmServerList().get(i);
				obj.setViewType(viewType);
				++viewType;
			}
		}
	}

	/**
	 * Reads both shared lists on every call instead of keeping a copy, so notifyDataSetChanged is
	 * enough to show changes made elsewhere.
	 */
	private class ResultAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public ResultAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * Header entries are counted too; for example a local list of header plus 2 items and a
		 * server list of header plus 5 give 9 rows.
		 */
		public int getCount() {
			int count = 0;
			if (DownLoadManager.getmLocalList() != null) {
				count += DownLoadManager.getmLocalList().size();
			}
			if (DownLoadManager.getmServerList() != null) {
				count += DownLoadManager.getmServerList().size();
			}
			return count;
		}

		/**
		 * Returns the position itself, not the DataObject; rows are resolved against the shared
		 * lists in getView.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Holder for data rows: name, size text, action button and progress bar.
		 */
		class ViewHolder {
			TextView text1;
			TextView text2;
			Button btnAction;
			ProgressBar progressBar;
		}

		/**
		 * Holder for header rows, which use a different layout.
		 */
		class ViewTextHolder {
			TextView text1;
			TextView text2;
		}

		/**
		 * Maps a position to a local entry when it is below the local size, otherwise to a server
		 * entry shifted by that size; for example with 3 local entries, position 5 is server index
		 * 2.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			int localSize = 0;
			int serverSize = 0;
			if (DownLoadManager.getmLocalList() != null) {
				localSize = DownLoadManager.getmLocalList().size();
			}
			if (DownLoadManager.getmServerList() != null) {
				serverSize = DownLoadManager.getmServerList().size();
			}

			// If a list shrank between getCount and this call, the recycled view is returned
			// unchanged instead of failing on the index.
			if (position >= localSize + serverSize) {
				return convertView;
			}

			DataObject obj;
			boolean bLocalFile = true;
			if (position < localSize) {
				obj = DownLoadManager.getmLocalList().get(position);
			} else if (position < localSize + serverSize) {
				obj = DownLoadManager.getmServerList().get(position - localSize);
				bLocalFile = false;
			} else {
				return convertView;
			}

			if (obj.getFlag() == -1) {
				ViewTextHolder holder;
				// Recycled views may come from either layout, so the tag type is checked before a
				// holder is reused.
				if (convertView == null || convertView.getTag() == null
						|| !(convertView.getTag() instanceof ViewTextHolder)) {
					convertView = mInflater.inflate(
							R.layout.layer_rsf_title_item, null);
					holder = new ViewTextHolder();
					holder.text1 = (TextView) convertView
							.findViewById(R.id.text1);
					holder.text2 = (TextView) convertView
							.findViewById(R.id.data_down_info_titleend);
					convertView.setTag(holder);
				} else {
					holder = (ViewTextHolder) convertView.getTag();
				}

				// Header rows show their title only; the second text view is hidden in both
				// branches.
				String title = obj.getTitle();
				holder.text1.setText(title);
				if (title.equals(getString(R.string.rsf_more_download_data))) {
					holder.text2.setVisibility(View.GONE);
					holder.text2.getPaint().setUnderlineText(true);
				} else {
					holder.text2.setVisibility(View.GONE);
				}
			} else {
				ViewHolder holder;
				// 根据条目类型进行适配
				if (convertView == null || convertView.getTag() == null
						|| !(convertView.getTag() instanceof ViewHolder)) {
					convertView = mInflater.inflate(R.layout.layer_rsf_list_item, null);
					holder = new ViewHolder();
					holder.text1 = (TextView) convertView.findViewById(R.id.text1);
					holder.text2 = (TextView) convertView.findViewById(R.id.text2);
					holder.btnAction = (Button) convertView.findViewById(R.id.btn_action);
					holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress_horizontal);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				String localUnit = "MB";
				String serverUnit = "MB";
				// 104857.6 is a tenth of 1048576, so the int cast keeps whole tenths of a MB:
				// 5,300,000 bytes gives 50.54, then 50, then 5.0 MB.
				float fileSize = ((int) (obj.getFileSize() / 104857.6)) / 10f;
				// Anything below 104,857.6 bytes rounds down to 0.0 MB and is shown in tenths of a
				// KB instead: 50,000 / 102.4 = 488.28, then 488, then 48.8 KB.
				if (fileSize < 0.1) {
					fileSize = ((int) (obj.getFileSize() / 102.4)) / 10f;
					serverUnit = "KB";
				}

				// The local size is formatted the same way with its own unit, so the two halves of
				// "(local / total)" can use different units.
				float localFileSize = ((int) (obj.getLocalFileSize() / 104857.6)) / 10f;
				if (localFileSize < 0.1) {
					localFileSize = ((int) (obj.getLocalFileSize() / 102.4)) / 10f;
					localUnit = "KB";
				}

				holder.text1.setTextColor(android.graphics.Color.BLACK);
				holder.text1.setText(obj.getProvinceName());
				if (bLocalFile) {
					// A local file that has reached the server size counts as complete and gets
					// the delete button and no progress bar.
					if (obj.getLocalFileSize() >= obj.getFileSize()) {
						holder.text2.setText("(" + localFileSize + localUnit
								+ ")");
						holder.btnAction.setText(deleteBtnTitle);
						holder.progressBar.setVisibility(View.GONE);
					} else {
						// Flags 1 and 2 both get the cancel label; any other flag gets the
						// download label.
						if (obj.getFlag() == 1) {
							holder.btnAction.setText(cancelBtnTitle);
						} else if (obj.getFlag() == 2) {
							holder.btnAction.setText(cancelBtnTitle);
						} else {
							holder.btnAction.setText(downloadBtnTitle);
						}
						holder.text2.setText("(" + localFileSize + localUnit
								+ " / " + fileSize + serverUnit + ")");
						holder.progressBar.setVisibility(View.VISIBLE);
						// Percentage of bytes received; for example 3,000,000 of 12,000,000 gives
						// 300,000,000 / 12,000,000 = 25.
						int progress = (int) (obj.getLocalFileSize() * 100 / obj
								.getFileSize());
						holder.progressBar.setProgress(progress);
					}
				} else {
					holder.text2.setText("(" + fileSize + serverUnit + ")");
					holder.btnAction.setText(downloadBtnTitle);
					holder.progressBar.setVisibility(View.GONE);
				}
				// Copied into a local so the click listener keeps the entry for this row even
				// after the view is recycled for another position.
				DataObject object = obj;
				holder.btnAction.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						Button btn = (Button) v;
						// The action is chosen by the button's current label, so the cancel,
						// delete and download labels must differ from one another.
						if (cancelBtnTitle.equals(btn.getText())) {
							// Whether the entry was actively downloading is read before
							// stopDownload runs, so the confirm handler can still use it
							// afterwards.
							boolean bDownloading = object.getFlag() == 1;
							// The download is stopped before asking; choosing the negative button
							// resumes it with startDownload(object, false).
							DownLoadManager.stopDownload(object);
							new AlertDialog.Builder(NaviDataDownload.this)
									.setTitle(
											getResources().getString(
													R.string.prompt))
									.setMessage(
											String.format(
													getResources()
															.getString(
																	R.string.rsf_cancel_download),
													object.getProvinceName()))
									.setPositiveButton(
											getResources().getString(
													R.string.button_text_ok),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
													// Only when a running download was cancelled is
													// another queued one started, via
													// DownLoadManager.startAnother.
													if (bDownloading) {
														DownLoadManager
																.startAnother();
													}
													object.setFlag(0);
													DownLoadManager
															.removePauseTask();
													deleteLocalFile(object,
															false);
												}
											})
									.setNegativeButton(
											getResources().getString(
													R.string.button_text_cancel),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
													DownLoadManager
															.startDownload(
																	object,
																	false);
													updateList();
												}
											}).show();

						} else if (deleteBtnTitle.equals(btn.getText())) {
							new AlertDialog.Builder(NaviDataDownload.this)
									.setTitle(
											getResources().getString(
													R.string.prompt))
									.setMessage(
											String.format(
													getResources()
															.getString(
																	R.string.rsf_delete_data),
													object.getProvinceName()))
									.setPositiveButton(
											getResources().getString(
													R.string.button_text_ok),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
													// The entry's thread is cleared and its flag reset
													// before its files are removed and it is moved back
													// to the server list.
													object.setThread(null);
													object.setFlag(0);
													deleteLocalFile(object,
															true);
												}
											})
									.setNegativeButton(
											getResources().getString(
													R.string.button_text_cancel),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
												}
											}).show();

						} else if (downloadBtnTitle.equals(btn.getText())) {
							// Only the bytes still missing must fit on the storage; for example 12
							// MB total with 3 MB present needs 9 MB free.
							long fileSize = object.getFileSize()
									- object.getLocalFileSize();
							if (!DownLoadManager.checkSdAvailable()) {
								Toast.makeText(NaviDataDownload.this,
										mSdUnavailableMessage, Toast.LENGTH_LONG)
										.show();
							} else if (!DownLoadManager.checkFreeSpace(
									DownLoadManager.down_path, fileSize)) {
								Toast.makeText(NaviDataDownload.this,
										mSdFreeSpaceMessage, Toast.LENGTH_LONG)
										.show();
							} else {
								// The download starts first and the entry is then added to the
								// local list, which updateList afterwards redraws.
								DownLoadManager.startDownload(object, true);
								DownLoadManager.addLocalFile(object,
										NaviDataDownload.this);
							}
						}
						// Runs right after every click, before the user answers any dialog it
						// opened; the dialog handlers refresh again when needed.
						updateList();
					}
				});

			}
			return convertView;
		}
	}

	/**
	 * Coalesces refresh requests like setupList does and can be called from any thread.
	 */
	public void updateList() {
		mHandler.removeMessages(HANDLER_MSG_REFRESH);
		mHandler.sendEmptyMessage(HANDLER_MSG_REFRESH);
	}

	/**
	 * Removes the entry's files from storage, takes it out of the local list and puts it back into
	 * the server list so it can be downloaded again.
	 */
	private void deleteLocalFile(DataObject obj, boolean bReloadData) {
		obj.setLocalFileSize(0);

		String provinceName = obj.getProvinceName();
		// For the "基础资源" entry only the zip archive in its directory is removed.
		if (provinceName.equals("基础资源")) {
			File filezip = new File(obj.getDirPath() + File.separator
					+ DownLoadManager.zip_name + ".zip");
			if (filezip.exists()) {
				filezip.delete();
			}
		} else {
			File fileProvince = new File(obj.getDirPath());
			// For the "中国" entry listFiles is only called after the path is confirmed to be a
			// directory.
			if (provinceName.equals("中国")) {
				// 全国数据只删除目录下的文件，保留子目录
				if (fileProvince.isDirectory()) {
					File[] files = fileProvince.listFiles();
					for (int i = 0; i < files.length; i++) {
						if (files[i].isFile()) {
							files[i].delete();
						}
					}
				}
			} else {
				// Every other entry has its whole directory removed recursively by deleteDir.
				if (fileProvince.exists()) {
					deleteDir(fileProvince);
				}
			}
		}

		// Entries are matched by province name, and only the first match is removed.
		boolean bFind = false;
		for (int i = 0; i < DownLoadManager.getmLocalList().size(); ++i) {
			DataObject item = DownLoadManager.getmLocalList().get(i);
			String otherProvinceName = item.getProvinceName();
			if (provinceName != null && provinceName.equals(otherProvinceName)) {
				bFind = true;
				DownLoadManager.getmLocalList().remove(i);
				// A size of 1 after removal means only the header is left, so the list is emptied
				// and no lone header is drawn.
				if (DownLoadManager.getmLocalList().size() == 1) {
					DownLoadManager.getmLocalList().clear();
				}
				break;
			}
		}

		// An entry is moved back to the server list only when it was found in the local list,
		// which guards against adding it twice.
		if (obj.getProvinceName() != null && bFind) {
			if (DownLoadManager.getmServerList() == null) {
				DownLoadManager.setmServerList(new ArrayList<DataObject>());
			}
			// An empty server list gets its header first, matching the header-first rule that
			// processingList keeps.
			if (DownLoadManager.getmServerList().size() == 0) {
				DataObject title = new DataObject();
				title.setFlag(-1);
				title.setTitle(getResources().getString(
						R.string.rsf_more_download_data));
				DownLoadManager.getmServerList().add(title);
			}

			DownLoadManager.getmServerList().add(obj);
			// Sorting relies on DataObject's natural ordering to place the re-added entry.
			Collections.sort(DownLoadManager.getmServerList());
			obj.setLocalFileSize(0);
		}

		updateList();
	}

	/**
	 * Trims the local list, stops every download, then unpacks all archives on a worker thread and
	 * posts success to zipHandler.
	 */
	public void upZip() {
		if (DownLoadManager.getmLocalList() != null) {
			for (int i = 0; i < DownLoadManager.getmLocalList().size(); ++i) {
				DataObject item = DownLoadManager.getmLocalList().get(i);

				// The loop stops at the first non-header entry; the list is cleared only when that
				// entry is the only element.
				if (item.getFlag() != -1) {
					if (DownLoadManager.getmLocalList().size() == 1) {
						DownLoadManager.getmLocalList().clear();
					}
					break;
				}
			}
		}
		// Downloads are stopped before unpacking begins so no archive is still being written.
		DownLoadManager.stopAllDownload();

		// A failed unpack posts nothing from here; only success reaches zipHandler, after older
		// pending success messages are removed.
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean isSuecss = DownLoadManager
						.upAllZip(NaviDataDownload.this);
				if (isSuecss) {
					zipHandler.removeMessages(HANDLER_MSG_UPZIP_SUCCESS);
					zipHandler.sendEmptyMessage(HANDLER_MSG_UPZIP_SUCCESS);
				}
			}
		}).start();

	}

	/**
	 * Reuses one progress dialog and shows it only when msg is non-null; the title is set only
	 * when it is not blank.
	 */
	private void showProgressDialog(final HttpHandler http, String title,
			String msg) {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
		}
		if (msg != null) {
			if ((title != null) && (!"".equals(title.trim()))) {
				mProgressDialog.setTitle(title);
			}
			mProgressDialog.setMessage(msg);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(true);
			mProgressDialog
					.setOnKeyListener(new DialogInterface.OnKeyListener() {
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent evnet) {
							boolean bFlag = false;
							// Back cancels the given HTTP request and returns false, so the
							// cancelable dialog also closes; the search key is consumed instead.
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								if (http != null)
									http.cancel(true);
							} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
								bFlag = true;
							}
							return bFlag;
						}
					});
			mProgressDialog.show();
		}
	}

	/**
	 * Lets outside code post unpack results to this screen.
	 */
	public Handler getZipHandler() {
		return zipHandler;
	}

	public void setZipHandler(Handler zipHandler) {
		this.zipHandler = zipHandler;
	}

	@Override
	public void onStart() {
		super.onStart();
		IntentFilter inFilter = new IntentFilter("com.ellaza.rsf.upzip");

		// Registered only once per instance, even though onStart runs again each time the activity
		// becomes visible.
		if (myReceiver == null) {
			myReceiver = new UpZipBroadcastReceiver();

			registerReceiver(myReceiver, inFilter);
		}
	}

	@Override
	public void onDestroy() {
		// Clears the activity reference held by DownLoadManager so no callbacks reach this
		// destroyed screen.
		DownLoadManager.setmNaviActivity(null);
		unregisterReceiver(myReceiver);
		super.onDestroy();
	}

	// 抹掉文件
	public void deleteDir(File filePath) {
		// Depth-first: a directory's children are deleted before the directory itself.
		if (filePath.isDirectory()) {
			File[] files = filePath.listFiles();
			for (int i = 0; i < files.length; i++) {
				deleteDir(files[i]);
			}
			filePath.delete();
		} else {
			filePath.delete();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here; before leaving, the local entries with flag 1 are counted
		// as running downloads.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			int nDownloading = 0;
			if (DownLoadManager.getmLocalList() != null) {
				for (int i = 0; i < DownLoadManager.getmLocalList().size(); ++i) {
					DataObject obj = DownLoadManager.getmLocalList().get(i);
					if (obj != null) {
						if (obj.getFlag() == 1) {
							++nDownloading;
						}
					}
				}
			}

			// The running-download toast appears only when the screen was opened with source value
			// 97.
			if (nDownloading > 0
					&& ResultContainer.view_from_where == 97) {
				String word = String.format(getResources().getString(
						R.string.rsf_background_download), nDownloading);

				Toast.makeText(this, word, Toast.LENGTH_LONG).show();
			}

			// What back does next depends on the source value; values other than 0 and 97 leave
			// the screen open.
			backActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	private void backActivity() {

		// 0 is also what getFromWhere stores when the extra is missing, since Bundle.getInt
		// defaults to 0, so that case gets the exit confirmation.
		switch (ResultContainer.view_from_where) {
		case 0:
			dialogShow(getString(R.string.dialog_message26));
			break;
		// Calls ResultContainer.destroy(65), opens SoftFunctionActivity and closes this screen.
		case 97:
			ResultContainer.destroy(65);
			Intent functionIntent = new Intent();
			functionIntent.setClass(this, SoftFunctionActivity.class);
			startActivity(functionIntent);
			finish();
			break;
		}
	}

	private void getFromWhere() {
		Intent tmpIntent = getIntent();
		if (tmpIntent != null) {
			Bundle extras = tmpIntent.getExtras();
			if (extras != null) {
				extras.getInt("CURRENT_ITEM");
				// Stored in the static ResultContainer field, so it persists after this activity
				// is gone.
				ResultContainer.view_from_where = extras.getInt("FROM_WHERE");
			}
		}
	}

	/**
	 * Exit confirmation: OK stops all downloads and drops the shared lists, while the cancel
	 * button and the search key leave everything as it was.
	 */
	private void dialogShow(String alertWord) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(alertWord);
		builder.setPositiveButton(getString(R.string.button_text_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Configs.PROCESS_IS_KILL = true;
						ResultContainer.isBeNaving = false;
						DownLoadManager.stopAllDownload();
						// Setting the lists to null makes the next onCreate load them again
						// instead of reusing them.
						DownLoadManager.setmServerList(null);
						DownLoadManager.setmLocalList(null);
						DownLoadManager.setmLocalList2(null);
						NaviDataDownload.this.finish();
					}
				});
		builder.setNegativeButton(
				getString(R.string.button_text_disclaimer_cancle),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						return;
					}
				});
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH) {

					return true;
				}
				return false;
			}
		});
		builder.show();
	}

}
