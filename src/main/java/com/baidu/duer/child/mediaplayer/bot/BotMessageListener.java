/*
 * Single receiver for the bot SDK's callbacks. A successful registration marks BotManager ready
 * and can request the default player render. Intents, screen navigator events and link clicks are
 * passed to each registered IBotIntentCallback in the order the callbacks were added. A non-empty
 * token from an incoming intent is stored in BotManager before the intent is dispatched.
 */
package com.baidu.duer.child.mediaplayer.bot;

import android.text.TextUtils;

import common.core.base.app.utils.LogUtils;

import com.baidu.duer.botsdk.BotIdentity;
import com.baidu.duer.botsdk.BotIntent;
import com.baidu.duer.botsdk.IBotMessageListener;
import com.baidu.duer.child.mediaplayer.utils.LinkClickUtils;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BotMessageListener implements IBotMessageListener {

    private static final String TAG = "BotMessageListener";
    /**
     * Read only in onRegisterSucceed, so setLoadDefaultData must be called before registration
     * succeeds to have any effect.
     */
    private boolean isLoadDefaultData;

    private static class InstanceHolder {
        private static BotMessageListener INSTANCE = new BotMessageListener();
    }

    /**
     * Copied on write, so the SDK thread can dispatch while callbacks are added or removed, even by
     * a callback during dispatch.
     */
    private List<IBotIntentCallback> mCallbacks = new CopyOnWriteArrayList<>();

    private BotMessageListener() {
    }

    public static BotMessageListener getInstance() {
        return InstanceHolder.INSTANCE;
    }


    /**
     * if callback is activity or Fragment, make sure to be removed when ui is destroyed
     *
     * @param callback
     */
    public synchronized void addCallback(IBotIntentCallback callback) {
        // No duplicate check: a callback added twice is called twice per event, and removeCallback
        // removes only the first copy.
        mCallbacks.add(callback);
    }

    public void clearCallback() {
        mCallbacks.clear();
    }


    /**
     * if there's no callback, intent will be deprecated
     *
     * @param callback
     */
    public void removeCallback(IBotIntentCallback callback) {
        mCallbacks.remove(callback);
    }


    @Override
    public void onRegisterSucceed() {
        LogUtils.info("bot onRegisterSucceed");
        BotManager.getInstance().setBotReady();

        if (isLoadDefaultData) {
            // This runs each time onRegisterSucceed is called while the flag is set, so every
            // successful registration sends the render request again.
            LinkClickUtils.sendLinkClickEvent(BotConstants.BOT_HOST + "api/renderPlayer?version=1.5.3");
        }
    }

    @Override
    public void onRegisterFailed(int errorCode) {
        LogUtils.info("bot onRegisterFailed");
    }

    @Override
    public void onCloseRequested() {

    }

    @Override
    public void onHandleIntent(String token, BotIdentity botIdentity, BotIntent botIntent, String customData) {
        // An empty or null token leaves the previously stored token in place.
        if (!TextUtils.isEmpty(token)) {
            BotManager.getInstance().updateToken(token);
        }
        // A null intent is dropped without reaching any callback.
        if (botIntent != null) {
            LogUtils.debug(TAG, "intenitName:"
                    + botIntent.name + " \nintentSlots:"
                    + botIntent.slots + "\n customData:" + customData);
            for (IBotIntentCallback callback : mCallbacks) {
                callback.handleIntent(botIntent, customData);
            }
        }
    }

    @Override
    public void onHandleScreenNavigatorEvent(int event) {
        // Unlike onHandleIntent, navigator events and link clicks are forwarded with no null check
        // or filtering.
        for (IBotIntentCallback callback : mCallbacks) {
            callback.onHandleScreenNavigatorEvent(event);
        }
    }

    @Override
    public void onClickLink(String url, HashMap<String, String> params) {
        for (IBotIntentCallback callback : mCallbacks) {
            callback.onClickLink(url, params);
        }
    }

    @Override
    public void onConnect() {

    }

    @Override
    public void onDisconnect() {

    }

    public void setLoadDefaultData(boolean isLoadDefaultData) {
        this.isLoadDefaultData = isLoadDefaultData;
    }
}
