// Stand-in for OneNet's SMS service: POST {sms.mobile.oneNet.url}/tempSignSmsSend, a form post with
// sicode, mobiles, tempid, signId and the template's fields (code / name, role, security, username, password).
// Every field is kept per phone number (see SmsBox); the reply is a small JSON success body.
package stubs;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

class OneNetSms implements HttpHandler {
    @Override
    public void handle(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod()) || !ex.getRequestURI().getPath().endsWith("/tempSignSmsSend")) {
            Http.json(ex, 404, new JSONObject().fluentPut("code", "404").fluentPut("msg", "not found"));
            return;
        }
        Map<String, String> form = Http.form(new String(Http.body(ex), StandardCharsets.UTF_8));
        String mobiles = form.get("mobiles");
        if (mobiles == null || mobiles.isEmpty()) {
            Http.json(ex, 200, new JSONObject().fluentPut("success", false).fluentPut("code", "1").fluentPut("msg", "mobiles is empty"));
            return;
        }
        SmsBox.keep("onenet", mobiles, form.get("tempid"), null, form);
        Http.json(ex, 200, new JSONObject(true).fluentPut("success", true).fluentPut("code", "0").fluentPut("msg", "ok")
                .fluentPut("data", UUID.randomUUID().toString().replace("-", "")));
    }
}
