/*
 * Validates text against fixed regular expressions for numbers and phone numbers; null always
 * fails.
 */
package com.bin.common.utils;

import java.util.regex.Pattern;

public class PatternUtils {

    /**
     * Digits with an optional fraction and no sign: "3.14" passes, "-1" and ".5" fail.
     */
    private static final Pattern NUMBER = Pattern.compile("\\d+(\\.\\d+)?");
    /**
     * Eleven digits starting with 1 and then a digit from 3 to 9.
     */
    private static final Pattern PHONE = Pattern.compile("1[3-9]\\d{9}");

    public static boolean isNumber(String str) {
        return str != null && NUMBER.matcher(str).matches();
    }

    public static boolean isPhoneNumber(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }
}
