/*
 * Sends HTML mail over SMTP through Spring's JavaMailSenderImpl. The constructor fixes port 25,
 * UTF-8, login and STARTTLS, and a default socket timeout. setTimeout changes only that timeout.
 * send builds a multipart MIME message from a Message and passes it to the same sender.
 */
package com.veltezo.operation.platform.email;

import java.util.Properties;

import javax.mail.internet.MimeMessage;

import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.mail.javamail.MimeMessageHelper;

public class SmtpClient {

    private static final String DEFAULT_PROTOCOL = "smtp";

    private static final int DEFAULT_PORT = 25;

    /**
     * Milliseconds, as JavaMail reads mail.smtp.timeout.
     */
    private static int DEFAULT_TIMEOUT = 3000;

    private static final String DEFAULT_ENCODING = "UTF-8";

    private JavaMailSenderImpl sender = new JavaMailSenderImpl();

    public SmtpClient(String host, String userName, String password) {
        sender.setHost(host);
        sender.setUsername(userName);
        sender.setPassword(password);
        sender.setProtocol(DEFAULT_PROTOCOL);
        sender.setPort(DEFAULT_PORT);
        sender.setDefaultEncoding(DEFAULT_ENCODING);
        Properties properties = sender.getJavaMailProperties();
        // Makes the sender log in with the given user name and password.
        properties.put("mail.smtp.auth", true);
        // Upgrade to TLS before logging in whenever the server offers STARTTLS.
        properties.put("mail.smtp.starttls.enable", true);
        properties.put("mail.smtp.host", host);
        properties.put("mail.smtp.timeout", DEFAULT_TIMEOUT);
        sender.setJavaMailProperties(properties);
    }

    public void setTimeout(int timeout) {
        Properties properties = sender.getJavaMailProperties();
        // Only the timeout changes; re-setting the properties makes later sends pick up the new
        // value.
        properties.put("mail.smtp.timeout", timeout);
        sender.setJavaMailProperties(properties);
    }

    public void send(Message message) throws Exception {
        MimeMessage mimeMessage = sender.createMimeMessage();
        // true selects multipart mode.
        MimeMessageHelper helper = new MimeMessageHelper(mimeMessage, true);

        // Null or empty From is skipped, leaving the sender to use its session default.
        if (null != message.getFrom() && !message.getFrom().isEmpty()) {
            helper.setFrom(message.getFrom());
        }

        // Unlike From, Cc and Reply-To, To is always set.
        helper.setTo(message.getTo());

        if (null != message.getCc() && message.getCc().length > 0) {
            helper.setCc(message.getCc());
        }

        if (null != message.getReplyTo() && !message.getReplyTo().isEmpty()) {
            helper.setReplyTo(message.getReplyTo());
        }

        helper.setSubject(message.getSubject());
        // true sends the text as HTML.
        helper.setText(message.getText(), true);
        sender.send(mimeMessage);
    }
}
