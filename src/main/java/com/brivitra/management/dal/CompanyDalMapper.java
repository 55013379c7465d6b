/*
 * Lists company business rows through MyBatis; the lone condition has no @Param, so statements
 * read its properties by name.
 */
package com.brivitra.management.dal;

import com.brivitra.management.dal.condition.ListCompanyBusinessCondition;
import com.brivitra.management.dal.dto.CompanyBusinessDTO;

import java.util.List;

public interface CompanyDalMapper {

    List<CompanyBusinessDTO> listCompanyBusinessByCondition(ListCompanyBusinessCondition condition);

}
