/*
 * Handles delayed timeout-status refresh messages from the push consumer qualified as
 * timeoutStatusRefreshConsumer. Each UTF-8 JSON body becomes a TimeoutStatusRefreshDto, whose
 * matching properties are copied into a RefreshCommand for PayService.refreshAuto. If the
 * refreshed order is still NOT_PAY, it is settled by one of three routes, chosen first by request
 * status and then by the message's pay type. Exceptions are rethrown only while the reconsume
 * count is at most 5; later failures are only logged.
 */
package com.brivitra.pay.event;

import com.alibaba.fastjson.JSON;
import com.brivitra.constant.OrderPayStatusEnum;
import com.brivitra.constant.PayTypeEnum;
import com.brivitra.datacenter.dto.OrderPayInfoDTO;
import com.brivitra.pay.PayService;
import com.brivitra.pay.command.CloseCommand;
import com.brivitra.pay.command.RefreshCommand;
import com.brivitra.pay.command.ReverseCommand;
import com.brivitra.pay.constant.RequestStatusEnum;
import com.brivitra.pay.dao.AutoOrderPayMapper;
import com.brivitra.pay.dao.model.AutoOrderPayWithBLOBs;
import com.brivitra.pay.dto.TimeoutStatusRefreshDto;
import com.brivitra.rocketmq.NativeAbstractConsumer;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

import org.apache.rocketmq.client.consumer.DefaultMQPushConsumer;
import org.apache.rocketmq.common.message.MessageExt;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class NativeTimeOutStatusRefreshMessageListener extends NativeAbstractConsumer {

    private final static Logger log = LoggerFactory.getLogger("MQ");

    @Autowired
    private PayService payService;

    @Autowired
    private AutoOrderPayMapper orderPayMapper;
    
    private DefaultMQPushConsumer consumer;
    
    /**
     * 具体消费消息的业务方法
     *
     * @param messageExt 消息对象
     * @throws UnsupportedEncodingException
     */
    @Override
    protected void consume(MessageExt messageExt) throws UnsupportedEncodingException {
        String messageId = messageExt.getMsgId();
        String messageBody = new String(messageExt.getBody(), StandardCharsets.UTF_8);
        log.info("超时状态刷新，接收消息id：{}；消息体：{}", messageId, messageBody);
        try {
            TimeoutStatusRefreshDto dto = JSON.parseObject(messageBody, TimeoutStatusRefreshDto.class);
            RefreshCommand refreshCommand = new RefreshCommand();
            // copyProperties copies same-named properties only, so dto fields without a match in
            // RefreshCommand are dropped; this command is later copied again into CloseCommand or
            // ReverseCommand.
            BeanUtils.copyProperties(dto, refreshCommand);
            OrderPayInfoDTO orderPayInfoDto = payService.refreshAuto(refreshCommand);
            // 还是未支付
            if (OrderPayStatusEnum.NOT_PAY.value.equals(orderPayInfoDto.getStatus())) {
                // Orders with request status DEFAULT are set to FAIL; no close or reverse call is made.
                if (RequestStatusEnum.DEFAULT.value.equals(orderPayInfoDto.getRequestStatus())) {
                    // 直接修改状态
                    log.info("开放接口传入的订单，直接数据库修改状态，id：{}", orderPayInfoDto.getId());
                    // The whole row is loaded and only its status changed;
                    // updateByPrimaryKeySelective then writes back just the non-null fields.
                    AutoOrderPayWithBLOBs orderPay = orderPayMapper.selectByPrimaryKey(orderPayInfoDto.getId());
                    orderPay.setPayStatus(OrderPayStatusEnum.FAIL.value);
                    orderPayMapper.updateByPrimaryKeySelective(orderPay);
                } else if (PayTypeEnum.UNIFIED.value.equals(dto.getPayType())) {
                    CloseCommand closeCommand = new CloseCommand();
                    BeanUtils.copyProperties(refreshCommand, closeCommand);
                    payService.close(closeCommand);
                } else if (PayTypeEnum.MICROPAY.value.equals(dto.getPayType())) {
                    ReverseCommand reverseCommand = new ReverseCommand();
                    BeanUtils.copyProperties(refreshCommand, reverseCommand);
                    payService.reverseAuto(reverseCommand);
                }
            } else {
                // Any status other than NOT_PAY ends processing with no further write.
                log.info("超时状态刷新，订单非待支付状态，结束操作，订单id：{}", orderPayInfoDto.getId());
            }

            log.info("消息MsgID[{}]消费成功！", messageId);
        } catch (Exception e) {
            log.error("消息MsgID[{}]消费失败！会重试,错误原因：{}", messageId, e.getMessage());
            // 重试次数未超过5次时抛出异常以触发重新消费
            if(messageExt.getReconsumeTimes() <= 5){
                throw e;
            }
        }
    }

    @Override
    protected DefaultMQPushConsumer getConsumer() {
        return consumer;
    }

    /**
     * The qualifier chooses the timeoutStatusRefreshConsumer bean, which getConsumer() hands to
     * the base class.
     */
    public NativeTimeOutStatusRefreshMessageListener(@Qualifier("timeoutStatusRefreshConsumer") DefaultMQPushConsumer consumer) {
        this.consumer = consumer;
    }
}
