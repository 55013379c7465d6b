/*
 * Sends one mail with a CSV attachment through SendEmailService. It then logs in as the recipient
 * over IMAP, on port 3143 of the configured mail host, and reads the first INBOX message back to
 * check the subject, the attachment's name and bytes, and the body text.
 */
package com.brivitra.mail;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brivitra.mail.command.SendEmailCommand;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Properties;
import java.util.UUID;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Store;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * A mail with an attachment reaches the recipient's mailbox on the SMTP stand-in, read over IMAP.
 */
@SpringBootTest
class SendEmailServiceImplTest {

    @Autowired
    SendEmailService sendEmailService;

    @Value("${spring.mail.host}")
    String mailHost;

    @TempDir
    Path dir;

    @Test
    void mailWithAnAttachmentReachesTheMailbox() throws Exception {
        // A random recipient gives each run an empty mailbox, so message 1 is the one just sent.
        String to = "ops-" + UUID.randomUUID() + "@back-office.local";
        Path bill = Files.writeString(dir.resolve("bill.csv"), "order,amount;1,0.01");
        SendEmailCommand command = new SendEmailCommand();
        command.setTargetEmail(Collections.singletonList(to));
        // The subject mixes Chinese and ASCII text, so its encoding must survive the round trip.
        command.setTitle("结算 " + to);
        command.setText("see the bill");
        command.setType((byte) 1);
        // The attachment is handed over as the file: URI of the temporary file.
        command.setFileUrl(Collections.singletonList(bill.toUri().toString()));
        sendEmailService.sendEmail(command);

        Store store = Session.getInstance(new Properties()).getStore("imap");
        store.connect(mailHost, 3143, to, "any");
        Folder inbox = store.getFolder("INBOX");
        inbox.open(Folder.READ_ONLY);
        Message mail = inbox.getMessage(1);
        Multipart parts = (Multipart) mail.getContent();
        assertEquals("结算 " + to, mail.getSubject());
        // The attachment comes back as the first body part and the text as the second.
        assertEquals("bill.csv", parts.getBodyPart(0).getFileName());
        assertEquals("order,amount;1,0.01", new String(parts.getBodyPart(0).getInputStream().readAllBytes()));
        assertEquals("see the bill", parts.getBodyPart(1).getContent());
        store.close();
    }
}
