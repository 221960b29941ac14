/*
 * Reads this app's own package info through BotManager's context. It returns the version code as a
 * number or as a string, and the version name; each falls back to a default if the package lookup
 * fails. BotManager.initSDK must have run first.
 */
package com.baidu.duer.child.mediaplayer.bot;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class VersionUtils {
    public static int getIntegerVersionCode() {
        PackageManager packageManager = BotManager.getInstance().getContext().getPackageManager();
        int version = 0;     //版本号
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(BotManager.getInstance().getContext().getPackageName(), 0);
            version = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }
    public static String getVersionCode() {
        PackageManager packageManager = BotManager.getInstance().getContext().getPackageManager();
        String versionCode = "";     //版本号
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(BotManager.getInstance().getContext().getPackageName(), 0);
            // Appending to the empty string turns the code into text, e.g. 153 becomes "153"; on
            // failure "" is returned.
            versionCode += packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionCode;
    }
    public static String getVersionName() {
        // Returned unchanged if the package lookup fails.
        String versionName = "unknown";
        PackageManager packageManager = BotManager.getInstance().getContext().getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(BotManager.getInstance().getContext().getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }
}
