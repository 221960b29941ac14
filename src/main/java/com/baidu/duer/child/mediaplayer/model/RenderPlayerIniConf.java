/*
 * Holds serializable render-page settings: speech text for the first opening and later ones, a
 * flag for using speech on open, slide display settings and the data source flag.
 */
package com.baidu.duer.child.mediaplayer.model;

import java.io.Serializable;

public class RenderPlayerIniConf implements Serializable {
    public String firstTTS;
    public String notFirstTTS;
    public boolean usedTTSByOpen;
    public Slide slide;
    //标记渲染页的数据源，false->后端推送数据，true->连网需要的请求用户当前数据
    public boolean fromQuery;

    /**
     * Slide display settings; isShow stays false unless it is set.
     */
    public static class Slide implements Serializable {
        public int showDuration;
        public int showTimes;
        public boolean isShow = false;
    }
}
