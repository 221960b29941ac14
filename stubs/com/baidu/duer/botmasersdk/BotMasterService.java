package com.baidu.duer.botmasersdk;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.duer.botsdk.util.SignatureUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the launcher's bot master service, another app on the device that can't be had
 * here; runs and tests bind the bot SDK to it through Robolectric. It speaks the SDK's Messenger
 * protocol: VERIFY is checked against the signature key registered for the bot id and answered
 * with VERIFY_FINISH, LOCAL_VERIFY is always refused, and every message the app sends, directly
 * or relayed by the cloud app, is kept, decoded. The host-side calls send intents, click links, navigation events, dialog states and
 * close or exit requests. It never sends a purchase, charge or account result on its own: only the
 * notify calls, which a test makes, do.
 */
public class BotMasterService extends Service {
    private static final Map<String, String> SIGNATURE_KEYS = new HashMap<>();

    private final List<Received> received = new CopyOnWriteArrayList<>();
    private Messenger client;
    private int tokens;

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            onClientMessage(msg);
        }
    });

    /**
     * One message from the app: what kind it is and its main content.
     */
    public static class Received {
        public final String kind;
        public final String detail;

        Received(String kind, String detail) {
            this.kind = kind;
            this.detail = detail;
        }

        @Override
        public String toString() {
            return kind + " " + detail;
        }
    }

    public static void registerBot(String botId, String signatureKey) {
        SIGNATURE_KEYS.put(botId, signatureKey);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    public List<Received> received() {
        return received;
    }

    /**
     * The urls of the LinkClicked events received, in order.
     */
    public List<String> linkUrls() {
        List<String> urls = new ArrayList<>();
        for (Received message : received) {
            if ("LinkClicked".equals(message.kind)) {
                urls.add(message.detail);
            }
        }
        return urls;
    }

    private void onClientMessage(Message msg) {
        if (msg.replyTo != null) {
            client = msg.replyTo;
        }
        Bundle data = msg.peekData() == null ? new Bundle() : new Bundle(msg.peekData());
        // a message relayed from the cloud app holds the original bundle's keys in message_map
        Map<?, ?> relayed = (Map<?, ?>) data.getSerializable("message_map");
        if (relayed != null) {
            data = new Bundle();
            for (Map.Entry<?, ?> entry : relayed.entrySet()) {
                data.putString(String.valueOf(entry.getKey()), entry.getValue() == null ? null
                        : entry.getValue().toString());
            }
        }
        received.add(decode(msg.what, data));
        if (msg.what == 1) {
            Bundle reply = new Bundle();
            String key = SIGNATURE_KEYS.get(data.getString("botId"));
            if (key != null && SignatureUtils.sign(data.getString("random1"), key).equals(data.getString("signature1"))) {
                reply.putString("signature2", SignatureUtils.sign(data.getString("random2"), key));
            }
            send(2, reply);
        } else if (msg.what == 3) {
            Bundle reply = new Bundle();
            reply.putBoolean("localVerifyResult", false);
            send(4, reply);
        }
    }

    private static Received decode(int what, Bundle data) {
        switch (what) {
            case 1:
                return new Received("Verify", data.getString("botId"));
            case 3:
                return new Received("LocalVerify", data.getString("botid"));
            case 257:
                return new Received("UiContext", String.valueOf(data.getString("payload")));
            case 259:
                return new Received("Listen", "");
            case 260:
                return new Received("Speak", data.getString("text"));
            case 263:
                if (data.containsKey("event")) {
                    JSONObject event = JSON.parseObject(data.getString("event"));
                    JSONObject payload = event.getJSONObject("payload");
                    String name = event.getJSONObject("header").getString("name");
                    return new Received(name, "LinkClicked".equals(name) ? payload.getString("url")
                            : String.valueOf(payload));
                }
                return new Received("Event " + data.getString("namespace") + "." + data.getString("name"),
                        data.getString("payload"));
            case 264:
                return new Received("Analytics", data.getString("analyticsData"));
            case 267:
                return new Received("Capacity " + data.getString("key_trigger_dueros_capacity_name"),
                        String.valueOf(data.getString("key_trigger_dueros_capacity_params", "")));
            default:
                return new Received("Message " + what, data.toString());
        }
    }

    private void send(int what, Bundle data) {
        if (client == null) {
            throw new IllegalStateException("no bot app has written to the master yet");
        }
        Message message = Message.obtain(null, what);
        message.setData(data);
        try {
            client.send(message);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * HANDLE_INTENT with the intent's name, its slots (or none) and the custom data.
     */
    public void sendIntent(String name, Map<String, String> slots, String customData) {
        JSONArray slotArray = new JSONArray();
        if (slots != null) {
            for (Map.Entry<String, String> slot : slots.entrySet()) {
                JSONObject slotJson = new JSONObject();
                slotJson.put("name", slot.getKey());
                slotJson.put("value", slot.getValue());
                slotArray.add(slotJson);
            }
        }
        JSONObject intent = new JSONObject();
        intent.put("name", name);
        intent.put("slots", slotArray);
        JSONObject payload = new JSONObject();
        payload.put("token", "token-" + (++tokens));
        payload.put("app", new JSONObject());
        payload.put("intent", intent);
        payload.put("customData", customData);
        Bundle data = new Bundle();
        data.putString("payload", payload.toJSONString());
        send(513, data);
    }

    /**
     * CLICK_LINK: the user said an utterance the app registered for this url.
     */
    public void clickLink(String url) {
        Bundle data = new Bundle();
        data.putString("url", url);
        data.putSerializable("key_click_link_params", new HashMap<String, Object>());
        send(514, data);
    }

    public void navigate(int event) {
        Bundle data = new Bundle();
        data.putInt("event", event);
        send(515, data);
    }

    public void closeRequested() {
        send(516, new Bundle());
    }

    public void dialogState(int status) {
        Bundle data = new Bundle();
        data.putInt("key_dialog_status", status);
        send(517, data);
    }

    public void exitApp() {
        send(523, new Bundle());
    }

    private void notify(int what, String payloadJson) {
        Bundle data = new Bundle();
        data.putString("payload", payloadJson);
        send(what, data);
    }

    public void notifyLinkAccount(String payloadJson) {
        notify(519, payloadJson);
    }

    public void notifyChargeStatus(String payloadJson) {
        notify(520, payloadJson);
    }

    public void notifyBuyStatus(String payloadJson) {
        notify(522, payloadJson);
    }
}
