package com.brivitra.config.dto;

import lombok.Data;

/**
 * <P>支行搜索结果</P>
 */
@Data
public class OpenBankNumDTO {
    //开户行名称
    private String bankName;
    //开户行总行行号
    private String openingBank;
    //开户行清算行联行号
    private String clearingBank;

}
