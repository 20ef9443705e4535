package com.privezo.ticket.util;

import java.util.regex.Pattern;

public class StringUtils {
    /**
     * The domain needs at least one dot, so "a@localhost" is refused, and no part may be empty, so
     * "a@b..c" fails too.
     */
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    /**
     * Null and "" are empty; a string of spaces is not.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * A name, "@", and a domain of at least two dot-separated parts, e.g. "a.b@mail.example.com".
     */
    public static boolean isEmailAddress(String str) {
        // Null gives false instead of reaching the matcher.
        return str != null && EMAIL.matcher(str).matches();
    }
}
