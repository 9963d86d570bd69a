/*
 * Writes debug logs tagged with the class's simple name; for example, VersionUtil.class gives the
 * tag VersionUtil.
 */
package com.example.panpass.util;

import android.util.Log;

public class LogUtil {

    public static void d(Class<?> cls, String msg) {
        Log.d(cls.getSimpleName(), msg);
    }
}
