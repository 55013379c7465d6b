/*
 * Lists the aggregate payment transaction states. Each pairs a Chinese display name with a numeric
 * string code, from "1" (awaiting payment) to "6" (closed). The code is what lookups match on, and
 * getName gives the label.
 */
package com.brivitra.pay.sal.constant;

import java.util.Objects;

/**
 * @Description: 聚合支付流水状态
 *
 */
public enum PolyTransactionStatus {


    /**
     * 待支付
     */
    NOT_PAY("待支付", "1"),

    /**
     * 支付中
     */
    PAYING("支付中", "2"),

    /**
     * 支付成功
     */
    SUCCESS("支付成功", "3"),

    /**
     * 支付失败
     */
    FILED("支付失败", "4"),

    /**
     * 取消
     */
    REVERSE("取消","5"),

    /**
     * 关闭
     */
    CLOSE("关闭","6"),
    ;

    private String name;

    private String code;

    PolyTransactionStatus(String name, String code) {
        this.name = name;
        this.code = code;
    }

    /**
     * Scans the constants in declaration order, comparing codes with Objects.equals, so
     * getByCode("3") gives SUCCESS while an unknown or null code returns null.
     */
    public static PolyTransactionStatus getByCode(String code) {
        PolyTransactionStatus[] polyTransactionStatuses = values();
        for (PolyTransactionStatus polyTransactionStatus : polyTransactionStatuses) {
            if (Objects.equals(polyTransactionStatus.code, code)) {
                return polyTransactionStatus;
            }
        }
        return null;
    }

    public String getName() {
        return name;
    }

    public String getCode(){
        return code;
    }
}
