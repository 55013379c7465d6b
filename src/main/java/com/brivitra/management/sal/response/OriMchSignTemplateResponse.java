/*
 * The signing template returned for one pay channel and template type.
 */
package com.brivitra.management.sal.response;

import lombok.Data;

@Data
public class OriMchSignTemplateResponse {
    private String payChannel;
    private String templateType;
    private String template;
}
