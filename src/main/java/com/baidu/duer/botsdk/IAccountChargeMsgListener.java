/*
 * Callback interface for the outcomes of account linking, purchases and charges. Each method
 * passes its result values as separate parameters, named like the fields of the matching notify
 * payload classes.
 */
package com.baidu.duer.botsdk;

import com.baidu.duer.bot.directive.payload.AmountInfo;

/**
 * Results of account linking, purchases and charges.
 */
public interface IAccountChargeMsgListener {
    void onLinkAccountSucceed(String url, String accessToken);

    void onBuyStatusUpdated(String purchaseResult, String productId, String baiduOrderReferenceId,
                            String sellerOrderId, String message, String accessToken);

    void onChargeStatusUpdated(String purchaseResult, AmountInfo authorizationAmount, AmountInfo capturedAmount,
                               long creationTimestamp, String baiduOrderReferenceId, String sellerOrderId,
                               String message);
}
