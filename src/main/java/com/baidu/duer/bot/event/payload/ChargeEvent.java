package com.baidu.duer.bot.event.payload;

/**
 * Asks the master to charge the user (answered with NOTIFY_CHARGE_STATUS).
 */
public class ChargeEvent extends Event {
    public ChargeRequiredEventPayload payload;

    public ChargeEvent(ChargeRequiredEventPayload p) {
        // The header name tells the master which event the payload belongs to.
        header = new Header("ChargeRequired");
        payload = p;
    }
}
