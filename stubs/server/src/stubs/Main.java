// Stand-in for the outside HTTP servers the back office calls (one handler class per outside server).
// Started by stubs/stubs.sh; every listener is on 127.0.0.1:
//   18080  HTTP:  OneNet SMS (/onenet/sms/) and device registration (/onenet/register_de), read-back of sent SMS
//                 (/sms/last), the payment gateway (/poly/v2/open-transaction/, /poly/pay/, /poly/v2/bill/), the
//                 merchant-signing platform (/poly/v2/original-merchant-sign/), its config endpoints (/poly/...),
//                 picture recognition (/ai-ocr), UNIPAY (/unipay/), OneNet's audio send (/onenet/cmds), the cloud
//                 printer (/printer/apisc/adddev, /printer/apisc/sendMsg), the cloud speaker (/could-audio/play), a
//                 merchant's notify URL (/merchant/), read-back of what these four were sent (/inbox)
//   18090  HTTP:  object storage, Aliyun OSS and AWS S3 path-style (/{bucket}/{key})
//   18443  HTTPS: the cloopen SMS SDK's REST server (key store from -Dstubs.keystore, password -Dstubs.storepass)
package stubs;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.concurrent.Executors;

public class Main {
    public static void main(String[] args) throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
        http.createContext("/onenet/sms/", new OneNetSms());
        http.createContext("/sms/last", SmsBox::last);
        PolyConfig polyConfig = new PolyConfig();
        for (String path : PolyConfig.PATHS) {
            http.createContext(PolyConfig.PREFIX + path, polyConfig);
        }
        http.createContext("/ai-ocr", new AiOcr());
        PolyGateway poly = new PolyGateway();
        http.createContext("/poly/v2/open-transaction/", poly);
        http.createContext("/poly/pay/", poly);
        http.createContext("/poly/v2/original-merchant-sign/", new MerchantSign());
        http.createContext("/unipay/", new Unipay());
        OneNetDevices oneNet = new OneNetDevices();
        http.createContext("/onenet/register_de", oneNet);
        http.createContext("/onenet/cmds", oneNet);
        CloudPrinter printer = new CloudPrinter();
        http.createContext("/printer/apisc/adddev", printer);
        http.createContext("/printer/apisc/sendMsg", printer);
        http.createContext("/could-audio/play", new CloudAudio());
        http.createContext("/merchant/", new MerchantNotify());
        http.createContext("/inbox", Inbox::list);
        http.createContext("/poly/v2/bill/", poly);
        start(http);

        HttpServer storage = HttpServer.create(new InetSocketAddress("127.0.0.1", 18090), 0);
        storage.createContext("/", new ObjectStorage());
        start(storage);

        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 18443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl()));
        https.createContext("/2013-12-26/", new CloopenSms());
        start(https);
        System.out.println("stand-in servers up on 18080, 18090, 18443");
    }

    private static void start(HttpServer server) {
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    private static SSLContext ssl() throws Exception {
        char[] pass = System.getProperty("stubs.storepass", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("stubs.keystore"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }
}
