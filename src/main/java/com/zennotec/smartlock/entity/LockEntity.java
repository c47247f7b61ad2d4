/*
 * A mutable bean that names a lock by id, Bluetooth address and display name;
 * StringUtil.isNullEntity treats a lock missing its id or address as unusable, while the name may
 * stay empty.
 */
package com.zennotec.smartlock.entity;

/**
 * A lock as the SDK's callers name it: its id, Bluetooth address and name.
 */
public class LockEntity {
    private String lockId;
    private String lockMac;
    private String lockName;

    public String getLockId() {
        return lockId;
    }

    public void setLockId(String lockId) {
        this.lockId = lockId;
    }

    public String getLockMac() {
        return lockMac;
    }

    public void setLockMac(String lockMac) {
        this.lockMac = lockMac;
    }

    public String getLockName() {
        return lockName;
    }

    public void setLockName(String lockName) {
        this.lockName = lockName;
    }
}
