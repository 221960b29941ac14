/*
 * Holds one page of an album's resources, with the current resource, album and IP ids, a title, a
 * redirect target, a more-link and a source value.
 */
package com.baidu.duer.child.mediaplayer.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

public class AlbumResourceListInfo {
    @JSONField(name = "resourceList")
    public List<IPInfo.ResourceBean> resourceList;
    public int pageIndex;
    public String currentResourceId;
    public String currentAlbumId;
    public String currentIPId;
    public String resourcesTitle;
    public String redirectUrlWhenClosed;
    public boolean usedPcdn;
    public String resourceMoreUrl;
    public String sourceFrom;

    /**
     * Starts resourceList as an empty list rather than null, so a new object can be iterated
     * without a null check.
     */
    public AlbumResourceListInfo() {
        resourceList = new ArrayList<>();
    }
}
