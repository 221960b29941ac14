/*
 * Builds event report links for the patch flow and sends each one through the bot SDK's link-click
 * upload. Each method fills a format template with an event name, a fixed code, the current patch
 * version and one value specific to the event, then logs the link and uploads it.
 * PlayerPatchLoadHelper calls the config-check and download reports, and loadPatchEventReport
 * reports a patch load result for any caller that has one.
 */
package com.baidu.duer.child.mediaplayer.tinker;

import com.app.base.util.core.Logger;

import com.baidu.duer.bot.event.payload.LinkClickedEventPayload;
import com.baidu.duer.botsdk.BotSdk;
import com.baidu.duer.child.mediaplayer.utils.AppUtils;

public final class PlayerReportHelper {
    private static final String TAG = "ReportHelper";

    // 上报名称
    public static final String REPORT_NAME_CHECK_PATCH_CONFIG = "CheckPatchConfig";
    public static final String REPORT_NAME_DOWNLOAD_PATCH = "DownloadPatch";
    public static final String REPORT_NAME_LOAD_PATCH = "LoadPatch";
    /**
     * The config template has five %s slots and the other two have four. The config template
     * spells its patch-version key oldHv, while the download and load templates spell it oldhv.
     */
    private static final String REPORT_CHECK_PATCH_CONFIG_URL =
            "dueros://YOUR_BOT_ID/petInteractiveEvent?_name=%s&_type=ACTION&versionCode=%s&oldHv=%s&newHv=%s&upgradeMode=%s";
    private static final String REPORT_DOWNLOAD_PATCH_URL =
            "dueros://YOUR_BOT_ID/petInteractiveEvent?_name=%s&_type=ACTION&versionCode=%s&oldhv=%s&verification=%s";
    private static final String REPORT_LOAD_PATCH_URL =
            "dueros://YOUR_BOT_ID/petInteractiveEvent?_name=%s&_type=ACTION&versionCode=%s&oldhv=%s&isSuccess=%s";

    // 检查配置上传
    public static void checkPatchConfigEventReport(int newVersion, int upgradeMode) {
        // newVersion and upgradeMode are turned into strings by concatenation before formatting;
        // for example, version 3 and mode 2 fill newHv=3 and upgradeMode=2, and the fixed code
        // fills versionCode.
        LinkClickedEventPayload payload = new LinkClickedEventPayload();
        payload.url = String.format(REPORT_CHECK_PATCH_CONFIG_URL,
                REPORT_NAME_CHECK_PATCH_CONFIG,
                10503,
                AppUtils.getPatchVersion(),
                "" + newVersion,
                "" + upgradeMode);
        Logger.i(TAG, "checkPatchConfigEventReport url:" + payload.url);
        BotSdk.getInstance().uploadLinkClickedEvent(payload);
    }

    // 下载patch上传
    public static void downloadPatchEventReport(boolean verification) {
        // PlayerPatchLoadHelper.download passes true when the downloaded file's MD5 matched and
        // false on a mismatch; it sends no report when the download itself fails.
        LinkClickedEventPayload payload = new LinkClickedEventPayload();
        payload.url = String.format(REPORT_DOWNLOAD_PATCH_URL,
                REPORT_NAME_DOWNLOAD_PATCH,
                10503,
                AppUtils.getPatchVersion(),
                "" + verification);
        Logger.i(TAG, "downloadPatchEventReport url:" + payload.url);
        BotSdk.getInstance().uploadLinkClickedEvent(payload);
    }

    // 加载patch上传
    public static void loadPatchEventReport(boolean isSuccess) {
        // Has the same shape as the other two reports, with isSuccess as the last value, formatted
        // as true or false.
        LinkClickedEventPayload payload = new LinkClickedEventPayload();
        payload.url = String.format(REPORT_LOAD_PATCH_URL,
                REPORT_NAME_LOAD_PATCH,
                10503,
                AppUtils.getPatchVersion(),
                "" + isSuccess);
        Logger.i(TAG, "LoadPatchEventReport url:" + payload.url);
        BotSdk.getInstance().uploadLinkClickedEvent(payload);
    }


}
