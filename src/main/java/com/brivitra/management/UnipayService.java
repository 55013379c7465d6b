package com.brivitra.management;

import com.brivitra.management.command.ListCompanyBusinessCommand;
import com.brivitra.management.dto.MerchantCreateToUnipayCommand;
import com.brivitra.management.dto.OpenApplicationListDTO;

/**
 * merchantCreate takes only an id. sendMerchantCreateToUnipay takes an explicit command and a
 * delay.
 */
public interface UnipayService {
    void merchantCreate(Long id);

    /**
     * 推送商户创建信息给unipay
     */
    void sendMerchantCreateToUnipay(MerchantCreateToUnipayCommand command, long delayTime);

    /**
     * 获取公司权限下的sass类型开放应用信息
     */
    OpenApplicationListDTO getCompanySassTypeOpenApplication(MerchantCreateToUnipayCommand command);

    /**
     * 检查并更新公司空闲开户数
     */
    void checkAndSetCompanyBlankOpenMerchantNum(ListCompanyBusinessCommand command);
}
