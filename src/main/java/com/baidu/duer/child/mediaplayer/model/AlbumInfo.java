/*
 * Holds the data for an IP's recommendation page, bound from JSON by fastjson: the IP's name and
 * id, rows of templates, top and recommended albums, tags, colors and more-links. Where a
 * JSONField name differs from the field, as recommendAlbumBeans does, the value is read from the
 * recommendAlbums key.
 */
package com.baidu.duer.child.mediaplayer.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class AlbumInfo {
    public String IPName;
    public String IPId;
    @JSONField(name = "templateLists")
    public List<IPInfo.TemplateBean> templateLists;
    public int pageIndex;
    public String moreClickUrl;
    public String ipListBgImageColor = "";//屏保的背景色
    public String backgroundImageColor = "";//背景色
    public String recommendMoreUrl;

    @JSONField(name = "tags")
    public String[] tags;
    @JSONField(name = "topAlbumList")
    public List<IPInfo.AlbumBean> topAlbumList;
    @JSONField(name = "recommendAlbums")
    public List<IPInfo.AlbumBean> recommendAlbumBeans;

}
