/*
 * Runs PaymentServerClient against an in-process HttpServer on a loopback port that the OS picks;
 * the server is started before each test and stopped after it. The handler checks the Basic
 * credentials and the form content type, then decodes the PASSWORD field. It echoes that field
 * back as the buyerMessage of a fixed PSApiResult, so a value comes back unchanged only if the
 * client encoded it the way this decoder reads it. The other two tests cover a 401 reply and a
 * port with no listener, which must surface as two different client exceptions.
 */
package com.ibm.etill.framework.clientapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ibm.etill.framework.xdm.Base64utils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.util.Hashtable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The client against a small endpoint that reads the request as the servlet container and the
 * payment API do: the form decoded as ISO-8859-1, each value's bytes then read as UTF-8.
 */
public class PaymentServerClientTest
{
    private HttpServer server;
    private int port;

    @Before
    public void startServer() throws IOException
    {
        // Port 0 lets the OS choose a free port, which is read back into port after start.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/PaymentServlet/START", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException
            {
                // Builds the header the client must send: the credentials are base64 encoded and
                // the resulting bytes are read as ISO-8859-1.
                String expected = "Basic " + new String(Base64utils.base64encode("admin:admin".getBytes("UTF8")), "ISO8859_1");
                int status = 200;
                String reply = "";
                // Wrong or missing credentials get a 401 with a challenge header, before any body
                // is read.
                if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                    status = 401;
                    exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"PaymentServlet\"");
                } else if (!"application/x-www-form-urlencoded".equals(exchange.getRequestHeaders().getFirst("Content-Type"))) {
                    status = 415;
                } else {
                    String password = null;
                    // The body bytes are read as ISO-8859-1, one char per byte, and split on &. A
                    // raw & or = inside a value would break the split, so the value comes back
                    // intact only if the client percent-encodes them.
                    String[] pairs = new String(readAll(exchange.getRequestBody()), "ISO8859_1").split("&");
                    for (int i = 0; i < pairs.length; i++) {
                        int eq = pairs[i].indexOf('=');
                        if (URLDecoder.decode(pairs[i].substring(0, eq), "ISO-8859-1").equals("PASSWORD")) {
                            // Decoding as ISO-8859-1 gives one char per sent byte, getBytes
                            // recovers those bytes, and reading them as UTF-8 rebuilds the text.
                            // For example, ä sent as %C3%A4 becomes the chars C3 A4, then the
                            // bytes C3 A4, then ä.
                            password = new String(URLDecoder.decode(pairs[i].substring(eq + 1), "ISO-8859-1").getBytes("ISO8859_1"), "UTF8");
                        }
                    }
                    // &, < and " are escaped so the echoed password stays a valid XML attribute.
                    // The fixed codes 7 and 515 let the test see that the client parses return
                    // codes.
                    reply = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!-- Results of START -->\n"
                          + "<!DOCTYPE PSApiResult SYSTEM \"include/IBMPaymentServer.dtd\">\n"
                          + "<PSApiResult primaryRC=\"7\" secondaryRC=\"515\" objectCount=\"0\" buyerMessage=\""
                          + password.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll("\"", "&quot;")
                          + "\"/>";
                }
                byte[] body = reply.getBytes("UTF8");
                exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
                // A length of -1 tells HttpServer there is no body, which is the case for the
                // empty 401 and 415 replies.
                exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        port = server.getAddress().getPort();
    }

    @After
    public void stopServer()
    {
        server.stop(0);
    }

    @Test
    public void valueWithNonAsciiAndSeparatorsReachesServerIntact() throws Exception
    {
        Hashtable pairs = new Hashtable();
        // Mixes several characters that each break a different encoding step if mishandled:
        // non-ASCII letters, the form separators & and =, a space, a plus, a character outside
        // ISO-8859-1, and a percent sign.
        pairs.put("PASSWORD", "pä&s=wörd +€%");
        PaymentServerResponse response = new PaymentServerClient("include/IBMPaymentServer.dtd", "127.0.0.1", port)
            .issueCommand("START", pairs, "admin", "admin");
        assertEquals(7, response.getPrimaryRC());
        assertEquals(515, response.getSecondaryRC());
        assertEquals("pä&s=wörd +€%", response.getBuyerMessage());
    }

    @Test(expected = PaymentServerAuthorizationException.class)
    public void refusedCredentialsGiveAuthorizationException() throws Exception
    {
        Hashtable pairs = new Hashtable();
        pairs.put("PASSWORD", "x");
        // The server answers 401 before any body is parsed, so the DTD path can be null.
        new PaymentServerClient(null, "127.0.0.1", port).issueCommand("START", pairs, "admin", "wrong");
    }

    @Test(expected = PaymentServerCommunicationException.class)
    public void noServerGivesCommunicationException() throws Exception
    {
        // Binds port 0 to obtain a free port, then closes it so that nothing listens there and the
        // client's connect is refused.
        ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        int unused = free.getLocalPort();
        free.close();
        new PaymentServerClient(null, "127.0.0.1", unused).issueCommand("STOP", new Hashtable(), null, null);
    }

    /**
     * Copies the stream into memory in 1024-byte chunks until read returns no more bytes.
     */
    private static byte[] readAll(InputStream in) throws IOException
    {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[1024];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toByteArray();
    }
}
