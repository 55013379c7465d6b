/*
 * Sends templated SMS messages through one of two channels, chosen by the sms.system property.
 * When that property is "Jubeer", each call builds a fresh CCPRestSmsSDK client from the injected
 * host, port, account and app id. It then maps the Template constant to a configured template id
 * and sends. For any other value, the whole request, with the Template constant itself, goes to
 * the injected OneNetSmsInterface. On the SDK path, failures surface as SmsException, either for a
 * missing phone number or with the status message the SDK returned.
 */
package com.brivitra.util;

import com.brivitra.pay.sal.OneNetSmsInterface;
import com.brivitra.util.exception.SmsException;
import com.cloopen.rest.sdk.CCPRestSmsSDK;

import java.util.HashMap;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class SmsUtils {

    private static final Logger log = LoggerFactory.getLogger(SmsUtils.class);

    /**
     * The SDK result must carry this value under "statusCode" for a send to count as successful;
     * any other value makes sendRLSmsMessage throw.
     */
    private static final String SUCCESS = "000000";

    /**
     * Two families, BCRM and MERCHANT, of three message kinds each; only the SDK path translates
     * them into template ids.
     */
    public enum Template {
        BCRM_SMS_CODE, MERCHANT_SMS_CODE, BCRM_CREATE_COMPANY, MERCHANT_CREATE_COMPANY, BCRM_RESET_PASSWORD,
        MERCHANT_RESET_PASSWORD,
    }

    /**
     * Any value other than an exact, case-sensitive match of "Jubeer" sends through
     * OneNetSmsInterface, and so does an unset property.
     */
    @Value("${sms.system:}")
    private String system;

    /**
     * Connection and account settings are read by initRongLian on every SDK send; each falls back
     * to an empty string when the property is absent, so startup does not fail.
     */
    @Value("${sms.mobile.rongLian.ip:}")
    private String rongLianIp;
    @Value("${sms.mobile.rongLian.port:}")
    private String rongLianPort;

    @Value("${sms.mobile.rongLian.sid:}")
    private String rongLianSid;
    @Value("${sms.mobile.rongLian.token:}")
    private String rongLianToken;
    @Value("${sms.mobile.rongLian.appid:}")
    private String rongLianAppid;

    // B端短信模板
    @Value("${sms.mobile.rongLian.template.bcrm.smsCode:}")
    private String rongLianBcrmSmsCode;
    @Value("${sms.mobile.rongLian.template.bcrm.createCompany:}")
    private String rongLianBcrmCreateCompany;
    @Value("${sms.mobile.rongLian.template.bcrm.resetPassword:}")
    private String rongLianBcrmResetPassword;

    // 商户端短信模板
    @Value("${sms.mobile.rongLian.template.merchant.smsCode:}")
    private String rongLianMerchantSmsCode;
    @Value("${sms.mobile.rongLian.template.merchant.createCompany:}")
    private String rongLianMerchantCreateCompany;
    @Value("${sms.mobile.rongLian.template.merchant.resetPassword:}")
    private String rongLianMerchantResetPassword;

    @Autowired
    private OneNetSmsInterface oneNetSmsInterface;

    /**
     * 发送短信
     * @param template 短信模板
     * @param phoneNumber 手机号
     * @param params 模板中所需的变量
     */
    public void sendSmsMessage(Template template, String phoneNumber, String... params) {
        if("Jubeer".equals(system)) {
            sendRLSmsMessage(template, phoneNumber, params);
        }else {
            // The phone number is not checked before delegating here; the missing-number rule
            // applies only to the SDK branch.
            oneNetSmsInterface.smsMessage(template,phoneNumber,params);
        }
    }

    private void sendRLSmsMessage(Template template, String phoneNumber, String... params) {
        // A new client is created per message and nothing is cached between calls; it is built
        // before the phone number is checked.
        CCPRestSmsSDK restAPI = initRongLian(); //初始化容联短信sdk
        if (phoneNumber != null && !phoneNumber.isEmpty()) { //如果传入了短信发送电话
            HashMap<String, Object> result;
            // Each case pairs a Template with its configured template id, and params fill that
            // template's variables. For example, BCRM_SMS_CODE with params ("123456") sends
            // template rongLianBcrmSmsCode with one variable.
            switch (template) {
                case BCRM_CREATE_COMPANY:
                    result = restAPI.sendTemplateSMS(phoneNumber, rongLianBcrmCreateCompany, params);
                    break;
                case BCRM_RESET_PASSWORD:
                    result = restAPI.sendTemplateSMS(phoneNumber, rongLianBcrmResetPassword, params);
                    break;
                case BCRM_SMS_CODE:
                    result = restAPI.sendTemplateSMS(phoneNumber, rongLianBcrmSmsCode, params);
                    break;
                case MERCHANT_CREATE_COMPANY:
                    result = restAPI.sendTemplateSMS(phoneNumber, rongLianMerchantCreateCompany, params);
                    break;
                case MERCHANT_RESET_PASSWORD:
                    result = restAPI.sendTemplateSMS(phoneNumber, rongLianMerchantResetPassword, params);
                    break;
                case MERCHANT_SMS_CODE:
                    result = restAPI.sendTemplateSMS(phoneNumber, rongLianMerchantSmsCode, params);
                    break;
                default:
                    throw new SmsException();
            }
            // The constant-first equals means a result without "statusCode" falls to the failure
            // branch instead of throwing.
            if (SUCCESS.equals(result.get("statusCode"))) { //调用容联短信sdk发送短信，如果发送成功
                //正常返回输出data包体信息（map）
                HashMap<String, Object> data = (HashMap<String, Object>) result.get("data");
                // On success the "data" map is only logged, one entry per line at info level;
                // nothing is returned to the caller.
                Set<String> keySet = data.keySet();
                for (String key : keySet) {
                    Object object = data.get(key);
                    log.info("key:{}, value:{}", key, object);
                }
            } else {
                //异常返回输出错误码和错误信息
                throw new SmsException((String) result.get("statusMsg"));
            }
        }else {
            //短信内容电话号码不能为空
            throw new SmsException("手机号未传入");
        }
    }

    /**
     * Sets the host and port, then the account sid and token, then the app id, reading the
     * injected fields at call time.
     */
    private CCPRestSmsSDK initRongLian() {
        CCPRestSmsSDK restAPI = new CCPRestSmsSDK();
        //初始化服务器地址和端口
        restAPI.init(rongLianIp, rongLianPort);
        //初始化主帐号和主帐号令牌
        restAPI.setAccount(rongLianSid, rongLianToken);
        //初始化应用ID
        restAPI.setAppId(rongLianAppid);
        return restAPI;
    }
}
