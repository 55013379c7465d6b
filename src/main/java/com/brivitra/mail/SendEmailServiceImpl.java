/*
 * Builds a MIME email from a SendEmailCommand and sends it through Spring's JavaMailSender.
 * Sender, recipients and subject are always set through MimeMessageHelper. When file URLs are
 * present, the helper's content is replaced by a hand-built MimeMultipart that holds one
 * attachment per URL and then the body part. Otherwise the helper sets the text as HTML. Any
 * Exception raised while building or sending is logged and not rethrown.
 */
package com.brivitra.mail;

import com.brivitra.mail.command.SendEmailCommand;

import java.net.URL;

import javax.activation.DataHandler;
import javax.activation.URLDataSource;
import javax.annotation.Resource;
import javax.mail.Multipart;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class SendEmailServiceImpl implements SendEmailService {

    private static final Logger log = LoggerFactory.getLogger(SendEmailServiceImpl.class);

    /**
     * The empty default after the colon means a missing spring.mail.username property injects an
     * empty string instead of failing startup.
     */
    @Value("${spring.mail.username:}")
    private String MAIL_SENDER;

    @Resource
    private JavaMailSender javaMailSender;

    @Override
    public void sendEmail(SendEmailCommand sendEmailCommand) {
        log.info("请求参数={}", sendEmailCommand);
        try {
            // setTo takes a String[], so the recipient collection is copied into an array sized to
            // it; a null collection fails here and ends in the catch.
            String[] array = sendEmailCommand.getTargetEmail().toArray(new String[sendEmailCommand.getTargetEmail().size()]);
            MimeMessage mimeMessage  = javaMailSender.createMimeMessage();
            // true turns on multipart mode, which the helper needs before parts can be attached.
            MimeMessageHelper mimeMessageHelper = new MimeMessageHelper(mimeMessage,true);
            mimeMessageHelper.setFrom(MAIL_SENDER);
            mimeMessageHelper.setTo(array);
            mimeMessageHelper.setSubject(sendEmailCommand.getTitle());
            if(!CollectionUtils.isEmpty(sendEmailCommand.getFileUrl())){
                Multipart multipart = new MimeMultipart();
                for(String url:sendEmailCommand.getFileUrl()){
                    // The attachment name is the text after the last slash, e.g.
                    // files/2024/report.pdf gives report.pdf; with no slash, lastIndexOf gives -1
                    // and substring(0) keeps the whole URL.
                    String fileName = url.substring(url.lastIndexOf('/') + 1);
                    MimeBodyPart mimeBodyPart = new MimeBodyPart();
                    // URLDataSource only wraps the URL; the bytes are read when the part is
                    // written out during send.
                    URLDataSource uds = new URLDataSource(new URL(url));
                    mimeBodyPart.setDataHandler(new DataHandler(uds));
                    mimeBodyPart.setFileName(fileName);
                    multipart.addBodyPart(mimeBodyPart);
                }
                // The body part is added after every attachment, so it is the last part; a null
                // type fails on the equals check below.
                MimeBodyPart mimeBodyPart = new MimeBodyPart();
                // type 2: HTML body
                if(sendEmailCommand.getType().equals((byte) 2)){
                    mimeBodyPart.setContent(sendEmailCommand.getText(),"text/html;charset=utf-8");
                }else{
                    // Any type other than 2 gives a plain-text body.
                    mimeBodyPart.setText(sendEmailCommand.getText());
                }
                multipart.addBodyPart(mimeBodyPart);
                // This overwrites the content the helper set up, so in this branch only the
                // hand-built multipart is sent.
                mimeMessage.setContent(multipart);
            }else{
                // Without attachments the text is sent as HTML whatever the type is.
                mimeMessageHelper.setText(sendEmailCommand.getText(),true);
            }
            log.info("开始发送邮件");
            javaMailSender.send(mimeMessage);
            log.info("邮件发送成功咯");

        } catch (Exception e) {
            log.error("邮件发送失败:{}", e);
        }
    }
}
