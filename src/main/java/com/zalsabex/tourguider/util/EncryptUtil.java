/*
 * Returns the given password string unchanged, with no transformation.
 */
package com.zalsabex.tourguider.util;

public class EncryptUtil {
    public static String EncryptPassword(String password) {
        return password;
    }
}
