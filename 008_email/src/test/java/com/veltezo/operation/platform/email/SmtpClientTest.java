package com.veltezo.operation.platform.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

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

    @Test
    public void sendAsksForTlsBeforeLoginWhenTheServerOffersIt() throws Exception {
        greenMail.stop();
        final String[] afterEhlo = new String[1];
        try (final ServerSocket server = new ServerSocket(25, 1, InetAddress.getByName("127.0.0.1"))) {
            Thread smtp = new Thread(() -> {
                try (Socket socket = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "US-ASCII"));
                    Writer out = new OutputStreamWriter(socket.getOutputStream(), "US-ASCII");
                    out.write("220 test\r\n");
                    out.flush();
                    in.readLine();
                    out.write("250-test\r\n250-STARTTLS\r\n250 AUTH PLAIN LOGIN\r\n");
                    out.flush();
                    afterEhlo[0] = in.readLine();
                } catch (IOException e) {
                }
            });
            smtp.start();
            Message message = new Message();
            message.setTo(new String[] {"to@example.com"});
            message.setSubject("s");
            message.setText("t");
            try {
                new SmtpClient("127.0.0.1", "sender", "secret").send(message);
            } catch (Exception expected) {
                // the test server ends the connection instead of starting TLS
            }
            smtp.join(5000);
        }
        assertEquals("STARTTLS", afterEhlo[0]);
    }
}
