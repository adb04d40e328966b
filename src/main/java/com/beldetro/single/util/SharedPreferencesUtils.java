/*
 * Writes and reads single values in one private preferences file that every caller shares. commit
 * writes to storage before setParam returns.
 */
package com.beldetro.single.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 偏好设置读写：保存的类型跟随值的类型，读取时返回保存的值，没有则返回默认值。
 */
public class SharedPreferencesUtils {

    private static final String FILE_NAME = "beldatec_share_data";

    public static void setParam(Context context, String key, Object object) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // Any other type, including null, is stored as its String.valueOf text. A Double 1.5
            // therefore comes back as the String "1.5", and null comes back as "null".
            editor.putString(key, String.valueOf(object));
        }
        editor.commit();
    }

    public static Object getParam(Context context, String key, Object defaultObject) {
        // getAll returns the value in the type it was saved under, so the caller must cast it. The
        // type of the default is not compared with the stored type.
        Object value = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getAll().get(key);
        return value != null ? value : defaultObject;
    }
}
