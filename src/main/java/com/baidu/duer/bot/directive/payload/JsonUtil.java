/*
 * Converts between JSON text and Java objects with fastjson, covering base64-wrapped JSON, raw
 * JSON, JSON arrays, files, and serialization of any object. Each method catches every exception,
 * prints its stack trace and returns null (an empty string for toJson). Callers must therefore
 * read null as either bad input or a failed conversion.
 */
package com.baidu.duer.bot.directive.payload;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONReader;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

public class JsonUtil {
    public static <T> T base64toObject(String base64, Class<T> clazz) {
        try {
            // The decoded bytes become a String in the platform default charset before parsing, so
            // non-ASCII JSON depends on that charset.
            byte[] decode = android.util.Base64.decode(base64, android.util.Base64.DEFAULT);
            return JSON.parseObject(new String(decode), clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static <T> T rawToPayload(String raw, Class<T> clazz) {
        try {
            Log.d("botsdk:", " raw is:" + raw + " clz:" + clazz);
            // Parsing into a generic JSONObject first lets the raw tree be logged before binding
            // to clazz; a null tree skips binding and falls through to return null.
            JSONObject jsonObject = JSON.parseObject(raw);
            Log.d("botsdk", "object" + jsonObject);
            if (jsonObject != null) {
                return JSON.toJavaObject(jsonObject, clazz);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public static <T> ArrayList<T> toArrayList(String jsonStr, Class<T> clazz) {
        try {
            // The unchecked cast still checks the runtime class against ArrayList inside the try,
            // so a list of another class ends as null rather than an exception.
            return (ArrayList<T>) JSON.parseArray(jsonStr, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String toJson(Object obj) {
        try {
            return JSON.toJSONString(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static <T> List<T> toList(String jsonStr, Class<T> clazz) {
        try {
            return JSON.parseArray(jsonStr, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static <T> T toObject(File file, Class<T> clazz) {
        // Try-with-resources closes the reader, and the FileReader under it, whether parsing
        // succeeds or fails.
        try (JSONReader jsonReader = new JSONReader(new FileReader(file))) {
            String jsonStr = jsonReader.readString();
            return JSON.parseObject(jsonStr, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static <T> T toObject(String jsonStr, Class<T> clazz) {
        try {
            return JSON.parseObject(jsonStr, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
