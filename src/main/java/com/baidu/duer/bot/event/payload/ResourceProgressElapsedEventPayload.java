package com.baidu.duer.bot.event.payload;

import com.baidu.duer.bot.directive.payload.PayloadBase;

/**
 * Payload of the ResourceProgressElapsed event; the caller's subclass adds its fields.
 */
public class ResourceProgressElapsedEventPayload extends PayloadBase {
}
