// Stand-in for UNIPAY's merchant API: POST {unipay.host}/merchant/create, a form post (cjAppid, cjAppsecret, cjMchno,
// domain, platformType, appid, nonce_str, version, sign). A company (cjMchno) gets a new merchant number on its first
// create and the same one afterwards; reply {"code":"0","err_msg","mchno","open_appid","open_sign"}, or a non-zero
// code with err_msg when appid, cjAppid or cjMchno is missing.
package stubs;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

class Unipay implements HttpHandler {
    private static final Map<String, JSONObject> MERCHANTS = new ConcurrentHashMap<>();
    private static final AtomicLong NUMBERS = new AtomicLong(System.currentTimeMillis() % 1_000_000_000L);

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Map<String, String> form = Http.form(new String(Http.body(ex), StandardCharsets.UTF_8));
        if (!ex.getRequestURI().getPath().endsWith("/merchant/create")) {
            Http.json(ex, 404, new JSONObject().fluentPut("code", "404").fluentPut("err_msg", "not found"));
            return;
        }
        for (String key : new String[] {"appid", "cjAppid", "cjMchno"}) {
            if (form.getOrDefault(key, "").isBlank()) {
                Http.json(ex, 200, new JSONObject().fluentPut("code", "1001").fluentPut("err_msg", key + "不能为空"));
                return;
            }
        }
        JSONObject merchant = MERCHANTS.computeIfAbsent(form.get("cjMchno"), k -> new JSONObject(true).fluentPut("code", "0")
                .fluentPut("err_msg", "").fluentPut("mchno", "U" + NUMBERS.incrementAndGet()).fluentPut("open_appid", form.get("cjAppid"))
                .fluentPut("open_sign", UUID.randomUUID().toString().replace("-", "")));
        Http.json(ex, 200, merchant);
    }
}
