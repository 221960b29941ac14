package com.baidu.duer.bot.event.payload;

import java.io.Serializable;

/**
 * The seller's order that a charge is for.
 */
public class SellerOrderStructure implements Serializable {
    /**
     * Serialised under this exact name, so renaming the field changes the JSON key.
     */
    public String sellerOrderId;
}
