/*
 * Mutable holder for one row of templates: a row type, an album title and the row's template
 * cells, reached through getters and setters.
 */
package com.baidu.duer.child.mediaplayer.model;

import java.util.List;

public class TemplateAdjustInfo {

    /**
     * The row type stays 0 until setRowType is called.
     */
    private int rowType=0;
    private String albumTitle;
    private List<IPInfo.TemplateInfo> currentRowTemplateList;

    public List<IPInfo.TemplateInfo> getCurrentRowTemplateList() {
        return currentRowTemplateList;
    }

    /**
     * Stores the caller's list reference as given, so later changes the caller makes to that list
     * show through getCurrentRowTemplateList.
     */
    public void setCurrentRowTemplateList(List<IPInfo.TemplateInfo> currentRowTemplateList) {
        this.currentRowTemplateList = currentRowTemplateList;
    }

    public int getRowType() {
        return rowType;
    }

    public void setRowType(int rowType) {
        this.rowType = rowType;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public void setAlbumTitle(String albumTitle) {
        this.albumTitle = albumTitle;
    }
}
