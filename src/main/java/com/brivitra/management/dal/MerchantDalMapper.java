/*
 * Declares MyBatis merchant queries: a lookup by id plus two count and list pairs, each reading
 * one MerchantListCondition bound as merchantListCondition, so a caller pages with matching
 * totals.
 */
package com.brivitra.management.dal;

import com.brivitra.management.dal.condition.MerchantListCondition;
import com.brivitra.management.dal.dto.MerchantInfoDTO;
import com.brivitra.management.dal.dto.MerchantListQueryDTO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface MerchantDalMapper {

    MerchantInfoDTO selectByPrimaryKey(@Param("id") Long id);

    List<MerchantListQueryDTO> selectByCondition(@Param("merchantListCondition") MerchantListCondition merchantListCondition);

    int countByCondition(@Param("merchantListCondition") MerchantListCondition merchantListCondition);

    /**
     * The FromAgentNormal pair is a second filter path over the same condition; change its count
     * and list together so totals match pages.
     */
    List<MerchantListQueryDTO> selectFromAgentNormalByCondition(@Param("merchantListCondition") MerchantListCondition merchantListCondition);

    int countFromAgentNormalByCondition(@Param("merchantListCondition")MerchantListCondition merchantListCondition);

}
