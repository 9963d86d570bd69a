/*
 * Answers whether a connected network exists by delegating to NetwopkUtil.isNetworkConnected.
 */
package com.example.panpass.util;

import android.content.Context;

public class NetUtils {

    public static boolean checkInternet(Context context) {
        return NetwopkUtil.isNetworkConnected(context);
    }
}
