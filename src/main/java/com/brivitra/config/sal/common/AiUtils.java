/*
 * Runs OCR on an image given by a link and maps the result into a PictureDiscernDTO. imageDiscern
 * downloads the image bytes and Base64-encodes them into a data URI. It sends the URI with the
 * recognition type to the configured host through RequestUtils, then checks the success flag.
 * analyzeJSON then picks the fields for that type out of the returned data. The date helpers turn
 * recognized dates into yyyy-MM-dd, giving null for blank or unparseable input.
 */
package com.brivitra.config.sal.common;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brivitra.commons.exception.BaseException;
import com.brivitra.config.command.PictureDiscernCommand;
import com.brivitra.config.dto.PictureDiscernDTO;

import java.text.ParseException;
import java.util.Date;

import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.client.RestTemplate;

import java.util.Base64;

@Component
public class AiUtils {
    private static final Logger log = LoggerFactory.getLogger(AiUtils.class);

    @Autowired
    private RequestUtils requestUtils;

    /**
     * Read from the ai.ocr.host property; the literal after the colon is used when that property
     * is not set.
     */
    @Value("${ai.ocr.host:http://ai-ocr.example}")
    private String host;

    /**
     * 调用ai平台OCR图片识别服务
     * 识别类型:
     *             值:1=身份证人像面
     *             值:2=身份证国徽面
     *             值:3=银行卡正面
     *             值:4=营业执照
     */
    public PictureDiscernDTO imageDiscern(@RequestBody PictureDiscernCommand condition) {
        log.info("调用ai识别接口请求参数:{}", JSON.toJSONString(condition));
        try {
            RestTemplate restTemplate = requestUtils.getRestTemplate();
            // The whole image is loaded into memory as one byte array before encoding.
            byte[] streamByte = restTemplate
                    .getForObject(condition.getPreviewLink(), byte[].class);

            // The MIME encoder breaks output into 76-character lines joined by a single newline,
            // with none after the last line. For example, 114 bytes give 152 characters, sent as
            // 76, a newline, then 76.
            Base64.Encoder encoder = Base64.getMimeEncoder(76, new byte[]{'\n'});
            JSONObject json = new JSONObject();
            // The data URI always declares image/png, whatever format the downloaded bytes are in.
            json.put("image", "data:image/png;base64," + encoder.encodeToString(streamByte));
            json.put("imgType",condition.getType());

            String resultStr = requestUtils.doImageDiscern(host, json);
            //解析body
            JSONObject jsonobject = JSON.parseObject(resultStr);
            // The success flag is read as a Boolean, so a missing flag also ends in the error
            // below. A null parse result or a false flag throws directly.
            if (jsonobject == null || !jsonobject.getBoolean("success")) {
                throw new BaseException("100", "图片识别错误");
            }
            log.info("调用ai识别接口返回:{}", JSON.toJSONString(jsonobject));
            // The data member is taken as a string and parsed again inside analyzeJSON, and the
            // command's type string picks the mapping.
            PictureDiscernDTO dto = analyzeJSON(jsonobject.getString("data"), condition.getType());
            return dto;
        } catch (Exception e) {
            log.error(e.getMessage());
            // Every failure in the try block reaches this point, including the BaseException
            // thrown above, a failed download and bad type or date input. Callers always get code
            // "100" with the same message, and only the original message is logged.
            throw new BaseException("100", "图片识别错误");
        }
    }

    /**
     * The type string is parsed as an int, so a non-numeric type throws NumberFormatException,
     * which imageDiscern turns into its BaseException. Types 1 to 5 are mapped; any other number
     * returns an empty DTO. For each type, a key missing from the data leaves the matching DTO
     * field null.
     */
    private PictureDiscernDTO analyzeJSON(String data, String imgType) {
        PictureDiscernDTO dto = new PictureDiscernDTO();
        JSONObject jsonObject = JSON.parseObject(data);
        int type = Integer.valueOf(imgType);
        switch (type) {
            case 1:
                if (jsonObject.get("idcard_name") != null) {
                    dto.setName(jsonObject.get("idcard_name").toString());//姓名
                }
                if (jsonObject.get("idcard_nation") != null) {
                    dto.setEthnic(jsonObject.get("idcard_nation").toString());//民族
                }
                if (jsonObject.get("idcard_address") != null) {
                    dto.setAddress(jsonObject.get("idcard_address").toString());//住址
                }
                if (jsonObject.get("idcard_number") != null) {
                    dto.setIdNumber(jsonObject.get("idcard_number").toString());//身份证号
                }
                if (jsonObject.get("idcard_sex") != null) {
                    dto.setSex(jsonObject.get("idcard_sex").toString());//性别
                }
                if (jsonObject.get("idcard_birth") != null) {
                    dto.setBirthday(jsonObject.get("idcard_birth").toString());//出生日期
                }
                break;
            case 2: //身份证国徽面  ：2
                // The start date is stored as returned, while the end date is reformatted. The
                // no-fixed-term marker sets the long-term flag and an empty end time; any other
                // end value is parsed as yyyy-MM-dd, and a blank or unparseable value stores null.
                String idBackLimitedTimeStart = jsonObject.getString("idback_limited_time_start");
                dto.setCertificatesStartTime(idBackLimitedTimeStart);
                String idBackLimitedTimeEnd = jsonObject.getString("idback_limited_time_end");
                // 无固定期限
                if("无固定期限".equals(idBackLimitedTimeEnd)){
                    dto.setCertificateIsLong(true);
                    dto.setCertificatesEndTime("");
                } else {
                    dto.setCertificateIsLong(false);
                    dto.setCertificatesEndTime(castDateFormat(idBackLimitedTimeEnd, "yyyy-MM-dd"));
                }
                if (jsonObject.get("idback_organization") != null) {
                    dto.setIssuingAuthority(jsonObject.get("idback_organization").toString());//签发机关
                }
                break;
            case 3:
                if (jsonObject.get("bank_number") != null) {
                    dto.setBankCardNumber(jsonObject.get("bank_number").toString());//银行卡号
                }
                break;
            case 4:
                // The end date here is stored exactly as returned, without the reformatting used
                // for type 2. If operating_period_end is absent, the long-term flag is not set at
                // all.
                if (jsonObject.get("operating_period_start") != null) {
                    dto.setBusinessLicenseStartTime(jsonObject.get("operating_period_start").toString());//营业执照成立日期
                }
                if (jsonObject.get("operating_period_end") != null) {
                    String operating_period_end = jsonObject.get("operating_period_end").toString();

                    if("无固定期限".equals(operating_period_end)){
                        dto.setBusinessTermIsLong(true);
                        dto.setBusinessLicenseEndTime("");
                    } else {
                        dto.setBusinessTermIsLong(false);
                        dto.setBusinessLicenseEndTime(operating_period_end);//营业执照结束日期
                    }
                }
                if (jsonObject.get("taxpayer_identification_number") != null) {
                    dto.setCompanyTaxNo(jsonObject.get("taxpayer_identification_number").toString());//公司税号
                }
                if (jsonObject.get("type_of_company") != null) {
                    dto.setCompanyType(jsonObject.get("type_of_company").toString());//公司类型
                }
                if (jsonObject.get("unified_credit_code") != null) {
                    dto.setUnifiedCreditCode(String.valueOf(jsonObject.get("unified_credit_code")));//统一社会信用代码
                }
                if (jsonObject.get("company_name") != null) {
                    dto.setCompanyName(jsonObject.get("company_name").toString());//公司名称
                }
                if (jsonObject.get("registration_time") != null) {
                    dto.setEstablishTime(jsonObject.get("registration_time").toString());//成立时间
                }
                if (jsonObject.get("registered_address") != null) {
                    dto.setCompanyAddress(jsonObject.get("registered_address").toString());//公司地址
                }
                if (jsonObject.get("business_scope") != null) {
                    dto.setBusinessScope(jsonObject.get("business_scope").toString());//经营范围
                }
                if (jsonObject.get("registered_capital") != null) {
                    dto.setRegisteredCapital(jsonObject.get("registered_capital").toString());//注册资本
                }
                if (jsonObject.get("legal_representative") != null) {
                    dto.setLegalRepresentative(jsonObject.get("legal_representative").toString());//法定代表人
                }
                if (jsonObject.get("business_registration_number") != null) {
                    dto.setBusinessRegistrationNumber(jsonObject.get("business_registration_number").toString());//工商注册号（旧版营业执照）
                }
                if (jsonObject.get("taxpayer_qualification") != null) {
                    dto.setTaxpayerQualification(jsonObject.get("taxpayer_qualification").toString());//纳税人资格（旧版营业执照）
                }
                if (jsonObject.get("company_status") != null) {
                    dto.setCompanyStatus(jsonObject.get("company_status").toString());//公司状态
                }
                if (jsonObject.get("organization_code") != null) {
                    dto.setOrganizationCode(jsonObject.get("organization_code").toString());//组织机构代码
                }
                if (jsonObject.get("industry") != null) {
                    dto.setIndustry(jsonObject.get("industry").toString());//所属行业
                }
                if (jsonObject.get("staff_size") != null) {
                    dto.setStaffSize(jsonObject.get("staff_size").toString());//人员规模
                }
                if (jsonObject.get("registration_authority") != null) {
                    dto.setRegistrationAuthority(jsonObject.get("registration_authority").toString());//登记机关
                }
                if (jsonObject.get("english_name") != null) {
                    dto.setEnglishName(jsonObject.get("english_name").toString());//英文名称
                }
                if (jsonObject.get("approval_date") != null) {
                    // The recognized approval_date value is what ends up in operatingPeriod.
                    dto.setOperatingPeriod(jsonObject.get("approval_date").toString());//营业期限
                }
                if (jsonObject.get("number_of_participants") != null) {
                    dto.setNumberOfParticipants(jsonObject.get("number_of_participants").toString());//参保人数
                }
                if (jsonObject.get("paid_in_capital") != null) {
                    dto.setPaidInCapital(jsonObject.get("paid_in_capital").toString());//实收资本
                }
                break;
            case 5:
                // Type 5 reads keys that are Chinese field labels rather than snake_case names.
                // Every value is taken through getString, so absent keys give null.
                String address = jsonObject.getString("地址");
                dto.setCompanyAddress(address);//公司地址

                String company = jsonObject.getString("单位名称");
                dto.setCompanyName(company);//公司名称

                String socialCode = jsonObject.getString("社会信用代码");
                // The code is cut at the first ASCII or full-width opening bracket and trimmed. A
                // null code fails inside toBusinessLicenseCode and surfaces as imageDiscern's
                // BaseException.
                socialCode = toBusinessLicenseCode(socialCode, new String[]{"(", "（"});
                dto.setCompanyTaxNo(socialCode);//公司税号

                String becomeDate = jsonObject.getString("成立日期");
                // Dates in this result use the year-month-day character pattern and are rewritten
                // as yyyy-MM-dd; a date that does not match becomes null.
                dto.setBusinessLicenseStartTime(castDateFormat(becomeDate));//营业执照开始日期

                String enableTime = jsonObject.getString("有效期");
                // For the long-term value only the flag is set and the end time stays null. This
                // differs from types 2 and 4, which set it to an empty string. The else branch
                // leaves the flag unset rather than false.
                if ("长期".equals(enableTime)) {
                    dto.setBusinessTermIsLong(true);
                } else {
                    dto.setBusinessLicenseEndTime(castDateFormat(enableTime));//营业执照结束日期
                }
                break;
            default:
                break;
        }
        return dto;
    }

    /**
     * 时间类型 2020年06月06日 转 2020-06-06
     * @param dateStr 2020年06月06日
     * @return
     */
    private String castDateFormat(String dateStr) {
        return castDateFormat(dateStr, "yyyy年MM月dd日");
    }

    /**
     * 时间类型,paramParsePatterns 转 2020-06-06
     * @param dateStr
     * @param paramParsePatterns
     * @return
     */
    private String castDateFormat(String dateStr, String paramParsePatterns) {
        // Blank input and any parse failure both return null, so callers never see a
        // ParseException and must handle null instead.
        if(StringUtils.isBlank(dateStr)){
            return null;
        }

        try {
            Date date = DateUtils.parseDate(dateStr, paramParsePatterns);
            return DateFormatUtils.format(date, "yyyy-MM-dd");
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * 截去信用代码后面括号中的补充说明
     */
    private String toBusinessLicenseCode(String aiStr, String [] tailStrArr){
        // A bracket found at index 0 is ignored because the index must be positive. For example,
        // "91ABC (note)" is cut at index 6 to "91ABC ", the full-width bracket is not found, and
        // trim gives "91ABC".
        for(String tailStr:tailStrArr){
            int index = aiStr.indexOf(tailStr);
            if(index > 0){
                aiStr = aiStr.substring(0, index);
            }
        }
        return aiStr.trim();
    }
}
