/*
 * Describes a popup shown for an album: a lock flag, a purchase detail link, an image and text to
 * speak.
 */
package com.baidu.duer.child.mediaplayer.model;

import java.util.Objects;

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

    /**
     * Two popups are equal when the lock flag and all three strings match; Objects.equals counts
     * two null strings as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AlbumPopup that = (AlbumPopup) o;
        return isLocked == that.isLocked &&
                Objects.equals(buyDetailUrl, that.buyDetailUrl) &&
                Objects.equals(imageUrl, that.imageUrl) &&
                Objects.equals(tts, that.tts);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal popups always hash alike.
        return Objects.hash(isLocked, buyDetailUrl, imageUrl, tts);
    }
}
