/*
 * One row of a merchant's sign info list, joining channel name and status with Wx sub-merchant,
 * app id and sign url.
 */
package com.brivitra.management.sal.response;

import lombok.Data;

@Data
public class MerchantSignInfoListResponse {

    private String channelMerchantNo;

    private String payChannelName;

    private Byte status;

    private Byte wxAuthStatus;

    private String wxSubMerchantNo;

    private String attentionAppId;

    private String payChannelEnum;

    private String wxSignUrl;

}
