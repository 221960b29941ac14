/*
 * Shared string constants for the bot integration: the bot id, the host prefix for bot URLs, the
 * namespace, intent and plugin names, the prefixes for the registration challenges, and the URIs
 * and type names used for UI control commands.
 */
package com.baidu.duer.child.mediaplayer.bot;

public class BotConstants {

    public static final String BOTID = "YOUR_BOT_ID";
    public static final String SIGNATURE_KEY = "YOUR_SIGNATURE_KEY";
    /**
     * Every bot URL is built on this prefix, so BotMessageListener and SendLinkClick append paths
     * such as "api/getIniConf?..." right after the trailing slash.
     */
    public static final String BOT_HOST = "dueros://" + BotConstants.BOTID + "/";
    public static final String NAMESPACE = "ai.dueros.device_interface.thirdparty.desktopPet";

    public static final String BOT_INTENT_NAME_PET_CONFIG = "UpdateFullScreenPetConfig";
    public static final String PLUGIN_NAME_UpdatePetConfig = "UpdatePetConfig";

    /**
     * BotManager.initSDK appends Math.random() to each prefix to build the two challenge strings
     * it signs at registration.
     */
    public static final String RANDOM1_PREFIX = "duerpet1";
    public static final String RANDOM2_PREFIX = "duerpet2";

    /**
     * Format string whose single %s takes the version.
     */
    public static final String SYNC_CONFIG = "dueros://YOUR_BOT_ID/api/getConfig?version=%s";
    public static final String UI_CONTROL_ACTION_PREVIOUS = BOTID + "://previous";
    public static final String UI_CONTROL_ACTION_PAUSE = BOTID + "://pause";
    public static final String UI_CONTROL_ACTION_PLAY = BOTID + "://play";
    public static final String UI_CONTROL_ACTION_NEXT = BOTID + "://next";
    public static final String UI_CONTROL_ACTION_REPEAT = BOTID + "://repeat";
    public static final String UI_CONTROL_ACTION_ZOOM_OUT = BOTID + "://zoomOut";


    /**
     * 命令类型 : link click, select, input
     */
    public static class UiControlType {
        public static final String SELECT = "select";
        public static final String LINK = "link";
        public static final String BUTTON = "button";
        public static final String INPUT = "input";
    }
}
