/*
 * Declares MyBatis lookups of single pay and refund orders by id, in Merchant and Bcrm forms, each
 * kind with a range count over merchant, staff, store and type.
 */
package com.brivitra.pay.dal;

import com.brivitra.datacenter.dto.OrderPayInfoDTO;
import com.brivitra.datacenter.dto.OrderRefundInfoDTO;

import org.apache.ibatis.annotations.Param;

public interface OrderDalMapper {

    int countOrderPayMerchantRange(@Param("id") Long id,
                                   @Param("merchantId") Long merchantId,
                                   @Param("staffId") Long staffId,
                                   @Param("storeId") Long storeId,
                                   @Param("type") Byte type);

    OrderPayInfoDTO searchMerchantOrderPayInfo(@Param("id") Long id);

    OrderPayInfoDTO searchBcrmOrderPayInfo(@Param("id") Long id);

    int countOrderRefundMerchantRange(@Param("id") Long id,
                                      @Param("merchantId") Long merchantId,
                                      @Param("staffId") Long staffId,
                                      @Param("storeId") Long storeId,
                                      @Param("type") Byte type);

    OrderRefundInfoDTO searchMerchantOrderRefundInfo(@Param("id") Long id);

    OrderRefundInfoDTO searchBcrmOrderRefundInfo(@Param("id") Long id);
}
