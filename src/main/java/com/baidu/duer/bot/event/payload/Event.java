package com.baidu.duer.bot.event.payload;

import com.baidu.duer.bot.BotMessageProtocol;

import java.io.Serializable;

/**
 * An event sent to the master as JSON: {"header":{"namespace":..,"name":..},"payload":{..}}.
 * Subclasses set the header and hold the payload.
 */
public class Event implements Serializable {
    public Header header;

    public static class Header implements Serializable {
        /**
         * Every event goes to the BOTSDK namespace unless a caller changes this public field after
         * construction.
         */
        public String namespace = BotMessageProtocol.Namespace.BOTSDK;
        public String name;

        public Header(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return "Header{namespace='" + namespace + "', name='" + name + "'}";
        }
    }
}
