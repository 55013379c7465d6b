/*
 * Handles a message asking to recheck a payment order that may have timed out. It parses the body
 * into a TimeoutStatusRefreshDto, copies it into a RefreshCommand and refreshes the order through
 * PayService.refreshAuto. If the order is still unpaid, it is marked failed in the database,
 * closed or reversed, depending on its request status and pay type. Any exception returns
 * ReconsumeLater for redelivery; every other path commits.
 */
package com.brivitra.pay.event;

import com.alibaba.fastjson.JSON;
import com.aliyun.openservices.ons.api.Action;
import com.aliyun.openservices.ons.api.ConsumeContext;
import com.aliyun.openservices.ons.api.Message;
import com.aliyun.openservices.ons.api.MessageListener;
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TimeoutStatusRefreshMessageListener implements MessageListener {

    private static final Logger log = LoggerFactory.getLogger("MQ");

    @Autowired
    private PayService payService;
    @Autowired
    private AutoOrderPayMapper orderPayMapper;

    @Override
    public Action consume(Message message, ConsumeContext consumeContext) {
        final String msgBody = new String(message.getBody());
        log.info("超时状态刷新，接收消息：{}；消息体：{}", message, msgBody);
        try {
            TimeoutStatusRefreshDto dto = JSON.parseObject(msgBody, TimeoutStatusRefreshDto.class);
            RefreshCommand refreshCommand = new RefreshCommand();
            // Copies properties with matching names and compatible types; the close and reverse
            // commands are later copied from this refresh command, not from the dto.
            BeanUtils.copyProperties(dto, refreshCommand);
            OrderPayInfoDTO orderPayInfoDto = payService.refreshAuto(refreshCommand);
            // With the constant first, a null status falls to the else branch; a null refresh
            // result throws instead, which leads to redelivery.
            if (OrderPayStatusEnum.NOT_PAY.value.equals(orderPayInfoDto.getStatus())) {
                // Orders with the default request status are not closed or reversed through
                // PayService; their row is loaded and its pay status is set to FAIL.
                if (RequestStatusEnum.DEFAULT.value.equals(orderPayInfoDto.getRequestStatus())) {
                    log.info("开放接口传入的订单，直接数据库修改状态，id：{}",orderPayInfoDto.getId());
                    // If no row is found, the next line throws and the message is consumed again
                    // later.
                    AutoOrderPayWithBLOBs orderPay = orderPayMapper.selectByPrimaryKey(orderPayInfoDto.getId());
                    orderPay.setPayStatus(OrderPayStatusEnum.FAIL.value);
                    // A selective update writes only the non-null fields of the loaded row.
                    orderPayMapper.updateByPrimaryKeySelective(orderPay);
                }else if (PayTypeEnum.UNIFIED.value.equals(dto.getPayType())) {
                    CloseCommand closeCommand = new CloseCommand();
                    BeanUtils.copyProperties(refreshCommand,closeCommand);
                    payService.close(closeCommand);
                } else if (PayTypeEnum.MICROPAY.value.equals(dto.getPayType())) {
                    ReverseCommand reverseCommand = new ReverseCommand();
                    BeanUtils.copyProperties(refreshCommand,reverseCommand);
                    // An unpaid order with any other pay type is left unchanged, and the message
                    // is still committed.
                    payService.reverseAuto(reverseCommand);
                }
            } else {
                log.info("超时状态刷新，订单非待支付状态，结束操作，订单id：{}",orderPayInfoDto.getId());
            }

            log.info("消息MsgID[{}]消费成功！", message.getMsgID());

            return Action.CommitMessage;
        }catch (Exception e){
            log.error("消息MsgID[{}]消费失败！会重试,错误原因：{}",message.getMsgID(),e.getMessage());
            return Action.ReconsumeLater;
        }
    }
}
