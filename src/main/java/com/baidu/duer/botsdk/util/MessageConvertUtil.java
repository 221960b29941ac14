/*
 * Converts between Android Message objects and the string maps exchanged with the server. Packing
 * turns the Message's Bundle data into one JSON string keyed by the decimal what code. Unpacking
 * parses each JSON value and stores the resulting object whole in a new Bundle under message_map.
 */
package com.baidu.duer.botsdk.util;

import android.os.Bundle;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.duer.bot.directive.payload.JsonUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MessageConvertUtil {

    /**
     * 将Bundle对象转换为字典对象
     * @param bundle
     * @return Map<String, Object>
     */
    public static Map<String, Object> bundleToMap(Bundle bundle) {
        Map<String, Object> bundleMap = new HashMap<String, Object>();
        for (String key : bundle.keySet()){
            bundleMap.put(key, bundle.get(key));
        }
        return bundleMap;
    }

    public static Map<String, String> packMessageToMap(Message message) {
        Map<String, Object> bundleMap = bundleToMap(message.getData());
        Map<String, String> serverMessageMap = new HashMap<>();
        // For example, what 3 with data {a=1} becomes the map {"3": "{\"a\":1}"}.
        serverMessageMap.put(message.what + "", JsonUtil.toJson(bundleMap));
        return serverMessageMap;
    }

    public static Message unpackMapToMessage(Map<String, String> serverMessageMap) {
        // A null or empty map yields a null Message instead of an empty one.
        if (serverMessageMap == null || serverMessageMap.isEmpty()) {
            return null;
        }
        Message message = new Message();
        Iterator<String> iterator = serverMessageMap.keySet().iterator();
        // Each pass overwrites what and data on the same Message, so with several keys only the
        // one iterated last remains. A non-numeric key makes Integer.valueOf throw
        // NumberFormatException.
        while (iterator.hasNext()) {
            String key = iterator.next();
            JSONObject msgObject = JSON.parseObject(serverMessageMap.get(key));
            Bundle bundle = new Bundle();
            // The parsed object is stored as one Serializable value rather than spread into
            // separate Bundle keys.
            bundle.putSerializable("message_map", msgObject);
            message.what = Integer.valueOf(key);
            message.setData(bundle);
        }
        return message;
    }
}
