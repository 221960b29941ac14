/*
 * Declares the JNI entry points of the edge-vod native library and loads that library, either
 * through NativeLibraryLoader or from a copy placed in the app cache directory. Every native
 * method needs one of the two load methods to have run first. receiveTaskMsg passes native
 * messages to the listener held in mListener, which EdgeManager.setLogCallback sets.
 */
package com.baidu.pcdn;

import android.content.Context;
import android.util.Log;

import nativelib.loader.core.NativeLibraryLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class edgeVOD {
    private static final String TAG = "edgeVOD";
    public static native boolean Init(String clientId, String id, int businessId, long local_server_id, String path, String Product, String ak);
    public static native boolean InitDebug(String clientId, String id, int businessId, long local_server_id, String path, String Product, String aK, String sk, String extraParam);
    public static native String GetLocalUrl(String url, int type, String localID);
    public static native String GetLocalUrlV2(String url, int type, int sub_mode, String localID);
    public static native void NotifyNetworkTypeChanged(int networkType);
    public static native boolean Update();
    public static native void Uninit();
    public static native void SetLogLevel(int level);
    public static native void setDuration(String tag, int duration);
    public static native void NotifySetLogCallbackListener();
    public static native void notifyProgressChanged(String tag, int duration, int playPos);
    public static native void notifyErrorMessage(String tag, String msg);

    /**
     * receiveTaskMsg reads this once into a local, so a listener set to null between the check and
     * the call is not invoked.
     */
    public static EdgeManager.ReportTaskFinishListener mListener;

    /**
     * A message that arrives while no listener is set is dropped.
     */
    public static void receiveTaskMsg(int code, String info) {
        EdgeManager.ReportTaskFinishListener listener = mListener;
        if (listener != null) {
            listener.onReceive(code, info);
        }
    }

    public static void LoadLibrary(Context context) {
        NativeLibraryLoader.loadLibrary(context, "edge-vod");
    }

    /**
     * Returns false when the cache file is absent or the copy fails. Otherwise the file is copied
     * once into the files dir and that copy is loaded; an existing copy is loaded as it is, even
     * if the cache file has changed since.
     */
    public static boolean LoadLibraryForTest(Context context) {
        // Only a library in the app's own cache folder is taken, where no other app can write.
        String src = context.getCacheDir().getAbsolutePath() + "/libedge-vod.so";
        File srcFile = new File(src);
        if (!srcFile.exists()) {
            Log.d(TAG, "library file not exist");
            return false;
        }

        String dist = context.getFilesDir().getAbsolutePath() + "/libedge-vod.so";
        File distFile = new File(dist);
        if (!distFile.exists()) {
            Log.e(TAG, "cp from:" + srcFile.getAbsolutePath() + ",to:" + distFile.getAbsolutePath());
            try{
                copy(srcFile, distFile);
            } catch (Exception e) {
                Log.e(TAG, "cp error:" + e.getMessage());
                // Removes a partial copy, so a later call does not load a truncated file as
                // already copied.
                distFile.delete();
                return false;
            }
        } else {
            Log.d(TAG, "library already copy, don't recopy");
        }

        Log.e(TAG, "cp finish");
        // A load failure throws UnsatisfiedLinkError, an Error that the catch in EdgeManager.init
        // does not catch, instead of returning false.
        System.load(dist);
        return true;
    }

    /**
     * Reads in 1024-byte chunks until read returns -1, so a 2500-byte file is written as 1024,
     * 1024 and 452 bytes; any existing dest is overwritten, and both streams are closed even on
     * failure.
     */
    public static void copy(File source, File dest) throws IOException {
        try (InputStream input = new FileInputStream(source); OutputStream output = new FileOutputStream(dest)) {
            byte[] buf = new byte[1024];
            int bytesRead;
            while ((bytesRead = input.read(buf)) > 0) {
                output.write(buf, 0, bytesRead);
            }
        }
    }
}
