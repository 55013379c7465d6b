package com.brivitra.pay.sal.response;

import lombok.Data;

/**
 * 保存对账单返回信息
 *
 */
@Data
public class OrderBillStorageResponse {

    /**
     * Wechat PublicID or Alpay APPID
     */
    private String appId;

    /**
     * 账单日期
     */
    private String billDate;

    /**
     * 账单存储路径
     */
    private String billUrl;

    /**
     * 服务类型
     */
    private String serviceName;
}
