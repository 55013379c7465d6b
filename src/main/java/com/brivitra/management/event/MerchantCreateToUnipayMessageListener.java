/*
 * Consumes a merchant-creation message from the Aliyun ONS client and registers the company as a
 * merchant with UNIPAY. The JSON body is parsed into an event and copied into a command, which is
 * used to look up the company's SaaS-type open application and the company record. The
 * application's appid and secret and the company's sequence number go to merchantCreate, and the
 * returned mchno is saved on the company as its open merchant number. Returning CommitMessage
 * acknowledges the message, while ReconsumeLater asks the broker to deliver it again.
 */
package com.brivitra.management.event;

import com.alibaba.fastjson.JSON;
import com.aliyun.openservices.ons.api.Action;
import com.aliyun.openservices.ons.api.ConsumeContext;
import com.aliyun.openservices.ons.api.Message;
import com.aliyun.openservices.ons.api.MessageListener;
import com.brivitra.management.CompanyService;
import com.brivitra.management.UnipayService;
import com.brivitra.management.dao.model.AutoCompany;
import com.brivitra.management.dto.MerchantCreateToUnipayCommand;
import com.brivitra.management.dto.OpenApplicationListDTO;
import com.brivitra.management.sal.UnipayOpenInterface;
import com.brivitra.management.sal.request.MerchantCreateRequest;
import com.brivitra.management.sal.response.MerchantCreateResponse;

import java.nio.charset.StandardCharsets;

import org.junit.Assert;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class MerchantCreateToUnipayMessageListener implements MessageListener {

    private static final Logger log = LoggerFactory.getLogger("MQ");

	@Autowired
	private CompanyService companyService;
	@Autowired
	private UnipayService unipayService;
	@Autowired
	private UnipayOpenInterface unipayOpenInterface;

	@Value("${rocketmq.management.merchantCreateToUnipay.retryIntervalMillis:}")
	private Long retryIntervalMillis;

	@Override
	public Action consume(Message message, ConsumeContext consumeContext) {
		// Decoded as UTF-8, matching the native listener.
		String messageBody = new String(message.getBody(), StandardCharsets.UTF_8);
		log.info("创建商户至UNIPAY，接收消息：{}；消息体：{}", message, messageBody);
		// Parsing and copying happen before the try block, so an exception from a malformed body
		// leaves consume directly rather than becoming ReconsumeLater.
		MerchantCreateToUnipayEvent merchantCreateToUnipayEvent = JSON.parseObject(messageBody, MerchantCreateToUnipayEvent.class);
		MerchantCreateToUnipayCommand merchantCreateToUnipayCommand = new MerchantCreateToUnipayCommand();
		// Properties are matched by name, so only event fields that have a same-named command
		// property reach the command.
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
			autoCompany.setOpenMerchantNum(openMerchantNum);
			// The update is the last step, so any earlier failure leaves the company record
			// unchanged.
			companyService.updateByPrimaryKeySelective(autoCompany);
		}catch(Exception e) {
			log.error("消息MsgID[{}]消费失败！会重试,错误原因：{}", message.getMsgID(), e.getMessage());
			return Action.ReconsumeLater;
		}
		return Action.CommitMessage;
	}
}
