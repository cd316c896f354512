/*
 * Runs one GET or POST request on a background task and passes the status code, status line and
 * body to a listener. Callers must call setRequest, may optionally set the cache, gzip, POST body
 * and listener, and then call execute last. doInBackground first tries a time-bucketed disk cache,
 * then checks for a network, builds the request with the proxy and identification headers, and
 * reads the body, gzip-decoding it when the response says gzip. It caches a 200 body before
 * reporting. Subclasses supply the version, platform, product, tag, IMEI and IMSI used in the
 * headers and user agent.
 */
package com.ellaza.android.net;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Build;

import com.ellaza.android.net.cache.HttpDataCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public abstract class HttpHandler extends AsyncTaskEx<Object, Integer, Object> implements ConnectionListener {

	//是否使用缓存
	private boolean USE_CACHE;
	//缓存类型
	private String CACHE_TYPE;
	// 网络请求url
	private String URL;
	// 网络请求方式
	private String METHOD;

	private HashMap<String, String> hmPostParam;

	// Post提交的数据内容
	private byte[] POST_DATA;
	// 请求监听器
	private HttpHandlerListener httpHandlerListener;
	// 请求是否取消
	private boolean bCancelled = false;
	// 缓存对象
	private HttpDataCache mCache;
	// 是否使用压缩
	private boolean USE_GZIP = true;
	// 连接超时时间
	private static final int CONNECT_TIMEOUT = 1000 * 20;

	/**
	 * The context is kept for locating the cache directory. Connectivity is read through the
	 * shared ConnectedReceiver. mMapbarSpace starts null, so its header is sent only after
	 * setMapbarSapce.
	 */
	public HttpHandler(String name, Context context) {
		super(name);
		mContext=context;
		mConnectedReceiver=ConnectedReceiver.getInstance(context);
		mConnMgr=mConnectedReceiver.getConnectivityManager();
		mMapbarSpace= null;
	}

	@Override
	protected void onCancelled() {
		// The flag only suppresses listener callbacks; a request already under way still runs to
		// the end.
		bCancelled = true;
		super.onCancelled();
	};

	@Override
	public Object doInBackground(Object... params) {
		if (URL == null || METHOD == null) {
			throw new NullPointerException(
					"Must call HttpHandler.setRequest(String url, HttpRequestType requestType)."
							+ " url=" + URL + "; HttpRequestType=" + METHOD);
		}
		
		// The cache key is the URL plus a day or hour stamp, so a stored entry stops matching once
		// that period changes.
		String cacheUrl = formatCacheUrl(URL);
		
		// A cache hit reports a synthetic 200 and returns without any network access. Empty cached
		// data counts as a miss.
		if(USE_CACHE&&mCache!=null){
			byte[] data = (byte[])mCache.loadData(cacheUrl);
			//判断为空
			if (httpHandlerListener != null && data != null && data.length > 0) {
				if (!bCancelled) {
					httpHandlerListener.onResponse(200, "Http catch 200 OK.", data);
				}
				return null;
			}
		}
		
		// With no active network and a listener set, the listener gets 503 and no request is made.
		NetworkInfo activeInfo = mConnMgr.getActiveNetworkInfo();
		//如果是网络请求，判断网络状态
		if (activeInfo == null && httpHandlerListener != null) {
			httpHandlerListener.onResponse(503, "Network Close", null);
			return null;
		}
		HttpClient httpClient = new DefaultHttpClient();
		HttpRequestBase httpRequest = null;
		// METHOD holds the enum name, so it converts back directly.
		switch (HttpRequestType.valueOf(METHOD)) {
		case GET:
			httpRequest = new HttpGet(URL);
			break;
		case POST:
			httpRequest = new HttpPost(URL);
			break;
		}
		// 设置Proxy
		setProxy(httpClient, activeInfo);
		// 设置网络请求参数
		setParameter(httpRequest);

		// These defaults are reported if execute throws before a status line is read.
		int ret = 500;// 记录返回的状态码，初始化为500
		String re = "Server Response.";// 记录返回的描述
		byte[] encode = null;// 记录返回数据

		try {
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			ret = httpResponse.getStatusLine().getStatusCode();
			re = httpResponse.getStatusLine().toString();
			boolean enableGzip = false;
			int length = 2048;
			String encoding = null;
			// The headers are read in their own try because getContentEncoding returns null when
			// the header is absent. The finally block still sets enableGzip in that case, and the
			// length falls back to 2048.
			try {
				length = (int) httpResponse.getEntity().getContentLength();
				encoding = httpResponse.getEntity().getContentEncoding()
						.getValue();
				if (length < 0) {
					length = 2048;
				}
			} catch (Exception e) {
				if (length <= 0) {
					length = 2048;
				}
				if (length <= 0) {
					length = 2048;
				}
			} finally {
				enableGzip = (encoding != null && encoding.indexOf("gzip") > -1);
			}
			InputStream inputStream = null;
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			try {
				if (enableGzip) {
					inputStream = new GZIPInputStream(httpResponse.getEntity()
							.getContent());
				} else {
					inputStream = httpResponse.getEntity().getContent();
				}
				// The buffer is at most 2048 bytes and is smaller for short bodies: a content
				// length of 500 gives a 500-byte buffer. A length of 0 gives an empty buffer, the
				// first read returns 0, and the body is empty.
				byte[] buf = new byte[Math.min(length, 2048)];
				int count = inputStream.read(buf);
				while (count > 0) {
					byteArrayOutputStream.write(buf, 0, count);
					count = inputStream.read(buf);
				}

				encode = byteArrayOutputStream.toByteArray();
			} catch (Exception e) {
				// 读取失败时不中断请求，只记录错误
				ret = 500;
				re = e.toString();
				e.printStackTrace();
			} finally {
				try {
					// inputStream is still null if getContent failed; the empty catch absorbs
					// that.
					byteArrayOutputStream.close();
				} catch (Exception e) {
				}
				try {
					inputStream.close();
				} catch (Exception e) {
				}
			}

			// Only a 200 response with a non-empty body is stored, under the same time-bucketed
			// key checked above.
			if (ret == 200 && USE_CACHE && mCache != null && encode != null && encode.length > 0) {
				mCache.saveData(cacheUrl, encode);
			}

		} catch (Exception e) {
			ret = 500;
			re = e.toString();
			e.printStackTrace();
			// Aborting releases the connection after a failure; ret and re then carry 500 and the
			// exception text to the listener.
			httpRequest.abort();
		} finally {
			// A new client is created for each call and is always shut down here.
			httpClient.getConnectionManager().shutdown();
		}

		if (!bCancelled && httpHandlerListener != null) {
			httpHandlerListener.onResponse(ret, re, encode);
		}
		return null;
	}

	private void setParameter(HttpRequestBase httpRequest) {
		BasicHttpParams httpParams = new BasicHttpParams();
		// The same 20-second limit applies both to connecting and to waiting for data.
		HttpConnectionParams.setConnectionTimeout(httpParams, CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, CONNECT_TIMEOUT);
		httpRequest.setParams(httpParams);
		if (getMapTag() != null && getMapTag().trim().length() > 0) {
			httpRequest.addHeader("maptag", getMapTag());
		}
		if (USE_GZIP) {
			httpRequest.setHeader("Accept-Encoding", "gzip, deflate");
		}
		if(mMapbarSpace != null){
			httpRequest.addHeader("MapbarSpace", mMapbarSpace);
		}
		httpRequest.addHeader("Version", getSoftVersion());
		httpRequest.addHeader("IMEI", getIMEI());
		// The same user-agent string is sent both as User-Agent and as s_n.
		httpRequest.setHeader("User-Agent", getUserAgentString());
		httpRequest.addHeader("s_n", getUserAgentString());
		// Form parameters take precedence. The raw POST_DATA bytes are sent only when no
		// parameters were added, and no Content-Type is set for them.
		if (METHOD.equals(HttpRequestType.POST.name())) {
			//如果存在post参数
			UrlEncodedFormEntity formEntity = getPostEntity(hmPostParam);
			if (formEntity != null) {
				httpRequest.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
				((HttpPost) httpRequest).setEntity(formEntity);
			} else if(POST_DATA != null) {
				//不存在post参数, 但存在post字节流
				HttpEntity entity = new ByteArrayEntity(POST_DATA);
				((HttpPost) httpRequest).setEntity(entity);
			}
		}
	}

	private void setProxy(HttpClient httpClient, NetworkInfo activeInfo) {
		try {
			// A proxy is applied only on mobile connections. It uses the system default host, and
			// a port of -1 becomes 80. With no default host, any proxy setting is removed.
			if (activeInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				String proxyHost = Proxy.getDefaultHost();
				int proxyPort = Proxy.getDefaultPort() == -1 ? 80 : Proxy
						.getDefaultPort();
				if (proxyHost != null) {
					HttpHost proxy = new HttpHost(proxyHost, proxyPort, "http");
					httpClient.getParams().setParameter(
							ConnRoutePNames.DEFAULT_PROXY, proxy);
				} else {
					httpClient.getParams().removeParameter(
							ConnRoutePNames.DEFAULT_PROXY);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * These formatters are shared by all instances, and SimpleDateFormat is not thread-safe, so
	 * each use below is synchronized on it.
	 */
	private static SimpleDateFormat mSDF1 = new SimpleDateFormat("yyyyMMdd");
	private static SimpleDateFormat mSDF2 = new SimpleDateFormat("yyyyMMddHH");

	private String formatCacheUrl(String url){
		StringBuilder cacheURL = new StringBuilder();
		cacheURL.append(url);
		try {
			// CACHE_TYPE being null makes valueOf throw; the exception is caught and the URL is
			// returned unchanged. ONE_DAY and NOCACHE also leave it unchanged.
			switch (CacheType.valueOf(CACHE_TYPE)) {
			case TODAY:
				// This tests the URL field, which is the value passed in. A URL without '?' gets
				// "?&cacheTime=" plus the yyyyMMdd digits; one with '?' gets only "&cacheTime=..."
				// appended.
				if(URL.indexOf("?") < 0){
					cacheURL.append("?");
				}
				synchronized (mSDF1) {
					cacheURL.append("&cacheTime=").append(mSDF1.format(System.currentTimeMillis()));
				}
				break;
			case ONE_HOUR:
				if(URL.indexOf("?") < 0){
					cacheURL.append("?");
				}
				synchronized (mSDF2) {
					cacheURL.append("&cacheTime=").append(mSDF2.format(System.currentTimeMillis()));
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return cacheURL.toString();
	}
	
	/**
	 * <br>功能简述:添加Post参数
	 * <br>功能详细描述:
	 * <br>注意:
	 * @param parameterName
	 * @param parameterValue
	 */
	public void addPostParamete(String parameterName, String parameterValue){
		// The map is created on first use, and adding a name again replaces its earlier value.
		if(hmPostParam==null) hmPostParam=new HashMap<String, String>();
		hmPostParam.put(parameterName, parameterValue);
	}
	
	private Context mContext;


	private ConnectedReceiver mConnectedReceiver;

	private ConnectivityManager mConnMgr;
	private String mMapbarSpace;


	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
			boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			// When a connectivity broadcast reports no connectivity, the shared receiver is told
			// to stop using the network feature.
			if(noConnectivity){
				mConnectedReceiver.stopUsingNetworkFeature();
			}
		}
	}

	/**
	 * Returns the "net" folder inside the app cache directory. A plain file with that name is
	 * deleted and replaced by a directory, and any exception yields null.
	 */
	private File getCachePath(Context context) {
		try {
			// 应用缓存目录下的net目录
			File cachePath = new File(context.getCacheDir(), "net");
			if (cachePath.exists()) {
				if (!cachePath.isDirectory()) {
					cachePath.delete();
					cachePath.mkdirs();
				}
			} else {
				cachePath.mkdirs();
			}
			return cachePath;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}
	// user-agent获取行该字段可以帮助我们识别类型
	private static StringBuffer MAPBAR_USER_AGENT = null;
	/**
	 * user-agent获取行该字段可以帮助我们识别类型
	 * 
	 * @return
	 */
	protected String getUserAgentString() {
		// 平台_产品名称_软件版本;IMEI;IMSI;品牌;型号;系统SDK版本
		if (MAPBAR_USER_AGENT == null) {
			// The string is built once into a static field shared by every instance and subclass,
			// so the first caller's values last for the whole process. If building fails midway,
			// the partial string is still kept.
			StringBuffer userAgent = new StringBuffer();
			try {
				userAgent.append(getPlatform()).append("_").append(
						getProduct()).append("_").append(getSoftVersion())
						.append(";").append(getIMEI()).append(";").append(getIMSI())
						.append(";").append(Build.BRAND).append(";").append(
								Build.MODEL).append(";").append(Build.VERSION.SDK
								);
			} catch (Exception e) {
				e.printStackTrace();
			}
			MAPBAR_USER_AGENT = userAgent;
		}
		return MAPBAR_USER_AGENT.toString();
	}
	

	/**
	 * @Title: getPostEntity 
	 * @Description: 从链表中得到POST的实体
	 * @param postParams
	 * @return
	 */
	private UrlEncodedFormEntity getPostEntity(
			HashMap<String, String> postParams) {
		// A null or empty map returns null, which makes setParameter fall back to POST_DATA. An
		// encoding failure also returns null.
		if (postParams != null && postParams.size() > 0) {
			List<BasicNameValuePair> formData = new ArrayList<BasicNameValuePair>();
			for (Map.Entry<String, String> entry : postParams.entrySet()) {
				formData.add(new BasicNameValuePair(entry.getKey(),
						entry.getValue()));
			}
			UrlEncodedFormEntity formEntity = null;
			try {
				formEntity = new UrlEncodedFormEntity(formData, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			return formEntity;
		} else {
			return null;
		}
	}
	
	/**
	 * <br>功能简述:调用当前类来进行任务处理，一定要在最后来调用
	 * <br>功能详细描述:
	 * <br>注意:
	 */
	public void execute() {
		// URL is passed as the task argument, but doInBackground reads the fields instead.
		super.execute(URL);
	}

	/**
	 * 
	 * @param isUse 是否使用缓存
	 * @param cacheType 缓存类型
	 */
	public void setCache(boolean isUse, CacheType cacheType){
		// cacheType must not be null because name() is called on it. A cache instance is looked up
		// only when caching is on and the directory could be prepared.
		USE_CACHE = isUse;
		CACHE_TYPE = cacheType.name();
		
		if(USE_CACHE){
			// 检测缓存目录
			File cachePath = getCachePath(mContext);
			if (cachePath != null) {
				mCache = HttpDataCache.getInstance(cachePath);
			}
		}
	}

	/**
	 * <br>功能简述: 压缩
	 * <br>功能详细描述:
	 * <br>注意:
	 * @param isUse
	 */
	public void setGzip(boolean isUse) {
		USE_GZIP = isUse;
	}

	/**
	 * 设置Url
	 * 
	 * @param url
	 * @param requestType
	 */
	public void setRequest(String url, HttpRequestType requestType) {
		try {
			// Line breaks and surrounding whitespace are removed. A null url throws inside the try
			// and is ignored, which leaves URL null, so doInBackground then throws.
			url = url.trim().replaceAll("\r\n", "").replaceAll("\r", "")
					.replaceAll("\n", "");
		} catch (Exception e) {
		}
		URL = url;
		METHOD = requestType.name();
	}

	/**
	 * 设置Post数据体
	 * 
	 * @param data
	 */
	public void setPostData(byte[] data) {
		this.POST_DATA = data;
	}

	/**
	 * 设置监听器
	 * 
	 * @param httpHandlerListener
	 */
	public void setHttpHandlerListener(HttpHandlerListener httpHandlerListener) {
		this.httpHandlerListener = httpHandlerListener;
	}
	
	public void setMapbarSapce(String string){
		this.mMapbarSpace = string;
	}

	/**
	 * 网络请求响应监听
	 */
	public interface HttpHandlerListener {
		/**
		 * 网络请求本地操作响应
		 * 
		 * @param ret
		 *            响应码
		 * @param re
		 *            响应描述
		 * @param data
		 *            响应数据
		 */
		public void onResponse(int ret, String re, byte[] data);

	}

	/**
	 * 网络请求方式
	 */
	public enum HttpRequestType {
		GET, POST
	}
	
	/**
	 * 缓存类型
	 *
	 */
	public enum CacheType{
		/** 1小时 */
		ONE_HOUR,
		/** 1天 */
		ONE_DAY,
		/** 当天 */
		TODAY,
		/** 无缓存 */
		NOCACHE
	}

	/**
	 * 获取软件版本号
	 * 
	 * @return
	 */
	public abstract String getSoftVersion();

	/**
	 * 获取终端类型
	 * 
	 * @return
	 */
	public abstract String getPlatform();

	/**
	 * 获取软件名称
	 * 
	 * @return
	 */
	public abstract String getProduct();

	/**
	 * 获取网络访问通行证
	 * 
	 * @return
	 */
	public abstract String getMapTag();

	/**
	 * 获取IMEI
	 * 
	 * @return
	 */
	public abstract String getIMEI();

	/**
	 * 获取手机SIM卡号码
	 * 
	 * @return
	 */
	public abstract String getIMSI();

}
