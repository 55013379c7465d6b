/*
 * MCC list request: getServerUrl routes it to GET_MCC and getResponseClass names MccResponse,
 * while Lombok generates accessors for outMerchantNo.
 */
package com.brivitra.config.sal.request;

import com.brivitra.config.sal.constant.RequestUrlConstant;
import com.brivitra.config.sal.response.MccResponse;
import lombok.Data;

@Data
public class GetMccRequest extends AbstractRequest<MccResponse> {

    private String outMerchantNo;

    @Override
    public Class<MccResponse> getResponseClass() {
        return MccResponse.class;
    }

    @Override
    public String getServerUrl() {
        return RequestUrlConstant.GET_MCC;
    }
}
