package com.baidu.duer.bot.directive.payload;

import java.io.Serializable;

/**
 * An amount of money, as decimal text such as "9.90".
 */
public class AmountInfo implements Serializable {
    /**
     * Kept as text, so no floating-point rounding happens in this class.
     */
    public String amount;
}
