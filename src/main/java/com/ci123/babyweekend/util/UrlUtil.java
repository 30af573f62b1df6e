/*
 * Declares an empty public class that has no fields or methods.
 */
package com.ci123.babyweekend.util;

public class UrlUtil {
}
