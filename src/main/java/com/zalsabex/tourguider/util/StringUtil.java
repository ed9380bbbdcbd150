/*
 * Null-safe check for strings that are null or have zero characters.
 */
package com.zalsabex.tourguider.util;

public class StringUtil {
    public static boolean isNullOrEmpty(String text){
        // Short-circuiting skips length() on null; whitespace-only strings return false.
        return text == null || text.length() == 0;
    }
}
