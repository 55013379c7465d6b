/*
 * Declares MyBatis store queries: a count and page list reading one condition bound as
 * storeListCondition, a detail lookup, and integer checks on sequence numbers, staff numbers and
 * ranges.
 */
package com.brivitra.management.dal;

import com.brivitra.management.dal.condition.CheckStaffNumCondition;
import com.brivitra.management.dal.condition.StoreListCondition;
import com.brivitra.management.dal.dto.StoreInfoDTO;
import com.brivitra.management.dal.dto.StoreListQueryDTO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface StoreDalMapper {

    int storeCount(@Param("storeListCondition") StoreListCondition storeListCondition);

    List<StoreListQueryDTO> storeList(@Param("storeListCondition") StoreListCondition storeListCondition);

    StoreInfoDTO detail(@Param("id") Long id);

    int checkSequenceNum(@Param("sequenceNum") String sequenceNum);

    int checkStaffNum(@Param("checkStaffNumCondition") CheckStaffNumCondition checkStaffNumCondition);

    /**
     * Takes three separately named ids, merchantId, staffId and id, instead of one condition
     * object.
     */
    int countRange(@Param("merchantId") Long merchantId, @Param("staffId") Long staffId, @Param("id") Long id);

}
