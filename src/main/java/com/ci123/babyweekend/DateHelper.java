/*
 * Declares an empty class with no fields or methods.
 */
package com.ci123.babyweekend;

public class DateHelper {
}
