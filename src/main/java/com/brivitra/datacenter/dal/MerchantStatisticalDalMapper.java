package com.brivitra.datacenter.dal;

import com.brivitra.datacenter.dal.condition.MerchantGroupCondition;
import com.brivitra.datacenter.dal.condition.TimeBaseCondition;
import com.brivitra.datacenter.dal.dto.GroupNumberDTO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 商户统计Mapper
 */
public interface MerchantStatisticalDalMapper {

    /**
     * 商户数量计算
     */
    int countMerchantNumber(@Param("condition") TimeBaseCondition condition);

    /**
     * 通过条件，分组计算商户数量
     */
    List<GroupNumberDTO> searchMerchantByGroup(@Param("condition") MerchantGroupCondition condition);
}
