package com.brivitra.pay.impl;
import com.brivitra.constant.OrderPayStatusEnum;
import com.brivitra.constant.OrderRefundStatusEnum;
import com.brivitra.constant.PlatformEnum;
import com.brivitra.constant.TerminalEnum;
import com.brivitra.datacenter.dto.OrderPayInfoDTO;
import com.brivitra.management.dao.AutoAgentMapper;
import com.brivitra.management.dao.AutoCompanyMapper;
import com.brivitra.management.dao.AutoMerchantMapper;
import com.brivitra.management.dao.AutoStaffMapper;
import com.brivitra.management.dao.AutoStoreMapper;
import com.brivitra.management.dao.model.AutoAgent;
import com.brivitra.management.dao.model.AutoCompany;
import com.brivitra.management.dao.model.AutoMerchant;
import com.brivitra.management.dao.model.AutoStaff;
import com.brivitra.management.dao.model.AutoStore;
import com.brivitra.pay.PayService;
import com.brivitra.pay.command.DownloadBillCommand;
import com.brivitra.pay.command.RefundCommand;
import com.brivitra.pay.command.RefundRefreshCommand;
import com.brivitra.pay.command.RefundRefreshThirdCommand;
import com.brivitra.pay.command.RefundThirdCommand;
import com.brivitra.pay.command.ReverseCommand;
import com.brivitra.pay.command.ReverseThirdCommand;
import com.brivitra.pay.constant.OpenApiCodeEnum;
import com.brivitra.pay.constant.RequestStatusEnum;
import com.brivitra.pay.dao.AutoOrderBillFileMapper;
import com.brivitra.pay.dao.AutoOrderPayMapper;
import com.brivitra.pay.dao.AutoOrderRefundMapper;
import com.brivitra.pay.dao.AutoOrderRefundThirdMapper;
import com.brivitra.pay.dao.model.AutoOrderBillFile;
import com.brivitra.pay.dao.model.AutoOrderBillFileExample;
import com.brivitra.pay.dao.model.AutoOrderPay;
import com.brivitra.pay.dao.model.AutoOrderPayExample;
import com.brivitra.pay.dao.model.AutoOrderPayThird;
import com.brivitra.pay.dao.model.AutoOrderPayWithBLOBs;
import com.brivitra.pay.dao.model.AutoOrderRefund;
import com.brivitra.pay.dao.model.AutoOrderRefundExample;
import com.brivitra.pay.dao.model.AutoOrderRefundThird;
import com.brivitra.pay.dao.model.AutoOrderRefundThirdExample;
import com.brivitra.pay.dto.DownloadBillThirdDTO;
import com.brivitra.pay.dto.RefundDTO;
import com.brivitra.pay.dto.RefundRefreshDTO;
import com.brivitra.pay.dto.RefundRefreshThirdDTO;
import com.brivitra.pay.dto.RefundThirdDTO;
import com.brivitra.pay.dto.ReverseThirdDTO;
import com.brivitra.pay.exception.OpenApiNotExistBillException;
import com.brivitra.pay.exception.OpenApiNotExistOrderException;
import com.brivitra.pay.exception.OpenApiOrderNoExitException;
import com.brivitra.pay.exception.OpenApiOrderNumberUniquenessException;
import com.brivitra.pay.exception.OpenApiParameterException;
import com.brivitra.pay.exception.OpenApiUnknownErrorException;
import com.brivitra.pay.exception.OrderNoExitException;
import com.brivitra.pay.exception.OrderRefundNoExitException;
import com.brivitra.security.cache.StaffThreadLocalUtils;
import com.brivitra.security.dto.LoginStaffDTO;
import com.brivitra.util.S3Utils;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang.time.DateUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class PayServiceImpl implements PayService {

	@Autowired
	private AutoOrderPayMapper orderPayMapper;

	@Autowired
	private AutoOrderRefundMapper orderRefundMapper;

	@Autowired
	private AutoOrderRefundThirdMapper orderRefundThirdMapper;

	@Autowired
	private AutoMerchantMapper merchantMapper;

	@Autowired
	private AutoAgentMapper autoAgentMapper;

	@Autowired
	private AutoCompanyMapper companyMapper;

	@Autowired
	private AutoStaffMapper staffMapper;

	@Autowired
	private AutoStoreMapper storeMapper;
	
	@Autowired
	private AutoOrderBillFileMapper orderBillFileMapper;
	
	@Autowired
	private S3Utils s3Utils;
	
	@Value("${com.system:}")
	private String system;


	/**
	 * 退款
	 */
	@Override
	public RefundDTO refund(RefundCommand command) {
		// The password is checked before the order is loaded, so a wrong password fails without
		// touching order data. The refund row is created only after every check passes, and the
		// channel is called only after that row exists.
		this.verifyPassword(command.getPassword(), command.getRefundTerminal());
		RefundDTO dto = new RefundDTO();

		//获取并校验支付订单信息
		AutoOrderPayWithBLOBs autoOrderPay = verifyAndGetOrderEntity(command.getId());

		// 验证
		this.verifyOrderPayRange(autoOrderPay);

		//对于聚合码商户需要检查关闭状态
		this.verifyAggMerchantNum(autoOrderPay.getMerchantId());

		//退款前验证
		this.verifyBeforeRefund(autoOrderPay, command.getRefundFee());

		//创建退款数据
		AutoOrderRefund orderRefund = createInitOrderRefund(autoOrderPay, command.getRefundFee(),
				command.getRefundTerminal(), getLoginStaffDTO().getStaffId());

		//去支付通道退款
		dto = this.execRefund(autoOrderPay, orderRefund);

		return dto;
	}

	/**
	 * 第三方api退款
	 */
	@Override
	public RefundThirdDTO refundThird(RefundThirdCommand command) {
		RefundThirdDTO refundThirdDTO = new RefundThirdDTO();
		//两个参数必须要传其中一个
		if (org.springframework.util.StringUtils.isEmpty(command.getTradeNo())
				&& org.springframework.util.StringUtils.isEmpty(command.getOutTradeNo())) {
			throw new OpenApiParameterException("\u7cfb\u7edf\u652f\u4ed8\u8ba2\u5355\u53f7\u4e0e\u5546\u6237\u5916\u90e8\u8ba2\u5355\u53f7\u5fc5\u987b\u4f20\u5176\u4e2d\u4e00\u4e2a");
		}

		//根据提交的merchantNo获取商户
		AutoMerchant merchant = this.getMerchantBySequenceNum(command.getMerchantNo());

		//根据商户及openId获取操作人员
		LoginStaffDTO loginStaffDTO = this.getLoginStaffThird(merchant, command.getOpenId());

		//根据商户提交的参数验证订单是否存在
		AutoOrderPayThird autoOrderPayThird = this
				.getOrderPayThirdByTradeNo(command.getTradeNo(), command.getOutTradeNo(), command.getAppid());

		//验证外部退款单号是否重复
		AutoOrderRefundThirdExample orderRefundExample = new AutoOrderRefundThirdExample();
		// Duplicate detection is scoped to appid plus out refund number, so the same out refund
		// number may be reused under another appid. The check runs before any refund rows are
		// created, so a repeated request inserts nothing.
		orderRefundExample.createCriteria().andAppidEqualTo(command.getAppid())
				.andOutRefundNumEqualTo(command.getOutRefundNo());

		// Any existing row, whatever its status, counts as a duplicate.
		List<AutoOrderRefundThird> orderRefundThirdList = orderRefundThirdMapper
				.selectByExample(orderRefundExample);
		if (!CollectionUtils.isEmpty(orderRefundThirdList)) {
			throw new OpenApiOrderNumberUniquenessException();
		}

		//获取并校验支付订单信息
		AutoOrderPayWithBLOBs autoOrderPay = verifyAndGetOrderEntity(autoOrderPayThird.getOrderPayId());

		//金额由分转换为元
		BigDecimal amount = new BigDecimal(command.getRefundAmount().intValue()).divide(new BigDecimal(100));

		//退款前验证
		this.verifyBeforeRefund(autoOrderPay, amount);

		//对于聚合码商户需要检查关闭状态
		this.verifyAggMerchantNum(autoOrderPay.getMerchantId());

		//创建退款数据
		AutoOrderRefund orderRefund = this
				.createInitOrderRefund(autoOrderPay, amount, TerminalEnum.MERCHANT_API.value,
						loginStaffDTO.getStaffId());

		//第三方退款插入
		AutoOrderRefundThird autoOrderRefundThird = this
				.createOrderRefundThird(command.getOutRefundNo(), orderRefund.getId(), command.getAppid(),
						autoOrderPayThird.getId());

		//去支付通道退款
		RefundDTO dto = this.execRefund(autoOrderPay, orderRefund);

		//返回直通车参数
		int refundAmount = orderRefund.getAmount().multiply(new BigDecimal(100)).intValue();
		// The refund amount goes back to cents for the open API, e.g. 12.34 becomes 1234. intValue
		// drops any fraction below one cent. The amount above was built from cents by dividing by
		// 100, e.g. 1234 becomes 12.34. That division always terminates, so it cannot throw.
		refundThirdDTO.setRefundAmount(refundAmount);
		refundThirdDTO.setTradeNo(autoOrderPay.getTradeNumber());
		refundThirdDTO.setOutTradeNo(autoOrderPayThird.getOutOrderNum());
		refundThirdDTO.setTradeRefundNo(dto.getRefundNumber());
		refundThirdDTO.setOutRefundNo(autoOrderRefundThird.getOutRefundNum());
		refundThirdDTO.setTradeRefundStatus(this.convertOpenApiRefundStatus(dto.getStatus()));
		refundThirdDTO.setAppid(command.getAppid());
		refundThirdDTO.setNonceStr(command.getNonceStr());
		refundThirdDTO.setSign(command.getSign());
		refundThirdDTO.setMerchantNo(command.getMerchantNo());
		refundThirdDTO.setOpenId(command.getOpenId());
		refundThirdDTO.setCode(OpenApiCodeEnum.SUCCESS.code);
		// The code is SUCCESS whenever the channel call returned. The refund outcome itself is
		// carried in tradeRefundStatus, with the channel message in errMsg.
		refundThirdDTO.setErrMsg(dto.getMessage());

		return refundThirdDTO;
	}

	@Override
	public RefundRefreshDTO refundRefresh(RefundRefreshCommand command) {
		//获取订单退款信息
		AutoOrderRefund orderRefund = orderRefundMapper.selectByPrimaryKey(command.getId());
		if (Objects.isNull(orderRefund)) {
			throw new OrderRefundNoExitException();
		}

		//获取订单支付信息
		AutoOrderPayWithBLOBs autoOrderPay = orderPayMapper.selectByPrimaryKey(orderRefund.getOrderId());
		if (Objects.isNull(autoOrderPay)) {
			throw new OrderNoExitException();
		}

		//验证记录是否给当前登录用户看
		this.verifyOrderRefundRange(orderRefund);

		//状态请求失败直接不刷新
		if (!RequestStatusEnum.FAIL.value.equals(orderRefund.getRequestStatus())) {
			// A refund whose request status is FAIL is returned as stored, without querying the
			// channel. refundRefreshThird below has no such check and always refreshes.
			orderRefund = this
					.execRefundRefresh(orderRefund, autoOrderPay.getId(), autoOrderPay.getOrderNumber(),
							autoOrderPay.getMerchantId(), autoOrderPay.getPayChannelName());
		}

		//数据封装
		RefundRefreshDTO dto = new RefundRefreshDTO();
		dto.setId(orderRefund.getId());
		dto.setOrderId(orderRefund.getOrderId());
		dto.setStatus(orderRefund.getStatus());
		dto.setRefundTime(orderRefund.getEndTime());
		dto.setCreateTime(orderRefund.getCreateTime());
		dto.setRefundNumber(orderRefund.getRefundNumber());

		dto.setOrderNumber(autoOrderPay.getOrderNumber());
		dto.setAmount(orderRefund.getAmount());
		dto.setPayEntry(autoOrderPay.getPayEntry());
		dto.setPayTerminal(orderRefund.getRefundTerminal());
		dto.setErrMsg(orderRefund.getErrorMessage());
		//收款通道
		dto.setPayChannelName(orderRefund.getPayChannelName());
		LoginStaffDTO loginStaffDTO = StaffThreadLocalUtils.getLoginStaffDTO();
		// Merchant-platform users see staff and store names. Every other platform sees agent,
		// sub-agent and merchant names instead.
		if (PlatformEnum.MERCHANT.value.equals(loginStaffDTO.getPlatform())) {
			//收款员取name
			if (null != orderRefund.getStaffId() && -1L != orderRefund.getStaffId().longValue()) {
				// The staff lookup is skipped when staffId is null or -1.
				AutoStaff staff = staffMapper.selectByPrimaryKey(orderRefund.getStaffId());
				if (!Objects.isNull(staff)) {
					dto.setStaffName(staff.getName());
				}
			}

			//门店名称=企业名称
			AutoStore store = storeMapper.selectByPrimaryKey(orderRefund.getStoreId());
			if (!Objects.isNull(store)) {
				// The store name shown is the name of the store's company.
				dto.setStoreName(this.getCompanyName(store.getCompanyId()));
			}

		} else {
			//代理商取name
			AutoAgent agent = autoAgentMapper.selectByPrimaryKey(orderRefund.getAgentId());
			AutoAgent subAgent = autoAgentMapper.selectByPrimaryKey(orderRefund.getSubAgentId());
			AutoMerchant merchant = merchantMapper.selectByPrimaryKey(orderRefund.getMerchantId());
			// The agent and merchant rows are dereferenced directly and must exist. Only the
			// sub-agent is optional.
			dto.setAgentName(this.getCompanyName(agent.getCompanyId()));
			if (!Objects.isNull(subAgent)) {
				dto.setSubAgentName(this.getCompanyName(subAgent.getCompanyId()));
			}
			dto.setMerchantName(this.getCompanyName(merchant.getCompanyId()));

		}
		OrderPayInfoDTO orderPayInfoDTO = this.getOrderInfo(autoOrderPay);
		dto.setOrderPayInfoDTO(orderPayInfoDTO);
		return dto;
	}

	@Override
	public RefundRefreshThirdDTO refundRefreshThird(RefundRefreshThirdCommand command) {
		//两个参数必须要传其中一个
		if (org.springframework.util.StringUtils.isEmpty(command.getOutRefundNo())
				&& org.springframework.util.StringUtils.isEmpty(command.getTradeRefundNo())) {
			throw new OpenApiParameterException("out_refund_no\u548ctrade_refund_no\u4e0d\u80fd\u90fd\u4e3a\u7a7a,\u5fc5\u987b\u4f20\u5176\u4e2d\u4e00\u4e2a");
		}
		AutoOrderPay autoOrderPay = null;
		AutoOrderRefund autoOrderRefund = null;
		AutoOrderRefundThird autoOrderRefundThird = null;
		// When both numbers are given, tradeRefundNo takes precedence. outRefundNo is used only
		// when tradeRefundNo is empty.
		if (org.springframework.util.StringUtils.isEmpty(command.getTradeRefundNo())) {
			AutoOrderRefundThirdExample orderRefundExample = new AutoOrderRefundThirdExample();
			orderRefundExample.createCriteria().andAppidEqualTo(command.getAppid())
					.andOutRefundNumEqualTo(command.getOutRefundNo());
			List<AutoOrderRefundThird> orderRefundThirdList = orderRefundThirdMapper
					.selectByExample(orderRefundExample);
			if (CollectionUtils.isEmpty(orderRefundThirdList)) {
				throw new OpenApiOrderNoExitException();
			}
			// The first match is taken. refundThird rejects a second refund with the same appid
			// and out refund number, so at most one match is expected.
			autoOrderRefundThird = orderRefundThirdList.get(0);
			autoOrderRefund = orderRefundMapper.selectByPrimaryKey(orderRefundThirdList.get(0).getOrderRerfundId());
		} else {
			AutoOrderRefundExample refundExample = new AutoOrderRefundExample();
			refundExample.createCriteria().andRefundNumberEqualTo(command.getTradeRefundNo());
			List<AutoOrderRefund> orderRefundList = orderRefundMapper.selectByExample(refundExample);
			if (CollectionUtils.isEmpty(orderRefundList)) {
				throw new OpenApiOrderNoExitException();
			}
			// Even when found by the system refund number, the refund must have a third-party
			// record under this appid. Otherwise it is reported as not existing.
			AutoOrderRefundThirdExample orderRefundExample = new AutoOrderRefundThirdExample();
			orderRefundExample.createCriteria().andAppidEqualTo(command.getAppid())
					.andOrderRerfundIdEqualTo(orderRefundList.get(0).getId());
			List<AutoOrderRefundThird> orderRefundThirdList = orderRefundThirdMapper
					.selectByExample(orderRefundExample);
			if (CollectionUtils.isEmpty(orderRefundThirdList)) {
				throw new OpenApiOrderNoExitException();
			}
			autoOrderRefundThird = orderRefundThirdList.get(0);
			autoOrderRefund = orderRefundList.get(0);
		}
		autoOrderPay = orderPayMapper.selectByPrimaryKey(autoOrderRefund.getOrderId());

		autoOrderRefund = this
				.execRefundRefresh(autoOrderRefund, autoOrderPay.getId(), autoOrderPay.getOrderNumber(),
						autoOrderPay.getMerchantId(), autoOrderPay.getPayChannelName());

		RefundRefreshThirdDTO dto = new RefundRefreshThirdDTO();
		// Yuan is converted to cents, e.g. 0.5 becomes 50.
		int refundAmount = autoOrderRefund.getAmount().multiply(new BigDecimal(100)).intValue();

		dto.setRefundAmount(refundAmount);
		dto.setTradeRefundNo(autoOrderRefund.getRefundNumber());
		dto.setOutRefundNo(autoOrderRefundThird.getOutRefundNum());
		dto.setTradeRefundStatus(this.convertOpenApiRefundStatus(autoOrderRefund.getStatus()));

		dto.setAppid(command.getAppid());
		dto.setNonceStr(command.getNonceStr());
		dto.setSign(command.getSign());
		dto.setMerchantNo(command.getMerchantNo());
		// Here the staff row is dereferenced directly, whereas reverseThird maps a missing staff
		// row to a null openId.
		AutoStaff autoStaff = staffMapper.selectByPrimaryKey(autoOrderRefund.getStaffId());
		dto.setOpenId(autoStaff.getStaffNum());
		dto.setCode(OpenApiCodeEnum.SUCCESS.code);

		return dto;
	}

	@Override
	public Boolean reverse(ReverseCommand command) {
		//获取订单信息
		AutoOrderPayWithBLOBs autoOrderPay = this.getAutoOrderPayWithBLOBs(command.getId());

		// 验证
		this.verifyOrderPayRange(autoOrderPay);

		// The order is checked against the login user's range before reversal.
		this.execReverse(autoOrderPay);

		return Boolean.TRUE;
	}

	@Override
	public Boolean reverseAuto(ReverseCommand command) {
		
		AutoOrderPayWithBLOBs autoOrderPay = this.getAutoOrderPayWithBLOBs(command.getId());

		// Unlike reverse, no range check against the login user is made here. Any order id that
		// loads is reversed.
		this.execReverse(autoOrderPay);

		return Boolean.TRUE;
	}

	@Override
	public ReverseThirdDTO reverseThird(ReverseThirdCommand command) {
		//两个参数必须要传其中一个
		if (org.springframework.util.StringUtils.isEmpty(command.getOutTradeNo())
				&& org.springframework.util.StringUtils.isEmpty(command.getTradeNo())) {
			throw new OpenApiParameterException("trade_no\u548cout_trade_no\u4e0d\u80fd\u90fd\u4e3a\u7a7a,\u5fc5\u987b\u4f20\u5176\u4e2d\u4e00\u4e2a");
		}

		//根据商户提交的参数获取订单
		AutoOrderPayThird autoOrderPayThird = getOrderPayThirdByTradeNo(command.getTradeNo(),
				command.getOutTradeNo(), command.getAppid());
		AutoOrderPayWithBLOBs orderPay = this.getAutoOrderPayWithBLOBs(autoOrderPayThird.getOrderPayId());

		List<AutoOrderRefund> refundList = this.getRefundList(orderPay.getId());
		// Reversal is refused once any refund on the order has succeeded. Refunds in any other
		// status do not block it.
		if (!CollectionUtils.isEmpty(refundList)) {
			for (AutoOrderRefund orderRefund : refundList) {
				if (OrderRefundStatusEnum.SUCCESS.value.equals(orderRefund.getStatus())) {
					throw new OpenApiUnknownErrorException("\u5df2\u7ecf\u9000\u6b3e\u7684\u8ba2\u5355\u4e0d\u5141\u8bb8\u64a4\u9500");
				}
			}
		}

		this.execReverse(orderPay);
		ReverseThirdDTO dto = new ReverseThirdDTO();
		// The order amount is converted from yuan to cents, e.g. 8.88 becomes 888, dropping
		// anything below one cent.
		int amount = orderPay.getAmount().multiply(new BigDecimal(100)).intValue();
		dto.setTradeAmount(amount);
		dto.setTradeNo(orderPay.getOrderNumber());
		dto.setOutTradeNo(autoOrderPayThird.getOutOrderNum());
		dto.setAppid(autoOrderPayThird.getAppid());
		dto.setNonceStr(command.getNonceStr());
		dto.setSign(command.getSign());
		dto.setMerchantNo(command.getMerchantNo());
		AutoStaff autoStaff = staffMapper.selectByPrimaryKey(orderPay.getStaffId());
		dto.setOpenId(Objects.isNull(autoStaff) ? null : autoStaff.getStaffNum());
		dto.setCode(OpenApiCodeEnum.SUCCESS.code);
		return dto;
	}

	@Override
	public DownloadBillThirdDTO downloadBillThird(DownloadBillCommand command) throws ParseException {
		//根据提交的merchantNo获取商户
		AutoMerchant autoMerchant = this.getMerchantBySequenceNum(command.getMerchantNo());
		//判断查询日期订单是否存在
		Date startDate = org.apache.commons.lang3.time.DateUtils.parseDate(command.getBillDate(),
				new String[]{"yyyy-MM-dd"});
		// The window runs from billDate 00:00 to the next day 00:00. A billDate not in yyyy-MM-dd
		// form makes parseDate throw ParseException, which the method passes to the caller.
		Date endDate = org.apache.commons.lang3.time.DateUtils.addDays(startDate, 1);
		//获取查询成功的支付订单
		AutoOrderPayExample orderPayExample = new AutoOrderPayExample();
		orderPayExample.createCriteria().andPayStatusEqualTo(OrderPayStatusEnum.SUCCESS.value)
				.andMerchantIdEqualTo(autoMerchant.getId()).andCreateTimeBetween(startDate, endDate);
		List<AutoOrderPay> orderPayList = orderPayMapper.selectByExample(orderPayExample);
		AutoOrderRefundExample orderRefundExample = new AutoOrderRefundExample();
		orderRefundExample.createCriteria().andStatusEqualTo(OrderRefundStatusEnum.SUCCESS.value)
				.andMerchantIdEqualTo(autoMerchant.getId()).andCreateTimeBetween(startDate, endDate);
		List<AutoOrderRefund> orderRefundList = orderRefundMapper.selectByExample(orderRefundExample);

		// A bill is returned only when the day has at least one successful payment and at least
		// one successful refund for this merchant. If either list is empty, the call fails with
		// OpenApiNotExistOrderException.
		if (!CollectionUtils.isEmpty(orderPayList) && !CollectionUtils.isEmpty(orderRefundList)) {
			String billUrl;
			// The system property defaults to an empty string, so the stored bill file table is
			// used only when it is set to "Jubeer". Any other value builds a link to the CSV
			// instead.
			if("Jubeer".equals(system)) {
				AutoOrderBillFileExample billFileExample = new AutoOrderBillFileExample();
				billFileExample.createCriteria().andCompanyIdEqualTo(autoMerchant.getCompanyId()).andBillDateEqualTo(startDate);
				List<AutoOrderBillFile> files = orderBillFileMapper.selectByExample(billFileExample);
				if(CollectionUtils.isEmpty(files)) {
					throw new OpenApiNotExistBillException();
				}
				// The first stored file for the company and date is used.
				billUrl = files.get(0).getUrl();
			} else {
				//拼接文件URL并返回
				AutoCompany company = companyMapper.selectByPrimaryKey(autoMerchant.getCompanyId());
				// If the company is missing, string concatenation puts the text "null" into the
				// key, giving "any-pay/bill/<billDate>-null.csv".
				String seqNum = Objects.isNull(company) ? null : company.getSequenceNum();
				Date now = new Date();
				// The returned link expires 30 minutes after this call.
				billUrl = s3Utils.downloadByExpire("any-pay/bill/" + command.getBillDate() + "-" + seqNum + ".csv", DateUtils.addMinutes(now, 30));
			}
			DownloadBillThirdDTO dto = new DownloadBillThirdDTO();
			dto.setBillDate(command.getBillDate());
			dto.setBillUrl(billUrl);
			dto.setAppid(command.getAppid());
			dto.setMerchantNo(command.getMerchantNo());
			dto.setCode(OpenApiCodeEnum.SUCCESS.code);
			return dto;
		}
		throw new OpenApiNotExistOrderException();
	}
}
