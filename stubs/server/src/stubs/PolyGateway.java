// Stand-in for the payment gateway's open-transaction API under poly.host:
//   POST {poly.host}/v2/open-transaction/{pre-transaction|unified-order|micropay|refresh|close|reverse|refund|
//        refund-refresh|wx-auth/get-sdk-auth}, a JSON body signed by the back office's SignatureUtils rule (MD5, upper
//        hex, of the sorted non-blank scalar fields but sign as k=v&...&key={secret}; the secret is -Dpoly.secret, by
//        default the one in application.properties); reply {"success":bool,"errCode","errMsg","data":{...}}.
//   GET  {poly.host}/pay/{transactionNumber}: the payer pays a pre-order or unified order (paymentUrl points here);
//        the gateway then posts the payment to the order's callbackUrl, as PayCallbackCommand JSON.
// Orders are kept per merchantNo + outOrderNumber with amount, state ("1" not paid, "2" paying, "3" paid, "4" failed,
// "5" reversed, "6" closed) and refunds. A refund above what is left of the order is refused; a paid order cannot be
// closed, a refunded one cannot be reversed. Micropay: the customer's payment code answers by its last four digits:
// 1000 to 1008 are the gateway's micropay failure codes (1000 and 1002 leave the order paying, the others fail it);
// any other code pays at once.
// Every payment and refund that succeeds is kept in BILLS: day (yyyy-MM-dd) -> merchantNo -> rows in the bill file's
// column order (merchantNo, outOrderNumber or outRefundNumber, transactionNumber, 支付|退款, "", "", amount,
// paid-in amount, time, service charge, channel name).
//   POST {poly.host}/v2/bill/download {appid, billDate, ...}: the bill of the day for the merchants with orders of that
//        appid, as {appId, billDate, billUrl, serviceName}; errCode 1000011 when there is none.
//   GET  {poly.host}/v2/bill/file?appid=&billDate= (the billUrl): that bill, two heading lines then its rows, comma-separated.
package stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

class PolyGateway implements HttpHandler {
    /**
     * Orders, refunds and BILLS are held only in memory, so a restart of the stub forgets them
     * all, unlike the gateway, where an order can still be refreshed, refunded or billed later.
     */
    static final Map<String, JSONObject> ORDERS = new ConcurrentHashMap<>();
    static final Map<String, Map<String, List<List<String>>>> BILLS = new ConcurrentHashMap<>();
    private static final String SECRET = System.getProperty("poly.secret", "back-office-secret");
    private static final String[] CHANNELS = {"微信直连", "支付宝直连", "银行卡", "翼支付", "现金", "云闪付"};

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        JSONObject reply;
        synchronized (ORDERS) {
            if (path.endsWith("/bill/file")) {
                Map<String, String> q = Http.query(ex);
                StringBuilder csv = new StringBuilder("交易账单," + q.get("appid") + "," + q.get("billDate")
                        + "\n商户号,订单号,交易号,类型,,,金额,实收金额,交易时间,手续费,通道\n");
                bill(q.get("appid"), q.get("billDate")).forEach(row -> csv.append(String.join(",", row)).append('\n'));
                Http.send(ex, 200, "text/csv;charset=utf-8", csv.toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.contains("/pay/")) {
                JSONObject o = ORDERS.values().stream().filter(x -> name.equals(x.getString("transactionNumber")))
                        .findFirst().orElse(null);
                reply = o == null || !"1".equals(o.getString("status")) ? fail("2008", "订单不存在或不可支付") : ok(pay(o));
            } else {
                JSONObject req = JSON.parseObject(new String(Http.body(ex), StandardCharsets.UTF_8));
                reply = req == null || !sign(req).equals(req.getString("sign")) ? fail("0002", "签名错误")
                        : call(name, req, "http://" + ex.getRequestHeaders().getFirst("Host") + path.substring(0, path.indexOf("/v2/")));
            }
        }
        Http.json(ex, 200, reply);
    }

    private static JSONObject call(String name, JSONObject req, String base) {
        if (name.equals("download")) {
            String appid = req.getString("appid"), day = req.getString("billDate");
            return bill(appid, day).isEmpty() ? fail("1000011", "账单不存在") : ok(new JSONObject(true).fluentPut("appId", appid)
                    .fluentPut("billDate", day).fluentPut("billUrl", base + "/v2/bill/file?appid=" + appid + "&billDate=" + day)
                    .fluentPut("serviceName", "bill"));
        }
        String merchantNo = req.getString("merchantNo");
        if (merchantNo == null || merchantNo.isBlank()) {
            return fail("1006", "商户号不能为空");
        }
        if (name.equals("get-sdk-auth")) {
            String device = req.getString("deviceId"), raw = req.getString("rawData");
            return device == null || raw == null ? fail("1007", "deviceId和rawData不能为空") : ok(new JSONObject()
                    .fluentPut("appId", req.getString("appid")).fluentPut("mchId", merchantNo).fluentPut("storeId", device)
                    .fluentPut("authInfo", md5(device + raw + System.nanoTime())).fluentPut("expiresIn", 3600)
                    .fluentPut("faceAuthType", "FACEPAY").fluentPut("faceCodeType", "0"));
        }
        String key = merchantNo + "/" + req.getString("outOrderNumber");
        JSONObject o = ORDERS.get(key);
        if (name.equals("pre-transaction") || name.equals("unified-order") || name.equals("micropay")) {
            BigDecimal fee = req.getBigDecimal("transactionFee");
            if (o != null || fee == null || fee.signum() <= 0) {
                return fail("1004", o != null ? "订单号重复" : "金额有误");
            }
            int entry = req.getIntValue("payEntry");
            String tn = "P" + UUID.randomUUID().toString().replace("-", "").substring(0, 20);
            o = new JSONObject().fluentPut("appid", req.getString("appid")).fluentPut("merchantNo", merchantNo)
                    .fluentPut("outOrderNumber", req.getString("outOrderNumber")).fluentPut("transactionNumber", tn)
                    .fluentPut("transactionFee", fee).fluentPut("payEntry", entry).fluentPut("status", "1")
                    .fluentPut("payChannelName", CHANNELS[entry >= 0 && entry < CHANNELS.length ? entry : 1])
                    .fluentPut("callbackUrl", req.getString("callbackUrl")).fluentPut("refunds", new JSONObject(true));
            ORDERS.put(key, o);
            if (name.equals("pre-transaction")) {
                return ok(view(o).fluentPut("paymentUrl", base + "/pay/" + tn));
            }
            if (name.equals("unified-order")) {
                JSONObject payInfo = new JSONObject(true).fluentPut("transactionNumber", tn)
                        .fluentPut("appId", req.getString("subAppid")).fluentPut("timeStamp", String.valueOf(System.currentTimeMillis() / 1000))
                        .fluentPut("nonceStr", req.getString("nonceStr")).fluentPut("package", "prepay_id=" + tn).fluentPut("signType", "MD5");
                payInfo.put("paySign", md5(payInfo + SECRET));
                return ok(view(o).fluentPut("payInfo", payInfo.toJSONString()));
            }
            String code = req.getString("authCode");
            String tail = code == null || code.length() < 4 ? "" : code.substring(code.length() - 4);
            if (tail.compareTo("1000") >= 0 && tail.compareTo("1008") <= 0) {
                o.put("status", tail.equals("1000") || tail.equals("1002") ? "2" : "4");
                return fail(tail, "付款码" + code + "：" + ("2".equals(o.getString("status")) ? "用户支付中，需要输入密码" : "用户付款失败"));
            }
            return ok(pay(o));
        }
        if (o == null) {
            return fail("2008", "订单不存在");
        }
        String status = o.getString("status");
        JSONObject refunds = o.getJSONObject("refunds");
        switch (name) {
            case "refresh":
                return ok(view(o));
            case "close":
                return "1".equals(status) || "2".equals(status) ? ok(view(o.fluentPut("status", "6")))
                        : fail("6000", "订单状态" + status + "不可关单");
            case "reverse":
                return refunds.isEmpty() && "123".contains(status) ? ok(view(o.fluentPut("status", "5")))
                        : fail("5005", "订单状态" + status + "或已有退款，不可撤单");
            case "refund-refresh":
                JSONObject r = refunds.getJSONObject(req.getString("outRefundNumber"));
                return r == null ? fail("4008", "退款单不存在") : ok(r);
            case "refund":
                return refund(o, req);
            default:
                return fail("1007", "未知接口" + name);
        }
    }

    private static JSONObject refund(JSONObject o, JSONObject req) {
        JSONObject refunds = o.getJSONObject("refunds");
        String outRefund = req.getString("outRefundNumber");
        if (refunds.containsKey(outRefund)) {
            return ok(refunds.getJSONObject(outRefund));
        }
        BigDecimal left = o.getBigDecimal("transactionFee");
        for (Object r : refunds.values()) {
            left = left.subtract(((JSONObject) r).getBigDecimal("refundFee"));
        }
        BigDecimal fee = req.getBigDecimal("refundFee");
        if (!"3".equals(o.getString("status")) || fee == null || fee.signum() <= 0 || fee.compareTo(left) > 0) {
            return fail("3005", "订单状态" + o.getString("status") + "，退款金额" + fee + "大于可退金额" + left + "或订单未支付");
        }
        BigDecimal paidIn = fee.multiply(o.getBigDecimal("paidInFee")).divide(o.getBigDecimal("transactionFee"), 2, RoundingMode.HALF_UP);
        String time = now();
        JSONObject r = new JSONObject(true).fluentPut("outOrderNumber", o.getString("outOrderNumber"))
                .fluentPut("transactionNumber", o.getString("transactionNumber")).fluentPut("outRefundNumber", outRefund)
                .fluentPut("refundTransactionNumber", "R" + UUID.randomUUID().toString().replace("-", "").substring(0, 20))
                .fluentPut("refundFee", fee).fluentPut("refundDiscountFee", BigDecimal.ZERO).fluentPut("refundRealPayFee", fee)
                .fluentPut("refundPaidInFee", paidIn).fluentPut("refundTime", time).fluentPut("status", "3");
        refunds.put(outRefund, r);
        bill(o, outRefund, r.getString("refundTransactionNumber"), "退款", fee, paidIn, time);
        return ok(r);
    }

    /** The order is paid: fees (0.6% service charge), time, bill row, and the callback to the order's callbackUrl. */
    private static JSONObject pay(JSONObject o) {
        BigDecimal fee = o.getBigDecimal("transactionFee");
        BigDecimal paidIn = fee.subtract(fee.multiply(new BigDecimal("0.006")).setScale(2, RoundingMode.HALF_UP));
        o.fluentPut("status", "3").fluentPut("payTime", now()).fluentPut("discountFee", BigDecimal.ZERO)
                .fluentPut("realPayFee", fee).fluentPut("paidInFee", paidIn);
        bill(o, o.getString("outOrderNumber"), o.getString("transactionNumber"), "支付", fee, paidIn, o.getString("payTime"));
        String url = o.getString("callbackUrl");
        if (url != null && !url.isBlank()) {
            JSONObject callback = view(o).fluentPut("appid", o.getString("appid"))
                    .fluentPut("nonceStr", UUID.randomUUID().toString().replace("-", "")).fluentPut("payChannelId", o.getIntValue("payEntry"));
            callback.put("sign", sign(callback));
            CompletableFuture.runAsync(() -> post(url, callback.toJSONString()));
        }
        return view(o);
    }

    private static void bill(JSONObject o, String number, String tradeNumber, String type, BigDecimal amount, BigDecimal paidIn, String time) {
        String merchantNo = o.getString("merchantNo");
        BILLS.computeIfAbsent(time.substring(0, 10), d -> new ConcurrentHashMap<>())
                .computeIfAbsent(merchantNo, m -> new ArrayList<>())
                .add(List.of(merchantNo, number, tradeNumber, type, "", "", amount.toPlainString(), paidIn.toPlainString(),
                        time, amount.subtract(paidIn).toPlainString(), o.getString("payChannelName")));
    }

    /** The bill rows of the day of every merchant with orders of the appid. */
    private static List<List<String>> bill(String appid, String day) {
        Map<String, List<List<String>>> rows = BILLS.getOrDefault(String.valueOf(day), Map.of());
        return ORDERS.values().stream().filter(o -> Objects.equals(appid, o.getString("appid"))).map(o -> o.getString("merchantNo"))
                .distinct().flatMap(m -> rows.getOrDefault(m, List.of()).stream()).toList();
    }

    private static void post(String url, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(3000);
            c.setReadTimeout(5000);
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            System.out.println("poly callback " + url + " -> " + c.getResponseCode());
        } catch (IOException e) {
            System.out.println("poly callback " + url + " failed: " + e);
        }
    }

    /** The order as the gateway answers it (its refunds and callback URL stay inside). */
    private static JSONObject view(JSONObject o) {
        JSONObject v = new JSONObject(true);
        o.forEach((k, val) -> {
            if (!k.equals("refunds") && !k.equals("callbackUrl") && !k.equals("appid")) {
                v.put(k, val);
            }
        });
        return v;
    }

    static String sign(JSONObject bean) {
        Map<String, String> params = new TreeMap<>();
        bean.forEach((k, v) -> {
            if (!k.equals("sign") && (v instanceof CharSequence || v instanceof Number || v instanceof Boolean) && !v.toString().isBlank()) {
                params.put(k, v.toString());
            }
        });
        StringBuilder s = new StringBuilder();
        params.forEach((k, v) -> s.append(k).append('=').append(v).append('&'));
        return md5(s + "key=" + SECRET).toUpperCase();
    }

    private static String md5(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static JSONObject ok(JSONObject data) {
        return new JSONObject(true).fluentPut("success", true).fluentPut("errCode", "0000").fluentPut("data", data);
    }

    private static JSONObject fail(String code, String msg) {
        return new JSONObject(true).fluentPut("success", false).fluentPut("errCode", code).fluentPut("errMsg", msg);
    }
}
