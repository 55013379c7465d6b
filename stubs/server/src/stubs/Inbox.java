// Keeps what the device and merchant stand-ins were sent, per key ("onenet/{device_id}", "printer/{deviceID}",
// "audio/{deviceId}", "merchant/{path}"), and answers GET /inbox?key=K with the list, oldest first ([] if none),
// so tests can read back what reached an outside server.
package stubs;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Inbox {
    private static final Map<String, JSONArray> KEPT = new ConcurrentHashMap<>();

    private Inbox() {
    }

    /** Keeps the item and returns how many the key holds now. */
    static int keep(String key, JSONObject item) {
        JSONArray list = KEPT.computeIfAbsent(key, k -> new JSONArray());
        synchronized (list) {
            list.add(item.fluentPut("time", System.currentTimeMillis()));
            return list.size();
        }
    }

    static void list(HttpExchange ex) throws IOException {
        JSONArray list = KEPT.getOrDefault(String.valueOf(Http.query(ex).get("key")), new JSONArray());
        synchronized (list) {
            Http.json(ex, 200, list);
        }
    }
}
