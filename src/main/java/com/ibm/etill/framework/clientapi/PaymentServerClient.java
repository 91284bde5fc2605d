/*
 * Turns one command and its keyword table into a form-encoded POST to the payment servlet, adding
 * Basic credentials when a user id is given, and turns the reply bytes into a parsed PSApiResult
 * document. issueCommand runs three steps in order: encode the body, exchange it over a fresh
 * HttpURLConnection, then parse. Each step maps its failures to its own exception type. Only the
 * fields set by the constructor are shared between calls.
 */
package com.ibm.etill.framework.clientapi;

import com.ibm.etill.framework.xdm.Base64utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Issues commands to the payment servlet: each command is one POST to
 * http://host:port/PaymentServlet/COMMAND, with the keywords as a form whose values are the
 * percent-encoded UTF-8 bytes (no charset is named, so the servlet reads them as ISO-8859-1 bytes
 * and each keyword's own decoding applies), and Basic authorization when a user id is given. The
 * reply is the PSApiResult document.
 *
 * One client may be shared by several threads: every command opens its own connection.
 */
public class PaymentServerClient
{
    private static final String SERVLET_PATH = "/PaymentServlet/";
    // START loads every cassette before it answers, so the reply may take long.
    private static final int CONNECT_TIMEOUT = 60 * 1000;
    /**
     * Both limits are in milliseconds; the read limit bounds each blocking read of the reply, not
     * the whole exchange.
     */
    private static final int READ_TIMEOUT = 10 * 60 * 1000;

    private String dtdPath;
    private String host;
    private int port;

    /**
     * Nothing is connected here. When dtdPath is given, it is sent as DTDPATH and the reply names
     * it as its external DTD; otherwise the server embeds its DTD in each reply.
     */
    public PaymentServerClient(String dtdPath, String host, int port)
    {
        this.dtdPath = dtdPath;
        this.host = host;
        this.port = port;
    }

    /**
     * Sends one command. The values of pairs are String, or String[] for a keyword given more than
     * once.
     *
     * @exception PaymentServerAuthorizationException the server refused userid and password
     * @exception PaymentServerCommunicationException the server could not be reached or read
     * @exception PaymentServerClientException any other status, or a reply that is not a
     *            PSApiResult document
     */
    public PaymentServerResponse issueCommand(String command, Hashtable pairs, String userid, String password)
        throws PaymentServerClientException
    {
        // The body is built before any connection is opened, so an encoding failure costs no
        // network round trip.
        byte[] body;
        try {
            StringBuffer form = new StringBuffer();
            Enumeration names = pairs.keys();
            while (names.hasMoreElements()) {
                String name = (String) names.nextElement();
                Object value = pairs.get(name);
                // A String[] value gives one pair per element, e.g. KEY -> {"A","B"} adds
                // KEY=A&KEY=B; any other value is sent as String.valueOf of it.
                String[] values = (value instanceof String[]) ? (String[]) value
                                                               : new String[] { String.valueOf(value) };
                for (int i = 0; i < values.length; i++) {
                    addPair(form, name, values[i]);
                }
            }
            // A DTDPATH already in pairs wins, so the keyword is never sent twice from here.
            if (dtdPath != null && !pairs.containsKey("DTDPATH")) {
                addPair(form, "DTDPATH", dtdPath);
            }
            // After URLEncoder the form holds only ASCII characters, so ISO8859_1 turns it into
            // the same bytes; "é" has already become "%C3%A9".
            body = form.toString().getBytes("ISO8859_1");
        } catch (IOException e) {
            throw new PaymentServerClientException(e.toString());
        }

        HttpURLConnection connection = null;
        int status;
        byte[] reply;
        try {
            connection = (HttpURLConnection) new URL("http", host, port, SERVLET_PATH + command).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setUseCaches(false);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            if (userid != null) {
                // A null password is sent as empty, giving "user:" before encoding; when userid is
                // null no header is sent at all.
                String credentials = userid + ":" + (password == null ? "" : password);
                byte[] encoded = Base64utils.base64encode(credentials.getBytes("UTF8"));
                connection.setRequestProperty("Authorization", "Basic " + new String(encoded, "ISO8859_1"));
            }
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();

            status = connection.getResponseCode();
            // 401 is tested first so it gets its own subclass; these exceptions are not
            // IOExceptions, so they pass the catch below unchanged while finally still
            // disconnects.
            if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
                throw new PaymentServerAuthorizationException("HTTP " + status + " for user " + userid);
            }
            if (status != HttpURLConnection.HTTP_OK) {
                throw new PaymentServerClientException("HTTP " + status + " " + connection.getResponseMessage());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            for (int n; (n = in.read(chunk)) > 0; ) {
                buffer.write(chunk, 0, n);
            }
            in.close();
            reply = buffer.toByteArray();
        } catch (IOException e) {
            // Any IOException, from connecting, writing, reading the status or reading the body,
            // time-outs included, becomes a communication exception naming host:port with the
            // original as its cause.
            PaymentServerCommunicationException ce =
                new PaymentServerCommunicationException(host + ":" + port + ": " + e.toString());
            ce.initCause(e);
            throw ce;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setValidating(false);
            // The DTD the reply names is a path on the server's side; it is not read.
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            // The parser takes the encoding from the reply's bytes and declaration, while the text
            // kept for getXML is always decoded as UTF-8.
            Document document = builder.parse(new ByteArrayInputStream(reply));
            return new PaymentServerResponse(new String(reply, "UTF8"), document);
        } catch (PaymentServerClientException e) {
            throw e;
        } catch (Exception e) {
            // Parser setup errors, unsupported features and malformed XML all end here as one
            // client exception.
            throw new PaymentServerClientException("The reply could not be read as XML: " + e.toString());
        }
    }

    /**
     * Each command has its own connection, so nothing stays open; closing twice does no harm.
     */
    public void close() throws IOException
    {
    }

    /**
     * Appends name=value with '&' only between pairs; e.g. name "A B" and value "x&y" give
     * "A+B=x%26y".
     */
    private static void addPair(StringBuffer form, String name, String value) throws IOException
    {
        if (form.length() > 0) {
            form.append('&');
        }
        form.append(URLEncoder.encode(name, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
    }
}
