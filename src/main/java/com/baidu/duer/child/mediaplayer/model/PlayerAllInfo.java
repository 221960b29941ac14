/*
 * Groups the four render payloads, each bound from its own JSON key, so a single parse yields
 * whichever of them the message carries; a key that is absent leaves its field null.
 */
package com.baidu.duer.child.mediaplayer.model;

import com.alibaba.fastjson.annotation.JSONField;

public class PlayerAllInfo {
    @JSONField(name = "RenderPlayerV4")
    public IPInfo ipInfo;    // 设备首次请求的数据
    @JSONField(name = "RenderResourceList")
    public AlbumResourceListInfo albumResourceListInfo; //"更多"按钮,请求的数据
    @JSONField(name = "RenderPlayerPopup")
    public AlbumPopup albumPopup;
    @JSONField(name = "RenderPlayerRecommendMore")
    public AlbumInfo albumInfo;

    //数据的渲染地址
    public String renderUrl;
    //标示IPInfo的请求来源，false->后端推送,true->主动请求
    public boolean fromQuery;
}
