/*
 * Consumes retry messages for fetching a settlement bill, each carrying a GetBillCommand with an
 * attempt counter. Once checkThreshold reports the limit is reached, it builds an alert mail from
 * the command's date and accumulated error messages and sends it through SettlementNoticeService.
 * Otherwise it increments the counter and calls OrderBillStorageService.getAndStoreBill again.
 * Both branches commit the message, so broker redelivery never repeats an attempt.
 */
package com.brivitra.pay.event;

import com.alibaba.fastjson.JSON;
import com.aliyun.openservices.ons.api.Action;
import com.aliyun.openservices.ons.api.ConsumeContext;
import com.aliyun.openservices.ons.api.Message;
import com.aliyun.openservices.ons.api.MessageListener;
import com.brivitra.pay.OrderBillStorageService;
import com.brivitra.pay.command.GetBillCommand;
import com.brivitra.pay.impl.SettlementNoticeService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SettlementBillMessageListener implements MessageListener {

    private static final Logger log = LoggerFactory.getLogger("MQ");
    /**
     * Reuses the producer's description text so log lines and the alert mail share the same
     * wording.
     */
    public static final String FUNCTION_DESC = SettlementEventProvider.DESC_GET_BILL_ERROR;
    /**
     * 换行符
     */
    private static final String LINEFEED = "<br>";
    @Autowired
    private OrderBillStorageService orderBillStorageService;
    @Autowired
    private SettlementNoticeService settlementNoticeService;





    @Override
    public Action consume(Message msg, ConsumeContext context) {
        final String messageBody = new String(msg.getBody());
        GetBillCommand getBillCommand = JSON.parseObject(messageBody, GetBillCommand.class);
        log.info("处理{}接收消息，内容为：{}", FUNCTION_DESC, messageBody);
        // Read before the branch and incremented only when another fetch is attempted.
        Integer currentTimes = getBillCommand.getCurrentTimes();

        if (getBillCommand.checkThreshold()) {
            // Passes the threshold as params[0] and the error messages' toString as params[1]; a
            // null getErrorMsg makes this line throw before any mail is sent.
            String resultErrMsg = buildTemplateErrorMessage(String.valueOf(getBillCommand.getThresholdTimes()), getBillCommand.getErrorMsg().toString());
            log.error("{}下载对账单失败", getBillCommand.getDate());
            String title = "【聚贝】下载对账单失败："+getBillCommand.getDate();
            String text = "各位大侠，小弟对"
                    .concat(getBillCommand.getDate())
                    .concat("对账单截胡失败，请来哆啦A梦借助时光机回到过去再尝试一次")
                    .concat(LINEFEED)
                    .concat(resultErrMsg);
            settlementNoticeService.sendExceptionMail(title,text);
        } else {
            // For example, a command arriving with currentTimes 2 is sent on as attempt 3, and
            // getAndStoreBill receives this updated command.
            getBillCommand.setCurrentTimes(currentTimes + 1);
            log.info("处理{}重试，第{}次请求",FUNCTION_DESC, getBillCommand.getCurrentTimes());
            try {
                orderBillStorageService.getAndStoreBill(getBillCommand);
            }catch (Exception e){
                log.error("context:{}",e);
            }

        }
        return Action.CommitMessage;
    }

    /**
     * 构造错误邮件模板
     */
    private String buildTemplateErrorMessage(String... params) {

        StringBuilder result = new StringBuilder();
        result.append(FUNCTION_DESC)
                .append("次数达到警告值")
                .append(params[0])
                .append("次，")
                .append("错误信息：")
                .append(LINEFEED)
                .append(params[1]);
        return result.toString();
    }


}
