/*
 * Parses the first line of an HTTP message read from a TimeOutInputStream and keeps its parts in
 * fields for the getters to return. readResponse fills the response code and message from a status
 * line. readRequest fills the method and URI from a request line and hands the remaining token to
 * parseTokens, which looks for Content-Type and Content-Length. Each read overwrites baMsg with
 * the raw line, and each getter returns only what the latest read set, so it must be called after
 * the read that sets its field. getAdvantisResponseCodeMessage maps a numeric code to fixed text
 * and uses no stored state.
 */
package com.ibm.etill.framework.io;

import com.ibm.etill.framework.log.Trace;

import java.io.IOException;
import java.util.StringTokenizer;

/**
 * This class reads HTTP requests and responses and stores the values internally<br>
 * for future reference.
 */
public final class HTTPInputStream implements HTTPConst
{
    /**
     * Source of all input; both read methods take their line from it through readUntilStop with
     * CRLF as the stop sequence.
     */
    protected TimeOutInputStream tois;

    private static String Copyright() {
        if(Trace.isAnyoneTracing())Trace.traceFunctionEntry("MPF","HTTPInputStream.Copyright");

        if(Trace.isAnyoneTracing())Trace.traceFunctionExit("MPF","HTTPInputStream.Copyright");
        return " Licensed Materials - Property of Sample Vendor (c) Copyright Sample Vendor 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.";
    }

    /**
     * Raw bytes of the most recent line read, replaced on each readResponse or readRequest call.
     */
    private byte[] baMsg = null;
    private String requestMethod = null;
    private String requestURI = null;

    private String contentType = null;
    /**
     * Kept as the header text; getContentLength converts it to a number only when asked.
     */
    private String contentLength = null;

    /**
     * Stays -1 until a status line parses, and goes back to -1 when a later one fails.
     */
    private int responseCode = -1;
    private String responseMessage = null;

    private static String ISO8859_1 = "ISO8859_1";

/**
 * Creates an HTTPInputStream reading from the given stream.
 */
    public HTTPInputStream(TimeOutInputStream tois)
    {
	 if(Trace.isAnyoneTracing())Trace.traceFunctionEntry("MPF","HTTPInputStream.HTTPInputStream");
         this.tois = tois;


	   if(Trace.isAnyoneTracing())Trace.traceFunctionExit("MPF","HTTPInputStream.HTTPInputStream");
    }

    /**
     * readResponse reads the HTTP status line and saves the response
     * code and response message for future reference.
     * If the status line cannot be parsed, the response code is -1
     * and the response message is null.
     *
     * @exception IOException
     */
    public void readResponse() throws IOException
    {
	 if(Trace.isAnyoneTracing())Trace.traceFunctionEntry("MPF","HTTPInputStream.readResponse");

        baMsg = tois.readUntilStop("\r\n",1,100);
        // A null read means the stream gave nothing, which is reported as an IOException rather
        // than as a parse failure.
        if (baMsg == null)
            throw new IOException("HTTPInputStream->Nothing was read");

        // ISO8859_1 maps each byte to one char, so the string indexes used below match byte
        // offsets in the line.
        String header = new String(baMsg, 0, baMsg.length, ISO8859_1);

        try {
            int ind = 0;
            // Finds the first space after the protocol token, then skips any further spaces so the
            // code is found even with extra padding; for "HTTP/1.0 200 OK" ind goes from 8 to 9,
            // the code is "200" and the message, taken from index 13, is "OK".
            ind = header.indexOf(' ');
            while (header.charAt(ind) == ' ')
                ind++;
            responseCode = Integer.parseInt(header.substring(ind, ind+3));
            responseMessage = header.substring(ind+4).trim();
        } catch (Exception e) {
            responseCode = -1;
            responseMessage = null;
        }

	if(Trace.isAnyoneTracing())Trace.traceFunctionExit("MPF","HTTPInputStream.readResponse");
    }

    /**
     * readRequest reads the first line of the HTTP POST and
     * saves the request method and request URI for future reference
     *
     * @exception IOException
     *
     * Example of a request POST line
     *      POST /set.gw/gateway HTTP/1.0
     */
    public void readRequest() throws IOException
    {
	 if(Trace.isAnyoneTracing())Trace.traceFunctionEntry("MPF","HTTPInputStream.readRequest");

        baMsg = tois.readUntilStop("\r\n",1,100);
        if (baMsg == null)
            throw new IOException("HTTPInputStream->Nothing was read");

        String header = new String(baMsg, 0, baMsg.length, ISO8859_1);
        try {
            // Splits on spaces, with runs of spaces counting as one, so for "POST /set.gw/gateway
            // HTTP/1.0" the tokens are the method, the URI and the protocol token in that order.
            StringTokenizer tokens = new StringTokenizer(header, " ");

            //read the method type first
            requestMethod = tokens.nextToken().trim();

            //read the request URI
            requestURI = tokens.nextToken().trim();

            // look for Content-Type and Content-Length in the remaining token
            parseTokens(tokens.nextToken().trim());
        } catch (Exception e) {
            // A missing token makes nextToken throw; the error is printed and not rethrown, so
            // fields set before the failure keep their new values and the others keep their old
            // ones.
            System.out.println(e.toString());
        }


	 if(Trace.isAnyoneTracing())Trace.traceFunctionExit("MPF","HTTPInputStream.readRequest");
    };

    public String getContentType()
    {
	 if(Trace.isAnyoneTracing())Trace.traceFunctionEntry("MPF","HTTPInputStream.getContentType");

	   if(Trace.isAnyoneTracing())Trace.traceFunctionExit("MPF","HTTPInputStream.getContentType");
        return contentType;
    }

    public int getContentLength()
    {
	 if(Trace.isAnyoneTracing())Trace.traceFunctionEntry("MPF","HTTPInputStream.getContentLength");

        // A null value, when no length was ever parsed, gives 0; a non-numeric value makes
        // parseInt throw NumberFormatException to the caller.
        if (contentLength != null) {
	   if(Trace.isAnyoneTracing())Trace.traceFunctionExit("MPF","HTTPInputStream.getContentLength");
            return Integer.parseInt(contentLength);
        } else {
	   if(Trace.isAnyoneTracing())Trace.traceFunctionExit("MPF","HTTPInputStream.getContentLength");
            return 0;
        }
    }

    public String getRequestMethod()
    {
	 if(Trace.isAnyoneTracing())Trace.traceFunctionEntry("MPF","HTTPInputStream.getRequestMethod");

	   if(Trace.isAnyoneTracing())Trace.traceFunctionExit("MPF","HTTPInputStream.getRequestMethod");
        return requestMethod;
   }

    public String getRequestURI()
    {
	 if(Trace.isAnyoneTracing())Trace.traceFunctionEntry("MPF","HTTPInputStream.getRequestURI");

	   if(Trace.isAnyoneTracing())Trace.traceFunctionExit("MPF","HTTPInputStream.getRequestURI");
        return requestURI;
    }

    public int getResponseCode()
    {
	 if(Trace.isAnyoneTracing())Trace.traceFunctionEntry("MPF","HTTPInputStream.getResponseCode");

	   if(Trace.isAnyoneTracing())Trace.traceFunctionExit("MPF","HTTPInputStream.getResponseCode");
        return responseCode;
    }

    public String getResponseMessage()
    {
	 if(Trace.isAnyoneTracing())Trace.traceFunctionEntry("MPF","HTTPInputStream.getResponseMessage");

	   if(Trace.isAnyoneTracing())Trace.traceFunctionExit("MPF","HTTPInputStream.getResponseMessage");
        return responseMessage;
    }

    /**
     * Maps the code passed in, not the stored responseCode, to fixed text; any code outside the
     * seven listed cases gives "Unknown response code".
     */
    public String getAdvantisResponseCodeMessage(int responseCode)
    {
	 if(Trace.isAnyoneTracing())Trace.traceFunctionEntry("MPF","HTTPInputStream.getAdvantisResponseCodeMessage");

        switch (responseCode)
        {
        case 200:
            if(Trace.isAnyoneTracing())Trace.traceFunctionExit("MPF","HTTPInputStream.getAdvantisResponseCodeMessage");
            return "SET Gateway has processed the SET request message";
        case 400:
            if(Trace.isAnyoneTracing())Trace.traceFunctionExit("MPF","HTTPInputStream.getAdvantisResponseCodeMessage");
            return "Bad request, check Content-Type field, encoding scheme, message could be too large";
        case 401:
            if(Trace.isAnyoneTracing())Trace.traceFunctionExit("MPF","HTTPInputStream.getAdvantisResponseCodeMessage");
            return "Will come in a future release";
        case 403:
            if(Trace.isAnyoneTracing())Trace.traceFunctionExit("MPF","HTTPInputStream.getAdvantisResponseCodeMessage");
            return "Request received from an invalid IP address or too many invalid messages received";
        case 500:
            if(Trace.isAnyoneTracing())Trace.traceFunctionExit("MPF","HTTPInputStream.getAdvantisResponseCodeMessage");
            return "Server failed to process SET request message";
        case 501:
            if(Trace.isAnyoneTracing())Trace.traceFunctionExit("MPF","HTTPInputStream.getAdvantisResponseCodeMessage");
            return "Merchant has requested a service for which no Acquirer-Supplied exit has been provided";
        case 503:
            if(Trace.isAnyoneTracing())Trace.traceFunctionExit("MPF","HTTPInputStream.getAdvantisResponseCodeMessage");
            return "SET application is inactive";
        default:
            if(Trace.isAnyoneTracing())Trace.traceFunctionExit("MPF","HTTPInputStream.getAdvantisResponseCodeMessage");
            return "Unknown response code";
        }
    }

    /**
     * Case-insensitive test for GET, HEAD or POST; any other method, including an empty string,
     * gives false.
     */
    private boolean isValidMethod(String method) {
	   if(Trace.isAnyoneTracing())Trace.traceFunctionEntry("MPF","HTTPInputStream.isValidMethod");
    
    if(Trace.isAnyoneTracing())Trace.traceFunctionExit("MPF","HTTPInputStream.isValidMethod");
        if (method.equalsIgnoreCase("GET") == true) {
            return true;
        }
        if (method.equalsIgnoreCase("HEAD") == true) {
            return true;
        }

        if (method.equalsIgnoreCase("POST") == true) {
            return true;
        }
        return false;
    }

    private void parseTokens(String tokenStr) {
	   if(Trace.isAnyoneTracing())Trace.traceFunctionEntry("MPF","HTTPInputStream.parseTokens");


        String line = null;
        String token = null;


        // Each newline-separated line is split at colons; the text before the first colon is the
        // key and only the text up to the second colon is kept as the value, so "Content-Length:
        // 42" stores "42".
        StringTokenizer lines = new StringTokenizer(tokenStr, "\n");

        while (lines.hasMoreTokens()) {
            line = lines.nextToken();
            StringTokenizer keyValuePair = new StringTokenizer(line, ":");

            // Read the first keyword
            if (keyValuePair.hasMoreTokens()) { 
                token = keyValuePair.nextToken().trim();
        
                // Read the value and store it
                String tokenValue = null;
                if (keyValuePair.hasMoreTokens()) { 
                    tokenValue = keyValuePair.nextToken().trim(); 

                    // Keys match case-sensitively, so "content-type" is ignored; a line without a
                    // colon has no value and is skipped, and a repeated key keeps its last value.
                    if (token.equals("Content-Type")) {
                        contentType = tokenValue;
                    }
                    if (token.equals("Content-Length")) {
                        contentLength = tokenValue;
                    }
                }
            }
        }
    if(Trace.isAnyoneTracing())Trace.traceFunctionExit("MPF","HTTPInputStream.parseTokens");
    }
}
