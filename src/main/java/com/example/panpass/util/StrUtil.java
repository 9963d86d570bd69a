/*
 * Small text helpers: the current time as text, and an emptiness test for an input field.
 */
package com.example.panpass.util;

import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StrUtil {

    /** Now, as "yyyy-MM-dd HH:mm:ss". */
    public static String getDate() {
        // A new formatter is made on each call with the default locale and time zone; HH gives
        // 24-hour time.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** true when the field is empty. */
    public static boolean checkNull(EditText et) {
        // Only zero length counts as empty; a field holding spaces is not empty.
        return et.getText().toString().length() == 0;
    }
}
