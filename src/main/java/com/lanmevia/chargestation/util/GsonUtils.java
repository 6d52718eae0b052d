/*
 * Parses JSON into bean objects with Gson, using a fixed "yyyy-MM-dd HH:mm:ss" date pattern. The
 * byte-array overload logs the bytes as UTF-8 text and then hands them to the stream overload. The
 * string overloads parse directly, and toBeanInt also registers MyTypeAdapterFactory so that
 * primitive int fields read a JSON null as -1. Every parse failure is logged and swallowed, so
 * callers get null instead of an exception.
 */
package com.lanmevia.chargestation.util;

import android.support.annotation.NonNull;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanmevia.chargestation.bean.JsonBase;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class GsonUtils {

    private static final String TAG = GsonUtils.class.getSimpleName();

    /**
     * 将符合JSON的InputStream转换为Bean对象
     */
    public static <T> T toBean(Class<T> clazz, InputStream inputStream) {
        Gson gson = null;
        T t = null;
        InputStreamReader reader = null;
        try {
            gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            reader = new InputStreamReader(inputStream);
            // Any failure while reading or mapping the JSON leaves t as null, and null is what the
            // caller receives.
            t = gson.fromJson(reader, clazz);
        } catch (Exception e) {
            Log.e(TAG, "解析GSON错误", e);
        } finally {
            try {
                reader.close();
            } catch (Exception e) {
                Log.e(TAG, "关闭流错误", e);
            }
        }
        return t;
    }

    /**
     * 将字节数组转换为Bean对象
     *
     * @param clazz JSON对象属性
     * @param bytes JSON数据
     * @param <T>   JSON对象
     * @return JSON对象
     */
    public static <T> T toBean(Class<T> clazz, byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        try {
            // The decoded text is only logged, because parsing below re-reads the raw bytes, so a
            // failed decode here does not stop the conversion.
            String str = new String(bytes, "UTF-8");
            Log.d(TAG, "返回的字符：" + str);
        } catch (Exception ex) {
            Log.e(TAG, "转换字节数组到字符串失败", ex);
        }
        return toBean(clazz, new ByteArrayInputStream(bytes));
    }

    /**
     * 将符合JSON的字符串转换为Bean对象
     */
    public static <T extends JsonBase> T toBean(Class<T> clazz, @NonNull String str) {
        T t = null;
        try {
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            t = gson.fromJson(str, clazz);
        } catch (Exception e) {
            Log.e(TAG, "解析GSON错误", e);
        }
        return t;
    }


    /**
     * 将符合JSON的字符串转换为Bean对象
     */
    public static <T extends JsonBase> T toBeanInt(Class<T> clazz, @NonNull String str) {
        T t = null;
        try {
            Gson gson = new GsonBuilder()
                    .registerTypeAdapterFactory(new MyTypeAdapterFactory())
                    .setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            // Gson consults registered factories before its built-in ones, so primitive int fields
            // are routed through IntegerAdapter.
            t = gson.fromJson(str, clazz);
        } catch (Exception e) {
            Log.e(TAG, "解析GSON错误", e);
        }
        return t;
    }

    /**
     * Only reading is implemented: a JSON null becomes -1 and any other token is read as an int.
     */
    public static class IntegerAdapter extends TypeAdapter<Integer> {


        @Override
        public void write(JsonWriter out, Integer value) throws IOException {

        }

        @Override
        public Integer read(JsonReader in) throws IOException {
            Integer result;
            // Example: {"count":null} gives count = -1 and {"count":7} gives 7; nextInt throws on
            // a non-numeric token such as "abc", which toBeanInt catches, returning null.
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                result = -1;
            } else {
                result = in.nextInt();
            }
            return result;
        }
    }

    public static class MyTypeAdapterFactory implements TypeAdapterFactory {
        @Override
        @SuppressWarnings({"unchecked"})
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            Class<T> rawType = (Class<T>) type.getRawType();
            // Only primitive int matches, so boxed Integer fields keep Gson's default handling;
            // returning null makes Gson fall back to its other factories for every other type.
            if (rawType == int.class) {
                return (TypeAdapter<T>) new IntegerAdapter();
            } else {
                return null;
            }
        }
    }
}
