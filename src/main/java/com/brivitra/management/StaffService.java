package com.brivitra.management;

import com.brivitra.constant.IsDisabledEnum;
import com.brivitra.management.command.StaffAddCommand;
import com.brivitra.management.command.StaffEditCommand;
import com.brivitra.management.dal.condition.StaffFilterListBcrmCondition;
import com.brivitra.management.dal.condition.StaffFilterListMerchantCondition;
import com.brivitra.management.dal.condition.StaffListBcrmCondition;
import com.brivitra.management.dal.condition.StaffListMerchantCondition;
import com.brivitra.management.dal.dto.StaffDTO;
import com.brivitra.management.dal.dto.StaffItemDTO;
import com.brivitra.management.dao.model.AutoStaff;
import com.brivitra.microservice.common.PageResponse;

/**
 * searchList and searchFilterList are overloaded on the condition type. The Bcrm or Merchant
 * condition class picks the variant, so a null argument needs a cast.
 */
public interface StaffService {

    /**
     * 新增
     * @param command 新增参数
     * @return 返回Id
     */
    Long add(StaffAddCommand command);

    /**
     * 编辑
     * @param command 编辑参数
     * @return  返回更新后的实体
     */
    AutoStaff edit(StaffEditCommand command);


    /**
     * 修改禁用
     * @param id
     *      主键
     * @param isDisabled
     *      禁用枚举
     */
    AutoStaff updateIsDisabled(Long id, IsDisabledEnum isDisabled);

    /**
     * 修改密码
     * @param id
     *        主键
     * @param password
     *        密码
     */
    AutoStaff updatePassword(Long id,String password);

    /**
     * 根据主键获取
     * @param id 主键
     * @return AutoStaff
     */
    AutoStaff get(Long id);

    /**
     * 详情
     * @param id 主键
     * @return 详情
     */
    StaffDTO info(Long id);

    /**
     * 列表查询条件
     * @param condition 条件
     * @return 分页
     */
    PageResponse<StaffDTO> searchList(StaffListBcrmCondition condition);

    /**
     * 列表查询条件
     * @param condition 条件
     * @return 分页
     */
    PageResponse<StaffDTO> searchList(StaffListMerchantCondition condition);

    /**
     * 员工筛选列表
     * @param condition 条件
     * @return 分页
     */
    PageResponse<StaffItemDTO> searchFilterList(StaffFilterListBcrmCondition condition);

    /**
     * 员工筛选列表
     * @param condition 条件
     * @return 分页
     */
    PageResponse<StaffItemDTO> searchFilterList(StaffFilterListMerchantCondition condition);

    /**
     * 发送手机验证码
     * @param type        类型
     * @param mobile      手机号
     */
    void senSmsCode(String type, String mobile);
}
