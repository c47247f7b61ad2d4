/*
 * Builds Alibaba Cloud OSS clients from temporary STS credentials and a bucket endpoint. The
 * constructor prepares the credentials, network settings and endpoint once. Each call to
 * getOssClient then builds a fresh client from them, using the application-wide context.
 */
package com.belrelix.pay.business.utils;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.belrelix.commonlibrary.commonbase.HfqApplication;
import com.belrelix.pay.business.model.Bucket;
import com.belrelix.pay.business.model.OSSToken;

/**
 * OSS文件上传获取系统级client
 */

public class OSSRequest {

    /**
     * Built from the token's key id, secret and security token. It is reused by every client this
     * instance creates.
     */
    private OSSCredentialProvider credentialProvider;
    private ClientConfiguration conf;
    private String enPoint;

    /**
     * OSS上传文件
     * @param ossToken
     * @param bucket
     */
    public OSSRequest(OSSToken ossToken, Bucket bucket) {
        credentialProvider = new OSSStsTokenCredentialProvider(ossToken.getAccessKeyId(), ossToken.getAccessKeySecret(), ossToken.getSecurityToken());
        conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
        conf.setSocketTimeout(15 * 1000); // socket超时15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
        // A setting of 0 means a failed request surfaces at once, with no retry.
        conf.setMaxErrorRetry(0); // 失败后不重试
        // This turns on the OSS SDK's own logging for the whole process, not just for this client.
        OSSLog.enableLog();
        enPoint = bucket.getEndpoint();
    }

    /**
     * Each call constructs a new OSSClient, so callers should hold on to the one they get.
     */
    public OSSClient getOssClient() {
        OSSClient oss = new OSSClient(HfqApplication.application, enPoint, credentialProvider, conf);
        return oss;
    }
}
