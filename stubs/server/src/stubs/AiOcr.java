// Stand-in for the picture-recognition service (AiUtils, ai.ocr.host): POST {"image":"data:image/...;base64,...","imgType":"1".."5"}.
// Reading the text on a picture is beyond a stand-in: for a readable image (one javax.imageio decodes) it answers
// {success:true,data} with the fields of that type from stubs/server/data/ocr.json; anything else is {success:false}.
package stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import javax.imageio.ImageIO;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

class AiOcr implements HttpHandler {
    @Override
    public void handle(HttpExchange ex) throws IOException {
        JSONObject request = JSON.parseObject(new String(Http.body(ex), StandardCharsets.UTF_8));
        String image = request == null ? "" : String.valueOf(request.getString("image"));
        Object fields = ((JSONObject) PolyConfig.data("ocr.json")).get(request == null ? null : request.getString("imgType"));
        String refusal = fields == null ? "unknown imgType" : null;
        if (refusal == null) {
            try {
                byte[] bytes = Base64.getMimeDecoder().decode(image.substring(image.indexOf(',') + 1));
                refusal = ImageIO.read(new ByteArrayInputStream(bytes)) == null ? "not a readable image" : null;
            } catch (IllegalArgumentException | IOException e) {
                refusal = "not a readable image";
            }
        }
        Http.json(ex, 200, refusal == null ? new JSONObject(true).fluentPut("success", true).fluentPut("data", fields)
                : new JSONObject(true).fluentPut("success", false).fluentPut("msg", refusal));
    }
}
