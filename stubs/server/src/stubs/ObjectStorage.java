// Stand-in for object storage, Aliyun OSS and AWS S3 alike, path-style: /{bucket}/{key}.
// PUT keeps the bytes in memory (decoding the S3 client's aws-chunked framing), GET/HEAD give them back with
// Content-Type, ETag (quoted MD5 hex, which both clients check) and the x-amz-meta-/x-oss-meta- headers sent with them,
// DELETE drops them; a missing key is 404 with the <Error><Code>NoSuchKey</Code> body both clients parse.
// Signatures and presigned-URL query parameters are not checked, so a presigned GET works as a plain GET.
package stubs;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

class ObjectStorage implements HttpHandler {
    private record StoredObject(byte[] bytes, String etag, Date modified, Map<String, String> headers) {
    }

    private final Map<String, StoredObject> objects = new ConcurrentHashMap<>();

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int slash = path.indexOf('/', 1);
        String method = ex.getRequestMethod();
        String id = UUID.randomUUID().toString().replace("-", "");
        ex.getResponseHeaders().set("x-amz-request-id", id);
        ex.getResponseHeaders().set("x-oss-request-id", id);
        if (slash < 0 || slash == path.length() - 1) {
            // bucket level: every bucket exists
            boolean ok = "HEAD".equals(method) || "PUT".equals(method);
            // A GET on a bucket gets 501 here, though S3 and OSS answer it with a listing of the
            // bucket's objects. A HEAD or PUT on any bucket name succeeds, where S3 answers 404
            // for a bucket that does not exist.
            Http.send(ex, ok ? 200 : 501, ok ? null : "application/xml", ok ? null : error("NotImplemented", "only objects are served", path, id));
            return;
        }
        String name = path.substring(1);
        switch (method) {
            case "PUT" -> put(ex, name, id);
            case "GET", "HEAD" -> get(ex, name, id);
            case "DELETE" -> {
                objects.remove(name);
                Http.send(ex, 204, null, null);
            }
            // POST gets 405 here, though S3 and OSS use it to start and complete multipart
            // uploads, so only single-request PUT uploads get stored.
            default -> Http.send(ex, 405, "application/xml", error("MethodNotAllowed", method + " is not served", name, id));
        }
    }

    private void put(HttpExchange ex, String name, String id) throws IOException {
        Headers in = ex.getRequestHeaders();
        // A copy request (a PUT with x-amz-copy-source) is handled as a plain PUT: the copy header
        // is ignored and the empty body is stored under the new key, where S3 copies the source
        // object.
        byte[] bytes = Http.body(ex);
        String sha = in.getFirst("x-amz-content-sha256");
        String encoding = in.getFirst("Content-Encoding");
        if ((sha != null && sha.startsWith("STREAMING-")) || (encoding != null && encoding.contains("aws-chunked"))) {
            bytes = unchunk(bytes);
        }
        byte[] md5 = md5(bytes);
        String sentMd5 = in.getFirst("Content-MD5");
        if (sentMd5 != null && !sentMd5.equals(Base64.getEncoder().encodeToString(md5))) {
            Http.send(ex, 400, "application/xml", error("BadDigest", "Content-MD5 does not match the body", name, id));
            return;
        }
        Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        headers.put("Content-Type", in.getFirst("Content-Type") == null ? "application/octet-stream" : in.getFirst("Content-Type"));
        for (Map.Entry<String, List<String>> h : in.entrySet()) {
            String k = h.getKey().toLowerCase(Locale.ROOT);
            if (k.startsWith("x-amz-meta-") || k.startsWith("x-oss-meta-") || k.equals("content-disposition") || k.equals("cache-control")) {
                headers.put(h.getKey(), h.getValue().get(0));
            }
        }
        StoredObject o = new StoredObject(bytes, "\"" + HexFormat.of().formatHex(md5) + "\"", new Date(), headers);
        objects.put(name, o);
        ex.getResponseHeaders().set("ETag", o.etag);
        Http.send(ex, 200, null, null);
    }

    private void get(HttpExchange ex, String name, String id) throws IOException {
        StoredObject o = objects.get(name);
        if (o == null) {
            Http.send(ex, 404, "application/xml", error("NoSuchKey", "The specified key does not exist.", name, id));
            return;
        }
        Headers out = ex.getResponseHeaders();
        o.headers.forEach(out::set);
        out.set("ETag", o.etag);
        SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        http.setTimeZone(TimeZone.getTimeZone("GMT"));
        out.set("Last-Modified", http.format(o.modified));
        if ("HEAD".equals(ex.getRequestMethod())) {
            out.set("Content-Length", String.valueOf(o.bytes.length));
        }
        // Range and conditional headers such as If-None-Match are ignored, so every hit gets the
        // full body with 200, where S3 and OSS answer 206 or 304.
        Http.send(ex, 200, null, o.bytes);
    }

    /** Decodes aws-chunked framing: "hex-size;chunk-signature=...\r\n" data "\r\n", ending with a 0-size chunk. */
    private static byte[] unchunk(byte[] in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int pos = 0;
        while (pos < in.length) {
            int eol = pos;
            while (eol + 1 < in.length && !(in[eol] == '\r' && in[eol + 1] == '\n')) {
                eol++;
            }
            String line = new String(in, pos, eol - pos, StandardCharsets.US_ASCII);
            int size = Integer.parseInt(line.split(";")[0].trim(), 16);
            if (size == 0) {
                break;
            }
            out.write(in, eol + 2, size);
            pos = eol + 2 + size + 2;
        }
        return out.toByteArray();
    }

    private static byte[] md5(byte[] bytes) {
        try {
            return MessageDigest.getInstance("MD5").digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] error(String code, String message, String key, String id) {
        return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + message
                + "</Message><Key>" + key.substring(key.indexOf('/') + 1).replace("&", "&amp;").replace("<", "&lt;") + "</Key><RequestId>" + id
                + "</RequestId><HostId>127.0.0.1</HostId></Error>").getBytes(StandardCharsets.UTF_8);
    }
}
