/*
 * Contract for receivers of the intents, screen navigator events and link clicks that
 * BotMessageListener forwards to each registered callback.
 */
package com.baidu.duer.child.mediaplayer.bot;

import com.baidu.duer.botsdk.BotIntent;

import java.util.HashMap;

public interface IBotIntentCallback {

    void handleIntent(BotIntent intent, String custom);

    void onHandleScreenNavigatorEvent(int event);

    void onClickLink(String url, HashMap<String, String> params);
}
