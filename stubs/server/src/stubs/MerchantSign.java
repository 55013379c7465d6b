// Stand-in for the merchant-signing platform under poly.host: POST {poly.host}/v2/original-merchant-sign/{name}, a JSON
// body signed as the payment gateway's (PolyGateway.sign); reply {"success":bool,"errCode","errMsg","data":...}.
// The platform offers two channels (LESHUA id 1, SUIXINGFU id 2), each for WeChat and Alipay (payEntry 0/1), scanned
// both ways (payType 1/2). A merchant (outMerchantNo) signs a channel with a JSON application (commit, then modify):
// it is approved (entryResult 1, with a new channelMchId) when it holds every required field of the channel's
// template, else refused (entryResult 2, failMsg naming the missing fields). Results, the application, the sign list,
// the WeChat audit and config, the valid channels (the approved ones) and the merchant's pay configs are read back;
// a pay config must be offered by the platform on a valid channel. Errors: 1000011 no application, 100 modify of
// none, 2xxx other refusals.
package stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

class MerchantSign implements HttpHandler {
    private static final String[] CHANNELS = {"LESHUA", "乐刷", "SUIXINGFU", "随行付"};
    private static final String[] FIELDS = {"merchantName", "商户名称", "legalPerson", "法人姓名", "idCardNo", "法人身份证号",
            "accountName", "结算户名", "bankName", "开户银行", "bankNo", "结算卡号"};
    /** outMerchantNo -> payChannel -> application; outMerchantNo -> pay configs. */
    private static final Map<String, Map<String, JSONObject>> APPS = new ConcurrentHashMap<>();
    private static final Map<String, List<JSONObject>> CONFIGS = new ConcurrentHashMap<>();
    private static final AtomicLong NUMBERS = new AtomicLong(System.currentTimeMillis() % 100_000_000L);

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String name = path.substring(path.indexOf("/original-merchant-sign/") + 24);
        JSONObject req = JSON.parseObject(new String(Http.body(ex), StandardCharsets.UTF_8));
        JSONObject reply;
        synchronized (APPS) {
            reply = req == null || !PolyGateway.sign(req).equals(req.getString("sign")) ? fail("0002", "签名错误") : call(name, req);
        }
        Http.json(ex, 200, reply);
    }

    private static JSONObject call(String name, JSONObject req) {
        List<JSONObject> platform = platform();
        if (name.equals("config/get-pay-config")) {
            return ok(new JSONObject().fluentPut("configs", platform).fluentPut("payChannelList", List.of(1, 2)));
        }
        if (name.equals("template")) {
            int c = channel(req.getString("payChannel"));
            return c < 0 ? fail("2001", "支付通道不存在") : ok(new JSONObject().fluentPut("payChannel", CHANNELS[c])
                    .fluentPut("templateType", req.getString("templateType")).fluentPut("template", JSON.toJSONString(template())));
        }
        String merchant = req.getString("outMerchantNo");
        if (merchant == null || merchant.isBlank()) {
            return fail("2002", "outMerchantNo不能为空");
        }
        Map<String, JSONObject> apps = APPS.computeIfAbsent(merchant, k -> new LinkedHashMap<>());
        JSONObject app = apps.get(req.getString("payChannel"));
        JSONObject signed = apps.values().stream().filter(a -> a.getIntValue("entryResult") == 1).findFirst().orElse(null);
        switch (name) {
            case "commit":
                int c = channel(req.getString("payChannel"));
                if (c < 0 || app != null) {
                    return fail("2003", c < 0 ? "支付通道不存在" : "该通道已提交签约申请");
                }
                app = new JSONObject(true).fluentPut("payChannel", CHANNELS[c]).fluentPut("payChannelName", CHANNELS[c + 1])
                        .fluentPut("payChannelId", c / 2 + 1).fluentPut("outMerchantNo", merchant);
                apps.put(CHANNELS[c], review(app, req.getString("data")));
                return ok(Boolean.TRUE);
            case "modify":
                return app == null ? fail("100", "签约申请不存在") : ok(review(app, req.getString("data")) != null);
            case "get-result":
            case "get":
                return app == null ? fail("1000011", "签约申请不存在") : ok(app);
            case "search-sign-info":
                List<JSONObject> items = apps.values().stream().map(a -> new JSONObject(true)
                        .fluentPut("channelMerchantNo", a.get("channelMerchantNo")).fluentPut("payChannelName", a.get("payChannelName"))
                        .fluentPut("status", a.get("entryResult")).fluentPut("wxAuthStatus", a.get("wxAuthStatus"))
                        .fluentPut("wxSubMerchantNo", a.get("subMerchantNo")).fluentPut("attentionAppId", a.get("attentionAppId"))
                        .fluentPut("payChannelEnum", a.get("payChannel"))).collect(Collectors.toList());
                int from = Math.min(req.getIntValue("offset"), items.size()), limit = req.getIntValue("limit");
                return ok(new JSONObject().fluentPut("total", items.size())
                        .fluentPut("items", items.subList(from, limit > 0 ? Math.min(from + limit, items.size()) : items.size())));
            case "ali/get-auth-url":
                String back = req.getString("callBackUrl");
                return back == null ? fail("2004", "callBackUrl不能为空") : ok("https://openauth.alipay.stub/oauth2/appToAppAuth.htm?state="
                        + merchant + "&redirect_uri=" + URLEncoder.encode(back, StandardCharsets.UTF_8));
            case "config/get-merchant-config":
                return ok(new JSONObject().fluentPut("payConfigList", CONFIGS.getOrDefault(merchant, List.of())));
            case "config/get-valid-paychannel":
                return ok(new JSONObject().fluentPut("items", valid(apps).stream().map(a -> new JSONObject(true)
                        .fluentPut("payChannelId", a.get("payChannelId")).fluentPut("payChannelName", a.get("payChannelName")))
                        .collect(Collectors.toList())));
            case "config/get-channel-info":
                return ok(CONFIGS.getOrDefault(merchant, List.of()).stream().map(k -> channelInfo(k, apps)).collect(Collectors.toList()));
            default:
        }
        if (signed == null) {
            return fail("2005", "商户没有审核通过的签约");
        }
        switch (name) {
            case "wx/audit":
                signed.fluentPut("wxAuthStatus", req.get("auditResult")).fluentPut("possCause", req.get("possCause"));
                // fall through: the audit also carries the sub-merchant and the account to follow
            case "wx/config":
                signed.fluentPut("subMerchantNo", req.get("subMerchantNo")).fluentPut("attentionAppId", req.get("attentionAppId"));
                return ok(name.equals("wx/config") ? Boolean.TRUE : new JSONObject().fluentPut("aggMerchantNum", signed.get("channelMchId")));
            case "config/config-merchant-pay":
                List<JSONObject> configs = new ArrayList<>();
                for (Object o : req.getJSONArray("configs")) {
                    JSONObject k = (JSONObject) o;
                    JSONObject offer = platform.stream().filter(p -> p.get("payType").equals(k.get("payType"))
                            && p.get("payEntry").equals(k.get("payEntry")) && p.get("payChannelId").equals(k.get("payChannelId"))
                            && valid(apps).stream().anyMatch(a -> a.get("payChannelId").equals(k.get("payChannelId")))).findFirst().orElse(null);
                    if (offer == null) {
                        return fail("2006", "支付通道不可用：" + k);
                    }
                    configs.add(offer);
                }
                CONFIGS.put(merchant, configs);
                return ok(Boolean.TRUE);
            default:
                return fail("404", "not found: " + name);
        }
    }

    /** Approves the application when its data holds every required field, else refuses it naming those missing. */
    private static JSONObject review(JSONObject app, String data) {
        JSONObject fields = data == null ? new JSONObject() : JSON.parseObject(data);
        List<String> missing = new ArrayList<>();
        for (int i = 0; i < FIELDS.length; i += 2) {
            if (fields.getString(FIELDS[i]) == null || fields.getString(FIELDS[i]).isBlank()) {
                missing.add(FIELDS[i + 1]);
            }
        }
        boolean ok = missing.isEmpty();
        String mchId = ok ? app.getString("payChannel") + NUMBERS.incrementAndGet() : null;
        return app.fluentPut("data", data).fluentPut("jsonDetail", data).fluentPut("entryResult", ok ? 1 : 2)
                .fluentPut("failMsg", ok ? null : "缺少：" + String.join("、", missing))
                .fluentPut("failReasonList", JSON.toJSONString(missing))
                .fluentPut("channelMchId", mchId).fluentPut("channelMerchantNo", ok ? "CM" + mchId : null)
                .fluentPut("signTime", ok ? new Date() : null);
    }

    private static List<JSONObject> valid(Map<String, JSONObject> apps) {
        return apps.values().stream().filter(a -> a.getIntValue("entryResult") == 1).collect(Collectors.toList());
    }

    private static JSONObject channelInfo(JSONObject config, Map<String, JSONObject> apps) {
        JSONObject data = JSON.parseObject(apps.get(config.getString("payChannel")).getString("data"));
        JSONArray rates = new JSONArray();
        rates.add(new JSONObject(true).fluentPut("rateName", "AutoCloudPayFeeOne").fluentPut("value", "0.38"));
        rates.add(new JSONObject(true).fluentPut("rateName", "AutoCloudPayFeeTwo").fluentPut("value", "0.60"));
        return new JSONObject(true).fluentPutAll(config).fluentPut("accountName", data.get("accountName"))
                .fluentPut("bankName", data.get("bankName")).fluentPut("bankNo", data.get("bankNo")).fluentPut("rates", rates);
    }

    private static List<JSONObject> platform() {
        List<JSONObject> configs = new ArrayList<>();
        for (int c = 0; c < CHANNELS.length; c += 2) {
            for (int entry = 0; entry < 2; entry++) {
                for (int type = 1; type <= 2; type++) {
                    configs.add(new JSONObject(true).fluentPut("payChannel", CHANNELS[c]).fluentPut("payType", type)
                            .fluentPut("payTypeName", type == 1 ? "B扫C" : "C扫B").fluentPut("payEntry", entry)
                            .fluentPut("payEntryName", entry == 0 ? "微信" : "支付宝").fluentPut("payChannelId", c / 2 + 1)
                            .fluentPut("payChannelName", CHANNELS[c + 1]));
                }
            }
        }
        return configs;
    }

    private static List<JSONObject> template() {
        List<JSONObject> fields = new ArrayList<>();
        for (int i = 0; i < FIELDS.length; i += 2) {
            fields.add(new JSONObject(true).fluentPut("field", FIELDS[i]).fluentPut("label", FIELDS[i + 1]).fluentPut("required", true));
        }
        return fields;
    }

    private static int channel(String payChannel) {
        for (int c = 0; c < CHANNELS.length; c += 2) {
            if (CHANNELS[c].equals(payChannel)) {
                return c;
            }
        }
        return -1;
    }

    private static JSONObject ok(Object data) {
        return new JSONObject(true).fluentPut("success", true).fluentPut("errCode", "0000").fluentPut("data", data);
    }

    private static JSONObject fail(String code, String msg) {
        return new JSONObject(true).fluentPut("success", false).fluentPut("errCode", code).fluentPut("errMsg", msg);
    }
}
