/*
 * Validates email text against one precompiled pattern shared by all calls.
 */
package com.example.panpass.util;

import java.util.regex.Pattern;

public class RegexesUtil {

    private static final Pattern EMAIL = Pattern.compile("^[\\w.%+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}$");

    /** true when the text is a valid email address. */
    public static boolean checkEmail(String email) {
        return EMAIL.matcher(email).matches();
    }
}
