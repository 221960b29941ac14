/*
 * Static helpers for process exit and device information. Version numbers are taken from dotted
 * version strings, and system properties are read through reflection on the platform's
 * SystemProperties class, which getSystemVersion and isX10 both rely on.
 */
package com.baidu.duer.child.mediaplayer.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.app.base.util.core.Logger;

import java.lang.reflect.Method;

public final class AppUtils {

    private static final String TAG = "AppUtils";

    public static void exitApp() {
        System.exit(0);
    }

    public static String getPatchVersion() {
        try {
            String versionName = "1.5.3";
            Logger.i("getPatchVersion versionName:" + versionName);
            String[] version = versionName.split("\\.");
            // Returns the text after the last dot of the fixed version name, for example "a.b.c"
            // gives "c"; "0" is returned only if this throws.
            return version[version.length - 1];
        } catch (Exception e) {
            Logger.i("getPatchVersion fail, e:" + e.getMessage());
        }
        return "0";
    }

    /**
     * 获取系统版本号
     *
     * @param context context
     * @return 系统版本
     */
    public static int getSystemVersion(Context context) {
        try {
            // Falls back to the version name of the launcher package when the property is empty.
            String firmwareVersion = getProperty("ro.ota.build.version");
            if (TextUtils.isEmpty(firmwareVersion)) {
                PackageManager pm = context.getPackageManager();
                PackageInfo pi = pm.getPackageInfo("com.baidu.launcher", 0);
                firmwareVersion = pi.versionName;
            }

            if (TextUtils.isEmpty(firmwareVersion)) {
                return 0;
            }

            String[] split = firmwareVersion.split("\\.");
            if (split.length < 2) {
                return 0;
            }
            // Uses the second dotted field, for example "1.46.2" gives 46; fewer than two fields,
            // an empty value or a non-numeric field (via the catch) give 0.
            return Integer.parseInt(split[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    public static boolean isSupportPermission(Context context) {
        // True only when the second version field is 46 or higher; any lookup failure yields 0 and
        // therefore false.
        return getSystemVersion(context) >= 46;
    }

    /**
     * 反射方式获取系统属性
     */
    public static String getProperty(String property) {
        try {
            Class<?> spClz = Class.forName("android.os.SystemProperties");
            Method method = spClz.getDeclaredMethod("get", String.class);
            // The static get(String) method is invoked with the class object as receiver; any
            // reflection failure is logged and turns into an empty string.
            String value = (String) method.invoke(spClz, property);
            Logger.i("AppUtils", property + " = " + value);
            return value;
        } catch (Exception e) {
            Logger.e("AppUtils", e.getMessage());
            return "";
        }
    }

    /**
     * 根据机型判断是否为X10
     */
    public static boolean isX10(Context context) {
        try {
            String model = getProperty("ro.product.model");
            // Case-insensitive match against two model strings; an empty property matches neither
            // and gives false.
            if (model.equalsIgnoreCase("XDH-22-A1") || model.equalsIgnoreCase("XDH-21-A1")) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
