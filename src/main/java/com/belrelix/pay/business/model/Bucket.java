/*
 * Holds where an upload is stored: the bucket name, the file path within it and the endpoint to
 * reach it.
 */
package com.belrelix.pay.business.model;

/**
 * OSS上传的bucket (the "bucket" object)
 */
public class Bucket {
    private String bucket_name;
    private String file_path;
    private String endpoint;

    public String getBucket_name() {
        return bucket_name;
    }

    public String getFile_path() {
        return file_path;
    }

    public String getEndpoint() {
        return endpoint;
    }
}
