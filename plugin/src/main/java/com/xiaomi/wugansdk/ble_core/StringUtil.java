/*
 * Joins array elements into one string with an optional separator. The shorter overloads widen to
 * the full-range form, a null array gives null, and null elements add nothing but still get
 * separators.
 */
package com.xiaomi.wugansdk.ble_core;

public class StringUtil {
    public static String join(final Object[] array) {
        return join(array, null);
    }

    public static String join(final Object[] array, final String separator) {
        if (array == null) {
            return null;
        }
        return join(array, separator, 0, array.length);
    }

    public static String join(final Object[] array, String separator, final int startIndex, final int endIndex) {
        if (array == null) {
            return null;
        }
        if (separator == null) {
            separator = "";
        }

        // endIndex - startIndex > 0:   Len = NofStrings *(len(firstString) + len(separator))
        //           (Assuming that all Strings are roughly equally long)
        final int bufSize = endIndex - startIndex;
        if (bufSize <= 0) {
            return "";
        }

        // Sizes the buffer as the item count times (the first item's length, or 16 if it is null,
        // plus the separator length). For example, three items whose first is "ab", joined with
        // ",", give 3*(2+1)=9.
        final int noOfItems = bufSize * (((array[startIndex] == null) ? 16 : array[startIndex].toString().length())
                + separator.length());

        final StringBuilder buf = new StringBuilder(noOfItems);

        for (int i = startIndex; i < endIndex; i++) {
            // The separator goes before every element except the first, so none trails.
            if (i > startIndex) {
                buf.append(separator);
            }
            if (array[i] != null) {
                buf.append(array[i]);
            }
        }
        return buf.toString();
    }
}
