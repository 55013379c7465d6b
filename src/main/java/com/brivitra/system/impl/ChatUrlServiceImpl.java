/*
 * Builds the customer-service chat URL for the staff member logged in on the current thread.
 * getUrl loads that staff member's company and staff records and copies their details into an
 * ExtraCustomerInfo. It adds the upstream chain from getHigherCompany and passes everything, with
 * the staff number, to CustomerInfoUtils under OperationModelEnum.JB. getHigherCompany picks which
 * upstream records to load from the login's system level, looks up each one's company name through
 * CompanyService, and joins the names it found with ">". It throws SystemLevelNoExistException for
 * a level name that matches no case.
 */
package com.brivitra.system.impl;

import com.brivitra.constant.SystemLevelEnum;
import com.brivitra.customerservice.common.CustomerInfoUtils;
import com.brivitra.customerservice.common.OperationModelEnum;
import com.brivitra.management.AgentService;
import com.brivitra.management.CompanyService;
import com.brivitra.management.MerchantService;
import com.brivitra.management.StaffService;
import com.brivitra.management.SubAgentService;
import com.brivitra.management.dao.AutoIsvMapper;
import com.brivitra.management.dao.model.AutoAgent;
import com.brivitra.management.dao.model.AutoCompany;
import com.brivitra.management.dao.model.AutoIsv;
import com.brivitra.management.dao.model.AutoMerchant;
import com.brivitra.management.dao.model.AutoStaff;
import com.brivitra.security.cache.StaffThreadLocalUtils;
import com.brivitra.security.dto.LoginStaffDTO;
import com.brivitra.system.ChatUrlService;
import com.brivitra.system.dto.ExtraCustomerInfo;
import com.brivitra.system.exception.SystemLevelNoExistException;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class ChatUrlServiceImpl implements ChatUrlService {

  @Autowired private CompanyService companyService;

  @Autowired private StaffService staffService;

  @Autowired private AgentService agentService;

  @Autowired private SubAgentService subAgentService;

  @Autowired private AutoIsvMapper autoIsvMapper;

  @Autowired private MerchantService merchantService;

  /**
   * Empty string when the property is unset, because of the trailing colon in the placeholder.
   */
  @Value("${jubeer.host.agent-web:}")
  private String hostName;

  @Override
  public String getUrl() {
    // The login must already be stored on this thread, since every later lookup uses its company
    // and staff ids.
    LoginStaffDTO loginStaffDTO = StaffThreadLocalUtils.getLoginStaffDTO();
    AutoCompany autoCompany = companyService.get(loginStaffDTO.getCompanyId());
    AutoStaff autoStaff = staffService.get(loginStaffDTO.getStaffId());
    ExtraCustomerInfo extraCustomerInfo = new ExtraCustomerInfo();
    // The upstream chain comes from the login DTO's own ids and system level, not from the company
    // record loaded above.
    extraCustomerInfo.setHigherCompany(getHigherCompany(loginStaffDTO));
    // The level label shown to customer service comes from the company record's system level.
    extraCustomerInfo.setLevel(SystemLevelEnum.get(autoCompany.getSystemLevel()).name);
    extraCustomerInfo.setCompanyName(autoCompany.getName());
    extraCustomerInfo.setUsername(autoStaff.getUsername());
    extraCustomerInfo.setContactPhone(autoStaff.getPhone());
    extraCustomerInfo.setContacts(autoStaff.getName());

    // The staff creation time is sent as text in the form "yyyy-MM-dd HH:mm:ss".
    extraCustomerInfo.setCreateTime(
        DateFormatUtils.format(autoStaff.getCreateTime(), "yyyy-MM-dd HH:mm:ss"));
    extraCustomerInfo.setHostName(hostName);
    // The staff number names the chat user; the extra info goes with it to CustomerInfoUtils.
    return CustomerInfoUtils.getCustomerServiceChatUrl(
        OperationModelEnum.JB, autoStaff.getStaffNum(), extraCustomerInfo);
  }

  /**
   * 生成上级公司的名称。运营商为服务商名称，渠道商为上级渠道名称；
   * 商户有子渠道时为：子渠道>渠道，否则为：渠道；
   * 门店有子渠道时为：商户>子渠道>渠道，否则为：商户>渠道
   */
  private String getHigherCompany(LoginStaffDTO loginStaffDTO) {
    // Each name stays null unless its lookup found a record, and the joining step after the switch
    // uses only non-null names.
    String higherCompany = null;
    String subAgentName = null;
    String agentName = null;
    String merchantName = null;
    AutoAgent autoAgent = null;
    AutoAgent autoSubAgent = null;
    AutoMerchant autoMerchant = null;
    // Branches on the level's name text, so each case label must match that name exactly.
    switch (SystemLevelEnum.get(loginStaffDTO.getSystemLevel()).name) {
      // This level has no upstream, so the result is null.
      case "服务商":
        break;
      case "运营商":
        // A missing ISV record leaves the result null.
        AutoIsv autoIsv = autoIsvMapper.selectByPrimaryKey(loginStaffDTO.getIsvId());
        if (autoIsv != null) {
          higherCompany = autoIsv.getName();
        }
        break;
      case "渠道商":
        // The agent's company name is the whole result here; agentName is not set, so the joining
        // step leaves it alone.
        autoAgent = agentService.get(loginStaffDTO.getAgentId());
        if (autoAgent != null) {
          higherCompany = companyService.get(autoAgent.getCompanyId()).getName();
        }
        break;
      case "商户":
        // -1L marks a login with no sub-agent. With a sub-agent, only the names are collected, and
        // the joining step forms "sub-agent>agent".
        if (loginStaffDTO.getSubAgentId() != -1L) {
          autoSubAgent = subAgentService.get(loginStaffDTO.getSubAgentId());
          if (autoSubAgent != null) {
            subAgentName = companyService.get(autoSubAgent.getCompanyId()).getName();
          }
          autoAgent = agentService.get(loginStaffDTO.getAgentId());

          if (autoAgent != null) {
            agentName = companyService.get(autoAgent.getCompanyId()).getName();
          }
          break;
        }
        // Without a sub-agent, the agent's company name is stored directly as the result.
        autoAgent = agentService.get(loginStaffDTO.getAgentId());
        if (autoAgent != null) {
          higherCompany = companyService.get(autoAgent.getCompanyId()).getName();
        }
        break;
      case "门店":
        // Stores load the merchant as well. With a sub-agent the chain becomes
        // "merchant>sub-agent>agent"; without one it becomes "merchant>agent".
        if (loginStaffDTO.getSubAgentId() != -1L) {
          autoMerchant = merchantService.get(loginStaffDTO.getMerchantId());
          if (autoMerchant != null) {
            merchantName = companyService.get(autoMerchant.getCompanyId()).getName();
          }
          autoSubAgent = subAgentService.get(loginStaffDTO.getSubAgentId());
          if (autoSubAgent != null) {
            subAgentName = companyService.get(autoSubAgent.getCompanyId()).getName();
          }
          autoAgent = agentService.get(loginStaffDTO.getAgentId());

          if (autoAgent != null) {
            agentName = companyService.get(autoAgent.getCompanyId()).getName();
          }
          break;
        }
        autoMerchant = merchantService.get(loginStaffDTO.getMerchantId());
        if (autoMerchant != null) {
          merchantName = companyService.get(autoMerchant.getCompanyId()).getName();
        }
        autoAgent = agentService.get(loginStaffDTO.getAgentId());

        if (autoAgent != null) {
          agentName = companyService.get(autoAgent.getCompanyId()).getName();
        }
        break;
      // Any level name not listed above is rejected.
      default:
        throw new SystemLevelNoExistException();
    }
    // Names are joined only when an agent name was found, and the innermost name comes first. A
    // store with merchant "M", sub-agent "S" and agent "A" gives "M>S>A". A merchant with "S" and
    // "A" gives "S>A". If the agent lookup finds nothing, the result stays null even when the
    // other names were found.
    if (agentName != null) {
      higherCompany = agentName;
      if (merchantName != null) {
        higherCompany = merchantName + ">" + agentName;
        if (subAgentName != null) {
          higherCompany = merchantName + ">" + subAgentName + ">" + agentName;
        }
      } else {
        if (subAgentName != null) {
          higherCompany = subAgentName + ">" + agentName;
        }
      }
    }
    return higherCompany;
  }
}
