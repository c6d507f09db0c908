package com.veltezo.operation.platform.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.mail.internet.MimeMessage;

import org.junit.Rule;
import org.junit.Test;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

public class SmtpClientTest {
    /** SmtpClient always uses port 25, so GreenMail listens there (the tests run as root). */
    @Rule
    public final GreenMailRule greenMail = new GreenMailRule(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));

    @Test
    public void sendDeliversToAndCc() throws Exception {
        greenMail.setUser("sender@example.com", "sender", "secret");
        Message message = new Message();
        message.setFrom("sender@example.com");
        message.setTo(new String[] {"to@example.com"});
        message.setCc(new String[] {"cc@example.com"});
        message.setReplyTo("reply@example.com");
        message.setSubject("月报");
        message.setText("<b>hello</b>");
        new SmtpClient("127.0.0.1", "sender", "secret").send(message);

        MimeMessage[] received = greenMail.getReceivedMessages();
        assertEquals(2, received.length);
        assertEquals("月报", received[0].getSubject());
        assertEquals("reply@example.com", received[0].getReplyTo()[0].toString());
        assertTrue(GreenMailUtil.getBody(received[0]).contains("<b>hello</b>"));
    }
}
