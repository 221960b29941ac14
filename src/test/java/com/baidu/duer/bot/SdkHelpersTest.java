/*
 * Checks the SDK's static helpers under Robolectric: the user-age request against a DeviceHost's
 * cloud, certificate digests from a signature planted in the shadow package manager, the
 * container-package prefix rules, and the JSON and Message codecs. Each test builds its own inputs
 * and asserts exact outputs, so any change in a helper's output format shows up here as a string
 * mismatch.
 */
package com.baidu.duer.bot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Message;

import com.baidu.duer.bot.BotMessageProtocol.SpecialAPPs;
import com.baidu.duer.bot.directive.payload.AmountInfo;
import com.baidu.duer.bot.directive.payload.JsonUtil;
import com.baidu.duer.bot.directive.payload.NotifyBuyStatusPayload;
import com.baidu.duer.bot.event.payload.LinkClickedEvent;
import com.baidu.duer.bot.event.payload.LinkClickedEventPayload;
import com.baidu.duer.bot.util.SignChecker;
import com.baidu.duer.botsdk.util.MessageConvertUtil;
import com.baidu.duer.botsdk.util.RequestBotSdkUtil;
import com.baidu.duer.botsdk.util.UserAgeResult;
import com.baidu.duer.child.mediaplayer.DeviceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SdkHelpersTest {

    @Test
    public void userAgeIsAskedWithBothTokens() {
        DeviceHost host = DeviceHost.start();
        try {
            // The cloud knows only this token pair. Changing the user token gets status 401, and
            // an empty api token is refused with -1.
            host.cloud.addUser("api-token", "user-token", 6);
            UserAgeResult found = RequestBotSdkUtil.requestUserAgeInfo("api-token", "user-token");
            assertEquals(0, found.status);
            assertEquals("ok", found.msg);
            assertEquals(6, found.age);
            assertEquals("an unknown pair", 401, RequestBotSdkUtil.requestUserAgeInfo("api-token", "other").status);
            assertEquals("a missing token", -1, RequestBotSdkUtil.requestUserAgeInfo("", "user-token").status);
        } finally {
            // Closed in finally so that a failing assertion does not leave the host running into
            // the next test.
            host.close();
        }
    }

    @Test
    public void signatureDigestsMatchThePackagesCertificate() {
        Application app = RuntimeEnvironment.getApplication();
        String pkg = app.getPackageName();
        // Replaces the package's signatures with a single one made of four known bytes, so the
        // digests asserted below are fixed values derived from those bytes.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(pkg).signatures =
                new Signature[]{new Signature(new byte[]{1, 2, 3, (byte) 0xAB})};
        String md5 = "9F:F4:AF:3F:0F:E4:F8:50:B9:D4:99:7D:DF:13:ED:5C";
        assertEquals(md5, SignChecker.getAppSignMD5(app, pkg));
        // With the real digest among the entries, the unmatched "00" entry does not make the check
        // fail.
        assertTrue(SignChecker.checkCertification(app, List.of("00", md5), pkg));
        // The comparison is case-sensitive. getAppSignMD5 yields upper-case, colon-separated hex,
        // so the same digest in lower case is rejected.
        assertFalse(SignChecker.checkCertification(app, List.of(md5.toLowerCase()), pkg));
        // The SHA-256 digest comes back as a list, here with one entry for the single planted
        // signature.
        assertEquals(List.of("7E:E0:08:F3:7F:74:6D:4F:8B:C4:8A:04:FA:FC:8D:69:AB:21:DC:09:A0:61:95:5B:94:4A:EA:A0:75:9F:BE:C9"),
                SignChecker.getAppSignatureSHA256(app, pkg));
        // An unknown package yields null rather than an exception.
        assertNull(SignChecker.getAppSignMD5(app, "no.such.package"));
        // Two upper-case hex digits per byte with no separator: 0x0A gives "0A", and 0xFF, which
        // is -1 as a Java byte, gives "FF".
        assertEquals("0AFF", SignChecker.bytes2HexString(new byte[]{0x0A, (byte) 0xFF}));
    }

    @Test
    public void containerPackagesMapToPrefixesAndBotIds() {
        // Only container package names map to a prefix; an ordinary package name gives null.
        assertEquals("cloudapp.", SpecialAPPs.getPrefixFromPackageName("com.baidu.duer.cloudapp"));
        assertEquals("H5.", SpecialAPPs.getPrefixFromPackageName("com.baidu.duershow.h5container"));
        assertNull(SpecialAPPs.getPrefixFromPackageName("com.example.app"));
        // The known prefix is stripped: "cloudapp.123" gives "123", and a bare "aiapp." gives the
        // empty string rather than null.
        assertEquals("123", SpecialAPPs.getBotIdFromPackageName("cloudapp.123"));
        assertEquals("x", SpecialAPPs.getBotIdFromPackageName("aliapp.x"));
        assertEquals("", SpecialAPPs.getBotIdFromPackageName("aiapp."));
        assertNull(SpecialAPPs.getBotIdFromPackageName("com.example.app"));
        // A prefixed name resolves to the package of the container hosting it, while an unprefixed
        // name comes back unchanged.
        assertEquals("com.baidu.duershow.wxapplet", SpecialAPPs.getRealPackageName("weixinapp.xyz"));
        assertEquals("com.example.app", SpecialAPPs.getRealPackageName("com.example.app"));
    }

    @Test
    public void jsonAndMessageCodecsRoundTrip() {
        LinkClickedEventPayload payload = new LinkClickedEventPayload();
        payload.url = "dueros://bot/a";
        // The expected text fixes the key order, header before payload. The initiator appears as a
        // device user click even though the test never sets it.
        assertEquals("{\"header\":{\"name\":\"LinkClicked\",\"namespace\":\"ai.dueros.device_interface.screen\"},"
                + "\"payload\":{\"initiator\":{\"source\":\"DEVICE\",\"type\":\"USER_CLICK\"},\"url\":\"dueros://bot/a\"}}",
                JsonUtil.toJson(new LinkClickedEvent(payload)));
        NotifyBuyStatusPayload buy = JsonUtil.rawToPayload(
                "{\"purchaseResult\":\"SUCCESS\",\"app\":{\"url\":\"u\",\"accessToken\":\"t\"}}", NotifyBuyStatusPayload.class);
        assertEquals("t", buy.app.accessToken);
        // The literal "null" and unparsable text both give null instead of throwing.
        assertNull(JsonUtil.rawToPayload("null", NotifyBuyStatusPayload.class));
        assertNull(JsonUtil.toObject("not json", AmountInfo.class));
        // Array order is kept, so index 1 is the second element, the one whose amount is "2".
        assertEquals("2", JsonUtil.toArrayList("[{\"amount\":\"1\"},{\"amount\":\"2\"}]", AmountInfo.class).get(1).amount);

        Message message = Message.obtain(null, 260);
        Bundle data = message.getData();
        data.putString("text", "hi");
        data.putBoolean("listenAfterSpeak", true);
        data.putInt("voiceId", 3);
        // The Bundle is flattened into a string map. Unpacking puts the values back under
        // "message_map" with their types restored, so the boolean and int compare as true and 3,
        // not as text.
        Map<String, String> packed = MessageConvertUtil.packMessageToMap(message);
        Message unpacked = MessageConvertUtil.unpackMapToMessage(packed);
        Map<?, ?> map = (Map<?, ?>) unpacked.getData().getSerializable("message_map");
        assertEquals(260, unpacked.what);
        assertEquals("hi", map.get("text"));
        assertEquals(true, map.get("listenAfterSpeak"));
        assertEquals(3, map.get("voiceId"));
        // An empty map unpacks to null rather than to a Message with default fields.
        assertNull(MessageConvertUtil.unpackMapToMessage(Map.of()));
    }
}
