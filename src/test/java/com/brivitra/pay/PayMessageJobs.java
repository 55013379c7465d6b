package com.brivitra.pay;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivitra.management.dao.model.AutoQrcode;
import com.brivitra.pay.command.PreOrderCommand;
import com.brivitra.pay.command.QrcodepayGetInformationCommand;
import com.brivitra.pay.command.SendInformCommand;
import com.brivitra.pay.dao.model.AutoOrderPayExample;
import com.brivitra.pay.dao.model.AutoOrderPayWithBLOBs;

import java.math.BigDecimal;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.junit.jupiter.api.Test;
import org.springframework.test.context.DynamicPropertyRegistry;

/**
 * The jobs a message finishes after a payment, run by the listeners of one rocketmq.system mode (a subclass each)
 * on transaction and callback topics and groups of that mode's own: the timeout refresh of unpaid orders and the
 * retried notification of a merchant. The stand-in program is at -Dstubs.url (http://127.0.0.1:18080); the
 * gateway posts its payment callbacks to its merchant receiver, where the tests pick them up.
 */
abstract class PayMessageJobs extends PayTestSupport {

    static final String STUBS = System.getProperty("stubs.url", "http://127.0.0.1:18080");

    /** New topics and groups per mode, after the topics set outside (which isolate runs); the gateway's callbacks to the stand-in. */
    static void ownTopicsAndGroups(DynamicPropertyRegistry registry, String mode) {
        for (String name : new String[]{"transaction", "callback"}) {
            String topic = System.getProperty("rocketmq." + name + ".topic", name.toUpperCase() + "_TOPIC") + "_PAY_" + mode;
            registry.add("rocketmq." + name + ".topic", () -> topic);
            registry.add("rocketmq." + name + ".groupId", () -> "GID_" + topic);
        }
        registry.add("jubeer.host.qrcode-pay-api", () -> STUBS + "/merchant/gateway");
    }

    /** Polls until the value is not null; a new topic can take a consumer ~50 s to see. */
    static <T> T await(Callable<T> value) throws Exception {
        for (long end = System.currentTimeMillis() + 90_000; System.currentTimeMillis() < end; Thread.sleep(300)) {
            T v = value.call();
            if (v != null) {
                return v;
            }
        }
        return value.call();
    }

    /** What the stand-in's device or merchant server under the key was sent, oldest first. */
    static JSONArray inbox(String key) throws Exception {
        try (var in = new URL(STUBS + "/inbox?key=" + key).openStream()) {
            return JSON.parseArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    static JSONObject first(String key) throws Exception {
        JSONArray items = inbox(key);
        return items.isEmpty() ? null : items.getJSONObject(0);
    }

    AutoQrcode qrcode(Long storeId) {
        AutoQrcode qrcode = new AutoQrcode();
        qrcode.setCode(UUID.randomUUID().toString());
        qrcode.setName("desk " + qrcode.getCode().substring(0, 8));
        qrcode.setMerchantId(merchant.getId());
        qrcode.setStoreId(storeId);
        qrcode.setStaffId(staff.getId());
        qrcodeMapper.insertSelective(qrcode);
        return qrcode;
    }

    /** The payer scans the merchant's QR code and pre-orders 3.50 with Alipay. */
    AutoOrderPayWithBLOBs qrcodeOrder(AutoQrcode qrcode) {
        QrcodepayGetInformationCommand information = new QrcodepayGetInformationCommand();
        information.setCode(qrcode.getCode());
        PreOrderCommand preOrder = new PreOrderCommand();
        preOrder.setToken(payService.selectInformation(information).getToken());
        preOrder.setAmount(new BigDecimal("3.50"));
        preOrder.setPayEntry((byte) 1);
        payService.preOrder(preOrder);
        AutoOrderPayExample example = new AutoOrderPayExample();
        example.createCriteria().andQrcodeIdEqualTo(qrcode.getId());
        return orderPayMapper.selectByExampleWithBLOBs(example).get(0);
    }

    private void awaitStatus(Long id, int status) throws Exception {
        assertEquals(Integer.valueOf(status), await(() -> order(id).getPayStatus() == status ? status : null));
    }

    @Test
    void unpaidOrdersAreRefreshedByTheirDelayedMessage() throws Exception {
        Long neverOpened = order(payService.qrcodepay(qrcodepayCommand("out-" + appid)).getTradeNo()).getId();
        Long unpaid = qrcodeOrder(qrcode(-1L)).getId();
        awaitStatus(neverOpened, 2);
        awaitStatus(unpaid, 3);
    }

    @Test
    void merchantNotifyIsRetriedThroughTheCallbackMessageUntilItAnswersSuccess() throws Exception {
        String path = "merchant/retry-" + appid;
        SendInformCommand command = new SendInformCommand();
        command.setSendUrl(STUBS + "/" + path + "?fail=2");
        command.setParameter("{\"trade_no\":\"" + appid + "\"}");
        command.setStrategyLevel(List.of(1000L, 1000L, 1000L, 1000L));
        command.setNextIndex(0);
        payService.sendInform(command);
        await(() -> inbox(path).size() == 3 ? path : null);
        Thread.sleep(3000);
        JSONArray posts = inbox(path);
        assertEquals(3, posts.size());
        assertEquals(appid, posts.getJSONObject(2).getString("trade_no"));
    }
}
