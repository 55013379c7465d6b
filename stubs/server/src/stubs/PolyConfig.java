// Stand-in for the config endpoints of the merchant-signing platform (poly.host, here under /poly): regions, MCCs,
// bank by card number, branch search, file upload; answers from the data files in stubs/server/data (-Dstubs.data).
// Every call must carry the platform's MD5 sign (the fields but sign, non-blank, sorted, k=v&...&key={secret},
// secret -Dstubs.poly.secret) or is answered {success:false}. Replies are {success:true,data} or {success:false,errCode,errMsg}.
// Uploaded files are kept in memory and served at GET /poly/files/{fileId}, the previewLink of the reply.
package stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

class PolyConfig implements HttpHandler {
    static final String PREFIX = "/poly";
    static final String[] PATHS = {"/v2/original-merchant-sign/get-region", "/v2/original-merchant-sign/get-mcc",
            "/v2/original-merchant-sign/get-bank", "/v2/merchant-sign/assist/search-banks",
            "/v2/original-merchant-sign/upload-file", "/files/"};

    private record StoredFile(String type, byte[] bytes) {
    }

    /**
     * Uploaded files live only in this map, so a restart of the stub loses every stored file and
     * its previewLink, unlike the platform, where an upload's fileId goes on pointing at the
     * stored file.
     */
    private final Map<String, StoredFile> files = new ConcurrentHashMap<>();

    static Object data(String name) throws IOException {
        return JSON.parse(Files.readString(Path.of(System.getProperty("stubs.data", "stubs/server/data"), name)));
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(PREFIX.length());
        if (path.startsWith("/files/")) {
            StoredFile file = files.get(path.substring(7));
            Http.send(ex, file == null ? 404 : 200, file == null ? null : file.type, file == null ? null : file.bytes);
            return;
        }
        Map<String, String> fields = new TreeMap<>();
        byte[] body = Http.body(ex);
        String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        StoredFile upload = null;
        if (contentType.startsWith("multipart/form-data")) {
            upload = multipart(body, contentType.substring(contentType.indexOf("boundary=") + 9), fields);
        } else {
            JSON.parseObject(new String(body, StandardCharsets.UTF_8)).forEach((k, v) -> fields.put(k, String.valueOf(v)));
        }
        if (!sign(fields).equals(fields.get("sign"))) {
            error(ex, "SIGN_ERROR", "签名错误");
            return;
        }
        switch (path) {
            case "/v2/original-merchant-sign/get-region" -> ok(ex, new JSONObject().fluentPut("items", data("regions.json")));
            case "/v2/original-merchant-sign/get-mcc" -> ok(ex, new JSONObject().fluentPut("items", data("mcc.json")));
            case "/v2/original-merchant-sign/get-bank" -> bank(ex, fields.getOrDefault("cardNumber", ""));
            case "/v2/merchant-sign/assist/search-banks" -> {
                JSONArray banks = new JSONArray();
                String name = fields.getOrDefault("bankName", "");
                for (Object branch : ((JSONObject) data("banks.json")).getJSONArray("branches")) {
                    if (!name.isEmpty() && ((JSONObject) branch).getString("bankName").contains(name)) {
                        banks.add(branch);
                    }
                }
                ok(ex, new JSONObject().fluentPut("banks", banks));
            }
            default -> {
                if (upload == null || upload.bytes.length == 0) {
                    error(ex, "FILE_EMPTY", "文件不能为空");
                    return;
                }
                String id = UUID.randomUUID().toString().replace("-", "");
                files.put(id, upload);
                ok(ex, new JSONObject().fluentPut("fileId", id).fluentPut("previewLink",
                        "http://" + ex.getRequestHeaders().getFirst("Host") + PREFIX + "/files/" + id));
            }
        }
    }

    /** The bank whose card prefix (BIN) is the longest one the card number starts with. */
    private void bank(HttpExchange ex, String cardNumber) throws IOException {
        JSONObject found = null;
        for (Object o : ((JSONObject) data("banks.json")).getJSONArray("cards")) {
            JSONObject card = (JSONObject) o;
            if (cardNumber.startsWith(card.getString("bin"))
                    && (found == null || card.getString("bin").length() > found.getString("bin").length())) {
                found = card;
            }
        }
        if (found == null) {
            error(ex, "BANK_NOT_FOUND", "未找到卡号所属银行");
        } else {
            ok(ex, new JSONObject().fluentPut("bankName", found.getString("bankName")).fluentPut("bankCode", found.getString("bankCode")));
        }
    }

    static String sign(Map<String, String> fields) {
        StringJoiner joiner = new StringJoiner("&");
        fields.forEach((k, v) -> {
            if (!"sign".equals(k) && !v.isBlank()) {
                joiner.add(k + "=" + v);
            }
        });
        joiner.add("key=" + System.getProperty("stubs.poly.secret", "back-office-secret"));
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(joiner.toString().getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().withUpperCase().formatHex(md5);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Puts the text parts into fields and returns the file part (content type and bytes), or null. */
    private static StoredFile multipart(byte[] body, String boundary, Map<String, String> fields) {
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] all = new byte[body.length + 2];
        all[0] = '\r';
        all[1] = '\n';
        System.arraycopy(body, 0, all, 2, body.length);
        StoredFile file = null;
        int start = indexOf(all, delimiter, 0);
        while (start >= 0) {
            int from = start + delimiter.length + 2;
            int end = indexOf(all, delimiter, from);
            if (end < 0) {
                break;
            }
            int headEnd = indexOf(all, "\r\n\r\n".getBytes(), from);
            String head = new String(all, from, headEnd - from, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(all, headEnd + 4, end);
            String name = head.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=")) {
                String type = head.matches("(?is).*Content-Type:.*") ? head.replaceAll("(?is).*Content-Type: *([^\r\n]*).*", "$1") : null;
                file = new StoredFile(type, content);
            } else {
                fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
            start = end;
        }
        return file;
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static void ok(HttpExchange ex, Object data) throws IOException {
        Http.json(ex, 200, new JSONObject(true).fluentPut("success", true).fluentPut("data", data));
    }

    private static void error(HttpExchange ex, String code, String msg) throws IOException {
        Http.json(ex, 200, new JSONObject(true).fluentPut("success", false).fluentPut("errCode", code).fluentPut("errMsg", msg));
    }
}
