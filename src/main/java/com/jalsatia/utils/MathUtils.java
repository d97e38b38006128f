/*
 * Price formatting, clipped range sums, a phone-number check, and min or max of arrays.
 */
package com.jalsatia.utils;

import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class MathUtils {
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * Two decimals, e.g. 59.7 gives "59.70".
     */
    public static String formatPrice(double price) {
        // Locale.US keeps a dot as the decimal separator whatever the device language is.
        return String.format(Locale.US, "%.2f", price);
    }

    /**
     * The sum of widths[from] up to widths[to - 1].
     */
    public static int sumRange(List<Integer> widths, int from, int to) {
        int sum = 0;
        // Also stops at the list's end, so a range past it is cut short, e.g. widths [10, 20, 30]
        // with from 1 and to 9 give 50; from >= to gives 0.
        for (int i = from; i < to && i < widths.size(); i++) {
            sum += widths.get(i);
        }
        return sum;
    }

    /**
     * A mainland mobile number: 11 digits starting with 13 to 19.
     */
    public static boolean isPhoneNum(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    public static int max(int[] values) {
        // Starts from the first element, so an empty array throws ArrayIndexOutOfBoundsException;
        // the same holds for the other three overloads.
        int max = values[0];
        for (int v : values) max = Math.max(max, v);
        return max;
    }

    public static long max(long[] values) {
        long max = values[0];
        for (long v : values) max = Math.max(max, v);
        return max;
    }

    public static int min(int[] values) {
        int min = values[0];
        for (int v : values) min = Math.min(min, v);
        return min;
    }

    public static long min(long[] values) {
        long min = values[0];
        for (long v : values) min = Math.min(min, v);
        return min;
    }
}
