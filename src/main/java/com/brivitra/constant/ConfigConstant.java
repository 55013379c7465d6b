/*
 * Spring component whose three fields are injected from the poly.pay.customer and poly.host
 * properties, with Lombok accessors; CALLBACK_API holds a fixed path.
 */
package com.brivitra.constant;

import lombok.Data;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
@Data
public class ConfigConstant {

    @Value("${poly.pay.customer.appid}")
    private String appid;

    @Value("${poly.pay.customer.secret}")
    private String secret;

    @Value("${poly.host}")
    private String polyHost;

    public static final String CALLBACK_API = "/qrcodepay/callback";

}
