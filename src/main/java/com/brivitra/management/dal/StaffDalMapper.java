/*
 * Declares MyBatis staff listings scoped by company level: agent, sub-agent, merchant and store.
 * Each list method has a count method taking the same condition type, so a caller can page with
 * one filter and get a matching total. Bcrm conditions serve the agent scopes and merchant
 * conditions serve the merchant and store scopes, while the Filter variants return StaffItemDTO
 * rows instead of StaffDTO. No condition has @Param, so statements read its properties by name.
 */
package com.brivitra.management.dal;

import com.brivitra.management.dal.condition.StaffFilterListBcrmCondition;
import com.brivitra.management.dal.condition.StaffFilterListMerchantCondition;
import com.brivitra.management.dal.condition.StaffListBcrmCondition;
import com.brivitra.management.dal.condition.StaffListMerchantCondition;
import com.brivitra.management.dal.dto.StaffDTO;
import com.brivitra.management.dal.dto.StaffItemDTO;

import java.util.List;

public interface StaffDalMapper {

    /**
     * Counts here return Long rather than the int used by the other mappers, so callers must
     * convert.
     */
    Long countAtAgentCompanyByCondition(StaffListBcrmCondition condition);

    List<StaffDTO> listAtAgentCompanyByCondition(StaffListBcrmCondition condition);

    Long countAtSubAgentCompanyByCondition(StaffListBcrmCondition condition);

    List<StaffDTO> listAtSubAgentCompanyByCondition(StaffListBcrmCondition condition);

    Long countAtMerchantCompanyAllByCondition(StaffListMerchantCondition condition);

    List<StaffDTO> listAtMerchantCompanyAllByCondition(StaffListMerchantCondition condition);

    Long countAtMerchantSelfByCondition(StaffListMerchantCondition condition);

    List<StaffDTO> listAtMerchantSelfByCondition(StaffListMerchantCondition condition);

    Long countAtStoreCompanyByCondition(StaffListMerchantCondition condition);

    List<StaffDTO> listAtStoreCompanyByCondition(StaffListMerchantCondition condition);

    StaffDTO selectByPrimaryKey(Long id);

    /**
     * The agent item scopes come in three kinds, CompanyAll, SelfSub and SelfAll, each with its
     * own count and list pair.
     */
    Long countItemAtAgentCompanyAllByCondition(StaffFilterListBcrmCondition condition);

    List<StaffItemDTO> listItemAtAgentCompanyAllByCondition(StaffFilterListBcrmCondition condition);

    Long countItemAtAgentSelfSubByCondition(StaffFilterListBcrmCondition condition);

    List<StaffItemDTO> listItemAtAgentSelfSubByCondition(StaffFilterListBcrmCondition condition);

    Long countItemAtAgentSelfAllByCondition(StaffFilterListBcrmCondition condition);

    List<StaffItemDTO> listItemAtAgentSelfAllByCondition(StaffFilterListBcrmCondition condition);

    Long countItemAtSubAgentCompanyByCondition(StaffFilterListBcrmCondition condition);

    List<StaffItemDTO> listItemAtSubAgentCompanyByCondition(StaffFilterListBcrmCondition condition);

    Long countItemAtMerchantCompanyAllByCondition(StaffFilterListMerchantCondition condition);

    List<StaffItemDTO> listItemAtMerchantCompanyAllByCondition(StaffFilterListMerchantCondition condition);

    Long countItemAtMerchantSelfByCondition(StaffFilterListMerchantCondition condition);

    List<StaffItemDTO> listItemAtMerchantSelfByCondition(StaffFilterListMerchantCondition condition);

    Long countItemAtStoreCompanyByCondition(StaffFilterListMerchantCondition condition);

    List<StaffItemDTO> listItemAtStoreCompanyByCondition(StaffFilterListMerchantCondition condition);
}
