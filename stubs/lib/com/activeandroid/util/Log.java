// Stand-in for ActiveAndroid util.Log: passes the messages to android.util.Log.
package com.activeandroid.util;

public class Log {

    public static int i(String tag, String msg) {
        // This always logs, unlike ActiveAndroid's Log, which logs only once logging is enabled.
        return android.util.Log.i(tag, msg);
    }

    public static int e(String tag, String msg) {
        return android.util.Log.e(tag, msg);
    }
}
