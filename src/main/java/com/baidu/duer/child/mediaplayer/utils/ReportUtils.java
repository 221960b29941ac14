/*
 * Holds the dueros URLs and name strings used to report player activity, and sends reports by
 * wrapping a URL in a LinkClickedEventPayload uploaded through BotSdk. Four logReport/clickReport
 * templates are filled positionally with String.format, each adding the fixed version string and
 * the current time in milliseconds. The stutter and first-display senders always report status
 * "playing". The album dot report appends IP, album and resource context to a caller's URL, unless
 * its isReport flag is set.
 */
package com.baidu.duer.child.mediaplayer.utils;

import android.text.TextUtils;

import com.app.base.util.core.Logger;

import com.baidu.duer.bot.event.payload.LinkClickedEventPayload;
import com.baidu.duer.botsdk.BotSdk;
import com.baidu.duer.child.mediaplayer.model.IPInfo;
import com.baidu.duer.child.mediaplayer.payload.ProgressUploadEventPayload;

public class ReportUtils {

    private static final String TAG = "ReportUtils";
    /**
     * Ready-made petInteractiveEvent links on the same base as UrlUtils.BASE_REPORT_URL, with
     * _name and _type (CLICK or SHOW) already fixed.
     */
    public static final String REPORT_ALBUM_CLICK = "dueros://YOUR_BOT_ID/petInteractiveEvent?_name=albumClick&_type=CLICK";
    public static final String REPORT_RECOMMEND_MORE = "dueros://YOUR_BOT_ID/petInteractiveEvent?_name=recommendMore&_type=CLICK";
    public static final String REPORT_RECOMMEND_CLICK = "dueros://YOUR_BOT_ID/petInteractiveEvent?_name=recommendClick&_type=CLICK";
    public static final String REPORT_ALBUM_CLOSE = "dueros://YOUR_BOT_ID/petInteractiveEvent?_name=albumClose&_type=CLICK";
    public static final String REPORT_IP_CLICK = "dueros://YOUR_BOT_ID/petInteractiveEvent?_name=IPClick&_type=CLICK";
    public static final String REPORT_RESOURCE_MORE = "dueros://YOUR_BOT_ID/petInteractiveEvent?_name=resourceMore&_type=CLICK";
    public static final String REPORT_SLIDE_NEXT = "dueros://YOUR_BOT_ID/petInteractiveEvent?_name=slideNext&_type=CLICK";
    public static final String REPORT_SLIDE_PRE = "dueros://YOUR_BOT_ID/petInteractiveEvent?_name=slidePre&_type=CLICK";
    public static final String PLAYER_ALBUM_FOLDER = "dueros://YOUR_BOT_ID/petInteractiveEvent?_name=playerAlbumFolder&_type=CLICK";
    public static final String PLAYER_EVALUATE = "dueros://YOUR_BOT_ID/petInteractiveEvent?_name=playerEvaluate&_type=CLICK";
    public static final String PLAYER_EXPANSION = "dueros://YOUR_BOT_ID/petInteractiveEvent?_name=playerExpansion&_type=CLICK";
    public static final String PLAYER_SHOW = "dueros://YOUR_BOT_ID/petInteractiveEvent?_name=playerShow&_type=SHOW";
    public static final String PLAYER_RESOURCE = "dueros://YOUR_BOT_ID/petInteractiveEvent?_name=playerResource&_type=CLICK";
    public static final String PLAYER_BACK = "dueros://YOUR_BOT_ID/petInteractiveEvent?_name=playerBack&_type=CLICK";
    public static final String PLAYER_NOT_SINGLE_LOOP = "dueros://YOUR_BOT_ID/petInteractiveEvent?_name=playerNotSingleLoop&_type=CLICK";
    public static final String PLAYER_SINGLE_LOOP = "dueros://YOUR_BOT_ID/petInteractiveEvent?_name=playerSingleLoop&_type=CLICK";
    public static final String PLAYER_ALBUM_ANIMATION_SHOW = "dueros://YOUR_BOT_ID/petInteractiveEvent?_name=playerAlbumAnimationShow&_type=SHOW";
    public static final String PLAYER_VIP_DIALOG_SHOW = "dueros://YOUR_BOT_ID/petInteractiveEvent?_name=playerVipDialogShow&_type=SHOW";
    public static final String PLAYER_VIP_CLOSE = "dueros://YOUR_BOT_ID/petInteractiveEvent?_name=playerVipClose&_type=CLICK";
    public static final String PLAYER_VIP_BUY = "dueros://YOUR_BOT_ID/petInteractiveEvent?_name=playerVipBuy&_type=CLICK";
    /**
     * Bare name strings, not URLs.
     */
    public static final String PLAYER_PROGRESS_UPLOAD = "playerProgressUpload";
    public static final String PLAYER_COURSE = "playerCourse";
    public static final String PLAYER_START = "playerStart";
    public static final String PLAYER_PAUSE = "playerPause";
    public static final String MTJ_PLAYER_SHOW_EVENT_ID = "pet0208";
    public static final String MTJ_PLAYER_START_EVENT_ID = "pet0209";
    public static final String MTJ_PLAYER_PAUSE_EVENT_ID = "pet0210";
    public static final String MTJ_PLAYER_PRE_EVENT_ID = "pet0211";
    public static final String PLAYER_PRE = "playerPre";
    public static final String MTJ_PLAYER_NEXT_EVENT_ID = "pet0212";
    public static final String PLAYER_NEXT = "playerNext";
    public static final String MTJ_PLAYER_SINGLE_LOOP_EVENT_ID = "pet0213";
    public static final String MTJ_PLAYER_NOT_SINGLE_LOOP_EVENT_ID = "pet0214";
    public static final String MTJ_PLAYER_BACK_EVENT_ID = "pet0215";
    public static final String MTJ_PLAYER_RESOURCE_EVENT_ID = "pet0216";
    public static final String MTJ_PLAYER_COURSE_EVENT_ID = "pet0217";
    public static final String MTJ_PLAYER_EXPANSION_EVENT_ID = "pet0218";
    public static final String MTJ_PLAYER_EVALUATE_EVENT_ID = "pet0219";
    public static final String MTJ_PLAYER_ALBUM_FOLDER_EVENT_ID = "pet0221";
    public static final String MTJ_PLAYER_VIP_DIALOG_SHOW_EVENT_ID = "pet0222";
    public static final String MTJ_PLAYER_VIP_CLOSE_EVENT_ID = "pet0223";
    public static final String MTJ_PLAYER_VIP_BUY_EVENT_ID = "pet0224";
    public static final String MTJ_PLAYER_ALBUM_ANIMATION_SHOW_EVENT_ID = "pet0220";
    public static final String MTJ_PLAYER_FIRST_ENTER_COURSE_SHOW_EVENT_ID = "pet0225";

    /**
     * Ten %s slots, filled in order by sendPlayerLinkClickEvent: name, version, time, status,
     * album, resource, progress, trial duration, then the two CDN flags.
     */
    public static final String REPORT_PLAYER_URL = "dueros://YOUR_BOT_ID/api/logReport?" +
            "_name=%s&version=%s&time=%s&_type=ACTION&status=%s&albumId=%s&resourceId=%s&progress=%s&trialDuration=%s&" +
            "needXCdn=%s&need_xiaodu_pcdn=%s";

    /**
     * Seven slots with first_display last, filled by sendPlayerFirstDisplayEvent.
     */
    public static final String REPORT_PLAYER_FIRST_DISPLAY_URL = "dueros://YOUR_BOT_ID/" +
            "api/logReport?" +
            "_name=%s&version=%s&time=%s&_type=ACTION&status=%s&needXCdn=%s&need_xiaodu_pcdn=%s&first_display=%s";

    /**
     * Seven slots with stutterTime last, filled by sendPlayerStutterEvent.
     */
    public static final String REPORT_PLAYER_STUTTER_URL = "dueros://YOUR_BOT_ID/api/" +
            "logReport?" +
            "_name=%s&version=%s&time=%s&_type=ACTION&" +
            "status=%s&needXCdn=%s&need_xiaodu_pcdn=%s&stutterTime=%s";

    /**
     * Eight slots ending in version and time, filled by sendPlayerUserClickEvent in argument
     * order.
     */
    public static final String REPORT_PLAYER_CLICK_REPORT_URL = "dueros://YOUR_BOT_ID/" +
            "api/clickReport?" +
            "_name=%s&albumId=%s&albumName=%s&sourceId=%s&sourceName=%s&episode=%s&version=%s&time=%s";


    public static final String PLAYER_TO_HOME = "playerToHome";
    public static final String PLAYER_TRIAL_END = "trialEnd";

    /**
     * The initiator type is set only when autoTrigger is true; otherwise the payload keeps its
     * default.
     */
    public static void sendLinkClickEvent(String url, boolean autoTrigger) {

        LinkClickedEventPayload linkClickedEventPayload = new LinkClickedEventPayload();
        linkClickedEventPayload.url = url;
        if (autoTrigger) {
            linkClickedEventPayload.initiator.type = "AUTO_TRIGGER";
        }
        Logger.i("learning acticity excute method sendLinkClickEvent()," +
                "payload=" + linkClickedEventPayload.toString());
        BotSdk.getInstance().uploadLinkClickedEvent(linkClickedEventPayload);
    }

    public static void sendLinkClickEventDotReportForAlbum(String url, IPInfo currentIpInfo, String currentResourceId,
            boolean autoTrigger, boolean isReport) {
        // A true isReport returns at once, so this sends only when the flag is false.
        if (isReport) {
            return;
        }
        Logger.i("learning acticity excute method sendLinkClickEventDotReport()");

        // Built as a ProgressUploadEventPayload but handled through the base type; only url and
        // initiator are set here.
        LinkClickedEventPayload linkClickedEventPayload = new ProgressUploadEventPayload();
        if (autoTrigger) {
            linkClickedEventPayload.initiator.type = "AUTO_TRIGGER";
        }
        // Without IP info the context keys are sent with empty values. The url is joined with "&",
        // so it must already have a query, as the REPORT_ and PLAYER_ constants do.
        if (currentIpInfo == null) {
            linkClickedEventPayload.url = url + "&channelId=&courseId=&stageId=&resourceId=&" +
                    "wutongId=&version=" + "1.5.3";
        } else {
            // The resource id comes from the argument, not from currentIpInfo.
            linkClickedEventPayload.url = url + "&currentIPId=" + currentIpInfo.currentIPId +
                    "&currentAlbumId=" + currentIpInfo.currentAlbumId
                    + "&currentResourceId=" + currentResourceId + "&version=" + "1.5.3";
        }

        Logger.i(
                "learning activity excute method sendLinkClickEventDotReport, initiator_type=" + linkClickedEventPayload.toString());
        BotSdk.getInstance().uploadLinkClickedEvent(linkClickedEventPayload);
    }

    public static void sendPlayerUserClickEvent(String messageType, String albumId, String albumName,
            String resourceId, String resourceName, String progress) {
        LinkClickedEventPayload payload = new LinkClickedEventPayload();
        // The time is passed as a long and rendered by %s as plain digits.
        payload.url = String.format(REPORT_PLAYER_CLICK_REPORT_URL, messageType, albumId,
                albumName, resourceId, resourceName, progress, "1.5.3", System.currentTimeMillis());
        Logger.i(TAG, "sendPlayerUserClickEvent url:" + payload.url);
        BotSdk.getInstance().uploadLinkClickedEvent(payload);
    }

    public static void sendPlayerFirstDisplayEvent(String messageType, String firstDisplay, String needXCdn,
            String needXiaoduPcdn) {
        LinkClickedEventPayload payload = new LinkClickedEventPayload();
        // Status is fixed to "playing"; messageType fills the _name slot.
        payload.url = String.format(REPORT_PLAYER_FIRST_DISPLAY_URL, messageType, "1.5.3",
                System.currentTimeMillis() + "", "playing", needXCdn, needXiaoduPcdn, firstDisplay);
        Logger.i(TAG, "sendPlayerFirstDisplayEvent url:" + payload.url);
        BotSdk.getInstance().uploadLinkClickedEvent(payload);
    }

    public static void sendPlayerStutterEvent(String messageType, String stutterTime, String needXCdn,
            String needXiaoduPcdn) {
        LinkClickedEventPayload payload = new LinkClickedEventPayload();
        // stutterTime arrives as a millisecond count string from JudgeStutterHelper, which passes
        // the stutter statuses below as messageType, so they land in _name.
        payload.url = String.format(REPORT_PLAYER_STUTTER_URL, messageType, "1.5.3",
                System.currentTimeMillis() + "", "playing", needXCdn, needXiaoduPcdn, stutterTime);
        Logger.i(TAG, "sendPlayerStutterEvent url:" + payload.url);
        BotSdk.getInstance().uploadLinkClickedEvent(payload);
    }

    public static void sendPlayerLinkClickEvent(String messageType, String status, String albumId, String resourceId,
            String playerProgress, String trialDuration, String needXCdn, String needXiaoduPcdn, String bufferTime) {
        LinkClickedEventPayload payload = new LinkClickedEventPayload();
        payload.url = String.format(REPORT_PLAYER_URL, messageType, "1.5.3",
                System.currentTimeMillis() + "", status, albumId, resourceId, playerProgress, trialDuration, needXCdn,
                needXiaoduPcdn);
        // Appended after formatting, so the template keeps exactly ten slots; an empty or null
        // bufferTime adds nothing.
        if (!TextUtils.isEmpty(bufferTime)) {
            payload.url += "&bufferTime=" + bufferTime;
        }
        Logger.i(TAG, "sendPlayerLinkClickEvent url:" + payload.url);
        BotSdk.getInstance().uploadLinkClickedEvent(payload);
    }

    /**
     * Status values; the two stutter values are used as the _name in stutter reports.
     */
    public static final String PLAYER_STATUS_STARTED = "playbackStarted";
    public static final String PLAYER_STATUS_PAUSED = "playbackPaused";
    public static final String PLAYER_STATUS_RESUMED = "playbackResumed";
    public static final String PLAYER_STATUS_FINISHED = "playbackFinished";
    public static final String PLAYER_STATUS_FAILED = "playbackFailed";
    public static final String PLAYER_STATUS_STUTTER_STARTED = "playbackStutterStarted";
    public static final String PLAYER_STATUS_STUTTER_FINISHED = "playbackStutterFinished";
    public static final String PLAYER_STATUS_FIRST_DISPLAY = "playFirstDisplay";
    public static final String PLAYER_STATUS_BUFFER_TIME_OUT = "playbackBufferTimeOut";
    public static final String PLAYER_SINGLE_COMPLETE = "playerSingleComplete";
}
