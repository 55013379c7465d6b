// Stand-in for the cloud printer's device API: POST {could.printer.url}/apisc/adddev, a form post (deviceID, devName,
// reqTime, memberCode, securityCode = md5(memberCode + reqTime + api key + deviceID), the key from -Dprinter.apiKey,
// by default the one in application.properties). A device is added once per member; reply {"code":0,"msg"}, or a
// non-zero code for a wrong securityCode (1) or a device already added (2).
package stubs;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

class CloudPrinter implements HttpHandler {
    private static final String KEY = System.getProperty("printer.apiKey", "back-office-printer-key");
    private static final Set<String> DEVICES = ConcurrentHashMap.newKeySet();

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Map<String, String> f = Http.form(new String(Http.body(ex), StandardCharsets.UTF_8));
        String device = f.get("deviceID");
        JSONObject reply = new JSONObject(true);
        if (!md5(f.get("memberCode") + f.get("reqTime") + KEY + device).equals(f.get("securityCode"))) {
            reply.fluentPut("code", 1).fluentPut("msg", "securityCode error");
        } else if (!DEVICES.add(f.get("memberCode") + "/" + device)) {
            reply.fluentPut("code", 2).fluentPut("msg", "device exists");
        } else {
            reply.fluentPut("code", 0).fluentPut("msg", "ok");
        }
        Http.json(ex, 200, reply);
    }

    private static String md5(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
