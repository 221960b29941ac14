/*
 * Event that carries a LinkClickedEventPayload; the one-argument constructor sets a LinkClicked
 * header in the screen namespace, while the no-argument one leaves header and payload unset.
 */
package com.baidu.duer.bot.event.payload;

import java.io.Serializable;

public class LinkClickedEvent extends Event implements Serializable {
    public LinkClickedEventPayload payload;

    public LinkClickedEvent() {
    }

    public LinkClickedEvent(LinkClickedEventPayload p) {
        header = new Header("LinkClicked");
        header.namespace = "ai.dueros.device_interface.screen";
        payload = p;
    }

    @Override
    public String toString() {
        return "Event{" +
                "header=" + header +
                ", payload=" + payload +
                '}';
    }
}
