/*
 * Holds the three temporary credentials for an upload: the key id, the key secret and the security
 * token. They are passed on as read-only values.
 */
package com.belrelix.pay.business.model;

/**
 * OSS上传的STS token (the "token" object)
 */
public class OSSToken {
    private String accessKeyId;
    private String accessKeySecret;
    private String securityToken;

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public String getSecurityToken() {
        return securityToken;
    }
}
