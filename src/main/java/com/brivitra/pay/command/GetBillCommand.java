package com.brivitra.pay.command;

import lombok.Data;

/**
 * One attempt to fetch the bill of a day (yyyy-MM-dd); a failed attempt is sent again on the
 * settlement topic with its error text, until the attempt count reaches the threshold.
 */
@Data
public class GetBillCommand {

    private String date;

    private Integer currentTimes = 1;

    private Integer thresholdTimes;

    private StringBuilder errorMsg = new StringBuilder();

    public boolean checkThreshold() {
        return currentTimes >= thresholdTimes;
    }
}
