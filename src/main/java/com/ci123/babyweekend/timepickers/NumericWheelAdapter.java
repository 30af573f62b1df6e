/*
 * Computes items on demand from the two bounds instead of storing them. The wheel asks for the
 * count, for single items by index, and for the widest label to size itself.
 */
package com.ci123.babyweekend.timepickers;

/**
 * Wheel items for the whole numbers from minValue to maxValue (both included), each shown through
 * a String.format pattern, e.g. "%02d年" shows 2020 as "2020年" and 3 as "03年". Item index i is
 * the value minValue + i.
 */
public class NumericWheelAdapter implements WheelAdapter {

    private final int minValue;
    private final int maxValue;
    private final String format;

    public NumericWheelAdapter(int minValue, int maxValue, String format) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    @Override
    public String getItem(int index) {
        // Indexes outside 0..count-1 give null, which the wheel skips when drawing. For 1..12,
        // index 11 is 12 and index 12 is null.
        if (index >= 0 && index < getItemsCount()) {
            int value = minValue + index;
            return format != null ? String.format(format, value) : Integer.toString(value);
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        // Bounds given in reverse, e.g. min 5 and max 3, give 0 items rather than a negative
        // count.
        return Math.max(0, maxValue - minValue + 1);
    }

    @Override
    public int getMaximumLength() {
        // The widest label is taken to be the one with the most digits. For -5..3 it formats 5,
        // which has length 1, then adds 1 for the minus sign, giving 2.
        int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
        String longest = format != null ? String.format(format, max) : Integer.toString(max);
        int length = longest.length();
        if (minValue < 0) {
            length++;
        }
        return length;
    }
}
