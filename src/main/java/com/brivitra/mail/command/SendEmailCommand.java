package com.brivitra.mail.command;

import java.util.List;

import lombok.Data;

@Data
public class SendEmailCommand {
    private List<String> targetEmail;

    private String title;

    private String text;

    /**
     * 1 plain text, 2 HTML
     */
    private Byte type;

    /**
     * URLs of the attachments
     */
    private List<String> fileUrl;
}
