/*
 * Drives the payment callback end to end under the native message listeners, with topics and
 * groups registered under the "NATIVE" prefix. The first test binds five devices to one QR code
 * and mutes the first. It then listens on the MQTT broker for audio messages, pays, and hands the
 * gateway's posted callback to payService.callback. Finally it checks what each device channel
 * received and how the order was settled. The second test creates an open-API order with qrcodepay
 * and preOrder and settles it the same way. It checks the notice posted to the merchant's return
 * URL, then replays the callback with an unknown order number. gatewayCallback links the two: it
 * pulls the callback the gateway posted for an order number out of an inbox.
 */
package com.brivitra.pay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brivitra.management.QrcodeService;
import com.brivitra.management.command.QrcodeBindCommand;
import com.brivitra.management.dao.AutoDeviceHasQrcodeMapper;
import com.brivitra.management.dao.AutoDeviceMapper;
import com.brivitra.management.dao.model.AutoDeviceExample;
import com.brivitra.management.dao.model.AutoDeviceHasQrcodeExample;
import com.brivitra.management.dao.model.AutoQrcode;
import com.brivitra.pay.command.PayCallbackCommand;
import com.brivitra.pay.command.PreOrderCommand;
import com.brivitra.pay.command.QrcodepayCommand;
import com.brivitra.pay.dao.model.AutoOrderPayWithBLOBs;
import com.brivitra.pay.dto.QrcodepayDTO;
import com.brivitra.pay.exception.OrderNoExitException;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * The timeout refresh (due after 10 s) and the merchant notification retries with the native listeners; and, as
 * their mode does not matter, the payment callback: the order is settled, its devices announce it (cloud audio
 * read back from Mosquitto, the others from the stand-ins), an open-API order's merchant is told.
 */
@SpringBootTest(properties = {"rocketmq.system=Native", "rocketmq.transaction.consumer.timeoutStatusRefresh.timeoutMillis=10000"})
class NativePayMessageJobsTest extends PayMessageJobs {

    @Autowired
    private QrcodeService qrcodeService;
    @Autowired
    private AutoDeviceMapper deviceMapper;
    @Autowired
    private AutoDeviceHasQrcodeMapper deviceHasQrcodeMapper;
    @Value("${mqtt.broker}")
    private String broker;
    // The topic prefix for point-to-point audio messages. A device's own topic is this prefix with
    // its number appended, as the lookup of audioTopic + mqtt below shows.
    @Value("${mqtt.topic}/p2p/${mqtt.groupId}@@@")
    private String audioTopic;

    @DynamicPropertySource
    static void mq(DynamicPropertyRegistry registry) {
        // Gives this class its own topics and consumer groups under the "NATIVE" prefix,
        // registered before the context starts.
        ownTopicsAndGroups(registry, "NATIVE");
    }

    /** The callback the gateway posted for the order (what the pay API's controller hands to PayService). */
    private static PayCallbackCommand gatewayCallback(String orderNumber) throws Exception {
        // The lambda yields null until a callback whose outOrderNumber equals the order number is
        // in the inbox. It then converts that JSON object into the PayCallbackCommand that
        // callback expects.
        return await(() -> inbox("merchant/gateway/qrcodepay/callback").stream().map(JSONObject.class::cast)
                .filter(c -> orderNumber.equals(c.getString("outOrderNumber"))).findFirst()
                .map(c -> c.toJavaObject(PayCallbackCommand.class)).orElse(null));
    }

    // Returns the device number it bound, so callers keep the number as the key for reading that
    // device's channel later. The model text is derived from the factory device id, for example
    // "model 3".
    private String bind(AutoQrcode qrcode, String number, int dockMode, long factoryDeviceId) {
        QrcodeBindCommand command = new QrcodeBindCommand();
        command.setId(qrcode.getId());
        command.setNumber(number);
        command.setModel("model " + factoryDeviceId);
        command.setFactoryDeviceId(factoryDeviceId);
        command.setDockMode((byte) dockMode);
        qrcodeService.bind(command);
        return number;
    }

    @Test
    void callbackSettlesTheOrderAndItsDevicesAnnounceItButAMutedOne() throws Exception {
        AutoQrcode qrcode = qrcode(-1L);
        // The first eight characters of the QR code make the device numbers of this run distinct,
        // for example "M" + n and "Q" + n.
        String n = qrcode.getCode().substring(0, 8);
        // This binding has to come first: right after it, the QR code has a single device link, so
        // get(0) below is this device's link, and audioDisable mutes only it.
        String muted = bind(qrcode, "M" + n, 2, 1);
        AutoDeviceHasQrcodeExample ofQrcode = new AutoDeviceHasQrcodeExample();
        ofQrcode.createCriteria().andQrcodeIdEqualTo(qrcode.getId());
        qrcodeService.audioDisable(deviceHasQrcodeMapper.selectByExample(ofQrcode).get(0).getId());
        // Each binding pairs a dock mode with a factory device id. The letter prefix is only the
        // device number, and it names the channel that the checks further down read for it.
        String mqtt = bind(qrcode, "Q" + n, 2, 1);
        String oneNet = bind(qrcode, "O" + n, 1, 2);
        String printer = bind(qrcode, "P" + n, 3, 3);
        String speaker = bind(qrcode, "S" + n, 3, 4);
        AutoDeviceExample byNumber = new AutoDeviceExample();
        byNumber.createCriteria().andNumberEqualTo(oneNet);
        // The OneNet device's parameter JSON carries a device_id, and its command is read back
        // from the "onenet/" + that id channel.
        String oneNetId = JSON.parseObject(deviceMapper.selectByExample(byNumber).get(0).getParameter()).getString("device_id");

        Map<String, String> heard = new ConcurrentHashMap<>();
        MqttClient mosquitto = new MqttClient("tcp://" + broker, "test-" + n, new MemoryPersistence());
        mosquitto.connect();
        // replaceFirst swaps the last path segment for "#", for example "a/p2p/g@@@" becomes
        // "a/p2p/#", so every device's point-to-point topic is heard at QoS 2. The listener runs
        // on the client's own thread, so payloads go into a concurrent map keyed by topic.
        mosquitto.subscribe(audioTopic.replaceFirst("[^/]*$", "#"), 2, (topic, message) -> heard.put(topic, new String(message.getPayload(), StandardCharsets.UTF_8)));
        try {
            // The subscription is made before the order is paid, because an MQTT message published
            // earlier would not reach this client.
            AutoOrderPayWithBLOBs order = qrcodeOrder(qrcode);
            customerPays(order.getTradeNumber());
            // callback answers "SUCCESS" for a paid order that it settles.
            assertEquals("SUCCESS", payService.callback(gatewayCallback(order.getOrderNumber())));

            // The same announcement text is expected on the MQTT device and on the speaker's
            // channel.
            String spoken = "支付宝收款3.5元";
            assertEquals(spoken, JSON.parseObject(await(() -> heard.get(audioTopic + mqtt))).getString("body"));
            // The OneNet command carries the amount as "3.5", a broadcast_type of 2, and the order
            // number as request_id.
            JSONObject command = await(() -> first("onenet/" + oneNetId));
            assertEquals("3.5", command.getString("money"));
            assertEquals(2, command.getIntValue("broadcast_type"));
            assertEquals(order.getOrderNumber(), command.getString("request_id"));
            JSONObject receipt = await(() -> first("printer/" + printer));
            assertEquals(order.getOrderNumber(), receipt.getString("msgNo"));
            // The printed receipt's detail has to name both the QR code and the company.
            assertTrue(receipt.getString("msgDetail").contains(qrcode.getName()) && receipt.getString("msgDetail").contains(company.getName()));
            assertEquals(spoken, await(() -> first("audio/" + speaker)).getString("text"));
            // The muted device's topic is checked only after the other channels have been awaited,
            // so an absent entry is not simply a message still on its way.
            assertNull(heard.get(audioTopic + muted));

            AutoOrderPayWithBLOBs paid = order(order.getId());
            assertEquals((byte) 1, paid.getPayStatus());
            // compareTo ignores scale, so a stored 3.480 still equals 3.48, the merchant's share
            // of the 3.5 paid.
            assertEquals(0, new BigDecimal("3.48").compareTo(paid.getMerchantAmount()));
            assertEquals("支付宝直连", paid.getPayChannelName());
        } finally {
            // The client is disconnected and closed in finally, so its connection is released even
            // when an assertion fails.
            mosquitto.disconnect();
            mosquitto.close();
        }
    }

    @Test
    void callbackOfAnOpenApiOrderTellsTheMerchantAndOneOfAnUnknownOrderIsRefused() throws Exception {
        // The merchant's out trade number and return URL both carry appid, and the notice is read
        // from "merchant/" + appid.
        QrcodepayCommand command = qrcodepayCommand("out-" + appid);
        command.setReturnUrl(STUBS + "/merchant/" + appid);
        QrcodepayDTO dto = payService.qrcodepay(command);
        PreOrderCommand preOrder = new PreOrderCommand();
        // The token is everything after "?code=" in the payment URL; the + 6 skips the six
        // characters of "?code=", so ".../pay?code=abc" yields "abc".
        preOrder.setToken(dto.getPaymentUrl().substring(dto.getPaymentUrl().indexOf("?code=") + 6));
        // Pay entry 0 is echoed back in the merchant notice as pay_entry 0.
        preOrder.setPayEntry((byte) 0);
        payService.preOrder(preOrder);
        // The order is looked up by the trade number that qrcodepay returned, to get the trade
        // number the customer pays against.
        customerPays(order(dto.getTradeNo()).getTradeNumber());
        PayCallbackCommand callback = gatewayCallback(dto.getTradeNo());
        payService.callback(callback);

        JSONObject notice = await(() -> first("merchant/" + appid));
        assertEquals(dto.getTradeNo(), notice.getString("trade_no"));
        assertEquals("out-" + appid, notice.getString("out_trade_no"));
        assertEquals(company.getSequenceNum(), notice.getString("merchant_no"));
        assertEquals(1250, notice.getIntValue("total_amount"));
        assertEquals(1, notice.getIntValue("trade_state"));
        assertEquals(0, notice.getIntValue("pay_entry"));
        assertEquals((byte) 1, order(dto.getTradeNo()).getPayStatus());

        // Prefixing "NO" makes the otherwise genuine callback name an order that does not exist,
        // so callback throws OrderNoExitException.
        callback.setOutOrderNumber("NO" + dto.getTradeNo());
        assertThrows(OrderNoExitException.class, () -> payService.callback(callback));
    }
}
