/*
 * A plain mutable holder for a failure's code and message; until they are set, they hold 0 and
 * null.
 */
package com.zennotec.smartlock.entity;

/**
 * Code and message of the last failed step of an operation.
 */
public class ErrorInfo {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
