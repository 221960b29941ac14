/*
 * Drives BotSdk end to end against the master service and cloud that a fresh DeviceHost provides
 * for each test. Recorder turns every listener callback into a line of text, and the master's
 * received log records what the SDK sent, so both directions are asserted as ordered string lists.
 * register() is the shared entry: it calls init and register, then waits for either register
 * outcome before idling the main looper. Tests that need a second scenario close the host, start a
 * new one and clear the recorder before registering again. tearDown resets the operation channel
 * before closing the host.
 */
package com.baidu.duer.botsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.os.Looper;
import android.os.Messenger;
import android.os.RemoteException;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.duer.bot.BotMessageProtocol.DuerOSCapacity;
import com.baidu.duer.bot.directive.payload.AmountInfo;
import com.baidu.duer.bot.event.payload.LinkClickedEventPayload;
import com.baidu.duer.bot.event.payload.ResourceProgressElapsedEventPayload;
import com.baidu.duer.bot.event.payload.SellerOrderStructure;
import com.baidu.duer.bot.util.AnalyticsData;
import com.baidu.duer.botmasersdk.BotMasterService;
import com.baidu.duer.botsdk.gamebox.GameBoxDispatchUtil;
import com.baidu.duer.botsdk.util.BotSdkConstants;
import com.baidu.duer.botsdk.util.HeartBeatReporter;
import com.baidu.duer.botsdk.util.RequestBotSdkUtil;
import com.baidu.duer.botsdk.util.SignatureUtils;
import com.baidu.duer.botsdk.util.messageutil.MessageDispatchUtil;
import com.baidu.duer.child.mediaplayer.DeviceHost;
import com.baidu.duer.child.mediaplayer.bot.BotConstants;
import com.baidu.operationsdk.OperationManager;
import com.baidu.operationsdk.command.OperationCommand;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BotSdkTest {
    private DeviceHost host;
    /**
     * A single recorder serves every listener interface, so callbacks from all of them land in one
     * list in arrival order.
     */
    private final Recorder listener = new Recorder();
    /**
     * getInstance returns the shared SDK, so each test relies on init and register to bring it
     * into the state it needs.
     */
    private final BotSdk sdk = BotSdk.getInstance();

    /**
     * Writes down what the SDK hands to the app.
     */
    static class Recorder implements IBotMessageListener, IAccountChargeMsgListener, IDialogStateListener {
        /**
         * Synchronized so that await's polling can read the list while callbacks append to it.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<>());

        public void onRegisterSucceed() {
            events.add("registerSucceed");
        }

        public void onRegisterFailed(int errorCode) {
            events.add("registerFailed " + errorCode);
        }

        public void onCloseRequested() {
            events.add("closeRequested");
        }

        public void onHandleIntent(String token, BotIdentity identity, BotIntent intent, String customData) {
            // Slots are printed by their own toString, which the intent test expects as
            // [episode=2], and customData is printed verbatim.
            events.add("intent " + intent.name + " " + intent.slots + " " + customData);
        }

        public void onHandleScreenNavigatorEvent(int event) {
            events.add("navigate " + event);
        }

        public void onClickLink(String url, HashMap<String, String> params) {
            // A link without a query arrives with empty params, printed as {}.
            events.add("clickLink " + url + " " + params);
        }

        public void onConnect() {
            events.add("connect");
        }

        public void onDisconnect() {
            events.add("disconnect");
        }

        public void onLinkAccountSucceed(String url, String accessToken) {
            events.add("linkAccount " + url + " " + accessToken);
        }

        public void onBuyStatusUpdated(String purchaseResult, String productId, String baiduOrderReferenceId,
                                       String sellerOrderId, String message, String accessToken) {
            // baiduOrderReferenceId and message are left out of the line, so the buy assertion
            // covers only result, product, seller order and token.
            events.add("buy " + purchaseResult + " " + productId + " " + sellerOrderId + " " + accessToken);
        }

        public void onChargeStatusUpdated(String purchaseResult, AmountInfo authorizationAmount, AmountInfo capturedAmount,
                                          long creationTimestamp, String baiduOrderReferenceId, String sellerOrderId,
                                          String message) {
            // Both amounts are dereferenced, so this expects them non-null, as the charge test
            // supplies. creationTimestamp prints as a plain long such as 123.
            events.add("charge " + purchaseResult + " " + authorizationAmount.amount + " " + capturedAmount.amount
                    + " " + creationTimestamp);
        }

        public void onDialogStateChanged(DialogState dialogState) {
            events.add("dialog " + dialogState);
        }
    }

    @Before
    public void setUp() {
        host = DeviceHost.start();
    }

    @After
    public void tearDown() {
        // Resets the operation channel's receiver to null before the host closes. The cloud-phone
        // test is the one that connects a real receiver.
        OperationManager.getInstance(host.app).connect(null);
        host.close();
    }

    /**
     * Waits up to three seconds for either outcome, since "register" matches both registerSucceed
     * and registerFailed. It then idles 100 ms so that callbacks queued after the first, such as
     * closeRequested after a failure, are recorded too.
     */
    private void register(String key) {
        sdk.init(host.app);
        sdk.register(listener, BotConstants.BOTID, key);
        assertTrue(DeviceHost.await(() -> listener.events.toString().contains("register"), 3000));
        DeviceHost.idle(100);
    }

    /**
     * Walks the whole log and keeps the detail of the latest entry of that kind, so later
     * duplicates win. Returns null when no entry matches.
     */
    private String last(String kind) {
        String detail = null;
        for (BotMasterService.Received received : host.master.received()) {
            detail = received.kind.equals(kind) ? received.detail : detail;
        }
        return detail;
    }

    @Test
    public void registerSucceedsWithTheBotsKeyAndFailsOtherwise() {
        register(BotConstants.SIGNATURE_KEY);
        // The list is compared exactly: connect comes first, then registerSucceed, and nothing
        // else is recorded.
        assertEquals(List.of("connect", "registerSucceed"), listener.events);
        assertTrue(sdk.isRegister());
        assertEquals(BotConstants.BOTID, sdk.getValidBotId());
        // A successful registration also makes a request to the heartbeat-check url.
        assertTrue(host.sent(BotSdkConstants.CHECK_NEED_HEART_BEAT_URL));
        // exitApp both gives the app closeRequested and ends the process with status 0, which the
        // host reports through exitStatus.
        host.master.exitApp();
        DeviceHost.idle(100);
        assertTrue(listener.events.contains("closeRequested"));
        assertEquals("EXIT_APP ends the process", Integer.valueOf(0), host.exitStatus());

        host.close();
        // A new host per scenario, so the master's log and exit status start empty again.
        host = DeviceHost.start();
        listener.events.clear();
        // A wrong key fails with -1, and the SDK then asks the app to close. connect still comes
        // first because the binding itself succeeded.
        register("another key");
        assertEquals(List.of("connect", "registerFailed -1", "closeRequested"), listener.events);
        assertFalse(sdk.isRegister());
        assertNull(sdk.getValidBotId());

        host.close();
        host = DeviceHost.start();
        // With the master service removed from the package manager, binding fails: only
        // registerFailed -2 is recorded, with no connect and no closeRequested.
        shadowOf(host.app.getPackageManager()).removeService(
                new ComponentName(host.app.getPackageName(), BotMasterService.class.getName()));
        listener.events.clear();
        register(BotConstants.SIGNATURE_KEY);
        assertEquals("no master service", List.of("registerFailed -2"), listener.events);
    }

    @Test
    public void outgoingCallsReachTheMasterDecoded() {
        register(BotConstants.SIGNATURE_KEY);
        // Entries before this index come from registration; only those that follow are compared.
        int before = host.master.received().size();
        // A payload without a url produces no entry: the expected list holds a single LinkClicked,
        // the one with a url.
        sdk.uploadLinkClickedEvent(new LinkClickedEventPayload());
        LinkClickedEventPayload link = new LinkClickedEventPayload();
        link.url = "dueros://bot/a?b=1";
        sdk.uploadLinkClickedEvent(link);
        sdk.sendEvent("Custom", "ns.custom", true, "{\"k\":1}");
        sdk.reportResourceProgressElapsed(new ResourceProgressElapsedEventPayload());
        sdk.updateUiContext(null);
        sdk.speak("hello", true);
        sdk.listen();
        // The camera request ignores the caller's data and carries the app name instead, as the
        // expected Capacity entry shows.
        sdk.triggerDuerOSCapacity(DuerOSCapacity.AI_DUER_SHOW_REQUEST_ENABLE_CAMERA, "ignored");
        // This capacity produces no entry in the master's log, so it is absent from the expected
        // list.
        sdk.triggerDuerOSCapacity(DuerOSCapacity.AI_DUER_SHOW_UPDATE_BOT_STATUS, "{}");
        AnalyticsData data = new AnalyticsData();
        data.id = "5001";
        sdk.uploadAnalyticsData(data);
        // Idles the main looper so the queued sends reach the master before the log is read.
        DeviceHost.idle(100);
        List<String> sent = new ArrayList<>();
        for (BotMasterService.Received received : host.master.received().subList(before, host.master.received().size())) {
            sent.add(received.toString());
        }
        assertEquals(List.of("LinkClicked dueros://bot/a?b=1", "Event ns.custom.Custom {\"k\":1}",
                "Event ai.dueros.device_interface.bot_app_sdk.ResourceProgressElapsed {}", "UiContext null",
                "Speak hello", "Listen ", "Capacity AI_DUER_SHOW_REQUEST_ENABLE_CAMERA {\"appName\":\"Desktop Media Player\"}",
                "Analytics {\"id\":\"5001\"}"), sent);

        AmountInfo amount = new AmountInfo();
        SellerOrderStructure order = new SellerOrderStructure();
        order.sellerOrderId = "o1";
        // Of "-1", "abc" and "9.90", only the positive decimal is charged. The other two are
        // dropped, as the count of one below confirms.
        for (String value : new String[]{"-1", "abc", "9.90"}) {
            amount.amount = value;
            sdk.requireCharge(amount, order, "one album");
        }
        // With a null order no charge is sent either, so the last ChargeRequired is still the 9.90
        // one.
        sdk.requireCharge(amount, null, "no order");
        // A null argument still sends LinkAccountRequired, carrying only the package name.
        sdk.requireLinkAccount(null);
        // These helpers reach the master as link urls, which are checked through linkUrls rather
        // than the received log.
        RequestBotSdkUtil.requestBuyProduct("o1", "p1");
        RequestBotSdkUtil.requestUserPhonePermission();
        RequestBotSdkUtil.requestCertificationRealName();
        DeviceHost.idle(100);
        assertEquals("only the valid amount is charged", "{\"chargeBaiduPay\":{\"authorizeAttributes\":{\"authorizationAmount\":"
                + "{\"amount\":\"9.90\"},\"sellerAuthorizationNote\":\"one album\"},\"sellerOrderAttributes\":"
                + "{\"sellerOrderId\":\"o1\"}},\"packageName\":\"com.baidu.duer.desktop_mediaplayer\"}", last("ChargeRequired"));
        int charges = 0;
        for (BotMasterService.Received received : host.master.received()) {
            charges += received.kind.equals("ChargeRequired") ? 1 : 0;
        }
        assertEquals(1, charges);
        assertEquals("{\"packageName\":\"com.baidu.duer.desktop_mediaplayer\"}", last("LinkAccountRequired"));
        // containsAll leaves the order, and any other links, unchecked.
        assertTrue(host.master.linkUrls().containsAll(List.of(
                "dueros://YOUR_BOT_ID/pay?action=buy&from=apkbuy&source=apkbuy&sellerOrderId=o1&productId=p1",
                "dueros://YOUR_BOT_ID/askForPermissionsConsentRequired?permission=READ::USER:PHONE",
                "dueros://YOUR_BOT_ID/certification?action=realName")));
    }

    @Test
    public void incomingMessagesReachTheirListeners() {
        register(BotConstants.SIGNATURE_KEY);
        sdk.setDialogStateListener(listener);
        sdk.setAccountAndChargeListener(listener);
        // The log is cleared after the extra listeners are set, so only the incoming messages
        // below are compared.
        listener.events.clear();
        Map<String, String> slots = new HashMap<>();
        slots.put("episode", "2");
        host.master.sendIntent("PlayEpisode", slots, "{\"k\":\"v\"}");
        // The SDK handles this intent itself: it produces no intent line, and its payUrl is sent
        // to the cloud, as checked at the end.
        host.master.sendIntent("APKGameTrialStatus", Map.of("payUrl", "dueros://bot/pay?from=trial"), "");
        host.master.clickLink("app://open");
        host.master.navigate(3);
        // Dialog codes 6 and 1 arrive as TTS_START and IDLE.
        host.master.dialogState(6);
        host.master.dialogState(1);
        // A buy status without app.accessToken produces no callback. Only the second one, carrying
        // token tok, is recorded.
        host.master.notifyBuyStatus("{\"purchaseResult\":\"SUCCESS\",\"productId\":\"p1\",\"sellerOrderId\":\"o1\"}");
        host.master.notifyBuyStatus("{\"purchaseResult\":\"SUCCESS\",\"productId\":\"p1\",\"sellerOrderId\":\"o1\","
                + "\"app\":{\"accessToken\":\"tok\"}}");
        host.master.notifyChargeStatus("{\"purchaseResult\":\"SUCCESS\",\"authorizationDetails\":{\"authorizationAmount\":"
                + "{\"amount\":\"9.90\"},\"capturedAmount\":{\"amount\":\"9.90\"},\"creationTimestamp\":123}}");
        host.master.notifyLinkAccount("{\"app\":{\"url\":\"https://bot/linked\",\"accessToken\":\"tok2\"}}");
        // closeRequested is followed by disconnect, so the master's close request also ends the
        // connection.
        host.master.closeRequested();
        DeviceHost.idle(100);
        assertEquals(List.of("intent PlayEpisode [episode=2] {\"k\":\"v\"}", "clickLink app://open {}", "navigate 3",
                "dialog TTS_START", "dialog IDLE", "buy SUCCESS p1 o1 tok", "charge SUCCESS 9.90 9.90 123",
                "linkAccount https://bot/linked tok2", "closeRequested", "disconnect"), listener.events);
        assertTrue("a trial status is answered with its pay link", host.sent("dueros://bot/pay?from=trial"));
    }

    @Test
    public void pageStatesWaitForTheConnectionAndKeepTheirOrder() {
        // Called before init and without any register. The page states below still reach the
        // master, in lifecycle order.
        sdk.updateUiContext(null);
        sdk.init(host.app);
        ActivityController<Activity> page = Robolectric.buildActivity(Activity.class).create();
        // Each lifecycle step is sent as a capacity message whose detail JSON carries pageState,
        // and all six must appear in the order the activity went through them.
        page.start().resume().pause().stop().destroy();
        DeviceHost.idle(100);
        List<String> states = new ArrayList<>();
        for (BotMasterService.Received received : host.master.received()) {
            if (received.kind.equals("Capacity AI_DUER_SHOW_UPDATE_BOTAPP_PAGE_STATE")) {
                states.add(JSON.parseObject(received.detail).getString("pageState"));
            }
        }
        assertEquals(List.of("PAGE_CREATE", "PAGE_START", "PAGE_RESUME", "PAGE_PAUSE", "PAGE_STOP", "PAGE_DESTROY"), states);
    }

    @Test
    public void tasksQueuedWhileBindingRunOnceTheLocalVerifyPasses() {
        BotBindStateHolder holder = new BotBindStateHolder();
        List<String> ran = new ArrayList<>();
        holder.setState(BotBindStateHolder.BotBindState.BOT_BINDING);
        holder.runWhenBound(() -> ran.add("queued"));
        // Entering BOT_LOCAL_VERIFY_PASS runs the task queued during BOT_BINDING. A task submitted
        // afterwards runs at once, so "queued" precedes "new".
        holder.setState(BotBindStateHolder.BotBindState.BOT_LOCAL_VERIFY_PASS);
        holder.runWhenBound(() -> ran.add("new"));
        assertEquals(List.of("queued", "new"), ran);
    }

    @Test
    public void heartbeatsFollowTheCloudsIntervalWithAFloorOfFiveSeconds() {
        register(BotConstants.SIGNATURE_KEY);
        try {
            // The cloud asks for a heartbeat every 2 seconds. The SDK intercepts this intent
            // rather than passing it to the listener, sends one beat at once and raises the
            // interval to the five-second floor.
            host.master.sendIntent("APKGameHeartBeatReport", Map.of("needHeartbeatReport", "1", "timeInterval", "2"), "");
            // At 4.9 s the first scheduled beat is still due, so the count is one. By 10 s two
            // more have been sent, at 5 and 10 s, giving three.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
            assertEquals("intercepted, and one heartbeat at once", 1, host.count(BotSdkConstants.HEART_BEAT_URL));
            assertFalse(listener.events.toString().contains("intent"));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
            assertEquals(3, host.count(BotSdkConstants.HEART_BEAT_URL));
            // With the app-side flag off, no further beats come even across 20 more seconds.
            HeartBeatReporter.getInstance().setShouldUploadHeartBeatByApp(false);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
            assertEquals("the app turned them off", 3, host.count(BotSdkConstants.HEART_BEAT_URL));
        } finally {
            // HeartBeatReporter is a shared instance, so both flags are put back in finally to
            // keep a running schedule out of later tests.
            HeartBeatReporter.getInstance().setShouldUploadHeartBeat(false);
            HeartBeatReporter.getInstance().setShouldUploadHeartBeatByApp(true);
        }
    }

    @Test
    public void onACloudPhoneMessagesTravelThroughTheOperationChannel() {
        List<Map<String, String>> reported = new ArrayList<>();
        OperationManager channel = OperationManager.getInstance(host.app);
        // With a receiver connected to the operation channel, the SDK's outgoing messages arrive
        // in reported, each under cloud_bot_message as JSON keyed by message code.
        channel.connect(reported::add);
        sdk.init(host.app);
        sdk.register(listener, BotConstants.BOTID, BotConstants.SIGNATURE_KEY);
        assertTrue(DeviceHost.await(() -> !reported.isEmpty(), 3000));
        // Entry "1" of the first report carries random2. Signing it with the bot's key and sending
        // the signature back under "2" completes the registration.
        JSONObject verify = JSON.parseObject(JSON.parseObject(reported.get(0).get("cloud_bot_message")).getString("1"));
        JSONObject answer = new JSONObject();
        answer.put("signature2", SignatureUtils.sign(verify.getString("random2"), BotConstants.SIGNATURE_KEY));
        assertTrue(channel.send(OperationCommand.CUSTOM_DATA, Map.of("2", answer.toJSONString())));
        DeviceHost.idle(100);
        assertTrue(listener.events.contains("registerSucceed"));

        sdk.requireLinkAccount(null);
        // The last report holds the event under code 263. Here the package name gets the cloudapp.
        // prefix, unlike the plain name that reaches the master directly.
        String event = JSON.parseObject(reported.get(reported.size() - 1).get("cloud_bot_message")).getString("263");
        assertEquals("cloudapp.com.baidu.duer.desktop_mediaplayer",
                JSON.parseObject(JSON.parseObject(event).getString("event")).getJSONObject("payload").getString("packageName"));
    }

    @Test
    public void theCloudAppRelayQueuesUntilItsDispatcherIsSet() {
        List<String> toCloud = new ArrayList<>();
        List<Integer> toMaster = new ArrayList<>();
        // pendingMessages is static, so it is cleared first to keep leftovers from earlier tests
        // out of the queue.
        MessageDispatchUtil.pendingMessages.clear();
        android.os.Message fromMaster = android.os.Message.obtain(null, 514);
        fromMaster.getData().putString("url", "app://open");
        // No game box dispatcher is set yet, so the message waits. Setting the dispatcher flushes
        // it as a map from the code to its data as JSON.
        MessageDispatchUtil.dispatchGameBoxData(fromMaster);
        GameBoxDispatchUtil.setGameBoxDataDispatcher(message -> toCloud.add(message.toString()));
        assertEquals(List.of("{514={\"url\":\"app://open\"}}"), toCloud);

        Messenger master = new Messenger(host.master.onBind(null));
        // The dispatcher hands messages straight to the master's Messenger, so the relayed data is
        // decoded there like a message from the SDK.
        MessageDispatchUtil.setDispatcher(message -> {
            try {
                master.send(message);
            } catch (RemoteException e) {
                throw new IllegalStateException(e);
            }
        });
        // The bot message JSON maps code 260 to an escaped JSON string, which the master decodes
        // as a Speak of "hi".
        GameBoxDispatchUtil.uploadMessage(Map.of(GameBoxDispatchUtil.KEY_BOT_MESSAGE, "{\"260\":\"{\\\"text\\\":\\\"hi\\\"}\"}"));
        DeviceHost.idle(100);
        assertEquals("the master decodes the relayed speak", "hi", last("Speak"));
        // Both dispatchers are static, so they are set back to null to keep later tests from
        // relaying through this master.
        GameBoxDispatchUtil.setGameBoxDataDispatcher(null);
        MessageDispatchUtil.setDispatcher(null);
    }
}
