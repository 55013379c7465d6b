/*
 * Reply of the open-bank search, holding a list of bank entries whose accessors Lombok generates
 * on both the outer and nested class.
 */
package com.brivitra.config.sal.response;

import java.util.List;

import lombok.Data;

@Data
public class OpenBankListResponse {
    private List<BankInfoResponse> banks;

    @Data
    public static class BankInfoResponse{
        /**
         * 银行名称
         */
        private String bankName;
        /**
         * 总行名称
         */
        private String openingBank;
        /**
         * 支行联行号
         */
        private String clearingBank;
    }
}
