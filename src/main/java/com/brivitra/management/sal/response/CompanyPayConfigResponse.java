/*
 * Wraps a list of pay channel configs; Lombok generates accessors for the package-private field.
 */
package com.brivitra.management.sal.response;

import java.util.List;

import lombok.Data;

@Data
public class CompanyPayConfigResponse {

    List<PayConfigResponse.PayChannelConfig> payConfigList;
}
