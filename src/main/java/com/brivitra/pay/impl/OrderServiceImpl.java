/*
 * Builds detail views of a payment record and of a refund record for the logged-in staff member,
 * after checking that the record lies within that member's view range. Each public method runs its
 * range check first, which throws when the record is absent or out of range, then reloads the
 * record and maps it to a DTO. Both mapping methods read the login staff from a thread-local and
 * fill different name fields depending on whether the caller is on the merchant platform,
 * resolving store, merchant and agent names through the company service. The payment detail also
 * lists the payment's refunds and derives the refundable amount from those that are refunding or
 * successful.
 */
package com.brivitra.pay.impl;

import com.brivitra.constant.OrderRefundStatusEnum;
import com.brivitra.constant.PlatformEnum;
import com.brivitra.constant.SystemLevelEnum;
import com.brivitra.datacenter.dto.OrderPayInfoDTO;
import com.brivitra.datacenter.dto.OrderRefundInfoDTO;
import com.brivitra.magellan.annotation.MageViewRangeEnum;
import com.brivitra.management.CompanyService;
import com.brivitra.management.dao.AutoAgentMapper;
import com.brivitra.management.dao.AutoMerchantMapper;
import com.brivitra.management.dao.AutoStaffMapper;
import com.brivitra.management.dao.AutoStoreMapper;
import com.brivitra.management.dao.model.AutoAgent;
import com.brivitra.management.dao.model.AutoCompany;
import com.brivitra.management.dao.model.AutoMerchant;
import com.brivitra.management.dao.model.AutoStaff;
import com.brivitra.management.dao.model.AutoStore;
import com.brivitra.pay.OrderService;
import com.brivitra.pay.dao.AutoOrderPayMapper;
import com.brivitra.pay.dao.AutoOrderRefundMapper;
import com.brivitra.pay.dao.model.AutoOrderPay;
import com.brivitra.pay.dao.model.AutoOrderRefund;
import com.brivitra.pay.dao.model.AutoOrderRefundExample;
import com.brivitra.pay.exception.PayTransactionException;
import com.brivitra.pay.exception.PayTransactionNoExitException;
import com.brivitra.pay.exception.RefundTransactionException;
import com.brivitra.pay.exception.RefundTransactionNoExitException;
import com.brivitra.security.cache.StaffThreadLocalUtils;
import com.brivitra.security.dto.LoginStaffDTO;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;

/**
 * Spring service whose collaborators are all field-injected; it keeps no state of its own, and its
 * methods share only the thread-local login staff and view range.
 */
@Service
public class OrderServiceImpl implements OrderService {

    @Autowired
    private AutoOrderPayMapper orderPayMapper;

    @Autowired
    private AutoStaffMapper autoStaffMapper;

    @Autowired
    private AutoStoreMapper autoStoreMapper;

    @Autowired
    private AutoMerchantMapper autoMerchantMapper;

    @Autowired
    private AutoAgentMapper autoAgentMapper;

    @Autowired
    private AutoOrderRefundMapper orderRefundMapper;

    @Autowired
    private CompanyService companyService;

    /**
     * The range check runs before any mapping, so an unknown id or an out-of-range payment fails
     * with its exception before anything is built; the payment is then read a second time by
     * primary key.
     */
    @Override
    public OrderPayInfoDTO orderPayDetail(Long id) {
        //流水数据安全范围
        orderPayRange(id);

        //查询原支付流水
        AutoOrderPay orderPay =orderPayMapper.selectByPrimaryKey(id);
        OrderPayInfoDTO orderPayInfoDTO =  getOrderPayDetail(orderPay);
        // Paid amount is the full payment amount; refunds reduce only the refundable amount set
        // further down.
        orderPayInfoDTO.setPaidAmount(orderPay.getAmount());

        //流水可退款金额
        AutoOrderRefundExample refundExample = new AutoOrderRefundExample();
        // The two OR-ed criteria select this payment's refunds whose status is REFUNDING or
        // SUCCESS; refunds in any other status are not counted against the amount.
        refundExample.createCriteria().andOrderIdEqualTo(id).andStatusEqualTo(OrderRefundStatusEnum.REFUNDING.value);
        refundExample.or().andOrderIdEqualTo(id).andStatusEqualTo(OrderRefundStatusEnum.SUCCESS.value);
        List<AutoOrderRefund> refundList = orderRefundMapper.selectByExample(refundExample);
        List<OrderRefundInfoDTO> orderRefundList = new ArrayList<>();
        // Worked example: payment 100.00 with refunds of 30.00 SUCCESS, 20.00 REFUNDING and 10.00
        // in another status gives refundAmount 50.00 and a refundable amount of 50.00.
        BigDecimal refundAmount = new BigDecimal("0");
        if(!CollectionUtils.isEmpty(refundList)){
            for(AutoOrderRefund autoOrderRefund : refundList){
                refundAmount = refundAmount.add(autoOrderRefund.getAmount());
            }
        }
        //退款流水列表
        refundExample = new AutoOrderRefundExample();
        // This second query has no status filter, so the displayed list holds refunds in every
        // status, unlike the sum above.
        refundExample.createCriteria().andOrderIdEqualTo(id);
        List<AutoOrderRefund> autoOrderRefundList = orderRefundMapper.selectByExample(refundExample);
        if(!CollectionUtils.isEmpty(autoOrderRefundList)){
            // The list is shown in the reverse of the order the mapper returns it.
            Collections.reverse(autoOrderRefundList);
            autoOrderRefundList.forEach(autoRefundList -> {
                // getRefundDetail reloads each refund by id and runs its own name lookups;
                // payEntry is copied from the payment because getRefundDetail never sets it.
                OrderRefundInfoDTO dto = getRefundDetail(autoRefundList.getId());
                dto.setPayEntry(orderPay.getPayEntry());
                orderRefundList.add(dto);
            });
        }
        orderPayInfoDTO.setOrderRefundNumberList(orderRefundList);
        // No lower bound is applied to the result.
        orderPayInfoDTO.setRefundableAmount(orderPayInfoDTO.getAmount().subtract(refundAmount));

        return orderPayInfoDTO;
    }

    /**
     * payTime is taken from the payment's endTime. Staff, store, agent and sub-agent ids that are
     * null or -1 are skipped and their names stay unset; the merchant id is looked up without that
     * check.
     */
    private OrderPayInfoDTO getOrderPayDetail(AutoOrderPay orderPay){

        OrderPayInfoDTO orderPayInfoDTO = new OrderPayInfoDTO();
        orderPayInfoDTO.setId(orderPay.getId());
        orderPayInfoDTO.setPayTime(orderPay.getEndTime());
        orderPayInfoDTO.setCreateTime(orderPay.getCreateTime());
        orderPayInfoDTO.setNote(orderPay.getNote());
        orderPayInfoDTO.setOrderNumber(orderPay.getOrderNumber());
        orderPayInfoDTO.setAmount(orderPay.getAmount());
        orderPayInfoDTO.setPayEntry(orderPay.getPayEntry());
        orderPayInfoDTO.setPayTerminal(orderPay.getPayTerminal());
        orderPayInfoDTO.setPayType(orderPay.getPayType());
        orderPayInfoDTO.setStatus(orderPay.getPayStatus());
        orderPayInfoDTO.setPayChannelName(orderPay.getPayChannelName());

        LoginStaffDTO loginStaffDTO = StaffThreadLocalUtils.getLoginStaffDTO();
        // On the merchant platform the staff and store names are filled, and the merchant name
        // only at merchant system level; on any other platform the agent, sub-agent and merchant
        // names are filled instead.
        if(PlatformEnum.MERCHANT.value.equals(loginStaffDTO.getPlatform())){
            if(null != orderPay.getStaffId() && -1l != orderPay.getStaffId()){
                AutoStaff staff = autoStaffMapper.selectByPrimaryKey(orderPay.getStaffId());
                orderPayInfoDTO.setStaffName(staff.getName());
            }
            if(null!= orderPay.getStoreId() && -1l != orderPay.getStoreId()){
                AutoStore store = autoStoreMapper.selectByPrimaryKey(orderPay.getStoreId());
                // The store's display name is the name of the store's company, fetched through
                // getCompanyName.
                orderPayInfoDTO.setStoreName(this.getCompanyName(store.getCompanyId()));
            }
            if(SystemLevelEnum.MERCHANT.value.equals(loginStaffDTO.getSystemLevel())){
                AutoMerchant merchant = autoMerchantMapper.selectByPrimaryKey(orderPay.getMerchantId());
                orderPayInfoDTO.setMerchantName(this.getCompanyName(merchant.getCompanyId()));
            }
        }else{
            if(null !=orderPay.getAgentId() && -1l != orderPay.getAgentId()){
                AutoAgent agent = autoAgentMapper.selectByPrimaryKey(orderPay.getAgentId());
                orderPayInfoDTO.setAgentName(this.getCompanyName(agent.getCompanyId()));
            }
            if(null != orderPay.getSubAgentId() && -1l != orderPay.getSubAgentId()){
                AutoAgent agent = autoAgentMapper.selectByPrimaryKey(orderPay.getSubAgentId());
                orderPayInfoDTO.setSubAgentName(this.getCompanyName(agent.getCompanyId()));
            }
            AutoMerchant merchant = autoMerchantMapper.selectByPrimaryKey(orderPay.getMerchantId());
            orderPayInfoDTO.setMerchantName(this.getCompanyName(merchant.getCompanyId()));
        }

        return orderPayInfoDTO;
    }

    /**
     * After the range check and the refund mapping, the originating payment is loaded through the
     * refund's orderId and mapped with getOrderPayDetail, so the same platform-dependent name
     * lookups run for both records.
     */
    @Override
    public OrderRefundInfoDTO orderRefundDetail(Long id) {
        //流水数据安全范围
        orderrefundRange(id);
        OrderRefundInfoDTO orderRefundInfoDTO = getRefundDetail(id);

        //查询原支付流水
        AutoOrderPay orderPay = orderPayMapper.selectByPrimaryKey(orderRefundInfoDTO.getOrderId());
        OrderPayInfoDTO orderPayInfoDTO = getOrderPayDetail(orderPay);
        orderRefundInfoDTO.setOrderPayInfoDTO(orderPayInfoDTO);
        orderRefundInfoDTO.setPayEntry(orderPayInfoDTO.getPayEntry());
        orderRefundInfoDTO.setOrderNumber(orderPayInfoDTO.getOrderNumber());
        return orderRefundInfoDTO;
    }

    /**
     * Follows getOrderPayDetail for a refund: refundTerminal goes into payTerminal and
     * errorMessage into errMsg, while payEntry and orderNumber are left for callers to fill.
     */
    private OrderRefundInfoDTO getRefundDetail(Long id){
        OrderRefundInfoDTO dto = new OrderRefundInfoDTO();
        AutoOrderRefund orderRefund = orderRefundMapper.selectByPrimaryKey(id);
        dto.setOrderId(orderRefund.getOrderId());
        dto.setId(orderRefund.getId());
        dto.setStatus(orderRefund.getStatus());
        dto.setRefundTime(orderRefund.getEndTime());
        dto.setCreateTime(orderRefund.getCreateTime());
        dto.setRefundNumber(orderRefund.getRefundNumber());
        dto.setAmount(orderRefund.getAmount());
        dto.setPayTerminal(orderRefund.getRefundTerminal());
        dto.setErrMsg(orderRefund.getErrorMessage());
        dto.setPayChannelName(orderRefund.getPayChannelName());

        LoginStaffDTO loginStaffDTO = StaffThreadLocalUtils.getLoginStaffDTO();
        if(PlatformEnum.MERCHANT.value.equals(loginStaffDTO.getPlatform())){
            if(null != orderRefund.getStaffId() && -1l != orderRefund.getStaffId()){
                AutoStaff staff = autoStaffMapper.selectByPrimaryKey(orderRefund.getStaffId());
                dto.setStaffName(staff.getName());
            }
            if(null != orderRefund.getStoreId() && -1l != orderRefund.getStoreId()){
                AutoStore store = autoStoreMapper.selectByPrimaryKey(orderRefund.getStoreId());
                dto.setStoreName(this.getCompanyName(store.getCompanyId()));
            }
            if(SystemLevelEnum.MERCHANT.value.equals(loginStaffDTO.getSystemLevel())){
                AutoMerchant merchant = autoMerchantMapper.selectByPrimaryKey(orderRefund.getMerchantId());
                dto.setMerchantName(this.getCompanyName(merchant.getCompanyId()));
            }
        }else{
            if(null != orderRefund.getAgentId() && -1l != orderRefund.getAgentId()){
                AutoAgent agent = autoAgentMapper.selectByPrimaryKey(orderRefund.getAgentId());
                dto.setAgentName(this.getCompanyName(agent.getCompanyId()));
            }
            if(null != orderRefund.getSubAgentId() && -1l != orderRefund.getSubAgentId()){
                AutoAgent agent = autoAgentMapper.selectByPrimaryKey(orderRefund.getSubAgentId());
                dto.setSubAgentName(this.getCompanyName(agent.getCompanyId()));
            }
            AutoMerchant merchant = autoMerchantMapper.selectByPrimaryKey(orderRefund.getMerchantId());
            dto.setMerchantName(this.getCompanyName(merchant.getCompanyId()));
        }

        return dto;
    }

    //交易流水数据安全范围
    private void orderPayRange(Long id){

        // Access is granted by returning early; every path without a return reaches the final
        // throw. Merchant platform: COMPANY_ALL matches the merchant, SELF_ALL matches the
        // payment's staff or the creator of its store, COMPANY matches the store, and any other
        // range matches the staff. Other platforms: COMPANY matches the isv, COMPANY_ALL matches
        // the agent at AGENT system level and the sub-agent otherwise, SELF_ALL matches the
        // creator of the merchant or of the sub-agent, and SELF matches the merchant's creator.
        LoginStaffDTO loginStaffDTO = StaffThreadLocalUtils.getLoginStaffDTO();
        MageViewRangeEnum mageViewRangeEnum = StaffThreadLocalUtils.getViewRange();

        AutoOrderPay orderPay = orderPayMapper.selectByPrimaryKey(id);
        // A missing record gets the no-exist exception, which is distinct from the denial thrown
        // at the end.
        if(orderPay == null){
            throw new PayTransactionNoExitException();
        }
        if(PlatformEnum.MERCHANT.value.equals(loginStaffDTO.getPlatform())){
            //商户平台
            if(MageViewRangeEnum.COMPANY_ALL.value.equals(mageViewRangeEnum.value)){
                if(orderPay.getMerchantId().equals(loginStaffDTO.getMerchantId())){
                    return;
                }
            }else if(MageViewRangeEnum.SELF_ALL.value.equals(mageViewRangeEnum.value)){
                if(orderPay.getStaffId().equals(loginStaffDTO.getStaffId())){
                    return;
                }
                AutoStore store = autoStoreMapper.selectByPrimaryKey(orderPay.getStoreId());
                // When the payment's store row is missing, access under SELF_ALL is denied at
                // once.
                if(ObjectUtils.isEmpty(store)){
                    throw new PayTransactionException();
                }
                if(store.getCreator().equals(loginStaffDTO.getStaffId())){
                    return;
                }
            }else if(MageViewRangeEnum.COMPANY.value.equals(mageViewRangeEnum.value)){
                if(orderPay.getStoreId().equals(loginStaffDTO.getStoreId())){
                    return;
                }
            } else{
                if(orderPay.getStaffId().equals(loginStaffDTO.getStaffId())){
                    return;
                }
            }
        }else{
            //代理商平台
            if(MageViewRangeEnum.COMPANY.value.equals(mageViewRangeEnum.value)){
                if(orderPay.getIsvId().equals(loginStaffDTO.getIsvId())){
                    return;
                }
            }else if(MageViewRangeEnum.COMPANY_ALL.value.equals(mageViewRangeEnum.value)){
                if(SystemLevelEnum.AGENT.value.equals(loginStaffDTO.getSystemLevel())){
                    if(orderPay.getAgentId().equals(loginStaffDTO.getAgentId())){
                        return;
                    }
                }else{
                    if(orderPay.getSubAgentId().equals(loginStaffDTO.getSubAgentId())){
                        return;
                    }
                }
            }else if(MageViewRangeEnum.SELF_ALL.value.equals(mageViewRangeEnum.value)){
                AutoMerchant merchant = autoMerchantMapper.selectByPrimaryKey(orderPay.getMerchantId());
                if(merchant.getCreator().equals(loginStaffDTO.getStaffId())){
                    return;
                }
                AutoAgent sub = autoAgentMapper.selectByPrimaryKey(orderPay.getSubAgentId());
                // If the sub-agent row is missing, this rule simply does not match. Calling equals
                // on the staff id means a null creator yields false.
                if(sub != null && loginStaffDTO.getStaffId().equals(sub.getCreator())){
                    return;
                }
            }else if(MageViewRangeEnum.SELF.value.equals(mageViewRangeEnum.value)){
                AutoMerchant merchant = autoMerchantMapper.selectByPrimaryKey(orderPay.getMerchantId());
                if(merchant.getCreator().equals(loginStaffDTO.getStaffId())){
                    return;
                }
            }
        }
        // Reached when no rule matched, including any view range that the non-merchant branch does
        // not list.
        throw new PayTransactionException();
    }

    //退款流水数据安全范围
    private void orderrefundRange(Long id){
        // Applies the same matching rules as orderPayRange to the refund's ids. On denial it
        // throws RefundTransactionException with a message that names the staff member who
        // performed the refund.
        LoginStaffDTO loginStaffDTO = StaffThreadLocalUtils.getLoginStaffDTO();
        MageViewRangeEnum mageViewRangeEnum = StaffThreadLocalUtils.getViewRange();
        AutoOrderRefund orderRefund = orderRefundMapper.selectByPrimaryKey(id);
        if(orderRefund == null){
            throw new RefundTransactionNoExitException();
        }
        if(PlatformEnum.MERCHANT.value.equals(loginStaffDTO.getPlatform())){
            //商户平台
            if(MageViewRangeEnum.COMPANY_ALL.value.equals(mageViewRangeEnum.value)){
                if(orderRefund.getMerchantId().equals(loginStaffDTO.getMerchantId())){
                    return;
                }
            }else if(MageViewRangeEnum.SELF_ALL.value.equals(mageViewRangeEnum.value)){
                if(orderRefund.getStaffId().equals(loginStaffDTO.getStaffId())){
                    return;
                }
                AutoStore store = autoStoreMapper.selectByPrimaryKey(orderRefund.getStoreId());
                // With the store row missing under SELF_ALL, access is denied at once with the
                // same message as the final throw.
                if(ObjectUtils.isEmpty(store)){
                    AutoStaff staff = autoStaffMapper.selectByPrimaryKey(orderRefund.getStaffId());
                    StringBuffer sb = new StringBuffer();
                    sb.append("该笔退款单被").append(staff.getName()).append("操作退款，您无权限查看详情。");
                    String msg = sb.toString();
                    throw new RefundTransactionException(msg);
                }
                if(store.getCreator().equals(loginStaffDTO.getStaffId())){
                    return;
                }
            }else if(MageViewRangeEnum.COMPANY.value.equals(mageViewRangeEnum.value)){
                if(orderRefund.getStoreId().equals(loginStaffDTO.getStoreId())){
                    return;
                }
            } else{
                if(orderRefund.getStaffId().equals(loginStaffDTO.getStaffId())){
                    return;
                }
            }
        }else{
            //代理商平台
            if(MageViewRangeEnum.COMPANY.value.equals(mageViewRangeEnum.value)){
                if(orderRefund.getIsvId().equals(loginStaffDTO.getIsvId())){
                    return;
                }
            }else if(MageViewRangeEnum.COMPANY_ALL.value.equals(mageViewRangeEnum.value)){
                if(SystemLevelEnum.AGENT.value.equals(loginStaffDTO.getSystemLevel())){
                    if(orderRefund.getAgentId().equals(loginStaffDTO.getAgentId())){
                        return;
                    }
                }else{
                    if(orderRefund.getSubAgentId().equals(loginStaffDTO.getSubAgentId())){
                        return;
                    }
                }
            }else if(MageViewRangeEnum.SELF_ALL.value.equals(mageViewRangeEnum.value)){
                AutoMerchant merchant = autoMerchantMapper.selectByPrimaryKey(orderRefund.getMerchantId());
                if(merchant.getCreator().equals(loginStaffDTO.getStaffId())){
                    return;
                }
                AutoAgent sub = autoAgentMapper.selectByPrimaryKey(orderRefund.getSubAgentId());
                if(sub != null && loginStaffDTO.getStaffId().equals(sub.getCreator())){
                    return;
                }
            }else if(MageViewRangeEnum.SELF.value.equals(mageViewRangeEnum.value)){
                AutoMerchant merchant = autoMerchantMapper.selectByPrimaryKey(orderRefund.getMerchantId());
                if(merchant.getCreator().equals(loginStaffDTO.getStaffId())){
                    return;
                }
            }
        }
        // When no staff row exists for the refund's staffId, the name is left empty in the
        // message.
        AutoStaff staff = autoStaffMapper.selectByPrimaryKey(orderRefund.getStaffId());
        StringBuffer sb = new StringBuffer();
        sb.append("该笔退款单被").append(staff == null ? "" : staff.getName()).append("操作退款，您无权限查看详情。");
        String msg = sb.toString();
        throw new RefundTransactionException(msg);
    }

    /**
     * 根据id查询公司名字
     */
    private String getCompanyName(Long id){
        // The result of companyService.get is dereferenced directly for its name.
        AutoCompany company = companyService.get(id);
        return company.getName();
    }

}
