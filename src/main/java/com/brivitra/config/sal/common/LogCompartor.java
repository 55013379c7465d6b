/*
 * Orders strings so those containing "timecost" come first and those containing "efficiency" come
 * next, with all others in natural order. Strings within the first two groups compare as equal.
 */
package com.brivitra.config.sal.common;

import java.util.Comparator;

public class LogCompartor implements Comparator<String> {


    @Override
    public int compare(String o1, String o2) {
        if (o1.contains("timecost")) {
            return o2.contains("timecost") ? 0 : -1;
        } else if (o2.contains("timecost")) {
            return 1;
        } else if (o1.contains("efficiency")) {
            return o2.contains("efficiency") ? 0 : -1;
        } else {
            return o2.contains("efficiency") ? 1 : o1.compareTo(o2);
        }
    }

}
