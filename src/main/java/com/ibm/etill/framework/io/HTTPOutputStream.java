package com.ibm.etill.framework.io;

import com.ibm.etill.framework.log.Trace;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * This class writes HTTP requests and responses <br>
 *
 * Example of a request POST line
 *      POST /set.gw/gateway HTTP/1.0<br>
 */
public final class HTTPOutputStream implements HTTPConst
{
    /**
     * Nothing in this class flushes or closes this stream.
     */
    private OutputStream dos;

    private static String Copyright() {
        if(Trace.isAnyoneTracing())Trace.traceFunctionEntry("MPF","HTTPOutputStream.Copyright");

        if(Trace.isAnyoneTracing())Trace.traceFunctionExit("MPF","HTTPOutputStream.Copyright");
        return " Licensed Materials - Property of Sample Vendor (c) Copyright Sample Vendor 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.";
    }

    /**
     * Optional request headers. A null value leaves its header out.
     */
    private String accept = null;
    private String connection = null;
    private String userAgent = null;

    private static String ISO8859_1 = "ISO8859_1";

/**
 * Creates an HTTPOutputStream writing to the given stream.
 */
    public HTTPOutputStream(DataOutputStream dos)
    {
	 if(Trace.isAnyoneTracing())Trace.traceFunctionEntry("MPF","HTTPOutputStream.HTTPOutputStream");
         this.dos = dos;

	   if(Trace.isAnyoneTracing())Trace.traceFunctionExit("MPF","HTTPOutputStream.HTTPOutputStream");
    }

    /**
     * writePost writes a POST request line for the given URL.
     *
     * @exception IOException
     * @param URL the request URI
     */
    public void writePost(String URL) throws IOException
    {
	 if(Trace.isAnyoneTracing())Trace.traceFunctionEntry("MPF","HTTPOutputStream.writePost");

        writeRequest("POST", URL);
	 if(Trace.isAnyoneTracing())Trace.traceFunctionExit("MPF","HTTPOutputStream.writePost");
    }

/**
 * writeRequest writes an HTTP request line, followed by the Connection,
 * User-Agent and Accept headers that have been set.
 *
 * @param method the request method
 * @param URL the request URI
 */
    public void writeRequest(String method, String URL) throws IOException
    {
	 if(Trace.isAnyoneTracing())Trace.traceFunctionEntry("MPF","HTTPOutputStream.writeRequest");

        // Writes the request line, e.g. "POST /set.gw/gateway HTTP/1.0\r\n", then Connection,
        // User-Agent and Accept in that fixed order. No empty line is written after the headers.
        StringBuffer request = new StringBuffer(method + " " + URL + " " + "HTTP/1.0" + "\r\n");
        if (connection != null)
            request.append("Connection: " + connection + "\r\n");
        if (userAgent != null)
            request.append("User-Agent: " + userAgent + "\r\n");
        if (accept != null)
            request.append("Accept: " + accept + "\r\n");

	 if(Trace.isAnyoneTracing())Trace.traceTcpWrite("MPF", 6, request.length(), request.toString());
        // ISO-8859-1 gives one byte per char, so the length traced above equals the number of
        // bytes written. Chars outside Latin-1 are sent as '?'.
        dos.write(request.toString().getBytes(ISO8859_1));

	 if(Trace.isAnyoneTracing())Trace.traceFunctionExit("MPF","HTTPOutputStream.writeRequest");
    }

/**
 * Method writeResponse writes an HTTP status line for the given
 * response code.
 *
 */
    public void writeResponse(int responseCode) throws IOException
    {
	 if(Trace.isAnyoneTracing())Trace.traceFunctionEntry("MPF","HTTPOutputStream.writeResponse");

        // For 200 this yields "HTTP/1.0 200 ", then the table text, then CRLF. An unlisted code
        // still produces a status line, ending in "Unknown response code".
        String response = new StringBuffer("HTTP/1.0" + " ").append(Integer.toString(responseCode) + " ").append(getResponseCodeString(responseCode)).append("\r\n").toString();
        if(Trace.isAnyoneTracing())Trace.traceDebug("MPF", (new StringBuffer("Write HTTP response:  ")).append(response).toString());

	 if(Trace.isAnyoneTracing())Trace.traceTcpWrite("MPF", 7, response.length(), response);
        dos.write(response.getBytes(ISO8859_1));

	 if(Trace.isAnyoneTracing())Trace.traceFunctionExit("MPF","HTTPOutputStream.writeResponse");
    }

    /**
     * Method getResponseCodeString returns the text for the given code
     * from the response code table.
     *
     * @param HTTPResponseCode an int
     *
     * Any other value, the default return is 'Unknown response code'
     */
    private String getResponseCodeString(int HTTPResponseCode)
    {
	 // Scans responseCodeTable in order, and the first matching row wins. Each row must hold an
	 // Integer code at index 0 and a String at index 1, or the casts throw ClassCastException.
	 if(Trace.isAnyoneTracing())Trace.traceFunctionEntry("MPF","HTTPOutputStream.getResponseCodeString");

        for (int i = 0; i < responseCodeTable.length; i++) {
            if (((Integer) responseCodeTable[i][0]).intValue() == HTTPResponseCode) {
	 	    if(Trace.isAnyoneTracing())Trace.traceFunctionExit("MPF","HTTPOutputStream.getResponseCodeString");
                return  (String) responseCodeTable[i][1];
            }
        }

	 if(Trace.isAnyoneTracing())Trace.traceFunctionExit("MPF","HTTPOutputStream.getResponseCodeString");
        return  "Unknown response code";
    }

    public void setAccept(String acceptValue) {
        accept = acceptValue;
    }

    public void setConnection(String connectionValue) {
        connection = connectionValue;
    }

    public void setUserAgent(String userAgentValue) {
        userAgent = userAgentValue;
    }
}
