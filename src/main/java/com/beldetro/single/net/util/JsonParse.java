/*
 * Parses a JSON string into an instance of cls, using a new default Gson on each call.
 */
package com.beldetro.single.net.util;

import com.google.gson.Gson;

/**
 * json 解析
 */
public class JsonParse {

    public static <T> T toObject(Class<T> cls, String json) {
        return new Gson().fromJson(json, cls);
    }
}
