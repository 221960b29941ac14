package com.baidu.duer.botsdk;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The bot app an intent is addressed to, from the intent's "app" object (which may be absent).
 * Listeners receive it as a type only.
 */
public class BotIdentity implements Serializable {

    /**
     * Package-private, so only this package creates it. appJson may be null.
     */
    BotIdentity(JSONObject appJson) {
    }
}
