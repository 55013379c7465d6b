package com.brivitra.magellan.dao;

import com.brivitra.magellan.dao.model.AutoMageRole;
import com.brivitra.magellan.dao.model.AutoMageRoleExample;

import java.util.List;

/**
 * MyBatis mapper of the role table as the privilege library reads it; each method binds to a
 * mapping statement of the same name.
 */
public interface AutoMageRoleMapper {
    long countByExample(AutoMageRoleExample example);

    List<AutoMageRole> selectByExample(AutoMageRoleExample example);
}
