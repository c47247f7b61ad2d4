/*
 * Plain bean carrying one lock password string through a getter and setter.
 */
package com.belrelix.locklibrary.model;

/**
 * 开锁的密码实体
 */
public class LockPwdModel {

    private String lockerPwd;

    public String getLockerPwd() {
        return lockerPwd;
    }

    public void setLockerPwd(String lockerPwd) {
        this.lockerPwd = lockerPwd;
    }

}
