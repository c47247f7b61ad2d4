/*
 * Two fixed log-server endpoints, for upload and is-upload, kept as constants in the nested Url
 * class.
 */
package com.zallario.log.common;

/**
 * Addresses of the log server.
 */
public class Common
{
    public static class Url
    {
        public static final String UPLOAD_URL = "https://log.rentpay.example/log/api/upload/";
        public static final String IS_UPLOAD = "https://log.rentpay.example/log/api/isupload/";
    }
}
