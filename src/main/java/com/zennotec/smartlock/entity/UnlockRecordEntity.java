/*
 * Mutable record of one unlock attempt, holding lock id and password strings plus an int time and
 * result, each with a plain getter and setter.
 */
package com.zennotec.smartlock.entity;

/**
 * 上传开锁记录模型
 */

public class UnlockRecordEntity {
    private String lock_device_id;//锁id
    private String lock_password;//开锁密码
    /**
     * An int holds at most 2147483647, which is enough for a seconds timestamp but not for a
     * milliseconds one.
     */
    private int unlock_time; // 开锁时间 时间戳
    /**
     * Defaults to 0 until set, and this class defines no result values.
     */
    private int unlock_result;// 开锁结果

    public String getLock_password() {
        return lock_password;
    }

    public void setLock_password(String lock_password) {
        this.lock_password = lock_password;
    }

    public String getLock_device_id() {
        return lock_device_id;
    }

    public void setLock_device_id(String lock_device_id) {
        this.lock_device_id = lock_device_id;
    }

    public int getUnlock_time() {
        return unlock_time;
    }

    public void setUnlock_time(int unlock_time) {
        this.unlock_time = unlock_time;
    }

    public int getUnlock_result() {
        return unlock_result;
    }

    public void setUnlock_result(int unlock_result) {
        this.unlock_result = unlock_result;
    }
}
