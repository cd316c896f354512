package com.ellaza.android.gps;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.ellaza.android.MapbarJNI;
import com.ellaza.android.Point;
import com.ellaza.android.navigation.Configs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

public class GPSDebug implements Runnable {
	/**
	 * Set when writeGPSdata opens a recording file and cleared by destroy.
	 */
	public static boolean isWriteGpsData = false;
	private int totalCount;

	private static String dataPath = Configs.MAPBAR_DATA_PATH + "gpsdata";

	private Vector<String> vGpsData;

	private static GPSDebug mGPSDebug;
	private static LocationHandlerListener mListener;

	/**
	 * Counts warm-up passes before reading starts, then serves as the index of the next line to
	 * replay.
	 */
	private int runNum = 0;
	private boolean bEndRun = false;
	/**
	 * Number of warm-up passes: runNum climbs to 5, then resets to 0 and reading begins.
	 */
	private int beginNum = 5;
	private boolean bBeginRead = false;
	
	/**
	 * Passes already spent at the current 300-line boundary.
	 */
	private int leaveNum = 0;
	
	private String mFile;
	
	private Location mLocation;

	private GPSDebug(LocationHandlerListener listener, String file) {
		mListener = listener;
		mFile = file;
	}
	
	/**
	 * The first call fixes the file to replay; later calls return the same instance and only
	 * replace the listener.
	 */
	public static GPSDebug getInstance(LocationHandlerListener listener, String file){
		if(mGPSDebug == null){
			mGPSDebug = new GPSDebug(listener, file);
		}
		
		mListener = null;
		mListener = listener;
		
		return mGPSDebug;
	}

	public static GPSDebug getInstance() {
		return mGPSDebug;
	}

	/**
	 * Scans every recorded line and prints the one nearest ctrPt. Coordinates are scaled to
	 * integers by 100000, so 39.9 becomes 3990000, and are passed to the native distance call
	 * longitude first.
	 */
	public void getNearestPoint(Context context, Point ctrPt) {
		if (vGpsData == null || vGpsData.size() == 0)
			return;

		int minDis = -1;
		Location nearestLoc = null;
		for (String strLine : vGpsData) {
			Location loc = createLocation(strLine);

			int lat = (int) Math.round(loc.getLatitude() * 100000);
			int lon = (int) Math.round(loc.getLongitude() * 100000);
			int dis = MapbarJNI.getInstance(context).distance(ctrPt.x, ctrPt.y, lon, lat);
			if(minDis == -1 || dis < minDis){
				minDis = dis;
				nearestLoc = loc;
			}
		}
		System.out.println("minDis=" + minDis + " nearestLoc=" + nearestLoc.getLatitude() + "," + nearestLoc.getLongitude());
	}

	/**
	 * Reads the file only on the first start; while the thread runs, further calls do nothing.
	 */
	public void init() {
		if (!bEndRun) {
			bEndRun = true;
			readGPSdata();
			new Thread(this).start();
		}
	}
	
	/**
	 * Starts a new thread without rereading the file or resetting runNum, so replay resumes at the
	 * next unsent line; if all lines were already sent, the thread stops at once.
	 */
	public void restart(){
		if(!bEndRun){
			bEndRun = true;
			new Thread(this).start();
		}
	}

	public void setListener(LocationHandlerListener listener) {
		mListener = listener;
	}

	/**
	 * Ends the replay thread after its current pass; the recording stream stays open until close
	 * is called.
	 */
	public void destroy() {
		isWriteGpsData = false;

		bEndRun = false;
	}

	@Override
	public void run() {
		while (bEndRun) {
			try {
				if (bBeginRead) {
					if (runNum < totalCount) {
						// every 300 points, pause for 20 loop passes before moving on
						if(runNum % 300 == 0 && leaveNum < 20){
							leaveNum++;
							continue;
						}
						leaveNum = 0;
						
						if (runNum > 0) {
							String strLinePre = vGpsData.elementAt(runNum - 1);
							String strLineCur = vGpsData.elementAt(runNum);

							String[] tmpArr1 = strLinePre.split(",");
							String[] tmpArr2 = strLineCur.split(",");
							// Both lines need at least 12 fields, with the time at index 10; the
							// wait before each send is a fixed 500 ms, however far apart the
							// timestamps are.
							if (tmpArr1.length > 11 && tmpArr2.length > 11) {
								long time1 = Long.parseLong(tmpArr1[10]);
								long time2 = Long.parseLong(tmpArr2[10]);

								int t = (int) (time2 - time1);
								long sleepTime = time2 - time1;
								sleepTime = 500;
								try {
									Thread.sleep(sleepTime);
								} catch (Exception e) {
								}
							}
						}

						String strLine = vGpsData.elementAt(runNum);
						mLocation = createLocation(strLine);

						if (mListener != null) {
							// Each replayed fix is reported with bFromGPS false, like a live GPS
							// fix.
							mListener.onLocationChanged(mLocation, false);
						}
						
						runNum++;
					} else {
						// Ends the thread once every line has been sent; with an empty or
						// unreadable file totalCount stays 0, so this happens on the first reading
						// pass.
						bEndRun = false;
					}
				} else {
					runNum++;
					if (runNum == beginNum) {
						bBeginRead = true;
						runNum = 0;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static OutputStream osGPS;

	public static void close() {
		if (osGPS != null) {
			try {
				osGPS.close();
				osGPS = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * A null location, or a failure while building the line, still writes whatever was built, so a
	 * null location gives an empty line. Without extras, the satellite count is written as 0.
	 */
	public static void writeGPSdata(Location loc){
		StringBuffer sb = new StringBuffer();
		try{
			if(loc != null){
				sb.append(loc.getLatitude()
						+ "," + loc.getLongitude() + ","
						+ loc.hasAltitude()
						+ "," + loc.getAltitude() + ","
						+ loc.hasSpeed()
						+ "," + loc.getSpeed() + ","
						+ loc.hasBearing()
						+ "," + loc.getBearing() + ","
						+ loc.hasAccuracy()
						+ "," + loc.getAccuracy() + ","
						+ loc.getTime() + ",");
				Bundle bd = loc.getExtras();
				if(bd != null){
					// Each satellite i adds four fields, read from the extras keys that end in i.
					int num = bd.getInt("NumSatellite");
					sb.append(num);
					if (num != 0) {
						for (int i = 0; i < num; i++) {
							sb.append(","+bd.getInt("SatelliteID" + i));
							sb.append(","+bd.getInt("SignalStrength" + i));
							sb.append(","+bd.getInt("Azimuth" + i));
							sb.append(","+bd.getInt("ElevationAngle" + i));
						}
					}
				}else{
					sb.append(0);
				}
				
			}
		}catch(Exception e){
		
		}
		writeGPSdata(sb.toString());
	}

	public static String naviFile;
	/**
	 * The first call opens a new file under the gpsdata folder, named after the current time in
	 * milliseconds, creating the folder if needed, and stores a matching name ending in nav.txt in
	 * naviFile. If the file cannot be opened, the line is dropped. Each line is flushed as soon as
	 * it is written.
	 */
	public static void writeGPSdata(String str) {
		if (osGPS == null) {
			isWriteGpsData = true;
			String dataFile;
			File fl = new File(dataPath);
			if (!fl.exists() || !fl.isDirectory()) {
				fl.mkdir();
			}
			long tmpFile = System.currentTimeMillis();
			dataFile = dataPath + "/" + tmpFile + ".txt";
			naviFile = dataPath + "/" + tmpFile + "nav.txt";

			File flDebug = new File(dataFile);
			try {
				flDebug.createNewFile();
				osGPS = new FileOutputStream(flDebug);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (osGPS == null) {
			return;
		}
		try {
			StringBuffer sb = new StringBuffer();
			sb.append(str + "\n");
			byte[] buffer = sb.toString().getBytes();
			osGPS.write(buffer);
			osGPS.flush();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Returns null when the line has 12 fields or fewer or when any field fails to parse.
	 * Satellite i occupies fields 4*i+12 to 4*i+15, so with a count of 2 the satellites sit in
	 * fields 12–15 and 16–19. A count of 0 leaves the extras null.
	 */
	private Location createLocation(String strLine){
		Location loc = null;
		try {
			String[] tmpArr = strLine.split(",");
			if (tmpArr != null && tmpArr.length > 11) {
				loc = new Location("agps");
				loc.setLatitude(Double.parseDouble(tmpArr[0]));
				loc.setLongitude(Double.parseDouble(tmpArr[1]));
				loc.setAltitude(Double.parseDouble(tmpArr[3]));
				loc.setSpeed(Float.parseFloat(tmpArr[5]));
				loc.setBearing(Float.parseFloat(tmpArr[7]));
				loc.setAccuracy(Float.parseFloat(tmpArr[9]));
				loc.setTime(Long.parseLong(tmpArr[10]));

				int num = Integer.parseInt(tmpArr[11]);
				Bundle bd = null;
				if (num > 0) {
					bd = new Bundle();
					bd.putInt("NumSatellite", num);
					int tmpNum;
					for (int i = 0; i < num; i++) {
						tmpNum = 4 * i + 12;
						bd.putInt("SatelliteID" + i, Integer.parseInt(tmpArr[tmpNum]));
						bd.putInt("SignalStrength" + i, Integer.parseInt(tmpArr[tmpNum + 1]));
						bd.putInt("Azimuth" + i, Integer.parseInt(tmpArr[tmpNum + 2]));
						bd.putInt("ElevationAngle" + i, Integer.parseInt(tmpArr[tmpNum + 3]));
					}
				}
				loc.setExtras(bd);
			}
		} catch (Exception e) {
			e.printStackTrace();
			loc = null;
		}
		
		return loc;
	}

	/**
	 * Replaces the stored lines; totalCount is set only after the whole file has been read, so a
	 * read failure leaves it unchanged.
	 */
	private void readGPSdata() {
		try {
			String strLine = null;
			vGpsData = new Vector<String>();

			BufferedReader br = new BufferedReader(new FileReader(new File(dataPath + "/" + mFile)));

			strLine = br.readLine();
			while (strLine != null) {
				vGpsData.addElement(strLine);
				strLine = br.readLine();
			}

			br.close();

			totalCount = vGpsData.size();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
