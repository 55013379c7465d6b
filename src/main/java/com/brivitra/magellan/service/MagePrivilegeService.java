package com.brivitra.magellan.service;

import com.brivitra.magellan.annotation.MageViewRangeEnum;
import com.brivitra.magellan.dal.bo.MageComponentBO;
import com.brivitra.magellan.dal.bo.MageComponentViewRangeBO;
import com.brivitra.magellan.dal.bo.MageFieldBO;
import com.brivitra.magellan.dal.mapper.MagePrivilegeDalMapper;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * Reads what a role is granted: components, fields and view ranges, from the tables the privilege
 * set-up writes.
 */
@Service
public class MagePrivilegeService {

    @Autowired
    private MagePrivilegeDalMapper magePrivilegeDalMapper;
    @Value("${spring.mvc.servlet.path:}")
    private String servletPath;

    public List<MageComponentBO> getComponentListByRoleId(Long roleId) {
        return magePrivilegeDalMapper.selectComponentList(roleId);
    }

    public List<MageFieldBO> getFieldListByRoleId(Long roleId) {
        return magePrivilegeDalMapper.selectFieldList(roleId);
    }

    /**
     * Ordered by url, then level, so the levels of one url join in the order of the range codes.
     */
    public List<MageComponentViewRangeBO> getInterfaceInComponentHasViewRangeListByRoleId(Long roleId) {
        return magePrivilegeDalMapper.selectViewRangeList(roleId);
    }

    /**
     * The range whose code is the one the map holds for the request's path (the URI without the
     * context and servlet paths), or null when the path has none or no range has that code.
     */
    public MageViewRangeEnum getViewRange(HttpServletRequest request, Map<String, String> urlToLevels) {
        String path = request.getRequestURI().substring(request.getContextPath().length());
        if (servletPath.length() > 1 && path.startsWith(servletPath)) {
            path = path.substring(servletPath.length());
        }
        String levels = urlToLevels == null ? null : urlToLevels.get(path);
        for (MageViewRangeEnum viewRange : MageViewRangeEnum.values()) {
            if (viewRange.value.equals(levels)) {
                return viewRange;
            }
        }
        return null;
    }
}
