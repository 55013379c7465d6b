/*
 * Bank lookup request carrying a card number and payment channel, routed to SERACH_BANK with
 * OirBankNameResultResponse as its reply type. Unlike the other lookups, the caller builds it and
 * getBankNameResultResponse forwards it unchanged.
 */
package com.brivitra.config.sal.request;

import com.brivitra.config.sal.constant.RequestUrlConstant;
import com.brivitra.config.sal.response.OirBankNameResultResponse;
import lombok.Data;

/**
 * <p>
 *     根据银行卡查询所属银行
 * </p>
 */
@Data
public class OriGetBankNameResultRequest extends AbstractRequest<OirBankNameResultResponse> {
    /**
     * 银行卡号
     */
    private String cardNumber;

    /**
     * 支付通道
     */
    private String payChannelEnum;


    @Override
    public Class<OirBankNameResultResponse> getResponseClass() {
        return OirBankNameResultResponse.class;
    }

    @Override
    public String getServerUrl() {
        return RequestUrlConstant.SERACH_BANK;
    }
}
