// Stand-in for the customer-service library that no registry serves: the chat URL format is its own.
package com.brivitra.customerservice.common;

import com.alibaba.fastjson.JSON;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Builds the customer-service chat address: the business line, the customer's number and what the
 * chat is told about the customer (as JSON), on the chat host (system property
 * customerservice.chat.host).
 */
public final class CustomerInfoUtils {

    private CustomerInfoUtils() {
    }

    public static String getCustomerServiceChatUrl(OperationModelEnum model, String customerId, Object extra) {
        return System.getProperty("customerservice.chat.host", "https://chat.example") + "/chat?model=" + model
                + "&customerId=" + URLEncoder.encode(customerId, StandardCharsets.UTF_8)
                + "&extra=" + URLEncoder.encode(JSON.toJSONString(extra), StandardCharsets.UTF_8);
    }
}
