/*
 * Stand-in for the okhttputils library, which no package registry serves: an okhttp3 interceptor
 * that logs each request and its response (text bodies included) with android.util.Log under the
 * given tag, and passes them on unchanged.
 */
package com.zhy.http.okhttp.log;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

public class LoggerInterceptor implements Interceptor {

    private static final long MAX_LOGGED_BODY = 64 * 1024;

    private final String tag;

    public LoggerInterceptor(String tag) {
        this.tag = tag;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Log.d(tag, "---> " + request.method() + " " + request.url());
        if (request.headers().size() > 0) {
            Log.d(tag, "headers: " + request.headers().toString().trim());
        }
        RequestBody body = request.body();
        if (body != null && isText(body.contentType())) {
            Buffer buffer = new Buffer();
            body.writeTo(buffer);
            Log.d(tag, "body: " + buffer.readUtf8());
        } else if (body != null) {
            Log.d(tag, "body: (" + body.contentType() + ", " + body.contentLength() + " bytes)");
        }

        Response response = chain.proceed(request);
        Log.d(tag, "<--- " + response.code() + " " + response.message() + " " + response.request().url());
        ResponseBody responseBody = response.body();
        // This stub logs text response bodies, capped at 64 KB through peekBody, for every
        // instance, whereas the okhttputils interceptor made with only a tag leaves response
        // bodies out of its log.
        if (responseBody != null && isText(responseBody.contentType())) {
            Log.d(tag, "body: " + response.peekBody(MAX_LOGGED_BODY).string());
        }
        return response;
    }

    private static boolean isText(MediaType type) {
        if (type == null) {
            return false;
        }
        String subtype = type.subtype();
        return "text".equals(type.type()) || subtype.contains("json") || subtype.contains("xml")
                || subtype.equals("x-www-form-urlencoded") || subtype.equals("html");
    }
}
