package com.baidu.duer.bot.directive.payload;

import java.io.Serializable;

/**
 * The app a purchase or account link was made for, with the token it was granted.
 */
public class AppInfo implements Serializable {
    public String url;
    public String accessToken;

    @Override
    public String toString() {
        // Leaves the access token out, so logging this never prints it.
        return "AppInfo{url='" + url + "'}";
    }
}
