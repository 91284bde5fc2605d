/*
 * Servlet that turns a posted buy form into one ACCEPTPAYMENT command to a payment server, then
 * redirects the browser to a success or failure page. init looks up the local host name and builds
 * the shared PaymentServerClient once. doPost keeps only single-valued, non-empty form fields and
 * copies the ones it knows into a command parameter table. When os.arch is "390", it may replace
 * the default credentials with those from a Basic Authorization header. It then issues the command
 * and picks the redirect target from the two return codes. init must run before doPost, because
 * doPost uses the client that init creates.
 */
package com.ibm.etill.framework.samples;

import com.ibm.etill.framework.xdm.Base64utils;
import com.ibm.etill.framework.clientapi.PaymentCommandConstants;
import com.ibm.etill.framework.clientapi.PaymentServerAuthorizationException;
import com.ibm.etill.framework.clientapi.PaymentServerClient;
import com.ibm.etill.framework.clientapi.PaymentServerClientException;
import com.ibm.etill.framework.clientapi.PaymentServerCommunicationException;
import com.ibm.etill.framework.clientapi.PaymentServerResponse;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.servlet.GenericServlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Retrieves user input from the buy page and processes the transaction.
 *
 */
public class SampleBuyPage extends HttpServlet implements PaymentCommandConstants {

    private static final String COPYRIGHT =
    " Licensed Materials - Property of Acme "
        + "(c) Copyright Acme 1997, 2001.  All Rights Reserved.   "
        + "US Government Users Restricted Rights - "
        + "Use, duplication or  disclosure restricted by GSA ADP "
        + "Schedule Contract with Acme.";

    /**
     * Replaced in init by the local host name; this default is kept only when that lookup throws.
     */
    String paymentServerHost = "localhost";
    private static String ISO8859_1 = "ISO8859_1";
    /**
     * Passed with dtdPath and the host to the client constructor in init; nothing in this class
     * changes them afterwards.
     */
    int paymentServerPort = 80;
    String dtdPath = null;
    /**
     * Default credentials sent with every command; doPost copies them into locals so that a
     * per-request Authorization override never changes these shared fields.
     */
    String userid = "admin";
    String password = "admin";

    // Commonly used key words in hastable
    private static final String KEY_ACCOUNTNUMBER = "$ACCOUNTNUMBER";
    /**
     * The success and failure URL keys are read only to choose the redirect target and are never
     * sent to the payment server.
     */
    private static final String KEY_FAILUREURL = "$FAILUREURL";
    private static final String KEY_SUCCESSURL = "$SUCCESSURL";

    /**
     * Each of these keys is read from the form and forwarded to the payment server under the same
     * name.
     */
    private static final String KEY_PAN = "$PAN";
    private static final String KEY_BRAND = "$BRAND";
    private static final String KEY_EXPIRY = "$EXPIRY";

    /**
     * One client is shared by all requests; it is created in init and used unchanged by doPost.
     */
    PaymentServerClient server = null;

    /**
     * Initializes variables for the Servlet.
     */
    public void init(ServletConfig cfg) throws ServletException {
        super.init(cfg);
        // 1. Discover hostname.
        try {
            InetAddress address = InetAddress.getLocalHost();
            paymentServerHost = address.getHostName();
        } catch (IOException e) {
            log("Can not get hostname, use default host");
        }
        log("Host name to be used: " + paymentServerHost);
        // Built after the host lookup, so it uses the resolved name or the "localhost" default.
        server = new PaymentServerClient(dtdPath, paymentServerHost, paymentServerPort);
    }

    /**
     * Retrieves purchase data entered by the user and performs the
     * ACCEPTPAYMENT call to the Payment Server.
     *
     * @param	httpRequest		The user's browser request.
     * @param			httpResponse	The Web server's response.
     *
     * @exception		ServletException		Thrown when an attempt
     * is made to specify more than one value
     * for a field.
     * @exception		IOException	Exception
     * relating to the input/output stream.
     */
    public void doPost(
        HttpServletRequest httpRequest,
        HttpServletResponse httpResponse)
        throws ServletException, IOException {

        // Holds only fields that have exactly one non-empty value; every later lookup reads from
        // this table.
        Hashtable servletParameters = new Hashtable();

        // Run through our request parameter names to picks out the
        // parameters that are of interest to us. We store these in a
        // hashtable which we use later.
        Enumeration keys = httpRequest.getParameterNames();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            String[] values = httpRequest.getParameterValues(key);
            // A field sent more than once aborts the whole request with ServletException before
            // any payment is tried.
            if (values.length > 1) {
                throw new ServletException();
            }
            String value = values[0];
            // Empty fields are dropped, so the lookups below return null and the matching command
            // parameter is left out.
            if (!value.equals("")) {
                servletParameters.put(key, values[0]);
            }
        }

        // Assign parameters to the appropriate variables.
        String accountNumber =
            (String) servletParameters.get(KEY_ACCOUNTNUMBER);
        String merchantNumber =
            (String) servletParameters.get("MERCHANTNUMBER");
        String amount = (String) servletParameters.get("AMOUNT");
        String currency = (String) servletParameters.get("CURRENCY");
        String PAN = (String) servletParameters.get(KEY_PAN);
        String brand = (String) servletParameters.get(KEY_BRAND);
        String expiryMonth = (String) servletParameters.get("EXPIRYMONTH");
        String expiryYear = (String) servletParameters.get("EXPIRYYEAR");
        // Year comes before month, and a missing part adds nothing: year "07" and month "03" give
        // "0703", and year "07" alone gives "07".
        String expiry =
            (expiryYear != null ? expiryYear : "")
                + (expiryMonth != null ? expiryMonth : "");

        String orderURL = (String) servletParameters.get("ORDERURL");
        String successURL = (String) servletParameters.get(KEY_SUCCESSURL);
        String failureURL = (String) servletParameters.get(KEY_FAILUREURL);

        // Build hashtable of parameters
        Hashtable parameters = new Hashtable();
        String command = "ACCEPTPAYMENT";
        parameters.put("PAYMENTTYPE", "Test");
        // Masks the time in milliseconds to its low 28 bits, so the number always fits a
        // non-negative int (0 to 268435455). It repeats after 268435455 ms, about 3.1 days, and
        // two posts in the same millisecond get the same number.
        String orderNumber =
            Integer.toString(
                (int) (System.currentTimeMillis() & 0xfffffffL));
        parameters.put("ORDERNUMBER", orderNumber);

        // The rest of the parameters are optional.
        if (accountNumber != null) {
            parameters.put(KEY_ACCOUNTNUMBER, accountNumber);
        }
        if (merchantNumber != null) {
            parameters.put("MERCHANTNUMBER", merchantNumber);
        }
        if (amount != null) {
            parameters.put("AMOUNT", amount);
        }
        if (currency != null) {
            parameters.put("CURRENCY", currency);
        }
        if (PAN != null) {
            parameters.put(KEY_PAN, PAN);
        }
        if (brand != null) {
            parameters.put(KEY_BRAND, brand);
        }
        // expiry comes from string concatenation and is never null, so $EXPIRY is always sent, as
        // an empty string when both month and year are missing.
        if (expiry != null) {
            parameters.put(KEY_EXPIRY, expiry);
        }
        if (orderURL != null) {
            parameters.put("ORDERURL", orderURL);
        }

        // Perform the ACCEPTPAYMENT call.
        boolean success = false;
        // These locals shadow the fields, so a header override applies to this request only.
        String userid = this.userid;
        String password = this.password;
        try {
            if (System.getProperty("os.arch").equals("390")) {
                // The charset is the first comma-separated entry of Accept-Charset as it stands,
                // or ISO8859_1 when the header is absent. It is used both to turn the header into
                // bytes and to turn the decoded bytes back into a string.
                String encoding = ISO8859_1;
                String acceptCharset = httpRequest.getHeader("Accept-Charset");
                if (acceptCharset != null) {
                    StringTokenizer encodings =
                        new StringTokenizer(acceptCharset, ",");
                    if (encodings.hasMoreTokens()) {
                        encoding = encodings.nextToken();
                    }
                }
                String auth = httpRequest.getHeader("Authorization");
                // The prefix test is case-insensitive, and substring(6) drops the six characters
                // of "Basic ".
                if ((auth != null) && auth.toUpperCase().startsWith("BASIC ")) {
                    String userpassEncoded = auth.substring(6);
                    byte[] decodedBytes =
                        Base64utils.base64decode(userpassEncoded.getBytes(encoding));
                    String decoded = new String(decodedBytes, encoding);
                    // Splits at the first colon: "u1:p:q" gives userid "u1" and password "p:q",
                    // and "u1:" gives an empty password. A value with no colon throws, and the
                    // catch below only logs it, so the user is sent to the failure page.
                    int pos = decoded.indexOf(':');
                    if (pos == -1) {
                        throw new PaymentServerClientException(
                            "Strange authorization");
                    }
                    userid = decoded.substring(0, pos);
                    password = (pos == decoded.length() - 1) ? "" : decoded.substring(pos + 1);
                }
            }

            PaymentServerResponse response = server.issueCommand(command,
                parameters,
                userid,
                password);
            // Success needs both primary and secondary return codes to be zero; any other code, or
            // any exception caught below, leaves success false.
            success =
                (response.getPrimaryRC() == 0
                    && response.getSecondaryRC() == 0);

        } catch (PaymentServerAuthorizationException e) {
            // All three client exceptions are only logged, and the user still gets the failure
            // redirect.
            log("SampleStore: " + e.toString());
        } catch (PaymentServerCommunicationException cx) {
            log("SampleStore: " + cx.toString());
        } catch (PaymentServerClientException cx) {
            log("SampleStore: " + cx.toString());
        }

        // Build the absolute URL for the user.
        String absoluteURL =
            new String(
                httpRequest.getScheme()
                    + "://"
                    + InetAddress.getLocalHost().getHostName());

        // Perform redirect and return.
        if (success) {
            httpResponse.sendRedirect(new String(absoluteURL + localPath(successURL)));
        } else {
            httpResponse.sendRedirect(new String(absoluteURL + localPath(failureURL)));
        }
    }

    /**
     * Makes sure the given URL part is a path on the local host.
     */
    private static String localPath(String url) {
        // A null value is returned unchanged. A "/" is added only when the value does not already
        // start with one, so "a/b" becomes "/a/b".
        if (url == null || url.startsWith("/")) {
            return url;
        }
        return "/" + url;
    }
}
