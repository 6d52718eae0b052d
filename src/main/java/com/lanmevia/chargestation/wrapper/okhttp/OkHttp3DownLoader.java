/*
 * Adapts an OkHttpClient to Picasso's Downloader. load maps Picasso's network-policy flags to an
 * OkHttp CacheControl and runs the call synchronously. It returns the body stream along with
 * whether the cache answered. shutdown closes the client's cache.
 */
package com.lanmevia.chargestation.wrapper.okhttp;

import android.net.Uri;

import com.squareup.picasso.Downloader;
import com.squareup.picasso.NetworkPolicy;

import java.io.IOException;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

/**
 * Picasso 2.5.2的Downloader, 用okhttp3的OkHttpClient下载图片, 按Picasso的网络策略使用缓存。
 */
public class OkHttp3DownLoader implements Downloader {

    private final OkHttpClient client;

    public OkHttp3DownLoader(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public Response load(Uri uri, int networkPolicy) throws IOException {
        CacheControl cacheControl = null;
        // Zero means no policy flags, so the request keeps OkHttp's default cache handling.
        if (networkPolicy != 0) {
            if (NetworkPolicy.isOfflineOnly(networkPolicy)) {
                // Offline-only answers from the cache alone. When the image is not cached, OkHttp
                // returns a 504, which the code check below turns into a ResponseException.
                cacheControl = CacheControl.FORCE_CACHE;
            } else {
                CacheControl.Builder builder = new CacheControl.Builder();
                // NO_CACHE maps to noCache (revalidate with the server) and NO_STORE maps to
                // noStore (keep the result out of the cache); with both flags set the header
                // becomes "no-cache, no-store".
                if (!NetworkPolicy.shouldReadFromDiskCache(networkPolicy)) {
                    builder.noCache();
                }
                if (!NetworkPolicy.shouldWriteToDiskCache(networkPolicy)) {
                    builder.noStore();
                }
                cacheControl = builder.build();
            }
        }

        Request.Builder builder = new Request.Builder().url(uri.toString());
        if (cacheControl != null) {
            builder.cacheControl(cacheControl);
        }

        okhttp3.Response response = client.newCall(builder.build()).execute();
        int code = response.code();
        // Any code of 300 or above that reaches here fails the load. The response is closed first
        // so its connection is released.
        if (code >= 300) {
            response.close();
            throw new ResponseException(code + " " + response.message(), networkPolicy, code);
        }

        // cacheResponse is non-null whenever the cache took part, whether it answered alone or
        // after revalidation.
        boolean fromCache = response.cacheResponse() != null;
        ResponseBody body = response.body();
        // The body is not closed here; the returned stream owns it. contentLength is -1 when the
        // length is unknown.
        return new Response(body.byteStream(), fromCache, body.contentLength());
    }

    @Override
    public void shutdown() {
        // Errors on close are swallowed, so shutdown never throws.
        Cache cache = client.cache();
        if (cache != null) {
            try {
                cache.close();
            } catch (IOException ignored) {
            }
        }
    }
}
