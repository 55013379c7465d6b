/*
 * Carries the parameters for adding a cloud printer device on top of the base request, with
 * accessors generated by Lombok.
 */
package com.brivitra.pay.sal.request;

import lombok.Data;

@Data
public class CouldPrinterAddDeviceRequest extends BaseCouldPrinterRequest {
    private String deviceID;

    private String devName;

    private String grpID;

    private String mPhone;

    private String nPhone;

    private String cutting;

    /**
     * Only the ID and name are set here; the group, phone and cutting fields stay null until their
     * setters are called.
     */
    public CouldPrinterAddDeviceRequest(String deviceID, String devName) {
        this.deviceID = deviceID;
        this.devName = devName;
    }
}
