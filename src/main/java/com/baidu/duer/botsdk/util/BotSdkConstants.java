package com.baidu.duer.botsdk.util;

/**
 * Both links share one path and differ only in the action query parameter.
 */
public class BotSdkConstants {
    /**
     * Link sent after registering: the cloud answers with the APKGameHeartBeatReport intent.
     */
    public static final String CHECK_NEED_HEART_BEAT_URL = "dueros://bot_app_sdk/heartbeat?action=check";
    /**
     * Link sent at each heartbeat unless the cloud names another url.
     */
    public static final String HEART_BEAT_URL = "dueros://bot_app_sdk/heartbeat?action=report";
}
