package com.baidu.duer.botsdk.util.messageutil;

import android.os.Message;

import com.baidu.duer.botsdk.Log;
import com.baidu.duer.botsdk.gamebox.IGameBoxDataDispatcher;
import com.baidu.duer.botsdk.util.MessageConvertUtil;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The cloud-app container's relay between the master service and the cloud phone. Messages from
 * the master are packed at once (the Message is recycled afterwards) and queued until the
 * container sets its dispatcher.
 */
public class MessageDispatchUtil {
    public static volatile IGameBoxDataDispatcher sGameBoxDataDispatcher;
    public static final Queue<Map<String, String>> pendingMessages = new ConcurrentLinkedQueue<>();
    private static volatile IMessageDispatcher masterDispatcher;

    public static void dispatchGameBoxData(Message msg) {
        // Packed first because the caller recycles msg afterwards. Keeping the Message itself
        // would read recycled data.
        Map<String, String> packed = MessageConvertUtil.packMessageToMap(msg);
        // Read once into a local, so another thread changing the volatile field can't null it
        // between the check and the call.
        IGameBoxDataDispatcher dispatcher = sGameBoxDataDispatcher;
        if (dispatcher != null) {
            dispatcher.dispatchMessage(packed);
        } else {
            // Queued until the container sets its dispatcher. The queue keeps arrival order.
            pendingMessages.add(packed);
        }
    }

    public static void setDispatcher(IMessageDispatcher dispatcher) {
        masterDispatcher = dispatcher;
    }

    public static void dispatchMessageToMaster(Message msg) {
        IMessageDispatcher dispatcher = masterDispatcher;
        // A null msg is logged and dropped too, never forwarded.
        if (dispatcher == null || msg == null) {
            Log.w("no master connection, drop cloud message:" + msg);
            return;
        }
        dispatcher.dispatchMessage(msg);
    }
}
