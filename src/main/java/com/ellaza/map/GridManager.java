/*
 * Finds coupon POIs near a position from a table that maps grid ids to POI lists. The table is
 * filled from a disk cache that is kept for one day and from HTTP responses. getRoundCoupons works
 * out which grid cells cover a square around the point, and it collects the POIs already loaded
 * that lie within range, sorted by distance and capped at couponNum. It marks the nearest POI that
 * lies within 90 degrees of the car heading and queues one request for any cells not yet loaded.
 * Each response reaches analysisInputStream through mListener. That method parses the grids,
 * stores them, clears their pending marks and appends the raw bytes to the cache file. The cache
 * file is opened by initCouponData and stays open until destroy.
 */
package com.ellaza.map;

import android.content.Context;

import com.ellaza.android.MapbarJNI;
import com.ellaza.android.POIObject;
import com.ellaza.android.Point;
import com.ellaza.android.navigation.Configs;
import com.ellaza.android.navigation.ResultContainer;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.net.NaviHttpHandler;
import com.ellaza.android.tools.ByteArrayUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class GridManager {
	
	/**
	 * Index into GRID_SIZES and SCALE_FACTORS, so cells are 1000 units wide and ids use a scale of
	 * 1000.
	 */
	private static final int zmLevel = 1;
	private static String COUPON_URL = "http://wireless.example/search/?gb=02&&ch=utf-16le&gridsign=1&tp=17_7&subtype=0&field=";
	static{
		// The operator id is read once, when the class loads. The URL ends in "gridid=" so that a
		// comma-separated id list can be appended in getRoundCoupons.
		if(ResultContainer.mobileOperatorID == 0){
			COUPON_URL += "0,1,2,3,5,8,9,10,11,12,13,14&gridid=";
		}
		else if(ResultContainer.mobileOperatorID == 1){
			COUPON_URL += "0,1,2,3,5,8,9,10,11,15,16,14&gridid=";
		}
		else{
			COUPON_URL += "0,1,2,3,5,8,9,10,11,17,18,14&gridid=";
		}
	}
    /**
     * GRID_SIZES and SCALE_FACTORS are parallel arrays, both indexed by the gridSign argument of
     * getGridID.
     */
    private static final int[] GRID_SIZES = {500, 1000, 2000, 3000};
    private static final int[] SCALE_FACTORS = {100, 1000, 1000, 1000};
    
    /**
     * Opened lazily by initCouponData; it is null again after destroy or after an I/O failure.
     */
    private RandomAccessFile gridRandomFile;
    
    /**
     * Static, and set only when the single instance is built.
     */
    private static Context mContext;
    private static GridManager mGridManager;
  
    /**
     * Maximum number of POIs in the nearest-first part of the getRoundCoupons result.
     */
    private int couponNum = 10;
    /**
     * Radius used by getRoundCoupons(Point, int).
     */
    private int couponRange = 1000;
    /**
     * Comma-separated filter; a POI passes only if its type name occurs as a substring of this
     * string.
     */
    private String couponType = null;
    private boolean isShowCoupon = false;
    private boolean isShowDetail = true;
    
    /**
     * Grid ids that have been requested but not yet parsed, so each missing grid is requested only
     * once while it is pending.
     */
    private Hashtable<String, String> ht_urlContainer = new Hashtable<String, String>();
    
    private GridManager(Context context){
    	mContext = context;
    }
    
    public void setCouponShow(int num,int range,String type){
    	couponNum = num;
		couponRange = range;
		couponType = type;
	}
    public void showCoupon(boolean state){
    	isShowCoupon = state;
	}
	public void setCouponNum(int num){
		couponNum = num;
	}
	public void setCouponRange(int range){
		couponRange = range;
	}
	public void setCouponType(String type){
		couponType = type;
	}
	/**
	 * replaceFirst treats type as a regular expression. The steps after it tidy the separators:
	 * deleting "b" from "a,b,c" gives "a,,c" and then "a,c", and deleting "a" gives ",b,c" and
	 * then "b,c".
	 */
	public void delCouponType(String type){
		if(type!=null&&couponType!=null){
			couponType = couponType.replaceFirst(type, "");
			if(couponType.startsWith(",")){
				couponType = couponType.substring(1, couponType.length());
			}
			if(couponType.endsWith(",")){
				couponType = couponType.substring(0, couponType.length()-1);
			}
			if(couponType.indexOf(",,")!=-1){
				couponType = couponType.replaceFirst(",,", ",");
			}
			
		}
	}
	/**
	 * Appends with a comma separator and does not check for duplicates.
	 */
	public void addCouponType(String type){
		if(couponType == null){
			couponType = type;
			return;
		}
		couponType += ",";
		couponType += type;
	}
	/**
	 * 0 hides detail tips; any other value shows them.
	 */
	public void setShowType(int type){
		if(type==0){
			isShowDetail = false;
		}else{
			isShowDetail = true;
		}
	}
	
	public boolean isShowDetail(){
		return isShowDetail;
	}
	
	/**
	 * The context is only used on the first call; contexts passed later are ignored.
	 */
	public static GridManager getInstance(Context context){
		if(mGridManager == null){
			mGridManager = new GridManager(context);
		}
		return mGridManager;
	}
	
	/**
	 * Samples points at cell-size steps across the square [c-rang, c+rang] and maps each one to a
	 * grid id, keeping ids in first-seen order. With rang 1200, ix = 3 and the longitudes are
	 * c-1200, c-200, c+800 and c+1800, and the last is clamped to c+1200, so the far edge is
	 * always covered.
	 */
	public Vector<String> getGrids(int cLon, int cLat, int rang){
		Vector<String> vRe = new Vector<String>();
		Hashtable<String, String> ht = new Hashtable<String, String>();
		int maxLon = cLon + rang;
		int maxLat = cLat + rang;
    	
    	int minLon = cLon - rang;
    	int minLat = cLat - rang;
    	
    	int ix = ceil(rang*2,GRID_SIZES[zmLevel]);
    	int iy = ceil(rang*2,GRID_SIZES[zmLevel]);
    	
    	for(int i = 0; i <= ix; i++){
    		int lon = (minLon + GRID_SIZES[zmLevel]*i);
    		
    		if(lon > maxLon){
    			lon = maxLon;
    		}
    		
    		for(int j = 0; j <= iy; j++){
        		int lat = (minLat + GRID_SIZES[zmLevel]*j);
        		if(lat > maxLat){
        			lat = maxLat;
        		}
        		
    			String gridID = getMapPath(lon, lat, zmLevel);
    			// Neighbouring samples can fall in the same cell, so duplicates are dropped here.
    			if(!ht.containsKey(gridID)){
    				vRe.addElement(gridID);
    				ht.put(gridID, "0");
    			}
    		}
    	}
    	return vRe;
	}
	
    /**
     * The id is scale/10*scale + latIndex*scale + lonIndex, negated when latIndex is negative, and
     * then narrowed to int. With gridSign 1, lon 11650000 and lat 3990000 give indexes 11650 and
     * 3990, so the id is 100000 + 3990000 + 11650 = 4101650.
     */
    private int getGridID( int iLon, int iLat, int gridSign ) {
		// negative longitudes wrap around to the 0..360 degree range
		if ( iLon < 0 ) {
			iLon += 36000000;
		}

		iLon /= GRID_SIZES[gridSign];

		int latIndex = iLat / GRID_SIZES[gridSign];

		int sign = ( latIndex >= 0 ) ? 1 : -1;
		latIndex = sign * latIndex;

		long iGridid = SCALE_FACTORS[gridSign] / 10L * SCALE_FACTORS[gridSign]
				+ (long) latIndex * SCALE_FACTORS[gridSign] + iLon;

		iGridid *= sign;

		return new Long( iGridid ).intValue();
	}
    
    private String getMapPath(int dLon, int dLat, int zm){
    	return String.valueOf(getGridID(dLon, dLat, zm));
    }
	
	/**
	 * Ceiling division for positive values: (2000, 1000) gives 2 and (2400, 1000) gives 3.
	 */
	private int ceil(int source, int factor){
		if((source % factor) != 0){
			return source / factor + 1;
		}
		return source / factor;
	}
	
	/**
	 * The response layout is a 60-byte header, one byte N, N field-type bytes, a 4-byte grid
	 * count, and then for each grid a 2-byte length followed by that many grid bytes. A truncated
	 * grid or a negative length ends the loop, and any exception is printed. The stream is always
	 * closed.
	 */
	public void analysisInputStream(InputStream fisCoupon){
		if(fisCoupon != null){
			GridData mGridData = null;
			try{
				byte[] buffer = new byte[4];
				// skip the response header
				fisCoupon.skip(60);
				
				int nVerNum = fisCoupon.read();
				int[] verTypes = new int[nVerNum];
				for(int i=0; i<nVerNum; i++){
					int verType = fisCoupon.read();
					verTypes[i] = verType;
				}
				
				if(!readFully(fisCoupon, buffer)){
					return;
				}
				int gridNum = ByteArrayUtil.byte2Int(buffer);
				for(int k=0; k<gridNum; k++){
					byte[] tmpBytes = new byte[2];
					if(!readFully(fisCoupon, tmpBytes)){
						break;
					}
					int gridBufSize = ByteArrayUtil.byte2Int(tmpBytes);
					if(gridBufSize < 0){
						break;
					}
					
					byte[] gridBytes = new byte[gridBufSize];
					if(!readFully(fisCoupon, gridBytes)){
						break;
					}
					
					// The grid is stored under the id read from the grid bytes. Its pending mark
					// is removed so that it can be found by checkGridData, and the raw bytes are
					// appended to the cache.
					mGridData = analysisGridData(gridBytes, verTypes);
					if(mGridData != null){
						mGridContainer.put(String.valueOf(mGridData.mGridId), mGridData.mPois);
						ht_urlContainer.remove(String.valueOf(mGridData.mGridId));
						saveGridDataToFile(mGridData.mGridId, gridBytes, verTypes);
					}
				}
			}catch(Exception exc){
				exc.printStackTrace();
			}finally{
				try{
					if(fisCoupon != null)
						fisCoupon.close();
				}catch(IOException e){}
			}
		}
	}
	/**
	 * read may return fewer bytes than asked for, so this loops until b is full. It returns false
	 * if the stream ends first.
	 */
	private static boolean readFully(InputStream in, byte[] b) throws IOException{
		int off = 0;
		while(off < b.length){
			int n = in.read(b, off, b.length - off);
			if(n < 0){
				return false;
			}
			off += n;
		}
		return true;
	}
	// Cache file layout: 8-byte creation time, then per grid: id(4), size(4), [verType count(1), verTypes, grid bytes]
	private void initCouponData(){
		// Runs its body only while no file is open, so the cache is loaded once per open. An empty
		// file gets a timestamp. A stale file is truncated and stamped again. Otherwise each
		// record is loaded into mGridContainer, and the file pointer is left after the data read,
		// ready for saveGridDataToFile to append.
		if(gridRandomFile == null){
			String file = Configs.MAPBAR_DATA_PATH + "userdata/";
			File fl = new File(file);
			try{
				if(!fl.exists() || !fl.isDirectory()){
					fl.mkdir();
				}
				file = Configs.MAPBAR_DATA_PATH + "userdata/coupon.din";
				fl = new File(file);
				if(!fl.exists() || fl.isDirectory()){
					fl.createNewFile();
				}
				gridRandomFile = new RandomAccessFile(file, "rw");
				long fileLength = gridRandomFile.length();
				if(fileLength == 0){
					long lt = System.currentTimeMillis();
					System.out.println("=========create new file time => " + lt);
					gridRandomFile.writeLong(lt);
				}else{
					long lt = gridRandomFile.readLong();
					System.out.println("=========the old file time => " + lt);
					long tmpLT = System.currentTimeMillis() - lt;
					// cached data older than one day is discarded
					if(tmpLT > 24 * 3600 * 1000 || tmpLT < 0){
						long updateTime = System.currentTimeMillis();
						System.out.println("=========update old file time => " + updateTime);
						gridRandomFile.setLength(0);
						gridRandomFile.writeLong(updateTime);
					}else{
						int offset = 8;
						GridData mGridData;
						while(offset < fileLength){
							byte[] tmpByte4 = new byte[4];
							gridRandomFile.read(tmpByte4);
							offset += 4;
							int gridId = ByteArrayUtil.byte2Int(tmpByte4);
							
							gridRandomFile.read(tmpByte4);
							offset += 4;
							int size = ByteArrayUtil.byte2Int(tmpByte4);
							// Stops the scan when a record claims more bytes than remain in the
							// file. A size of 0 marks a grid that was saved without POI data.
							if(size < 0 || size > fileLength - offset){
								break;
							}
							int[] verTypes = null;
							byte[] gridBytes = null;
							if(size > 0){
								int len = gridRandomFile.readByte();
								verTypes = new int[len];
								for(int i=0; i<len; i++){
									verTypes[i] = gridRandomFile.readByte();
								}
								// size counts the type-count byte and the type bytes as well: with
								// 5 types and size 106, 100 grid bytes follow.
								gridBytes = new byte[size - len - 1];
								gridRandomFile.read(gridBytes);
							}
							
							offset += size;
							
							String key = String.valueOf(gridId);
							// Grids already loaded, for example from the network, win over cached
							// copies.
							if(!mGridContainer.containsKey(key)){
								mGridData = analysisGridData(gridBytes, verTypes);
								if(mGridData != null){
									mGridContainer.put(key, mGridData.mPois);
								}else{
									// Records that are empty or fail to parse still mark the grid
									// as loaded, so it is not requested again.
									mGridContainer.put(key, new Vector<POIObject>());
								}
							}
						}
					}
				}
			}catch(IOException exc){
				try{
					if(gridRandomFile != null){
						try{
							gridRandomFile.close();
						}catch(IOException closeExc){}
						gridRandomFile = null;
					}
					if(fl.exists() && !fl.isDirectory()){
						fl.delete();
						gridRandomFile = null;
					}
				}catch(Exception excc){}
				exc.printStackTrace();
			}
		}
	}
	/**
	 * After this, the next initCouponData reopens the file and reloads it into the table.
	 */
	public void destroy(){
		if(gridRandomFile != null){
			try{
				gridRandomFile.close();
				gridRandomFile = null;
			}catch(IOException exc){
				exc.printStackTrace();
			}
		}
	}
	/**
	 * Calls initCouponData first so that the file is open and positioned after the existing
	 * records. Grids with 2 or fewer field types are not saved.
	 */
	private void saveGridDataToFile(int gridId, byte[] gridBytes, int[] verTypes){
		initCouponData();
		if(gridRandomFile != null){
			if(gridBytes == null || verTypes == null || verTypes.length <= 2) return;
			try{
				// 24 bytes is the grid header read by analysisGridData (id, count, lon, lat and 8
				// skipped bytes), so a grid no larger than that holds no POIs and is stored as a
				// zero-size record.
				if(gridBytes.length > 24){
					int len = verTypes.length;
					int size = len + 1 + gridBytes.length;
					gridRandomFile.write(ByteArrayUtil.to4bytes(gridId));
					gridRandomFile.write(ByteArrayUtil.to4bytes(size));
					gridRandomFile.write((byte)len);
					for(int i=0; i<len; i++){
						gridRandomFile.write((byte)verTypes[i]);
					}
					gridRandomFile.write(gridBytes);
				}else{
					gridRandomFile.write(ByteArrayUtil.to4bytes(gridId));
					gridRandomFile.write(ByteArrayUtil.to4bytes(0));
				}
			}catch(IOException exc){
				exc.printStackTrace();
			}
		}
	}
	/**
	 * Each POI is a 2-byte length, then 2-byte lon and lat deltas, then fields that are each a
	 * 2-byte length and a UTF-16LE string. The n-th field is given the meaning in verTypes[n]. Any
	 * exception, for example from short data or more fields than types, makes the whole grid
	 * return null.
	 */
	private GridData analysisGridData(byte[] gridBytes, int[] verTypes){
		GridData mGridData = null;
		if(gridBytes != null && verTypes != null){
			try{
				byte[] buffer = new byte[4];
				byte[] tmpBytes = new byte[2];
				
				int offset = 0;
				
				System.arraycopy(gridBytes, offset, buffer, 0, 4);
				int gridId = ByteArrayUtil.byte2Int(buffer);
				offset += 4;
				
				System.arraycopy(gridBytes, offset, buffer, 0, 4);
				int poiCount = ByteArrayUtil.byte2Int(buffer);
				offset += 4;
				
				System.arraycopy(gridBytes, offset, buffer, 0, 4);
				int firstLon = ByteArrayUtil.byte2Int(buffer);
				offset += 4;
				
				System.arraycopy(gridBytes, offset, buffer, 0, 4);
				int firstLat = ByteArrayUtil.byte2Int(buffer);
				offset += 4;
				
				
				// These 8 header bytes are not used.
				offset += 8;
				
				Vector<POIObject> vPois = new Vector<POIObject>();
				
				// positions are stored as deltas from the previous POI
				int lon = firstLon;
				// With firstLon 1000 and lon deltas 5 then 3, the first two POIs get lon 1005 and
				// 1008.
				int lat = firstLat;
				for(int j=0; j<poiCount; j++){
					System.arraycopy(gridBytes, offset, tmpBytes, 0, 2);
					int poiBufSize = ByteArrayUtil.byte2Int(tmpBytes);
					offset += 2;
					
					byte[] poiBytes = new byte[poiBufSize];
					System.arraycopy(gridBytes, offset, poiBytes, 0, poiBufSize);
					offset += poiBufSize;
					
					int poiOffset = 0;
					
					System.arraycopy(poiBytes, poiOffset, tmpBytes, 0, 2);
					int lonDx = ByteArrayUtil.byte2Int(tmpBytes);
					poiOffset += 2;
					
					System.arraycopy(poiBytes, poiOffset, tmpBytes, 0, 2);
					int latDy = ByteArrayUtil.byte2Int(tmpBytes);
					poiOffset += 2;
					
					lon += lonDx;
					lat += latDy;
					
					POIObject mPoi = new POIObject();
					mPoi.setLon(lon);
					mPoi.setLat(lat);
					
					int tmpVerType = 0;
					while(poiOffset < poiBytes.length){
						System.arraycopy(poiBytes, poiOffset, tmpBytes, 0, 2);
						int verSize = ByteArrayUtil.byte2Int(tmpBytes);
						poiOffset += 2;
							
						byte[] verBytes = new byte[verSize];
						System.arraycopy(poiBytes, poiOffset, verBytes, 0, verSize);
						String strVer = new String(verBytes, "UTF-16LE");
						
						poiOffset += verSize;
						
						// Field types not listed below are decoded but discarded.
						if(verTypes[tmpVerType] == 0){
							mPoi.setName(strVer);
						}else if(verTypes[tmpVerType] == 1){
							mPoi.setTypeName(strVer);
						}else if(verTypes[tmpVerType] == 2){
							mPoi.setAddress(strVer);
						}else if(verTypes[tmpVerType] == 3){
							mPoi.setPhone(strVer);
						}else if(verTypes[tmpVerType] == 8){
							mPoi.couponTitle = strVer;
							mPoi.setDetail(strVer);
						}else if(verTypes[tmpVerType] == 10){
							mPoi.couponStart = strVer;
						}else if(verTypes[tmpVerType] == 11){
							mPoi.couponEnd = strVer;
						}else if(verTypes[tmpVerType] == 12){
							mPoi.couponContent = strVer;
						}else if(verTypes[tmpVerType] == 13){
							mPoi.couponPhone = strVer;
						}else if(verTypes[tmpVerType] == 14){
							mPoi.validInterval = strVer;
						}
						tmpVerType++;
					}
					vPois.addElement(mPoi);
				}
				
				if(!vPois.isEmpty()){
					mGridData = new GridData(vPois, gridId);
				}else{
					mGridData = new GridData(new Vector<POIObject>(), gridId);
				}
			}catch(Exception exc){}
		}
		return mGridData;
	}
	/**
	 * Pairs parsed POIs with the grid id found in the grid bytes.
	 */
	private class GridData{
		public GridData(Vector<POIObject> vPois, int gridId){
			mPois = vPois;
			mGridId = gridId;
		}
		Vector<POIObject> mPois;
		int mGridId;
	}
	
	/**
	 * Returns null when coupons are switched off. Loads the cache before searching, uses x as
	 * longitude and y as latitude, and uses couponRange as the radius.
	 */
	public Vector<POIObject> getRoundCoupons(Point ctrPt, int carOri){
		if(!isShowCoupon){
			return null;
		}
		initCouponData();
		return getRoundCoupons(ctrPt.x, ctrPt.y, couponRange, carOri);
	}
	
	/**
	 * Grid id to POIs; an entry, even an empty one, means the grid is loaded. Nothing in this
	 * class removes entries.
	 */
	private Hashtable<String, Vector<POIObject>> mGridContainer = new Hashtable<String, Vector<POIObject>>();
	
	/**
	 * The "ahead" window is carOri ± 90 degrees. With carOri 30, ori1 = 300 and ori2 = 120; ori1 >
	 * ori2, so a POI is ahead when ori < 120 or ori > 300. With carOri 180 the window is 90 < ori
	 * < 270.
	 */
	public Vector<POIObject> getRoundCoupons(int cLon, int cLat, int rang, int carOri){
		Vector<String> vGridIds = getGrids(cLon, cLat, rang);
		if(vGridIds != null){
			// half plane in front of the car: carOri +/- 90 degrees
			int ori1 = (carOri - 90);
			if(ori1 < 0){
				ori1 += 360;
			}
			
			int ori2 = (carOri + 90);
			if(ori2 > 360){
				ori2 -= 360;
			}
			
			int minOri = Math.min(ori1, ori2);
			int maxOri = Math.max(ori1, ori2);
			
        	int size = vGridIds.size();
        	String gridId;
        	Vector<POIObject> vPois;
        	
        	// Starts at rang, so a POI exactly at rang distance can never become the highlighted
        	// one.
        	int comDis = rang;
			// tmp numbers the accepted POIs in the order they are found and is stored as their
			// favID. avPoiIndex holds the favID of the nearest POI ahead.
			int tmp = -1;
        	int avPoiIndex = -1;
            
			Vector<POIObject> rePois = null;
			ArrayList<SortObject> list = new ArrayList<SortObject>();
			
			StringBuffer sb = new StringBuffer();
			
    		for(int i=0; i<size; i++){
    			gridId = vGridIds.elementAt(i);
    			
    			// Unloaded grids are skipped for this call and added to the request once. Their
    			// POIs only show up in later calls, after the response has been parsed.
    			if(!checkGridData(gridId)){
    				if(!ht_urlContainer.containsKey(gridId)){
    					ht_urlContainer.put(gridId, "0");
    					if(!"".equals(sb.toString())){
        					sb.append(",");
        				}
        				sb.append(gridId);
    				}
    				continue;
    			}
    			
    			vPois = getCoupons(gridId);
    			int count = 0;
    			if(vPois != null){
    				count = vPois.size();
    			}
    			double ori;
            	for(int j=0; j<count; j++){
            		POIObject mPoi = vPois.elementAt(j);
            		
            		int dis = MapbarJNI.getInstance(mContext).distance(cLon, cLat, mPoi.getLon(), mPoi.getLat());
            		ori = toAngle(cLon, cLat, mPoi.getLon(), mPoi.getLat());
            		
            		if(couponType!=null&&couponType.length()>0){
            			String typeName = mPoi.getTypeName();
            			if(typeName==null||couponType.indexOf(typeName)==-1){
            				continue;
            			}
            		}
            		
            		if(dis <= rang){
            			tmp++;
            			
                    	// These setters change the POI objects stored in mGridContainer, so the
                    	// values from the previous call are overwritten.
                    	mPoi.setDis(dis);
                    	mPoi.setFavID(tmp);
                    	mPoi.isShowTip = false;
                    	
        				SortObject mSo = new SortObject(dis, mPoi);
        				// Insertion keeps the list sorted by ascending distance; POIs at equal
        				// distance stay in the order they were found.
        				int index = sortIndex(list, dis);
        				list.add(index, mSo);
        				
        				if(ori1 > ori2 ? (ori < minOri || ori > maxOri) : (ori > minOri && ori < maxOri)){
                    		if(dis < comDis){
                    			comDis = dis;
                    			avPoiIndex = tmp;
                    		}
                    	}
            		}
            	}
    		}
    		if(!list.isEmpty()){
    			rePois = new Vector<POIObject>();
    			int count = Math.min(list.size(), couponNum);
    			boolean haveShowTipPoi = false;
    			for(int i=0; i<count; i++){
    				SortObject mSo = list.get(i);
    				POIObject mPoi = mSo.mPoi;
    				if(!haveShowTipPoi && mPoi.getFavID() == avPoiIndex){
    					haveShowTipPoi = true;
    					if(isShowDetail){
    						mPoi.isShowTip = true;
    					}
    				}
    				rePois.addElement(mPoi);
    			}
    			
    			// If the highlighted POI is not among the first couponNum, it is appended, so the
    			// result can hold couponNum + 1 entries.
    			if(avPoiIndex != -1 && !haveShowTipPoi){
    				// the list is sorted by distance, so look the POI up by its favID
    				SortObject mSo = list.get(avPoiIndex);
    				for(int i=0; i<list.size(); i++){
    					if(list.get(i).mPoi.getFavID() == avPoiIndex){
    						mSo = list.get(i);
    						break;
    					}
    				}
    				POIObject mPoi = mSo.mPoi;
    				if(isShowDetail){
						mPoi.isShowTip = true;
					}
    				rePois.addElement(mPoi);
    			}
    		}
    		
    		// All missing ids go out in one asynchronous POST, and the reply is handled by
    		// mListener. rePois stays null when no POI lies in range.
    		if(!"".equals(sb.toString())){
    			NaviHttpHandler http = new NaviHttpHandler(mContext);
        		String url = COUPON_URL + sb.toString();
                http.setRequest(url, HttpHandler.HttpRequestType.POST);
                http.setCache(false, HttpHandler.CacheType.NOCACHE);
                http.setHttpHandlerListener(mListener);
                http.execute(url);
    		}
			return rePois;
    	}
    	return null;
	}
	
	/**
	 * Linear scan that returns the first position whose distance is greater than dis, or the end
	 * of the list.
	 */
	private int sortIndex(ArrayList<SortObject> list, int dis){
		int size = list.size();
		for(int i=0; i<size; i++){
			SortObject mSo = list.get(i);
			if(dis < mSo.mDis){
				return i;
			}
		}
		return list.size();
	}
	
	/**
	 * Returns one POI in range. A POI ahead of the car always beats others, and the nearest POI
	 * ahead wins. Until one is found, the nearest POI in range is kept as a fallback. The type
	 * filter is not applied, and no requests are made for missing grids.
	 */
	public POIObject getRoundCoupon(int cLon, int cLat, int rang, int carOri){
		Vector<String> vGridIds = getGrids(cLon, cLat, rang);
		if(vGridIds != null){
			int ori1 = (carOri - 90);
			if(ori1 < 0){
				ori1 += 360;
			}
			
			int ori2 = (carOri + 90);
			if(ori2 > 360){
				ori2 -= 360;
			}
			
			int minOri = Math.min(ori1, ori2);
			int maxOri = Math.max(ori1, ori2);

			POIObject rePoi = null;
			
        	int size = vGridIds.size();
        	String gridId;
        	Vector<POIObject> vPois;
        	
        	int comDis = rang;
			boolean isOriRight = false;
            
    		for(int i=0; i<size; i++){
    			gridId = vGridIds.elementAt(i);
    			vPois = getCoupons(gridId);
    			
    			int count = 0;
    			if(vPois != null){
    				count = vPois.size();
    			}
            	for(int j=0; j<count; j++){
            		POIObject mPoi = vPois.elementAt(j);
            		
            		int dis = MapbarJNI.getInstance(mContext).distance(cLon, cLat, mPoi.getLon(), mPoi.getLat());
            		double ori = toAngle(cLon, cLat, mPoi.getLon(), mPoi.getLat());
            		
            		if(dis <= rang){
                    	if(ori1 > ori2 ? (ori < minOri || ori > maxOri) : (ori > minOri && ori < maxOri)){
                    		if(!isOriRight){
                    			isOriRight = true;
                    			comDis = dis;
                    			rePoi = mPoi;
                    		}else{
                    			if(dis < comDis){
                    				comDis = dis;
                    				rePoi = mPoi;
                    			}
                    		}
                    	}
                    	
                    	if(!isOriRight){
                			if(dis < comDis){
                				comDis = dis;
                    			rePoi = mPoi;
                			}
                    	}
            		}
            	}
    		}
			return rePoi;
    	}
    	return null;
	}
    /**
     * Returns the direction from (x1,y1) to (x2,y2) in degrees, counter-clockwise from +x, in [0,
     * 360). For example (1,1) gives 45, (-1,-1) gives 225 and (1,-1) gives 315, all from (0,0).
     * Equal x gives 90, or 270 when y2 < y1, and identical points give 90.
     */
    public static double toAngle(int x1, int y1, int x2, int y2){
    	double ori = 90;
    	
    	if(x1 == x2){
    		if(y2 < y1){
    			ori = 270;
    		}
    		return ori;
    	}
    	
    	double dx = Math.abs(x1 - x2);
    	double dy = Math.abs(y1 - y2);
    	
    	if(x2 >= x1){
    		if(y2 >= y1){
    			ori = Math.atan(dy / dx) / Math.PI * 180;
    		}else{
    			ori = 360 - Math.atan(dy / dx) / Math.PI * 180;
    		}
    	}else{
    		if(y2 >= y1){
    			ori = 180 - Math.atan(dy / dx) / Math.PI * 180;
    		}else{
    			ori = 180 + Math.atan(dy / dx) / Math.PI * 180;
    		}
    	}
    	return ori;
    }
	private boolean checkGridData(String gridId){
		return mGridContainer.containsKey(gridId);
	}
	
	/**
	 * A null result is ignored, and the grids it covered stay marked as pending.
	 */
	private HttpHandler.HttpHandlerListener mListener = new HttpHandler.HttpHandlerListener(){
		
		public void onResponse(int responseCode, String response, byte[] result){
			if(result != null){
				analysisInputStream(new BufferedInputStream(new ByteArrayInputStream(result)));
			}
		}
	};
	
	/**
	 * Returns the stored vector itself, or null if the grid has not been loaded.
	 */
	public Vector<POIObject> getCoupons(String gridId){
		if(mGridContainer.containsKey(gridId)){
			return mGridContainer.get(gridId);
		}else{
			return null;
		}
	}
	

}
