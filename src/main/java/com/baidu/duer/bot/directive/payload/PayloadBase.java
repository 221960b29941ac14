package com.baidu.duer.bot.directive.payload;

import java.io.Serializable;

/**
 * Base of the directive and event payloads. fastjson writes and reads their public fields, so the
 * field names are the JSON keys on the wire.
 */
public abstract class PayloadBase implements Serializable {
}
