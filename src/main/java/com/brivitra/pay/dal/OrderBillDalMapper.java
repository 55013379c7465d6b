/*
 * Declares the MyBatis calls for order bills. It covers batch writes of bill conditions and a
 * repeat lookup over a batch. It also has a merchant export query and four count-and-select pairs,
 * covering pay and refund bills for both checking and settlement.
 */
package com.brivitra.pay.dal;

import com.brivitra.pay.dal.condition.ExportBillCondition;
import com.brivitra.pay.dal.condition.OrderBillCheckCondition;
import com.brivitra.pay.dal.condition.OrderBillCondition;
import com.brivitra.pay.dal.condition.OrderPayBillSettleCondition;
import com.brivitra.pay.dal.condition.OrderRefundBillSettleCondition;
import com.brivitra.pay.dal.dto.OrderPayBillCheckDto;
import com.brivitra.pay.dal.dto.OrderPayBillSettleDto;
import com.brivitra.pay.dal.dto.OrderRefundBillCheckDto;
import com.brivitra.pay.dal.dto.OrderRefundBillSettleDto;
import com.brivitra.pay.dto.ExportBillDataDTO;

import java.util.List;
import java.util.Set;

import org.apache.ibatis.annotations.Param;

public interface OrderBillDalMapper {


    void insertBatch(List<OrderBillCondition> conditions);
    
    /**
     * Takes a Set, so elements equal under OrderBillCondition's equals reach the statement only
     * once.
     */
    void insertAndUpdateBatch(Set<OrderBillCondition> collect);

    List<OrderBillCondition> selectRepeat(List<OrderBillCondition> bills);

    List<ExportBillDataDTO> selectMerchantExportBillData(@Param("exportBillCondition") ExportBillCondition condition);

    /**
     * Each count takes the same condition type as the select after it, so one condition object can
     * serve both calls.
     */
    Long countOrderPayBillCheckByCondition(OrderBillCheckCondition condition);

    List<OrderPayBillCheckDto> selectOrderPayBillCheckByCondition(OrderBillCheckCondition condition);

    Long countOrderRefundBillCheckByCondition(OrderBillCheckCondition condition);

    List<OrderRefundBillCheckDto> selectOrderRefundBillCheckByCondition(OrderBillCheckCondition condition);

    Long countOrderPayBillSettleByCondition(OrderPayBillSettleCondition condition);

    List<OrderPayBillSettleDto> selectOrderPayBillSettleByCondition(OrderPayBillSettleCondition condition);

    Long countOrderRefundBillSettleByCondition(OrderRefundBillSettleCondition condition);

    List<OrderRefundBillSettleDto> selectOrderRefundBillSettleByCondition(OrderRefundBillSettleCondition condition);
}
