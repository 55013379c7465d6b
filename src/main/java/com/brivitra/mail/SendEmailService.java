/*
 * Contract for sending one email described by a SendEmailCommand.
 */
package com.brivitra.mail;

import com.brivitra.mail.command.SendEmailCommand;

public interface SendEmailService {

    void sendEmail(SendEmailCommand sendEmailCommand);
}
