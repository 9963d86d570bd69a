/*
 * Reads the app's version code from the package manager, and passes version-name lookups through
 * to Login.getAppVersionName.
 */
package com.example.panpass.util;

import android.content.Context;

import com.example.panpass.feiheapp.Login;

public class VersionUtil {

    /** versionCode from the manifest, 0 when it cannot be read. */
    public static int getVersionCode(Context context) {
        try {
            // Any failure, such as the package not being found, is logged through LogUtil and
            // turned into 0.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            LogUtil.d(VersionUtil.class, e.toString());
            return 0;
        }
    }

    public static String getAppVersionName(Context context) {
        return Login.getAppVersionName(context);
    }
}
