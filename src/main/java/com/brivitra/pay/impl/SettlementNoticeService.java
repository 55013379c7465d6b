/*
 * Sends alarm emails to the comma-separated addresses in mail.alarmTarget, with the active Spring
 * profiles prefixed to the title; when no address is configured it logs a warning and sends
 * nothing.
 */
package com.brivitra.pay.impl;

import com.brivitra.mail.SendEmailService;
import com.brivitra.mail.command.SendEmailCommand;
import com.brivitra.util.SpringUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class SettlementNoticeService {

    private static final Logger log = LoggerFactory.getLogger(SettlementNoticeService.class);

    /**
     * The empty default means a missing property leaves this blank, which disables sending.
     */
    @Value("${mail.alarmTarget:}")
    private String targetMails;

    public void sendExceptionMail(String title, String text) {

        List<String> targetMailList = getTargetMailList();
        if (!CollectionUtils.isEmpty(targetMailList)) {
            String[] profiles = SpringUtils.getActiveProfiles();
            SendEmailCommand command = new SendEmailCommand();
            // Worked example: profiles dev and test with the title "X" give "【dev,test】X".
            title = "【".concat(arrayString(profiles, ",")).concat("】").concat(title);
            command.setTitle(title);
            command.setText(text);
            command.setType((byte) 1);
            command.setTargetEmail(targetMailList);
            // The mail service is fetched from the Spring context on each call rather than
            // injected.
            SendEmailService sendEmailService = SpringUtils.getBean(SendEmailService.class);
            sendEmailService.sendEmail(command);
        } else {
            log.warn("结算邮件通知未设置目标邮箱，不发送邮件");
        }

    }

    private List<String> getTargetMailList() {
        // 未配置目标邮箱时返回空列表
        if (StringUtils.isBlank(targetMails)) {
            return Collections.emptyList();
        }
        // The split does no trimming, so "a@x, b@x" keeps a leading space on the second address.
        String[] targetMailArr = StringUtils.defaultIfBlank(targetMails, "").split(",");
        return Arrays.asList(targetMailArr);
    }

    /**
     * The separator is appended after every item and then the last character is cut, which only
     * works for a one-character separator. For example, dev and test give "dev,test". An empty
     * array gives "".
     */
    private static String arrayString(String[] strArr, String separator) {
        StringBuilder sbl = new StringBuilder();
        for (String str : strArr) {
            sbl.append(str).append(separator);
        }
        int length = sbl.length();
        if (length > 0) {
            return sbl.substring(0, length-1);
        }
        return "";
    }

}
