/*
 * Two static helpers: a click debouncer that shares one last-accepted click time across all
 * callers, and a check of whether two millisecond timestamps fall on the same calendar day.
 */
package com.baidu.duer.child.mediaplayer.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SystemUtils {
    /**
     * Example with interval 500: a click at 1000 returns false and becomes the new last click; one
     * at 1300 (diff 300) returns true and leaves it at 1000; one at 1600 (diff 600) returns false.
     * A zero or negative diff also counts as not fast.
     */
    public static synchronized boolean isFastDoubleClick(long interval) {
        long time = System.currentTimeMillis();
        long diff = time - lastClickTime;
        boolean flag = false;
        if (diff > 0 && diff < interval) {
            flag = true;
        } else {
            lastClickTime = time;
        }
        return flag;
    }

    private static long lastClickTime = 0;




    /**
     * Formatting and parsing back drops the milliseconds but keeps the day; any exception gives
     * false. Both days are judged in the default time zone.
     */
    public static boolean isSameDay(long lastTime, long currentTime) {
        try {
            Calendar pre = Calendar.getInstance();
            Calendar cur = Calendar.getInstance();
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
            Date date = sdf1.parse(sdf1.format(lastTime));
            Date date2 = sdf2.parse(sdf2.format(currentTime));
            pre.setTime(date);
            cur.setTime(date2);
            return isSameDay(pre, cur);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A null calendar gives false; otherwise era, year and day of year must all match.
     */
    private static boolean isSameDay(Calendar cal1, Calendar cal2) {
        if (cal1 != null && cal2 != null) {
            return cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) &&
                    cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                    cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
        } else {
            return false;
        }
    }

}
