// Keeps the last SMS sent to each phone number through any SMS stand-in (OneNet, cloopen), and answers
// GET /sms/last?phone=NNN with it as JSON ({vendor, phone, templateId, datas, fields}), 404 if none, so tests can read a code back.
package stubs;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class SmsBox {
    private static final Map<String, JSONObject> LAST = new ConcurrentHashMap<>();

    private SmsBox() {
    }

    /** Keeps one message for every number of a comma list. */
    static void keep(String vendor, String phones, String templateId, List<String> datas, Map<String, ?> fields) {
        for (String phone : phones.split(",")) {
            JSONObject sms = new JSONObject(true);
            sms.put("vendor", vendor);
            sms.put("phone", phone.trim());
            sms.put("templateId", templateId);
            sms.put("datas", datas);
            sms.put("fields", fields);
            sms.put("time", System.currentTimeMillis());
            LAST.put(phone.trim(), sms);
        }
    }

    static void last(HttpExchange ex) throws IOException {
        JSONObject sms = LAST.get(String.valueOf(Http.query(ex).get("phone")));
        if (sms == null) {
            Http.json(ex, 404, new JSONObject().fluentPut("error", "no SMS for that phone"));
        } else {
            Http.json(ex, 200, sms);
        }
    }
}
