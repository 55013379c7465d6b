// Stand-in for OneNet's device registration: POST {oneNet.url}/register_de?register_code=..., JSON {"sn": number}.
// A device (sn) is registered once with a new device_id and key, which later registrations of it answer again;
// reply {"errno":0,"error":"succ","data":{"device_id","key"}}, or errno 6/7 without a register code or sn.
// And its audio send: POST {oneNet.url}/cmds?device_id=..., header api-key (the device's key), a JSON command
// ({money, broadcast_type, request_id, biz_type}), kept in the Inbox under "onenet/{device_id}"; reply
// {"errno":0,"error":"succ","data":{"cmd_uuid"}}, or errno 3 for an unknown device or a wrong key.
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
        if (ex.getRequestURI().getPath().endsWith("/cmds")) {
            String id = Http.query(ex).get("device_id");
            boolean known = DEVICES.values().stream().anyMatch(d -> d.getString("device_id").equals(id)
                    && d.getString("key").equals(ex.getRequestHeaders().getFirst("api-key")));
            if (known) {
                Inbox.keep("onenet/" + id, req);
            }
            Http.json(ex, 200, known ? new JSONObject(true).fluentPut("errno", 0).fluentPut("error", "succ").fluentPut("data",
                    new JSONObject().fluentPut("cmd_uuid", UUID.randomUUID().toString())) : new JSONObject(true)
                    .fluentPut("errno", 3).fluentPut("error", "auth failed"));
            return;
        }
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
