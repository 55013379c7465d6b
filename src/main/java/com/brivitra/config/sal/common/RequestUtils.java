/*
 * Wraps a Spring RestTemplate to send JSON, form-encoded and multipart POSTs and plain GETs to
 * external services. The signed entry points stamp an appid, a 10-letter random nonce and a
 * signature onto the request before posting. The response body then goes to a parser that either
 * deserializes it or turns an error code into a BaseException. Every POST goes through the
 * three-argument post, which writes one monitor log line with result, duration, speed band and
 * URL, whether the call returns or throws. Hosts, appids and secrets come from ConfigConstant or
 * from the unipay properties.
 */
package com.brivitra.config.sal.common;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SimplePropertyPreFilter;
import com.brivitra.commons.exception.BaseException;
import com.brivitra.config.sal.request.AbstractRequest;
import com.brivitra.constant.ConfigConstant;
import com.brivitra.management.sal.request.AggregationBaseRequest;
import com.brivitra.management.sal.request.UnipayBaseRequest;
import com.brivitra.microservice.common.SignatureUtils;
import com.fasterxml.jackson.core.type.TypeReference;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.UUID;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cglib.beans.BeanMap;
import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.util.ObjectUtils;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.multipart.MultipartFile;

/**
 * HTTP请求客户端封装
 *
 */
@Component
public class RequestUtils {

    private static final Logger log = LoggerFactory.getLogger(RequestUtils.class);

    @Autowired
    private RestTemplate restTemplate;

    @Autowired
    private ConfigConstant configConstant;

    /**
     * The three unipay values default to empty strings when their properties are absent, and only
     * doUnipayPost reads them.
     */
    @Value("${unipay.host:}")
    private String unipayHost;
    @Value("${unipay.appid:}")
    private String unipayAppid;
    @Value("${unipay.appsecret:}")
    private String unipayAppsecret;


    /**
     * 直接发送json to 其他系统
     */
    public String postJson(String serverUrl, HttpEntity entity) {
        // The entity is sent exactly as given, with the caller's headers, and the raw body comes
        // back unparsed; any exception from the HTTP call propagates.
        return doPostJson(serverUrl, entity);
    }

    /**
     * 直接发送form表单 to 其他系统
     */
    public String postForm(String serverUrl, Object request) {
        // The request's non-empty bean properties become form fields; a null request yields a null
        // form map, which is sent as an entity without a body.
        return doPostForm(serverUrl, request);
    }

    /**
     * 旧POST通知接口请求封装
     */
    public <T> T doOldAggPost(AbstractRequest<T> request, TypeReference<T> typeReference) {
        // Sign is computed last, so the request handed to SignatureUtils already carries appid and
        // nonce; the names responseClass and serverUrl are passed to the signer along with the
        // secret.
        request.setAppid(configConstant.getAppid());
        request.setNonceStr(RandomStringUtils.randomAlphabetic(10));
        request.setSign(SignatureUtils.sign(request, configConstant.getSecret(), new String[]{
                "responseClass",
                "serverUrl"
        }));
        // The path comes from the request and is concatenated to the poly host with no separator
        // added, so one of the two has to supply the slash.
        return doAggPostAndDeal(configConstant.getPolyHost() + request.getServerUrl(), request, typeReference);
    }

    /**
     * 聚合POST通知接口请求封装
     */
    public <T> T doAggPost(String apiUrl, AggregationBaseRequest request, TypeReference<T> typeReference) {
        request.setAppid(configConstant.getAppid());
        request.setNonceStr(RandomStringUtils.randomAlphabetic(10));
        // Unlike doOldAggPost, no field names are passed to the signer here, though the JSON body
        // built later still drops responseClass and serverUrl.
        request.setSign(SignatureUtils.sign(request, configConstant.getSecret()));
        String hostUrl = configConstant.getPolyHost();
        return doAggPostAndDeal(hostUrl + apiUrl, request, typeReference);
    }


    /**
     * 图像识别POST通知接口请求封装
     */
    public String doImageDiscern(String url, Object request) {
        HttpHeaders headers = new HttpHeaders();
        MediaType type = MediaType.parseMediaType("application/json;charset=UTF-8");
        headers.setContentType(type);
        headers.add("Accept", MediaType.APPLICATION_JSON.toString());
        // The body omits responseClass and serverUrl, and the reply is returned as a raw string
        // rather than parsed.
        String jsonString = JSON.toJSONString(request,filter());
        HttpEntity<String> entity = new HttpEntity<>(jsonString, headers);
        log.info("请求对接系统，url={}，request={}", url, jsonString);
        return doPostJson(url, entity);
    }

    /**
     * 聚合POST通知接口请求封装
     */
    private <T> T doAggPostAndDeal(String serverUrl, Object request, TypeReference<T> typeReference) {
        HttpHeaders headers = new HttpHeaders();
        MediaType type = MediaType.parseMediaType("application/json;charset=UTF-8");
        headers.setContentType(type);
        headers.add("Accept", MediaType.APPLICATION_JSON.toString());
        String jsonString = JSON.toJSONString(request,filter());
        HttpEntity<String> entity = new HttpEntity<>(jsonString, headers);
        log.info("请求对接系统，url={}，request={}", serverUrl, jsonString);
        String responseStr = doPostJson(serverUrl, entity);
        // A null typeReference makes this return the raw body string.
        return parseAggResponse(responseStr, typeReference);
    }

    /**
     * MultipartFile文件POST请求封装
     *
     * @param request       请求类
     * @param file          文件
     * @param typeReference 反序列化使用的类型
     */
    public <T> T doUploadFilePost(AbstractRequest<T> request, MultipartFile file, TypeReference<T> typeReference) {
        HttpHeaders headers = new HttpHeaders();
        MediaType type = MediaType.parseMediaType("multipart/form-data; charset=UTF-8");
        headers.setContentType(type);
        MultiValueMap<String, Object> valueMap = new LinkedMultiValueMap<>();
        // BeanMap exposes the request's properties by name; responseClass, serverUrl and any file
        // property are skipped, so the only file part is the one added below. Other values are
        // added as they are, including nulls, unlike the form path, which drops empty values.
        Map<String, Object> beanMap = BeanMap.create(request);
        beanMap.keySet().stream()
                .filter(key -> !"responseClass".equals(key) && !"serverUrl".equals(key) && !"file".equals(key))
                .forEach(key -> valueMap.add(key, beanMap.get(key)));
        // The upload is written to disk so that FileSystemResource can stream it as the multipart
        // file part.
        File tempFile = convert(file);
        valueMap.add("file", new FileSystemResource(tempFile));
        log.info("333333333333333333333333333");
        HttpEntity<MultiValueMap<String, Object>> entity = new HttpEntity<>(valueMap, headers);
        log.info("请求云枢开放平台（聚合2.0），url={}，request={}", request.getServerUrl(), valueMap);
        ResponseEntity<String> responseEntity;
        try {
            // The finally deletes the temp file and then its per-upload directory, which holds
            // only that file. It runs whether the post returns or throws.
            responseEntity = post(configConstant.getPolyHost() + request.getServerUrl(), entity);
        } finally {
            tempFile.delete();
            tempFile.getParentFile().delete();
        }
        if (log.isDebugEnabled()) {
            log.debug("云枢开放平台（聚合2.0）成功响应，原始响应：url={}，response={}", request.getServerUrl(), JSON.toJSONString(responseEntity));
        }
        String responseStr = responseEntity.getBody();
        log.info("云枢开放平台（聚合2.0）响应，url={}，response={}", request.getServerUrl(), responseStr);
        // The same parser as the JSON path applies, so a null typeReference returns the raw body.
        return parseAggResponse(responseStr, typeReference);
    }

    /**
     * 过滤器
     */
    private SimplePropertyPreFilter filter(){
        // These are the same two names that doOldAggPost passes to the signer, so the JSON body
        // never carries them.
        SimplePropertyPreFilter filter = new SimplePropertyPreFilter();
        filter.getExcludes().add("responseClass");
        filter.getExcludes().add("serverUrl");
        return filter;
    }

    /**
     * 解析聚合2.0接口响应
     */
    private <T> T parseAggResponse(String responseStr, TypeReference<T> typeReference) {
        // A null TypeReference gives the caller the raw body; the unchecked cast means a
        // mismatched T only fails later, as a ClassCastException at the caller.
        if (Objects.equals(typeReference, null)) {
            return (T) responseStr;
        }
        if (!StringUtils.isBlank(responseStr)) {
            JSONObject responseJson = JSON.parseObject(responseStr);
            if (responseJson.getBoolean("success")) {
                // For String targets the data field is returned as text without a second parse.
                // For example, {"success":true,"data":{"id":1}} yields the string {"id":1}.
                if (typeReference.getType() == String.class) {
                    return (T) responseJson.getString("data");
                }
                return JSON.parseObject(responseJson.getString("data"), typeReference.getType());
            } else {
                // Code 1000011 returns null instead of failing, 1000021 throws with errMsg
                // unchanged, and 100 throws with a fixed message; any other code throws with a
                // prefix added to errMsg.
                String code = responseJson.getString("errCode");
                if ("1000011".equals(code)) {
                    return null;
                }
                String errMsg = responseJson.getString("errMsg");
                if("1000021".equals(code)){
                    throw new BaseException(code, errMsg);
                }
                if("100".equals(code)){
                    throw new BaseException(code, "修改失败");
                }

                // errMsg可能是JSON数组，取第一条的错误信息
                if (StringUtils.isNotBlank(errMsg) && errMsg.startsWith("[")) {
                    try {
                        JSONArray jsonArray = JSONArray.parseArray(errMsg);
                        errMsg = jsonArray.getJSONObject(0).getString("errMsg");
                    } catch (Exception e) {

                    }
                }
                throw new BaseException(code, "聚合接口返回错误：" + errMsg);
            }
        } else {
            log.info("66666666666666666666666666");
            // A null or blank body always ends in code -1 with a generic message.
            throw new BaseException("-1", "系统内部错误，请联系管理员");
        }
    }


    /**
     * MultipartFile转成File
     */
    private File convert(MultipartFile file) {
        // getName() keeps only the last path segment of the client's filename, so the file always
        // lands in a fresh subdirectory of temp_image relative to the working directory. The original
        // filename must be non-null. Each upload gets its own subdirectory, so uploads with the same
        // name do not share a file.
        File tempFile = new File(new File("temp_image", UUID.randomUUID().toString()), new File(file.getOriginalFilename()).getName());
        if (!tempFile.getParentFile().exists()) {
            tempFile.getParentFile().mkdirs();
        }
        FileOutputStream fos = null;
        try {
            // createNewFile returns false only when the file already exists; writing goes ahead
            // either way and replaces the contents.
            if (!tempFile.createNewFile()) {
                log.info("文件已经创建");
            }
            fos = new FileOutputStream(tempFile);
            // getBytes loads the whole upload into memory before writing it.
            fos.write(file.getBytes());
            return tempFile;
        } catch (IOException e) {
            log.error("文件上传失败", e);
            // An IOException is turned into BaseException -1, so the caller never sees the I/O
            // error type.
            throw new BaseException("-1", "系统内部错误，请联系管理员");
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    log.error("context:{}", e);
                }
            }
        }

    }

    /**
     * Unipay请求封装
     */
    public <T> T doUnipayPost(String apiUrl, UnipayBaseRequest request, TypeReference<T> typeReference) {
        // Unipay takes its own appid and secret, a snake_case nonce field and a fixed version
        // V1.0, all set before the sign, which is computed last.
        request.setAppid(unipayAppid);
        request.setNonce_str(RandomStringUtils.randomAlphabetic(10));
        request.setVersion("V1.0");
        request.setSign(SignatureUtils.sign(request, unipayAppsecret));
        // Unlike the aggregation calls, the body here is form-encoded, not JSON.
        String responseStr = doPostForm(unipayHost + apiUrl, request);
        return parseUnipayResponse(responseStr, typeReference);
    }

    /**
     * 解析Unipay接口响应
     */
    private <T> T parseUnipayResponse(String responseStr, TypeReference<T> typeReference) {
        if (Objects.equals(typeReference, null)) {
            return (T) responseStr;
        }
        // Success means the code field equals "0". On success the whole body, not a data field, is
        // deserialized into T. For example, {"code":"0",...} parses fully, while
        // {"code":"5","err_msg":"x"} throws with code 5.
        JSONObject responseJson = JSON.parseObject(responseStr);
        if (UNIPAY_SUCCESS_CODE_VALUE.equals(responseJson.getString(UNIPAY_FIELD_NAME_CODE))) {
            return JSON.parseObject(responseStr, typeReference.getType());
        } else {
            String errMsg = responseJson.getString(UNIPAY_FIELD_NAME_ERR_MSG);
            throw new BaseException(responseJson.getString(UNIPAY_FIELD_NAME_CODE), "SASS平台返回错误：" + errMsg);
        }
    }

    /**
     * Field names and the success value read from Unipay responses.
     */
    private static final String UNIPAY_FIELD_NAME_CODE = "code";
    private static final String UNIPAY_FIELD_NAME_ERR_MSG = "err_msg";
    private static final String UNIPAY_SUCCESS_CODE_VALUE = "0";

    /**
     * Exposes the injected RestTemplate, for example to pass back into polyPayPost.
     */
    public RestTemplate getRestTemplate() {
        return restTemplate;
    }

    /**
     * The entity is raw-typed, so content type and body are whatever the caller built.
     */
    private String doPostJson(String serverUrl, HttpEntity entity) {
        ResponseEntity<String> responseEntity = post(serverUrl, entity);
        if (log.isDebugEnabled()) {
            log.debug("对接系统成功响应，原始响应：url={}，response={}", serverUrl, JSON.toJSONString(responseEntity));
        }
        String responseStr = responseEntity.getBody();
        log.info("对接系统响应，url={}，response={}", serverUrl, responseStr);
        return responseStr;
    }

    private String doPostForm(String serverUrl, Object request) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        MultiValueMap<String, String> map = objectToMultiValueMap(request);
        // The log shows the object as JSON even though the wire carries form fields.
        String jsonString = JSON.toJSONString(request);
        log.info("请求对接系统，url={}，request={}", serverUrl, jsonString);
        HttpEntity<MultiValueMap<String, String>> entity = new HttpEntity<>(map, headers);
        ResponseEntity<String> responseEntity = post(serverUrl, entity);
        if (log.isDebugEnabled()) {
            log.debug("对接系统成功响应，原始响应：url={}，response={}", serverUrl, JSON.toJSONString(responseEntity));
        }
        String responseStr = responseEntity.getBody();
        log.info("对接系统响应，url={}，response={}", serverUrl, responseStr);
        return responseStr;
    }
    /**
     * A malformed path returns the string error instead of throwing; HTTP 4xx and access failures
     * propagate from get.
     */
    public String doGetCouldAudio(String path) {
        return get(path);
    }
    
    /**
     * Introspector lists readable properties. Values that ObjectUtils.isEmpty treats as empty are
     * dropped, including null, empty strings and empty collections, and the rest are sent via
     * toString. For example, appid="a" with sign="" gives only appid=a. A reflection failure is
     * logged and the partly filled map is returned.
     */
    private static MultiValueMap<String, String> objectToMultiValueMap(Object obj) {
        if (obj == null) {
            return null;
        }
        MultiValueMap<String, String> map = new LinkedMultiValueMap<>();
        BeanInfo beanInfo = null;
        try {
            beanInfo = Introspector.getBeanInfo(obj.getClass());
            PropertyDescriptor[] propertyDescriptors = beanInfo.getPropertyDescriptors();
            for (PropertyDescriptor property : propertyDescriptors) {
                String key = property.getName();
                // The comparison ignores case, so the getClass property is skipped whatever its
                // casing.
                if (key.compareToIgnoreCase("class") == 0) {
                    continue;
                }
                Method getter = property.getReadMethod();
                Object value = getter != null ? getter.invoke(obj) : null;
                if (!ObjectUtils.isEmpty(value)) {
                    map.add(key, value.toString());
                }
            }
        } catch (Exception e) {
            log.error("context:{}", e);
        }

        return map;
    }
    /**
     * Unlike the other paths, the command is serialized without the exclusion filter. The reply is
     * parsed with fastjson's TypeReference and no success or error check, and the caller chooses
     * which RestTemplate sends it.
     */
    public <T> T polyPayPost(RestTemplate restTemplate, String url, Object command, com.alibaba.fastjson.TypeReference<T> typeReference) {
        HttpHeaders headers = new HttpHeaders();
        MediaType type = MediaType.parseMediaType("application/json; charset=UTF-8");
        headers.setContentType(type);
        headers.add("Accept", MediaType.APPLICATION_JSON.toString());
        String jsonString = JSON.toJSONString(command);
        String polyHost = configConstant.getPolyHost();
        log.info("聚合2.0请求url：{}，请求参数：{}", polyHost + url, jsonString);
        HttpEntity<String> formEntity = new HttpEntity<String>(jsonString, headers);
        ResponseEntity<String> responseEntity = post(restTemplate, polyHost + url, formEntity);
        String str = responseEntity.getBody();
        log.info("聚合2.0响应：{}", str);
        return JSON.parseObject(str, typeReference);
    }
    /**
     * Uses the injected RestTemplate.
     */
    private ResponseEntity<String> post(String serverUrl, HttpEntity entity) {
        return post(restTemplate, serverUrl, entity);
    }

    /**
     * Keys go into a TreeMap ordered by LogCompartor, which fixes their order in the logged JSON.
     * Because the log is written in finally, each call logs exactly once, with timecost in
     * milliseconds. For example, a 3200 ms call logs timecost 3200 and efficiency slow.
     */
    private ResponseEntity<String> post(RestTemplate restTemplate, String serverUrl, HttpEntity entity) {
        LogCompartor logCompartor = new LogCompartor();
        Map<String, String> logMap = new TreeMap<>(logCompartor);
        long startTime = System.currentTimeMillis();
        try {
            ResponseEntity<String> responseEntity = restTemplate.postForEntity(serverUrl, entity, String.class);
            logMap.put("result", responseEntity.getBody());
            return responseEntity;
        } catch (HttpClientErrorException | ResourceAccessException e) {
            // Only client-error and access exceptions set a result entry; other exceptions
            // propagate with no result key in the log.
            if (e instanceof ResourceAccessException) {
                logMap.put("result", "超时");
            } else {
                logMap.put("result", "请求异常");
            }
            // The exception is rethrown unchanged, so callers see the RestTemplate exception type.
            throw e;
        } finally {
            long endTime = System.currentTimeMillis();
            long execTime = endTime-startTime;
            logMap.put("timecost", String.valueOf(execTime));
            logMap.put("efficiency", efficiency(execTime));
            logMap.put("url", serverUrl);
            String logJson = JSONObject.toJSONString(logMap);
            log.info("monitor：{}", logJson);
        }
    }

    /**
     * Builds the same monitor record as post; new URI does not encode, so the url must already be
     * valid.
     */
    private String get(String url) {
        LogCompartor logCompartor = new LogCompartor();
        Map<String, String> logMap = new TreeMap<>(logCompartor);
        long startTime = System.currentTimeMillis();
        try {
            URI uri = new URI(url);
            ResponseEntity<String> forEntity = restTemplate.getForEntity(uri,String.class);
            logMap.put("result", forEntity.getBody());
            return forEntity.getBody();
        } catch (URISyntaxException e) {
            log.error("context:{}", e);
            // Returning here still runs the finally, so the monitor line is logged with no result
            // entry.
            return "error";
        }catch (HttpClientErrorException | ResourceAccessException e) {
            if (e instanceof ResourceAccessException) {
                logMap.put("result", "超时");
            } else {
                logMap.put("result", "请求异常");
            }
            throw e;
        } finally {
            long endTime = System.currentTimeMillis();
            long execTime = endTime-startTime;
            logMap.put("timecost", String.valueOf(execTime));
            logMap.put("efficiency", efficiency(execTime));
            logMap.put("url", url);
            String logJson = JSONObject.toJSONString(logMap);
            log.info("monitor：{}", logJson);
        }
    }

    /**
     * Bands run below 2000 ms fast, 2000 to 4999 slow, 5000 and above veryslow. For example, 4999
     * gives slow and 5000 gives veryslow; a negative difference falls into fast.
     */
    public static String efficiency(long execTime) {
        String efficiency;
        if (execTime < 2000) {
            efficiency = "fast";
        } else if (execTime >= 2000 && execTime < 5000) {
            efficiency = "slow";
        } else {
            efficiency = "veryslow";
        }
        return efficiency;
    }
}
