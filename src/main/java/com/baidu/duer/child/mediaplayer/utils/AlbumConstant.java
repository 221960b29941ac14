/*
 * Holds shared keys and numeric ids used by the album screens: a TTS query key, slide-show
 * bookkeeping keys, a skill column count and row layout types.
 */
package com.baidu.duer.child.mediaplayer.utils;

public class AlbumConstant {

    public final static String KEY_QUERY_TTS = "query_tts";

    public static final int TEMPLATE_COLUMN_SKILL = 4;
    /**
     * Row layout type ids run from 1 to 8 and are all distinct, so each row kind maps to one
     * layout.
     */
    public static final int ROW_TYPE_LAYOUT_SKILL = 1;
    public static final int ROW_TYPE_LAYOUT_BANNER = 2;
    public static final int ROW_TYPE_LAYOUT_TITLE = 3;
    public static final int ROW_TYPE_LAYOUT_ALBUM_ONE_COL = 4;
    public static final int ROW_TYPE_LAYOUT_ALBUM_TWO_COL = 5;
    public static final int ROW_TYPE_LAYOUT_ALBUM_THREE_COL = 6;
    public static final int ROW_TYPE_LAYOUT_RECOMMEND = 7;
    public static final int ROW_TYPE_LAYOUT_FOOTER = 8;

    /**
     * 幻灯片轮播总次数
     */
    public static final String KEY_SLIDE_COUNT = "slide_count";

    public static final String KEY_LAST_SLIDE_TIME = "last_slide_time";

}
