/*
 * Checks that a string is a hash sign followed by exactly six hex digits in either case, such as
 * #1A2b3C.
 */
package com.ci123.babyweekend.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ColorUtils {
    public static boolean isColor(String hexStr) {
        Pattern p = Pattern.compile("^#[A-Fa-f0-9]{6}$");
        Matcher m = p.matcher(hexStr);
        return m.matches();
    }
}
