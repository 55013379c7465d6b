// Stand-in for OneNet's device registration: POST {oneNet.url}/register_de?register_code=..., JSON {"sn": number}.
// A device (sn) is registered once with a new device_id and key, which later registrations of it answer again;
// reply {"errno":0,"error":"succ","data":{"device_id","key"}}, or errno 6/7 without a register code or sn.
package stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

class OneNetDevices implements HttpHandler {
    private static final Map<String, JSONObject> DEVICES = new ConcurrentHashMap<>();
    private static final AtomicLong IDS = new AtomicLong(System.currentTimeMillis() % 1_000_000_000L);

    @Override
    public void handle(HttpExchange ex) throws IOException {
        JSONObject req = JSON.parseObject(new String(Http.body(ex), StandardCharsets.UTF_8));
        String sn = req == null ? null : req.getString("sn");
        JSONObject reply = new JSONObject(true);
        if (Http.query(ex).getOrDefault("register_code", "").isBlank() || sn == null || sn.isBlank()) {
            reply.fluentPut("errno", sn == null || sn.isBlank() ? 7 : 6).fluentPut("error", "register_code and sn are required");
        } else {
            reply.fluentPut("errno", 0).fluentPut("error", "succ").fluentPut("data", DEVICES.computeIfAbsent(sn, k -> new JSONObject(true)
                    .fluentPut("device_id", String.valueOf(IDS.incrementAndGet())).fluentPut("key", UUID.randomUUID().toString().replace("-", ""))));
        }
        Http.json(ex, 200, reply);
    }
}
