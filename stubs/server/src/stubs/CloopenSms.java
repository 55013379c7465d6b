// Stand-in for the REST server of the cloopen SMS SDK (com.cloopen:java-sms-sdk, CCPRestSmsSDK), HTTPS:
// POST /2013-12-26/Accounts/{sid}/SMS/TemplateSMS?sig=... with JSON {to, appId, templateId, datas:[...]}.
// The signature is not checked. Each number of "to" keeps the message (see SmsBox); the reply is the SDK's success shape.
package stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

class CloopenSms implements HttpHandler {
    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (!"POST".equals(ex.getRequestMethod()) || !path.endsWith("/SMS/TemplateSMS")) {
            Http.json(ex, 404, error("111111", "unknown request " + path));
            return;
        }
        JSONObject req;
        try {
            req = JSON.parseObject(new String(Http.body(ex), "UTF-8"));
        } catch (RuntimeException e) {
            Http.json(ex, 200, error("111113", "body is not JSON"));
            return;
        }
        String to = req == null ? null : req.getString("to");
        if (to == null || to.isEmpty() || req.getString("templateId") == null) {
            Http.json(ex, 200, error("111116", "to or templateId missing"));
            return;
        }
        JSONArray datas = req.getJSONArray("datas");
        SmsBox.keep("cloopen", to, req.getString("templateId"), datas == null ? null : datas.toJavaList(String.class), req);
        JSONObject sms = new JSONObject(true)
                .fluentPut("dateCreated", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()))
                .fluentPut("smsMessageSid", UUID.randomUUID().toString().replace("-", ""));
        Http.json(ex, 200, new JSONObject(true).fluentPut("statusCode", "000000").fluentPut("templateSMS", sms));
    }

    private static JSONObject error(String code, String msg) {
        return new JSONObject(true).fluentPut("statusCode", code).fluentPut("statusMsg", msg);
    }
}
