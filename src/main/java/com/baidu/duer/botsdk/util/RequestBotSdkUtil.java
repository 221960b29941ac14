package com.baidu.duer.botsdk.util;

import android.text.TextUtils;
import android.util.Log;

import com.baidu.duer.bot.directive.payload.JsonUtil;
import com.baidu.duer.bot.event.payload.LinkClickedEventPayload;
import com.baidu.duer.botsdk.BotSdk;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

public class RequestBotSdkUtil {
    private static final String TAG = "RequestBotSdkUtil";

    public static String generateRequestId() {
        // Returns a fresh random UUID string; no other method here uses it.
        return UUID.randomUUID().toString();
    }

    public static void requestBuyProduct(String sellerOrderId, String productId) {
        // Both ids are required; if either is empty, the method returns before the bot id is
        // looked up.
        if (TextUtils.isEmpty(sellerOrderId) || TextUtils.isEmpty(productId)) {
            Log.e(TAG, "buy product fail invalid sellerorderid or productid");
            return;
        }
        String botId = BotSdk.getInstance().getValidBotId();
        Log.i(TAG, "request buy product and botid:" + botId);
        if (!TextUtils.isEmpty(botId)) {
            LinkClickedEventPayload payload = new LinkClickedEventPayload();
            payload.url = String.format(
                    "dueros://%s/pay?action=buy&from=apkbuy&source=apkbuy&sellerOrderId=%s&productId=%s",
                    botId, sellerOrderId, productId);
            BotSdk.getInstance().uploadLinkClickedEvent(payload);
        } else {
            Log.e(TAG, "request buy product fail and botid is empty");
        }
    }

    public static void requestUserPhonePermission() {
        String botId = BotSdk.getInstance().getValidBotId();
        Log.i(TAG, "request read user phone and botid:" + botId);
        if (!TextUtils.isEmpty(botId)) {
            LinkClickedEventPayload payload = new LinkClickedEventPayload();
            payload.url = String.format(
                    "dueros://%s/askForPermissionsConsentRequired?permission=READ::USER:PHONE", botId);
            BotSdk.getInstance().uploadLinkClickedEvent(payload);
        } else {
            Log.e(TAG, "request read user phone fail and botid is empty");
        }
    }

    public static void requestCertificationRealName() {
        String botId = BotSdk.getInstance().getValidBotId();
        Log.i(TAG, "request buy product and botid:" + botId);
        if (!TextUtils.isEmpty(botId)) {
            LinkClickedEventPayload payload = new LinkClickedEventPayload();
            payload.url = String.format("dueros://%s/certification?action=realName", botId);
            BotSdk.getInstance().uploadLinkClickedEvent(payload);
        } else {
            Log.e(TAG, "request certification real name fail and botid is empty");
        }
    }

    /**
     * Runs synchronously on the calling thread, waiting for the network. A negative status marks a
     * local failure, while a non-200 HTTP reply uses the HTTP code itself as the status.
     */
    public static UserAgeResult requestUserAgeInfo(String apiAccessToken, String accessToken) {
        UserAgeResult result = new UserAgeResult();
        if (TextUtils.isEmpty(apiAccessToken) || TextUtils.isEmpty(accessToken)) {
            Log.e(TAG, "requestUserAgeInfo fail invalid apiaccesstoken or accesstoken");
            ClientAnalyticsAdapter.getInstance().onEvent(
                    "5179",
                    "show",
                    "botapp_request_user_age_info",
                    Boolean.FALSE.toString(),
                    "apiaccesstoken or accesstoken is empty",
                    null
            );
            // Status -1 signals that no request was made because a token was missing.
            result.status = -1;
            result.msg = "requestUserAgeInfo fail invalid apiaccesstoken or accesstoken";
            return result;
        }

        HttpURLConnection httpURLConnection = null;
        BufferedReader reader = null;
        // Declared outside the try so the catch block can attach the raw response body to the
        // analytics event, for example when the read succeeds but a later step throws.
        String httpResult = null;
        try {
            // The system property "botsdk.user.age.url" is a setting that replaces the url.
            URL url = new URL(System.getProperty("botsdk.user.age.url",
                    "https://xiaodu.baidu.com/saiya/v1/proxy/getcertdata"));
            httpURLConnection = (HttpURLConnection) url.openConnection();
            // The 5000 ms limit applies to establishing the connection.
            httpURLConnection.setConnectTimeout(5000);
            httpURLConnection.setRequestMethod("GET");
            // The API token goes in the Authorization header with a bearer prefix; the user token
            // is sent in its own accessToken header.
            httpURLConnection.setRequestProperty("Authorization", "bearer " + apiAccessToken);
            httpURLConnection.setRequestProperty("accessToken", accessToken);
            int resultCode = httpURLConnection.getResponseCode();
            Log.d(TAG, "getResponseCode: " + resultCode);
            if (resultCode == HttpURLConnection.HTTP_OK) {
                InputStream in = httpURLConnection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(in));
                StringBuilder builder = new StringBuilder();
                String line;
                // Lines are joined without separators, which keeps JSON bodies intact because line
                // breaks in JSON are only whitespace.
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                httpResult = builder.toString();
                UserAgeResult userResult = JsonUtil.toObject(httpResult, UserAgeResult.class);
                // When the body cannot be mapped to UserAgeResult, the caller gets status -1 and
                // the raw body as msg so the reply is still visible.
                if (userResult == null) {
                    result.status = -1;
                    result.msg = httpResult;
                } else {
                    result = userResult;
                }
                Log.i(TAG, "http result:" + httpResult + " userage result:" + result);
                ClientAnalyticsAdapter.getInstance().onEvent(
                        "5179",
                        "show",
                        "botapp_request_user_age_info",
                        Boolean.TRUE.toString(),
                        null,
                        null
                );
            } else {
                // For example, a 401 reply yields status 401 and the msg "connect to sever fail
                // and result code:401".
                result.status = resultCode;
                result.msg = "connect to sever fail and result code:" + resultCode;
                ClientAnalyticsAdapter.getInstance().onEvent(
                        "5179",
                        "show",
                        "botapp_request_user_age_info",
                        Boolean.FALSE.toString(),
                        "get user age info api result code:" + resultCode,
                        null
                );
            }
        } catch (Exception e) {
            Log.e(TAG, "encounter exception when read user age info", e);
            // Any exception, including failures in URL creation or connecting, ends as status -1
            // with the exception message appended to msg.
            result.status = -1;
            result.msg = "encounter exception when read user age info" + e.getMessage();
            ClientAnalyticsAdapter.getInstance().onEvent(
                    "5179",
                    "show",
                    "botapp_request_user_age_info",
                    Boolean.FALSE.toString(),
                    e.getMessage(),
                    httpResult
            );
        } finally {
            // The finally block runs on every path, so the reader is closed and the connection
            // released even after an exception.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e(TAG, "reader is null when release reader", e);
                }
            }
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        return result;
    }
}
