package com.baidu.duer.botsdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class ApplicationUtil {

    /**
     * The app's user-visible label, or null when it can't be read.
     */
    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        // String.valueOf would turn a null label into the text "null", not null.
        return info == null ? null : String.valueOf(info.loadLabel(context.getPackageManager()));
    }
}
