package com.baidu.duer.bot.event.payload;

/**
 * Asks the master to link the user's account (answered with NOTIFY_LINK_ACCOUNT_STATUS).
 */
public class LinkAccountRequiredEvent extends Event {
    public LinkAccountRequiredEventPayload payload;

    public LinkAccountRequiredEvent(LinkAccountRequiredEventPayload p) {
        // The header name the master matches before it reads the payload.
        header = new Header("LinkAccountRequired");
        payload = p;
    }
}
