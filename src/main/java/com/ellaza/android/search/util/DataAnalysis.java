/*
 * Parses text responses into POI, bus line, transfer route, reverse geocode, comment, category and
 * keyword objects. The data sits in a block of the form "|$#|" header "|" content "|#$|". Each
 * public static method compiles one of the three patterns and uses only the first match. It splits
 * the header on "|" to read its numeric counts and splits the content on "|" into one flat field
 * array. In the list readers the first filedCount fields are skipped and record i starts at index
 * filedCount*(i+1), so fixed offsets are read from a cursor that moves one record at a time. No
 * state is kept between calls, and every method catches any exception, prints its stack trace and
 * returns null.
 */
package com.ellaza.android.search.util;

import android.graphics.Point;

import com.ellaza.android.search.bus.BusLineObject;
import com.ellaza.android.search.bus.TransferObject;
import com.ellaza.android.search.comment.CommentObject;
import com.ellaza.android.search.geocode.InverseGecodeObject;
import com.ellaza.android.search.poi.InfoTypeObject;
import com.ellaza.android.search.poi.POIObject;
import com.ellaza.android.search.route.RouteObject;
import com.ellaza.android.search.route.RouteObject.SegInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds only static parser methods and immutable pattern constants; it keeps no mutable fields, so
 * calls never depend on one another or on their order.
 */
public class DataAnalysis {

	/**
	 * Splitting group 1 on "|" gives an empty string first, because the group starts with a bar,
	 * then "$#", the record count at 2, the total count at 3, the digit-underscore token at 4 and
	 * the fields per record at 5. For example "|$#|2|40|1_3|5|" gives ["", "$#", "2", "40", "1_3",
	 * "5"]. Group 2 is reluctant, so it ends at the first "|#$|" that follows.
	 */
	public final static String reg = "(\\|\\$#\\|\\d+\\|\\d+\\|[\\d_]+\\|\\d+\\|)(.*?)\\|\\#\\$\\|";
	/**
	 * This header has no total count, so the split puts the record count at index 2, the token at
	 * 3 and the fields per record at 4, which is why addComment reads aTextHead[4].
	 */
	public final static String regComment = "(\\|\\$#\\|\\d+\\|[\\d_]+\\|\\d+\\|)(.*?)\\|\\#\\$\\|";
	/**
	 * This header has one number and then the digit-underscore token; getInverseGeocode parses
	 * index 3, the token, as its field count, so a token with an underscore makes parseInt throw
	 * and the method return null.
	 */
	public final static String regInverseGecode = "(\\|\\$#\\|\\d+\\|[\\d_]+\\|)(.*?)\\|\\#\\$\\|";

	public final static int REQ_POI_DETAIL = 101;

	/**
	 * <p>
	 * Title: getPoiByNid
	 * </p>
	 * <p>
	 * Description: 从文本中筛选出PoiDetail信息
	 * </p>
	 * int,int:文本数据的头部，即中间经过|分割后的数据,其中int代表需要解析的数据个数，其中int代表有用的数据个数
	 * _int:解析内容的文件格式
	 * </p>
	 * 
	 * @param info
	 * @return PoiObject
	 */
	public static POIObject getPoiByNid(String info) {

		POIObject poi = null;

		// Reads at most one record, so the result is null when nothing matches, when the record
		// count is 0, or on any parsing error.
		try {
			Pattern p = Pattern.compile(reg);
			java.util.regex.Matcher m = p.matcher(info);

			if (m.find()) {

				// 数据头
				String textHead = m.group(1);
				// 分割的数据内容
				String textContent = m.group(2);

				String[] aTextHead = textHead.split("\\|");

				// String.split drops trailing empty strings, so when the last fields of the block
				// are empty the array is shorter than the layout expects, and reading past its end
				// throws; the catch turns that into null.
				String[] fileds = textContent.split("\\|");

				// 解析的数据个数
				int count = Integer.parseInt(aTextHead[2]);
				// 每组数据中有用的数据个数
				int filedCount = Integer.parseInt(aTextHead[5]);

				int state = filedCount;
				if (count > 0) {
					poi = new POIObject();

					// Offsets here start at 1, not 0, so the field at index filedCount itself is
					// skipped; with filedCount 9, name is fields[10] and link is fields[17].
					String name = fileds[state + 1];
					String type = fileds[state + 2];
					String address = fileds[state + 3];
					String phone = fileds[state + 4];
					String date = fileds[state + 5];
					String detail = fileds[state + 6];
					String latlon = fileds[state + 7];
					String link = fileds[state + 8];

					poi.setName(name);
					poi.setType(type);
					poi.setAddress(address);
					poi.setTelephone(phone);
					poi.setDate(date);
					poi.setDetail(detail);

					// Coordinates come as "lon,lat" and are split at the first comma; if there is
					// no comma, both stay unset and the rest of the POI is still filled.
					if (latlon.indexOf(",") != -1) {
						int d = latlon.indexOf(",");
						poi.setLon(Tools.getLocationNum(latlon.substring(0, d)));
						poi.setLat(Tools.getLocationNum(latlon
								.substring(d + 1)));
					}
					poi.setLink(link);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			poi = null;
		}

		return poi;
	}

	/**
	 * <p>
	 * Title: getPoiByLabel
	 * </p>
	 * 
	 * @param info
	 * @return POIObject
	 */
	public static POIObject getPoiByLabel(String info) {
		POIObject poi = null;

		// Same single-record read as getPoiByNid but with offsets 0 to 6, adding nid and city
		// taken from the link, plus distance and direction.
		try {
			Pattern p = Pattern.compile(reg);
			java.util.regex.Matcher m = p.matcher(info);

			if (m.find()) {

				// 数据头
				String textHead = m.group(1);
				// 分割的数据内容
				String textContent = m.group(2);

				String[] aTextHead = textHead.split("\\|");

				String[] fileds = textContent.split("\\|");

				// 解析的数据个数
				int count = Integer.parseInt(aTextHead[2]);
				// 每组数据中有用的数据个数
				int filedCount = Integer.parseInt(aTextHead[5]);

				int state = filedCount;
				if (count > 0) {
					poi = new POIObject();

					String name = fileds[state];
					String type = fileds[state + 1];
					String address = fileds[state + 2];
					String latlon = fileds[state + 3];
					String link = fileds[state + 4];

					String distance = fileds[state + 5];
					String direction = fileds[state + 6];

					// The link is split on "&" and the third and fourth pieces are read as
					// "key=value", keeping the part after the first "="; for "a&b&nid=12&city=5"
					// this gives nid "12" and city "5". A link with "&" but fewer than four pieces
					// throws, and the result is null.
					if (link.indexOf("&") != -1) {
						String[] aLink = link.split("&");
						String nid = aLink[2];
						if (nid.indexOf("=") != -1) {
							poi.setNid(nid.split("=")[1]);
						}

						String city = aLink[3];
						if (city.indexOf("=") != -1) {
							poi.setCity(city.split("=")[1]);
						}

					}

					poi.setName(name);
					poi.setType(type);
					poi.setAddress(address);

					// No comma check here: a coordinate without a comma gives d = -1, substring(0,
					// -1) throws, and the whole POI becomes null.
					int d = latlon.indexOf(",");
					poi.setLon(Tools.getLocationNum(latlon.substring(0, d)));
					poi.setLat(Tools.getLocationNum(latlon.substring(d + 1)));

					poi.setLink(link);

					// An empty distance makes parseFloat throw, so this record needs a numeric
					// distance for any result.
					poi.setDistance(Float.parseFloat(distance));
					poi.setDirection(direction);

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			poi = null;
		}

		return poi;
	}

	/**
	 * <p>
	 * Title: getPoiByKeyword
	 * </p>
	 * 
	 * @param info
	 * @return List<POIObject>
	 */
	public static List<POIObject> getPoiByKeyword(String info) {

		try {

			// Returns an empty list when nothing matches; any error in any record returns null, so
			// one malformed record discards the whole list.
			List<POIObject> poiList = new ArrayList<POIObject>();

			Pattern p = Pattern.compile(reg);
			java.util.regex.Matcher m = p.matcher(info);

			if (m.find()) {

				// 数据头
				String textHead = m.group(1);
				// 分割的数据内容
				String textContent = m.group(2);

				String[] aTextHead = textHead.split("\\|");

				String[] fileds = textContent.split("\\|");

				// 解析的数据个数
				int count = Integer.parseInt(aTextHead[2]);
				// The total from the header is copied onto every POI and is separate from count,
				// which is only the number of records in this block.
				int totalCount = Integer.parseInt(aTextHead[3]);
				// 每组数据中有用的数据个数
				int filedCount = Integer.parseInt(aTextHead[5]);

				// Cursor to the first record: with filedCount 12 and count 2, the first record
				// uses fields 12 to 23 and the second uses 24 to 35.
				int state = filedCount;

				for (int i = 0; i < count; i++) {
					POIObject poi = new POIObject();

					String name = fileds[state];
					String type = fileds[state + 1];
					String address = fileds[state + 2];
					String phone = fileds[state + 3];
					String detail = fileds[state + 4];
					String latlon = fileds[state + 5];
					String link = fileds[state + 6];
					String distance = fileds[state + 7];
					String direction = fileds[state + 8];
					String commentCent = fileds[state + 9];
					String commentCount = fileds[state + 10];
					String nid = fileds[state + 11];

					poi.setName(name);
					poi.setType(type);
					poi.setAddress(address);
					poi.setTelephone(phone);
					poi.setDetail(detail);

					if (latlon.indexOf(",") != -1) {
						int d = latlon.indexOf(",");
						poi.setLon(Tools.getLocationNum(latlon
								.substring(0, d)));

						poi.setLat(Tools.getLocationNum(latlon
								.substring(d + 1)));
					}

					poi.setLink(link);

					// Empty numeric fields are left unset rather than parsed, because parsing ""
					// would throw and void the list.
					if (!distance.equals("")) {
						poi.setDistance(Float.parseFloat(distance));
					}

					poi.setDirection(direction);
					if (!commentCent.equals("")) {
						poi.setCommentCent(Float.parseFloat(commentCent));
					}
					if (!commentCount.equals("")) {
						poi.setCommentCount(Integer.parseInt(commentCount));
					}
					poi.setNid(nid);

					poi.setTotalCount(totalCount);

					// Advances by the header's field count, not by the 12 fields read, so extra
					// fields per record are skipped.
					state = state + filedCount;
					poiList.add(poi);
				}

			}

			return poiList;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * <p>
	 * Title: getStationByKeyword
	 * </p>
	 * 
	 * @param info
	 * @return List<POIObject>
	 */
	public static List<POIObject> getStationByKeyword(String info) {

		try {

			// Eight-field records; isStation is parsed only when it is not empty, but distance is
			// always parsed, so one empty distance makes the whole result null.
			List<POIObject> poiList = new ArrayList<POIObject>();

			Pattern p = Pattern.compile(reg);
			java.util.regex.Matcher m = p.matcher(info);

			if (m.find()) {

				// 数据头
				String textHead = m.group(1);
				// 分割的数据内容
				String textContent = m.group(2);

				String[] aTextHead = textHead.split("\\|");

				String[] fileds = textContent.split("\\|");

				// 解析的数据个数
				int count = Integer.parseInt(aTextHead[2]);
				int totalCount = Integer.parseInt(aTextHead[3]);
				// 每组数据中有用的数据个数
				int filedCount = Integer.parseInt(aTextHead[5]);

				int state = filedCount;

				for (int i = 0; i < count; i++) {
					POIObject poi = new POIObject();

					String name = fileds[state];
					String type = fileds[state + 1];
					String address = fileds[state + 2];
					String isSation = fileds[state + 3];
					String latlon = fileds[state + 4];
					String link = fileds[state + 5];
					String distance = fileds[state + 6];
					String direction = fileds[state + 7];

					poi.setName(name);
					poi.setType(type);
					poi.setAddress(address);
					if (!isSation.equals("")) {
						poi.setIsStation(Integer.parseInt(isSation));
					}
					poi.setTotalCount(totalCount);
					if (latlon.indexOf(",") != -1) {
						int d = latlon.indexOf(",");
						poi.setLon(Tools.getLocationNum(latlon
								.substring(0, d)));
						poi.setLat(Tools.getLocationNum(latlon
								.substring(d + 1)));
					}

					poi.setLink(link);

					// Unlike getPoiByKeyword, there is no empty check on distance.
					poi.setDistance(Float.parseFloat(distance));
					poi.setDirection(direction);

					state = state + filedCount;
					poiList.add(poi);
				}

			}

			return poiList;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * <p>
	 * Title: getStations
	 * </p>
	 * <p>
	 * Description: 获取公交车站信息
	 * </p>
	 * 
	 * @param info
	 * @return List<POIObject>
	 */
	public static List<POIObject> getStations(String info) {

		try {

			// Five-field records (name, line count, coordinates, address, link); the line count is
			// parsed only when present, and an empty list comes back when nothing matches.
			List<POIObject> poiList = new ArrayList<POIObject>();

			Pattern p = Pattern.compile(reg);
			java.util.regex.Matcher m = p.matcher(info);

			if (m.find()) {

				// 数据头
				String textHead = m.group(1);
				// 分割的数据内容
				String textContent = m.group(2);

				String[] aTextHead = textHead.split("\\|");

				String[] fileds = textContent.split("\\|");

				// 解析的数据个数
				int count = Integer.parseInt(aTextHead[2]);
				int totalCount = Integer.parseInt(aTextHead[3]);
				// 每组数据中有用的数据个数
				int filedCount = Integer.parseInt(aTextHead[5]);

				int state = filedCount;

				for (int i = 0; i < count; i++) {
					POIObject poi = new POIObject();

					String name = fileds[state];
					String lineCount = fileds[state + 1];
					String latlon = fileds[state + 2];
					String address = fileds[state + 3];
					String link = fileds[state + 4];

					poi.setName(name);
					poi.setTotalCount(totalCount);
					poi.setAddress(address);
					if (!lineCount.equals("")) {
						poi.setLineCount(Integer.parseInt(lineCount));
					}

					if (latlon.indexOf(",") != -1) {
						int d = latlon.indexOf(",");
						poi.setLon(Tools.getLocationNum(latlon
								.substring(0, d)));

						poi.setLat(Tools.getLocationNum(latlon
								.substring(d + 1)));
					}

					poi.setLink(link);

					state = state + filedCount;
					poiList.add(poi);
				}

			}

			return poiList;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * <p>
	 * Title: getStationByLine
	 * </p>
	 * <p>
	 * Description: 获取公交车站信息
	 * </p>
	 * 
	 * @param info
	 * @return List<POIObject>
	 */
	public static List<POIObject> getStationByLine(String info) {

		try {

			// Three-field records of name, coordinates and link, each also carrying the header
			// total.
			List<POIObject> poiList = new ArrayList<POIObject>();

			Pattern p = Pattern.compile(reg);
			java.util.regex.Matcher m = p.matcher(info);

			if (m.find()) {

				// 数据头
				String textHead = m.group(1);
				// 分割的数据内容
				String textContent = m.group(2);

				String[] aTextHead = textHead.split("\\|");

				String[] fileds = textContent.split("\\|");

				// 解析的数据个数
				int count = Integer.parseInt(aTextHead[2]);
				int totalCount = Integer.parseInt(aTextHead[3]);
				// 每组数据中有用的数据个数
				int filedCount = Integer.parseInt(aTextHead[5]);

				int state = filedCount;

				for (int i = 0; i < count; i++) {
					POIObject poi = new POIObject();

					String name = fileds[state];
					String latlon = fileds[state + 1];
					String link = fileds[state + 2];

					poi.setName(name);
					poi.setTotalCount(totalCount);

					if (latlon.indexOf(",") != -1) {
						int d = latlon.indexOf(",");
						poi.setLon(Tools.getLocationNum(latlon
								.substring(0, d)));

						poi.setLat(Tools.getLocationNum(latlon
								.substring(d + 1)));
					}

					poi.setLink(link);

					state = state + filedCount;
					poiList.add(poi);
				}

			}

			return poiList;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * <p>
	 * Title: getBusTransfer
	 * </p>
	 * <p>
	 * Description: 获取公交换乘信息
	 * </p>
	 * 
	 * @param info
	 * @return List<TransferObject>
	 */
	public static List<TransferObject> getBusTransfer(String info) {
		try {

			// Three-field records of name, distance and link; the header total is not read, and
			// the distance must parse as a float or the whole list is null.
			List<TransferObject> transferList = new ArrayList<TransferObject>();

			Pattern p = Pattern.compile(reg);
			java.util.regex.Matcher m = p.matcher(info);

			if (m.find()) {

				// 数据头
				String textHead = m.group(1);
				// 分割的数据内容
				String textContent = m.group(2);

				String[] aTextHead = textHead.split("\\|");

				String[] fileds = textContent.split("\\|");

				// 解析的数据个数
				int count = Integer.parseInt(aTextHead[2]);
				// 每组数据中有用的数据个数
				int filedCount = Integer.parseInt(aTextHead[5]);

				int state = filedCount;

				for (int i = 0; i < count; i++) {
					TransferObject transferObject = new TransferObject();

					String name = fileds[state];
					String dis = fileds[state + 1];
					String link = fileds[state + 2];

					transferObject.setName(name);
					transferObject.setDistance(Float.parseFloat(dis));
					transferObject.setLink(link);

					state = state + filedCount;
					transferList.add(transferObject);
				}

			}

			return transferList;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * <p>
	 * Title: getLineByKeyword
	 * </p>
	 * 
	 * @param info
	 * @return List<BusLineObject>
	 */
	public static List<BusLineObject> getLineByKeyword(String info) {

		try {

			// The record name is stored through setDetail; station count and line length are
			// parsed as ints only when they are not empty.
			List<BusLineObject> lineList = new ArrayList<BusLineObject>();

			Pattern p = Pattern.compile(reg);
			java.util.regex.Matcher m = p.matcher(info);

			if (m.find()) {

				// 数据头
				String textHead = m.group(1);
				// 分割的数据内容
				String textContent = m.group(2);

				String[] aTextHead = textHead.split("\\|");

				String[] fileds = textContent.split("\\|");

				// 解析的数据个数
				int count = Integer.parseInt(aTextHead[2]);
				int totalCount = Integer.parseInt(aTextHead[3]);
				// 每组数据中有用的数据个数
				int filedCount = Integer.parseInt(aTextHead[5]);

				int state = filedCount;

				for (int i = 0; i < count; i++) {
					BusLineObject busLineObject = new BusLineObject();

					String name = fileds[state];
					String link = fileds[state + 1];
					String stationCount = fileds[state + 2];
					String lineLength = fileds[state + 3];

					// The cursor moves on here after all four fields of this record have been
					// read, so doing it before the setters has no effect on them.
					state = state + filedCount;
					busLineObject.setDetail(name);
					busLineObject.setLink(link);

					if (!stationCount.equals("")) {
						busLineObject.setStationCount(Integer
								.parseInt(stationCount));
					}

					if (!lineLength.equals("")) {
						busLineObject.setLineLength(Integer
								.parseInt(lineLength));
					}

					busLineObject.setTotalCount(totalCount);

					lineList.add(busLineObject);
				}

			}

			return lineList;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * <p>
	 * Title: getLineByStation
	 * </p>
	 * 
	 * @param info
	 * @return List<BusLineObject>
	 */
	public static List<BusLineObject> getLineByStation(String info) {

		try {

			List<BusLineObject> lineList = new ArrayList<BusLineObject>();

			Pattern p = Pattern.compile(reg);
			java.util.regex.Matcher m = p.matcher(info);

			if (m.find()) {

				// 数据头
				String textHead = m.group(1);
				// 分割的数据内容
				String textContent = m.group(2);

				String[] aTextHead = textHead.split("\\|");

				String[] fileds = textContent.split("\\|");

				// 解析的数据个数
				int count = Integer.parseInt(aTextHead[2]);
				int totalCount = Integer.parseInt(aTextHead[3]);
				// 每组数据中有用的数据个数
				int filedCount = Integer.parseInt(aTextHead[5]);

				int state = filedCount;

				for (int i = 0; i < count; i++) {
					BusLineObject busLineObject = new BusLineObject();

					// The field at offset 1 is not read; type comes from offset 2 and link from
					// offset 3.
					String name = fileds[state];

					String type = fileds[state + 2];
					String link = fileds[state + 3];

					state = state + filedCount;
					busLineObject.setDetail(name);
					busLineObject.setLink(link);
					busLineObject.setType(type);

					busLineObject.setTotalCount(totalCount);

					lineList.add(busLineObject);
				}

			}

			return lineList;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * <p>
	 * Title: getLineDetailByLine
	 * </p>
	 * 
	 * <p>
	 * Description: 获取公交线路明细数据
	 * </p>
	 * 
	 * @param info
	 * @return BusLineObject
	 */
	public static BusLineObject getLineDetailByLine(String info) {

		BusLineObject lineDetail = null;

		try {

			// The object is created before matching, so no match or a count of 0 gives an empty
			// BusLineObject rather than null; null means an exception occurred.
			lineDetail = new BusLineObject();

			Pattern p = Pattern.compile(reg);
			java.util.regex.Matcher m = p.matcher(info);

			if (m.find()) {

				// 数据头
				String textHead = m.group(1);
				// 分割的数据内容
				String textContent = m.group(2);

				String[] aTextHead = textHead.split("\\|");

				String[] fileds = textContent.split("\\|");

				// 解析的数据个数
				int count = Integer.parseInt(aTextHead[2]);

				// 每组数据中有用的数据个数
				int filedCount = Integer.parseInt(aTextHead[5]);

				int state = filedCount;

				if (count > 0) {

					String datail = fileds[state];
					String lineLatlon = fileds[state + 1];
					String turnDetail = fileds[state + 2];
					String centerLatlon = fileds[state + 3];
					String level = fileds[state + 4];

					lineDetail.setDetail(datail);
					// The line coordinates and turn text are stored as raw strings, without the
					// parsing getTransferDetail applies to similar data.
					lineDetail.setLineLatlon(lineLatlon);
					lineDetail.setTurnDetail(turnDetail);

					if (centerLatlon.indexOf(",") != -1) {
						int d = centerLatlon.indexOf(",");
						lineDetail.setCenterLon(Tools.getLocationNum(centerLatlon
								.substring(0, d)));

						lineDetail.setCenterLat(Tools.getLocationNum(centerLatlon
								.substring(d + 1)));
					}

					if (!level.equals("")) {
						lineDetail.setLevel(Integer.parseInt(level));
					}

				}

			}

			return lineDetail;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * Builds a RouteObject from one record: map center and zoom, a flat list of red-point strings
	 * from the link, polylines from the coordinate field, and a segment list from the detail text
	 * framed by orig_name and dest_name. No match or a count of 0 gives an empty RouteObject, and
	 * any error gives null.
	 */
	public static RouteObject getTransferDetail(String info, String orig_name, String dest_name) {

		RouteObject busDetail = null;

		try {

			busDetail = new RouteObject();

			Pattern p = Pattern.compile(reg);
			java.util.regex.Matcher m = p.matcher(info);

			if (m.find()) {

				// 数据头
				String textHead = m.group(1);
				// 分割的数据内容
				String textContent = m.group(2);

				String[] aTextHead = textHead.split("\\|");

				String[] fileds = textContent.split("\\|");

				// 解析的数据个数
				int count = Integer.parseInt(aTextHead[2]);

				// 每组数据中有用的数据个数
				int filedCount = Integer.parseInt(aTextHead[5]);

				int state = filedCount;

				if (count > 0) {

					List<String> mRedPOIs = new ArrayList<String>();

					String detail = fileds[state];
					String lineLatlon = fileds[state + 1];
					String link = fileds[state + 2];
					String centerLatlon = fileds[state + 3];
					String level = fileds[state + 4];

					if (centerLatlon.indexOf(",") != -1) {
						int d = centerLatlon.indexOf(",");
						busDetail.setMLon(Tools.getLocationNum(centerLatlon
								.substring(0, d)));

						busDetail.setMLat(Tools.getLocationNum(centerLatlon
								.substring(d + 1)));
					}

					if (!level.equals("")) {
						busDetail.setMZoomLevel(Integer.parseInt(level));
					}

					// 换乘红点信息
					String[] qLink = link.split("&")[1].split(";");

					int r = qLink.length;
					for (int i = 0; i < r; i++) {

						String[] busdesc;
						String[] stations;

						if (i == 0) {
							String roads = qLink[i].substring(qLink[i].indexOf("=") + 1);
							busdesc = roads.split("@");
							stations = busdesc[1].split(",");
						} else {
							busdesc = qLink[i].split("@");
							stations = busdesc[1].split(",");
						}

						// Each piece adds exactly three entries (the text before "@" and the first
						// two comma values after it), so the list size is three times the piece
						// count; for the example it is L1, A, B, L2, C, D.
						mRedPOIs.add(busdesc[0]);
						mRedPOIs.add(stations[0]);
						mRedPOIs.add(stations[1]);

					}

					busDetail.setmRedPOIs(mRedPOIs);

					ArrayList<ArrayList<Point>> alPath = new ArrayList<ArrayList<Point>>();
					ArrayList<Point> turnPoints = new ArrayList<Point>();

					Point pt = null;

					// lineLatlon holds polylines separated by "@", each a ";" list of "x,y"
					// points. Point x is the first value and y the second.
					String[] arrs = lineLatlon.split("@");
					int len = arrs.length;

					for (int i = 0; i < len; i++) {
						String[] points = arrs[i].split(";");
						int num = points.length;
						ArrayList<Point> path = new ArrayList<Point>();
						for (int j = 0; j < num; j++) {
							String[] latlons = points[j].split(",");
							// An empty coordinate value counts as 0; a point without a comma has
							// no second value, throws, and makes the whole route null.
							int lon = 0, lat = 0;
							if (latlons[0] == null || latlons[0].equals("")) {
								lon = 0;
							} else {
								lon = Integer.parseInt(latlons[0]);
							}

							if (latlons[1] == null || latlons[1].equals("")) {
								lat = 0;
							} else {
								lat = Integer.parseInt(latlons[1]);
							}

							// Only the first point is absolute, and later points are deltas from
							// the previous one: "100,200;5,-3;2,1" gives (100,200), (105,197),
							// (107,198). The first and last points of each polyline go into
							// turnPoints.
							if (j == 0) {
								pt = new Point(lon, lat);
								turnPoints.add(pt);
							} else {
								// 后续点为相对上一点的偏移量
								pt = new Point(lon + pt.x, lat + pt.y);
							}
							path.add(pt);
							// The end point is added after the start point, so a one-point
							// polyline adds the same point twice; this keeps exactly two turn
							// points per polyline.
							if (j == num - 1) {
								turnPoints.add(pt);
							}

						}
						alPath.add(path);
					}

					busDetail.setLink(link);

					// 段信息
					List<SegInfo> lSegInfos = new ArrayList<SegInfo>();

					SegInfo startSegInfo = null;
					// The start segment, type 4, is labeled with orig_name and placed at the first
					// turn point.
					startSegInfo = new SegInfo(4, orig_name);
					pt = turnPoints.get(0);
					startSegInfo.setActPoint(pt);
					lSegInfos.add(startSegInfo);

					// Full-width commas are turned into ASCII commas so the detail text splits
					// into one description per step.
					detail = detail.replaceAll("，", ",");
					String[] descriptions = detail.split(",");
					int turnIndex = 0;
					int pathIndex = 0;
					for (int i = 0; i < descriptions.length; i++) {
						String desc = descriptions[i];
						// A walking step, type 1, takes the start point of its polyline and then
						// skips both of that polyline's turn points, and it takes the next path.
						// For walk, ride, get off, walk with turn points [w1s, w1e, b1s, b1e, w2s,
						// w2e], the indices used are 0, 2, 3 and 4.
						if (desc.startsWith("步行")) {
							SegInfo segInfo = new SegInfo(1, desc);
							if (turnIndex < turnPoints.size()) {
								pt = turnPoints.get(turnIndex);
								segInfo.setActPoint(pt);
								turnIndex += 2;
							}
							if (pathIndex < alPath.size()) {
								segInfo.setPath(alPath.get(pathIndex));
								pathIndex++;
							}
							lSegInfos.add(segInfo);
						} else if (desc.indexOf("下车") > 0) {
							SegInfo segInfo = new SegInfo(3, desc);
							if (turnIndex < turnPoints.size()) {
								pt = turnPoints.get(turnIndex);
								segInfo.setActPoint(pt);
								turnIndex++;
							}
							lSegInfos.add(segInfo);
						} else {
							// Any other step is type 0: it takes its polyline's start point,
							// advances by one and takes the next path, leaving the end point for
							// the step that follows.
							SegInfo segInfo = new SegInfo(0, desc);
							if (turnIndex < turnPoints.size()) {
								pt = turnPoints.get(turnIndex);
								segInfo.setActPoint(pt);
								turnIndex++;
							}
							if (pathIndex < alPath.size()) {
								segInfo.setPath(alPath.get(pathIndex));
								pathIndex++;
							}
							lSegInfos.add(segInfo);
						}
					}

					SegInfo endSegInfo = null;
					// The end segment, type 5, is labeled with dest_name and placed at the last
					// turn point, which is the end of the last polyline.
					endSegInfo = new SegInfo(5, dest_name);
					pt = turnPoints.get(turnPoints.size() - 1);
					endSegInfo.setActPoint(pt);
					lSegInfos.add(endSegInfo);

					busDetail.setSegInfos(lSegInfos);

				}

			}

			return busDetail;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * <p>
	 * Title: getInverseGeocode
	 * </p>
	 * 
	 * @param info
	 * @return InverseGecodeObject
	 */
	public static InverseGecodeObject getInverseGeocode(String info) {

		InverseGecodeObject inverseInfo = null;

		try {

			// Created before matching, so no match gives an empty object; null is returned only on
			// an exception.
			inverseInfo = new InverseGecodeObject();

			Pattern p = Pattern.compile(regInverseGecode);
			java.util.regex.Matcher m = p.matcher(info);

			if (m.find()) {

				// 数据头
				String textHead = m.group(1);
				// 分割的数据内容
				String textContent = m.group(2);

				String[] aTextHead = textHead.split("\\|");

				String[] fileds = textContent.split("\\|");

				// 每组数据中有用的数据个数
				int filedCount = Integer.parseInt(aTextHead[3]);

				// A single fifteen-field record starting right at filedCount; there is no count
				// check, so a short block throws and the result is null.
				String province = fileds[filedCount];
				String city = fileds[filedCount + 1];
				String area = fileds[filedCount + 2];
				String poiDirection = fileds[filedCount + 3];
				String dis = fileds[filedCount + 4];
				String type = fileds[filedCount + 5];
				String poiArea = fileds[filedCount + 6];
				String poiCity = fileds[filedCount + 7];
				String poiName = fileds[filedCount + 8];
				String poiAddress = fileds[filedCount + 9];
				String poiLatlon = fileds[filedCount + 10];
				String roadName = fileds[filedCount + 11];
				String roadDirection = fileds[filedCount + 12];
				String roadDistance = fileds[filedCount + 13];
				String roadLevel = fileds[filedCount + 14];

				// These two values are replaced a few lines below, so the final area and city come
				// from the area and city fields, while the POI values are kept only through
				// setPoiArea and setPoiCity.
				inverseInfo.setArea(poiArea);
				inverseInfo.setCity(poiCity);

				// Distances are parsed only when they are not empty and pass Tools.isNumeric, so a
				// non-numeric value leaves the field unset instead of voiding the result.
				if (!dis.equals("") && Tools.isNumeric(dis)) {
					inverseInfo.setDistance(Integer.parseInt(dis));
				}

				inverseInfo.setCity(city);
				inverseInfo.setArea(area);
				inverseInfo.setPoiArea(poiArea);
				inverseInfo.setPoiCity(poiCity);
				inverseInfo.setPoiDirection(poiDirection);
				inverseInfo.setPoiName(poiName);
				inverseInfo.setProvince(province);
				inverseInfo.setType(type);
				inverseInfo.setPoiAddress(poiAddress);

				if (poiLatlon.indexOf(",") != -1) {
					int d = poiLatlon.indexOf(",");
					inverseInfo.setLon(Tools.getLocationNum(poiLatlon
							.substring(0, d)));

					inverseInfo.setLat(Tools.getLocationNum(poiLatlon
							.substring(d + 1)));
				}

				inverseInfo.setRoadName(roadName);

				if (!roadDistance.equals("") && Tools.isNumeric(roadDistance)) {
					inverseInfo.setRoadDistance(Integer.parseInt(roadDistance));
				}

				// Road level and direction are kept as strings, without parsing.
				inverseInfo.setRoadLevel(roadLevel);
				inverseInfo.setRoadDirection(roadDirection);
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return inverseInfo;

	}

	/**
	 * <p>
	 * Title: addComment
	 * </p>
	 * 
	 * @param info
	 * @return CommentObject
	 */
	public static CommentObject addComment(String info) {

		CommentObject comment = null;

		try {

			// Created before matching, so no match or a count of 0 gives an empty CommentObject.
			comment = new CommentObject();

			Pattern p = Pattern.compile(regComment);
			java.util.regex.Matcher m = p.matcher(info);

			if (m.find()) {

				// 数据头
				String textHead = m.group(1);
				// 分割的数据内容
				String textContent = m.group(2);

				String[] aTextHead = textHead.split("\\|");

				String[] fileds = textContent.split("\\|");

				// 解析的数据个数
				int count = Integer.parseInt(aTextHead[2]);
				// 每组数据中有用的数据个数
				int filedCount = Integer.parseInt(aTextHead[4]);

				int state = filedCount;

				if (count > 0) {
					// All three values are parsed as ints without empty checks, so a blank field
					// makes the whole result null.
					String commentState = fileds[state];
					String centState = fileds[state + 1];
					String centCount = fileds[state + 2];
					comment.setCentCount(Integer.parseInt(centCount));
					comment.setCentState(Integer.parseInt(centState));
					comment.setCommentState(Integer.parseInt(commentState));
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return comment;

	}

	/**
	 * <p>
	 * Title: getCommentList
	 * </p>
	 * <p>
	 * Description: 获取评论列表数据
	 * </p>
	 * 
	 * @param info
	 * @return List<CommentObject>
	 */
	public static List<CommentObject> getCommentList(String info) {

		try {

			// Five-field records (user name, uid, score, content, time); each comment gets the
			// header total through setCount.
			List<CommentObject> commentList = new ArrayList<CommentObject>();

			Pattern p = Pattern.compile(reg);
			java.util.regex.Matcher m = p.matcher(info);

			if (m.find()) {

				// 数据头
				String textHead = m.group(1);
				// 分割的数据内容
				String textContent = m.group(2);

				String[] aTextHead = textHead.split("\\|");

				String[] fileds = textContent.split("\\|");

				// 解析的数据个数
				int count = Integer.parseInt(aTextHead[2]);
				int totalCount = Integer.parseInt(aTextHead[3]);
				// 每组数据中有用的数据个数
				int filedCount = Integer.parseInt(aTextHead[5]);

				int state = filedCount;

				for (int i = 0; i < count; i++) {
					CommentObject comment = new CommentObject();

					String username = fileds[state];
					String uid = fileds[state + 1];
					String poiCent = fileds[state + 2];
					String content = fileds[state + 3];
					String time = fileds[state + 4];

					comment.setUsername(username);
					comment.setPoiCent(Float.parseFloat(poiCent));
					comment.setUid(uid);
					comment.setContent(content);
					// The time must be a plain integer that fits in a long; any other text makes
					// the whole list null.
					comment.setTime(Long.parseLong(time));
					comment.setCount(totalCount);

					state = state + filedCount;
					commentList.add(comment);
				}

			}

			return commentList;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * <p>
	 * Title: getCommentByNid
	 * </p>
	 * 
	 * @param info
	 * @return CommentObject
	 */
	public static CommentObject getCommentByNid(String info) {

		CommentObject comment = null;

		try {

			Pattern p = Pattern.compile(reg);
			java.util.regex.Matcher m = p.matcher(info);

			if (m.find()) {

				// 数据头
				String textHead = m.group(1);
				// 分割的数据内容
				String textContent = m.group(2);

				String[] aTextHead = textHead.split("\\|");

				String[] fileds = textContent.split("\\|");

				// 每组数据中有用的数据个数
				int filedCount = Integer.parseInt(aTextHead[5]);

				int state = filedCount;

				// No count check and no object before the match, so this returns null when nothing
				// matches, unlike addComment.
				comment = new CommentObject();

				String poiCent = fileds[state];
				String poiCount = fileds[state + 1];

				comment.setPoiCent(Float.parseFloat(poiCent));
				// Here setCount receives the record's own count field, while getCommentList stores
				// the header total in the same setter.
				comment.setCount(Integer.parseInt(poiCount));

			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return comment;

	}

	/**
	 * <p>
	 * Title: getInfoTypeList
	 * </p>
	 * <p>
	 * Description: 获取资讯分类列表
	 * </p>
	 * 
	 * @param info
	 * @return List<InfoTypeObject>
	 */
	public static List<InfoTypeObject> getInfoTypeList(String info) {
		try {

			List<InfoTypeObject> infotypeList = new ArrayList<InfoTypeObject>();

			Pattern p = Pattern.compile(reg);
			java.util.regex.Matcher m = p.matcher(info);

			if (m.find()) {

				// 数据头
				String textHead = m.group(1);
				// 分割的数据内容
				String textContent = m.group(2);

				String[] aTextHead = textHead.split("\\|");

				String[] fileds = textContent.split("\\|");

				// 解析的数据个数
				int count = Integer.parseInt(aTextHead[2]);
				// 每组数据中有用的数据个数
				int filedCount = Integer.parseInt(aTextHead[5]);

				int state = filedCount;

				for (int i = 0; i < count; i++) {
					// Three-field records; the middle field lists children as "@"-separated
					// "name,code" entries, so "A,1@B,2" gives two children, A with code 1 and B
					// with code 2.
					List<InfoTypeObject> childrenList = new ArrayList<InfoTypeObject>();
					InfoTypeObject infotype = new InfoTypeObject();

					String typename = fileds[state];
					String children = fileds[state + 1];
					String expandFlag = fileds[state + 2];

					infotype.setTypeName(typename);
					infotype.setExpandFlag(expandFlag);

					String[] childrenInfo = children.split("@");

					for (int j = 0; j < childrenInfo.length; j++) {
						InfoTypeObject childrenInfotype = new InfoTypeObject();
						// An entry without a comma still adds a child, with no name or code set;
						// an entry like "A," splits to one element and throws, making the whole
						// list null.
						if (childrenInfo[j].indexOf(",") != -1) {
							childrenInfotype.setTypeName(childrenInfo[j]
									.split(",")[0]);
							childrenInfotype.setTypeCode(childrenInfo[j]
									.split(",")[1]);
						}

						childrenList.add(childrenInfotype);
					}

					infotype.setChildren(childrenList);

					state = state + filedCount;
					infotypeList.add(infotype);
				}

			}

			return infotypeList;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * <p>
	 * Title: getCommonPoiKeyword
	 * </p>
	 * 
	 * @param info
	 * @return HashMap<String,String>
	 */
	public static HashMap<String, String> getCommonPoiKeyword(String info) {

		try {

			// Records are pairs of city and keyword put into a map; an empty map comes back when
			// nothing matches.
			HashMap<String, String> hm = new HashMap<String, String>();

			Pattern p = Pattern.compile(reg);
			java.util.regex.Matcher m = p.matcher(info);

			if (m.find()) {

				// 数据头
				String textHead = m.group(1);
				// 分割的数据内容
				String textContent = m.group(2);

				String[] aTextHead = textHead.split("\\|");

				String[] fileds = textContent.split("\\|");

				// 解析的数据个数
				int count = Integer.parseInt(aTextHead[2]);
				// 每组数据中有用的数据个数
				int filedCount = Integer.parseInt(aTextHead[5]);

				int state = filedCount;

				for (int i = 0; i < count; i++) {

					String city = fileds[state];
					String keyword = fileds[state + 1];

					state = state + filedCount;
					// A city that appears twice keeps the keyword of its last record, since put
					// replaces the earlier value.
					hm.put(city, keyword);
				}

			}

			return hm;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

}
