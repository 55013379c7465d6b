/*
 * Holds an amount, a broadcast type, a request ID and a business type for a OneNet cloud send.
 */
package com.brivitra.pay.sal.request;

import lombok.Data;

@Data
public class OneNetCloudSendRequest {

    private String money;

    private Integer broadcast_type;

    private String request_id;

    /**
     * Starts at 1 unless a setter overrides it.
     */
    private Integer biz_type = 1;


}
