package com.baidu.duer.bot.directive.payload;

/**
 * Result of a successful account link (NOTIFY_LINK_ACCOUNT_STATUS).
 */
public class NotifyLinkAccountSuccessPayload extends PayloadBase {
    public AppInfo app;

    @Override
    public String toString() {
        // Delegates to AppInfo.toString, which leaves the access token out.
        return "NotifyLinkAccountSuccessPayload{app=" + app + '}';
    }
}
