/*
 * Turns server responses into POIs, bus routes, weather, service and term data, mainly from a
 * '|'-delimited text layout and once from a length-prefixed binary layout. In the text layout the
 * marker "$#", the record count and the fields-per-record count sit at fixed positions. After them
 * comes a header row of that many cells, followed by the records. The split-based parsers step
 * through records from startIndex = 5 + field count. The getInfos/getResultList path instead
 * returns the header row as element 0, so its callers start at 1. Many records carry coordinates
 * as letter-for-digit strings read by getLocationNum, while route polylines use the offset
 * encoding of getPoints; the only shared state is the two substitution tables filled at class
 * load.
 */
package com.ellaza.android.navigation.datamodel;

import android.graphics.drawable.Drawable;

import com.ellaza.android.BusChangeInfo;
import com.ellaza.android.BusLineInfo;
import com.ellaza.android.POIObject;
import com.ellaza.android.Point;
import com.ellaza.android.SearchResult;
import com.ellaza.android.ServiceInfo;
import com.ellaza.android.dynamic.MTermDataInfo;
import com.ellaza.android.dynamic.widget.ParamsManager;
import com.ellaza.android.tools.ByteArrayUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 解析服务器返回的以“|”分隔的文本数据，以及应用列表的二进制数据。
 */
public class DataAnalysis {

    /**
     * Numeric request-type codes, grouped by feature; an instance carries one of them in reqType.
     */
    public static final int REQ_POI_SIMPLE = 101;
    public static final int REQ_POI_DETAIL = 102;
    public static final int REQ_POI_DETAIL_IMG = 119;

    public static final int REQ_BUSSTOP_LIST = 107;
    public static final int REQ_BUSCHANGE_LIST = 108;
    public static final int REQ_BUSCHANGE_PT_LIST = 109;
    public static final int REQ_BUSLINE_LIST = 110;
    public static final int REQ_BUSLINE_PT_LIST = 111;
    public static final int REQ_CURRENTROUTE = 124;

    public static final int REQ_HOTELLIST = 115;
    public static final int REQ_SCENERY_SIMPLE = 123;
    public static final int REQ_SCENERY_DETAIL = 122;
    public static final int REQ_TAXI = 131;

    public static final int REQ_WEATHER_DETAIL = 120;
    public static final int REQ_WEATHERIMAGE = 121;

    public static final int REQ_SELECTONEPOI = 128;
    public static final int REQ_MAPBARHOT = 116;
    public static final int REQ_SELECT_QUYU = 130;
    public static final int REQ_ZHOUBIAN_DETAIL = 129;
    public static final int REQ_POIIMAGE = 117;
    public static final int REQ_COMMENT = 118;
    public static final int REQ_NAVROUTE = 112;

    public static final int REQ_TMC = 127;
    public static final int REQ_HUOCHEXIANLU = 126;
    public static final int REQ_HUOCHEZHANZHAN = 125;

    public static final int REQ_POSITION = 132;


    /**
     * Marker that must open every text response. Split-based parsers expect it at index 1, because
     * the leading '|' produces an empty element 0; getInfos-based parsers expect it at element 0.
     */
    private static final String TEXT_HEAD = "$#";
    /**
     * Holds the code given to the constructor; every parsing method is static and takes its input
     * only from its arguments.
     */
    public int reqType = -1;

    public DataAnalysis(int reqtype) {
        this.reqType = reqtype;
    }

    // 加密解密密匙
    private static Hashtable<String, String> locationKey = new Hashtable<String, String>();
    /**
     * Inverse of locationKey: maps each decimal digit back to its letter for getEncryptNum, so
     * getLocationNum(getEncryptNum(n)) gives back n for non-negative n.
     */
    private static Hashtable<String, String> decryptionKey = new Hashtable<String, String>();

    static {
        // Both tables are filled once at class load and only read afterwards; the ten pairs here
        // must mirror the ten pairs below, or coordinates will not survive a round trip.
        locationKey.put("a", "0");
        locationKey.put("b", "1");
        locationKey.put("e", "2");
        locationKey.put("f", "3");
        locationKey.put("n", "4");
        locationKey.put("m", "5");
        locationKey.put("k", "6");
        locationKey.put("l", "7");
        locationKey.put("g", "8");
        locationKey.put("h", "9");

        decryptionKey.put("0", "a");
        decryptionKey.put("1", "b");
        decryptionKey.put("2", "e");
        decryptionKey.put("3", "f");
        decryptionKey.put("4", "n");
        decryptionKey.put("5", "m");
        decryptionKey.put("6", "k");
        decryptionKey.put("7", "l");
        decryptionKey.put("8", "g");
        decryptionKey.put("9", "h");
    }

    /**
     * Parses a split-format response into name/link POIs. After splitting, infos[2] is the record
     * count and infos[5] the fields per record n. infos[6..5+n] is a header row, so record i
     * begins at index 6+i*n. Example: n=3 gives startIndex 8, the first name at infos[9] and its
     * link at infos[10].
     */
    public static SearchResult getResult(String res, String separator) {
        String[] infos = res.split(separator);
        SearchResult result = null;

        // Fewer than ten pieces or a missing marker rejects the response before any number is
        // parsed.
        if (infos == null || infos.length < 10
                || !infos[1].equals(TEXT_HEAD))
            return null;

        int state = 0, numOfdate = 0;
        try {
            state = Integer.parseInt(infos[2]);
            numOfdate = Integer.parseInt(infos[5]);
            // A zero or negative count, records of fewer than two fields and a non-numeric count
            // (caught below) all yield null.
            if (state <= 0) {
                return null;
            }
            if (numOfdate < 2) {
                return null;
            }
        } catch (NumberFormatException e) {
            return result;
        }
        Vector<POIObject> vPois = new Vector<POIObject>();
        // startIndex points at the cell just before the current record, so +1 is that record's
        // first field; it starts on the last header cell.
        int startIndex = 5 + numOfdate;
        for (int i = 0; i < state; i++) {
            POIObject mPoi = new POIObject();
            String name = infos[startIndex + 1];

            String link;
            // Records with six or more fields carry the link in their sixth field instead of the
            // second. Example: n=7 reads infos[startIndex+6].
            if (numOfdate < 6) {
                link = infos[startIndex + 2];
            } else {
                link = infos[startIndex + 6];
            }

            mPoi.setName(name);
            mPoi.setLink(link);
            vPois.addElement(mPoi);
            // Advancing by the field count moves to the next record. If the text holds fewer
            // records than state promises, the index runs past the array and
            // ArrayIndexOutOfBoundsException reaches the caller.
            startIndex += numOfdate;
        }
        return new SearchResult(state, vPois);
    }

    /**
     * Slices a getInfos vector into rows of numOfFieldsEach cells. Element 0 must be the marker,
     * element 1 the count and element 4 the field count; rows start at element 5. The loop runs
     * state+1 times because the first row is the header, which is why callers iterate from 1.
     * Example: count 2 with 3 fields gives rows at 5..7, 8..10 and 11..13.
     */
    public static Vector<String[]> getResultList(Vector<String> infos) {
        Vector<String[]> infoList = new Vector<String[]>();
        if (!infos.elementAt(0).equals(TEXT_HEAD)) {
            return infoList;
        }
        int state = 0;
        // A non-numeric count leaves state at 0, so only the header row is read; a negative count
        // returns the empty list.
        try {
            state = Integer.parseInt(infos.elementAt(1));
        } catch (NumberFormatException e) {
        }
        if (state < 0) {
            return infoList;
        }
        // Unlike the count, a bad field count is not caught, and NumberFormatException propagates;
        // running out of elements raises ArrayIndexOutOfBoundsException from elementAt.
        int numOfFieldsEach = Integer.parseInt(infos.elementAt(4));

        int startIndex = 5;
        for (int i = 0; i <= state; i++) {
            String[] info = new String[numOfFieldsEach];
            for (int j = 0; j < numOfFieldsEach; j++) {
                // 依次取出每条记录的各字段
                info[j] = infos.elementAt(startIndex++);
            }
            infoList.addElement(info);
        }
        return infoList;
    }

    /**
     * Splits res on a one-character separator and keeps empty fields, which String.split would
     * drop at the end. The text is first wrapped in separators so every field sits between two of
     * them. Example: "$#|3||x" becomes "|$#|3||x|" and yields "$#", "3", "", "x". Because of the
     * wrapping, indices are one lower than in the split-based parsers.
     */
    public static Vector<String> getInfos(String res, String separator) {
        Vector<String> infos = new Vector<String>();
        res = res.trim();

        if (!res.startsWith(separator)) {
            res = separator + res;
        }
        if (!res.endsWith(separator)) {
            res = res + separator;
        }

        int startind = res.indexOf(separator);
        int endind;
        while (true) {
            // Searching from startind + 1, and taking the substring from one past startind, both
            // assume the separator is exactly one character.
            endind = res.indexOf(separator, startind + 1);
            if (endind == -1)
                break;
            infos.addElement(res.substring(startind + 1, endind));
            startind = endind;
        }
        return infos;
    }

    /**
     * Decodes the UTF-8 bytes and delegates to getResult; any exception, including an index
     * overrun from a short record list, is printed and null is returned.
     */
    public static SearchResult getREQ_POI_SIMPLES(byte[] res) {
        SearchResult result = null;
        try {
            result = getResult(new String(res, "utf-8"), "\\|");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Takes the same text as getREQ_POI_SIMPLES, but this path always reads the link from the
     * second field of each record.
     */
    public static SearchResult getREQ_POI_LIST(String info) {
        SearchResult result = null;
        try {
            result = getResultList(info, "\\|");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Same header checks and record stepping as getResult, but the link is always read from
     * startIndex + 2, whatever the record width.
     */
    public static SearchResult getResultList(String res, String separator) {
        String[] infos = res.split(separator);
        SearchResult result = null;

        if (infos == null || infos.length < 10
                || !infos[1].equals(TEXT_HEAD))
            return null;

        int state = 0, numOfdate = 0;
        try {
            state = Integer.parseInt(infos[2]);
            numOfdate = Integer.parseInt(infos[5]);
            if (state <= 0) {
                return null;
            }
            if (numOfdate < 2) {
                return null;
            }
        } catch (NumberFormatException e) {
            return result;
        }
        Vector<POIObject> vPois = new Vector<POIObject>();
        int startIndex = 5 + numOfdate;
        for (int i = 0; i < state; i++) {
            POIObject mPoi = new POIObject();
            String name = infos[startIndex + 1];
            String link = infos[startIndex + 2];

            mPoi.setName(name);
            mPoi.setLink(link);
            vPois.addElement(mPoi);
            startIndex += numOfdate;
        }
        return new SearchResult(state, vPois);
    }

    /**
     * String twin of the byte[] overload above; both end in getResult.
     */
    public static SearchResult getREQ_POI_SIMPLES(String info) {
        SearchResult result = null;
        try {
            result = getResult(info, "\\|");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    // 请求城市

    public static Vector<String[]> getREQ_City_List(String info) {
        // A result holding only the header row, or no rows, is reported as null, so a non-null
        // result has at least one city record from index 1.
        Vector<String[]> result = null;
        try {
            result = getResultList(getInfos(info, "|"));
            if (result == null || result.size() <= 1)
                result = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * UTF-8 wrapper; a decoding failure or any parse error leaves null.
     */
    public static Vector<POIObject> getREQ_POI_SIMPLE(byte[] res) {
        Vector<POIObject> req_China = null;
        try {
            String info = new String(res, "utf-8");
            req_China = getREQ_POI_SIMPLE(info);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return req_China;
    }

    /**
     * Reads name and link from the first two fields of every record after the header row. It
     * returns null rather than an empty vector when no record was found or anything throws.
     */
    public static Vector<POIObject> getREQ_POI_SIMPLE(String info) {
        try {
            Vector<POIObject> pois = new Vector<POIObject>();
            Vector<String[]> infos = getResultList(getInfos(info, "|"));
            // Index 0 is the header row, so records start at 1.
            for (int i = 1; i < infos.size(); i++) {
                String[] fields = infos.elementAt(i);
                POIObject poi = new POIObject();

                poi.setName(fields[0]);
                poi.setLink(fields[1]);
                pois.add(poi);
            }
            if (pois.size() > 0)
                return pois;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * UTF-8 wrapper for the weather parser; any failure gives null.
     */
    public static Weather_data getREQ_WEATHER_DETAIL(byte[] res) {
        Weather_data req_China = null;
        try {
            String info = new String(res, "utf-8");
            req_China = getREQ_WEATHER_DETAIL(info);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return req_China;
    }

    /**
     * Builds one Weather_data whose four texts each pair a label with a value. The label is the
     * part after the first comma of header cells infos[7..10], and the value is the matching field
     * of the record. Example: with 5 fields the header is infos[6..10] and the record
     * infos[11..15], so infos[7] labels infos[12]. Each pass overwrites the same object, so only
     * the last record survives.
     */
    public static Weather_data getREQ_WEATHER_DETAIL(String info) {
        try {
            String[] infos = info.split("\\|");
            int state = Integer.parseInt(infos[2]);
            int numOfdata = Integer.parseInt(infos[5]);
            if (state > 0) {
                Weather_data w = new Weather_data();
                int startIndex = 5 + numOfdata;
                for (int i = 0; i < state; i++) {

                    // Each of these header cells needs a comma; otherwise index [1] throws and the
                    // method returns null.
                    String[] cityTemp = infos[7].split(",");
                    w.state = cityTemp[1] + ":"
                            + infos[startIndex + 2];

                    String[] cityHot = infos[8].split(",");
                    w.qiwen = cityHot[1] + ":"
                            + infos[startIndex + 3];
                    String[] dis = infos[9].split(",");
                    w.fengli = dis[1] + ":"
                            + infos[startIndex + 4];

                    String[] poi = infos[10].split(",");
                    w.ziwaixian = poi[1] + ":"
                            + infos[startIndex + 5];

                    startIndex = startIndex + numOfdata;

                }
                return w;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the comma-separated list held in the eighth '|' piece, or null for null, blank or
     * shorter input; no marker or count check is made.
     */
    public static String[] getREQ_COUPON_ALL_TYPES(String info) {
        String[] result = null;
        if (info == null || info.trim().length() == 0) {

        } else {
            String[] tmpArray = info.split("\\|");
            int len = tmpArray.length;
            if (len > 7) {
                result = tmpArray[7].split(",");
            }
        }
        return result;
    }

    // 获取优惠券支持的城市列表

    public static String[][] getREQ_COUPON_CITY(byte[] res) {
        // Produces two parallel arrays, cities and types, from the first two fields of every
        // record; index k in both refers to the same record. Null comes back when there are no
        // rows, only the header row, or a parse error.
        String[][] result = null;
        try {
            Vector<String[]> infos = getResultList(getInfos(new String(res,
                    "utf-8"), "|"));
            if (infos == null || infos.size() == 0)
                return result;

            // Size minus one leaves out the header row at element 0.
            String[] citys = new String[infos.size() - 1];
            String[] types = new String[infos.size() - 1];
            for (int i = 1; i < infos.size(); i++) {
                String[] fields = infos.elementAt(i);
                citys[i - 1] = fields[0];
                types[i - 1] = fields[1];
            }

            if (citys.length == 0)
                return result;

            result = new String[][]{citys, types};
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    // 获取打折信息

    public static Vector<POIObject> getREQ_COUPON_LIST(byte[] res) {
        // Collects name and link per record. With only a header row this returns an empty vector
        // rather than null; null means no rows at all, or an exception.
        Vector<POIObject> result = null;
        try {
            Vector<String[]> infos = getResultList(getInfos(new String(res,
                    "utf-8"), "|"));
            if (infos == null || infos.size() == 0)
                return result;

            result = new Vector<POIObject>();
            for (int i = 1; i < infos.size(); i++) {
                String[] fields = infos.elementAt(i);
                POIObject poi = new POIObject();

                poi.setName(fields[0]);
                poi.setLink(fields[1]);
                result.addElement(poi);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    // 打折详情

    public static POIObject getREQ_COUPON_DETAIL(byte[] res) {
        // Fills one POIObject from a detail record, skipping field 0 and reading fields 1 to 12 in
        // order. Every record is written into the same object, so with several records the last
        // one's values remain. The coordinates in field 8 go through getLocationNum.
        POIObject result = null;
        try {
            Vector<String[]> infos = getResultList(getInfos(new String(res,
                    "utf-8"), "|"));

            if (infos.size() > 1) {
                result = new POIObject();
                for (int i = 1; i < infos.size(); i++) {
                    String[] fields = infos.elementAt(i);
                    result.setName(fields[1]);
                    result.setTypeName(fields[2]);
                    result.setAddress(fields[3]);
                    result.setPhone(fields[4]);
                    result.setDetail(fields[5]);
                    result.couponTitle = fields[6];
                    result.validInterval = fields[7];
                    String location = fields[8];
                    // Text before the first comma is longitude and the rest is latitude; a
                    // location without a comma makes substring throw, and the catch below prints
                    // it.
                    int d = location.indexOf(",");
                    result.setLon(getLocationNum(location.substring(0, d)));

                    result.setLat(getLocationNum(location.substring(d + 1)));
                    result.couponPhone = fields[9];
                    result.couponContent = fields[10];
                    result.couponStart = fields[11];
                    result.couponEnd = fields[12];
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Like the coupon list, but each record also carries an integer distance in field 2. A single
     * non-numeric distance makes the whole call return null, and so does an empty record list.
     */
    public static Vector<POIObject> getREQ_CouponRoundList(byte[] res) {
        try {
            Vector<POIObject> pois = new Vector<POIObject>();
            Vector<String[]> infos = getResultList(getInfos(new String(res,
                    "utf-8"), "|"));
            for (int i = 1; i < infos.size(); i++) {
                String[] fields = infos.elementAt(i);
                POIObject poi = new POIObject();
                poi.setName(fields[0]);
                poi.setLink(fields[1]);
                poi.setDis(Integer.parseInt(fields[2]));
                pois.add(poi);
            }
            if (pois.size() > 0)
                return pois;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns element 10 of the getInfos vector, i.e. the eleventh piece, or null when the
     * response is shorter. Only the encoding exception is caught, so other runtime errors reach
     * the caller.
     */
    public static String getURLFromMMS(byte[] res) {
        String result = null;

        Vector<String> infos;
        try {
            infos = getInfos(new String(res, "utf-8"), "|");
            if (infos.size() >= 11) {
                result = infos.elementAt(10);
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * UTF-8 wrapper for the POI detail parser; any failure gives null.
     */
    public static Vector<POIObject> getREQ_POI_DETAIL(byte[] res) {
        Vector<POIObject> req_China = null;
        try {
            String info = new String(res, "utf-8");
            req_China = getREQ_POI_DETAIL(info);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return req_China;
    }

    /**
     * Reads full POI records. Field 1 is the name; fields 2 to 5 are category name, address, phone
     * and detail; field 6 holds substituted coordinates; field 7, when present, is a link. The
     * type is set to the fixed value 10000 for every record. Null is returned for an empty result
     * or any exception.
     */
    public static Vector<POIObject> getREQ_POI_DETAIL(String info) {
        try {
            Vector<POIObject> pois = new Vector<POIObject>();
            Vector<String[]> infos = getResultList(getInfos(info, "|"));
            for (int i = 1; i < infos.size(); i++) {
                String[] fields = infos.elementAt(i);
                POIObject poi = new POIObject();

                poi.setName(fields[1]);
                poi.setType(10000);
                poi.setTypeName(fields[2]);
                poi.setAddress(fields[3]);
                poi.setPhone(fields[4]);
                poi.setDetail(fields[5]);

                String location = fields[6];
                int d = location.indexOf(",");
                poi.setLon(getLocationNum(location.substring(0, d)));

                poi.setLat(getLocationNum(location.substring(d + 1)));
                // Records with only seven fields leave the link unset instead of failing.
                if (fields.length >= 8) {
                    poi.setLink(fields[7]);
                }
                pois.addElement(poi);
            }
            if (pois.size() > 0) {


                return pois;
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Cuts s around the first occurrence of split and skips exactly one character after it, so
     * split should be one character long. Example: ("12,34", ",") gives {"12", "34"}. When split
     * is absent, position is -1 and substring throws StringIndexOutOfBoundsException.
     */
    public static String[] getSplit(String s, String split) { // 取指定字符前后
        int position = s.indexOf(split);
        String s1 = s.substring(0, position);
        String s2 = s.substring(position + 1);
        String[] rStr = {s1, s2};
        return rStr;
    }

    /**
     * UTF-8 wrapper for the String overload below; failures give null.
     */
    public static Vector<MapBarHot_data> getREQ_MAPBARHOT(byte[] res) {
        Vector<MapBarHot_data> req_MAPBARHOT = null;
        try {
            String info = new String(res, "utf-8");
            req_MAPBARHOT = getREQ_MAPBARHOT(info);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return req_MAPBARHOT;
    }

    /**
     * Maps each record's first four fields to name, code, hasMore and detail; returns null when no
     * record was found or on error.
     */
    public static Vector<MapBarHot_data> getREQ_MAPBARHOT(String info) {
        try {
            Vector<MapBarHot_data> mapBarHot = new Vector<MapBarHot_data>();
            Vector<String[]> infos = getResultList(getInfos(info, "|"));
            for (int i = 1; i < infos.size(); i++) {
                String[] fields = infos.elementAt(i);
                MapBarHot_data mbhd = new MapBarHot_data();
                mbhd.name = fields[0];
                mbhd.code = fields[1];
                mbhd.hasMore = fields[2];
                mbhd.detail = fields[3];
                mapBarHot.addElement(mbhd);
            }
            if (mapBarHot.size() > 0)
                return mapBarHot;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 将服务器传来的加密过的数据进行解密
     */
    public static int getLocationNum(String str) {
        // Replaces each letter with its digit through locationKey and parses the result. Example:
        // "aab" becomes "001", which gives 1. A character missing from the table appends the text
        // "null", so parseInt fails with NumberFormatException; an empty string also fails to
        // parse.
        StringBuffer info = new StringBuffer();
        for (int i = 0; i < str.length(); i++) {
            info.append(locationKey.get(String.valueOf(str.charAt(i))));
        }
        return Integer.parseInt(info.toString());
    }

    /**
     * 加密数字
     */
    public static String getEncryptNum(int num) {
        // Inverse of getLocationNum. It left-pads to eight characters with 'a', the letter for 0,
        // then maps each digit to its letter. Example: 123 gives "aaaaa" + "bef" = "aaaaabef", and
        // getLocationNum turns that back into 123. Numbers of eight or more digits get no padding.
        StringBuffer info = new StringBuffer();
        String str = String.valueOf(num);
        if (str.length() < 8) { // 补位
            int dif = 8 - str.length();
            for (int j = 0; j < dif; j++) {
                info.append("a");
            }
        }
        for (int i = 0; i < str.length(); i++) {
            info.append(decryptionKey.get(String.valueOf(str.charAt(i))));
        }
        return info.toString();
    }

    /**
     * 对请求串做url编码
     */
    public static String encodeUTF8(String text) {
        // Percent-encodes characters above 127 plus space, '%' and '#', and leaves other ASCII as
        // is. Each byte becomes '%' and two upper-case hex digits; every affected byte is at least
        // 0x20, so toHexString never yields a single digit. Example: "a b" gives "a%20b". Null
        // input gives "", and any exception gives null.
        if (text == null)
            return "";
        // Nine characters per input char covers the worst case: a BMP char is up to three UTF-8
        // bytes, each written as three characters.
        StringBuffer escapeBuffer = new StringBuffer(text.length() * 9);
        try {
            for (int index = 0; index < text.length(); index++) {
                char ch = text.charAt(index);
                if (ch > 127 || ch == ' ' || ch == '%' || ch == '#') {
                    // A surrogate pair is encoded as one code point of four bytes, and index then
                    // skips the low surrogate.
                    int cpLen = Character.charCount(text.codePointAt(index));
                    byte[] chBytes = text.substring(index, index + cpLen).getBytes("utf-8");
                    index += cpLen - 1;
                    for (int byteIndex = 0; byteIndex < chBytes.length; byteIndex++) {
                        escapeBuffer.append('%').append(Integer.toHexString(
                                chBytes[byteIndex] & 255).toUpperCase());
                    }
                } else
                    escapeBuffer.append(ch);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return escapeBuffer.toString();
    }

    /**
     * Parses term data through getTermDatas; errors leave null.
     */
    public static Vector<MTermDataInfo> getREQ_City_List1(String info) {
        Vector<MTermDataInfo> result = null;
        try {
            result = getTermDatas(getInfos(info, "|"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // 应用推荐
    public static Vector<ArrayList<Object>> getREQ_APP_LIST(byte[] buffer) {
        // Reads the binary app list: a 2-byte count, then for each app a 4-byte id and five
        // blocks. Each block is a 4-byte length followed by that many bytes, in the order title,
        // icon image, dest text, detail and URL, and the integers are converted by
        // ByteArrayUtil.byte2Int. A truncated buffer or a negative length throws inside the loop,
        // and the whole list is discarded as null.
        Vector<ArrayList<Object>> vApps = null;
        int offset = 0;

        try {
            byte[] tmp2Bytes = new byte[2];
            byte[] tmp4Bytes = new byte[4];
            // offset is the single read cursor and every block advances it by its own length, so
            // one wrong length shifts every later field.
            System.arraycopy(buffer, offset, tmp2Bytes, 0, tmp2Bytes.length);
            offset += 2;
            int num = ByteArrayUtil.byte2Int(tmp2Bytes);

            vApps = new Vector<ArrayList<Object>>();
            for (int i = 0; i < num; i++) {
                ArrayList<Object> mApp = new ArrayList<Object>();

                // app ID
                System.arraycopy(buffer, offset, tmp4Bytes, 0, tmp4Bytes.length);
                offset += 4;
                int appId = ByteArrayUtil.byte2Int(tmp4Bytes);

                // 标题
                System.arraycopy(buffer, offset, tmp4Bytes, 0, tmp4Bytes.length);
                offset += 4;
                int titleSize = ByteArrayUtil.byte2Int(tmp4Bytes);
                byte[] titleBytes = new byte[titleSize];
                System.arraycopy(buffer, offset, titleBytes, 0, titleSize);
                offset += titleSize;
                String title = new String(titleBytes, "utf-8");

                // 图标
                System.arraycopy(buffer, offset, tmp4Bytes, 0, tmp4Bytes.length);
                offset += 4;
                int imgSize = ByteArrayUtil.byte2Int(tmp4Bytes);
                byte[] imgBytes = new byte[imgSize];
                System.arraycopy(buffer, offset, imgBytes, 0, imgSize);
                offset += imgSize;
                Drawable icon = ParamsManager.byteToDrawable(imgBytes);

                System.arraycopy(buffer, offset, tmp4Bytes, 0, tmp4Bytes.length);
                offset += 4;
                int wordSize = ByteArrayUtil.byte2Int(tmp4Bytes);
                byte[] wordBytes = new byte[wordSize];
                System.arraycopy(buffer, offset, wordBytes, 0, wordSize);
                offset += wordSize;
                String dest = new String(wordBytes, "utf-8");

                // 简介
                System.arraycopy(buffer, offset, tmp4Bytes, 0, tmp4Bytes.length);
                offset += 4;
                int contentSize = ByteArrayUtil.byte2Int(tmp4Bytes);
                byte[] contentBytes = new byte[contentSize];
                System.arraycopy(buffer, offset, contentBytes, 0, contentSize);
                offset += contentSize;
                String detail = new String(contentBytes, "utf-8");

                // URL
                System.arraycopy(buffer, offset, tmp4Bytes, 0, tmp4Bytes.length);
                offset += 4;
                int urlSize = ByteArrayUtil.byte2Int(tmp4Bytes);
                byte[] urlBytes = new byte[urlSize];
                System.arraycopy(buffer, offset, urlBytes, 0, urlSize);
                offset += urlSize;
                String url = new String(urlBytes, "utf-8");

                // Consumers read these by position: 0 id, 1 title, 2 icon, 3 dest, 4 URL, 5
                // detail. The URL is stored before the detail although it comes after the detail
                // in the buffer.
                mApp.add(appId);
                mApp.add(title);
                mApp.add(icon);
                mApp.add(dest);
                mApp.add(url);
                mApp.add(detail);
                vApps.addElement(mApp);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return vApps;
    }

    /**
     * Wrapper over getResultList1; errors leave null.
     */
    public static Vector<ArrayList<Object>> getREQ_POI_LIST1(String info) {
        Vector<ArrayList<Object>> result = null;
        try {
            result = getResultList1(info, "\\|");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Same checks and stepping as getResultList(String, String), but each record becomes an
     * ArrayList holding name, then link.
     */
    public static Vector<ArrayList<Object>> getResultList1(String res, String separator) {
        String[] infos = res.split(separator);
        Vector<ArrayList<Object>> result = null;

        if (infos == null || infos.length < 10
                || !infos[1].equals(TEXT_HEAD))
            return null;

        int state = 0, numOfdate = 0;
        try {
            state = Integer.parseInt(infos[2]);
            numOfdate = Integer.parseInt(infos[5]);
            if (state <= 0) {
                return null;
            }
            if (numOfdate < 2) {
                return null;
            }
        } catch (NumberFormatException e) {
            return result;
        }
        Vector<ArrayList<Object>> vPois = new Vector<ArrayList<Object>>();
        int startIndex = 5 + numOfdate;
        for (int i = 0; i < state; i++) {
            ArrayList<Object> mPoi = new ArrayList<Object>();
            String name = infos[startIndex + 1];
            String link = infos[startIndex + 2];

            mPoi.add(name);
            mPoi.add(link);
            vPois.addElement(mPoi);
            startIndex += numOfdate;
        }
        return vPois;
    }

    /**
     * Turns each record into an MTermDataInfo titled by its first field, with values from its
     * second field split on commas. startIndex skips the header row, and the loop runs from 1 to
     * state inclusive. Example: count 1 with 2 fields puts the header at elements 5 and 6 and the
     * record at 7 and 8.
     */
    public static Vector<MTermDataInfo> getTermDatas(Vector<String> infos) {
        Vector<MTermDataInfo> infoList = new Vector<MTermDataInfo>();
        if (!infos.elementAt(0).equals(TEXT_HEAD)) {
            return infoList;
        }
        int state = 0;
        try {
            state = Integer.parseInt(infos.elementAt(1));
        } catch (NumberFormatException e) {
        }
        if (state < 0) {
            return infoList;
        }
        int numOfFieldsEach = Integer.parseInt(infos.elementAt(4));

        int startIndex = 5 + numOfFieldsEach;
        for (int i = 1; i <= state; i++) {
            String title = infos.elementAt(startIndex);
            String value = infos.elementAt(startIndex + 1);
            startIndex += numOfFieldsEach;
            // The three -1 arguments are passed for every entry; only the title and values come
            // from the response.
            MTermDataInfo tmp = new MTermDataInfo(-1, -1, -1, title);
            tmp.values = value.split(",");
            infoList.addElement(tmp);
        }
        return infoList;
    }

    /**
     * Returns rows as String arrays, sliced the same way as getResultList(Vector): state+1 rows,
     * with the header row at index 0.
     */
    public static ArrayList<Object> getArrays(Vector<String> infos) {
        getTermDatas(infos);
        ArrayList<Object> infoList = new ArrayList<Object>();
        if (!infos.elementAt(0).equals(TEXT_HEAD)) {
            return infoList;
        }
        int state = 0;
        try {
            state = Integer.parseInt(infos.elementAt(1));
        } catch (NumberFormatException e) {
        }
        if (state < 0) {
            return infoList;
        }
        int numOfFieldsEach = Integer.parseInt(infos.elementAt(4));

        int startIndex = 5;
        for (int i = 0; i <= state; i++) {
            String[] info = new String[numOfFieldsEach];
            for (int j = 0; j < numOfFieldsEach; j++) {
                // 依次取出每条记录的各字段
                info[j] = infos.elementAt(startIndex++);
            }
            infoList.add(info);
        }
        return infoList;
    }

    /**
     * Flattens the fields of every record after the header into one list. With n fields, field f
     * of record r (counting from 1) lands at index (r-1)*n+f. No records gives an empty list; an
     * exception gives null.
     */
    public static ArrayList<Object> getREQ_MAPBARHOT1(String info) {
        try {
            Vector<String[]> infos = getResultList(getInfos(info, "|"));
            ArrayList<Object> mbhd = new ArrayList<Object>();
            for (int i = 1; i < infos.size(); i++) {
                String[] fields = infos.elementAt(i);
                int len = fields.length;
                for (int j = 0; j < len; j++) {
                    mbhd.add(fields[j]);
                }
            }
            return mbhd;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sets detail and polyline from fields 1 and 2 on one BusLineInfo; each record overwrites the
     * previous one, so the last record wins. Coordinates here are plain integers read by
     * getPoints, not letter-substituted.
     */
    public static BusLineInfo getREQ_BUSLINE_DETAIL(String data) {
        try {
            String[] infos = data.split("\\|");
            int state = Integer.parseInt(infos[2]);
            int numOfdata = Integer.parseInt(infos[5]);
            if (state > 0) {
                BusLineInfo vBus = new BusLineInfo();
                int startIndex = 5 + numOfdata;
                for (int i = 0; i < state; i++) {
                    vBus.setDetail(infos[startIndex + 1]);
                    vBus.setLatlons(getPoints(infos[startIndex + 2]));
                    startIndex += numOfdata;
                }
                return vBus;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Creates one POIObject per station: name in field 1, substituted 'lon,lat' in field 2, link
     * in field 3.
     */
    public static Vector<POIObject> getREQ_BUSLINE_STATION(String data) {
        try {
            String[] infos = data.split("\\|");
            int state = Integer.parseInt(infos[2]);
            int numOfdata = Integer.parseInt(infos[5]);
            if (state > 0) {
                Vector<POIObject> vPois = new Vector<POIObject>();
                int startIndex = 5 + numOfdata;
                for (int i = 0; i < state; i++) {
                    POIObject poi = new POIObject();
                    poi.setName(infos[startIndex + 1]);
                    String[] latlon = infos[startIndex + 2].split(",");
                    poi.setLon(getLocationNum(latlon[0]));
                    poi.setLat(getLocationNum(latlon[1]));
                    poi.setLink(infos[startIndex + 3]);
                    vPois.add(poi);
                    startIndex += numOfdata;
                }
                return vPois;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Shortens each split-separated segment to the text before its first '(', dropping a trailing
     * direction word listed in the pattern. Segments without '(' do not match and are kept whole.
     * Example with split "->": "K1上行(A)->K2(B)" gives "K1->K2". Both split and replaceFirst treat
     * split as a regular expression.
     */
    private static String getShortName(String name, String split) {
        StringBuffer result = new StringBuffer();
        Pattern ShortNamePattern = Pattern
                .compile("^(.*?)(上行|下行|内环|外环)?(\\(.*?)$");
        String[] s = name.split(split);
        for (String n : s) {
            Matcher m = ShortNamePattern.matcher(n);
            String s1 = m.find() ? m.group(1) : n;
            // Each segment gets a leading separator, and replaceFirst then removes the first one.
            result.append(split + s1);
        }
        return result.toString().replaceFirst(split, "");
    }

    /**
     * Creates one BusChangeInfo per route plan: the full transfer text from field 1, a shortened
     * form for display, the distance parsed as a double from field 2, and the link from field 3.
     */
    public static Vector<BusChangeInfo> getREQ_BUSCHANGE(String data) {
        try {
            String[] infos = data.split("\\|");
            int state = Integer.parseInt(infos[2]);
            int numOfdata = Integer.parseInt(infos[5]);
            if (state > 0) {
                Vector<BusChangeInfo> vBusChange = new Vector<BusChangeInfo>();
                int startIndex = 5 + numOfdata;
                for (int i = 0; i < state; i++) {
                    BusChangeInfo bus = new BusChangeInfo();
                    bus.setTransferInfo(infos[startIndex + 1]);

                    String shortName = getShortName(bus.getTransferInfo(),
                            "->");
                    bus.setShortInfo(shortName.replaceAll(
                            "->", "→"));
                    // The transfer count is the number of legs minus one; for example "K1->K2->K3"
                    // counts 2.
                    bus.setTransferNum(shortName.split("->").length - 1);

                    bus.setDistance(Double
                            .parseDouble(infos[startIndex + 2]));
                    bus.setLink(infos[startIndex + 3]);
                    vBusChange.add(bus);
                    startIndex += numOfdata;
                }
                return vBusChange;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Completes the given bus object with step texts, per-step points, leg polylines and a link,
     * and returns it. bus must already have origin and destination POIs, since their points
     * bracket the step coordinates. Any failure, including a mismatch between steps and legs,
     * makes the method return null.
     */
    public static BusChangeInfo getREQ_BUSCHANGE_DETAIL(String data,
                                                        BusChangeInfo bus) {
        try {
            String[] infos = data.split("\\|");
            int state = Integer.parseInt(infos[2]);
            int numOfdata = Integer.parseInt(infos[5]);
            if (state > 0) {
                int startIndex = 5 + numOfdata;
                Vector<String> stepInfo = new Vector<String>();
                // Both ASCII and full-width commas are removed, so the commas inserted below are
                // the only ones in each step.
                String detail = infos[startIndex + 1].replaceAll(",", "")
                        .replaceAll("，", "");

                // Group 1 is the text before a boarding word, groups 2-3 the boarding phrase,
                // groups 4-7 the ride up to the stop, group 8 the alighting or transfer word, and
                // group 9 the rest.
                Pattern pattern = Pattern
                        .compile("^(.*?)(乘坐|换乘)(.*?)(坐)(.*?)(在)(.*?)(下车|换乘)(.*?)$");
                Matcher m = pattern.matcher(detail);
                // Each pass emits up to three steps and then re-matches the remainder.
                while (m.find()) {
                    // The first '在' is replaced by ',至'; if the text began with it, the leading
                    // comma is then dropped.
                    String next = m.group(1).replaceFirst("在", ",至");
                    if (next.length() > 0) {
                        if (next.startsWith(",")) {
                            next = next.replaceFirst(",", "");
                        }
                        stepInfo.add(next);
                    }

                    next = m.group(2) + m.group(3);
                    if (next.length() > 0) {
                        stepInfo.add(next);
                    }

                    next = m.group(4) + m.group(5) + m.group(6) + m.group(7);
                    next = next.replaceFirst("在", ",至");
                    if (next.length() > 0) {
                        if (next.startsWith(",")) {
                            next = next.replaceFirst(",", "");
                        }
                        stepInfo.add(next);
                    }

                    // A transfer word stays in front of the remainder so the next pass sees it in
                    // group 2; after an alighting word, only the text that follows carries on.
                    next = m.group(8);
                    if (next.equals("换乘")) {
                        next += m.group(9);
                    } else {
                        next = m.group(9);
                    }

                    // A remainder that still matches restarts the loop on a fresh matcher, because
                    // the matcher just used by find would otherwise search past its match. A
                    // remainder that no longer matches is stored as the final step.
                    m = pattern.matcher(next);
                    if (m.find()) {
                        m = pattern.matcher(next);
                        continue;
                    }
                    if (next.length() > 0) {
                        stepInfo.add(next);
                    }
                }                                                                                //将换乘步骤的文字信息存放至stepInfo中
                // stepLatlon is built so that entry i is the point for stepInfo entry i. It starts
                // with the origin; each leg adds its first point, that point again when the step
                // at that position starts with walking or '至', and then its last point; the
                // destination closes the list.
                Vector<Point> stepLatlon = new Vector<Point>();
                stepLatlon.add(bus.getOrig().getPoint());                                        //将起始点导入stepLatlon的向量中
                Vector<Vector<Point>> latlon = new Vector<Vector<Point>>();
                String[] latlons = infos[startIndex + 2].split("@");                                    //截取公交换乘详情路线坐标,数据格式为 用@分割多段信息，用；分割每段的坐标点
                for (String ll : latlons) {                                            //添加各步骤对应的点坐标
                    Vector<Point> points = getPoints(ll);
                    latlon.add(points);
                    stepLatlon.add(points.elementAt(0));
                    // The step whose index the leg's first point just took decides whether that
                    // point is repeated for the following step.
                    String str = stepInfo.elementAt(stepLatlon.size() - 1);    //对应的换乘步骤信息
                    if (str.startsWith("步行") || str.startsWith("至")) {
                        stepLatlon.add(points.elementAt(0));
                    }
                    stepLatlon.add(points.elementAt(points.size() - 1));
                }
                bus.setLatlon(latlon);    //获取各路段点连线的坐标集合
                // The destination point becomes the last step's coordinate.
                stepLatlon.add(bus.getDecs().getPoint());

                Vector<POIObject> transferStep = new Vector<POIObject>();
                // Steps and points are paired by index; if stepLatlon is shorter than stepInfo,
                // elementAt throws and the method returns null.
                for (int i = 0; i < stepInfo.size(); i++) {
                    POIObject poi = new POIObject();
                    poi.setName(stepInfo.elementAt(i));
                    poi.setLon(stepLatlon.elementAt(i).x);
                    poi.setLat(stepLatlon.elementAt(i).y);
                    transferStep.add(poi);
                }
                bus.setTransferStep(transferStep);

                bus.setLink(infos[startIndex + 3]);
                return bus;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Parses 'lon,lat;dlon,dlat;...', where only the first pair is absolute and each later pair is
     * an offset from the previous point. Example: "100,200;5,-3;2,1" gives (100,200), (105,197),
     * (107,198). Every pair needs a comma and integer values, or an exception propagates.
     */
    private static Vector<Point> getPoints(String data) {
        Vector<Point> vPoints = new Vector<Point>();
        String[] latlons = data.split(";");
        for (int j = 0; j < latlons.length; j++) {
            String[] latlon = latlons[j].split(",");
            int lon = Integer.parseInt(latlon[0]);
            int lat = Integer.parseInt(latlon[1]);
            if (j == 0) {   // 第一个点为绝对坐标，之后的点为相对前一点的偏移量
                vPoints.add(new Point(lon, lat));
            } else {
                int prlon = vPoints.get(j - 1).x;
                int prlat = vPoints.get(j - 1).y;
                vPoints.add(new Point(lon + prlon, lat + prlat));
            }
        }
        return vPoints;
    }

    // 车辆服务
    public static Vector<ServiceInfo> getREQ_CALLCENTER_DETAIL(String data) {
        // Creates one ServiceInfo per record from fields 1, 2 and 4 to 13; field 3 is skipped.
        // Field 8 is a tariff table whose rows are split on ';' and columns on '@', stored in a
        // three-column array.
        try {
            String[] infos = data.split("\\|");
            int state = Integer.parseInt(infos[2]);
            int numOfdata = Integer.parseInt(infos[5]);
            if (state > 0) {
                Vector<ServiceInfo> vService = new Vector<ServiceInfo>();
                int startIndex = 5 + numOfdata;
                for (int i = 0; i < state; i++) {
                    ServiceInfo service = new ServiceInfo();
                    service.setId(infos[startIndex + 1]);
                    service.setName(infos[startIndex + 2]);
                    service.setServiceType(infos[startIndex + 4]);
                    service.setPhoneNum(infos[startIndex + 5]);
                    service.setIntroduction(infos[startIndex + 6]);
                    service.setRates(infos[startIndex + 7]);
                    String[] rates = infos[startIndex + 8].split(";");
                    // Rows with fewer than three parts leave null cells; a row with more than
                    // three makes s[j][k] throw, and the whole list becomes null.
                    String[][] s = new String[rates.length][3];
                    for (int j = 0; j < rates.length; j++) {
                        String[] parts = rates[j].split("@");
                        for (int k = 0; k < parts.length; k++) {
                            s[j][k] = parts[k];
                        }
                    }
                    service.setTariffRate(s);
                    service.setCompetence(infos[startIndex + 9]);
                    service.setType(infos[startIndex + 10]);
                    service.setSendPosition(infos[startIndex + 11]);
                    service.setGetPosition(infos[startIndex + 12]);
                    service.setCompetenceType(infos[startIndex + 13]);
                    vService.addElement(service);
                    startIndex += numOfdata;
                }
                if (vService.isEmpty())
                    return null;
                return vService;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the integer in field 2 of the last record. It returns 1 when the count is zero or
     * negative and when anything fails, so a caller cannot tell those cases from a server value of
     * 1.
     */
    public static int getREQ_CALLCENTER_UPLOAD(String data) {
        try {
            String[] infos = data.split("\\|");
            int state = Integer.parseInt(infos[2]);
            int numOfdata = Integer.parseInt(infos[5]);
            if (state > 0) {
                int competence = 1;
                int startIndex = 5 + numOfdata;
                for (int i = 0; i < state; i++) {
                    competence = Integer.parseInt(infos[startIndex + 2]);
                    startIndex += numOfdata;
                }
                return competence;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * Unlike the other parsers, this one requires no positive count, and zero records yields an
     * empty vector. For every record, field 3 holds ';'-separated 'lon,lat@name' via points and
     * field 4 one such destination. All of them go into one flat vector: each record's via points,
     * followed by its destination.
     */
    public static Vector<POIObject> getREQ_CALLCENTER_GETPOSITION(String data) {
        try {
            String[] infos = data.split("\\|");
            int state = Integer.parseInt(infos[2]);
            int numOfdata = Integer.parseInt(infos[5]);
            Vector<POIObject> vPois = new Vector<POIObject>();
            int startIndex = 5 + numOfdata;
            for (int i = 0; i < state; i++) {
                String[] via = infos[startIndex + 3].trim().split(";");
                for (int j = 0; j < via.length; j++) {
                    String[] info = via[j].split("@");
                    // Entries without exactly one '@' are skipped silently, and so is a malformed
                    // destination.
                    if (info.length == 2) {
                        POIObject viaPoi = new POIObject();
                        String[] latlon = info[0].split(",");
                        viaPoi.setLon(getLocationNum(latlon[0]));
                        viaPoi.setLat(getLocationNum(latlon[1]));
                        viaPoi.setName(info[1]);
                        vPois.add(viaPoi);
                    }
                }
                POIObject decsPoi = new POIObject();
                String[] decs = infos[startIndex + 4].trim().split("@");
                if (decs.length == 2) {
                    String[] latlon = decs[0].split(",");
                    decsPoi.setLon(getLocationNum(latlon[0]));
                    decsPoi.setLat(getLocationNum(latlon[1]));
                    decsPoi.setName(decs[1]);
                    vPois.add(decsPoi);
                }
                startIndex += numOfdata;
            }
            return vPois;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies fields 5, 6 and 7 onto one ServiceInfo; later records overwrite earlier ones.
     */
    public static ServiceInfo getREQ_CALLCENTER_UPDATESERVICE(String data) {
        try {
            String[] infos = data.split("\\|");
            int state = Integer.parseInt(infos[2]);
            int numOfdata = Integer.parseInt(infos[5]);
            if (state > 0) {
                ServiceInfo service = new ServiceInfo();
                int startIndex = 5 + numOfdata;
                for (int i = 0; i < state; i++) {
                    service.setCompetence(infos[startIndex + 5]);
                    service.setRates(infos[startIndex + 6]);
                    service.setCompetenceType(infos[startIndex + 7]);
                    startIndex += numOfdata;
                }
                return service;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uses the same record layout as the POI detail parser, but field 7 is required here: a
     * seven-field record throws and the whole result is null.
     */
    public static Vector<POIObject> getREQ_CONTACTS_SEARCH(String data) {
        try {
            String[] infos = data.split("\\|");
            int state = Integer.parseInt(infos[2]);
            int numOfdata = Integer.parseInt(infos[5]);
            if (state > 0) {
                Vector<POIObject> pois = new Vector<POIObject>();
                int startIndex = 5 + numOfdata;
                for (int i = 0; i < state; i++) {
                    POIObject poi = new POIObject();
                    poi.setName(infos[startIndex + 1]);
                    poi.setType(10000);
                    poi.setTypeName(infos[startIndex + 2]);
                    poi.setAddress(infos[startIndex + 3]);
                    poi.setPhone(infos[startIndex + 4]);

                    poi.setDetail(infos[startIndex + 5]);

                    String location = infos[startIndex + 6];
                    int d = location.indexOf(",");
                    poi.setLon(getLocationNum(location.substring(0, d)));

                    poi.setLat(getLocationNum(location.substring(d + 1)));
                    poi.setLink(infos[startIndex + 7]);
                    pois.addElement(poi);
                    startIndex += numOfdata;
                }
                return pois;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds station search results: name from field 1, substituted coordinates from field 3, and
     * an address that combines field 4 with field 2 and text_routes. Example: field 4 "A", field 2
     * "3" and text_routes " lines" give "A(3 lines)". The SearchResult count is the header count,
     * state.
     */
    public static SearchResult getREQ_POI_STATION(String data,
                                                  String text_routes) {
        try {
            String[] infos = data.split("\\|");
            int state = Integer.parseInt(infos[2]);
            int numOfdata = Integer.parseInt(infos[5]);
            if (state > 0) {
                Vector<POIObject> pois = new Vector<POIObject>();
                int startIndex = 5 + numOfdata;
                for (int i = 0; i < state; i++) {
                    POIObject poi = new POIObject();
                    poi.setName(infos[startIndex + 1]);
                    String location = infos[startIndex + 3];
                    int d = location.indexOf(",");
                    poi.setLon(getLocationNum(location.substring(0, d)));
                    poi.setLat(getLocationNum(location.substring(d + 1)));
                    poi.setAddress(infos[startIndex + 4] + "("
                            + infos[startIndex + 2] + text_routes + ")");
                    poi.setLink(infos[startIndex + 5]);
                    pois.addElement(poi);
                    startIndex += numOfdata;
                }
                return new SearchResult(state, pois);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Keeps only the name in field 1 of each record.
     */
    public static Vector<POIObject> getREQ_POI_STATION_DETAIL(String data) {
        try {
            String[] infos = data.split("\\|");
            int state = Integer.parseInt(infos[2]);
            int numOfdata = Integer.parseInt(infos[5]);
            if (state > 0) {
                Vector<POIObject> pois = new Vector<POIObject>();
                int startIndex = 5 + numOfdata;
                for (int i = 0; i < state; i++) {
                    POIObject poi = new POIObject();
                    poi.setName(infos[startIndex + 1]);
                    pois.addElement(poi);
                    startIndex += numOfdata;
                }
                return pois;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads name, address, phone, coordinates and link from fields 1, 3, 4, 6 and 7; fields 2 and
     * 5 are not read. A blank address is replaced by the placeholder text "暂无".
     */
    public static SearchResult getREQ_POILIST(String data) {
        try {
            String[] infos = data.split("\\|");
            int state = Integer.parseInt(infos[2]);
            int numOfdata = Integer.parseInt(infos[5]);
            if (state > 0) {
                Vector<POIObject> pois = new Vector<POIObject>();
                int startIndex = 5 + numOfdata;
                for (int i = 0; i < state; i++) {
                    POIObject poi = new POIObject();
                    poi.setName(infos[startIndex + 1]);
                    String addr = infos[startIndex + 3];
                    if (addr.trim().length() == 0)
                        addr = "暂无";
                    poi.setAddress(addr);
                    poi.setPhone(infos[startIndex + 4]);

                    String location = infos[startIndex + 6];
                    int d = location.indexOf(",");
                    poi.setLon(getLocationNum(location.substring(0, d)));
                    poi.setLat(getLocationNum(location.substring(d + 1)));
                    poi.setLink(infos[startIndex + 7]);
                    pois.addElement(poi);
                    startIndex += numOfdata;
                }
                return new SearchResult(state, pois);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
