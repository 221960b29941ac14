/*
 * Adapts Tinker's logging interface to the app's Logger, formatting the message only when
 * arguments are passed.
 */
package com.baidu.duer.child.mediaplayer.tinker;

import com.app.base.util.core.Logger;

import com.tencent.tinker.lib.util.TinkerLog;

/**
 * Tinker's log, written through the app's Logger.
 */
public class TinkerLogImp implements TinkerLog.TinkerLogImp {

    /**
     * With no arguments the text is returned as is, so a literal "50%" is not read as a format
     * specifier; with arguments String.format applies, so ("cost:%d", 12) gives cost:12.
     */
    private static String format(String format, Object... params) {
        return params == null || params.length == 0 ? format : String.format(format, params);
    }

    @Override
    public void i(String tag, String format, Object... params) {
        Logger.i(tag, format(format, params));
    }

    @Override
    public void e(String tag, String format, Object... params) {
        Logger.e(tag, format(format, params));
    }
}
