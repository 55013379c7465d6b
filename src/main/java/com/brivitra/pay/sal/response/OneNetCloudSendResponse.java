/*
 * OneNet send reply: an errno string and its error text.
 */
package com.brivitra.pay.sal.response;

import lombok.Data;

@Data
public class OneNetCloudSendResponse {
    private String errno;
    private String error;
}
