/*
 * Public entry point of the SDK: a lazily created singleton that forwards calls to a BotSdkImpl
 * built by init. Until init has run with a non-null Application, calls log and return without
 * effect, or return false or null for the query methods. Most methods validate arguments here and
 * then delegate. The three-argument register runs on a new background thread, and the charge and
 * link-click calls reject incomplete payloads before forwarding.
 */
package com.baidu.duer.botsdk;

import android.app.Application;
import android.text.TextUtils;

import com.baidu.duer.bot.BotMessageProtocol;
import com.baidu.duer.bot.directive.payload.AmountInfo;
import com.baidu.duer.bot.directive.payload.JsonUtil;
import com.baidu.duer.bot.event.payload.ChargeRequiredEventPayload;
import com.baidu.duer.bot.event.payload.LinkClickedEventPayload;
import com.baidu.duer.bot.event.payload.ResourceProgressElapsedEventPayload;
import com.baidu.duer.bot.event.payload.SellerOrderStructure;
import com.baidu.duer.bot.util.AnalyticsData;
import com.baidu.duer.botsdk.util.ApplicationUtil;

import java.security.InvalidParameterException;

public class BotSdk {
    private BotSdkImpl impl;

    private BotSdk() {
    }

    /**
     * Serves as the init guard for most methods and logs on every miss, so dropped calls still
     * leave a trace.
     */
    private boolean isNotInit() {
        if (impl == null) {
            Log.e("BotSdk not init");
        }
        return impl == null;
    }

    /**
     * Static, so it can be called before init; the Log class decides what the flag does.
     */
    public static void enableLog(boolean isEnable) {
        Log.setLogEnabled(isEnable);
    }

    /**
     * InstanceHolder delays construction until the first call, and JVM class initialization
     * guarantees the instance is created once, even across threads.
     */
    public static BotSdk getInstance() {
        return InstanceHolder.instance;
    }

    public String getValidBotId() {
        String validBotId = null;
        if (!isNotInit()) {
            validBotId = impl.getBotId();
        }
        Log.i("get valid botid and current botid is:" + validBotId);
        return validBotId;
    }

    public void init(Application application) {
        Log.i("init botsdk msdkimple:" + impl);
        if (application == null) {
            throw new InvalidParameterException("application can't null");
        }
        // A repeated init keeps the existing impl unless it has no messenger, in which case a
        // fresh BotSdkImpl replaces it.
        if (impl == null || impl.getMessenger() == null) {
            Log.i("create botsdk");
            impl = new BotSdkImpl(application);
        }
    }


    /**
     * Returns impl.isBotReady once initialized, and false before init instead of throwing.
     */
    public boolean isRegister() {
        if (isNotInit()) {
            return false;
        }
        return impl.isBotReady();
    }

    public void listen() {
        if (isNotInit()) {
            return;
        }
        impl.requestStatus();
    }

    /**
     * Registration runs on a new thread named BotSdkRegisterTask, so this returns at once and
     * impl.register works off the calling thread.
     */
    public void register(final IBotMessageListener listener, final String sellerId, final String sellerToken) {
        if (isNotInit() || listener == null) {
            Log.e("registerV2.0 fail!Bot sdk not init or listener is null" + listener);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                impl.register(listener, sellerId, sellerToken);
            }
        }, "BotSdkRegisterTask").start();
    }

    @Deprecated
    public void register(final IBotMessageListener listener, String sellerId, String accessKey,
                         String appVersion, String extension, String signature) {
        // Unlike the three-argument register, this runs on the caller's thread and does not reject
        // a null listener.
        Log.i("register bot:" + sellerId);
        if (isNotInit()) {
            return;
        }
        impl.registerWithSignature(listener, sellerId, accessKey, appVersion, extension, signature);
    }

    public void reportResourceProgressElapsed(ResourceProgressElapsedEventPayload data) {
        Log.i("botsdk impl reportResourceProgressElapsed" + data);
        // Checks impl directly instead of using isNotInit, so this path logs its own message
        // rather than the generic not-init error.
        if (data == null || impl == null) {
            Log.e("report resourceProgressElapsed data fail and data is:" + data);
            return;
        }
        // The payload is serialized with JsonUtil.toJson, which yields an empty string if
        // serialization fails, and is sent without a dialog request id.
        impl.sendCustomEvent("ResourceProgressElapsed", "ai.dueros.device_interface.bot_app_sdk",
                false, JsonUtil.toJson(data));
    }

    /**
     * 执行支付操作
     *
     * @param amountInfo          支付砍下信息
     * @param orderStructure      支付订单信息
     * @param authorizationNotes  支付显示的描述信息
     */
    public void requireCharge(AmountInfo amountInfo, SellerOrderStructure orderStructure, String authorizationNotes) {
        // Every argument must be non-null and the SDK initialized; no package name is passed,
        // unlike the ChargeRequiredEventPayload overload.
        if (amountInfo == null || orderStructure == null || authorizationNotes == null || isNotInit()) {
            Log.w(" invalid require charge info " + orderStructure);
            return;
        }
        Log.i("require charge and seller id info:" + orderStructure.sellerOrderId);
        impl.requireCharge(amountInfo, orderStructure, authorizationNotes, null);
    }

    /**
     * 执行支付操作
     * @param chargeData 需要支付的数据
     */
    public void requireCharge(ChargeRequiredEventPayload chargeData) {
        // chargeBaiduPay, authorizeAttributes and sellerOrderAttributes are each checked so the
        // unpacking below cannot hit a null; the amount and note come from authorizeAttributes,
        // and packageName is forwarded as given.
        if (chargeData == null || chargeData.chargeBaiduPay == null
                || chargeData.chargeBaiduPay.authorizeAttributes == null
                || chargeData.chargeBaiduPay.sellerOrderAttributes == null
                || isNotInit()) {
            Log.w("require charge info is invalid info:" + chargeData);
            return;
        }
        Log.i("require charge and seller id info:" + chargeData);
        impl.requireCharge(chargeData.chargeBaiduPay.authorizeAttributes.authorizationAmount,
                chargeData.chargeBaiduPay.sellerOrderAttributes,
                chargeData.chargeBaiduPay.authorizeAttributes.sellerAuthorizationNote,
                chargeData.packageName);
    }


    public void requireLinkAccount(String type) {
        Log.i("require link account:" + type);
        if (isNotInit()) {
            return;
        }
        impl.requireLinkAccount(type);
    }

    public void sendEvent(String eventName, String nameSpace, boolean needDialogRequestId, String payload) {
        Log.i("sendEvent:" + eventName + " nameSpace:" + nameSpace + " needDialogRequestId:" + needDialogRequestId
                + " payload:" + payload);
        if (isNotInit()) {
            return;
        }
        impl.sendCustomEvent(eventName, nameSpace, needDialogRequestId, payload);
    }

    public void setAccountAndChargeListener(IAccountChargeMsgListener listener) {
        Log.i("set account and charge listener :" + listener);
        if (isNotInit()) {
            return;
        }
        impl.setAccountChargeListener(listener);
    }

    public void setDialogStateListener(IDialogStateListener listener) {
        if (isNotInit() || listener == null) {
            Log.e("Bot sdk not init or listener is null" + listener);
            return;
        }
        impl.setDialogStateListener(listener);
    }

    public void speak(String text, Boolean listenAfterSpeak) {
        if (isNotInit()) {
            return;
        }
        impl.speak(text, listenAfterSpeak);
    }

    public void speak(String text, Boolean listenAfterSpeak, int voiceId) {
        if (isNotInit()) {
            return;
        }
        impl.speakWithVoiceId(text, listenAfterSpeak, voiceId);
    }

    public void speakRequest(String text) {
        if (isNotInit()) {
            return;
        }
        impl.speakText(text);
    }

    public void triggerDuerOSCapacity(BotMessageProtocol.DuerOSCapacity capacity, String payload) {
        String speakPayload = payload;
        if (!isNotInit()) {
            // Only the enable-camera capacity has its payload replaced, by a JSON object holding
            // the host app's name; for every other capacity the caller's payload passes through
            // unchanged.
            if (BotMessageProtocol.DuerOSCapacity.AI_DUER_SHOW_REQUEST_ENABLE_CAMERA == capacity) {
                speakPayload = "{\"appName\":\"" + ApplicationUtil.getAppName(impl.getContext()) + "\"}";
            }
            impl.sendDuerOSCapacity(capacity, speakPayload);
        } else {
            Log.i("trigger dueros capacity fail when triggerDueros capacity:" + capacity.name());
        }
    }

    public void updateUiContext(UiContextPayload data) {
        Log.i("update uicontext and payload is:" + data);
        if (isNotInit()) {
            return;
        }
        impl.sendUiContext(data);
    }

    public void uploadAnalyticsData(AnalyticsData data) {
        Log.i("botsdk impl upload analytics data" + data);
        if (data == null || impl == null) {
            Log.e("upload analytics data fail and data is:" + data);
            return;
        }
        impl.uploadAnalytics(data);
    }

    public void uploadLinkClickedEvent(LinkClickedEventPayload data) {
        // A link click needs a non-empty url; TextUtils.isEmpty treats both null and "" as empty.
        if (data == null || TextUtils.isEmpty(data.url) || isNotInit()) {
            Log.w(" invalid require link clicked info " + data);
            return;
        }
        impl.sendLinkClicked(data);
    }

    private static class InstanceHolder {
        private static BotSdk instance = new BotSdk();

    }
}
