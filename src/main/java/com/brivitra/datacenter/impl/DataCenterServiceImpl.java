/*
 * Serves payment and refund listings and CSV exports, each scoped to the logged-in staff read from
 * a thread-local. Every public method first passes its condition through range, which stamps the
 * caller's ISV, agent, sub-agent, merchant, store or staff id onto it. The dated searches and
 * downloads also run verifyTime before that. In the list searches a count query decides whether
 * the list query runs, and the returned rows get display names looked up one row at a time through
 * the management services. The downloads stream GBK-encoded CSV in batches of 50000 rows, with
 * setOrderPayDownload and setOrderRefundDownload writing the leading cells of each row.
 */
package com.brivitra.datacenter.impl;

import com.brivitra.commons.exception.BaseException;
import com.brivitra.constant.OrderPayRefundStatusEnum;
import com.brivitra.constant.OrderPayStatusEnum;
import com.brivitra.constant.OrderRefundStatusEnum;
import com.brivitra.constant.PayEntryEnum;
import com.brivitra.constant.PayTypeEnum;
import com.brivitra.constant.PlatformEnum;
import com.brivitra.constant.SystemLevelEnum;
import com.brivitra.constant.TerminalEnum;
import com.brivitra.datacenter.DataCenterService;
import com.brivitra.datacenter.dal.OrderPayDalMapper;
import com.brivitra.datacenter.dal.OrderRefundDalMapper;
import com.brivitra.datacenter.dal.condition.BaseCondition;
import com.brivitra.datacenter.dal.condition.OrderPayListByIndexOrderNumberCondition;
import com.brivitra.datacenter.dal.condition.OrderPayListCondition;
import com.brivitra.datacenter.dal.condition.OrderPayListDownloadCondition;
import com.brivitra.datacenter.dal.condition.OrderRefundListCondition;
import com.brivitra.datacenter.dal.condition.OrderRefundListDownloadCondition;
import com.brivitra.datacenter.dal.condition.RefundListByIndexRefundNumberCondition;
import com.brivitra.datacenter.dal.dto.OrderPayDownloadDTO;
import com.brivitra.datacenter.dal.dto.OrderPayQueryListDTO;
import com.brivitra.datacenter.dal.dto.OrderRefundDownloadDTO;
import com.brivitra.datacenter.dal.dto.OrderRefundQueryListDTO;
import com.brivitra.datacenter.dto.OrderPayListDTO;
import com.brivitra.datacenter.dto.OrderRefundListDTO;
import com.brivitra.magellan.annotation.MageViewRangeEnum;
import com.brivitra.management.AgentService;
import com.brivitra.management.CompanyService;
import com.brivitra.management.MerchantService;
import com.brivitra.management.StaffService;
import com.brivitra.management.StoreService;
import com.brivitra.management.SubAgentService;
import com.brivitra.management.dao.model.AutoAgent;
import com.brivitra.management.dao.model.AutoCompany;
import com.brivitra.management.dao.model.AutoMerchant;
import com.brivitra.management.dao.model.AutoStaff;
import com.brivitra.management.dao.model.AutoStore;
import com.brivitra.microservice.common.PageResponse;
import com.brivitra.security.cache.StaffThreadLocalUtils;
import com.brivitra.security.dto.LoginStaffDTO;
import com.brivitra.util.CSVUtils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * Spring bean implementing DataCenterService. Its only fields are injected collaborators and
 * constants, so per-request data comes from the method arguments and the thread-local login alone.
 */
@Service
public class DataCenterServiceImpl implements DataCenterService {

    /**
     * Receives the IOExceptions caught by the two downloads and the two row writers; those
     * failures are logged, not rethrown, so the caller sees no error.
     */
    private static final Logger log = LoggerFactory.getLogger(DataCenterServiceImpl.class);

    /**
     * Runs the count, page and download queries for payment orders; each query variant matches one
     * platform, system level or view-range branch below.
     */
    @Autowired
    private OrderPayDalMapper orderPayDalMapper;

    /**
     * Refund counterpart of the payment mapper, queried through the same branch structure in the
     * refund search and the refund export.
     */
    @Autowired
    private OrderRefundDalMapper orderRefundDalMapper;

    /**
     * Used only by getCompanyName, to which the store, merchant, agent and sub-agent name lookups
     * all delegate.
     */
    @Autowired
    private CompanyService companyService;

    /**
     * Resolves an agent id to its record in getAgentName, whose company id is then turned into a
     * name.
     */
    @Autowired
    private AgentService agentService;

    /**
     * Resolves a sub-agent id in getSubAgentName; the record it returns is typed AutoAgent.
     */
    @Autowired
    private SubAgentService subAgentService;

    /**
     * Resolves a merchant id to its record in getMerchantName, from which only the company id is
     * used.
     */
    @Autowired
    private MerchantService merchantService;

    /**
     * Resolves a store id to its record in getStoreName, from which only the company id is used.
     */
    @Autowired
    private StoreService storeService;

    /**
     * Gives getStaffName the staff record whose own name is shown, unlike the other lookups, which
     * go through the company.
     */
    @Autowired
    private StaffService staffService;

    /**
     * Column header labels shared by both CSV exports; AGENT is written only in the ISV branches.
     */
    private static final String AGENT = "所属运营商";

    private static final String SUBAGENT = "所属渠道商";

    private static final String MERCHANT = "商户名称";

    private static final String STORE = "所属门店";

    /**
     * STAFF heads the staff-name column of refund exports, while CASHIER below heads the same
     * staff-name column in payment exports.
     */
    private static final String STAFF = "操作人";

    private static final String CASHIER = "收银员";

    /**
     * CREATE_TIME is always the last header cell, matching the formatted create time that ends
     * every data row.
     */
    private static final String CREATE_TIME = "创建时间";

    /**
     * Validates the date window, scopes the condition, then picks a count and list query pair from
     * the platform, system level and view range. Merchant-platform branches fill staff and store
     * names; the other branches fill merchant, agent or sub-agent names. The list query runs only
     * when the count is positive, so a zero count returns an empty list with total 0.
     */
    @Override
    public OrderPayListDTO searchOrderPayList(OrderPayListCondition condition){
        verifyTime(condition.getStartTime(),condition.getEndTime());
        // range mutates and returns the same object, so orderPayListCondition and condition refer
        // to one scoped instance; the cast back holds because the argument already is this
        // subtype.
        OrderPayListCondition orderPayListCondition = (OrderPayListCondition) this.range(condition);
        // Both values come from the current thread, so this must run on a request thread whose
        // login staff and view range have been set.
        LoginStaffDTO loginStaffDTO = StaffThreadLocalUtils.getLoginStaffDTO();
        MageViewRangeEnum mageViewRangeEnum = StaffThreadLocalUtils.getViewRange();
        //交易列表
        List<OrderPayQueryListDTO> orderPayQueryListDTOList = new ArrayList<>();
        //总条数
        int total;
        // Merchant-platform callers use the merchant-side queries; everyone else falls to the
        // back-office branch below, where ISV level is checked before the view range.
        if (PlatformEnum.MERCHANT.value.equals(loginStaffDTO.getPlatform())){
            // SELF_ALL selects the general-staff query variant; for agent or merchant level, range
            // has already added the caller's staff id to the condition.
            if (MageViewRangeEnum.SELF_ALL.value.equals(mageViewRangeEnum.value)) {
                total = orderPayDalMapper.countMerchantOrderPayByGeneralStaff(orderPayListCondition);
                // Skips the list query when nothing matches; the list then stays the empty
                // ArrayList created above.
                if (total > 0) {
                    orderPayQueryListDTOList = orderPayDalMapper.searchMerchantOrderPayListByGeneralStaff(orderPayListCondition);
                    // Each row costs one staff and one store lookup, so a page of n rows makes up
                    // to 2n service calls; ids of -1 or null resolve to null without a call.
                    orderPayQueryListDTOList.forEach(item->{
                        item.setStaffName(this.getStaffName(item.getStaffId()));
                        item.setStoreName(this.getStoreName(item.getStoreId()));
                    });
                }
            }else if (MageViewRangeEnum.COMPANY_ALL.value.equals(mageViewRangeEnum.value)){
                total = orderPayDalMapper.countMerchantOrderPay(orderPayListCondition);
                if (total > 0){
                    orderPayQueryListDTOList = orderPayDalMapper.searchMerchantOrderPayList(orderPayListCondition);
                    orderPayQueryListDTOList.forEach(item->{
                        item.setStaffName(this.getStaffName(item.getStaffId()));
                        item.setStoreName(this.getStoreName(item.getStoreId()));
                    });
                }
            }else {
                total = orderPayDalMapper.countMerchantOrderPay(orderPayListCondition);
                if (total > 0){
                    orderPayQueryListDTOList = orderPayDalMapper.searchMerchantOrderPayList(orderPayListCondition);
                    orderPayQueryListDTOList.forEach(item->{
                        item.setStaffName(this.getStaffName(item.getStaffId()));
                    });
                }
            }

        }else {
            // ISV level wins over view range: an ISV caller always gets the ISV queries and all
            // three of merchant, agent and sub-agent names.
            if (SystemLevelEnum.ISV.value.equals(loginStaffDTO.getSystemLevel())){
                total = orderPayDalMapper.countBcrmOrderPayByIsv(condition);
                if (total > 0) {
                    orderPayQueryListDTOList = orderPayDalMapper.searchBcrmOrderPayListByIsv(condition);
                    orderPayQueryListDTOList.forEach(item->{
                        item.setMerchantName(this.getMerchantName(item.getMerchantId()));
                        item.setAgentName(this.getAgentName(item.getAgentId()));
                        item.setSubAgentName(this.getSubAgentName(item.getSubAgentId()));
                    });
                }
            }else if (MageViewRangeEnum.SELF_ALL.value.equals(mageViewRangeEnum.value)){
                total = orderPayDalMapper.countBcrmOrderPayByAgentGeneralStaff(condition);
                if (total > 0){
                    orderPayQueryListDTOList = orderPayDalMapper.searchBcrmOrderPayListByAgentGeneralStaff(condition);
                    orderPayQueryListDTOList.forEach(item->{
                        item.setMerchantName(this.getMerchantName(item.getMerchantId()));
                        item.setSubAgentName(this.getSubAgentName(item.getSubAgentId()));
                    });
                }
            }else if (MageViewRangeEnum.SELF.value.equals(mageViewRangeEnum.value)){
                total = orderPayDalMapper.countBcrmOrderPayBySubagentStaff(condition);
                if (total > 0){
                    orderPayQueryListDTOList = orderPayDalMapper.searchBcrmOrderPayBySubagentStaff(condition);
                    orderPayQueryListDTOList.forEach(item->{
                        item.setMerchantName(this.getMerchantName(item.getMerchantId()));
                    });
                }
            }else if (MageViewRangeEnum.COMPANY_ALL.value.equals(mageViewRangeEnum.value)){
                total = orderPayDalMapper.countBcrmOrderPay(condition);
                if (total > 0){
                    orderPayQueryListDTOList = orderPayDalMapper.searchBcrmOrderPayList(condition);
                    orderPayQueryListDTOList.forEach(item->{
                        item.setMerchantName(this.getMerchantName(item.getMerchantId()));
                        item.setSubAgentName(this.getSubAgentName(item.getSubAgentId()));
                    });
                }
            }else {
                total = orderPayDalMapper.countBcrmOrderPay(condition);
                if (total > 0){
                    orderPayQueryListDTOList = orderPayDalMapper.searchBcrmOrderPayList(condition);
                    orderPayQueryListDTOList.forEach(item->{
                        item.setMerchantName(this.getMerchantName(item.getMerchantId()));
                    });
                }
            }
        }
        // total is the count query's result and is passed alongside whatever rows the list query
        // returned.
        return new OrderPayListDTO(orderPayQueryListDTOList, total);
    }

    /**
     * Mirrors searchOrderPayList branch for branch against the refund mapper; each branch fills
     * the same names as its payment twin, only the order of setter calls differs.
     */
    @Override
    public OrderRefundListDTO searchOrderRefundList(OrderRefundListCondition condition) {
        verifyTime(condition.getStartTime(),condition.getEndTime());
        // Same object as condition after scoping; the merchant branches pass this cast reference
        // and the back-office branches pass condition.
        OrderRefundListCondition orderRefundListCondition = (OrderRefundListCondition) this.range(condition);
        LoginStaffDTO loginStaffDTO = StaffThreadLocalUtils.getLoginStaffDTO();
        MageViewRangeEnum mageViewRangeEnum = StaffThreadLocalUtils.getViewRange();
        //退款列表
        List<OrderRefundQueryListDTO> orderRefundQueryListDTOList = new ArrayList<>();
        //总条数
        int total;
        // Platform, not system level, selects merchant versus back-office queries here, as in the
        // payment search.
        if (PlatformEnum.MERCHANT.value.equals(loginStaffDTO.getPlatform())){
            if (MageViewRangeEnum.SELF_ALL.value.equals(mageViewRangeEnum.value)) {
                total = orderRefundDalMapper.countMerchantOrderRefundByGeneralStaff(orderRefundListCondition);
                if (total > 0) {
                    orderRefundQueryListDTOList = orderRefundDalMapper.searchMerchantOrderRefundListByGeneralStaff(orderRefundListCondition);
                    // Each refund row triggers one staff and one store lookup; -1 or null ids skip
                    // the call and give null.
                    orderRefundQueryListDTOList.forEach(item->{
                        item.setStaffName(this.getStaffName(item.getStaffId()));
                        item.setStoreName(this.getStoreName(item.getStoreId()));
                    });
                }
            }else if (MageViewRangeEnum.COMPANY_ALL.value.equals(mageViewRangeEnum.value)){
                total = orderRefundDalMapper.countMerchantOrderRefund(orderRefundListCondition);
                if (total > 0){
                    orderRefundQueryListDTOList = orderRefundDalMapper.searchMerchantOrderRefundList(orderRefundListCondition);
                    orderRefundQueryListDTOList.forEach(item->{
                        item.setStaffName(this.getStaffName(item.getStaffId()));
                        item.setStoreName(this.getStoreName(item.getStoreId()));

                    });
                }
            }else {
                total = orderRefundDalMapper.countMerchantOrderRefund(orderRefundListCondition);
                if (total > 0){
                    orderRefundQueryListDTOList = orderRefundDalMapper.searchMerchantOrderRefundList(orderRefundListCondition);
                    orderRefundQueryListDTOList.forEach(item->{
                        item.setStaffName(this.getStaffName(item.getStaffId()));
                    });
                }
            }
        }else {
            // ISV rows get agent, sub-agent and merchant names, up to three lookups per row.
            if (SystemLevelEnum.ISV.value.equals(loginStaffDTO.getSystemLevel())){
                total = orderRefundDalMapper.countBcrmOrderRefundByIsv(condition);
                if (total > 0) {
                    orderRefundQueryListDTOList = orderRefundDalMapper.searchBcrmOrderRefundListByIsv(condition);
                    orderRefundQueryListDTOList.forEach(item->{
                        item.setAgentName(this.getAgentName(item.getAgentId()));
                        item.setSubAgentName(this.getSubAgentName(item.getSubAgentId()));
                        item.setMerchantName(this.getMerchantName(item.getMerchantId()));
                    });
                }
            }else if (MageViewRangeEnum.SELF_ALL.value.equals(mageViewRangeEnum.value)){
                total = orderRefundDalMapper.countBcrmOrderRefundByAgentGeneralStaff(condition);
                if (total > 0){
                    orderRefundQueryListDTOList = orderRefundDalMapper.searchBcrmOrderRefundListByAgentGeneralStaff(condition);
                    orderRefundQueryListDTOList.forEach(item->{
                        item.setSubAgentName(this.getSubAgentName(item.getSubAgentId()));
                        item.setMerchantName(this.getMerchantName(item.getMerchantId()));
                    });
                }
            }else if (MageViewRangeEnum.SELF.value.equals(mageViewRangeEnum.value)){
                total = orderRefundDalMapper.countBcrmOrderRefundBySubagentStaff(condition);
                if (total > 0){
                    orderRefundQueryListDTOList = orderRefundDalMapper.searchBcrmOrderRefundListBySubagentStaff(condition);
                    orderRefundQueryListDTOList.forEach(item->{
                        item.setMerchantName(this.getMerchantName(item.getMerchantId()));
                    });
                }
            }else if (MageViewRangeEnum.COMPANY_ALL.value.equals(mageViewRangeEnum.value)){
                total = orderRefundDalMapper.countBcrmOrderRefund(condition);
                if (total > 0){
                    orderRefundQueryListDTOList = orderRefundDalMapper.searchBcrmOrderRefundList(condition);
                    orderRefundQueryListDTOList.forEach(item->{
                        item.setSubAgentName(this.getSubAgentName(item.getSubAgentId()));
                        item.setMerchantName(this.getMerchantName(item.getMerchantId()));
                    });
                }
            }else {
                total = orderRefundDalMapper.countBcrmOrderRefund(condition);
                if (total > 0){
                    orderRefundQueryListDTOList = orderRefundDalMapper.searchBcrmOrderRefundList(condition);
                    orderRefundQueryListDTOList.forEach(item->{
                        item.setMerchantName(this.getMerchantName(item.getMerchantId()));
                    });
                }
            }
        }
        return new OrderRefundListDTO(orderRefundQueryListDTOList, total);
    }

    /**
     * Looks up merchant-side payments by an indexed order number, with no date validation. Unlike
     * the list searches, the count and list queries both always run, and neither platform nor
     * system level is checked, so only the SELF_ALL view range picks the general-staff variant.
     * Both branches fill staff and store names.
     */
    @Override
    public PageResponse<OrderPayQueryListDTO> searchOrderPayListByIndexOrderNumber(OrderPayListByIndexOrderNumberCondition condition) {
        OrderPayListByIndexOrderNumberCondition orderPayCondition = (OrderPayListByIndexOrderNumberCondition) this.range(condition);
        MageViewRangeEnum mageViewRangeEnum = StaffThreadLocalUtils.getViewRange();
        int total;
        List<OrderPayQueryListDTO> orderPayList;
        if (MageViewRangeEnum.SELF_ALL.value.equals(mageViewRangeEnum.value)){
            total = orderPayDalMapper.countMerchantOrderPayListByIndexOrderNumberByGeneralStaff(orderPayCondition);
            orderPayList = orderPayDalMapper.searchMerchantOrderPayListByIndexOrderNumberByGeneralStaff(orderPayCondition);
            // The emptiness check covers a null or empty result before enrichment; the list is
            // returned unchanged either way.
            if (!CollectionUtils.isEmpty(orderPayList)){
                orderPayList.forEach(item -> {
                    item.setStaffName(this.getStaffName(item.getStaffId()));
                    item.setStoreName(this.getStoreName(item.getStoreId()));
                });
            }
        }else {
            total = orderPayDalMapper.countMerchantOrderPayListByIndexOrderNumber(orderPayCondition);
            orderPayList = orderPayDalMapper.searchMerchantOrderPayListByIndexOrderNumber(orderPayCondition);
            if (!CollectionUtils.isEmpty(orderPayList)){
                orderPayList.forEach(item->{
                    item.setStaffName(this.getStaffName(item.getStaffId()));
                    item.setStoreName(this.getStoreName(item.getStoreId()));
                });
            }
        }
        // PageResponse takes the total first, then the rows.
        return new PageResponse<>(total, orderPayList);
    }

    /**
     * Refund counterpart of the index-number search: two branches keyed only by the SELF_ALL view
     * range, both queries always run, and staff and store names filled on every row.
     */
    @Override
    public PageResponse<OrderRefundQueryListDTO> searchOrderRefundListByIndexRefundNumber(RefundListByIndexRefundNumberCondition condition) {
        RefundListByIndexRefundNumberCondition refundCondition = (RefundListByIndexRefundNumberCondition) this.range(condition);
        MageViewRangeEnum mageViewRangeEnum = StaffThreadLocalUtils.getViewRange();
        int total;
        List<OrderRefundQueryListDTO> orderRefundList;
        if (MageViewRangeEnum.SELF_ALL.value.equals(mageViewRangeEnum.value)){
            total = orderRefundDalMapper.countMerchantOrderRefundListByIndexOrderNumberByGeneralStaff(refundCondition);
            orderRefundList = orderRefundDalMapper.searchMerchantOrderRefundListByIndexRefundNumberByGeneralStaff(refundCondition);
            if (!CollectionUtils.isEmpty(orderRefundList)){
                orderRefundList.forEach(item->{
                    item.setStaffName(this.getStaffName(item.getStaffId()));
                    item.setStoreName(this.getStoreName(item.getStoreId()));
                });
            }
        }else {
            total = orderRefundDalMapper.countMerchantOrderRefundListByIndexRefundNumber(refundCondition);
            orderRefundList = orderRefundDalMapper.searchMerchantOrderRefundListByIndexRefundNumber(refundCondition);
            if (!CollectionUtils.isEmpty(orderRefundList)){
                orderRefundList.forEach(item -> {
                    item.setStaffName(this.getStaffName(item.getStaffId()));
                    item.setStoreName(this.getStoreName(item.getStoreId()));
                });
            }
        }
        return new PageResponse<>(total, orderRefundList);
    }

    /**
     * Streams all matching payments as a CSV attachment. After the date check and scoping, it
     * writes seven shared header cells, then a tail chosen by system level and view range, counts
     * matching rows and fetches them in pages of 50000. Each row is the shared cells from
     * setOrderPayDownload, the role cells and the create time. An IOException is only logged.
     */
    @Override
    public void orderPayDownload(OrderPayListDownloadCondition condition, HttpServletResponse response) {
        verifyTime(condition.getStartTime(),condition.getEndTime());
        OrderPayListDownloadCondition orderPayListCondition = (OrderPayListDownloadCondition) this.range(condition);
        LoginStaffDTO loginStaffDTO = StaffThreadLocalUtils.getLoginStaffDTO();
        MageViewRangeEnum mageViewRangeEnum = StaffThreadLocalUtils.getViewRange();
        // The writer encodes in GBK, so every cell, header labels included, reaches the client as
        // GBK bytes. The resources close in reverse order, bw first, so buffered text passes
        // through the encoder before the stream closes.
        try (OutputStream out = response.getOutputStream();
             OutputStreamWriter osw = new OutputStreamWriter(out, "GBK");
             BufferedWriter bw = new BufferedWriter(osw);) {
            String fileName = "订单流水";
            // URL-encoding the name as UTF-8 lets its non-ASCII characters be carried in the
            // header value.
            fileName = URLEncoder.encode(fileName, "UTF-8");
            response.setHeader("Content-Type", "application/force-download");
            response.setHeader("Content-disposition", String.format("attachment; filename=\"%s.csv\"", fileName));
            response.setContentType("application/csv;charset=utf-8");
            // These seven cells must stay in the order setOrderPayDownload writes them for each
            // row; each ends with a comma so the role-specific columns follow directly.
            bw.append("订单号").append(",");
            bw.append("订单状态").append(",");
            bw.append("退款状态").append(",");
            bw.append("订单金额").append(",");
            bw.append("支付方式").append(",");
            bw.append("支付终端").append(",");
            bw.append("支付模式").append(",");
            // The pattern has a space on each side, so every create-time cell carries those
            // spaces; the formatter is local to this call and not shared across threads.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(" yyyy.MM.dd HH:mm:ss ");
            // pageNum counts batches; what goes into the condition is pageNum*pageSizes, a row
            // offset.
            int pageNum = 0;
            // Example: 120000 matching rows run three batches at offsets 0, 50000 and 100000,
            // while count falls from 120000 to 70000 to 20000, then to -30000, which ends the
            // loop.
            int pageSizes = 50000;
            orderPayListCondition.setPageSizes(pageSizes);
            int count;
            // Here the system level, not the platform, chooses the columns and queries; sub-agent
            // level and any other level fall into the final else, which has the merchant name
            // only.
            if (SystemLevelEnum.MERCHANT.value.equals(loginStaffDTO.getSystemLevel())){
                if (MageViewRangeEnum.SELF_ALL.value.equals(mageViewRangeEnum.value)){
                    // Header tail for merchant level: cashier, store, create time, then a carriage
                    // return ends the header row; data rows also end with \r alone.
                    bw.append(CASHIER).append(",");
                    bw.append(STORE).append(",");
                    bw.append(CREATE_TIME);
                    bw.append("\r");
                    // A count of zero or less skips the loop, leaving a file with only the header
                    // row.
                    count = orderPayDalMapper.countMerchantOrderPayDownloadByGeneralStaff(orderPayListCondition);
                    while (count > 0){
                        // The offset is set before each search so the mapper reads the next slice;
                        // setting it after the search would fetch the first slice twice.
                        orderPayListCondition.setPageNum(pageNum*pageSizes);
                        List<OrderPayDownloadDTO> merchantOrderPayDownloadByGeneralStaff = orderPayDalMapper.searchMerchantOrderPayDownloadByGeneralStaff(orderPayListCondition);
                        // count drops by a full page whatever the batch size returned, so for a
                        // positive count the loop runs ceil(count/50000) times.
                        count-=pageSizes;
                        pageNum++;
                        // Each row writes as many cells as the header: seven shared cells, staff
                        // name, store name and create time. The names come from the query result,
                        // with no service lookups in this loop.
                        for (OrderPayDownloadDTO data : merchantOrderPayDownloadByGeneralStaff) {
                            this.setOrderPayDownload(bw,data);
                            bw.append(CSVUtils.csvCell(data.getStaffName())).append(",");
                            bw.append(CSVUtils.csvCell(data.getStoreName())).append(",");
                            bw.append(simpleDateFormat.format(data.getCreateTime())).append("\r");
                        }
                        // Flushing after every batch sends its rows to the client before the next
                        // query runs, so the file streams while later pages load; bw.flush also
                        // flushes osw beneath it.
                        osw.flush();
                        bw.flush();
                        out.flush();
                    }
                }else {
                    // Merchant staff under any other view range get the same columns through the
                    // merchant download queries without the general-staff variant.
                    bw.append(CASHIER).append(",");
                    bw.append(STORE).append(",");
                    bw.append(CREATE_TIME);
                    bw.append("\r");
                    count = orderPayDalMapper.countMerchantOrderPayDownload(orderPayListCondition);
                    while (count > 0){
                        orderPayListCondition.setPageNum(pageNum*pageSizes);
                        List<OrderPayDownloadDTO> merchantOrderPayDownloadList = orderPayDalMapper.searchMerchantOrderPayDownload(orderPayListCondition);
                        count-=pageSizes;
                        pageNum++;
                        for (OrderPayDownloadDTO data : merchantOrderPayDownloadList) {
                            this.setOrderPayDownload(bw,data);
                            bw.append(CSVUtils.csvCell(data.getStaffName())).append(",");
                            bw.append(CSVUtils.csvCell(data.getStoreName())).append(",");
                            bw.append(simpleDateFormat.format(data.getCreateTime())).append("\r");
                        }
                        osw.flush();
                        bw.flush();
                        out.flush();
                    }
                }
            }else if (SystemLevelEnum.STORE.value.equals(loginStaffDTO.getSystemLevel())){
                // Store level has no store column; range has already narrowed the query to the
                // caller's store, or to the caller's own staff id under SELF.
                bw.append(CASHIER).append(",");
                bw.append(CREATE_TIME);
                bw.append("\r");
                // Store level reuses the merchant download queries, with the scoping carried
                // entirely by the condition.
                count = orderPayDalMapper.countMerchantOrderPayDownload(orderPayListCondition);
                while (count > 0){
                    orderPayListCondition.setPageNum(pageNum*pageSizes);
                    List<OrderPayDownloadDTO> merchantOrderPayDownloadList = orderPayDalMapper.searchMerchantOrderPayDownload(orderPayListCondition);
                    count-=pageSizes;
                    pageNum++;
                    for (OrderPayDownloadDTO data : merchantOrderPayDownloadList) {
                        this.setOrderPayDownload(bw,data);
                        bw.append(CSVUtils.csvCell(data.getStaffName())).append(",");
                        bw.append(simpleDateFormat.format(data.getCreateTime())).append("\r");
                    }
                    osw.flush();
                    bw.flush();
                    out.flush();
                }
            }else if (SystemLevelEnum.AGENT.value.equals(loginStaffDTO.getSystemLevel())){
                // Agent level with SELF_ALL uses the general-staff queries, which run with both
                // the agent id and the caller's staff id from range.
                if (MageViewRangeEnum.SELF_ALL.value.equals(mageViewRangeEnum.value)){
                    // Agent exports show sub-agent and merchant names taken straight from the
                    // download rows.
                    bw.append(SUBAGENT).append(",");
                    bw.append(MERCHANT).append(",");
                    bw.append(CREATE_TIME);
                    bw.append("\r");
                    count = orderPayDalMapper.countBcrmOrderPayDownloadByGeneralStaff(orderPayListCondition);
                    while (count > 0){
                        orderPayListCondition.setPageNum(pageNum*pageSizes);
                        List<OrderPayDownloadDTO> bcrmOrderPayDownloadByGeneralStaff = orderPayDalMapper.searchBcrmOrderPayDownloadByGeneralStaff(orderPayListCondition);
                        count-=pageSizes;
                        pageNum++;
                        for (OrderPayDownloadDTO data : bcrmOrderPayDownloadByGeneralStaff) {
                            this.setOrderPayDownload(bw,data);
                            bw.append(CSVUtils.csvCell(data.getSubAgentName())).append(",");
                            bw.append(CSVUtils.csvCell(data.getMerchantName())).append(",");
                            bw.append(simpleDateFormat.format(data.getCreateTime())).append("\r");
                        }
                        osw.flush();
                        bw.flush();
                        out.flush();
                    }
                }else {
                    bw.append(SUBAGENT).append(",");
                    bw.append(MERCHANT).append(",");
                    bw.append(CREATE_TIME);
                    bw.append("\r");
                    // Other agent view ranges run the plain back-office download queries, scoped
                    // by the agent id alone.
                    count = orderPayDalMapper.countBcrmOrderPayDownload(orderPayListCondition);
                    while (count > 0){
                        orderPayListCondition.setPageNum(pageNum*pageSizes);
                        List<OrderPayDownloadDTO> bcrmOrderPayDownloadByGeneralStaff = orderPayDalMapper.searchBcrmOrderPayDownload(orderPayListCondition);
                        count-=pageSizes;
                        pageNum++;
                        for (OrderPayDownloadDTO data : bcrmOrderPayDownloadByGeneralStaff) {
                            this.setOrderPayDownload(bw,data);
                            bw.append(CSVUtils.csvCell(data.getSubAgentName())).append(",");
                            bw.append(CSVUtils.csvCell(data.getMerchantName())).append(",");
                            bw.append(simpleDateFormat.format(data.getCreateTime())).append("\r");
                        }
                        osw.flush();
                        bw.flush();
                        out.flush();
                    }
                }
            }else if (SystemLevelEnum.ISV.value.equals(loginStaffDTO.getSystemLevel())){
                // ISV exports add the agent column, giving three name columns before the create
                // time.
                bw.append(AGENT).append(",");
                bw.append(SUBAGENT).append(",");
                bw.append(MERCHANT).append(",");
                bw.append(CREATE_TIME);
                bw.append("\r");
                // ISV queries are bounded by the isvId range set, with no staff narrowing.
                count = orderPayDalMapper.countBcrmOrderPayDownloadByIsv(orderPayListCondition);
                while (count > 0){
                    orderPayListCondition.setPageNum(pageNum*pageSizes);
                    List<OrderPayDownloadDTO> bcrmOrderPayDownloadByGeneralStaff = orderPayDalMapper.searchBcrmOrderPayDownloadByIsv(orderPayListCondition);
                    count-=pageSizes;
                    pageNum++;
                    for (OrderPayDownloadDTO data : bcrmOrderPayDownloadByGeneralStaff) {
                        this.setOrderPayDownload(bw,data);
                        bw.append(CSVUtils.csvCell(data.getAgentName())).append(",");
                        bw.append(CSVUtils.csvCell(data.getSubAgentName())).append(",");
                        bw.append(CSVUtils.csvCell(data.getMerchantName())).append(",");
                        bw.append(simpleDateFormat.format(data.getCreateTime())).append("\r");
                    }
                    osw.flush();
                    bw.flush();
                    out.flush();
                }
            }else {
                // Fallback for sub-agent and any other level: a merchant column only, using the
                // plain back-office queries with whatever ids range set, such as the sub-agent id
                // and, under SELF, the staff id.
                bw.append(MERCHANT).append(",");
                bw.append(CREATE_TIME);
                bw.append("\r");
                count = orderPayDalMapper.countBcrmOrderPayDownload(orderPayListCondition);
                while (count > 0){
                    orderPayListCondition.setPageNum(pageNum*pageSizes);
                    List<OrderPayDownloadDTO> bcrmOrderPayDownload = orderPayDalMapper.searchBcrmOrderPayDownload(orderPayListCondition);
                    count-=pageSizes;
                    pageNum++;
                    for (OrderPayDownloadDTO data : bcrmOrderPayDownload) {
                        this.setOrderPayDownload(bw,data);
                        bw.append(CSVUtils.csvCell(data.getMerchantName())).append(",");
                        bw.append(simpleDateFormat.format(data.getCreateTime())).append("\r");
                    }
                    osw.flush();
                    bw.flush();
                    out.flush();
                }
            }
        } catch (IOException e) {
            // A write failure ends the export here; the response may already hold a partial file,
            // and the caller gets no exception.
            log.error("context:{}", e);
        }
    }


    /**
     * Refund export with the same structure as orderPayDownload: seven shared header cells, a
     * role-specific tail, counted batches of 50000 rows and a flush after each batch. The staff
     * column is headed STAFF rather than CASHIER, and agent-level SELF_ALL uses the
     * agent-general-staff mapper methods.
     */
    @Override
    public void orderRefundDownload(OrderRefundListDownloadCondition condition, HttpServletResponse response){
        verifyTime(condition.getStartTime(),condition.getEndTime());
        OrderRefundListDownloadCondition orderRefundListCondition = (OrderRefundListDownloadCondition) this.range(condition);
        LoginStaffDTO loginStaffDTO = StaffThreadLocalUtils.getLoginStaffDTO();
        MageViewRangeEnum mageViewRangeEnum = StaffThreadLocalUtils.getViewRange();
        try (OutputStream out = response.getOutputStream();
             OutputStreamWriter osw = new OutputStreamWriter(out, "GBK");
             BufferedWriter bw = new BufferedWriter(osw);) {
            // The attachment name is URL-encoded as UTF-8 before going into the header, as in the
            // payment export.
            String fileName = "退款流水";
            fileName = URLEncoder.encode(fileName, "UTF-8");
            response.setHeader("Content-Type", "application/force-download");
            response.setHeader("Content-disposition", String.format("attachment; filename=\"%s.csv\"", fileName));
            response.setContentType("application/csv;charset=utf-8");
            // Seven cells in the order setOrderRefundDownload writes them: refund number, order
            // number, status, amount, order amount, pay entry and terminal.
            bw.append("退款单号").append(",");
            bw.append("原订单号").append(",");
            bw.append("退款单状态").append(",");
            bw.append("退款金额").append(",");
            bw.append("原订单金额").append(",");
            bw.append("退款方式").append(",");
            bw.append("退款终端").append(",");
            // Same space-padded pattern as the payment export, local to this call.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(" yyyy.MM.dd HH:mm:ss ");
            // Offsets follow the same rule: the third batch, with pageNum 2, starts at row 100000.
            int pageNum = 0;
            int pageSizes = 50000;
            orderRefundListCondition.setPageSizes(pageSizes);
            int count;
            // Merchant level gets staff and store columns; SELF_ALL picks the general-staff
            // queries that carry the caller's staff id.
            if (SystemLevelEnum.MERCHANT.value.equals(loginStaffDTO.getSystemLevel())){
                if (MageViewRangeEnum.SELF_ALL.value.equals(mageViewRangeEnum.value)){
                    bw.append(STAFF).append(",");
                    bw.append(STORE).append(",");
                    bw.append(CREATE_TIME);
                    bw.append("\r");
                    count = orderRefundDalMapper.countMerchantOrderRefundDownloadByGeneralStaff(orderRefundListCondition);
                    while (count > 0){
                        orderRefundListCondition.setPageNum(pageNum*pageSizes);
                        List<OrderRefundDownloadDTO> merchantOrderRefundDownloadByGeneralStaffList = orderRefundDalMapper.searchMerchantOrderRefundDownloadByGeneralStaff(orderRefundListCondition);
                        count-=pageSizes;
                        pageNum++;
                        // Row cells: seven shared refund cells, staff name, store name, then the
                        // create time and \r.
                        for (OrderRefundDownloadDTO data : merchantOrderRefundDownloadByGeneralStaffList) {
                            this.setOrderRefundDownload(bw,data);
                            bw.append(CSVUtils.csvCell(data.getStaffName())).append(",");
                            bw.append(CSVUtils.csvCell(data.getStoreName())).append(",");
                            bw.append(simpleDateFormat.format(data.getCreateTime())).append("\r");
                        }
                        osw.flush();
                        bw.flush();
                        out.flush();
                    }
                }else {
                    // Other merchant view ranges write the same header tail against the plain
                    // merchant refund queries.
                    bw.append(STAFF).append(",");
                    bw.append(STORE).append(",");
                    bw.append(CREATE_TIME);
                    bw.append("\r");
                    count = orderRefundDalMapper.countMerchantOrderRefundDownload(orderRefundListCondition);
                    while (count > 0){
                        orderRefundListCondition.setPageNum(pageNum*pageSizes);
                        List<OrderRefundDownloadDTO> merchantOrderRefundDownloadList = orderRefundDalMapper.searchMerchantOrderRefundDownload(orderRefundListCondition);
                        count-=pageSizes;
                        pageNum++;
                        for (OrderRefundDownloadDTO data : merchantOrderRefundDownloadList) {
                            this.setOrderRefundDownload(bw,data);
                            bw.append(CSVUtils.csvCell(data.getStaffName())).append(",");
                            bw.append(CSVUtils.csvCell(data.getStoreName())).append(",");
                            bw.append(simpleDateFormat.format(data.getCreateTime())).append("\r");
                        }
                        osw.flush();
                        bw.flush();
                        out.flush();
                    }
                }
            }else if (SystemLevelEnum.STORE.value.equals(loginStaffDTO.getSystemLevel())){
                // Store level drops the store column and reuses the merchant refund queries,
                // relying on the store or staff id range set.
                bw.append(STAFF).append(",");
                bw.append(CREATE_TIME);
                bw.append("\r");
                count = orderRefundDalMapper.countMerchantOrderRefundDownload(orderRefundListCondition);
                while (count > 0){
                    orderRefundListCondition.setPageNum(pageNum*pageSizes);
                    List<OrderRefundDownloadDTO> merchantOrderRefundDownloadList = orderRefundDalMapper.searchMerchantOrderRefundDownload(orderRefundListCondition);
                    count-=pageSizes;
                    pageNum++;
                    for (OrderRefundDownloadDTO data : merchantOrderRefundDownloadList) {
                        this.setOrderRefundDownload(bw,data);
                        bw.append(CSVUtils.csvCell(data.getStaffName())).append(",");
                        bw.append(simpleDateFormat.format(data.getCreateTime())).append("\r");
                    }
                    osw.flush();
                    bw.flush();
                    out.flush();
                }
            }else if (SystemLevelEnum.AGENT.value.equals(loginStaffDTO.getSystemLevel())){
                // Agent-level SELF_ALL uses the agent-general-staff refund methods with both the
                // agent and staff ids.
                if (MageViewRangeEnum.SELF_ALL.value.equals(mageViewRangeEnum.value)){
                    bw.append(SUBAGENT).append(",");
                    bw.append(MERCHANT).append(",");
                    bw.append(CREATE_TIME);
                    bw.append("\r");
                    count = orderRefundDalMapper.countBcrmOrderRefundDownloadByAgentGeneralStaff(orderRefundListCondition);
                    while (count > 0){
                        orderRefundListCondition.setPageNum(pageNum*pageSizes);
                        List<OrderRefundDownloadDTO> bcrmOrderRefundDownloadByGeneralStaffList = orderRefundDalMapper.searchBcrmOrderRefundDownloadByAgentGeneralStaff(orderRefundListCondition);
                        count-=pageSizes;
                        pageNum++;
                        for (OrderRefundDownloadDTO data : bcrmOrderRefundDownloadByGeneralStaffList) {
                            this.setOrderRefundDownload(bw,data);
                            bw.append(CSVUtils.csvCell(data.getSubAgentName())).append(",");
                            bw.append(CSVUtils.csvCell(data.getMerchantName())).append(",");
                            bw.append(simpleDateFormat.format(data.getCreateTime())).append("\r");
                        }
                        osw.flush();
                        bw.flush();
                        out.flush();
                    }
                }else {
                    // Other agent view ranges use the plain back-office refund queries, scoped by
                    // the agent id alone.
                    bw.append(SUBAGENT).append(",");
                    bw.append(MERCHANT).append(",");
                    bw.append(CREATE_TIME);
                    bw.append("\r");
                    count = orderRefundDalMapper.countBcrmOrderRefundDownload(orderRefundListCondition);
                    while (count > 0){
                        orderRefundListCondition.setPageNum(pageNum*pageSizes);
                        List<OrderRefundDownloadDTO> bcrmOrderRefundDownloadList = orderRefundDalMapper.searchBcrmOrderRefundDownload(orderRefundListCondition);
                        count-=pageSizes;
                        pageNum++;
                        for (OrderRefundDownloadDTO data : bcrmOrderRefundDownloadList) {
                            this.setOrderRefundDownload(bw,data);
                            bw.append(CSVUtils.csvCell(data.getSubAgentName())).append(",");
                            bw.append(CSVUtils.csvCell(data.getMerchantName())).append(",");
                            bw.append(simpleDateFormat.format(data.getCreateTime())).append("\r");
                        }
                        osw.flush();
                        bw.flush();
                        out.flush();
                    }
                }
            }else if (SystemLevelEnum.ISV.value.equals(loginStaffDTO.getSystemLevel())){
                // ISV refund exports add the agent column ahead of sub-agent and merchant.
                bw.append(AGENT).append(",");
                bw.append(SUBAGENT).append(",");
                bw.append(MERCHANT).append(",");
                bw.append(CREATE_TIME);
                bw.append("\r");
                count = orderRefundDalMapper.countBcrmOrderRefundDownloadByIsv(orderRefundListCondition);
                while (count > 0){
                    orderRefundListCondition.setPageNum(pageNum*pageSizes);
                    List<OrderRefundDownloadDTO> bcrmOrderRefundDownloadList = orderRefundDalMapper.searchBcrmOrderRefundDownloadByIsv(orderRefundListCondition);
                    count-=pageSizes;
                    pageNum++;
                    for (OrderRefundDownloadDTO data : bcrmOrderRefundDownloadList) {
                        this.setOrderRefundDownload(bw,data);
                        bw.append(CSVUtils.csvCell(data.getAgentName())).append(",");
                        bw.append(CSVUtils.csvCell(data.getSubAgentName())).append(",");
                        bw.append(CSVUtils.csvCell(data.getMerchantName())).append(",");
                        bw.append(simpleDateFormat.format(data.getCreateTime())).append("\r");
                    }
                    osw.flush();
                    bw.flush();
                    out.flush();
                }
            }else {
                // Fallback for sub-agent and other levels: merchant column only, scoped by
                // whatever ids range set.
                bw.append(MERCHANT).append(",");
                bw.append(CREATE_TIME);
                bw.append("\r");
                count = orderRefundDalMapper.countBcrmOrderRefundDownload(orderRefundListCondition);
                while (count > 0){
                    orderRefundListCondition.setPageNum(pageNum*pageSizes);
                    List<OrderRefundDownloadDTO> bcrmOrderRefundDownloadList = orderRefundDalMapper.searchBcrmOrderRefundDownload(orderRefundListCondition);
                    count-=pageSizes;
                    pageNum++;
                    for (OrderRefundDownloadDTO data : bcrmOrderRefundDownloadList) {
                        this.setOrderRefundDownload(bw,data);
                        bw.append(CSVUtils.csvCell(data.getMerchantName())).append(",");
                        bw.append(simpleDateFormat.format(data.getCreateTime())).append("\r");
                    }
                    osw.flush();
                    bw.flush();
                    out.flush();
                }
            }
        } catch (IOException e) {
            // Same handling as the payment export: the error is logged and any partial file stays
            // as sent.
            log.error("context:{}", e);
        }
    }


    /**
     * 数据范围
     * @param condition 条件
     * @return
     */
    private BaseCondition range(BaseCondition condition){
        // Scopes the condition in place by the caller's system level and returns the same object.
        // Example: an agent-level caller with SELF_ALL gets agentId and staffId set; with any
        // other range only agentId. A level matching none of the five branches leaves the
        // condition unchanged.
        LoginStaffDTO loginStaffDTO = StaffThreadLocalUtils.getLoginStaffDTO();
        MageViewRangeEnum mageViewRangeEnum = StaffThreadLocalUtils.getViewRange();
        // ISV level sets only isvId, with no staff narrowing under any view range.
        if (SystemLevelEnum.ISV.value.equals(loginStaffDTO.getSystemLevel())) {
            condition.setIsvId(loginStaffDTO.getIsvId());
        }else if (SystemLevelEnum.AGENT.value.equals(loginStaffDTO.getSystemLevel())){
            condition.setAgentId(loginStaffDTO.getAgentId());
            // For agent and merchant levels, SELF_ALL is what narrows to the caller's own staff
            // id.
            if (MageViewRangeEnum.SELF_ALL.value.equals(mageViewRangeEnum.value)){
                condition.setStaffId(loginStaffDTO.getStaffId());
            }
        }else if (SystemLevelEnum.SUB_AGENT.value.equals(loginStaffDTO.getSystemLevel())){
            condition.setSubAgentId(loginStaffDTO.getSubAgentId());
            // For sub-agent and store levels the narrowing range is SELF instead.
            if (MageViewRangeEnum.SELF.value.equals(mageViewRangeEnum.value)){
                condition.setStaffId(loginStaffDTO.getStaffId());
            }
        }else if (SystemLevelEnum.MERCHANT.value.equals(loginStaffDTO.getSystemLevel())){
            condition.setMerchantId(loginStaffDTO.getMerchantId());
            if (MageViewRangeEnum.SELF_ALL.value.equals(mageViewRangeEnum.value)){
                condition.setStaffId(loginStaffDTO.getStaffId());
            }
        }else if (SystemLevelEnum.STORE.value.equals(loginStaffDTO.getSystemLevel())){
            // Store level always sets merchantId, then either staffId under SELF or storeId
            // otherwise, never both.
            condition.setMerchantId(loginStaffDTO.getMerchantId());
            if (MageViewRangeEnum.SELF.value.equals(mageViewRangeEnum.value)){
                condition.setStaffId(loginStaffDTO.getStaffId());
            }else {
                condition.setStoreId(loginStaffDTO.getStoreId());
            }
        }
        // Callers cast the result back to their own subtype; this works because the argument
        // itself is returned.
        return condition;
    }

    /**
     * 获取公司名称
     * @param companyId 公司ID
     * @return
     */
    private String getCompanyName(Long companyId){
        // Every name helper except getStaffName ends here, passing a company id taken from a
        // fetched record; the company's name is returned as stored.
        AutoCompany company = companyService.get(companyId);
        return company.getName();
    }

    /**
     * 验证时间
     * @param startTime 开始时间
     * @param endTime 结束时间
     */
    private void verifyTime(Date startTime, Date endTime){
        // Both bounds are required; either one null throws before any comparison, so the later
        // calls never see null.
        if (!(ObjectUtils.notEqual(startTime,null) && ObjectUtils.notEqual(endTime,null))){
            throw new BaseException("查询时间不能为空");
        }
        // Equal start and end pass, since after is strict.
        if (startTime.after(endTime)){
            throw new BaseException("起始时间不能大于结束时间");
        }
        // Three calendar months are subtracted from the end, and a start strictly before that
        // result throws, so a start exactly three months before the end is accepted. Calendar.add
        // clamps the day when the earlier month is shorter, so day 31 moving into a 30-day month
        // becomes day 30.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(endTime);
        calendar.add(Calendar.MONTH, -3);//3个月前的日期
        Date date = calendar.getTime();
        Boolean time = startTime.before(date);
        if (time){
            throw new BaseException("查询时间差不能大于三个月");
        }
        // The start moved forward one year must not fall before now: a start 13 months ago fails
        // and one 11 months ago passes, whatever the end time.
        Boolean yearTime = DateUtils.addYears(startTime, 1).before(new Date());
        if (yearTime){
            throw new BaseException("查询时间不能超过当前时间一年");
        }
    }

    /**
     * 根据员工ID获取员工名称
     * @param staffId 员工ID
     * @return
     */
    private String getStaffName(Long staffId){
        // -1 and null both mean no staff and yield null without a lookup; any other id is fetched
        // and its own name returned.
        if(ObjectUtils.notEqual(staffId,-1L) && ObjectUtils.notEqual(staffId,null)) {
            AutoStaff staff = staffService.get(staffId);
            return staff.getName();
        }
        return null;
    }

    /**
     * 根据门店ID获取门店名称
     * @param storeId 门店ID
     * @return
     */
    private String getStoreName(Long storeId){
        // A store id resolves in two steps, store to company id and company to name, so the store
        // column shows the store's company name; -1 or null gives null.
        if(ObjectUtils.notEqual(storeId, -1L) && ObjectUtils.notEqual(storeId,null)) {
            AutoStore store = storeService.get(storeId);
            return getCompanyName(store.getCompanyId());
        }
        return null;
    }

    /**
     * 根据商家获取商家名称
     * @param merchantId 商家ID
     * @return
     */
    private String getMerchantName(Long merchantId){
        // Merchant ids resolve the same two-step way, ending in the merchant's company name; -1 or
        // null gives null.
        if (ObjectUtils.notEqual(merchantId,-1L) && ObjectUtils.notEqual(merchantId,null)) {
            AutoMerchant merchant = merchantService.get(merchantId);
            return getCompanyName(merchant.getCompanyId());
        }
        return null;
    }

    /**
     * 根据经销商获取经销商名称
     * @param agentId 经销商ID
     * @return
     */
    private String getAgentName(Long agentId){
        // Agent ids resolve through the agent record's company id; -1 or null gives null without a
        // lookup.
        if (ObjectUtils.notEqual(agentId,-1L) && ObjectUtils.notEqual(agentId,null)) {
            AutoAgent agent = agentService.get(agentId);
            return getCompanyName(agent.getCompanyId());
        }
        return null;
    }

    /**
     * 根据分销商获取分销商名称
     * @param subAgentId 分销商ID
     * @return
     */
    private String getSubAgentName(Long subAgentId){
        // The sub-agent service returns an AutoAgent, whose company id is resolved the same way as
        // for agents.
        if (ObjectUtils.notEqual(subAgentId,-1L) && ObjectUtils.notEqual(subAgentId,null)) {
            AutoAgent subAgnet = subAgentService.get(subAgentId);
            return getCompanyName(subAgnet.getCompanyId());
        }
        return null;
    }


    /**
     * 交易流水下载
     * @param bw BufferedWriter类
     * @param data OrderPayDownloadDTO类
     * @return
     */
    private BufferedWriter setOrderPayDownload(BufferedWriter bw, OrderPayDownloadDTO data){
        // Writes the seven shared payment cells in header order, each followed by a comma, and
        // returns the same writer so the caller appends the role cells.
        try {
            // Tabs around the order number make spreadsheet programs keep it as text.
            bw.append("\t" + data.getOrderNumber() + "\t").append(",");
            // The pay status is required: its byte code is looked up directly and the enum's
            // display name written.
            bw.append(OrderPayStatusEnum.get(data.getOrderPayStatus().byteValue()).name).append(",");
            // A null refund status writes an empty cell; otherwise its byte code selects the enum
            // whose name is written.
            bw.append(ObjectUtils.notEqual(data.getOrderRefundStatus(),null) ? OrderPayRefundStatusEnum.get(data.getOrderRefundStatus().byteValue()).name : "").append(",");
            // The amount is tab-wrapped like the order number, and this cell is written for every
            // row.
            bw.append("\t" + data.getAmount().toString() + "\t").append(",");
            // Pay entry, terminal and pay type each write an empty cell when null; present values
            // are looked up by their byte form.
            bw.append(Objects.isNull(data.getPayEntry())?"":PayEntryEnum.get(data.getPayEntry().byteValue()).name).append(",");
            bw.append(Objects.isNull(data.getPayTerminal())?"":TerminalEnum.get(data.getPayTerminal().byteValue()).name).append(",");
            bw.append(Objects.isNull(data.getPayType())?"":PayTypeEnum.get(data.getPayType().byteValue()).name).append(",");
        } catch (IOException e) {
            // An IOException is logged here and the writer still returned; the caller then goes on
            // appending the rest of the row.
            log.error("context:{}", e);
        }
        return bw;
    }

    /**
     * 退款流水下载
     * @param bw BufferedWriter类
     * @param data OrderRefundDownloadDTO类
     * @return
     */
    private BufferedWriter setOrderRefundDownload(BufferedWriter bw, OrderRefundDownloadDTO data){
        // Writes the seven shared refund cells in the order of the refund header, each with a
        // trailing comma; empty or null values give empty cells, except the status.
        try {
            // Refund and order numbers are tab-wrapped only when non-empty, so an empty value
            // leaves a bare comma.
            bw.append(StringUtils.isEmpty(data.getRefundNumber()) ? "": "\t" + data.getRefundNumber() + "\t").append(",");
            bw.append(StringUtils.isEmpty(data.getOrderNumber()) ? "": "\t" + data.getOrderNumber() + "\t").append(",");
            // The status byte code maps to the refund status enum, whose display name is written;
            // this cell has no empty fallback.
            bw.append(OrderRefundStatusEnum.get(data.getStatus().byteValue()).name).append(",");
            // Refund amount and original order amount are tab-wrapped when present and blank when
            // null.
            bw.append(Objects.isNull(data.getAmount()) ? "": "\t" + data.getAmount().toString() + "\t").append(",");
            bw.append(Objects.isNull(data.getOrderAmount()) ? "": "\t" + data.getOrderAmount().toString() + "\t").append(",");
            // Only pay entry and terminal follow; refunds have no pay type cell, keeping the row
            // at the seven cells the header names.
            bw.append(Objects.isNull(data.getPayEntry())?"":PayEntryEnum.get(data.getPayEntry().byteValue()).name).append(",");
            bw.append(Objects.isNull(data.getPayTerminal())?"":TerminalEnum.get(data.getPayTerminal().byteValue()).name).append(",");
        } catch (IOException e) {
            // Logged like the payment writer; the caller continues the row after a failure here.
            log.error("context:{}", e);
        }
        // The returned writer is the argument; callers ignore it and keep appending through their
        // own bw.
        return bw;
    }

}
