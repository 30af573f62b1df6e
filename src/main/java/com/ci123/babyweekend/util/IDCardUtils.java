/*
 * IDCardValidate checks length, then digits, birth date, province and checksum, and stops at the
 * first failure, so errorInfo names only that first problem. errorInfo is one static field shared
 * by every caller. It is cleared at the start of each call and read through getErrorInfo, so it
 * must be read after IDCardValidate and before any other validation runs.
 */
package com.ci123.babyweekend.util;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Checks a mainland resident ID number: 18 characters (17 digits and a check character, a digit
 * or X) or the older 15 digits. The number must start with a known province code and hold a real
 * birth date that is not in the future (from 1900 on); an 18-character number must also carry the
 * right ISO 7064 MOD 11-2 check character. getErrorInfo tells why the last check failed ("" when
 * it passed).
 */
public class IDCardUtils {

    /**
     * Gives the weight of each of the first 17 digits; the weighted sum mod 11 picks the expected
     * check character from CHECK_CODES.
     */
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};
    private static final int[] PROVINCE_CODES = {
            11, 12, 13, 14, 15,
            21, 22, 23,
            31, 32, 33, 34, 35, 36, 37,
            41, 42, 43, 44, 45, 46,
            50, 51, 52, 53, 54,
            61, 62, 63, 64, 65,
            71, 81, 82, 91
    };

    private static String errorInfo = "";

    public static String getErrorInfo() {
        return errorInfo;
    }

    public static boolean IDCardValidate(String idCard) {
        errorInfo = "";
        if (idCard == null) {
            errorInfo = "身份证号码不能为空";
            return false;
        }
        // Trimming and upper-casing let a lower-case x and surrounding spaces pass.
        String id = idCard.trim().toUpperCase();
        if (id.length() != 15 && id.length() != 18) {
            errorInfo = "身份证号码长度应该为15位或18位";
            return false;
        }

        String body = id.length() == 18 ? id.substring(0, 17) : id;
        if (!isDigits(body)) {
            errorInfo = id.length() == 18 ? "身份证号码前17位应全为数字" : "15位身份证号码应全为数字";
            return false;
        }

        // A 15-digit number holds a two-digit year at positions 6 to 11, so "19" is added in front
        // to form yyyyMMdd. The digit check above keeps parseInt in isValidBirthDate from failing.
        String birth = id.length() == 18 ? id.substring(6, 14) : "19" + id.substring(6, 12);
        if (!isValidBirthDate(birth)) {
            errorInfo = "身份证号码中的出生日期无效";
            return false;
        }

        // Runs after the digit check, so parseInt always sees two digits.
        int province = Integer.parseInt(id.substring(0, 2));
        if (!isProvinceCode(province)) {
            errorInfo = "身份证号码中的地区编码错误";
            return false;
        }

        if (id.length() == 18) {
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (id.charAt(i) - '0') * WEIGHTS[i];
            }
            // For example, a weighted sum of 100 gives 100 % 11 = 1, so the 18th character must be
            // '0'.
            char expected = CHECK_CODES[sum % 11];
            if (id.charAt(17) != expected) {
                errorInfo = "身份证号码校验位错误";
                return false;
            }
        }
        return true;
    }

    private static boolean isDigits(String s) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return s.length() > 0;
    }

    /**
     * yyyyMMdd, a real calendar day between 1900-01-01 and today.
     */
    private static boolean isValidBirthDate(String yyyyMMdd) {
        int year = Integer.parseInt(yyyyMMdd.substring(0, 4));
        int month = Integer.parseInt(yyyyMMdd.substring(4, 6));
        int day = Integer.parseInt(yyyyMMdd.substring(6, 8));
        if (year < 1900 || month < 1 || month > 12 || day < 1) {
            return false;
        }
        // Starting from day 1 lets getActualMaximum reject 31 April, or 29 February in a non-leap
        // year, before the day is set.
        GregorianCalendar calendar = new GregorianCalendar(year, month - 1, 1);
        if (day > calendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            return false;
        }
        calendar.set(Calendar.DAY_OF_MONTH, day);
        // A birth date equal to today passes; any later day fails.
        return !calendar.after(Calendar.getInstance());
    }

    private static boolean isProvinceCode(int code) {
        for (int c : PROVINCE_CODES) {
            if (c == code) {
                return true;
            }
        }
        return false;
    }
}
