package com.brivitra.config.sal.constant;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class PolyHostConstant {
    /**
     * Null until Spring creates this bean and runs the setter; earlier readers see null.
     */
    public static String POLY_HOST;

    // Spring calls this setter to fill the static field from configuration
    @Value("${poly.host}")
    public void setHost(String host) {
        POLY_HOST = host;
    }
}
