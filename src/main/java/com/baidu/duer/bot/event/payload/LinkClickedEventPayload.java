/*
 * Data for a link-click report: the clicked url plus an Initiator saying who caused the click,
 * which by default is a user click on the device.
 */
package com.baidu.duer.bot.event.payload;

import com.baidu.duer.bot.directive.payload.PayloadBase;

import java.io.Serializable;

public class LinkClickedEventPayload extends PayloadBase {
    public String url;
    /**
     * Defaults to type USER_CLICK with source DEVICE and no package name, so a plain user click
     * only needs url set.
     */
    public Initiator initiator = new Initiator("USER_CLICK");


    @Override
    public String toString() {
        return "LinkClickedEventPayload{" +
                "url='" + url + '\'' +
                ", initiator=" + initiator +
                '}';
    }

    public static class Initiator implements Serializable {
        public String type;
        public String source = "DEVICE";
        public String sourceAppPackageName;

        public Initiator() {
        }

        public Initiator(String t) {
            type = t;
        }

        @Override
        public String toString() {
            return "Initiator{" +
                    "type='" + type + '\'' +
                    ", source='" + source + '\'' +
                    ", sourceAppPackageName='" + sourceAppPackageName + '\'' +
                    '}';
        }
    }
}
