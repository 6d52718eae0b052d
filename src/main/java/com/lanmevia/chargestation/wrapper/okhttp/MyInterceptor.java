/*
 * Rewrites the caching headers on image responses so that OkHttp's cache keeps them for a week,
 * whatever the server sent.
 */
package com.lanmevia.chargestation.wrapper.okhttp;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Picasso所用OkHttpClient的网络拦截器: 给图片响应加上缓存头, 让图片进入磁盘缓存。
 */
public class MyInterceptor implements Interceptor {

    // 图片缓存7天
    private static final int MAX_AGE = 60 * 60 * 24 * 7;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        String type = response.header("Content-Type");
        // Only content types that start with "image/" are changed; a response with no Content-Type
        // passes through unchanged.
        if (type != null && type.startsWith("image/")) {
            return response.newBuilder()
                    .removeHeader("Pragma")
                    .header("Cache-Control", "public, max-age=" + MAX_AGE)
                    .build();
        }
        return response;
    }
}
