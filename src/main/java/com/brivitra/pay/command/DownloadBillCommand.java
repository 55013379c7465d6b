/*
 * Carries the date and address of a bill to download.
 */
package com.brivitra.pay.command;

import lombok.Data;

@Data
public class DownloadBillCommand extends BaseThirdCommand{
    /**
     * 账单日期
     */
    private String billDate;
    /**
     * 账单地址
     */
    private String billUrl;

}
