/*
 * Static helpers for int arrays, generic lists and numeric strings: chunking into rows, membership
 * tests, merging, index search, min/max, in-place sorting and five ways to test a string for
 * digits. No state is shared, except that ERR_INT (Integer.MIN_VALUE) is the result or padding
 * value wherever no real value exists. Every method stands alone and can be called in any order.
 */
package com.ci123.babyweekend;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ContainerHelper {
    public static final int[] TEST_DATA = {0, 1, 2, 3, 4, 5};
    public static final int[] TEST_DATA2 = {6, 7, 8, 9, 10, 11};

    /**
     * Sentinel for "no index/value" and row padding; a real Integer.MIN_VALUE element can't be
     * told apart from it.
     */
    public static final int ERR_INT = Integer.MIN_VALUE;

    /**
     * Despite its name, rowNum is the number of columns per row; it must be non-zero or the modulo
     * throws ArithmeticException, and null or empty input gives null.
     */
    public static int[][] split(int[] arr, int rowNum) {
        if ((null == arr) || (arr.length == 0)) {
            return null;
        }

        int row;
        int column = rowNum;
        // Example: 6 elements with rowNum 4 give 2 rows; slots 6 and 7 of the 2x4 result are
        // filled with ERR_INT.
        if (arr.length % rowNum == 0) {
            row = arr.length / rowNum;
        } else {
            row = arr.length / rowNum + 1;
        }
        int[][] result = new int[row][column];
        for (int i = 0; i < row; i++) {
            for (int j = 0; j < column; j++) {
                int index = i * column + j;
                if (index < arr.length) {
                    result[i][j] = arr[index];
                } else {
                    result[i][j] = ERR_INT;
                }
            }
        }
        return result;
    }

    public static void print(int[] arr) {
        for (int i : arr) {
            System.out.print(i + " ");
        }
        System.out.println();
    }

    public static void print(int[][] arr) {
        int length = arr.length;
        for (int i = 0; i < length; i++) {
            for (int j : arr[i]) {
                System.out.print(j + " ");
            }
            System.out.print("\n");
        }
    }

    /**
     * Groups src into lists of rowNum items in order, with a shorter final list for the remainder;
     * null or empty src gives null.
     */
    public static <T> List<List<T>> split(List<T> src, int rowNum) {
        if ((null == src) || (src.size() == 0)) {
            return null;
        }

        List<List<T>> result = new ArrayList<>();
        List<T> rowElement = new ArrayList<>();
        int count = 0;
        for (T t : src) {
            rowElement.add(t);
            count++;
            if (rowNum == count) {
                result.add(rowElement);
                rowElement = new ArrayList<>();
                count = 0;
            }
        }

        // Leftovers start after the full rows: 5 items with rowNum 2 give startIndex 4 and a last
        // row of one item. With rowNum 0 no row ever fills, so all items land in this single row.
        List<T> lastRow = new ArrayList<>();
        int startIndex = result.size() * rowNum;
        for (int i = startIndex; i < src.size(); i++) {
            lastRow.add(src.get(i));
        }
        if (!lastRow.isEmpty()) {
            result.add(lastRow);
        }

        return result;
    }

    /**
     * Linear scan that stops at the first match; null or empty gives false.
     */
    public static boolean containsAny(int[] arr, int val) {
        if ((null == arr) || (arr.length == 0)) {
            return false;
        }

        boolean result = false;

        for (int i : arr) {
            if (i == val) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * True only when every element equals val; an empty or null array gives false, not true.
     */
    public static boolean isFullOf(int[] arr, int val) {
        if ((null == arr) || (arr.length == 0)) {
            return false;
        }

        boolean result = false;
        int count = 0;
        for (int i : arr) {
            if (i == val) {
                count++;
            }
        }

        if (count == arr.length) {
            result = true;
        }

        return result;
    }

    /**
     * Concatenates a then b into a new array; a null side counts as empty, and only both null
     * gives null.
     */
    public static int[] merge(int[] a, int[] b) {
        if ((a == null) && (b == null)) {
            return null;
        }

        boolean hasA = false, hasB = false;
        int lengthA = 0, lengthB = 0;
        if (a != null) {
            lengthA = a.length;
            hasA = true;
        }

        if (b != null) {
            lengthB = b.length;
            hasB = true;
        }

        int[] result = new int[lengthA + lengthB];

        if (hasA) {
            System.arraycopy(a, 0, result, 0, lengthA);
        }

        if (hasB) {
            if (hasA) {
                System.arraycopy(b, 0, result, lengthA, lengthB);
            } else {
                System.arraycopy(b, 0, result, 0, lengthB);
            }
        }

        return result;
    }

    /**
     * Same rule as the array merge: null sides are skipped, both null gives null, otherwise a new
     * ArrayList holding a's items then b's.
     */
    public static <T> List<T> merge(List<T> a, List<T> b) {
        if ((a == null) && (b == null)) {
            return null;
        }

        List<T> listMerged = new ArrayList<>();

        if (a != null) {
            listMerged.addAll(a);
        }

        if (b != null) {
            listMerged.addAll(b);
        }

        return listMerged;
    }

    /**
     * Returns ERR_INT when val is absent or the array is null or empty, so callers must compare
     * against ERR_INT rather than -1.
     */
    public static int firstIndexOf(int[] arr, int val) {
        if ((null == arr) || (arr.length == 0)) {
            return ERR_INT;
        }

        int index = ERR_INT;
        for (int i = 0; i < arr.length; i++) {
            if (arr[i] == val) {
                index = i;
                break;
            }
        }

        return index;
    }

    public static int lastIndexOf(int[] arr, int val) {
        if ((null == arr) || (arr.length == 0)) {
            return ERR_INT;
        }

        int index = ERR_INT;
        for (int i = arr.length - 1; i >= 0; i--) {
            if (arr[i] == val) {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * Only null is screened and gives ERR_INT; otherwise the first element seeds the running
     * maximum.
     */
    public static int getMax(int[] arr) {
        if (null == arr) {
            return ERR_INT;
        }

        int max = arr[0];

        for (int i : arr) {
            if (max < i) {
                max = i;
            }
        }
        return max;
    }

    public static int getMin(int[] arr) {
        if (null == arr) {
            return ERR_INT;
        }

        int min = arr[0];

        for (int i : arr) {
            if (min > i) {
                min = i;
            }
        }
        return min;
    }

    /**
     * Sorts ascending in place; after pass i the i largest values are fixed at the end, so the
     * inner bound shrinks by one each pass.
     */
    public static void bubbleSort(int[] arr) {
        if (null == arr) {
            return;
        }

        for (int i = 0; i < arr.length; i++) {
            for (int j = 0; j < arr.length - 1 - i; j++) {
                if (arr[j] > arr[j + 1]) {
                    int temp = arr[j];
                    arr[j] = arr[j + 1];
                    arr[j + 1] = temp;
                }
            }
        }
    }

    /**
     * Accepts anything Long.parseLong does, including a leading sign like "-12"; values outside
     * the long range, empty or null input raise NumberFormatException and give false.
     */
    public static boolean isNumeric(String str) {
        boolean result = false;
        try {
            Long.parseLong(str);
            result = true;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * ASCII digits only: signs, spaces or decimal points give false, and there is no length limit,
     * so "99999999999999999999" gives true.
     */
    public static boolean isNumeric2(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }

        for (int i = 0; i < str.length(); i++) {
            if ((str.charAt(i) < '0') || (str.charAt(i) > '9')) {
                return false;
            }
        }

        return true;
    }

    public static boolean isNumeric3(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }

        for (int i = 0; i < str.length(); i++) {
            // Same result as the range check above, found by looking each character up in the
            // digit string.
            if ("0123456789".indexOf(str.charAt(i)) == -1) {
                return false;
            }
        }

        return true;
    }

    public static boolean isNumeric4(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }

        for (int i = 0; i < str.length(); i++) {
            // Character.isDigit also accepts non-ASCII Unicode digits, so this may return true
            // where the ASCII checks return false.
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }

        return true;
    }

    public static boolean isNumeric5(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }

        // The "*" would match an empty string, but the empty check above already returns false for
        // that case.
        return str.matches("[0-9]*");
    }
}
