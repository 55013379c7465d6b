/*
 * Contract for listing, page by page, the roles the current user holds, driven by a command
 * object.
 */
package com.brivitra.security;

import com.brivitra.magellan.service.dto.MageRoleDTO;
import com.brivitra.microservice.common.PageResponse;
import com.brivitra.security.command.RoleListBySelfCommand;

public interface RoleService {
    /**
     * 分页查询自己拥有的角色列表
     * @param command
     * @return
     */
    PageResponse<MageRoleDTO> listBySelf(RoleListBySelfCommand command);
}
