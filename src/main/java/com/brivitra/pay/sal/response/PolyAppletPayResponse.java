package com.brivitra.pay.sal.response;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import java.io.Serializable;

/**
 * equals, hashCode and toString skip PolyBaseResponse fields, so responses differing only there
 * compare equal.
 */
@Data
@ToString(callSuper = false)
@EqualsAndHashCode(callSuper = false)
public class PolyAppletPayResponse extends PolyBaseResponse implements Serializable {

    /**
     * 支付渠道
     * 1:微信支付 2:支付宝支付 3:银联APP支付 4：银联公众号支付
     * 5：Ge信支付 6：Ge信公众号支付 7：支付宝服务窗支付 8：威屏
     */
    private Integer payChannelId;

    /**
     * 支付渠道名称
     */
    private String payChannelName;

    /**
     * String格式
     * 支付信息，根据支付类型的对应json结构输出
     */
    private String payInfo;

}
