/*
 * Lombok bean whose only field is the URL string a pre-order returns.
 */
package com.brivitra.pay.dto;

import lombok.Data;

@Data
public class PreOrderDTO {
    private String url;
}
