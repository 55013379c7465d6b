/*
 * Runs the same UNIPAY merchant-registration flow as the ONS listener, but is driven by a native
 * RocketMQ push consumer through NativeAbstractConsumer. The base class gets the
 * merchantCreateToUnipayConsumer bean from getConsumer and passes each delivered MessageExt to
 * consume. The body is parsed into an event and copied into a command, which is used to fetch the
 * SaaS-type open application and the company. Their appid, secret and sequence number build the
 * merchantCreate request, and the returned mchno is stored on the company. Failure is reported by
 * throwing, not by returning an action.
 */
package com.brivitra.management.event;

import com.alibaba.fastjson.JSON;
import com.brivitra.management.CompanyService;
import com.brivitra.management.UnipayService;
import com.brivitra.management.dao.model.AutoCompany;
import com.brivitra.management.dto.MerchantCreateToUnipayCommand;
import com.brivitra.management.dto.OpenApplicationListDTO;
import com.brivitra.management.sal.UnipayOpenInterface;
import com.brivitra.management.sal.request.MerchantCreateRequest;
import com.brivitra.management.sal.response.MerchantCreateResponse;
import com.brivitra.rocketmq.NativeAbstractConsumer;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

import org.apache.rocketmq.client.consumer.DefaultMQPushConsumer;
import org.apache.rocketmq.common.message.MessageExt;
import org.junit.Assert;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class NativeMerchantCreateToUnipayMessageListener extends NativeAbstractConsumer {

	private static final Logger log = LoggerFactory.getLogger("MQ");

	@Autowired
	private CompanyService companyService;
	@Autowired
	private UnipayService unipayService;
	@Autowired
	private UnipayOpenInterface unipayOpenInterface;

	@Value("${rocketmq.management.merchantCreateToUnipay.retryIntervalMillis:}")
	private Long retryIntervalMillis;

	/**
	 * Assigned once by the constructor and returned to the base class through getConsumer.
	 */
	private DefaultMQPushConsumer consumer;

	@Override
	protected void consume(MessageExt messageExt) throws UnsupportedEncodingException {

		String messageId = messageExt.getMsgId();
		// Decoded as UTF-8, the same charset the ONS listener uses.
		String messageBody = new String(messageExt.getBody(), StandardCharsets.UTF_8);
		log.info("================成功到新的消费者了");
		log.info("创建商户至UNIPAY，消息id：{}，消息体：{}", messageId, messageBody);
		// Parsing sits outside the try, so a malformed body's exception leaves consume without the
		// failure log below.
		MerchantCreateToUnipayEvent merchantCreateToUnipayEvent = JSON.parseObject(messageBody, MerchantCreateToUnipayEvent.class);
		MerchantCreateToUnipayCommand merchantCreateToUnipayCommand = new MerchantCreateToUnipayCommand();
		BeanUtils.copyProperties(merchantCreateToUnipayEvent, merchantCreateToUnipayCommand);
		try{
			// 商户支付SASS所用应用获取
			OpenApplicationListDTO openApplicationListDTO = unipayService.getCompanySassTypeOpenApplication(
					merchantCreateToUnipayCommand);
			AutoCompany autoCompany = companyService.get(merchantCreateToUnipayCommand.getCompanyId());
			// 商户信息注册接口
			MerchantCreateRequest merchantCreateRequest = new MerchantCreateRequest();
			merchantCreateRequest.setCjAppid(openApplicationListDTO.getAppid());
			merchantCreateRequest.setCjAppsecret(openApplicationListDTO.getSecret());
			merchantCreateRequest.setCjMchno(autoCompany.getSequenceNum());
			MerchantCreateResponse response = unipayOpenInterface.merchantCreate(merchantCreateRequest);
			String openMerchantNum = response.getMchno();
			Assert.assertNotNull("UNIPAY返回mchno不能为null", openMerchantNum);
			// The number is written only after UNIPAY returns it. Because the update is the last
			// step, an earlier failure writes nothing.
			autoCompany.setOpenMerchantNum(openMerchantNum);
			companyService.updateByPrimaryKeySelective(autoCompany);
		}catch(Exception e) {
			log.error("消息MsgID[{}]消费失败！会重试,错误原因：{}", messageId, e.getMessage());
			// Wrapping the exception in RuntimeException lets every failure leave through the
			// declared signature. NativeAbstractConsumer decides whether the message is
			// acknowledged or delivered again.
			throw new RuntimeException(e);
		}

	}

	/**
	 * The qualifier binds this listener to the merchantCreateToUnipayConsumer bean and not to any
	 * other DefaultMQPushConsumer in the context.
	 */
	public NativeMerchantCreateToUnipayMessageListener(@Qualifier("merchantCreateToUnipayConsumer") DefaultMQPushConsumer consumer) {
		this.consumer = consumer;
	}

	@Override
	protected DefaultMQPushConsumer getConsumer() {
		return consumer;
	}
}
