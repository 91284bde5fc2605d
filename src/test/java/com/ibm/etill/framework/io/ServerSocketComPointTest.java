/*
 * Tests ServerSocketComPoint with a real loopback client socket. A raw HTTP/1.0 POST is accepted
 * as an ETillConnection, and the connection's input stream is read first by HTTPInputStream for
 * the request line, then by MimeInputStream for the headers and body. An HTTP reply then goes back
 * to the client. The second test shows that close ends a thread waiting in establishConnection
 * with an IOException. Each test gets its own com point on a free port, and tearDown closes both
 * ends.
 */
package com.ibm.etill.framework.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.DataOutputStream;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ServerSocketComPointTest
{
    private ServerSocketComPoint comPoint;
    private Socket client;

    @Before
    public void setUp() throws IOException
    {
        // Port 0 makes the com point bind any free port, which getLocalPort reports.
        comPoint = new ServerSocketComPoint(0);
    }

    @After
    public void tearDown() throws IOException
    {
        if (client != null)
            client.close();
        comPoint.close();
    }

    @Test(timeout = 10000)
    public void requestWithMimeHeadersIsReadThroughTheConnection() throws Exception
    {
        String body = "order=1234&amount=500";
        client = new Socket("127.0.0.1", comPoint.getLocalPort());
        client.setSoTimeout(5000);
        OutputStream toServer = client.getOutputStream();
        // The request is written and flushed before establishConnection, so it is already waiting
        // when the connection is accepted. The Content-Type carries msg-tag and delay parameters
        // that MimeInputStream must parse apart from the type.
        toServer.write(("POST /wallet HTTP/1.0\r\n"
                        + "MIME-Version: 1.0\r\n"
                        + "Content-Type: application/set-payment; msg-tag=T17; delay=3\r\n"
                        + "Content-Length: " + body.length() + "\r\n"
                        + "\r\n" + body).getBytes("ISO8859_1"));
        toServer.flush();

        ETillConnection connection = comPoint.establishConnection();
        // The test passes only if HTTPInputStream stops after the request line, because
        // MimeInputStream reads the headers from the same stream next.
        HTTPInputStream http = new HTTPInputStream(connection.getInputStream());
        http.readRequest();
        assertEquals("POST", http.getRequestMethod());
        assertEquals("/wallet", http.getRequestURI());

        MimeInputStream mime = new MimeInputStream(connection.getInputStream());
        mime.readMime();
        assertEquals("1.0", mime.getMimeVersion());
        assertEquals("application/set-payment", mime.getContentType());
        assertEquals("T17", mime.getContentTypeMsgTag());
        assertEquals(3, mime.getContentTypeDelay());
        assertEquals(body.length(), mime.getLength());
        assertEquals(body, new String(mime.getMessage(), "ISO8859_1"));

        new HTTPOutputStream(new DataOutputStream(connection.getOutputStream())).writeResponse(200);
        // Closing the connection ends the reply, so the client's read loop below reaches -1
        // instead of waiting for the 5 s socket timeout.
        connection.closeConnection();

        InputStream fromServer = client.getInputStream();
        StringBuffer answer = new StringBuffer();
        int b;
        while ((b = fromServer.read()) != -1)
            answer.append((char) b);
        // Only the start of the status line is checked, not the reason text or any headers.
        assertTrue(answer.toString(), answer.toString().startsWith("HTTP/1.0 200 "));
    }

    @Test(timeout = 10000)
    public void closeEndsAWaitingEstablishConnection() throws Exception
    {
        // The one-element array lets the anonymous thread hand its exception back to the test.
        final IOException[] failure = new IOException[1];
        Thread waiter = new Thread() {
            public void run() {
                try {
                    comPoint.establishConnection();
                } catch (IOException e) {
                    failure[0] = e;
                }
            }
        };
        waiter.start();
        // The sleep gives the waiter time to block in establishConnection before close is called.
        Thread.sleep(200);
        comPoint.close();
        waiter.join(5000);
        if (waiter.isAlive())
            fail("establishConnection still waiting after close");
        // The waiter must have ended with an IOException, not by returning normally.
        assertTrue(failure[0] != null);
    }
}
