/*
 * Sets a ProgressDialog's title and message; showProDialog reuses buidDialog and then shows the
 * same instance, so both set the text the same way.
 */
package com.example.panpass.util;

import android.app.Dialog;
import android.app.ProgressDialog;

public class DialogUtil {

    /** Sets title and message on the given dialog and returns it, not shown yet. */
    public static Dialog buidDialog(ProgressDialog dialog, String title, String msg) {
        dialog.setTitle(title);
        dialog.setMessage(msg);
        return dialog;
    }

    /** Sets title and message on the given dialog and shows it. */
    public static void showProDialog(ProgressDialog dialog, String title, String msg) {
        buidDialog(dialog, title, msg).show();
    }
}
