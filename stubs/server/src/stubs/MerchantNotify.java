// Stand-in for a merchant's notify URL (the open API's return_url) and, in tests, for whatever else posts to a URL
// under it: POST /merchant/{path}[?fail=N] keeps the body (JSON, else as text) in the Inbox under "merchant/{path}"
// and answers as a merchant would: "SUCCESS", or "FAIL" to the first N posts to that path.
package stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

class MerchantNotify implements HttpHandler {
    @Override
    public void handle(HttpExchange ex) throws IOException {
        String body = new String(Http.body(ex), StandardCharsets.UTF_8);
        JSONObject item;
        try {
            item = JSON.parseObject(body);
        } catch (RuntimeException e) {
            item = null;
        }
        int count = Inbox.keep(ex.getRequestURI().getPath().substring(1), item != null ? item : new JSONObject().fluentPut("text", body));
        int fail = Integer.parseInt(Http.query(ex).getOrDefault("fail", "0"));
        Http.send(ex, 200, "text/plain;charset=utf-8", (count <= fail ? "FAIL" : "SUCCESS").getBytes(StandardCharsets.UTF_8));
    }
}
