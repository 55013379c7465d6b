package com.brivitra.magellan.dao;

import com.brivitra.magellan.dao.model.AutoMageMenu;
import com.brivitra.magellan.dao.model.AutoMageMenuExample;

import java.util.List;

/**
 * MyBatis mapper of the menu table as the privilege library reads it; each method binds to a
 * mapping statement of the same name.
 */
public interface AutoMageMenuMapper {
    List<AutoMageMenu> selectByExample(AutoMageMenuExample example);
}
