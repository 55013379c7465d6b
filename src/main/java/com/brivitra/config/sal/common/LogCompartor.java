package com.brivitra.config.sal.common;

import java.util.Comparator;

public class LogCompartor implements Comparator<String> {


    @Override
    public int compare(String o1, String o2) {
        if (o1.contains("timecost")) {
            return -1;
        } else if (o2.contains("timecost")) {
            return 1;
        } else if (o1.contains("efficiency")) {
            return -1;
        } else {
            return 1;
        }
    }

}
