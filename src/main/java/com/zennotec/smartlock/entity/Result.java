/*
 * A generic response wrapper whose data has the caller's type T; it has no setters, so its fields
 * can only be filled by reflection, as a JSON deserializer does.
 */
package com.zennotec.smartlock.entity;

/**
 * The smart-lock cloud's answer: status, message, the refreshed api token and the data.
 */
public class Result<T> {
    private int status;
    private String message;
    private String api_token;
    private T data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getApi_token() {
        return api_token;
    }

    public T getData() {
        return data;
    }
}
