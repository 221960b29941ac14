/*
 * Thin wrapper over android.util.Log that tags output "BotSdk" by default. Each one-letter method
 * wraps its message in a one-element array and hands it to a level method, which flattens the
 * array into one string before logging. Flattening catches its own errors, so logging calls never
 * throw to the caller.
 */
package com.baidu.duer.botsdk;

public final class Log {
    private Log() {

    }

    // The flag is ignored; logging stays on.
    static void setLogEnabled(boolean enabled) {
    }

    static void debug(String tag, Object[] str) {
        android.util.Log.d(tag, convertArrayToString(tag, str));
    }

    static void debug(Object str) {
        debug("BotSdk", new Object[]{str});
    }

    static void warn(String tag, Object[] str) {
        android.util.Log.w(tag, convertArrayToString(tag, str));
    }

    public static void w(Object str) {
        warn("BotSdk", new Object[]{str});
    }

    static void info(String tag, Object[] str) {
        android.util.Log.i(tag, convertArrayToString(tag, str));
    }

    public static void i(Object str) {
        info("BotSdk", new Object[]{str});
    }

    static void error(String tag, Object[] str) {
        android.util.Log.e(tag, convertArrayToString(tag, str));
    }

    public static void e(Object str) {
        error("BotSdk", new Object[]{str});
    }

    /**
     * Joins non-null entries with "|" and expands a Throwable to its full stack trace; e.g. {"a",
     * null, "b"} gives "a|b".
     */
    private static String convertArrayToString(String tag, Object[] str) {
        try {
            if (str == null || str.length == 0) {
                return "";
            }
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < str.length; i++) {
                Object e = str[i];
                if (e != null) {
                    if (i != 0) {
                        sb.append("|");
                    }
                    // An entry whose toString throws is simply dropped; any other failure logs
                    // under the caller's tag and returns a fixed placeholder.
                    try {
                        sb.append(e instanceof Throwable ? android.util.Log.getStackTraceString((Throwable) e) : e.toString());
                    } catch (Exception e1) {
                    }
                }
            }

            return sb.toString();
        } catch (Throwable t) {
            android.util.Log.e(tag, "convertArrayToString t: " + t.toString());
            return "convertArrayToString null";
        }
    }
}
