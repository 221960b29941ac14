package com.baidu.duer.botsdk.util;

/**
 * The user-age service's answer: status 0 on success, otherwise -1 or the HTTP code, with msg.
 */
public class UserAgeResult {
    public int status;
    public String msg;

    @Override
    public String toString() {
        return "UserAgeResult{status=" + status + ", msg='" + msg + "'}";
    }
}
