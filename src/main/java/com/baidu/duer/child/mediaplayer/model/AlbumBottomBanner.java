/*
 * Holds a page identifier and the bottom banner settings for that page: whether the banner shows,
 * its text, the button label and the click target.
 */
package com.baidu.duer.child.mediaplayer.model;

public class AlbumBottomBanner {
    public String page;
    public BottomBanner bottomBanner;

    public static class BottomBanner {
        public boolean isDisplay;
        public String text;
        public String buttonText;
        public String clickUrl;
    }
}
