/*
 * Exposes only the package's md5; it has no setter.
 */
package com.zennotec.smartlock.entity;

/**
 * The cloud's firmware answer; the SDK reads the package's md5.
 */
public class UpdateInfoEntity {
    private String md5;

    public String getMd5() {
        return md5;
    }
}
