/*
 * Tells whether a string holds at least one character, with null counting as empty.
 */
package com.fensatec.framework.util;

public class FNStringUtils {
    public static boolean isNotNullOrEmpty(String str) {
        return str != null && !str.isEmpty();
    }
}
