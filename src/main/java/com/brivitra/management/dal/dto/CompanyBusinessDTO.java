package com.brivitra.management.dal.dto;

import lombok.Data;

@Data
public class CompanyBusinessDTO {
    /**
     * The company id.
     */
    private Long id;
    /**
     * The creator of the company's agent, merchant or store row.
     */
    private Long creator;
}
