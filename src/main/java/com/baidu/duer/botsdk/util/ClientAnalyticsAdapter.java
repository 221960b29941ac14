/*
 * Eager singleton that implements every IReporter.onEvent overload. The shorter overloads pad the
 * missing trailing arguments with null and delegate to the six-argument form, which alone builds
 * the record and hands it to the SDK.
 */
package com.baidu.duer.botsdk.util;

import com.baidu.duer.bot.util.AnalyticsData;
import com.baidu.duer.bot.util.EventType;
import com.baidu.duer.bot.util.IReporter;
import com.baidu.duer.botsdk.BotSdk;

/**
 * Sends each analytics event to the master as AnalyticsData; omitted values are null.
 */
public class ClientAnalyticsAdapter implements IReporter {
    /**
     * Created when the class loads, so getInstance never returns null and no locking is needed.
     */
    private static final ClientAnalyticsAdapter INSTANCE = new ClientAnalyticsAdapter();

    /**
     * Private, so INSTANCE is the only adapter.
     */
    private ClientAnalyticsAdapter() {
    }

    public static ClientAnalyticsAdapter getInstance() {
        return INSTANCE;
    }

    @Override
    public void onEvent(String id) {
        onEvent(id, null, null, null, null, null);
    }

    @Override
    public void onEvent(String id, @EventType String type) {
        onEvent(id, type, null, null, null, null);
    }

    @Override
    public void onEvent(String id, @EventType String type, String areaName) {
        onEvent(id, type, areaName, null, null, null);
    }

    @Override
    public void onEvent(String id, @EventType String type, String areaName, String action) {
        onEvent(id, type, areaName, action, null, null);
    }

    @Override
    public void onEvent(String id, @EventType String type, String areaName, String action, String page,
                        String extendInfo) {
        // Each call builds a new record, so no two calls share an instance; onEvent("play",
        // "show") arrives here as id play, type show and four nulls.
        AnalyticsData data = new AnalyticsData();
        data.id = id;
        data.type = type;
        data.areaName = areaName;
        data.action = action;
        data.page = page;
        data.extendInfo = extendInfo;
        // Upload goes through the BotSdk singleton; this adapter keeps no state of its own.
        BotSdk.getInstance().uploadAnalyticsData(data);
    }
}
