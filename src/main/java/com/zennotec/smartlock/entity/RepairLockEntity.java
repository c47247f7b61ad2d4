/*
 * Mutable holder for one current_time string, which stays null until setCurrent_time is called.
 */
package com.zennotec.smartlock.entity;

public class RepairLockEntity {
    private String current_time;

    public String getCurrent_time() {
        return current_time;
    }

    public void setCurrent_time(String current_time) {
        this.current_time = current_time;
    }
}
