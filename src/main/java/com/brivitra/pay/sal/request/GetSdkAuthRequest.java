/*
 * Request body with a device id and raw data, plus whatever PolyBaseRequest adds.
 */
package com.brivitra.pay.sal.request;

import lombok.Data;

@Data
public class GetSdkAuthRequest extends PolyBaseRequest {
    private String deviceId;
    private String rawData;
}
