package com.baidu.duer.child.mediaplayer.model;

public class AlbumPopup {
    public boolean isLocked;
    public String buyDetailUrl;
    public String imageUrl;
    public String tts;

    @Override
    public String toString() {
        return "AlbumPopup{" +
                "isLocked=" + isLocked +
                ", buyDetailUrl='" + buyDetailUrl + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", tts='" + tts + '\'' +
                '}';
    }
}
