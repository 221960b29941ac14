package com.baidu.duer.botsdk;

import java.util.HashMap;

/**
 * What the master sends to the bot app. Register failures: -1 verify failed, -2 no master service,
 * -4 local licence missing or refused.
 */
public interface IBotMessageListener {
    void onRegisterSucceed();

    /**
     * errorCode is one of the negative codes listed above. Success never arrives here.
     */
    void onRegisterFailed(int errorCode);

    void onCloseRequested();

    /**
     * The intent's name is null when no intent object came with the message.
     */
    void onHandleIntent(String token, BotIdentity identity, BotIntent intent, String customData);

    void onHandleScreenNavigatorEvent(int event);

    void onClickLink(String url, HashMap<String, String> params);

    void onConnect();

    void onDisconnect();
}
