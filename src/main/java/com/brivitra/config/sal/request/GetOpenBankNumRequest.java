/*
 * Open-bank search by bank name, routed to SERACH_BANKS_NUM with OpenBankListResponse as its reply
 * type; Lombok generates the bankName accessors used by getOpenBankListResponse.
 */
package com.brivitra.config.sal.request;

import com.brivitra.config.sal.constant.RequestUrlConstant;
import com.brivitra.config.sal.response.OpenBankListResponse;
import lombok.Data;

@Data
public class GetOpenBankNumRequest extends AbstractRequest<OpenBankListResponse> {

    private String bankName;

    @Override
    public Class<OpenBankListResponse> getResponseClass() {
        return OpenBankListResponse.class;
    }

    @Override
    public String getServerUrl() {
        return RequestUrlConstant.SERACH_BANKS_NUM;
    }
}
