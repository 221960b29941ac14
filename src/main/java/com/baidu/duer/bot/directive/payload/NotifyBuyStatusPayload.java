package com.baidu.duer.bot.directive.payload;

/**
 * Result of a purchase (NOTIFY_BUY_STATUS). purchaseResult is "SUCCESS" for a paid purchase.
 */
public class NotifyBuyStatusPayload extends PayloadBase {
    public String purchaseResult;
    public String productId;
    public String baiduOrderReferenceId;
    public String sellerOrderId;
    public String message;
    public AppInfo app;

    @Override
    public String toString() {
        // baiduOrderReferenceId is left out of the log text, and app prints only its url, never
        // its token.
        return "NotifyBuyStatusPayload{purchaseResult='" + purchaseResult + "', productId='" + productId
                + "', sellerOrderId='" + sellerOrderId + "', message='" + message + "', app=" + app + '}';
    }
}
