/*
 * Adds a list of RefundInfoThirdDTO entries to the fields of BaseThirdDTO.
 */
package com.brivitra.pay.dto;

import java.util.List;

import lombok.Data;

@Data
public class RefundListThirdDTO extends BaseThirdDTO {
    private List<RefundInfoThirdDTO> list;
}
