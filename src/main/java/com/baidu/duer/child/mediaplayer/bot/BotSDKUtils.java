package com.baidu.duer.child.mediaplayer.bot;

import com.baidu.duer.botsdk.util.SignatureUtils;

public class BotSDKUtils {

    /**
     * The signature of a random string under the bot's signature key, as the master checks it.
     */
    public static String sign(String random) {
        // Only random varies between calls. The key is fixed in BotConstants.
        return SignatureUtils.sign(random, BotConstants.SIGNATURE_KEY);
    }
}
