package com.brivitra.magellan.service;

import com.brivitra.magellan.dao.AutoMageMenuMapper;
import com.brivitra.magellan.dao.model.AutoMageMenu;
import com.brivitra.magellan.dao.model.AutoMageMenuExample;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Reads the menus of the menu table.
 */
@Service
public class MageMenuService {

    @Autowired
    private AutoMageMenuMapper autoMageMenuMapper;

    /**
     * The menus of a role on a terminal, in their sort order.
     */
    public List<AutoMageMenu> getMenuListByRoleIdAndTerminal(Long roleId, Long terminalId) {
        AutoMageMenuExample example = new AutoMageMenuExample();
        example.createCriteria().andRoleIdEqualTo(roleId).andTerminalIdEqualTo(terminalId);
        example.setOrderByClause("sort, id");
        return autoMageMenuMapper.selectByExample(example);
    }
}
