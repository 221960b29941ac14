/*
 * Exposes the edge video native library to the app as static calls. The init methods fill in a
 * device id when none is given and load the native library, preferring a copy from the app cache
 * directory. They then initialize the native side with a work directory, push the current network
 * type, and register a receiver that reports later connectivity changes. Two flags track progress.
 * initializeCalled is set first, under a lock, and read by isInitialized. initializeDone is set at
 * the end and gates the URL and notify calls, which otherwise return early or pass the URL
 * through. unInit clears both flags and tears everything down, using the context stored by init.
 */
package com.baidu.pcdn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import device.common.core.id.util.DeviceIdUtil;

public class EdgeManager {
    private static String TAG = "EdgeManager";
    /**
     * Set by init and read by NetworkReceiver.getNetWorkType and unInit, so both need init to have
     * run first.
     */
    private static Context mContext;
    /**
     * One instance is shared by both init overloads and unInit, so the receiver that is
     * unregistered is the one that was registered.
     */
    private static NetworkReceiver receiver = new NetworkReceiver();
    private static final Object initializedLock = new Object();
    /**
     * Set at the start of init, before the library loads, so isInitialized can report true while
     * init is still running or after the native init returned false.
     */
    private static boolean initializeCalled = false;
    /**
     * Set at the end of init whatever the native init returned, and cleared by unInit; urlRewrite,
     * setLogLevel, setTaskInfo and the notify methods skip the native call while it is false.
     */
    private static boolean initializeDone = false;

    /**
     * Named content kinds 0 to 3; urlRewrite passes its type argument to the native side
     * unchanged.
     */
    public static class TYPE {
        public static int VOD = 0;
        public static int DOWNLOAD = 1;
        public static int LIVE = 2;
        public static int VOD_PREFETCH = 3;
    }

    /**
     * edgeVOD.receiveTaskMsg hands each native code and text to the listener installed through
     * setLogCallback.
     */
    public interface ReportTaskFinishListener {
        void onReceive(int code, String info);
    }

    /**
     * From Android P on it uses Build.getSerial, which can throw without permission and then falls
     * back to DeviceIdUtil; earlier versions use Build.SERIAL.
     */
    private static String getCUID(Context context) {
        String cuid;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try{
                cuid = Build.getSerial();
            }catch (Exception e){
                cuid = DeviceIdUtil.getDeviceId(context);
            }
        } else {
            cuid = Build.SERIAL;
        }

        // 防止输入脏值缺失
        if (TextUtils.isEmpty(cuid) || cuid.length() < 10) {
            // A placeholder such as "unknown" (7 characters) fails the length check, so it is
            // replaced by the DeviceIdUtil id too.
            cuid = DeviceIdUtil.getDeviceId(context);
        }
        return cuid;
    }

    /**
     * For example, a files dir of /data/.../files gives /data/.../files/pcdn; the directory is not
     * created here.
     */
    private static String getPcdnWorkPath(Context context) {
        return context.getFilesDir().getPath() +"/pcdn";
    }

    /**
     * Native methods fail until a library is loaded, so the load step must come before
     * edgeVOD.Init; the native result is returned, but initializeDone becomes true even when it is
     * false.
     */
    public static boolean init(Context context, String bduss, int subid, String cuid, String productCode, String ak) {
        // Set before any other work, so isInitialized already answers true if a later step throws.
        synchronized (initializedLock) {
            initializeCalled = true;
        }
        Log.i(TAG, "init businessId:" + subid + ",version:" + getVersion());
        if (cuid == null || cuid.isEmpty()) {
            cuid = getCUID(context);
        }
        // Stored before getNetWorkType runs, because that method reads it.
        mContext = context;
        Log.i(TAG, "init CUID:" + cuid + " version:" + getVersion());
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        // A library copied from the cache directory takes the place of the packaged one when
        // LoadLibraryForTest loads it; an exception there is logged and falls through to the
        // normal load.
        boolean ifLoadLibraryForTest = false;
        try {
            ifLoadLibraryForTest = edgeVOD.LoadLibraryForTest(context);
        }catch (Exception e){
            Log.i(TAG, e.getMessage());
        }
        if(!ifLoadLibraryForTest) {
            Log.i(TAG, "init loadLibrary");
            edgeVOD.LoadLibrary(context);
        }else{
            Log.i(TAG, "init loadLibrary use cache");
        }

        boolean bRet = edgeVOD.Init(bduss, cuid, subid, 0, getPcdnWorkPath(context), productCode, ak);
        Log.i(TAG, "init return:" + bRet);
        // Reports the current network type to the native side right after Init, before the
        // receiver is registered.
        NetworkReceiver.getNetWorkType();
        // Registered only after Init, so any native call made from onReceive comes after the
        // native side is set up.
        context.registerReceiver(receiver, filter);
        initializeDone = true;
        return bRet;
    }

    /**
     * Same steps as the other init, but this one calls InitDebug with sk and extraParam; for
     * product code "0T01" it also installs a listener that rebroadcasts each native message as an
     * intent.
     */
    public static boolean init(Context context, String bduss, int subid, String cuid, String Product, String aK, String sk, String extraParam) {
        synchronized (initializedLock) {
            initializeCalled = true;
        }
        // sk is masked in the log, while aK and extraParam are printed as given.
        Log.i(TAG, "init businessId:" + subid + ",version:" + getVersion()
                + ",aK:" + aK + ",sk:***" + ",extraParam:" + extraParam);
        if (cuid == null || cuid.isEmpty()) {
            cuid = getCUID(context);
        }
        mContext = context;
        Log.i(TAG, "init CUID:" + cuid + " version:" + getVersion());
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        boolean ifLoadLibraryForTest = false;
        try {
            ifLoadLibraryForTest = edgeVOD.LoadLibraryForTest(context);
        }catch (Exception e){
            Log.i(TAG, e.getMessage());
        }
        if(!ifLoadLibraryForTest) {
            Log.i(TAG, "init loadLibrary");
            edgeVOD.LoadLibrary(context);
        }else{
            Log.i(TAG, "init loadLibrary use cache");
        }

        boolean bRet = edgeVOD.InitDebug(bduss, cuid, subid, 0, getPcdnWorkPath(context), Product, aK, sk, extraParam);
        Log.i(TAG, "init return:" + bRet);
        NetworkReceiver.getNetWorkType();
        context.registerReceiver(receiver, filter);
        initializeDone = true;

        // TextUtils.equals handles null, so a null Product simply skips the callback.
        if (TextUtils.equals("0T01", Product)) {
            /* 设置回调 */
            setLogCallback((code, info) -> {
                // The lambda captures the init context and puts the message text into the
                // task_finish_info extra; the code argument is not used.
                Intent i = new Intent();
                i.setAction("com.example.baidu.edgesdk.REPORT_TASK_FINISH");
                i.putExtra("task_finish_info", info);
                context.sendBroadcast(i);
            });
        }

        return bRet;
    }

    /**
     * Reports initializeCalled, not initializeDone, so true means init was entered, not that it
     * finished or succeeded.
     */
    public static boolean isInitialized() {
        synchronized (initializedLock) {
            return initializeCalled;
        }
    }

    /**
     * Maps the active network to a connection code from 0 to 3 for
     * edgeVOD.NotifyNetworkTypeChanged; init also calls its static getNetWorkType directly.
     */
    private static class NetworkReceiver extends BroadcastReceiver {
        private static final int CONNECTION_TYPE_MOBILE = 2;
        private static final int CONNECTION_TYPE_NONE = 0;
        private static final int CONNECTION_TYPE_OTHER = 3;
        private static final int CONNECTION_TYPE_WIFI = 1;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only connectivity broadcasts trigger a report; the two Wi-Fi actions that init also
            // registers reach this method and are ignored.
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                getNetWorkType();
            }
        }

        /**
         * Needs mContext from init. Example: a connected Ethernet network is neither Wi-Fi nor
         * mobile, so its type number is logged and 3 is reported; no network, or one that is not
         * connected, reports 0.
         */
        public static void getNetWorkType() {
            int connectionType = CONNECTION_TYPE_NONE;
            NetworkInfo info = ((ConnectivityManager) EdgeManager.mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                Log.i(EdgeManager.TAG, "Receive Connection Type： CONNECTION_TYPE_NONE");
            } else if (ConnectivityManager.TYPE_WIFI == info.getType()) {
                Log.i(EdgeManager.TAG, "Receive Connection Type： CONNECTION_TYPE_WIFI");
                connectionType = CONNECTION_TYPE_WIFI;
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                Log.i(EdgeManager.TAG, "Receive Connection Type： CONNECTION_TYPE_MOBILE");
                connectionType = CONNECTION_TYPE_MOBILE;
            } else {
                Log.i(EdgeManager.TAG, "Receive Connection Type：" + Integer.toString(info.getType()));
                connectionType = CONNECTION_TYPE_OTHER;
            }
            edgeVOD.NotifyNetworkTypeChanged(connectionType);
        }
    }

    public static String urlRewrite(String url, int type, String localIP) {
        Log.i(TAG, "urlRewrite:" + url + ",mode:" + type + ",logid:" + localIP);
        if (url == null || url.isEmpty()) {
            return url;
        }
        if (!url.startsWith("http:") && !url.startsWith("https:")) {
            return url;
        }
        if (!initializeDone) {
            Log.w(TAG, "!initializeDone but call SDK");
            return url;
        }
        String result = edgeVOD.GetLocalUrl(url, type, localIP);
        Log.i(TAG, "urlRewrite return:" + result);
        return result;
    }

    /**
     * Same guards as the three-argument form, then calls GetLocalUrlV2, which also takes subType.
     */
    public static String urlRewrite(String url, int type, int subType, String localIP) {
        Log.i(TAG, "urlRewrite:" + url + ",mode:" + type + ",subMode:" + subType + ",logid:" + localIP);
        if (url == null || url.isEmpty()) {
            return url;
        }
        if (!url.startsWith("http:") && !url.startsWith("https:")) {
            return url;
        }
        if (!initializeDone) {
            Log.w(TAG, "!initializeDone but call SDK");
            return url;
        }
        String result = edgeVOD.GetLocalUrlV2(url, type, subType, localIP);
        Log.i(TAG, "urlRewrite return:" + result);
        return result;
    }

    /**
     * Before init finishes, the level is dropped with a warning rather than kept for later.
     */
    public static void setLogLevel(int level) {
        if (!initializeDone) {
            Log.w(TAG, "!initializeDone but call SDK");
        } else {
            edgeVOD.SetLogLevel(level);
        }
    }

    /**
     * The version comes from BuildConfig, not from the native library.
     */
    public static String getVersion() {
        return BuildConfig.VERSION_NAME;
    }

    /**
     * A null or empty tag, or a duration of 0 or less, is dropped without a message; so is any
     * call made before init finishes.
     */
    public static void setTaskInfo(String tag, int duration) {
        Log.i(TAG, "setTaskInfo:" + tag + ",duration:" + duration);
        if (tag == null || tag.isEmpty() || duration <= 0) {
            return;
        }
        if (!initializeDone) {
            return;
        }
        edgeVOD.setDuration(tag, duration);
    }

    /**
     * A fixed path prefix, returned without asking the native side.
     */
    public static String getRewrittenUrlPathPrefix() {
        return "/ec/media_v2";
    }

    /**
     * Needs a prior init, because it uses the stored context, and unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered, as happens after a second
     * unInit.
     */
    public static void unInit() {
        initializeDone = false;
        synchronized (initializedLock) {
            initializeCalled = false;
        }
        Log.i(TAG, "unInit");
        mContext.unregisterReceiver(receiver);
        edgeVOD.Uninit();
    }

    private static boolean isQATest() {
        return false;
    }

    /**
     * duration and playPos are forwarded as given; unlike setTaskInfo, there is no range check on
     * the numbers.
     */
    public static void notifyProgressChanged(String tag, int duration, int playPos) {
        Log.i(TAG, "notifyProgressChanged:" + tag + ",playPos:" + duration + ",currentBufferTime:" + playPos);
        if (tag == null || tag.isEmpty()) {
            return;
        }
        if (!initializeDone) {
            return;
        }
        edgeVOD.notifyProgressChanged(tag, duration, playPos);
    }

    /**
     * Both tag and msg must be non-empty; otherwise, or before init finishes, nothing is sent.
     */
    public static void notifyErrorMessage(String tag, String msg) {
        Log.i(TAG, "notifyErrorMessage:" + tag + ",error_msg:" + msg);
        if (tag == null || tag.isEmpty() || msg == null || msg.isEmpty()) {
            return;
        }
        if (!initializeDone) {
            return;
        }
        edgeVOD.notifyErrorMessage(tag, msg);
    }

    /**
     * validError only controls the log line; the message is forwarded under the same checks either
     * way.
     */
    public static void notifyErrorMessage(String tag, String msg, boolean validError) {
        if (validError) {
            Log.i(TAG, "notifyErrorMessage:" + tag + ",error_msg:" + msg);
        }
        if (tag == null || tag.isEmpty() || msg == null || msg.isEmpty()) {
            return;
        }
        if (!initializeDone) {
            return;
        }
        edgeVOD.notifyErrorMessage(tag, msg);
    }

    /**
     * The native call needs the library already loaded, as it is after init; with a null listener,
     * later messages are dropped in receiveTaskMsg.
     */
    public static void setLogCallback(ReportTaskFinishListener listener) {
        edgeVOD.mListener = listener;
        edgeVOD.NotifySetLogCallbackListener();
    }
}
