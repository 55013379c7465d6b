/*
 * Carries one message to send to a cloud printer device on top of the base request, with accessors
 * generated by Lombok.
 */
package com.brivitra.pay.sal.request;

import lombok.Data;

@Data
public class CouldPrinterSendRequest extends BaseCouldPrinterRequest {


    private String  deviceID;
    private String  mode;
    private String  msgDetail;
    private String  charset;
    private String  msgNo;
    private String  reprint;
    private Integer times;
    private String  voice;
    private Integer multi;

    /**
     * Sets the four required values; charset, reprint, times, voice and multi stay null unless
     * set.
     */
    public CouldPrinterSendRequest(String deviceID, String mode, String msgDetail, String msgNo) {
        this.deviceID = deviceID;
        this.mode = mode;
        this.msgDetail = msgDetail;
        this.msgNo = msgNo;
    }
}
