/*
 * Models the main player render data: lock state, the current IP, album and resource ids, a report
 * interval and URL, a trial length, a pinned first IP, the IP list and album tags. Nested types
 * describe the items held in these lists and in other payloads: template cells grouped into
 * template rows, album entries, resource entries and IP entries. Fastjson fills the public fields,
 * and JSONField maps keys whose spelling differs from the field, such as firstFixedIP.
 */
package com.baidu.duer.child.mediaplayer.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

public class IPInfo {
    public boolean isLocked;
    public PlayerLockStatus playerLockStatus;
    public String currentIPId;
    public String currentAlbumId;
    public String currentResourceId;
    public String action;
    public long reportInterval;
    public boolean hasPrivilege;
    public String reportPlayerUrl;//上报数据地址
    public int resourceTrialInMiliseconds = 0;//资源试看时长
    @JSONField(name = "firstFixedIP")
    public FirstFixedIp firstFixedIp;
    @JSONField(name = "IPList")
    public List<IPBean> IPList;
    @JSONField(name = "albumTags")
    public String[] albumTags;

    /**
     * Gives playerLockStatus and IPList non-null defaults, so a payload missing those keys still
     * leaves objects that readers can access.
     */
    public IPInfo() {
        playerLockStatus = new PlayerLockStatus();
        IPList = new ArrayList<>();
    }

    public static class TemplateInfo {
        public String name; //专辑名
        public String imageUrl;  //图片地址
        public String detailUrl;  //点击地址
    }

    public static class FirstFixedIp {
        public String detailUrl; // 点击地址
        public String imageUrl;  // 静态版地址
        public String gifUrl;  //动态版地址
    }

    /**
     * One playable item, as held in AlbumResourceListInfo.resourceList, with its play URL, start
     * and end offsets, duration and trial duration.
     */
    public static class ResourceBean {
        public String id;
        public String name;
        public String image;
        public int itemType;// 1 视频，2音频
        public String albumId;
        public String playType;// FREE, VIP, PAY
        public String albumName;
        public String vipIconUrl;
        public String playUrl;
        public long startOffset;
        public long endOffset;
        public long duration;
        public long trialDuration = 0;//试看时长
        public int index = 0;
    }

    /**
     * One album entry, used by AlbumInfo's top and recommended album lists.
     */
    public static class AlbumBean {
        public String id;
        public String name;
        public String image;
        public String renderPlayerUrl;
        @JSONField(name = "tags")
        public String[] tags;
        public int playCount;
        public int itemType;// 1 视频，2音频
    }

    public static class IPBean {
        public String name; // IP名称
        public String id; // IP ID
        public String imageUrl; // 图片URL
        public String detailUrl; // 详情页面url
    }

    /**
     * One row of templates: a type value and the cells read from the list key;
     * AlbumInfo.templateLists holds these rows.
     */
    public static class TemplateBean {
        public int type;
        @JSONField(name = "list")
        public List<TemplateInfo> list;

    }

}
