/*
 * OneNet cloud register request, carrying only sn.
 */
package com.brivitra.pay.sal.request;

import lombok.Data;

@Data
public class OneNetCloudregisterRequest {
    private String sn;
}
