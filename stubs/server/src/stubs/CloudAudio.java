// Stand-in for the cloud speaker platform's play call: GET {could.audio.url}?action=play&productKey&deviceId&volume
// &amount&template (Base64 of the text to speak)&traceId&timeout&accessId&timestamp&signatureVer&signatureRand
// &requestId&signatureString, where signatureString is the upper-case MD5 of the other non-blank parameters as
// k=v sorted by name, joined by &, then &key={access key} (-Daudio.accessKey, by default the one in
// application.properties). A signed play is kept in the Inbox under "audio/{deviceId}" with the decoded text;
// reply {"code":0,"msg":"ok","requestId"}, or code 1 for a wrong signature.
package stubs;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HexFormat;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;

class CloudAudio implements HttpHandler {
    private static final String KEY = System.getProperty("audio.accessKey", "back-office-audio-key");

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = new TreeMap<>(Http.query(ex));
        String signature = q.remove("signatureString");
        StringJoiner s = new StringJoiner("&");
        q.forEach((k, v) -> {
            if (!v.isBlank()) {
                s.add(k + "=" + v);
            }
        });
        JSONObject reply = new JSONObject(true);
        if (!md5(s + "&key=" + KEY).equals(signature)) {
            reply.fluentPut("code", 1).fluentPut("msg", "signature error");
        } else {
            Inbox.keep("audio/" + q.get("deviceId"), new JSONObject(true).fluentPut("amount", q.get("amount"))
                    .fluentPut("text", new String(Base64.getDecoder().decode(q.get("template")), StandardCharsets.UTF_8))
                    .fluentPut("requestId", q.get("requestId")));
            reply.fluentPut("code", 0).fluentPut("msg", "ok").fluentPut("requestId", q.get("requestId"));
        }
        Http.json(ex, 200, reply);
    }

    private static String md5(String s) {
        try {
            return HexFormat.of().withUpperCase().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
