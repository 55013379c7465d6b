/*
 * Reconciliation bill date and download address, added to the BaseThirdDTO fields.
 */
package com.brivitra.pay.dto;

import lombok.Data;

@Data
public class DownloadBillThirdDTO extends BaseThirdDTO {

    //对账日期
    private String billDate;
    //对账文件下载地址
    private String billUrl;
}
