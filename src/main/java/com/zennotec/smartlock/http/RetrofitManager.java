/*
 * Builds the Retrofit instance that HttpRequest uses. Each getRetrofit call creates a new
 * OkHttpClient with a 20-second connect timeout, no retry on connection failure, and an
 * interceptor that adds the current token. The base URL comes from HOST, which switchHostMode sets
 * from BleLocksManager.mHostMode. Because HOST is read at build time, a mode change applies to the
 * next request that is built.
 */
package com.zennotec.smartlock.http;

import com.zennotec.smartlock.constants.SdkConstant;
import com.zennotec.smartlock.manager.BleLocksManager;
import com.zennotec.smartlock.utils.LogUtil;
import com.zennotec.smartlock.utils.StringUtil;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitManager {

    private static final String DEBUG_HOST = "https://api-staging.example/smartlock/v2/";
    private static final String RELEASE_HOST = "https://api.example/smartlock/v2/";
    private static final int NET_TIME_OUT = 20;
    /**
     * Stays on the debug host until switchHostMode runs.
     */
    private static String HOST = DEBUG_HOST;

    /**
     * DEBUG_MODE selects the debug host, while RELEASE_MODE and ONLINE_MODE both select the
     * release host; a value matching no case leaves HOST unchanged.
     */
    public static void switchHostMode() {
        switch (BleLocksManager.mHostMode) {
            case DEBUG_MODE:
                HOST = DEBUG_HOST;    //测试环境
                break;
            case RELEASE_MODE:
                HOST = RELEASE_HOST;    //正式环境
                break;
            case ONLINE_MODE:
                HOST = RELEASE_HOST;    //线上环境
                break;
        }
    }

    /**
     * 获取Retrofit
     */
    public static Retrofit getRetrofit() {
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        LogUtil.w("SDK --- getRetrofit() ---> HOST ==" + HOST);
        retrofitBuilder.baseUrl(HOST);
        retrofitBuilder.client(getOkHttpClient());
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create());
        return retrofitBuilder.build();
    }

    /**
     * 获取OkHttpClient
     */
    private static OkHttpClient getOkHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Only the connect timeout is set here; read and write timeouts keep OkHttp's defaults.
        builder.connectTimeout(NET_TIME_OUT, TimeUnit.SECONDS);
        builder.addInterceptor(new HeaderInterceptor());
        // A failed connection is not retried, so it surfaces at once as onFailure in HttpRequest.
        builder.retryOnConnectionFailure(false);
        return builder.build();
    }

    private static class HeaderInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request.Builder builder = chain.request().newBuilder();
            // The token is read when each request is sent, so a token stored by an earlier
            // response applies; an empty token sends no Authorization header.
            if (!StringUtil.isEmpty(SdkConstant.TOKEN)) {
                builder.addHeader("Authorization", SdkConstant.TOKEN);
            }
            Request request = builder.build();
            return chain.proceed(request);
        }
    }
}
