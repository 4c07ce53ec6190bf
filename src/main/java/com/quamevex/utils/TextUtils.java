/*
 * Returns true when a character sequence is null or empty.
 */
package com.quamevex.utils;

public class TextUtils {

    public static boolean isEmpty(CharSequence str) {

        if (str == null || str.length() == 0) {
            return true;
        } else {
            return false;
        }
    }
}
