/*
 * Defines the shared vocabulary of a message protocol between a bot app and a bot master service:
 * intent actions, bundle keys, message codes for each direction, status and navigation numbers,
 * capacity enums and small Serializable parameter holders. The nested SpecialAPPs helpers convert
 * between a container app's real package name and a virtual name made of a container prefix plus a
 * bot id. Everything is static constants or plain data types, so there is no shared mutable state.
 * None of the helpers has to be called before another.
 */
package com.baidu.duer.bot;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Only static constants and nested types are declared here, so callers reference members through
 * the class name.
 */
public class BotMessageProtocol {
    public static final String ACTION_BOT_SERVICE = "com.baidu.duer.bot.communication";
    public static final String URL_UNKNOWN_UTTERANCE = "http://sdk.bot.dueros.ai?action=unknown_utterance"; // 无法识别命令

    public static final String H5_CONTAINER = "com.baidu.duershow.h5container"; // H5容器
    /**
     * Each container package below pairs with a prefix, and a virtual name is that prefix followed
     * by the bot id. For example, container H5_CONTAINER with bot id "abc" is addressed as
     * "H5.abc". The SpecialAPPs helpers depend on every pair staying consistent, so a new
     * container needs its CONTAINER and PKGNAME_PREFIX constants and a branch in each of the three
     * helpers.
     */
    public static final String H5_APP_PKGNAME_PREFIX = "H5."; // H5容器
    public static final String CLOUD_APP_CONTAINER = "com.baidu.duer.cloudapp"; // 云端应用
    public static final String CLOUD_APP_PKGNAME_PREFIX = "cloudapp."; // 云端应用
    public static final String WEIXIN_APPLET_CONTAINER = "com.baidu.duershow.wxapplet"; // 小程序(微信)
    public static final String WEIXIN_APPLET_PKGNAME_PREFIX = "weixinapp."; // 小程序(微信)
    public static final String ALIPAY_APPLET_CONTAINER = "com.baidu.duershow.alipayapplet"; // 小程序(支付宝)
    public static final String ALIPAY_APPLET_PKGNAME_PREFIX = "aliapp."; // 小程序(支付宝)
    public static final String AI_APP_CONTAINER = "com.baidu.duershow.swan"; // 自研开发
    public static final String AI_APP_PKGNAME_PREFIX = "aiapp."; // 自研开发 aiapp.
    public static final String TOB_CONTAINER_PKGNAME_PREFIX = "duertobapp."; // toB容器中应用的包名前缀
    public static final String TOB_CONTAINER = "com.baidu.duershow.duertobcontainer"; // toB第三方应用

    /**
     * Like the other containers, this one takes effect only through its branches in SpecialAPPs.
     */
    public static final String SWAN_APP_CONTAINER = "com.baidu.atomkit";//第三方小程序容器
    public static final String SWAN_APP_PKGNAME_PREFIX = "swan.";

    // 侦听目标服务的特征
    public static final String NAME_BOT_SERVICE = "com.baidu.duer.botmasersdk.BotMasterService";

    public static final String KEY_BOT_PACKAGE_NAME = "bot_package_name"; // 应用包名
    public static final String KEY_BOT_SDK_VERSION = "bot_sdk_version"; // botsdk版本号
    public static final String KEY_SOURCE_APPLICATION_PACKAGE_NAME = "sourceAppPackageName"; // 来源应用包名

    // token认证
    public static final String KEY_DEVICE_TOKEN = "deviceToken"; // 设备token
    public static final String KEY_TOKEN = "token"; // token
    public static final String KEY_ACCESSTOKEN = "accesstoken"; // accesstoken
    public static final String KEY_BOTID = "botid"; // botid

    // 认证参数
    public static final String KEY_VERIFY_BOT_ID = "botId";
    public static final String KEY_VERIFY_RANDOM1 = "random1";
    public static final String KEY_VERIFY_RANDOM2 = "random2";
    public static final String KEY_VERIFY_SIGNATURE = "signature";
    public static final String KEY_VERIFY_SIGNATURE1 = "signature1";
    public static final String KEY_VERIFY_SIGNATURE2 = "signature2";

    // 本地白名单认证结果
    public static final String KEY_LOCAL_VERIFY_RESULT = "localVerifyResult"; // 本地白名单认证结果
    // 本地白名单证书
    public static final String KEY_LOCAL_VERIFY_LICENSE = "localVerifyLicense"; // 本地白名单证书
    // 本地白名单端签名算法的随机key
    public static final String KEY_LOCAL_VERIFY_SIGNATURE_KEY = "localVerifySignatureKey"; // 本地白名单签名算法的随机key
    // 本地白名单apk包名列表
    public static final String KEY_WHITE_LIST_APK = "whiteListAPK"; // 本地白名单apk包名列表
    // apk的签名md5
    public static final String KEY_APK_SIGNATURE_MD5 = "apkSignatureMD5"; // apk的签名md5

    // 客户端向服务端发送消息
    public static final int UPDATE_UI_CONTEXT = 257; // 同步技能ui
    public static final int REQUEST_LISTEN = 259; // 请求开启录音
    public static final int REQUEST_SPEAK = 260; // 请求语音合成
    public static final int REQUEST_SPEAK_NO_TTS = 261; // 请求不播放语音
    public static final int REQUEST_CLIENT_CONTEXT = 262; // 顶层收到 获取clientcontext
    public static final int EMIT_EVENT = 263; // 向dcs emit event
    public static final int HANDLE_ANALYTICS_DATA = 264; // 埋点数据回传
    public static final int TRIGGER_DUEROS_CAPACITY = 267; // 技能向小度发送消息

    // 服务端向客户端发送消息
    public static final int HANDLE_INTENT = 513; // 透传给技能: intent
    public static final int CLICK_LINK = 514; // 透传给技能：link click事件
    public static final int HANDLE_SCREEN_NAVIGATOR_EVENT = 515; // 透传给技能ScreenNavigator事件
    public static final int CLOSE_REQUESTED = 516; // 透传给技能close_requested
    public static final int HANDLE_DIALOG_STATUS = 517; // 透传给技能dialog_status
    public static final int HANDLE_MESSAGE = 518; // 其他捷径直接透传
    public static final int NOTIFY_LINK_ACCOUNT_STATUS = 519; // 绑定账号后发送
    public static final int NOTIFY_CHARGE_STATUS = 520; // 充值结果回调
    public static final int NOTIFY_WEAKUP_ENABLED_STATUS = 521; // 唤醒开关状态
    public static final int NOTIFY_BUY_STATUS = 522; // 购买结果回调
    public static final int EXIT_APP = 523; // 退出技能

    // 指令内容
    public static final String KEY_FULL_DIRECTIVE = "directive"; // 完整指令
    public static final String KEY_HEADER = "header"; // header
    /**
     * KEY_HEADER_NAME and KEY_NAME hold the same string "name". Which field a lookup reads
     * therefore depends only on the object it is applied to, header or otherwise.
     */
    public static final String KEY_HEADER_NAME = "name";
    public static final String KEY_NAMESPACE = "namespace"; // namespace
    public static final String KEY_NAME = "name";
    public static final String KEY_PAYLOAD = "payload";
    public static final String KEY_QUERY = "query"; // query
    /**
     * KEY_CLICK_LINK_URL further down also holds "url", so both constants read the same bundle or
     * JSON entry.
     */
    public static final String KEY_URL = "url";

    // AI_DUER_SHOW_REQUEST_DEVICE_UNIQUE_ID 透传的intent
    public static final String DEVICE_UNIQUE_ID_INTENT_NAME = "com.baidu.duer.deviceUniqueId"; // 透传的intent name
    public static final String DEVICE_RESETTABLE_UNIQUE_ID_INTENT_NAME = "com.baidu.duer.deviceResettableUniqueId"; // 透传的intent name
    // AI_DUER_SHOW_REQUEST_BABY_INFO 透传的intent
    public static final String BABY_INFO_INTENT_NAME = "com.baidu.duer.babyInfoUpdate"; // 透传的intent name

    // DcsConnectionState 变化时发出的intent action
    public static final String DUER_DCS_CONNECTION_STATE_CHANGED_INTENT_NAME = "com.baidu.duer.dcsConnectionStateChanged";

    // CameraState 变化时发出的intent action
    public static final String DUER_CAMERA_STATE_CHANGED_INTENT_NAME = "com.baidu.duer.cameraStateChanged";

    // 手势事件广播的action
    public static final String GESTURE_EVENT_INTENT_NAME = "com.baidu.duer.gestureEvent"; // 用户注册处理手势的广播

    // 人脸识别解锁广播
    public static final String FACE_UNLOCK_EVENT_INTENT_NAME = "com.baidu.duer.unlockResult";

    // 设备发来的手势识别
    public static final String AI_DUER_SHOW_GESTURE_RECOGNIZED = "AI_DUER_SHOW_GESTURE_RECOGNIZED";
    /**
     * The gesture name travels under this key next to the AI_DUER_SHOW_GESTURE_RECOGNIZED string,
     * which names the event itself.
     */
    public static final String KEY_RECOGNIZED_GESTURE_NAME = "recognizedGestureName"; // 识别出的手势名称

    public static final String DUEROS_CAPACITY_KEY_APP_NAME = "appName";

    // 对话状态
    public static final int DIALOG_STATUS_IDLE = 1; // speech status idle
    public static final int DIALOG_STATUS_LISTENING = 2; // speech status listening
    public static final int DIALOG_STATUS_THINKING = 3; // speech status thinking
    public static final int DIALOG_STATUS_SPEAKING = 4; // speech status speaking

    public static final int DIALOG_TTS_STATUS_INTERRUPT = 5; // TTS 被打断
    public static final int DIALOG_TTS_STATUS_START = 6; // TTS 开始
    public static final int DIALOG_TTS_STATUS_FINISH = 7; // TTS 结束

    /**
     * KEY_NAV_EVENT below is also "event", so link-click and navigation payloads use the same key
     * name and are told apart by the message code that carries them.
     */
    public static final String KEY_EVENT = "event"; // 事件key
    public static final String KEY_EVENT_LINKCLICKED = "LinkClicked"; // 链接点击事件
    public static final String KEY_LINKCLICKED_INITIATOR = "initiator";
    /**
     * The verification codes 1..4 reuse the numbers of the dialog statuses and navigation events.
     * A receiver must know which exchange it is in before it interprets one of these values.
     */
    public static final int VERIFY = 1; // 验证
    public static final int VERIFY_FINISH = 2; // 验证结果
    public static final int LOCAL_VERIFY = 3; // 本地白名单验证
    public static final int LOCAL_VERIFY_FINISH = 4; // 本地白名单验证结果

    // 屏幕导航事件
    public static final String KEY_NAV_EVENT = "event";
    /**
     * The navigation values run 1..8 with no gaps and are read from the KEY_NAV_EVENT entry of a
     * HANDLE_SCREEN_NAVIGATOR_EVENT message.
     */
    public static final int NAV_SCROLL_LEFT = 1;
    public static final int NAV_SCROLL_RIGHT = 2;
    public static final int NAV_SCROLL_UP = 3;
    public static final int NAV_SCROLL_DOWN = 4;
    public static final int NAV_NEXT_PAGE = 5;
    public static final int NAV_PREVIOUS_PAGE = 6;
    public static final int NAV_GO_BACK = 7;
    public static final int NAV_GO_HOMEPAGE = 8;

    // 参数的key值
    public static final String KEY_CLICK_LINK_URL = "url"; // 参数的key值
    public static final String KEY_CLICK_LINK_PARAMS = "key_click_link_params"; // 参数的key值
    public static final String KEY_SPEAK_TEXT = "text"; // 参数的key值
    public static final String KEY_LISTEN_AFTER_SPEAK = "listenAfterSpeak"; // 参数的key值
    public static final String KEY_SPEAK_VOICE_ID = "voiceId"; // 语音合成主播id
    public static final String KEY_PRIVATE_EVENT = "private_event";
    public static final String KEY_MESSAGE_MAP = "message_map";
    public static final String KEY_DIALOG_STATUS = "key_dialog_status";

    public static final String KEY_PRIVATE_EVENT_WITH_CLIENT_CONTEXT = "key_private_event_with_client_context"; // 请求上报clientcontext
    public static final String KEY_ANALYTICS_DATA = "analyticsData";

    public static final String KEY_CUSTOM_DATA = "customData"; // 自定义数据

    /**
     * These two keys are flags that go with the wake-up disable request, as the comments beside
     * them state.
     */
    public static final String KEY_WITH_URL = "with_url"; // 禁唤醒表示是否将原始url也返回给前端
    public static final String KEY_WITH_CALLBACK = "with_callback"; // 禁唤醒表示是否需要返回回调给前端

    public static final String KEY_IS_RESUME = "isResume"; // 表示当前页面是否是resume

    public static final String KEY_TRIGGER_DUEROS_CAPACITY_NAME = "key_trigger_dueros_capacity_name";
    public static final String KEY_TRIGGER_DUEROS_CAPACITY_PARAMS = "key_trigger_dueros_capacity_params";

    public static final String KEY_NEED_DIALOGREQUEST_ID = "needDialogRequestId";
    public static final String CLOUD_APP_DATA_HEADER_KEY = "cloudAppDataKey";
    public static final String CLOUD_APP_DATA_VALUE_KEY = "cloudAppValueKey";

    /**
     * The namespace string is kept in its own nested class so it can be compared against a
     * directive header's namespace value.
     */
    public static class Namespace {
        public static final String BOTSDK = "ai.dueros.device_interface.bot_app_sdk";
    }

    // Bot更新状态
    public static class BotStatusInfo {
        public String botAppId;
        public BotStatus botStatus;
    }

    public static enum BotStatus {
        BOT_LAUNCHED,
        BOT_RESUMED,
        BOT_PAUSED,
        BOT_STOPPED
    }

    // DCS 连接状态
    public static enum DcsConnectionState {
        CONNECTED,
        DISCONNECTED,
        PENDING
    }

    // DuerOS Capacity 状态
    public static enum DuerOSCapacityState {
        ENABLED,
        DISABLED
    }

    // DuerOS Capacity
    public static enum DuerOSCapacity {
        /**
         * The constant names, including their spelling, are the exchanged identifiers. Renaming
         * one changes its name() and breaks any comparison against that string.
         */
        AI_DUER_SHOW_INTERRPT_TTS,
        AI_DUER_SHOW_REQUEST_BABY_INFO,
        AI_DUER_SHOW_DISABLE_WAKEUP,
        AI_DUER_SHOW_ENABLE_WAKEUP,

        AI_DUER_SHOW_OPEN_GESTURE_DETECT,
        AI_DUER_SHOW_GET_CAMERA_STATE,
        AI_DUER_SHOW_REQUEST_ENABLE_CAMERA,
        AI_DUER_SHOW_INTERRPT_LISTEN,
        AI_DUER_SHOW_CLOSE_GREEK_MODE,

        AI_DUER_SHOW_OPEN_GREEK_MODE,
        AI_DUER_SHOW_ENTER_RTC_ROOM,
        AI_DUER_SHOW_QUIT_RTC_ROOM,
        AI_DUER_SHOW_RTC_MUTE,
        AI_DUER_SHOW_RTC_UNMUTE,

        AI_DUER_SHOW_GET_DCS_CONNECTION_STATE,
        AI_DUER_SHOW_REBUILD_DCS_CONNECTION,
        AI_DUER_SHOW_GESTURE_REGISTER,
        AI_DUER_SHOW_UPDATE_BOT_STATUS, // Bot更新状态
        AI_DUER_SHOW_OPEN_FACE_UNLOCK, // 请求设备打开人脸识别
        AI_DUER_SHOW_UPDATE_BOTAPP_PAGE_STATE, // 上报页面状态
        AI_DUER_SHOW_UPDATE_BOTAPP_CUSTOM_CLIENTCONTEXT, // 更新自定义的ClientContext数据
        AI_DUER_SHOW_REQUEST_DEVICE_UNIQUE_ID,
        AI_DUER_SHOW_REQUEST_DEVICE_RESETTABLE_UNIQUE_ID
    }

    // 容器应用包名与botid之间的转换
    public static class SpecialAPPs {
        /**
         * Switching on a String dereferences it, so a null packageName throws NullPointerException
         * here rather than returning null. Any package that is not a known container returns null.
         * For example, "com.baidu.duershow.swan" gives "aiapp.", while an ordinary app package
         * gives null.
         */
        public static String getPrefixFromPackageName(String packageName) {
            String prefix = null;
            switch (packageName) {
                case H5_CONTAINER:
                    prefix = H5_APP_PKGNAME_PREFIX;
                    break;
                case CLOUD_APP_CONTAINER:
                    prefix = CLOUD_APP_PKGNAME_PREFIX;
                    break;
                case WEIXIN_APPLET_CONTAINER:
                    prefix = WEIXIN_APPLET_PKGNAME_PREFIX;
                    break;
                case ALIPAY_APPLET_CONTAINER:
                    prefix = ALIPAY_APPLET_PKGNAME_PREFIX;
                    break;
                case AI_APP_CONTAINER:
                    prefix = AI_APP_PKGNAME_PREFIX;
                    break;
                case TOB_CONTAINER:
                    prefix = TOB_CONTAINER_PKGNAME_PREFIX;
                    break;
                case SWAN_APP_CONTAINER:
                    prefix = SWAN_APP_PKGNAME_PREFIX;
                    break;
                default:
                    break;
            }

            return prefix;
        }

        /**
         * The prefixes are checked in a fixed order and the first match wins. Since none of the
         * seven prefixes begins with another, the order does not change the result. Matching is
         * case-sensitive, so "aiapp.12345" gives "12345" but "AIAPP.12345" gives null. A bare
         * prefix such as "H5." gives an empty string, and null input gives null.
         */
        public static String getBotIdFromPackageName(String packageName) {
            String botid = null;
            if (packageName == null) {
                return null;
            }
            if (packageName.startsWith(H5_APP_PKGNAME_PREFIX)) {
                botid = packageName.substring(H5_APP_PKGNAME_PREFIX.length());
            } else if (packageName.startsWith(CLOUD_APP_PKGNAME_PREFIX)) {
                botid = packageName.substring(CLOUD_APP_PKGNAME_PREFIX.length());
            } else if (packageName.startsWith(WEIXIN_APPLET_PKGNAME_PREFIX)) {
                botid = packageName.substring(WEIXIN_APPLET_PKGNAME_PREFIX.length());
            } else if (packageName.startsWith(AI_APP_PKGNAME_PREFIX)) {
                botid = packageName.substring(AI_APP_PKGNAME_PREFIX.length());
            } else if (packageName.startsWith(ALIPAY_APPLET_PKGNAME_PREFIX)) {
                botid = packageName.substring(ALIPAY_APPLET_PKGNAME_PREFIX.length());
            } else if (packageName.startsWith(TOB_CONTAINER_PKGNAME_PREFIX)) {
                botid = packageName.substring(TOB_CONTAINER_PKGNAME_PREFIX.length());
            } else if (packageName.startsWith(SWAN_APP_PKGNAME_PREFIX)) {
                botid = packageName.substring(SWAN_APP_PKGNAME_PREFIX.length());
            }

            return botid;
        }

        /**
         * This is the inverse of prefixing. "weixinapp.abc" maps to WEIXIN_APPLET_CONTAINER, and a
         * name with no known prefix comes back unchanged. As a result,
         * getRealPackageName(getPrefixFromPackageName(c) + id) returns c for each container c, and
         * null is returned only for null input.
         */
        public static String getRealPackageName(String packageName) {
            String realPackageName = null;
            if (packageName == null) {
                return null;
            }
            if (packageName.startsWith(H5_APP_PKGNAME_PREFIX)) {
                realPackageName = H5_CONTAINER;
            } else if (packageName.startsWith(CLOUD_APP_PKGNAME_PREFIX)) {
                realPackageName = CLOUD_APP_CONTAINER;
            } else if (packageName.startsWith(WEIXIN_APPLET_PKGNAME_PREFIX)) {
                realPackageName = WEIXIN_APPLET_CONTAINER;
            } else if (packageName.startsWith(AI_APP_PKGNAME_PREFIX)) {
                realPackageName = AI_APP_CONTAINER;
            } else if (packageName.startsWith(ALIPAY_APPLET_PKGNAME_PREFIX)) {
                realPackageName = ALIPAY_APPLET_CONTAINER;
            } else if (packageName.startsWith(TOB_CONTAINER_PKGNAME_PREFIX)) {
                realPackageName = TOB_CONTAINER;
            } else if (packageName.startsWith(SWAN_APP_PKGNAME_PREFIX)) {
                realPackageName = SWAN_APP_CONTAINER;
            } else {
                realPackageName = packageName;
            }

            return realPackageName;
        }
    }

    // 手势类型
    public enum AiDuerGesture {
        GESTURE_OK,
        GESTURE_PALM,
        GESTURE_LEFT,
        GESTURE_RIGHT,
        GESTURE_DISS,
        GESTURE_LIKE,
        GESTURE_BIXIN,
        GESTURE_REDHEART,
        GESTURE_BLUEHEART,
        GESTURE_TWO,
    }

    // 手势注册参数
    public static class GestureRegisterParams implements Serializable {
        public ArrayList<AiDuerGesture> enabledGestures;
    }

    // 人脸识别解锁结果
    public static class FaceUnlockResult extends BaseDuerCapacityParamInfo {
        public int resultCode;
        public String msg;

        @Override
        public String toString() {
            return "FaceUnlockResult{"
                    + "resultCode=" + resultCode
                    + ", msg='" + msg + '\''
                    + '}';
        }
    }

    // DuerOS Capacity 参数的基类
    public static class BaseDuerCapacityParamInfo implements Serializable {
        public String requestId;

        @Override
        public String toString() {
            return "BaseDuerCapacityParamInfo{" +
                    "requestId='" + requestId + '\'' +
                    '}';
        }
    }

}
