package com.baidu.duer.botsdk.gamebox;

import java.util.Map;

/**
 * Set by the cloud-app container: carries the master's packed messages to the cloud phone.
 */
public interface IGameBoxDataDispatcher {
    /**
     * The map is the packed copy, because the original Message may already be recycled.
     */
    void dispatchMessage(Map<String, String> message);
}
