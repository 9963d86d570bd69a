/*
 * Shows a short toast, and skips it when there is no context to show it in.
 */
package com.example.panpass.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void showShort(Context context, String msg) {
        if (context == null) return;// 页面已离开（fragment 的 getActivity() 为 null），不再提示
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
