/*
 * Sends a search request through MapHttpHandler and turns the reply into result objects for a
 * SearcherListener. getDataFromNet picks the cache policy from the data type code, registers a
 * response handler, then starts the request. When the reply arrives, the body is decoded as UTF-8
 * text, and the same code selects which DataAnalysis parser runs; the parsed object goes to the
 * listener along with the code and the HTTP status. Route planning (code 200) instead parses the
 * raw bytes with getDriverResult, using the origin, destination and type given to the
 * nine-argument constructor.
 */
package com.ellaza.android.search.net;

import android.content.Context;
import android.graphics.Point;

import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.search.SearcherListener;
import com.ellaza.android.search.bus.BusLineObject;
import com.ellaza.android.search.bus.TransferObject;
import com.ellaza.android.search.comment.CommentObject;
import com.ellaza.android.search.geocode.InverseGecodeObject;
import com.ellaza.android.search.poi.InfoTypeObject;
import com.ellaza.android.search.poi.POIObject;
import com.ellaza.android.search.route.RouteInfo;
import com.ellaza.android.search.route.RouteObject;
import com.ellaza.android.search.util.ByteArrayUtil;
import com.ellaza.android.search.util.DataAnalysis;
import com.ellaza.android.search.util.Tools;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HttpGetResult {

    private SearcherListener searcherListener;

    /**
     * Origin and destination coordinates, names and type are set only by the nine-argument
     * constructor. With the two-argument one they stay 0 or null, and getDriverResult receives
     * those values for code 200.
     */
    private int origLat;

    private int origLon;

    private int destLat;

    private int destLon;

    String origName;

    String destName;

    /**
     * Passed to getDriverResult as its tab argument; the value 3 switches segment text from
     * driving to walking wording.
     */
    private int type;
    private Context context;

    /**
     * Enough for every code except 200, which would read the route fields left at their defaults
     * here.
     */
    public HttpGetResult(SearcherListener searcherListener, Context context) {
        this.context = context;
        this.searcherListener = searcherListener;
    }

    public HttpGetResult(SearcherListener searcherListener, String origName,
            String destName, int origLat, int origLon, int destLat, int destLon,
            int type, Context context) {
        this.searcherListener = searcherListener;
        this.origName = origName;
        this.destName = destName;
        this.origLat = origLat;
        this.origLon = origLon;
        this.destLat = destLat;
        this.destLon = destLon;
        this.type = type;
        this.context = context;
    }

    /**
     * 请求数据
     * 
     * @param url URL请求地址
     * @param dataType 请求数据的业务类型，用于分析数据
     */
    public void getDataFromNet(String url, final int dataType, String origName,
            String destName) {
        // A new handler is created for each call, and it is configured fully before execute at the
        // end of this method.
        MapHttpHandler httpHandler = new MapHttpHandler(context);
        httpHandler.setRequest(url, HttpHandler.HttpRequestType.POST);
        // Codes 202 and 209 bypass the cache, so comment lists and a POI's comment count and score
        // are requested each time; every other code may be served from a one-day cache.
        if (dataType == 202
                || dataType == 209) {
            httpHandler.setCache(false, HttpHandler.CacheType.NOCACHE);
        } else {
            httpHandler.setCache(true, HttpHandler.CacheType.ONE_DAY);
        }
        httpHandler.setGzip(true);
        httpHandler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
            @Override
            public void onResponse(int responseCode, String responseStatusLine,
                    byte[] result) {
                // A null body or a decoding failure leaves data empty, and for the text codes that
                // empty string is still passed to the parser.
                String data = "";
                if (result != null) {
                    try {
                        data = new String(result, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                // Each code maps to one DataAnalysis parser and one listener call; a code with no
                // matching case produces no callback at all.
                switch (dataType) {
                // 搜索单个POI通过nid
                case 0:
                {
                    // Line breaks are removed before parsing for codes 0, 1 and 2 only; the other
                    // text codes get the body as received.
                    String data_id=data;
                    if (data_id.indexOf("\n")!=-1){
                        data_id = data_id.replaceAll("\n", "");
                    }
                    POIObject poi = DataAnalysis.getPoiByNid(data_id);
                    searcherListener.onResult(poi, dataType, responseCode);
                    break;
                }
                
                // 搜索关键字
                case 1:
                {
                    String data_key=data;
                    if (data_key.indexOf("\n")!=-1){
                        data_key = data_key.replaceAll("\n", "");
                    }
                    List<POIObject> searchPoiList = DataAnalysis.getPoiByKeyword(data_key);
                    searcherListener.onResult(searchPoiList, dataType, responseCode);
                    break;
                }
                
                // 周边搜索
                case 2:
                {
                    String data_near=data;
                    if (data_near.indexOf("\n")!=-1){
                        data_near = data_near.replaceAll("\n", "");
                    }
                    // Nearby search reuses the keyword parser, so its reply is read the same way
                    // as a keyword search.
                    List<POIObject> nearList = DataAnalysis.getPoiByKeyword(data_near);
                    searcherListener.onResult(nearList, dataType, responseCode);
                    break;
                }
                // 搜索后的Label
                case 3:
                {
                    String data_label=data;
                    POIObject poiLabel = DataAnalysis.getPoiByLabel(data_label);
                    searcherListener.onResult(poiLabel, dataType, responseCode);
                    break;
                }
                // 驾车路径规划
                case 200:
                    // Route planning parses the raw bytes rather than the text. A null body sends
                    // null to the listener, and so does any parse failure, since getDriverResult
                    // then returns null.
                    if (result != null) {
                        // This uses the names stored by the constructor, not the origName and
                        // destName parameters of this method, which only code 104 uses.
                        RouteObject routeObject = getDriverResult(result,
                                HttpGetResult.this.origName, HttpGetResult.this.destName, origLat,
                                origLon, destLat, destLon,
                                type);
                        searcherListener.onResult(routeObject, dataType,
                                responseCode);
                    }else{
                        searcherListener.onResult(null, dataType,
                                responseCode);
                    }
                    break;
                // 反地址解析
                case 201:
                {
                    String data_inverse_geocode = data;
                    InverseGecodeObject inverseGeocode = DataAnalysis
                            .getInverseGeocode(data_inverse_geocode);
                    searcherListener.onResult(inverseGeocode, dataType,
                            responseCode);
                    break;
                }
                // 公交路径规划
                case 100:
                {
                    String data_transferList=data;
                    List<TransferObject> transferList = DataAnalysis
                            .getBusTransfer(data_transferList);
                    searcherListener.onResult(transferList, dataType,
                            responseCode);
                    break;
                }
                // 公交车线路搜索
                case 101:
                {
                    String data_bus_line=data;
                    List<BusLineObject> busline = DataAnalysis
                            .getLineByKeyword(data_bus_line);
                    searcherListener.onResult(busline, dataType, responseCode);
                    break;

                }
                // 公交车线路详情
                case 102:
                {
                    String data_line_detail=data;
                    BusLineObject buslineDetail = DataAnalysis
                            .getLineDetailByLine(data_line_detail);
                    searcherListener.onResult(buslineDetail, dataType,
                            responseCode);
                    break;

                }
                // 公交站点搜索
                case 103:
                {
                    String data_station_by_key=data;
                    List<POIObject> searchStationList = DataAnalysis
                            .getStationByKeyword(data_station_by_key);
                    searcherListener.onResult(searchStationList, dataType,
                            responseCode);
                    break;
                }
                // 公交换乘详情
                case 104:
                {
                    String data_bus_detail=data;
                    // Here origName and destName are the method parameters, not the fields used by
                    // code 200.
                    RouteObject busDetail = DataAnalysis.getTransferDetail(data_bus_detail, origName, destName);
                    searcherListener.onResult(busDetail, dataType,
                            responseCode);
                    break;

                }

                // 获取评论内容
                case 202:
                {
                    String data_comment=data;
                    List<CommentObject> commentList = DataAnalysis
                            .getCommentList(data_comment);
                    searcherListener.onResult(commentList, dataType,
                            responseCode);
                    break;

                }

                // 添加评论
                case 203:
                {
                    String data_add_comment=data;
                    CommentObject comment = DataAnalysis.addComment(data_add_comment);

                    searcherListener.onResult(comment, dataType, responseCode);
                    break;
                }

                // 获取信息分类
                case 204:
                {
                    String data_infotype=data;
                    List<InfoTypeObject> infotypeList = DataAnalysis.getInfoTypeList(data_infotype);
                    searcherListener.onResult(infotypeList, dataType, responseCode);
                    break;
                }

                // 获取常用POI词条
                case 205:
                {
                    String data_poikeyword_hm=data;
                    HashMap<String, String> poikeywordHm = DataAnalysis.getCommonPoiKeyword(data_poikeyword_hm);
                    searcherListener.onResult(poikeywordHm, dataType, responseCode);
                    break;
                }
                // 站点检索站点
                case 206:
                {
                    String data_find_station=data;
                    List<POIObject> findStatioinList = DataAnalysis.getStations(data_find_station);
                    searcherListener.onResult(findStatioinList, dataType, responseCode);
                    break;
                }
                // 通过站点获取线路
                case 207:
                {
                    String data_line_list=data;
                    List<BusLineObject> lineList = DataAnalysis.getLineByStation(data_line_list);
                    searcherListener.onResult(lineList, dataType, responseCode);
                    break;
                }
                // 通过线路获取站点
                case 208:
                {
                    String data_station_list=data;
                    List<POIObject> stationList = DataAnalysis.getStationByLine(data_station_list);
                    searcherListener.onResult(stationList, dataType, responseCode);
                    break;
                }
                // 单个POI评论数及分数
                case 209:
                {
                    String data_comment_count_and_cent=data;
                    CommentObject commentInfo= DataAnalysis.getCommentByNid(data_comment_count_and_cent);
                    searcherListener.onResult(commentInfo, dataType, responseCode);
                    break;
                }

                }

            }
        });
        // Starts the request once the URL, cache, gzip and listener are configured; results arrive
        // only through the listener.
        httpHandler.execute();
    }

    /**
     * 获取驾车视图路线解析
     * 
     * @param dataBuffer 服务器返回的路线数据
     * @return 解析失败时返回null
     */
    public static RouteObject getDriverResult(byte[] dataBuffer,
            String origName, String destName, int origLat, int origLon,
            int destLat, int destLon, int tab) {
        // Reads a binary route reply with a running offset. Any exception, such as an index past
        // the end of a short buffer, lands in the catch and makes the method return null instead
        // of a partly filled object.
        RouteObject mRouteDetail = null;
        try {
            mRouteDetail = new RouteObject();
            int allDis, allTime, centerLat, centerLon;
            int curRoadNameLen, nextRoadNamelen;
            int offset = 0;
            String curRoadName, nextRoadName;

            byte[] tmp4Bytes = new byte[4];
            byte[] tmp2Bytes = new byte[2];

            // The header bytes before the multiplier are skipped unread; routeCode is one signed
            // byte that later scales every point delta.
            offset = offset + 1 + 1 + 4
                    + 1;
            int routeCode = dataBuffer[offset];
            // Three more bytes are skipped, then the total distance and total time follow as
            // 4-byte integers decoded by ByteArrayUtil.
            offset = offset + 1 + 1 + 1;
            System.arraycopy(dataBuffer, offset, tmp4Bytes, 0, 4);
            offset += 4;
            allDis = ByteArrayUtil.toInt(tmp4Bytes, 0, 4);

            System.arraycopy(dataBuffer, offset, tmp4Bytes, 0, 4);
            offset += 4;
            allTime = ByteArrayUtil.toInt(tmp4Bytes, 0, 4);

            // Eight bytes are skipped before the map center, which is read as latitude then
            // longitude.
            offset = offset + 4 + 4;
            System.arraycopy(dataBuffer, offset, tmp4Bytes, 0, 4);
            offset += 4;
            centerLat = ByteArrayUtil.toInt(tmp4Bytes, 0, 4);
            System.arraycopy(dataBuffer, offset, tmp4Bytes, 0, 4);
            offset += 4;
            centerLon = ByteArrayUtil.toInt(tmp4Bytes, 0, 4);
            // The stored zoom byte is one above the level kept, so a byte of 12 gives zoomLevel
            // 11.
            int zoomLevel = dataBuffer[offset] - 1;
            offset += 1;

            System.arraycopy(dataBuffer, offset, tmp2Bytes, 0, 2);
            offset += 2;
            // routeNum is a 2-byte count of segments, and each segment starts with its own 2-byte
            // size.
            int routeNum = ByteArrayUtil.toInt(tmp2Bytes, 0, 2);
            List<RouteObject.SegInfo> lSegInfos = new ArrayList<RouteObject.SegInfo>();
            ArrayList<Point> linePaths = new ArrayList<Point>();
            // 红色标注较眼点
            List<String> mRedPOIs = new ArrayList<String>();
            for (int i = 0; i < routeNum; i++) {
                int dataSize, routeDis, routeTime, msgType, startHeading, turnType, ptNum;
                String curRoad, nextRoad;
                System.arraycopy(dataBuffer, offset, tmp2Bytes, 0,
                        2);
                offset += 2;
                // Segment fields are read through tmpOffset so that offset can jump by dataSize at
                // the end, skipping any bytes this parser does not read. dataSize counts from just
                // after the size field.
                dataSize = ByteArrayUtil.toInt(tmp2Bytes, 0, 2);
                int tmpOffset = offset;
                System.arraycopy(dataBuffer, tmpOffset, tmp4Bytes, 0,
                        4);
                tmpOffset += 4;
                routeDis = ByteArrayUtil.toInt(tmp4Bytes, 0, 4);
                System.arraycopy(dataBuffer, tmpOffset, tmp4Bytes, 0,
                        4);
                tmpOffset += 4;
                routeTime = ByteArrayUtil.toInt(tmp4Bytes, 0, 4);
                // Eight unread bytes follow the time.
                tmpOffset = tmpOffset + 4 + 4;

                // msgType, startHeading and turnType are single signed bytes used directly as
                // indexes into RouteInfo tables. A negative or too-large value throws, and the
                // whole parse then returns null.
                msgType = dataBuffer[tmpOffset];
                tmpOffset += 1;
                startHeading = dataBuffer[tmpOffset];
                tmpOffset = tmpOffset + 1 + 1;
                turnType = dataBuffer[tmpOffset];
                tmpOffset = tmpOffset + 1 + 4
                        + 4;

                // Road names are prefixed by a one-byte signed length. A length above 127 reads as
                // negative, so the array allocation throws and the parse ends with null.
                curRoadNameLen = dataBuffer[tmpOffset];
                tmpOffset++;
                byte[] curRoadBytes = new byte[curRoadNameLen];// 存放路名信息字节数组
                System.arraycopy(dataBuffer, tmpOffset, curRoadBytes, 0,
                        curRoadNameLen);
                tmpOffset += curRoadNameLen;
                curRoadName = new String(curRoadBytes, "utf-8"); // 路名信息utf-8

                nextRoadNamelen = dataBuffer[tmpOffset];
                tmpOffset++;
                byte[] nextRoadBytes = new byte[nextRoadNamelen];// 存放路名信息字节数组
                System.arraycopy(dataBuffer, tmpOffset, nextRoadBytes, 0,
                        nextRoadNamelen);
                tmpOffset += nextRoadNamelen;
                nextRoadName = new String(nextRoadBytes, "utf-8"); // 路名信息utf-8
                StringBuffer sb = new StringBuffer();
                // Only the first segment states the starting road and heading; later segments
                // begin with the travel word. For example, a first segment yields 沿 + road + 向 +
                // heading + 行驶 + distance + 请 + turn + message.
                if (i == 0) {
                    if (curRoadName != null && !"".equals(curRoadName)) {
                        sb.append("沿").append(curRoadName);
                    }
                    sb.append("向").append(RouteInfo.getHeading(startHeading));
                }
                String type = "行驶";
                // tab 3 selects walking wording; any other value keeps the driving wording.
                if (tab == 3) {
                    type = "步行";
                }
                type = String.valueOf(type);
                sb.append(type
                        + Tools.formatKM(routeDis));
                // 类型为3时不添加转向提示
                if (msgType != 0x03) {
                    sb.append("请").append(RouteInfo.mTurnType[turnType]);
                }

                String routeMsg = RouteInfo.mMsgType[msgType];
                // When the message is the enter text, it is followed by the next road name, and
                // both are dropped if that name is empty; any other message is appended on its
                // own.
                if ("进入".equals(routeMsg)) {
                    // 下一条路名不为空时才显示
                    if (nextRoadName != null && !"".equals(nextRoadName)) {
                        routeMsg = String.valueOf(routeMsg);
                        sb.append(routeMsg + nextRoadName);
                    }
                } else {
                    sb.append(RouteInfo.mMsgType[msgType]);
                }

                // The first segment contributes both its current and next road names, and each
                // later segment only its next one; empty names are skipped.
                if (i == 0) {
                    if (!"".equals(curRoadName)) {
                        mRedPOIs.add(curRoadName);
                    }
                    if (!"".equals(nextRoadName)) {
                        mRedPOIs.add(nextRoadName);
                    }
                } else {
                    if (!"".equals(nextRoadName)) {
                        mRedPOIs.add(nextRoadName);
                    }
                }
                System.arraycopy(dataBuffer, tmpOffset, tmp2Bytes, 0,
                        2);
                tmpOffset += 2;
                // ptNum counts the segment's points. The first point is stored as a full 4-byte
                // longitude then latitude, and each following point as two signed bytes of change.
                ptNum = ByteArrayUtil.toInt(tmp2Bytes, 0, 2);

                System.arraycopy(dataBuffer, tmpOffset, tmp4Bytes, 0,
                        4);
                tmpOffset += 4;
                int lon0 = ByteArrayUtil.toInt(tmp4Bytes, 0, 4);
                System.arraycopy(dataBuffer, tmpOffset, tmp4Bytes, 0,
                        4);
                tmpOffset += 4;
                int lat0 = ByteArrayUtil.toInt(tmp4Bytes, 0, 4);
                Point ptLast = new Point(lon0, lat0);
                linePaths.add(ptLast);

                // Each delta byte is multiplied by routeCode and added to the previous point: with
                // routeCode 2, previous point (1000, 2000) and bytes 3 and -1 give (1006, 1998).
                // Every point, including each segment's first, is appended to the shared path.
                for (int j = 1; j < ptNum; j++) {
                    int lon = ptLast.x + dataBuffer[tmpOffset]
                            * routeCode;
                    int lat = ptLast.y + dataBuffer[tmpOffset + 1]
                            * routeCode;
                    Point ptCurr = new Point(lon, lat);
                    linePaths.add(ptCurr);
                    ptLast = ptCurr;
                    tmpOffset += 2;
                }
                // The segment's action point is its last decoded point, and its image comes from
                // the message and turn types.
                RouteObject.SegInfo segInfo = new RouteObject.SegInfo(RouteInfo
                        .getTurnImage(msgType, turnType), sb.toString());
                segInfo.setTime(routeTime);
                segInfo.setActPoint(ptLast);
                lSegInfos.add(segInfo);
                // Advancing from the segment start by dataSize keeps the next segment aligned even
                // if tmpOffset stopped short of the segment's end.
                offset = offset + dataSize;
            }

            // Points are built as (longitude, latitude), matching the order of the decoded path.
            Point startPt = new Point(origLon, origLat);
            Point endPt = new Point(destLon, destLat);

            // Start and end entries, with image codes 4 and 5 and the caller's names, wrap the
            // decoded segments, so the list holds routeNum + 2 entries.
            RouteObject.SegInfo segInfo = new RouteObject.SegInfo(4,
                    origName);
            segInfo.setActPoint(startPt);
            lSegInfos.add(0, segInfo);

            segInfo = new RouteObject.SegInfo(5, destName);
            segInfo.setActPoint(endPt);
            lSegInfos.add(segInfo);
            // The total distance is divided by 1000 as a double, so 12345 becomes 12.345.
            mRouteDetail.setDis((double) allDis / 1000);
            mRouteDetail.setTime(allTime);
            mRouteDetail.setSegInfos(lSegInfos);
            mRouteDetail.setLinePath(linePaths);
            mRouteDetail.setMZoomLevel(zoomLevel);
            mRouteDetail.setMLon(centerLon);
            mRouteDetail.setMLat(centerLat);
            mRouteDetail.setmRedPOIs(mRedPOIs);
        } catch (Exception e) {
            e.printStackTrace();
            mRouteDetail = null;
        }
        return mRouteDetail;
    }

}
