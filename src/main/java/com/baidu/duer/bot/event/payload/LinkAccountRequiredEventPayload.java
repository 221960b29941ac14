/*
 * Payload of LinkAccountRequiredEvent, naming the app's package.
 */
package com.baidu.duer.bot.event.payload;

import com.baidu.duer.bot.directive.payload.PayloadBase;

public class LinkAccountRequiredEventPayload extends PayloadBase {
    public String packageName;
}
