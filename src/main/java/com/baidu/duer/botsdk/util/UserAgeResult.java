package com.baidu.duer.botsdk.util;

/**
 * The user-age service's answer: status 0 on success with the user's age, otherwise -1 or the
 * HTTP code, with msg.
 */
public class UserAgeResult {
    public int status;
    public String msg;
    /**
     * Read age only when status is 0.
     */
    public int age;

    @Override
    public String toString() {
        return "UserAgeResult{status=" + status + ", msg='" + msg + "', age=" + age + '}';
    }
}
