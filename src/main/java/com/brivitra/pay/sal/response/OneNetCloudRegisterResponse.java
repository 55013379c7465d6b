/*
 * OneNet register reply: an errno string and an untyped data payload.
 */
package com.brivitra.pay.sal.response;

import lombok.Data;

@Data
public class OneNetCloudRegisterResponse {
    private String errno;
    private Object data;
}
