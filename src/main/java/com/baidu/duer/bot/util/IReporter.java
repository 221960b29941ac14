/*
 * Analytics event sink whose overloads add fields in a fixed order: id, an @EventType type, area
 * name, action, then page and extra info.
 */
package com.baidu.duer.bot.util;

public interface IReporter {
    void onEvent(String id);

    void onEvent(String id, @EventType String type);

    void onEvent(String id, @EventType String type, String areaName);

    void onEvent(String id, @EventType String type, String areaName, String action);

    void onEvent(String id, @EventType String type, String areaName, String action, String page, String extendInfo);
}
