/*
 * Result of merchant creation; Lombok keeps the snake_case names in accessors, such as
 * getOpen_appid.
 */
package com.brivitra.management.sal.response;

import lombok.Data;

@Data
public class MerchantCreateResponse {

    private String open_appid;

    private String open_sign;

    private String mchno;
}
