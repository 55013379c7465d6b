/*
 * Sends a templated SMS: it fills a OneNetSmsMessageRequest from the chosen template and
 * positional params, then posts it as a form through RequestUtils to the configured url plus SEND.
 * The template decides which params are read and in what order, which template id is set, and
 * which of the two sign ids is used. BCRM and merchant variants share template ids and differ only
 * in sign id. Settings come from Spring property injection, and each send logs only the template,
 * the phone number and the raw response.
 */
package com.brivitra.pay.sal.impl;

import com.brivitra.config.sal.common.RequestUtils;
import com.brivitra.pay.sal.OneNetSmsInterface;
import com.brivitra.pay.sal.request.OneNetSmsMessageRequest;
import com.brivitra.util.SmsUtils;
import com.brivitra.util.exception.SmsException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class OneNetSmsInterfaceImpl implements OneNetSmsInterface {

    private static final Logger log = LoggerFactory.getLogger(OneNetSmsInterfaceImpl.class);

    @Autowired
    private RequestUtils requestUtils;

    /**
     * SEND is appended with plain string concatenation, so a base address ending in a slash yields
     * a double slash in the request path.
     */
    @Value("${sms.mobile.oneNet.url:}")
    private String url;

    @Value("${sms.mobile.oneNet.sicode:}")
    private String siCode;

    @Value("${sms.mobile.oneNet.template.smsCode:}")
    private String oneNetSmsCode;

    @Value("${sms.mobile.oneNet.template.createCompany:}")
    private String oneNetCreateCompany;

    @Value("${sms.mobile.oneNet.template.resetPassword:}")
    private String oneNetResetPassword;

    @Value("${sms.mobile.oneNet.sign.bcrm:}")
    private String oneNetBcrmSign;

    @Value("${sms.mobile.oneNet.sign.merchant:}")
    private String oneNetMerchantSign;
    //发送接口
    private static final String SEND = "/tempSignSmsSend";


    @Override
    public void smsMessage(SmsUtils.Template template, String phoneNumber, String... params) {
        OneNetSmsMessageRequest request = new OneNetSmsMessageRequest();
        request.setSicode(siCode);
        request.setMobiles(phoneNumber);
        switch (template) {
            //BCRM 创建企业
            case BCRM_CREATE_COMPANY:
                // Positional order is name, role, security, username, password; for example params
                // {"A","admin","x","u1","p1"} sets name A, username u1 and password p1.
                request.setName(params[0]);
                request.setRole(params[1]);
                request.setSecurity(params[2]);
                request.setUsername(params[3]);
                request.setPassword(params[4]);
                request.setTempid(oneNetCreateCompany);
                request.setSignId(oneNetBcrmSign);
                break;
            //BCRM 重置密码
            case BCRM_RESET_PASSWORD:
                // Reset uses a shorter order of name, username, password, so the same array shape
                // as create-company would put the role into username.
                request.setName(params[0]);
                request.setUsername(params[1]);
                request.setPassword(params[2]);
                request.setTempid(oneNetResetPassword);
                request.setSignId(oneNetBcrmSign);
                break;
            //BCRM 验证码
            case BCRM_SMS_CODE:
                request.setCode(params[0]);
                request.setTempid(oneNetSmsCode);
                request.setSignId(oneNetBcrmSign);
                break;
            //商户系统 创建公司
            case MERCHANT_CREATE_COMPANY:
                request.setName(params[0]);
                request.setRole(params[1]);
                request.setSecurity(params[2]);
                request.setUsername(params[3]);
                request.setPassword(params[4]);
                request.setTempid(oneNetCreateCompany);
                request.setSignId(oneNetMerchantSign);
                break;
            //商户系统 重置密码
            case MERCHANT_RESET_PASSWORD:
                request.setName(params[0]);
                request.setUsername(params[1]);
                request.setPassword(params[2]);
                request.setTempid(oneNetResetPassword);
                request.setSignId(oneNetMerchantSign);
                break;
            //商户系统 验证码
            case MERCHANT_SMS_CODE:
                request.setCode(params[0]);
                request.setTempid(oneNetSmsCode);
                request.setSignId(oneNetMerchantSign);
                break;
            // Any other Template constant is rejected here, before anything is logged or sent.
            default:
                throw new SmsException();
        }
        // 请求中含密码和验证码，只记录模板和手机号
        log.info("oneNet发送短信请求：template={}, mobiles={}", template, phoneNumber);
        // Failures from postForm are not caught here and propagate to the caller, so the response
        // log line is reached only on success.
        String response = requestUtils.postForm(url + SEND, request);
        log.info("oneNet发送短信返回：{}", response);
    }

}
