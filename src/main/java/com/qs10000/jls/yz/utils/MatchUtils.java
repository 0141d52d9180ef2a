package com.qs10000.jls.yz.utils;

import java.util.regex.Pattern;

/**
 * Input format checks.
 */
public class MatchUtils {

    /**
     * Mainland mobile numbers: 11 digits, starting with 13 to 19.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isMobileNO(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }
}
