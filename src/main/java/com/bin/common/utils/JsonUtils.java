package com.bin.common.utils;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * JSON to and from the models' public fields (the JSON keys are the field names), with Gson.
 */
public class JsonUtils {

    private static final Gson gson = new Gson();

    /**
     * Null when the text is not JSON of that class.
     */
    public static <T> T parse(String json, Class<T> cls) {
        try {
            return gson.fromJson(json, cls);
        } catch (RuntimeException e) {
            // Swallows the error; callers see only null.
            LogUtils.e("JsonUtils", "parse " + cls.getSimpleName() + " fail:" + e.getMessage());
            return null;
        }
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    public static <T> ArrayList<T> getListForJSONARRAY(JSONArray jsonArray, Class<T> cls) {
        ArrayList<T> list = new ArrayList<T>();
        for (int i = 0; i < jsonArray.length(); i++) {
            // Unlike parse, a bad element throws rather than giving null. Each element is re-read
            // from its string form.
            list.add(gson.fromJson(String.valueOf(jsonArray.opt(i)), cls));
        }
        return list;
    }
}
