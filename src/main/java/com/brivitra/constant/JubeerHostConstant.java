/*
 * Spring component that injects host addresses from the jubeer.host properties into its fields,
 * with Lombok generating the getters and setters.
 */
package com.brivitra.constant;

import lombok.Data;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * host配置
 *
 */
@Component
@Data
public class JubeerHostConstant {

    /**
     * The empty default after the colon leaves an empty string, rather than a startup failure,
     * when a property is unset; the same holds for each field below.
     */
    @Value("${jubeer.host.agent-web:}")
    private String agentWeb;

    @Value("${jubeer.host.merchant-web:}")
    private String merchantWeb;

    @Value("${jubeer.host.h5-web:}")
    private String h5Web;

    @Value("${jubeer.host.domain:}")
    private String domain;

    @Value("${jubeer.host.qrcode-pay-api:}")
    private String qrcodePayApi;

    @Value("${jubeer.host.open-api:}")
    private String openApi;

    @Value("${jubeer.host.management-api:}")
    private String managementApi;
}
