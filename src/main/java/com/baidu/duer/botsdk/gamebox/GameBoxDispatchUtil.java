/*
 * Routes cloud bot messages to a game-box dispatcher. An incoming server map carries a JSON string
 * under the cloud_bot_message key; it is parsed, converted into an Android Message and handed to
 * MessageDispatchUtil. Setting a non-null dispatcher first drains any messages MessageDispatchUtil
 * queued before one was registered.
 */
package com.baidu.duer.botsdk.gamebox;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.baidu.duer.botsdk.Log;
import com.baidu.duer.botsdk.util.MessageConvertUtil;
import com.baidu.duer.botsdk.util.messageutil.MessageDispatchUtil;

import java.util.Map;

public class GameBoxDispatchUtil {
    public static final String KEY_BOT_MESSAGE = "cloud_bot_message";

    public static void setGameBoxDataDispatcher(IGameBoxDataDispatcher dispatcher) {
        Log.i("set bot message dispatcher");
        MessageDispatchUtil.sGameBoxDataDispatcher = dispatcher;
        if (dispatcher != null) {
            // Polls until the queue is empty, handing messages over in queue order so nothing
            // buffered before registration is lost. Passing null only clears the dispatcher and
            // leaves queued messages in place.
            while (!MessageDispatchUtil.pendingMessages.isEmpty()) {
                dispatcher.dispatchMessage(MessageDispatchUtil.pendingMessages.poll());
            }
        }
    }

    public static void uploadMessage(Map<String, String> serverMessage) {
        String msg = serverMessage.get(KEY_BOT_MESSAGE);
        Log.i("KEY_BOT_MESSAGE:" + msg);
        // A missing key or an empty string means there is nothing to forward, so no JSON parse is
        // attempted.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        MessageDispatchUtil.dispatchMessageToMaster(
                MessageConvertUtil.unpackMapToMessage((Map) JSON.parseObject(msg)));
    }
}
