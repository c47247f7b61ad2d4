/*
 * Mutable holder for one current_time string with the same shape as RepairLockEntity, null until
 * set.
 */
package com.zennotec.smartlock.entity;

/**
 * 同步时间
 */

public class SyncTimeEntity {
    private String current_time;

    public String getCurrent_time() {
        return current_time;
    }

    public void setCurrent_time(String current_time) {
        this.current_time = current_time;
    }
}
