/*
 * Result codes for the external API, each pairing a Chinese message with a four-digit string. 0000
 * is success, 1xxx and 2xxx are system-level, and 3xxx are business-level.
 */
package com.brivitra.pay.constant;

public enum OpenApiCodeEnum {

    /**
     * 处理成功
     */
    SUCCESS("处理成功", "0000"),
    /**
     * 系统级错误
     */
    ERROE_CODE_1000("系统错误，未知系统异常，建议再次发起请求", "1000"),
    /**
     * 系统级错误
     */
    ERROE_CODE_2000("签名不正确，请检查签名", "2000"),
    /**
     * 系统级错误
     */
    ERROE_CODE_2001("未被授权，appid、appsercret有误", "2001"),
    /**
     * 业务级错误
     */
    ERROE_CODE_3000("业务参数错误", "3000"),
    /**
     * 业务级错误
     */
    ERROE_CODE_3001("其它错误，常规错误，请检查请求报文", "3001"),
    /**
     * 业务级错误
     */
    ERROE_CODE_3002("单号重复，请检查单号并确保唯一性", "3002"),
    /**
     * 业务级错误
     */
    ERROE_CODE_3003("订单不存在", "3003"),
    /**
     * 业务级错误
     */
    ERROE_CODE_3004("支付状态未知", "3004"),

    /**
     * 业务级错误
     */
    ERROE_CODE_3005("退款状态未知", "3005"),
    ;
    /**
     * 描述
     */
    public final String name;
    /**
     * 错误码
     */
    public final String code;

    /**
     * Arguments run message first, code second; the second parameter, named type, is stored in the
     * code field.
     */
    OpenApiCodeEnum(String name, String type) {
        this.name = name;
        this.code = type;
    }

}
