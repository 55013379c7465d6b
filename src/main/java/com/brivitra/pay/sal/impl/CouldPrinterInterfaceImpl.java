/*
 * Talks to a cloud printer HTTP service: addDevice registers a printer and send prints a payment
 * receipt for an order. Both build a request bean stamped with the current time in milliseconds,
 * the configured merchant number and an MD5 security code. They hand it to post, which flattens
 * the bean into form fields and posts to the base URL plus a fixed path. Before building the
 * request, send looks up company, cashier and QR code names through management services to compose
 * the receipt. Responses are only logged.
 */
package com.brivitra.pay.sal.impl;

import com.brivitra.config.sal.common.RequestUtils;
import com.brivitra.constant.PayEntryEnum;
import com.brivitra.constant.TerminalEnum;
import com.brivitra.management.CompanyService;
import com.brivitra.management.MerchantService;
import com.brivitra.management.StaffService;
import com.brivitra.management.StoreService;
import com.brivitra.management.dao.AutoQrcodeMapper;
import com.brivitra.management.dao.model.AutoCompany;
import com.brivitra.pay.dao.model.AutoOrderPayWithBLOBs;
import com.brivitra.pay.sal.CouldPrinterInterface;
import com.brivitra.pay.sal.request.CouldPrinterAddDeviceRequest;
import com.brivitra.pay.sal.request.CouldPrinterSendRequest;
import com.brivitra.pay.sal.util.GetCouldPrinterMsgUtils;

import java.util.Date;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cglib.beans.BeanMap;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.util.StringUtils;

@Service
public class CouldPrinterInterfaceImpl implements CouldPrinterInterface {

    private static final Logger log = LoggerFactory.getLogger(CouldPrinterInterfaceImpl.class);

    @Autowired
    private StoreService storeService;

    @Autowired
    private CompanyService companyService;

    @Autowired
    private MerchantService merchantService;

    @Autowired
    private StaffService staffService;

    @Autowired
    private AutoQrcodeMapper autoQrcodeMapper;

    @Autowired
    private RequestUtils requestUtils;

    /**
     * The base URL, merchant number and API key default to empty strings when the properties are
     * absent.
     */
    @Value("${could.printer.url:}")
    private String url;

    @Value("${could.printer.merchantNo:}")
    private String merchantNo;

    @Value("${could.printer.api-key:}")
    private String apiKey;

    private static final String ADD = "/apisc/adddev";
    private static final String SEND = "/apisc/sendMsg";

    @Override
    public void addDevice(String number) {
        // The device number fills both constructor arguments.
        CouldPrinterAddDeviceRequest request = new CouldPrinterAddDeviceRequest(number, number);
        request.setReqTime(String.valueOf(System.currentTimeMillis()));
        request.setMemberCode(merchantNo);
        // The MD5 hex digest covers merchant number, request time, API key and device number,
        // concatenated in this order, so reordering or changing any field changes the code.
        String securityCode = DigestUtils.md5Hex(merchantNo + request.getReqTime() + apiKey + number);
        request.setSecurityCode(securityCode);

        log.info("新增打印机请求：{}", request);
        String response = post(request, ADD);
        log.info("新增打印机响应：{}", response);
    }

    @Override
    public void send(String deviceNumber, AutoOrderPayWithBLOBs orderpay) {

        Long storeId = orderpay.getStoreId();
        // A store id of -1 (a QR code without a store) takes the merchant's company.
        Long companyId = storeId.equals(-1L) ? merchantService.get(orderpay.getMerchantId()).getCompanyId() : storeService.get(storeId).getCompanyId();

        AutoCompany company = companyService.get(companyId);
        // The company name heads the receipt via the seven-argument getMsg; the final amount line
        // reuses the same flag values.
        String msg0 = GetCouldPrinterMsgUtils.getMsg("1", "1", "1", "1", "0", "0", company.getName());
        String msg1 = GetCouldPrinterMsgUtils.getMsg("1", "0", "1", "1", "0", "0", "支付小票");
        String msg2 = GetCouldPrinterMsgUtils.getMsg("备注：  " + (StringUtils.isEmpty(orderpay.getNote()) ? "" : orderpay.getNote()));

        String msg4 = GetCouldPrinterMsgUtils.getMsg("订单号：" + orderpay.getOrderNumber());
        String msg5 = GetCouldPrinterMsgUtils.getMsg("创建时间：" + tranDate(orderpay.getCreateTime()));
        String msg6 = GetCouldPrinterMsgUtils.getMsg("支付时间：" + tranDate(orderpay.getEndTime()));
        String msg7 = "";
        // A staff id of -1 leaves the cashier line empty, so it drops out of the receipt.
        if (!orderpay.getStaffId().equals(-1L)) {
            msg7 = GetCouldPrinterMsgUtils.getMsg("收银员：  " + staffService.get(orderpay.getStaffId()).getName());
        }
        // The QR code name is read straight through its mapper by the order's QR code id.
        String msg8 = GetCouldPrinterMsgUtils.getMsg("二维码：  " + autoQrcodeMapper.selectByPrimaryKey(orderpay.getQrcodeId()).getName());

        String msg10 = GetCouldPrinterMsgUtils.getMsg("支付方式：" + PayEntryEnum.get(orderpay.getPayEntry().byteValue()).name);
        String msg11 = GetCouldPrinterMsgUtils.getMsg("支付终端：" + TerminalEnum.get(orderpay.getPayTerminal().byteValue()).name);
        // String.valueOf keeps the amount's scale, so 12.50 prints as "12.50", unlike the speaker
        // text.
        String msg12 = GetCouldPrinterMsgUtils.getMsg("订单金额：" + String.valueOf(orderpay.getAmount()));
        String msg13 = GetCouldPrinterMsgUtils.getMsg("顾客实付：");
        String msg14 = GetCouldPrinterMsgUtils.getMsg("1", "1", "1", "1", "0", "0", String.valueOf(orderpay.getAmount()));

        // This 32-dash line is used twice below as a section divider.
        String msg15 = GetCouldPrinterMsgUtils.getMsg("--------------------------------");
        // Only the header and title are followed by <gpBr/>; the other lines run on directly, and
        // two <gpBr/> end the receipt.
        String msg = msg0 + "<gpBr/>" + msg1 + "<gpBr/>" + msg2 + msg4 + msg5 + msg6
                + msg7 + msg8 + msg15 + msg10 + msg11 + msg15 + msg12 + msg13 + msg14 + "<gpBr/><gpBr/>";

        CouldPrinterSendRequest request = new CouldPrinterSendRequest(deviceNumber, "2", msg, orderpay.getOrderNumber());
        request.setReqTime(String.valueOf(System.currentTimeMillis()));
        request.setMemberCode(merchantNo);
        // For printing, the digest is merchant number, device number, order number, request time
        // and API key, in an order different from addDevice.
        String securityCode = DigestUtils.md5Hex(merchantNo + deviceNumber + orderpay.getOrderNumber() + request.getReqTime() + apiKey);
        request.setSecurityCode(securityCode);
        request.setReprint("1");

        log.info("云打印请求：{}", request);
        String response = post(request, SEND);
        log.info("云打印响应：{}", response);
    }

    /**
     * BeanMap exposes each bean property of the request, and each becomes one form field keyed by
     * property name.
     */
    private String post(Object request, String requestUrl) {
        HttpHeaders headers = new HttpHeaders();
        MediaType type = MediaType.APPLICATION_FORM_URLENCODED;
        headers.setContentType(type);

        MultiValueMap<Object, Object> map = new LinkedMultiValueMap<>();
        Map<Object, Object> beanMap = BeanMap.create(request);
        beanMap.keySet().forEach(object -> map.add(object, beanMap.get(object)));

        HttpEntity<MultiValueMap<Object, Object>> entity = new HttpEntity<>(map, headers);

        // The target is the base URL followed by the given path, such as /apisc/sendMsg.
        return requestUtils.postJson(url + requestUrl, entity);
    }

    /**
     * Writes dots between year, month and day and colons in the time, using the JVM default time
     * zone.
     */
    private String tranDate(Date date) {
        return DateFormatUtils.format(date, "yyyy.MM.dd HH:mm:ss");
    }
}
