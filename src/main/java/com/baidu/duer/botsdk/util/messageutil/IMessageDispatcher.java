package com.baidu.duer.botsdk.util.messageutil;

import android.os.Message;

/**
 * Sends a message from the cloud phone on to the master service.
 */
public interface IMessageDispatcher {
    /**
     * Set through MessageDispatchUtil.setDispatcher. With none set, messages are dropped, not
     * queued.
     */
    void dispatchMessage(Message msg);
}
