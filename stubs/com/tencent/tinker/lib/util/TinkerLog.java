package com.tencent.tinker.lib.util;

/**
 * Stand-in (see TinkerApplication): the Tinker stand-in logs through the implementation the app
 * sets with TinkerInstaller.setLogIml.
 */
public final class TinkerLog {
    /**
     * Until setImpl runs, messages are dropped, whereas Tinker's own TinkerLog starts with a
     * default that writes to android.util.Log.
     */
    private static TinkerLogImp imp;

    public interface TinkerLogImp {
        void i(String tag, String format, Object... params);

        void e(String tag, String format, Object... params);
    }

    private TinkerLog() {
    }

    public static void setImpl(TinkerLogImp logImp) {
        imp = logImp;
    }

    public static void i(String tag, String format, Object... params) {
        if (imp != null) {
            imp.i(tag, format, params);
        }
    }

    public static void e(String tag, String format, Object... params) {
        if (imp != null) {
            imp.e(tag, format, params);
        }
    }
}
