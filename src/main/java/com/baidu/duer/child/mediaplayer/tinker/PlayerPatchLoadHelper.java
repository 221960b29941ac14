/*
 * Checks for a Tinker hot-fix patch for the player and installs it. patchLoad first looks for a
 * patch file in the app's files directory and, if one is there, hands it straight to Tinker.
 * Otherwise DownloadAsync fetches a JSON config in the background and reports it. When the
 * config's upgrade mode is 1 or 2, it downloads the patch to a fixed file name and compares the
 * file's MD5 with the config's md5sum. Only when they match does onPostExecute, back on the main
 * thread, pass that file to Tinker. The static upgradeMode field records the mode from whichever
 * path ran last.
 */
package com.baidu.duer.child.mediaplayer.tinker;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.app.base.util.core.AppHolder;
import com.app.base.util.core.Logger;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.baidu.duer.child.mediaplayer.utils.AppUtils;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.lib.tinker.TinkerInstaller;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

public final class PlayerPatchLoadHelper {
    private static final String TAG = "Tinker.Helper";
    @Keep
    private static class PatchConfigResult {
        @JSONField(name = "code")
        public String code;

        @JSONField(name = "message")
        public String message;

        @JSONField(name = "data")
        public PatchConfig data;

        @Override
        public String toString() {
            return "PatchConfigResult{" +
                    "code='" + code + '\'' +
                    ", message='" + message + '\'' +
                    ", data=" + data +
                    '}';
        }
    }

    /**
     * 是否静默更新 1:下次生效 2:立即生效
     */
    public static final int UPGRADE_MODE_NEXT = 1;
    public static final int UPGRADE_MODE_REBOOT = 2;
    /**
     * Set to UPGRADE_MODE_REBOOT when a local patch is found, or to the config's upgradeMode
     * (which may be neither 1 nor 2) once a config is fetched; it stays 0 if neither happens. It
     * is written from patchLoad's thread and from the AsyncTask background thread.
     */
    public static int upgradeMode;
    public static boolean patchAlreadyInstalled = false;

    /**
     * Config body: the app id, the base version and the patch details read from the patch key.
     */
    @Keep
    private static class PatchConfig {
        @JSONField(name = "appId")
        public String appId;

        @JSONField(name = "baseVersion")
        public String baseVersion;

        @JSONField(name = "patch")
        public PatchInfo info;

        @Override
        public String toString() {
            return "PatchConfig{" +
                    "appId='" + appId + '\'' +
                    ", baseVersion='" + baseVersion + '\'' +
                    ", info=" + info +
                    '}';
        }
    }

    /**
     * Patch details: upgradeMode decides whether a download happens, url and md5sum drive
     * download(), and version is only passed to the config report.
     */
    @Keep
    private static class PatchInfo {
        @JSONField(name = "upgradeMode")
        public int upgradeMode;

        @JSONField(name = "version")
        public int version;

        @JSONField(name = "md5sum")
        public String md5sum;

        @JSONField(name = "url")
        public String url;

        @Override
        public String toString() {
            return "PatchInfo{" +
                    "upgradeMode=" + upgradeMode +
                    ", version=" + version +
                    ", md5sum='" + md5sum + '\'' +
                    ", url='" + url + '\'' +
                    '}';
        }
    }

    /**
     * Format template with five %s slots, filled in order with the app id, a fixed code, the patch
     * version, the device serial and the product model.
     */
    private static final String PATCH_CONFIG_URL =
            "https://openapi-iot.baidu.com/YOUR_BOT_ID/api/hotfixConfig?appid=%s&v=%s&hv=%s&cuid=%s&productModel=%s";
    /**
     * File name of the downloaded patch in the files directory; createFile writes to it and
     * onPostExecute installs from the same path, so the two must agree.
     */
    private static final String PATCH_NAME = "pet_patch.zip";
    private static final String TEMP_PATCH_NAME = "temp_pet_patch.zip";

    /**
     * A local file takes priority and skips the remote config check entirely. new
     * DownloadAsync().execute() is meant to be called from the main thread, as AsyncTask expects.
     */
    public static void patchLoad(Context context) {
        Logger.i(TAG, "step1 开始检查patch, tinkerId:10503, patchVersion:" + AppUtils.getPatchVersion());
        // 本地patch只从应用自己的目录读取，其他应用写不进去
        File file = new File(context.getFilesDir(), "patch_signed_7zip.apk");
        Logger.i(TAG, "本地patch, path:" + file.getAbsolutePath());
        if (file.exists()) {
            Logger.i(TAG, "加载本地patch, path:" + file.getAbsolutePath());
            // A local patch always uses the reboot mode, whatever any config says.
            upgradeMode = UPGRADE_MODE_REBOOT;
            TinkerInstaller.onReceiveUpgradePatch(context.getApplicationContext(), file.getAbsolutePath());
        } else {
            Logger.i(TAG, "无本地path");
            // With no local patch, the config fetch and the download run on a background thread,
            // and the result comes back in onPostExecute.
            new DownloadAsync().execute();
        }
    }

    /**
     * Runs the config check and the download in doInBackground, off the main thread, then installs
     * on the main thread in onPostExecute. The Boolean result is true only when a patch was
     * downloaded and its MD5 matched.
     */
    private static class DownloadAsync extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            // Any exception is logged and turns into false. For example, a replacement template
            // with more than five %s slots throws MissingFormatArgumentException, which ends up
            // here; a template with fewer slots simply ignores the extra arguments.
            try {
                // The system property "mediaplayer.patch.config.url" is a setting that replaces the url.
                PatchConfig patchConfig = getPatchConfig(String.format(
                        System.getProperty("mediaplayer.patch.config.url", PATCH_CONFIG_URL),
                        "com.baidu.duer.desktop_mediaplayer",
                        "10503",
                        AppUtils.getPatchVersion(),
                        Build.SERIAL,
                        AppUtils.getProperty("ro.product.model")));

                // getPatchConfig returns null on any failure, and a config with no patch key has a
                // null info; either way the method stops here, before any report is sent.
                if (patchConfig == null || patchConfig.info == null) {
                    Logger.w(TAG, "配置文件为空");
                    return false;
                }

                // The config check is reported before the mode is examined, so a report goes out
                // even when no download follows.
                PlayerReportHelper.checkPatchConfigEventReport(patchConfig.info.version, patchConfig.info.upgradeMode);

                Logger.w(TAG, "配置文件 patchConfig:" + patchConfig);

                // 存储升级模式
                upgradeMode = patchConfig.info.upgradeMode;

                // patch版本更新 才执行下载
                if (patchConfig.info.upgradeMode == UPGRADE_MODE_NEXT || patchConfig.info.upgradeMode == UPGRADE_MODE_REBOOT) {
                    return download(patchConfig.info.url, patchConfig.info.md5sum);
                } else {
                    Logger.w(TAG, "无patch更新");
                }
            } catch (Exception e) {
                Logger.e("doInBackground, e:" + e.getMessage());
            }
            return false;
        }

        /**
         * success is never null, because every return in doInBackground is a boolean, so unboxing
         * it here cannot throw. Tinker must already be installed, which
         * TinkerApplicationLike.onBaseContextAttached does; if it is not, the downloaded file is
         * not applied this time.
         */
        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            Logger.i(TAG, "开始安装patch，s:" + success);
            if (success) {
                if (!Tinker.isTinkerInstalled()) {
                    Logger.e("tinker 没有初始化");
                    return;
                }
                try {
                    TinkerInstaller.onReceiveUpgradePatch(AppHolder.get(), AppHolder.get().getFilesDir() + File.separator + PATCH_NAME);
                } catch (Exception e) {
                    Logger.e("tinker fail, e:" + e.getMessage());
                }
            }
        }
    }


    /**
     * 创建patch文件，已存在则先删除
     */
    private static File createFile() {
        // Returns null when AppHolder holds no context, and download() then fails before writing
        // any bytes.
        if (AppHolder.get() == null) {
            return null;
        }
        File file = new File(AppHolder.get().getFilesDir(), PATCH_NAME);
        boolean createSuccess = false;
        try {
            // The result of delete() is ignored. If deletion fails, the old file still exists,
            // createNewFile returns false, and the method returns null instead of reusing the old
            // content.
            if (file.exists()) {
                file.delete();
            }
            createSuccess = file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return createSuccess ? file : null;
    }

    /**
     * 下载patch文件
     *
     * @return 是否下载成功
     */
    private static boolean download(String url, String patchMd5) {
        // An empty or null url fails the download before any connection is opened.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            Logger.i(TAG, "开始下载patch，url:" + url);
            HttpURLConnection connection = (HttpURLConnection) (new URL(url).openConnection());
            // Uses 10-second read and connect timeouts, longer than the 5 seconds used for the
            // config request; the body is copied as raw bytes, so the Charset header does not
            // affect what is written.
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(10000);
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setRequestMethod("GET");

            FileOutputStream fos = null;
            File patchFile = null;
            // Only HTTP 200 goes on; any other status falls through to the final return false
            // without sending a report.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream is = connection.getInputStream();
                if (is != null) {
                    patchFile = createFile();
                    if (patchFile == null) {
                        Logger.e(TAG, "patch文件创建失败");
                        return false;
                    }

                    fos = new FileOutputStream(patchFile);
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    // try-with-resources closes both the response stream and the file stream, even
                    // when a read or write throws; the copy moves at most 1024 bytes per step.
                    try (InputStream in = is; FileOutputStream out = fos) {
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                    }
                }
                Logger.i(TAG, "下载patch完成");

                // patchFile is still null only when the input stream was null, in which case
                // nothing was written.
                if (patchFile == null) {
                    return false;
                }

                // The hex from getFileMD5 must equal the config's md5sum exactly. getFileMD5
                // produces lowercase hex, so an uppercase md5sum fails, and a null md5sum always
                // fails because equals(null) is false.
                String md5 = getFileMD5(patchFile);
                Logger.w(TAG, "patch md5:" + md5);
                if (md5 != null && md5.equals(patchMd5)) {
                    Logger.v(TAG, "patch文件校验成功");
                    // The download result is reported only once a file has been written and
                    // checked; network errors and non-200 responses send no report.
                    PlayerReportHelper.downloadPatchEventReport(true);
                    return true;
                } else {
                    Logger.w(TAG, "patch文件校验失败");
                    PlayerReportHelper.downloadPatchEventReport(false);
                    return false;
                }
            }
        } catch (Exception e) {
            Logger.v(TAG, "下载失败, e:" + e.getLocalizedMessage());
        }
        return false;
    }

    /**
     * 获取patch配置
     */
    private static PatchConfig getPatchConfig(String url) {
        // Returns the data object of the parsed response, or null for a non-200 status, an empty
        // body, a body without data, or any exception, malformed JSON included.
        try {
            Logger.v(TAG, "开始检查patch配置，url:" + url);
            HttpURLConnection connection = (HttpURLConnection) (new URL(url).openConnection());
            connection.setReadTimeout(5000);
            connection.setConnectTimeout(5000);
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setRequestMethod("GET");

            int responseCode = connection.getResponseCode();
            Logger.v(TAG, "response code:" + responseCode);
            if (responseCode == HttpURLConnection.HTTP_OK) {
                Logger.v(TAG, "request success");
                // Reads the body one character at a time as UTF-8 and collects it into a
                // StringBuffer before parsing.
                InputStreamReader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
                StringBuffer sb = new StringBuffer();
                int ch;
                while ((ch = reader.read()) != -1) {
                    sb.append((char) ch);
                }
                reader.close();
                String result = sb.toString();
                Logger.i(TAG, "result : " + result);
                if (TextUtils.isEmpty(result)) {
                    return null;
                }
                // Fastjson maps the code, message and data keys onto PatchConfigResult; code is
                // not checked, so any response that has a data object is accepted.
                PatchConfigResult configResult = JSON.parseObject(result, PatchConfigResult.class);
                if (configResult != null && configResult.data != null) {
                    return configResult.data;
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "patch配置请求失败, e:" + e.getLocalizedMessage());
            return null;
        }
        return null;
    }

    /**
     * Returns the file's MD5 as 32 lowercase hex digits, or null when the path is not a regular
     * file or reading fails; the file is hashed in chunks of 1024 bytes.
     */
    public static String getFileMD5(File file) {
        // 检查文件是否存在
        if (!file.isFile()) {
            return null;
        }
        // digest is assigned inside the try; if getInstance or a read fails, the catch returns
        // null, so digest is always non-null when digest() is called below.
        MessageDigest digest = null;
        byte buffer[] = new byte[1024];
        int len;
        try (FileInputStream in = new FileInputStream(file)) {
            digest = MessageDigest.getInstance("MD5");
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // Signum 1 makes the 16 digest bytes a non-negative number, so a first byte of 0x80 or
        // above does not print with a minus sign.
        BigInteger bigInt = new BigInteger(1, digest.digest());
        // 32 hex digits, leading zeros kept, as an md5sum is written
        return String.format("%032x", bigInt);
    }
}
