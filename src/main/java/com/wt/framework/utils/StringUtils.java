package com.wt.framework.utils;

import java.util.regex.Pattern;

/**
 * String checks used across the app.
 */
public class StringUtils {

    /** Mainland mobile number: 11 digits starting with 13..19. */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern NUMBER = Pattern.compile("^\\d+$");

    private StringUtils() {
    }

    /**
     * True for null, "" and text of blanks only.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static boolean isMobile(String mobile) {
        // Leading and trailing blanks are trimmed before matching.
        return mobile != null && MOBILE.matcher(mobile.trim()).matches();
    }

    /**
     * True when the text is one or more digits only, e.g. an id taken from a URL.
     */
    public static boolean isNumber(String str) {
        // Not trimmed, unlike isMobile; signs, decimals and blanks fail, and the length is
        // unbounded, so the digits may not fit an int or long.
        return str != null && NUMBER.matcher(str).matches();
    }
}
