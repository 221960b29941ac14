/*
 * Plain data holder for a charge result. fastjson fills its public fields from the directive JSON,
 * and the nested AuthorizationInfo groups the authorized amount, the captured amount and the
 * authorization's creation time.
 */
package com.baidu.duer.bot.directive.payload;

import java.io.Serializable;

/**
 * Result of a charge (NOTIFY_CHARGE_STATUS).
 */
public class NotifyChargeStatusPayload extends PayloadBase {
    public String purchaseResult;
    public String baiduOrderReferenceId;
    public String sellerOrderId;
    public String message;
    public AuthorizationInfo authorizationDetails;

    public static class AuthorizationInfo implements Serializable {
        public AmountInfo authorizationAmount;
        public AmountInfo capturedAmount;
        public long creationTimestamp;
    }
}
