package com.tencent.tinker.lib.tinker;

import android.content.Context;
import android.os.SystemClock;

import com.tencent.tinker.entry.DefaultApplicationLike;
import com.tencent.tinker.lib.reporter.DefaultLoadReporter;
import com.tencent.tinker.lib.util.TinkerLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipFile;

/**
 * Stand-in (see TinkerApplication): a received patch is kept; at install, which runs at each start,
 * the kept patch is loaded if it is a readable patch package, and the outcome goes to the load
 * reporter.
 */
public final class TinkerInstaller {
    private static final String TAG = "Tinker.TinkerInstaller";
    public static final int LOAD_OK = 0;
    public static final int LOAD_NO_PATCH = -1;
    public static final int LOAD_PACKAGE_CHECK_FAIL = -2;

    private TinkerInstaller() {
    }

    public static void setLogIml(TinkerLog.TinkerLogImp imp) {
        TinkerLog.setImpl(imp);
    }

    public static void install(DefaultApplicationLike applicationLike, DefaultLoadReporter loadReporter) {
        long begin = SystemClock.elapsedRealtime();
        Tinker tinker = Tinker.with(applicationLike.getApplication());
        Tinker.setInstalled();
        File patch = tinker.getPatchFile();
        int loadCode = LOAD_NO_PATCH;
        if (patch.exists()) {
            try (ZipFile ignored = new ZipFile(patch)) {
                loadCode = LOAD_OK;
            } catch (IOException e) {
                loadCode = LOAD_PACKAGE_CHECK_FAIL;
                loadReporter.onLoadPackageCheckFail(patch, loadCode);
            }
        }
        Tinker.loaded = loadCode == LOAD_OK;
        loadReporter.onLoadResult(tinker.getPatchDirectory(), loadCode, SystemClock.elapsedRealtime() - begin);
    }

    /**
     * Keeps a copy of the patch file; it is loaded at the next start.
     */
    public static void onReceiveUpgradePatch(Context context, String patchLocation) {
        // Unlike Tinker, which checks and applies a received patch in a separate service, this
        // only copies the file, synchronously, on the calling thread.
        File patch = Tinker.with(context).getPatchFile();
        patch.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(patchLocation); OutputStream out = new FileOutputStream(patch)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            TinkerLog.i(TAG, "patch received: %s", patchLocation);
        } catch (IOException e) {
            patch.delete();
            TinkerLog.e(TAG, "patch receive fail: %s, %s", patchLocation, e);
        }
    }
}
