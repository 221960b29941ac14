/*
 * Sends click-style events by putting a URL in a LinkClickedEventPayload and uploading it through
 * BotSdk. It also has two helpers: one appends a version query parameter and one appends a query
 * separator, each choosing "?" or "&" by whether the URL already has a query.
 */
package com.baidu.duer.child.mediaplayer.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.app.base.util.core.Logger;

import com.baidu.duer.bot.event.payload.LinkClickedEventPayload;
import com.baidu.duer.botsdk.BotSdk;

public class LinkClickUtils {
    public static final String SEND_LINK_CLICK_EVENT_RENDER_PLAYER = "dueros://YOUR_BOT_ID/api/renderPlayer";
    private static final String SEND_LINK_CLICK_EVENT_VIP_INFO = "dueros://YOUR_BOT_ID/api/vipInfo";

    /**
     * An empty or null album id sends nothing; otherwise the id itself becomes the payload url.
     */
    public static void sendCollectAlbumLinkClickEvent(String albumId) {
        if (TextUtils.isEmpty(albumId)) {
            return;
        }

        LinkClickedEventPayload linkClickedEventPayload = new LinkClickedEventPayload();
        linkClickedEventPayload.url = albumId;
        linkClickedEventPayload.initiator.type = "AUTO_TRIGGER";
        Logger.i("SendLinkClickEventUtils execute method sendCollectAlbumLinkClickEvent()," +
                "payload==" + linkClickedEventPayload.toString());
        BotSdk.getInstance().uploadLinkClickedEvent(linkClickedEventPayload);
    }

    public static void sendLinkClickEvent(String url) {
        LinkClickedEventPayload linkClickedEventPayload = new LinkClickedEventPayload();
        // The time is joined with "&" without checking, so the url must already carry a query.
        linkClickedEventPayload.url = url + "&time=" + MediaUtils.getCurrentHMTime();
        linkClickedEventPayload.initiator.type = "AUTO_TRIGGER";
        Logger.i("learning acticity excute method sendLinkClickEvent()," +
                "payload=" + linkClickedEventPayload.toString());
        BotSdk.getInstance().uploadLinkClickedEvent(linkClickedEventPayload);
    }

    /**
     * The url gets a version parameter; unlike the other senders, no initiator type is set, so the
     * payload keeps its default.
     */
    public static void sendLinkClickEventAlbum(String url) {
        LinkClickedEventPayload linkClickedEventPayload = new LinkClickedEventPayload();
        linkClickedEventPayload.url = addVersion(url);
        Logger.i("SendLinkClickEventUtils execute method sendLinkClickEventAlbum()," +
                "payload==" + linkClickedEventPayload.toString());
        BotSdk.getInstance().uploadLinkClickedEvent(linkClickedEventPayload);
    }

    public static void sendVipInfoLinkClickEvent() {
        LinkClickedEventPayload linkClickedEventPayload = new LinkClickedEventPayload();
        linkClickedEventPayload.url = SEND_LINK_CLICK_EVENT_VIP_INFO;

        Logger.i("SendLinkClickEventUtils execute method sendVipInfoLinkClickEvent(),payload==" + linkClickedEventPayload.toString());
        BotSdk.getInstance().uploadLinkClickedEvent(linkClickedEventPayload);
    }

    public static String addVersion(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        try {
            Uri uri = Uri.parse(url);
            if (TextUtils.isEmpty(uri.getEncodedQuery())) {
                url = url + "?version=" + "1.5.3";
            } else {
                url = url + "&version=" + "1.5.3";
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return url;

    }

    /**
     * Leaves the url ready for the caller to append "key=value": "a?b=1" becomes "a?b=1&" and "a"
     * becomes "a?". Empty input is returned as it is.
     */
    public static String urlAddParam(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        try {
            Uri uri = Uri.parse(url);
            if (TextUtils.isEmpty(uri.getEncodedQuery())) {
                url += "?";
            } else {
                url += "&";
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return url;

    }

}
