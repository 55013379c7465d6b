package com.brivitra.management;

import com.brivitra.management.dao.model.AutoCompany;
import com.brivitra.management.dao.model.AutoCompanyExample;

/**
 * 公司服务
 */
public interface CompanyService {

    /**
     * 根据id查找公司
     * @param id 公司id
     * @return 公司
     */
    AutoCompany get(Long id);

    /**
     * 根据条件选择性更新公司
     * @param record 需要更新的字段
     * @param example 更新条件
     * @return 返回更新后的公司数据
     */
    AutoCompany updateByExampleSelective(AutoCompany record, AutoCompanyExample example);

    /**
     * 根据条件更新公司
     * @param record 需要更新的字段
     * @param example 更新条件
     * @return 返回更新后的公司数据
     */
    AutoCompany updateByExample(AutoCompany record, AutoCompanyExample example);

    /**
     * 根据主键选择性更新公司
     * @param record 需要更新的字段
     * @return 返回更新后的公司数据
     */
    AutoCompany updateByPrimaryKeySelective(AutoCompany record);

    /**
     * 根据主键更新公司
     * @param record 需要更新的字段
     * @return 返回更新后的公司数据
     */
    AutoCompany updateByPrimaryKey(AutoCompany record);
}
