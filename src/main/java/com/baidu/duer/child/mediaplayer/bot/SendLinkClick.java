/*
 * Builds link-click payloads and uploads them through the bot SDK. One method attaches an
 * initiator and typed parameters chosen by a selector name; the other asks the bot for the
 * player's initial configuration.
 */
package com.baidu.duer.child.mediaplayer.bot;

import common.core.base.app.utils.LogUtils;

import com.baidu.duer.bot.event.payload.LinkClickedEventPayload;
import com.baidu.duer.botsdk.BotSdk;

import org.json.JSONObject;

public class SendLinkClick {
    private static final String TAG = "SendLinkClick";

    public static void sendLinkClickEvent(String url, String rangeSelectorName, JSONObject selectedRanges, JSONObject initiatorJSON) {
        SubLinkClickedEventPayload payload = new SubLinkClickedEventPayload();
        payload.url = url;
        SubLinkClickedEventPayload.Initiator initiator = new SubLinkClickedEventPayload.Initiator(initiatorJSON);
        SubLinkClickedEventPayload.BuyGoodsParams buyParams = null;
        SubLinkClickedEventPayload.SaveSettingsParams settingsParams = null;
        // rangeSelectorName must not be null, since a switch on a null String throws
        // NullPointerException; names other than the two cases leave params null.
        switch (rangeSelectorName) {
            case "BuyGoods":
                buyParams = new SubLinkClickedEventPayload.BuyGoodsParams(selectedRanges);
                break;
            case "SaveSettings":
                settingsParams = new SubLinkClickedEventPayload.SaveSettingsParams(selectedRanges);
                break;
        }
        payload.params = buyParams != null ? buyParams : settingsParams;
        payload.initiator = initiator;

        BotSdk.getInstance().uploadLinkClickedEvent(payload);
    }

    public static void sendPlayerIniConfEvent(boolean fromQuery, String albumId, String trackId) {
        LinkClickedEventPayload payload = new LinkClickedEventPayload();
        // Example: fromQuery true, album a1 and track t9 give BOT_HOST +
        // "api/getIniConf?fromQuery=true&version=1.5.3&albumId=a1&trackId=t9"; a null id appears
        // as the text null.
        payload.url = BotConstants.BOT_HOST + "api/getIniConf?fromQuery=" + fromQuery
                + "&version=1.5.3&albumId=" + albumId + "&trackId=" + trackId;
        LogUtils.debug(TAG, "sendPlayerIniConfEvent(),payload=" + payload.toString());
        BotSdk.getInstance().uploadLinkClickedEvent(payload);
    }
}
