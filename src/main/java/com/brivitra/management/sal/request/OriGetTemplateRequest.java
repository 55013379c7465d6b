/*
 * Template query by pay channel and template type; equals and hashCode skip the inherited signing
 * fields.
 */
package com.brivitra.management.sal.request;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = false)
@ToString
public class OriGetTemplateRequest extends AggregationBaseRequest {
    private String payChannel;
    private String templateType;
}
