/*
 * Builds a petInteractiveEvent report URL from a sorted map of query parameters.
 */
package com.baidu.duer.child.mediaplayer.utils;

import java.util.Iterator;
import java.util.TreeMap;

public class UrlUtils {
    //botId
    public static final String BOTID = "YOUR_BOT_ID";
    //基础Url
    public static final String BASE_API_URL = "dueros://" + BOTID + "/api";
    //基础互动事件上报Url
    public static final String BASE_REPORT_URL = "dueros://" + BOTID + "/petInteractiveEvent";
    //基础播放器日志上报Url
    public static final String BASE_PLAYER_REPORT_URL = "dueros://" + BOTID + "/api/logReport";
    //基础点击上报url
    public static final String BASE_PLAYER_CLICK_REPORT_URL = "dueros://" + BOTID + "/api/clickReport";

    /**
     * 拼装上报的url
     *
     * @return 返回拼装完成的url
     */
    public static String MakeReportLinkClickUrl(TreeMap<String, String> treeMap) {
        // TreeMap iterates keys in sorted order, so {b=2, a=1} gives BASE_REPORT_URL + "?a=1&b=2".
        // Values go in without encoding, and a null value becomes "null".
        StringBuffer sb = new StringBuffer();
        Iterator<String> keyIterator = treeMap.keySet().iterator();
        while (keyIterator.hasNext()) {
            String key = keyIterator.next();
            sb.append(key + "=" + treeMap.get(key) + "&");
        }
        String result = sb.toString();
        // Trims the trailing "&"; an empty map leaves an empty string, and substring(0, -1) then
        // throws StringIndexOutOfBoundsException.
        return BASE_REPORT_URL + "?" + result.substring(0, result.length() - 1);
    }
}
