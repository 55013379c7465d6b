/*
 * Region data request routed to GET_REGION and answered as RegionResponse; getRegionResponse sets
 * outMerchantNo before posting it through doOldAggPost.
 */
package com.brivitra.config.sal.request;

import com.brivitra.config.sal.constant.RequestUrlConstant;
import com.brivitra.config.sal.response.RegionResponse;
import lombok.Data;

@Data
public class GetRegionRequest extends AbstractRequest<RegionResponse> {
    private String outMerchantNo;

    @Override
    public Class<RegionResponse> getResponseClass() {
        return RegionResponse.class;
    }

    @Override
    public String getServerUrl() {
        return RequestUrlConstant.GET_REGION;
    }
}
