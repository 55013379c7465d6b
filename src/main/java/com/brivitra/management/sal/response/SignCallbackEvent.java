/*
 * Plain Lombok data carrier with no-arg and all-args constructors, getters and setters for four
 * callback fields.
 */
package com.brivitra.management.sal.response;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@AllArgsConstructor
@Data
public class SignCallbackEvent {

    private String payChannelEnum;

    private String outMerchantNO;

    private Byte signStatus;

    private String callBackUrl;
}
