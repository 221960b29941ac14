/*
 * Payload of ChargeEvent. It carries the app's package name and, nested under the field names
 * below, the amount to authorize, a note for the seller and the seller's order.
 */
package com.baidu.duer.bot.event.payload;

import com.baidu.duer.bot.directive.payload.AmountInfo;
import com.baidu.duer.bot.directive.payload.PayloadBase;

import java.io.Serializable;

public class ChargeRequiredEventPayload extends PayloadBase {
    public String packageName;
    public ChargeBaiduPay chargeBaiduPay;

    public static class ChargeBaiduPay implements Serializable {
        public AuthorizeAttribute authorizeAttributes;
        public SellerOrderStructure sellerOrderAttributes;
    }

    public static class AuthorizeAttribute implements Serializable {
        public AmountInfo authorizationAmount;
        public String sellerAuthorizationNote;
    }

    @Override
    public String toString() {
        // Prints only the package name, so the amounts, note and order never reach logs built from
        // this text.
        return "ChargeRequiredEventPayload{packageName='" + packageName + "'}";
    }
}
