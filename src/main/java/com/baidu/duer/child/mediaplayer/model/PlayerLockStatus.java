/*
 * Holds a state string and an unlock timestamp; LOCK names one state value to compare against.
 */
package com.baidu.duer.child.mediaplayer.model;

/**
 * 渲染层的上锁状态
 */
public class PlayerLockStatus {
    public static final String LOCK = "LOCK";
    public long unlockTimestamp;
    public String state;
}
