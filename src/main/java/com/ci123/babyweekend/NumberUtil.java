/*
 * Static helpers over boxed-number lists and int arrays: find the largest value, test whether
 * every element is zero, and split an int array into runs of consecutive values. The list helpers
 * branch on each element's runtime type (Integer, Byte, Short, Float, Double, Long), and elements
 * of any other Number subclass are skipped.
 */
package com.ci123.babyweekend;

import java.util.List;

public class NumberUtil {
    public static Number getMax(List<? extends Number> list) {
        // Double.MIN_VALUE is the smallest positive double, not a negative number. That value is
        // what a null or empty list returns.
        Number max = Double.MIN_VALUE;
        if(list == null || list.size() <= 0) {
            return max;
        }
        max = list.get(0);
        // Each comparison converts the current max to the type of n, so in a mixed list the result
        // depends on those conversions. Example: [3, 7, 5] returns 7.
        for(Number n: list) {
            if(n instanceof Integer) {
                if(max.intValue() < n.intValue()) {
                    // Stores the unboxed int, which autoboxes back to an Integer equal to n.
                    max = n.intValue();
                }
            }else if(n instanceof Byte) {
                if(max.byteValue() < n.byteValue()) {
                    max = n;
                }
            }else if(n instanceof Short) {
                if(max.shortValue() < n.shortValue()) {
                    max = n;
                }
            }else if(n instanceof Float) {
                if(max.floatValue() < n.floatValue()) {
                    max = n;
                }
            }else if(n instanceof Double) {
                if(max.doubleValue() < n.doubleValue()) {
                    max = n;
                }
            }else if(n instanceof Long) {
                if(max.longValue() < n.longValue()) {
                    max = n;
                }
            }
        }
        return max;
    }

    /**
     * Counts the zero elements of the supported types and compares the count with the size. An
     * empty list returns true. An element of an unsupported type is never counted, so the result
     * is then false. Example: [0, 0.0f] gives true, [0, 2] gives false.
     */
    public static boolean fullOfZero(List<? extends Number> list) {
        int count = 0;
        for(Number n: list) {
            if(n instanceof Integer) {
                if(n.intValue() == 0) {
                    count++;
                }
            }else if(n instanceof Byte) {
                if(n.byteValue() == 0) {
                    count++;
                }
            }else if(n instanceof Short) {

                if(n.shortValue() == 0) {
                    count++;
                }
            }else if(n instanceof Float) {

                if(n.floatValue() == 0) {
                    count++;
                }
            }else if(n instanceof Double) {
                if(n.doubleValue() == 0) {
                    count++;
                }
            }else if(n instanceof Long) {
                if(n.longValue() == 0) {
                    count++;
                }
            }
        }
        return count == list.size() ? true:false;
    }

    /**
     * Splits nums into maximal ascending runs that step by 1, one run per row of an n×n array,
     * with unused cells left at 0. Example: [1,2,3,7,8] gives row 1 = [1,2,3,0,0], row 2 =
     * [7,8,0,0,0], and rows 0, 3 and 4 all zero.
     */
    public static int[][] getContinuousNumber(int[] nums) {
        int[][] numbers = new int[nums.length][nums.length];
        int i = 0, j = 0;
        // Seeding before one below nums[0] makes the first element continue the run, so it is not
        // counted as a break. An empty array throws here.
        int before = nums[0] - 1;
        for(int index = 0; index < nums.length; index++) {
            if(nums[index] == (before + 1)) {
                before = nums[index];
            }else {
                // A break moves to the next row before writing, so row 0 is never written and the
                // last run lands in row (number of breaks). An n-element array has at most n-1
                // breaks, so the n×n array has enough rows.
                i++;
                j = 0;
                before = nums[index];
            }
            numbers[i][j] = nums[index];
            j++;
        }
        return numbers;
    }
}
