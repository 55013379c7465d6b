/*
 * Takes a batch id from the plain-text body of a native RocketMQ message and asks
 * QrcodeBatchService to create the QR codes for that batch. NativeAbstractConsumer runs consume
 * for messages on the qrcodeBatchCreateConsumer bean that getConsumer returns.
 */
package com.brivitra.management.event;

import com.brivitra.management.QrcodeBatchService;
import com.brivitra.rocketmq.NativeAbstractConsumer;

import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.StringUtils;
import org.apache.rocketmq.client.consumer.DefaultMQPushConsumer;
import org.apache.rocketmq.common.message.MessageExt;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class NativeQrcodeBatchCreateMessageListener extends NativeAbstractConsumer {

	private static final Logger log = LoggerFactory.getLogger("MQ");

	@Autowired
	private QrcodeBatchService qrcodeBatchService;

	private DefaultMQPushConsumer consumer;

	public NativeQrcodeBatchCreateMessageListener(@Qualifier("qrcodeBatchCreateConsumer") DefaultMQPushConsumer consumer) {
		this.consumer = consumer;
	}

	@Override
	protected void consume(MessageExt messageExt) {
		String messageId = messageExt.getMsgId();
		String messageBody = new String(messageExt.getBody(), StandardCharsets.UTF_8);
		log.info("创建批量二维码事件，接收消息id：{}；消息体：{}", messageId, messageBody);

		try {
			// A blank body, for example "  ", is logged and the method returns normally, so the
			// message counts as handled.
			if (StringUtils.isBlank(messageBody)) {
				log.warn("未接收到数据");
				return;
			}
			// A body of "42" becomes batch id 42. "42 " or "abc" throws NumberFormatException,
			// which is logged and swallowed, so the message does not fail.
			Long id = Long.valueOf(messageBody);
			qrcodeBatchService.createQrcode(id);
		} catch (NumberFormatException e) {
			log.error("context:{}", e);
		} catch (Exception e) {
			log.error("消息MsgID[{}]消费失败！会重试,错误原因：{}", messageId, e.getMessage());
			// The exception is rethrown unchanged. The try body throws only unchecked exceptions,
			// so no throws clause is needed, and the base class decides what happens next.
			throw e;
		}
	}

@Override
    protected DefaultMQPushConsumer getConsumer() {
        return consumer;
    }
}
