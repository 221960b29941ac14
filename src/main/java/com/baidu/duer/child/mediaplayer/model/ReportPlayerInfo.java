/*
 * Pairs an energy value with a lock status, which the constructor creates so that it is non-null
 * after construction.
 */
package com.baidu.duer.child.mediaplayer.model;

/**
 * 上报数据实体类
 */
public class ReportPlayerInfo {
    public int energy;
    public PlayerLockStatus playerLockStatus;

    public ReportPlayerInfo() {
        playerLockStatus = new PlayerLockStatus();
    }
}
