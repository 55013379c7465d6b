/*
 * ONS counterpart of the native QR-code batch listener: it reads a batch id from the message body,
 * starts QR code creation and turns each outcome into a broker action. Blank or non-numeric bodies
 * are committed, so they are dropped without a retry. Any other exception, such as one from
 * createQrcode, returns ReconsumeLater so the message is delivered again.
 */
package com.brivitra.management.event;

import com.aliyun.openservices.ons.api.Action;
import com.aliyun.openservices.ons.api.ConsumeContext;
import com.aliyun.openservices.ons.api.Message;
import com.aliyun.openservices.ons.api.MessageListener;
import com.brivitra.management.QrcodeBatchService;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class QrcodeBatchCreateMessageListener implements MessageListener {

    private static final Logger log = LoggerFactory.getLogger("MQ");

	@Autowired
	private QrcodeBatchService qrcodeBatchService;

	@Override
	public Action consume(Message message, ConsumeContext consumeContext) {
		// Decodes with the platform default charset, unlike the native listeners, which use UTF-8.
		String messageBody = new String(message.getBody());
		log.info("创建批量二维码事件，接收消息：{}；消息体：{}", message, messageBody);

		try {
			if (StringUtils.isBlank(messageBody)) {
				log.warn("未接收到数据");
				return Action.CommitMessage;
			}
			Long id = Long.valueOf(messageBody);
			qrcodeBatchService.createQrcode(id);
			return Action.CommitMessage;
		} catch (NumberFormatException e) {
			return Action.CommitMessage;
		} catch(Exception e) {
			log.error("消息MsgID[{}]消费失败！会重试,错误原因：{}", message.getMsgID(), e.getMessage());
			return Action.ReconsumeLater;
		}
	}
}
