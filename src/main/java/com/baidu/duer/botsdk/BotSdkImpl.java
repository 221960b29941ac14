/*
 * Connects the host Android app to a separate master service and relays messages both ways. The
 * constructor picks one transport: when OperationManager is ready it registers an ActionProcessor
 * whose CUSTOM_DATA messages are posted to the main-thread handler; otherwise it finds a service
 * answering the communication intent action and binds to it for Messenger exchange. Every outgoing
 * request funnels through sendMessage, which tries the bound Messenger first, then the operation
 * SDK, and otherwise only logs. Incoming messages land in MessageHandler, which turns the Bundle
 * into a map and routes on msg.what to the registered listeners. Registration stores pending data
 * in verifyInfo or localVerifyInfo, hands the send step to bindStateHolder.runWhenBound, and the
 * matching result handler clears that field and moves the bind state to a ready or none state.
 */
package com.baidu.duer.botsdk;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.baidu.duer.bot.BotMessageProtocol;
import com.baidu.duer.bot.BotMessageProtocol.SpecialAPPs;
import com.baidu.duer.bot.directive.payload.AmountInfo;
import com.baidu.duer.bot.directive.payload.JsonUtil;
import com.baidu.duer.bot.directive.payload.NotifyBuyStatusPayload;
import com.baidu.duer.bot.directive.payload.NotifyChargeStatusPayload;
import com.baidu.duer.bot.directive.payload.NotifyChargeStatusPayload.AuthorizationInfo;
import com.baidu.duer.bot.directive.payload.NotifyLinkAccountSuccessPayload;
import com.baidu.duer.bot.event.payload.ChargeEvent;
import com.baidu.duer.bot.event.payload.ChargeRequiredEventPayload;
import com.baidu.duer.bot.event.payload.ChargeRequiredEventPayload.ChargeBaiduPay;
import com.baidu.duer.bot.event.payload.LinkAccountRequiredEvent;
import com.baidu.duer.bot.event.payload.LinkAccountRequiredEventPayload;
import com.baidu.duer.bot.event.payload.LinkClickedEvent;
import com.baidu.duer.bot.event.payload.LinkClickedEventPayload;
import com.baidu.duer.bot.event.payload.SellerOrderStructure;
import com.baidu.duer.bot.model.PageStateModel;
import com.baidu.duer.bot.util.AnalyticsData;
import com.baidu.duer.bot.util.SignChecker;
import com.baidu.duer.botsdk.BotBindStateHolder.BotBindState;
import com.baidu.duer.botsdk.IDialogStateListener.DialogState;
import com.baidu.duer.botsdk.util.ClientAnalyticsAdapter;
import com.baidu.duer.botsdk.util.HeartBeatReporter;
import com.baidu.duer.botsdk.util.LocalVerifyUtil;
import com.baidu.duer.botsdk.util.MessageConvertUtil;
import com.baidu.duer.botsdk.util.SignatureUtils;
import com.baidu.duer.botsdk.util.messageutil.IMessageDispatcher;
import com.baidu.duer.botsdk.util.messageutil.MessageDispatchUtil;
import com.baidu.operationsdk.ActionProcessor;
import com.baidu.operationsdk.OperationManager;
import com.baidu.operationsdk.command.OperationCommand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mutable state lives in plain fields; the handler runs on the main looper and the
 * ServiceConnection callbacks run on the main thread, so inbound processing shares one thread.
 */
class BotSdkImpl {

    /**
     * Package of the first resolved service whose class is BotMasterService; stays null when none
     * is found or when the operation SDK path is taken, and then registerWithSignature reports -2
     * unless the operation SDK is ready.
     */
    private String masterPackageName;

    /**
     * Set in onServiceConnected and nulled on disconnect and in unregister; sendMessage treats a
     * non-null value as the signal to send directly to the master.
     */
    private Messenger masterMessenger;
    /**
     * Wraps the main-thread handler and is attached as replyTo on every outgoing message so the
     * master can answer into MessageHandler; it is only created on the binding path and is cleared
     * by unregister.
     */
    private Messenger replyMessenger;


    private final Context context;

    private IAccountChargeMsgListener accountChargeListener;

    /**
     * getBotId returns this only while registered is true; tryUpdateBotId may overwrite it with
     * the suffix of a resumed bot app id.
     */
    private String botId;
    private boolean registered = false;

    /**
     * Non-null only while a registration is pending; register and registerWithSignature refuse to
     * start another while it is set, and handleVerifyResult ignores replies once it is null.
     */
    private Bundle verifyInfo;
    /**
     * Same pending marker for the license-based path; handleLocalVerifyResult clears it before
     * acting so a repeated result is ignored.
     */
    private Bundle localVerifyInfo;

    private IBotMessageListener botMessageListener;

    /**
     * Registered with the Application in the constructor and told about master connect and
     * disconnect by the service connection.
     */
    private PageLifecycleReporter lifecycleCallbacks = new PageLifecycleReporter(this);
    private IDialogStateListener dialogStateListener;


    /**
     * Decodes inbound messages from either transport and routes them by msg.what; any exception in
     * a branch is caught and logged so a malformed message cannot crash the main thread.
     */
    private class MessageHandler extends Handler {
        MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            String payload = null;
            Bundle data = msg.getData();
            if (data == null) {
                return;
            }
            data.isEmpty();
            Log.i("BotSdkImpl handleMessage: what 0x" + Integer.toHexString(msg.what) +
                    " data " + data + " packageName " + masterPackageName + " container:" +
                    context.getPackageName());

            // Inside the cloudapp container the raw message is also handed to the game-box
            // dispatcher before normal routing.
            if ("com.baidu.duer.cloudapp".equals(context.getPackageName())) {
                MessageDispatchUtil.dispatchGameBoxData(msg);
            }

            // A serialized map under "message_map" is preferred; when absent the Bundle keys are
            // converted into a map instead, and a null result ends handling.
            Map messageMap = (Map) data.getSerializable("message_map");

            Log.i("BotSdkImpl handleMessage map:" + messageMap);

            if (messageMap == null) {
                messageMap = MessageConvertUtil.bundleToMap(data);
            }

            if (messageMap == null) return;

            try {
                Log.i("hanlde msg:" + msg.what);
                switch (msg.what) {
                    case BotMessageProtocol.VERIFY_FINISH:
                        handleVerifyResult(messageMap);
                        break;
                    case BotMessageProtocol.LOCAL_VERIFY_FINISH:
                        handleLocalVerifyResult(messageMap);
                        break;
                    // The payload string is parsed into token, identity, intent and custom data by
                    // dispatchIntent; the analytics event afterwards records only whether the
                    // payload was empty.
                    case BotMessageProtocol.HANDLE_INTENT: {
                        if (messageMap != null) {
                            payload = (String) messageMap.get("payload");
                            dispatchIntent(payload);
                        }
                        reportShowEvent("ai.dueros.device_interface.bot_app_sdk", "HandleIntent", payload);
                        break;
                    }
                    case BotMessageProtocol.HANDLE_SCREEN_NAVIGATOR_EVENT:
                        if (messageMap != null) {
                            // The value is unboxed from the map, so a missing or non-Integer
                            // "event" throws and is logged by the catch below.
                            handleScreenNavigatorEvent((int) messageMap.get("event"));
                        }
                        break;
                    case BotMessageProtocol.CLOSE_REQUESTED:
                        handleCloseRequested();
                        break;
                    case BotMessageProtocol.CLICK_LINK: {
                        // Parameter values are stringified with String.valueOf, so an Integer 3
                        // becomes "3" and a null value becomes the text "null".
                        String url = (String) messageMap.get("url");
                        Object obj = messageMap.get("key_click_link_params");
                        HashMap<String, String> paramMap = new HashMap<>();
                        if (obj != null) {
                            Map<String, Object> objMap = (Map<String, Object>) obj;
                            for (String key : objMap.keySet()) {
                                paramMap.put(key, String.valueOf(objMap.get(key)));
                            }
                        }
                        handleClickLink(url, paramMap);
                        reportShowEvent("ai.dueros.device_interface.extensions.custom_user_interaction",
                                "ClickLink", url);
                        break;
                    }
                    case BotMessageProtocol.HANDLE_DIALOG_STATUS:
                        if (dialogStateListener == null) {
                            break;
                        }
                        // The dialog listener is checked first, which is the precondition
                        // notifyDialogState relies on.
                        if (messageMap != null && messageMap.get("key_dialog_status") != null) {
                            int dialogStatus = (int) messageMap.get("key_dialog_status");
                            notifyDialogState(dialogStatus);
                        }
                        break;
                    case BotMessageProtocol.NOTIFY_BUY_STATUS:
                        if (messageMap != null) {
                            // String.valueOf turns a missing payload into the text "null", which
                            // is handed to the parser and also makes reportShowEvent record the
                            // payload as non-empty.
                            payload = String.valueOf(messageMap.get("payload"));
                            NotifyBuyStatusPayload buyStatusPayload =
                                    JsonUtil.rawToPayload(payload, NotifyBuyStatusPayload.class);
                            handleBuyStatusNotify(buyStatusPayload);
                        }
                        reportShowEvent("ai.dueros.device_interface.bot_app_sdk", "NotifyBuyStatus", payload);
                        break;
                    case BotMessageProtocol.NOTIFY_CHARGE_STATUS:
                        if (messageMap != null) {
                            payload = String.valueOf(messageMap.get("payload"));
                            NotifyChargeStatusPayload chargeStatusPayload =
                                    JsonUtil.rawToPayload(payload, NotifyChargeStatusPayload.class);
                            handleChargeStatusNotify(chargeStatusPayload);
                        }
                        reportShowEvent("ai.dueros.device_interface.bot_app_sdk", "NotifyChargeStatus", payload);
                        break;
                    case BotMessageProtocol.NOTIFY_LINK_ACCOUNT_STATUS:
                        if (messageMap != null) {
                            // Unlike the buy and charge branches this casts, so a missing payload
                            // stays null and is reported as empty.
                            payload = (String) messageMap.get("payload");
                            NotifyLinkAccountSuccessPayload linkSuccess =
                                    JsonUtil.rawToPayload(payload, NotifyLinkAccountSuccessPayload.class);
                            handleLinkAccountSuccess(linkSuccess);
                        }
                        reportShowEvent("ai.dueros.device_interface.bot_app_sdk", "NotifyLinkAccountSuccess", payload);
                        break;
                    // The listener is told to close and then the process is terminated with exit
                    // code 0, so the break is never reached.
                    case BotMessageProtocol.EXIT_APP: {
                        if (botMessageListener != null) {
                            botMessageListener.onCloseRequested();
                        }
                        System.exit(0);
                        break;
                    }
                    default:
                        // Unrecognized codes go to the base Handler, whose default does nothing.
                        super.handleMessage(msg);
                        break;
                }
            } catch (Throwable e) {
                Log.e(e);
            }
        }

    }

    /**
     * Maps a protocol dialog code to the listener enum; any code not listed, including the idle
     * one, falls back to IDLE.
     */
    private void notifyDialogState(int status) {
        DialogState state = DialogState.IDLE;
        switch (status) {
            case BotMessageProtocol.DIALOG_STATUS_LISTENING:
                state = DialogState.LISTENING;
                break;
            case BotMessageProtocol.DIALOG_STATUS_THINKING:
                state = DialogState.THINKING;
                break;
            case BotMessageProtocol.DIALOG_STATUS_SPEAKING:
                state = DialogState.SPEAKING;
                break;
            case BotMessageProtocol.DIALOG_TTS_STATUS_INTERRUPT:
                state = DialogState.TTS_INTERRUPT;
                break;
            case BotMessageProtocol.DIALOG_TTS_STATUS_START:
                state = DialogState.TTS_START;
                break;
            case BotMessageProtocol.DIALOG_TTS_STATUS_FINISH:
                state = DialogState.TTS_FINISH;
                break;
        }
        dialogStateListener.onDialogStateChanged(state);
    }

    /**
     * Bound to the main looper, so messages from the Messenger and those posted by the
     * ActionProcessor are all handled on the UI thread; initialized before the constructor body
     * uses it.
     */
    private final MessageHandler handler = new MessageHandler(Looper.getMainLooper());

    /**
     * Holds the current bind state; registration hands its send step to runWhenBound rather than
     * sending immediately.
     */
    private final BotBindStateHolder bindStateHolder = new BotBindStateHolder();

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Once connected, sendMessage can send directly through this Messenger.
            masterMessenger = new Messenger(service);
            lifecycleCallbacks.setMasterConnected(true);
            // In the cloudapp container, messages from the game-box side are forwarded to the
            // master through the same sendMessage path.
            if (context != null && "com.baidu.duer.cloudapp".equals(context.getPackageName())) {
                MessageDispatchUtil.setDispatcher(new IMessageDispatcher() {
                    @Override
                    public void dispatchMessage(Message msg) {
                        Log.i("dispatch GameBoxService message to MasterSDK msg:" + msg.what +
                                " data:" + msg.getData());
                        sendMessage(msg.what, msg.getData());
                    }
                });
            }
            Log.i("onServiceConnected");

            if (botMessageListener != null) {
                botMessageListener.onConnect();
            }
            // The state is set after the listener hears onConnect, which is when work queued by
            // runWhenBound can go out.
            bindStateHolder.setState(BotBindState.BOT_BIND_SUCCESS);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the Messenger makes later sends fall back to the operation SDK or be logged
            // and dropped.
            masterMessenger = null;
            bindStateHolder.setState(BotBindState.BOT_NONE);
            lifecycleCallbacks.setMasterConnected(false);
            if (botMessageListener != null) {
                botMessageListener.onDisconnect();
            }
            Log.i("onServiceDisconnected");
        }
    };

    /**
     * Chooses the transport once: the operation SDK when it is ready, otherwise a bound master
     * service.
     */
    BotSdkImpl(Application application) {
        context = application.getApplicationContext();
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);

        Log.i("Sdk Version Name: 1.61.0");
        if (OperationManager.getInstance(context).isReady()) {
            OperationManager.getInstance(context).register(new ActionProcessor() {
                @Override
                public void processAction(OperationCommand command,
                                          Map<String, String> data) {
                    // Only CUSTOM_DATA commands are handled; others are ignored.
                    switch (command) {
                        case CUSTOM_DATA:
                            Log.i("on receive custom data and data is:" + data);
                            // Unpacking into a Message and posting it to the handler sends
                            // operation-SDK data through the same switch as Messenger traffic.
                            Message message = MessageConvertUtil.unpackMapToMessage(data);
                            handler.sendMessage(message);
                            break;
                    }
                }
            });
            // No service binding happens on this path, so the state is marked bound at once.
            bindStateHolder.setState(BotBindState.BOT_BIND_SUCCESS);
        } else {
            Intent intent = new Intent("com.baidu.duer.bot.communication");
            List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentServices(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resolveInfos != null && resolveInfos.size() > 0) {
                // the first matching master service wins
                for (ResolveInfo resolveInfo : resolveInfos) {
                    // The service is matched by exact class name, and the loop stops at the first
                    // match.
                    if (resolveInfo.serviceInfo.name.equals(
                            "com.baidu.duer.botmasersdk.BotMasterService")) {
                        masterPackageName = resolveInfo.serviceInfo.packageName;
                        break;
                    }
                }
            }
            // Binding is attempted only when a master package was found; otherwise the app stays
            // unbound.
            if (!TextUtils.isEmpty(masterPackageName)) {
                Log.i("found bot service: "+masterPackageName);
                // Created before binding so the very first messages carry a reply address.
                replyMessenger = new Messenger(handler);
                bindMasterService();
            }
        }
    }

    public void setDialogStateListener(IDialogStateListener listener) {
        this.dialogStateListener = listener;
    }

    /**
     * Silently drops the notice when there is no charge listener, no payload, or no app section,
     * since the access token comes from payload.app.
     */
    private void handleBuyStatusNotify(NotifyBuyStatusPayload buyStatusPayload) {
        Log.i("botsdk impl handle notify buy status:" + buyStatusPayload +
                " and listener:" + accountChargeListener);
        if (accountChargeListener == null || buyStatusPayload == null || buyStatusPayload.app == null) {
            return;
        }
        accountChargeListener.onBuyStatusUpdated(buyStatusPayload.purchaseResult,
                buyStatusPayload.productId, buyStatusPayload.baiduOrderReferenceId,
                buyStatusPayload.sellerOrderId, buyStatusPayload.message, buyStatusPayload.app.accessToken);
    }

    /**
     * Needs authorizationDetails because the amounts and creation timestamp are read from it.
     */
    private void handleChargeStatusNotify(NotifyChargeStatusPayload chargeStatusPayload) {
        Log.i("botsdk impl handle notify charge and listener:" + accountChargeListener);
        if (accountChargeListener == null || chargeStatusPayload == null || chargeStatusPayload.authorizationDetails == null) {
            return;
        }
        AuthorizationInfo authorizationInfo = chargeStatusPayload.authorizationDetails;
        accountChargeListener.onChargeStatusUpdated(chargeStatusPayload.purchaseResult, authorizationInfo.authorizationAmount, authorizationInfo.capturedAmount,
                authorizationInfo.creationTimestamp, chargeStatusPayload.baiduOrderReferenceId,
                chargeStatusPayload.sellerOrderId, chargeStatusPayload.message);
    }

    /**
     * Forwards the account link URL and access token from payload.app; a missing app section drops
     * the notice.
     */
    private void handleLinkAccountSuccess(NotifyLinkAccountSuccessPayload linkSuccess) {
        Log.i("botsdk impl handle notify charge status:" + linkSuccess +
                " and listener:" + accountChargeListener);
        if (accountChargeListener == null || linkSuccess == null || linkSuccess.app == null) {
            return;
        }
        accountChargeListener.onLinkAccountSucceed(linkSuccess.app.url, linkSuccess.app.accessToken);
    }

    private void reportError(String msg) {
    }

    /**
     * The last argument is "true" when the payload is null or empty, for example "{}" yields
     * "false".
     */
    private void reportShowEvent(String interfaces, String action, String payload) {
        ClientAnalyticsAdapter.getInstance().onEvent("5178", "show", "client_sdk_received",
                interfaces, action, Boolean.toString(TextUtils.isEmpty(payload)));
    }


    /**
     * Forwarded only when a listener exists and the url is non-empty.
     */
    private void handleClickLink(String url, HashMap<String, String> paramMap) {
        Log.i("onClickLink: " + url + " , paramMap:" + paramMap +
                " listener:" + botMessageListener);
        if (botMessageListener != null && !TextUtils.isEmpty(url)) {
            botMessageListener.onClickLink(url, paramMap);
        } else {
            reportError("上报事件格式非法，url为空");
        }
    }

    /**
     * Only acts while a local verification is pending; the result key must be present and true, so
     * a missing key counts as failure with code -4.
     */
    private void handleLocalVerifyResult(Map msg) {
        //locoal verify 本地校验结果
        Log.i("on local verify finish and localVerifyInfo:" + (localVerifyInfo != null));
        if (localVerifyInfo == null) {
            return;
        }
        localVerifyInfo = null;
        // The Boolean cast throws on a non-Boolean value, which the handler's catch logs.
        if (msg != null && msg.containsKey("localVerifyResult") && (boolean) msg.get("localVerifyResult")) {
            onRegisterSuccess();
            // Local verification ends in BOT_LOCAL_VERIFY_PASS, not BOT_READY, so isBotReady stays
            // false on this path.
            bindStateHolder.setState(BotBindState.BOT_LOCAL_VERIFY_PASS);
        } else {
            registered = false;
            //注册失败错误码-4
            botMessageListener.onRegisterFailed(-4);
            bindStateHolder.setState(BotBindState.BOT_NONE);
        }
    }

    /**
     * 判断是否需要拦截APK心跳的Intent
     *
     * @param intent Intent数据
     * @return true 是否需要拦截Intent 不需要往下传给外界
     */
    private boolean interceptIntent(BotIntent intent) {
        //拦截Intent判断
        if (intent != null && "APKGameHeartBeatReport".equals(intent.name)) {
            Log.i("intercept heartbeat handleIntent");
            // Intercepted intents without slots still return true, so they never reach the app
            // listener.
            if (intent.slots != null && !intent.slots.isEmpty()) {
                for (BotIntent.Slot slot : intent.slots) {
                    //处理是否需要上传心跳
                    if ("needHeartbeatReport".equals(slot.name)) {
                        // Heartbeat upload is turned on only for the exact value "1"; any other
                        // value turns it off.
                        HeartBeatReporter.getInstance().setShouldUploadHeartBeat("1".equals(slot.value));
                    } else if ("timeInterval".equals(slot.name)) {
                        // A non-numeric interval is logged and skipped, and the remaining slots
                        // are still processed.
                        try {
                            HeartBeatReporter.getInstance().setUploadHeartBeatInterval(Integer.parseInt(slot.value));
                        } catch (Exception e) {
                            Log.e(e);
                        }
                    } else if ("bottomDialog".equals(slot.name)) {
                        HeartBeatReporter.uploadGameTrialPayEvent(slot.value);
                    }
                }
            }
            return true;
        }
        //拦截Intent判断
        if (intent != null && "APKGameTrialStatus".equals(intent.name)) {
            Log.i("intercept trial status handleIntent");
            if (intent.slots != null && !intent.slots.isEmpty()) {
                for (BotIntent.Slot slot : intent.slots) {
                    if ("payUrl".equals(slot.name)) {
                        HeartBeatReporter.uploadGameTrialPayEvent(slot.value);
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * An event value of 0 is treated as no event and not forwarded.
     */
    private void handleScreenNavigatorEvent(int event) {
        if (botMessageListener != null && event != 0) {
            botMessageListener.onHandleScreenNavigatorEvent(event);
        }
    }

    /**
     * Passes on any of three routes: a whiteListAPK flag (a Boolean true or the string "true"), a
     * returned signature2 equal to the stored botId, or a returned signature2 equal to the stored
     * signature2. Every branch clears verifyInfo so later replies are ignored. On failure the
     * state becomes BOT_NONE before handleCloseRequested runs, so that call notifies the listener
     * but skips unregister.
     */
    private void handleVerifyResult(Map msg) {
        Log.i("msgdata:" + msg + " mVerifyInfo:" + (verifyInfo != null));
        if (verifyInfo == null) {
            return;
        }
        boolean verifySucceed;
        //白名单数据 直接分发
        if (msg != null && msg.containsKey("whiteListAPK") && Boolean.parseBoolean(String.valueOf(msg.get("whiteListAPK")))) {
            Log.i("white list apk, check succeed");
            verifySucceed = true;
            verifyInfo = null;
            bindStateHolder.setState(BotBindState.BOT_READY);
        } else {
            String sign2 = msg == null ? null : (String) msg.get("signature2");
            // This local botId is read from the stored "signature2" entry; sendRegisterInfo strips
            // that entry from what is sent, so the comparison below needs the reply to carry the
            // locally computed value.
            String botId = verifyInfo.getString("signature2");
            if (sign2 != null && sign2.equals(verifyInfo.getString("botId"))) {
                verifySucceed = true;
                verifyInfo = null;
                bindStateHolder.setState(BotBindState.BOT_READY);
                Log.i("verify is local APP, register success, sync app status");
            } else {
                if (botId != null && botId.equals(sign2)) {
                    verifySucceed = true;
                    verifyInfo = null;
                    bindStateHolder.setState(BotBindState.BOT_READY);
                    Log.i("onVerifyFinish syncAppStatus");
                } else {
                    verifySucceed = false;
                    verifyInfo = null;
                    if (botMessageListener != null) {
                        //注册失败错误码-1
                        botMessageListener.onRegisterFailed(-1);
                    }
                    bindStateHolder.setState(BotBindState.BOT_NONE);
                }
            }
        }
        if (verifySucceed) {
            onRegisterSuccess();
        } else {
            handleCloseRequested();
        }
    }

    /**
     * Sends only a message code with no Bundle.
     */
    private void sendSimpleMessage(int what) {
        sendMessage(what, null);
    }

    /**
     * @return true if the capacity request is invalid and must not be sent
     */
    private boolean tryUpdateBotId(BotMessageProtocol.DuerOSCapacity capacity, String payload) {
        // Only the bot status update capacity is checked; every other capacity passes with false.
        if (capacity == BotMessageProtocol.DuerOSCapacity.AI_DUER_SHOW_UPDATE_BOT_STATUS) {
            String prefix = BotMessageProtocol.SpecialAPPs.getPrefixFromPackageName(context.getPackageName());
            // A package with no special-app prefix may not send a bot status update, so the
            // request is rejected.
            if (prefix == null) {
                return true;
            }
            BotMessageProtocol.BotStatusInfo statusInfo = JsonUtil.toObject(payload, BotMessageProtocol.BotStatusInfo.class);
            if (statusInfo != null && !TextUtils.isEmpty(statusInfo.botAppId)
                    && statusInfo.botStatus == BotMessageProtocol.BotStatus.BOT_RESUMED) {
                Log.i("try to update botId when bot resumed and new botId:" +
                        statusInfo.botAppId);
                // The botId becomes the part after the first dot when that dot is neither first
                // nor last: "abc.123" gives "123", while "abc." or ".x" keep the whole id. Setting
                // registered makes getBotId return it.
                int split = statusInfo.botAppId.indexOf('.');
                if (split > 0 && split < statusInfo.botAppId.length() - 1) {
                    botId = statusInfo.botAppId.substring(split + 1);
                } else {
                    botId = statusInfo.botAppId;
                }
                registered = true;
            }
        }
        return false;
    }

    /**
     * The capacity is sent by enum name, with parameters added only when the payload is non-empty.
     */
    void sendDuerOSCapacity(BotMessageProtocol.DuerOSCapacity capacity, String payload) {
        if (tryUpdateBotId(capacity, payload)) {
            Log.e("invalid dueros capacity request, pkgName:" +
                    context.getPackageName() + " and capacity:" + capacity);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("key_trigger_dueros_capacity_name", capacity.name());
        if (!TextUtils.isEmpty(payload)) {
            bundle.putString("key_trigger_dueros_capacity_params", payload);
        }
        sendMessage(BotMessageProtocol.TRIGGER_DUEROS_CAPACITY, bundle);
    }

    /**
     * sellerOrderAttributes must be non-null because its id is logged first. The amount is parsed
     * with Float.valueOf; a negative or unparseable amount stops the request and nothing is sent,
     * while zero passes.
     */
    void requireCharge(AmountInfo amount, SellerOrderStructure sellerOrderAttributes, String sellerAuthorizationNote,
                       String packageName) {
        Log.i("require charge and seller order id:" + sellerOrderAttributes.sellerOrderId);
        try {
            if (Float.valueOf(amount.amount) < 0) {
                reportError("支付金额信息非法");
                return;
            }
        } catch (NumberFormatException e) {
            reportError("支付金额格式有误");
            return;
        }
        ChargeRequiredEventPayload payload = new ChargeRequiredEventPayload();
        ChargeBaiduPay chargeBaiduPay = new ChargeBaiduPay();
        ChargeRequiredEventPayload.AuthorizeAttribute authorizeAttributes = new ChargeRequiredEventPayload.AuthorizeAttribute();
        authorizeAttributes.authorizationAmount = amount;
        authorizeAttributes.sellerAuthorizationNote = sellerAuthorizationNote;
        payload.chargeBaiduPay = chargeBaiduPay;
        chargeBaiduPay.authorizeAttributes = authorizeAttributes;
        chargeBaiduPay.sellerOrderAttributes = sellerOrderAttributes;
        // Defaults to the host package; when the operation SDK is ready and getRealPackageName
        // returns the name unchanged, it gets a "cloudapp." prefix, so "com.x.game" becomes
        // "cloudapp.com.x.game".
        payload.packageName = packageName != null ? packageName : context.getPackageName();
        payload.packageName = OperationManager.getInstance(context).isReady() && Objects.equals(SpecialAPPs.getRealPackageName(payload.packageName),
                payload.packageName) ? "cloudapp." + payload.packageName : payload.packageName;
        Log.debug("require charge and charge msg:" + payload);
        ChargeEvent event = new ChargeEvent(payload);
        Bundle bundle = new Bundle();
        bundle.putString("event", JsonUtil.toJson(event));
        sendMessage(BotMessageProtocol.EMIT_EVENT, bundle);
    }

    /**
     * A missing payload or url stops the event before anything is sent.
     */
    void sendLinkClicked(LinkClickedEventPayload linkedEventPayload) {
        Log.i("shend linkClicked event:" + linkedEventPayload);
        if (linkedEventPayload == null || TextUtils.isEmpty(linkedEventPayload.url)) {
            reportError("上报事件内容为空");
            return;
        }
        LinkClickedEvent linkClickedEvent = new LinkClickedEvent(linkedEventPayload);
        Bundle bundle = new Bundle();
        bundle.putString("event", JsonUtil.toJson(linkClickedEvent));
        sendMessage(BotMessageProtocol.EMIT_EVENT, bundle);
    }

    /**
     * Goes through sendDuerOSCapacity; this capacity is not the one tryUpdateBotId inspects, so it
     * is always sent.
     */
    public void updatePageState(PageStateModel model) {
        sendDuerOSCapacity(BotMessageProtocol.DuerOSCapacity.AI_DUER_SHOW_UPDATE_BOTAPP_PAGE_STATE, JsonUtil.toJson(model));
    }

    void uploadAnalytics(AnalyticsData analyticsData) {
        Log.i("upload analytics data:" + analyticsData);
        Bundle data = new Bundle();
        data.putString("analyticsData", JsonUtil.toJson(analyticsData));
        sendMessage(BotMessageProtocol.HANDLE_ANALYTICS_DATA, data);
    }

    /**
     * BOT_READY is set only by a successful handleVerifyResult, so a local license verification
     * never makes this true.
     */
    boolean isBotReady() {
        return bindStateHolder.getState() == BotBindState.BOT_READY;
    }

    void requestStatus() {
        sendSimpleMessage(BotMessageProtocol.REQUEST_LISTEN);
    }


    /**
     * optString yields "" for missing token or customData and optJSONObject yields null for
     * missing objects. Invalid JSON is logged and the listener is not called; intercepted
     * heartbeat and trial intents are consumed here.
     */
    private void dispatchIntent(String payload) {
        try {
            JSONObject jsonObject = new JSONObject(payload);
            String token = jsonObject.optString("token");
            JSONObject appJsonObject = jsonObject.optJSONObject("app");
            BotIdentity identity = new BotIdentity(appJsonObject);

            JSONObject intentJsonObject = jsonObject.optJSONObject("intent");
            BotIntent intent = new BotIntent(intentJsonObject);
            String customData = jsonObject.optString("customData");
            boolean shouldIntercept = interceptIntent(intent);
            Log.i("try to dispatch intent to listener:" + botMessageListener + " and should intercept:" + shouldIntercept);
            if (botMessageListener != null && !shouldIntercept) {
                botMessageListener.onHandleIntent(token, identity, intent, customData);
            }
        } catch (JSONException e) {
            Log.e(e);
        }
    }


    void setAccountChargeListener(IAccountChargeMsgListener listener) {
        this.accountChargeListener = listener;
    }

    /**
     * Binds by explicit component, with the action set to the host package name and the package
     * name and SDK version sent as extras.
     */
    private void bindMasterService() {
        if (TextUtils.isEmpty(masterPackageName)) {
            Log.e("not found master service");
            return;
        }
        bindStateHolder.setState(BotBindState.BOT_BINDING);
        Intent intent = new Intent();
        ComponentName name = new ComponentName(masterPackageName, "com.baidu.duer.botmasersdk.BotMasterService");
        intent.setComponent(name);
        intent.setAction(context.getPackageName());
        intent.putExtra("bot_package_name", context.getPackageName());
        intent.putExtra("bot_sdk_version", "1.61.0");
        bindStateHolder.setState(BotBindState.BOT_BINDING);
        Log.i("doBind: " + intent + " ， " + intent.getExtras());
        try {
            boolean success = context.bindService(intent, serviceConnection, Context
                    .BIND_AUTO_CREATE);
            // On a false return the state is set to BOT_NONE first, so handleCloseRequested
            // notifies the listener but skips unregister.
            if (!success) {
                bindStateHolder.setState(BotBindState.BOT_NONE);
                handleCloseRequested();
            }
        } catch (Exception e) {
            Log.e("bind master service fail, close client app");
            Log.e(e);
            handleCloseRequested();
        }

    }

    /**
     * Always notifies the listener; unregister runs only when the state is not already BOT_NONE,
     * which avoids a second unbind.
     */
    private void handleCloseRequested() {
        Log.i(" on close requested ");
        if (botMessageListener != null) {
            botMessageListener.onCloseRequested();
        }
        if (!BotBindState.BOT_NONE.equals(bindStateHolder.getState())) {
            unregister();
        }
    }

    /**
     * Marks the bot registered so getBotId returns its id, checks whether heartbeat upload is
     * needed, then tells the listener.
     */
    private void onRegisterSuccess() {
        registered = true;
        Log.i("on register success and check if need heartbeat report");
        HeartBeatReporter.checkNeedUploadHeartBeat();
        if (botMessageListener != null) {
            botMessageListener.onRegisterSucceed();
        }
    }

    /**
     * The synchronized block guards only the pending check; the rest runs outside the lock. A
     * license file selects local verification; otherwise two random tokens are each signed with
     * the key and passed to registerWithSignature.
     */
    void register(IBotMessageListener listener, String botId, String botSignatureKey) {
        synchronized (this) {
            if (localVerifyInfo != null || verifyInfo != null) {
                Log.e("current is registering, please don't call register again");
                return;
            }
        }
        botMessageListener = listener;
        this.botId = botId;
        if (LocalVerifyUtil.appHasLicense(context)) {
            ArrayList<String> licenseData = LocalVerifyUtil.getLicenseBase64String(context);
            // A license that exists but cannot be read fails registration with -4 and leaves
            // nothing pending.
            if (licenseData == null) {
                Log.e("app has license file but read license fail");
                botMessageListener.onRegisterFailed(-4);
                registered = false;
                bindStateHolder.setState(BotBindState.BOT_NONE);
                return;
            }
            localVerifyInfo = new Bundle();
            localVerifyInfo.putStringArrayList("localVerifyLicense", licenseData);
            localVerifyInfo.putString("botid", botId);
            localVerifyInfo.putString("localVerifySignatureKey", botSignatureKey);
            Log.i("local verify and register info, botid:" + botId);
            bindStateHolder.runWhenBound(new Runnable() {
                @Override
                public void run() {
                    // The Bundle is copied when the deferred step runs and sent with message code
                    // 3.
                    Bundle data = new Bundle(localVerifyInfo);
                    sendMessage(3, data);
                }
            });
        } else {
            String token1 = SignatureUtils.getRandomString();
            String signature = SignatureUtils.sign(token1, botSignatureKey);
            String token2 = SignatureUtils.getRandomString();
            String signature2 = SignatureUtils.sign(token2, botSignatureKey);
            registerWithSignature(listener, botId, token1, signature, token2, signature2);
        }

    }

    public Messenger getMessenger() {
        return replyMessenger;
    }


    /**
     * Fails with -2 only when no master package was found, a listener is given and the operation
     * SDK is not ready. Otherwise it refuses while a registration is pending, records the app
     * signature MD5 with both token pairs in verifyInfo, and defers sending until bound.
     */
    void registerWithSignature(IBotMessageListener listener, String botId, String token1, String token1Signature,
                               String token2, String token2Signature) {
        this.botId = botId;
        registered = false;
        Log.i("start register and master pkg name:" + masterPackageName);
        if (masterPackageName == null && listener != null && !OperationManager.getInstance(context).isReady()) {
            listener.onRegisterFailed(-2);
            return;
        }

        if (verifyInfo != null) {
            Log.e("current is registering, please do not register!");
            return;
        }
        String packageName = context.getPackageName();
        String signature = SignChecker.getAppSignMD5(context, packageName);
        botMessageListener = listener;

        verifyInfo = new Bundle();
        verifyInfo.putString("botId", botId);
        verifyInfo.putString("random1", token1);
        verifyInfo.putString("signature1", token1Signature);
        verifyInfo.putString("random2", token2);
        verifyInfo.putString("signature2", token2Signature);
        verifyInfo.putString("apkSignatureMD5", signature);
        Log.i("register info, botId:" + botId);
        bindStateHolder.runWhenBound(new Runnable() {
            @Override
            public void run() {
                sendRegisterInfo();
            }
        });
    }

    /**
     * A copy without signature2 is sent with code 1, so token2 leaves the app but its signature
     * stays local for the check in handleVerifyResult.
     */
    private void sendRegisterInfo() {
        Bundle data = new Bundle(verifyInfo);
        data.remove("signature2");
        sendMessage(1, data);
    }

    void sendUiContext(UiContextPayload uiContex) {
        // A null context is sent as a message with no data.
        if (uiContex == null) {
            sendMessage(BotMessageProtocol.UPDATE_UI_CONTEXT, null);
        } else {
            Bundle data = new Bundle();
            String payload = JsonUtil.toJson(uiContex);
            data.putString("payload", payload);
            sendMessage(BotMessageProtocol.UPDATE_UI_CONTEXT, data);
        }
    }

    /**
     * Uses the same package default and "cloudapp." prefix rule as requireCharge.
     */
    void requireLinkAccount(String packageName) {
        Log.i("require link account:" + packageName);
        LinkAccountRequiredEventPayload eventPayload = new LinkAccountRequiredEventPayload();
        packageName = packageName != null ? packageName : context.getPackageName();
        eventPayload.packageName =
                OperationManager.getInstance(context).isReady() && Objects.equals(SpecialAPPs.getRealPackageName(packageName),
                        packageName) ? "cloudapp." + packageName : packageName;
        LinkAccountRequiredEvent linkAccountRequiredEvent = new LinkAccountRequiredEvent(eventPayload);
        Bundle bundle = new Bundle();
        bundle.putString("event", JsonUtil.toJson(linkAccountRequiredEvent));
        sendMessage(BotMessageProtocol.EMIT_EVENT, bundle);
    }

    /**
     * listenAfterSpeak is unboxed by putBoolean, so a null Boolean throws.
     */
    void speak(String text, Boolean listenAfterSpeak) {
        Bundle data = new Bundle();
        data.putString("text", text);
        data.putBoolean("listenAfterSpeak", listenAfterSpeak);
        sendMessage(BotMessageProtocol.REQUEST_SPEAK, data);
    }

    void speakWithVoiceId(String text, Boolean listenAfterSpeak, int voiceId) {
        Bundle data = new Bundle();
        data.putString("text", text);
        data.putBoolean("listenAfterSpeak", listenAfterSpeak);
        data.putInt("voiceId", voiceId);
        sendMessage(BotMessageProtocol.REQUEST_SPEAK, data);
    }

    /**
     * Shares the EMIT_EVENT code with the other events but sends flat fields instead of a JSON
     * "event" string.
     */
    void sendCustomEvent(String name, String namespace, boolean needDialogRequestId, String payload) {
        Bundle data = new Bundle();
        data.putString("namespace", namespace);
        data.putString("name", name);
        data.putBoolean("needDialogRequestId", needDialogRequestId);
        data.putString("payload", payload);
        sendMessage(BotMessageProtocol.EMIT_EVENT, data);
    }

    String getBotId() {
        return registered ? botId : null;
    }

    void speakText(String text) {
        speak(text, false);
    }

    public Context getContext() {
        return context;
    }

    /**
     * Drops both Messengers so later sends fall to the operation SDK or are dropped, and clears
     * the listener after telling it onDisconnect. Unbinding when nothing is bound throws, which is
     * caught and logged.
     */
    void unregister() {
        Log.i("unregister");
        masterMessenger = null;
        replyMessenger = null;
        bindStateHolder.setState(BotBindState.BOT_NONE);
        try {
            context.unbindService(serviceConnection);
        } catch (Throwable t) {
            Log.w(t);
        }
        if (botMessageListener != null) {
            botMessageListener.onDisconnect();
        }
        botMessageListener = null;
    }

    /**
     * Three routes in order: the bound Messenger, then the operation SDK, which packs the Message
     * into a map and sends its JSON under "cloud_bot_message", then a log entry with the message
     * dropped. Send failures are only logged, and a null Bundle is allowed.
     */
    private void sendMessage(int what, Bundle data) {
        if (masterMessenger != null) {
            Log.i("sendMessage: what: 0x" + Integer.toHexString(what) + " data: " + data +
                    " packageName " + masterPackageName);
            try {
                Message message = Message.obtain();
                message.replyTo = replyMessenger;
                message.what = what;
                message.setData(data);
                masterMessenger.send(message);
            } catch (Exception e) {
                Log.e("sendMessage BOT READY" + e);
            }
        } else if (OperationManager.getInstance(context).isReady()) {
            // no bound master service: route the message through the operation SDK
            Message message = Message.obtain();
            message.replyTo = replyMessenger;
            message.what = what;
            message.setData(data);
            Log.i("dispatch msg to gamebox:" + message.what + " data:" + message.getData());
            Map<String, String> map = new HashMap<>();
            map.put("cloud_bot_message", JsonUtil.toJson(MessageConvertUtil.packMessageToMap(message)));
            OperationManager.getInstance(context).report(map);
        } else {
            Log.i("updateClientContext BOT NOT READY" +
                    "mStatus= " + bindStateHolder.getState() +
                    " mMasterMessenger = null " + (masterMessenger == null));
            Log.i("send msg fail,what: 0x" + Integer.toHexString(what) + " bundle:" + data);
        }
    }
}
