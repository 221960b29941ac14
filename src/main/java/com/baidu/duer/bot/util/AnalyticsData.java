/*
 * Flat record of one analytics event. Each field holds the ClientAnalyticsAdapter.onEvent argument
 * of the same name, and any field left unset stays null.
 */
package com.baidu.duer.bot.util;

import java.io.Serializable;

/**
 * One analytics record, with the six values of IReporter.onEvent.
 */
public class AnalyticsData implements Serializable {
    public String id;
    public String type;
    public String areaName;
    public String action;
    public String page;
    public String extendInfo;

    /**
     * Null fields print as the text null, so a record with only id play set shows type='null'.
     */
    @Override
    public String toString() {
        return "AnalyticsData{id='" + id + "', type='" + type + "', areaName='" + areaName + "', action='"
                + action + "', page='" + page + "', extendInfo='" + extendInfo + "'}";
    }
}
