/*
 * Mutable holder for a lock device id string and a lock key string with plain getters and setters,
 * and both fields stay null until set.
 */
package com.zennotec.smartlock.entity;

public class InitLockEntity {
    private String lock_device_id;
    private String lock_key;

    public String getLock_device_id() {
        return lock_device_id;
    }

    public void setLock_device_id(String lock_device_id) {
        this.lock_device_id = lock_device_id;
    }

    public String getLock_key() {
        return lock_key;
    }

    public void setLock_key(String lock_key) {
        this.lock_key = lock_key;
    }
}
