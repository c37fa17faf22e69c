/*
 * Gson wrappers sharing one instance with a fixed date pattern. parseList builds a typed list from
 * a JSON array, parseObject maps one object, and toJson serializes.
 */
package com.torbelio.voice.mobile.base.task;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class JsonUtil {

    /**
     * The pattern applies to Date fields when both reading and writing.
     */
    private static Gson gson = new GsonBuilder()
            .setDateFormat("yyyy-MM-dd HH:mm:ss:SSS")
            .create();

    public static <T> List<T> parseList(String jsonString, Class<T> cls) {
        List<T> list = new ArrayList<>();
        try {
            JsonArray jsonArray = new JsonParser().parse(jsonString).getAsJsonArray();
            // Each element is read against cls because the List<T> type is erased at runtime.
            for (JsonElement jsonElement : jsonArray) {
                list.add(gson.fromJson(jsonElement, cls));
            }
        } catch (Exception e) {
            // Any failure, including input that is not an array, is rethrown as
            // JsonParseException, so no partial list is returned.
            throw new JsonParseException(e);
        }
        return list;
    }


    public static <T> T parseObject(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

    public static String toJson(Object obj) {
        if (obj == null) {
            // Null becomes an empty string rather than "null".
            return "";
        }
        return gson.toJson(obj);
    }

}
