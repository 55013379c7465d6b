/*
 * Page of channel signing rows that also carries the aggMerchantNum they belong to.
 */
package com.brivitra.management.dto;

import com.brivitra.microservice.common.PageResponse;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;

/**
 * With callSuper = false, equals and hashCode compare only aggMerchantNum and ignore the inherited
 * total and items.
 */
@EqualsAndHashCode(callSuper = false)
@Data
public class SignListChannelPageDTO extends PageResponse<SignListChannelDTO> {

    private String aggMerchantNum;

    /**
     * This is the only declared constructor, so callers supply all three values.
     */
    public SignListChannelPageDTO(String aggMerchantNum,long total, List<SignListChannelDTO> items) {
        super(total, items);
        this.aggMerchantNum = aggMerchantNum;
    }
}
