/*
 * Reads one MIME-style message from a TimeOutInputStream: a header block that ends in an empty
 * line, then a body whose size comes from Content-Length. readMime parses the known header fields
 * and Content-Type parameters into fields, then either reads the body with readBody or clears it,
 * and the getters return what the latest readMime stored. The header bytes and the body share
 * baMsg, so after readMime it holds only the body or null. Header and parameter names match
 * case-insensitively, and unknown ones are ignored.
 */
package com.ibm.etill.framework.io;

import com.ibm.etill.framework.log.Trace;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 * This class reads MIME requests and responses and stores the values internally<br>
 * for future reference.
 */
public final class MimeInputStream implements MimeConst
{
	
    protected TimeOutInputStream tois;

    private static String Copyright() {
        if(Trace.isAnyoneTracing())Trace.traceFunctionEntry("MPF","MimeInputStream.Copyright");

        if(Trace.isAnyoneTracing())Trace.traceFunctionExit("MPF","MimeInputStream.Copyright");
        return " Licensed Materials - Property of Sample Vendor (c) Copyright Sample Vendor 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.";
    }

    /**
     * Parsed fields other than length are never cleared. A header that omits such a field keeps the
     * value from an earlier readMime call. Length, which decides whether a body is read, starts at 0
     * on each readMime call.
     */
    private String version = null;
    /**
     * Content-Type value without its parameters, as in "application/set-payment".
     */
    private String content = null;
    private String ctMsgTag = null;
    private String ctControl = null;
    private String ctClass = null;
    /**
     * Value of the delay parameter; 0 when it is not a number.
     */
    private int ctDelay = 0;
    private String encoding = null;
    /**
     * Content-Length as parsed; only a positive value makes readMime read a body.
     */
    private int length = 0;
    /**
     * Holds the header bytes during parsing and afterwards the body, or null when there is none.
     */
    private byte[] baMsg = null;

    private static String ISO8859_1 = "ISO8859_1";

/**
 * Creates a MimeInputStream reading from the given stream.
 */
    public MimeInputStream(TimeOutInputStream tois)
    {
        if(Trace.isAnyoneTracing())Trace.traceFunctionEntry("MPF","MimeInputStream.MimeInputStream");
        this.tois = tois;

        if(Trace.isAnyoneTracing())Trace.traceFunctionExit("MPF","MimeInputStream.MimeInputStream");
    }

    /**
     * Reads the MIME header, stores its fields and then reads a body
     * of Content-Length bytes, if any.
     *
     * @exception IOException
     */
    public void readMime() throws IOException
    {
        if(Trace.isAnyoneTracing())Trace.traceFunctionEntry("MPF","MimeInputStream.readMime");
        // read the whole header up to the empty line
        baMsg = tois.readUntilStop(MHL_EOHEADER, 1, MAX_SIZE_MIMEHEADER);
        if (baMsg == null)
            throw new IOException("MimeInputStream->Nothing was read");
        // Reset before parsing so that a header without Content-Length reads no body instead of
        // reusing the previous size.
        length = 0;

        String header = new String(baMsg, 0, baMsg.length, ISO8859_1);
        // CR and LF each act as a delimiter, so the empty pieces between them are skipped and each
        // token is one header line.
        StringTokenizer stHeader = new StringTokenizer(header, MHL_EOL);

        while(stHeader.hasMoreTokens())
        {
            // Splits the line at colons; the first token is the field name and, for most fields,
            // only the text up to the next colon is taken as the value.
            StringTokenizer stLine = new StringTokenizer(stHeader.nextToken(), MHL_SEP);

            // Read the Mime Version
            String sToken = stLine.nextToken().trim();
            if (sToken.equalsIgnoreCase(MHL_MVERSION)) {
                if (stLine.hasMoreTokens())
                    version = stLine.nextToken().trim();
            } else
                // Read the Content Type
                if (sToken.equalsIgnoreCase(MHL_CTYPE)) {
                    if (stLine.hasMoreTokens()) {
                        // Switching the delimiter to ';' makes this token start at the colon after
                        // the name, which substring(1) drops, and lets later parameter values
                        // contain colons; for "Content-Type: application/set-payment; msg-tag=abc;
                        // delay=5", content becomes "application/set-payment" and the tokens "
                        // msg-tag=abc" and " delay=5" set ctMsgTag to "abc" and ctDelay to 5.
                        content = stLine.nextToken(MHL_CTYPE_SEP).substring(1).trim();
                        while(stLine.hasMoreTokens()) {
                            // Each parameter is split at '='; a parameter without '=' has no value
                            // and leaves its field unchanged.
                            StringTokenizer stTypeField = new StringTokenizer(stLine.nextToken(), MHL_EQUAL);
                            sToken = stTypeField.nextToken().trim();
                            if (sToken.equalsIgnoreCase(MHL_CTYPE_MSGTAG)) {
                                if (stTypeField.hasMoreTokens())
                                    ctMsgTag = stTypeField.nextToken().trim();
                            } else
                                if (sToken.equalsIgnoreCase(MHL_CTYPE_CONTROL)) {
                                    if (stTypeField.hasMoreTokens())
                                        ctControl = stTypeField.nextToken().trim();
                                } else
                                    if (sToken.equalsIgnoreCase(MHL_CTYPE_CLASS)) {
                                        if (stTypeField.hasMoreTokens())
                                            ctClass = stTypeField.nextToken().trim();
                                    } else
                                        if (sToken.equalsIgnoreCase(MHL_CTYPE_DELAY)) {
                                            if (stTypeField.hasMoreTokens()) {
                                                sToken = stTypeField.nextToken().trim();
                                                try {
                                                    // A non-numeric delay becomes 0 rather than failing
                                                    // the read.
                                                    ctDelay = Integer.parseInt(sToken);
                                                } catch (NumberFormatException nfe) {
                                                    ctDelay = 0;
                                                }
                                            }
                                        }
                        }
                    }
                } else
                    // Read the Encoding
                    if (sToken.equalsIgnoreCase(MHL_CTENCODING)) {
                        if (stLine.hasMoreTokens())
                            encoding = stLine.nextToken().trim();
                    } else
                        // Read the Length
                        if (sToken.equalsIgnoreCase(MHL_LENGTH)) {
                            if (stLine.hasMoreTokens())
                                try {
                                    // A non-numeric length becomes 0, so the message is treated as
                                    // having no body; a negative value also skips the body through
                                    // the check below.
                                    length = Integer.parseInt((stLine.nextToken()).trim());
                                } catch (NumberFormatException nfe) {
                                    length = 0;
                                }
                        }
        }

        // Replaces the header bytes in baMsg with the body, or with null when length is not
        // positive.
        if (length > 0) {
            baMsg = readBody(length);
        } else
            baMsg = null;
        if(Trace.isAnyoneTracing())Trace.traceFunctionExit("MPF","MimeInputStream.readMime");
    }

    /**
     * Reads a body of the given size in pieces, so that memory grows only
     * with the bytes actually received.
     */
    private byte[] readBody(int size) throws IOException
    {
        // Chunks are at most MAX_SIZE_MIMEHEADER (1024) bytes; for size 2500 the loop reads 1024,
        // then 1024, then the last 452 into a new 452-byte array.
        int chunkSize = Math.min(size, MAX_SIZE_MIMEHEADER);
        ByteArrayOutputStream body = new ByteArrayOutputStream(chunkSize);
        byte[] chunk = new byte[chunkSize];
        int remaining = size;
        while (remaining > 0) {
            if (remaining < chunk.length)
                chunk = new byte[remaining];
            // Each pass asks tois for exactly chunk.length bytes and subtracts that count, so the
            // loop ends with remaining at 0.
            tois.readFully(chunk);
            body.write(chunk, 0, chunk.length);
            remaining -= chunk.length;
        }
        return body.toByteArray();
    }

    public String getMimeVersion()
    {
        if(Trace.isAnyoneTracing())Trace.traceFunctionEntry("MPF","MimeInputStream.getMimeVersion");
        if(Trace.isAnyoneTracing())Trace.traceFunctionExit("MPF","MimeInputStream.getMimeVersion");
        return version;
    }

    public String getContentType()
    {
        if(Trace.isAnyoneTracing())Trace.traceFunctionEntry("MPF","MimeInputStream.getContentType");
        if(Trace.isAnyoneTracing())Trace.traceFunctionExit("MPF","MimeInputStream.getContentType");
        return content;
    }

    public String getContentTypeMsgTag()
    {
        if(Trace.isAnyoneTracing())Trace.traceFunctionEntry("MPF","MimeInputStream.getContentTypeMsgTag");
        if(Trace.isAnyoneTracing())Trace.traceFunctionExit("MPF","MimeInputStream.getContentTypeMsgTag");
        return ctMsgTag;
    }

    public String getContentTypeControl()
    {
        if(Trace.isAnyoneTracing())Trace.traceFunctionEntry("MPF","MimeInputStream.getContentTypeControl");

        if(Trace.isAnyoneTracing())Trace.traceFunctionExit("MPF","MimeInputStream.getContentTypeControl");
        return ctControl;
    }

    public String getContentTypeClass()
    {
        if(Trace.isAnyoneTracing())Trace.traceFunctionEntry("MPF","MimeInputStream.getContentTypeClass");

        if(Trace.isAnyoneTracing())Trace.traceFunctionExit("MPF","MimeInputStream.getContentTypeClass");
        return ctClass;
    }

    public int getContentTypeDelay()
    {
        if(Trace.isAnyoneTracing())Trace.traceFunctionEntry("MPF","MimeInputStream.getContentTypeDelay");

		if(Trace.isAnyoneTracing())Trace.traceFunctionExit("MPF","MimeInputStream.getContentTypeDelay");
        return ctDelay;
    }

    public String getEncoding()
    {
        if(Trace.isAnyoneTracing())Trace.traceFunctionEntry("MPF","MimeInputStream.getEncoding");
        if(Trace.isAnyoneTracing())Trace.traceFunctionExit("MPF","MimeInputStream.getEncoding");
        return encoding;
    }

    public int getLength()
    {
        if(Trace.isAnyoneTracing())Trace.traceFunctionEntry("MPF","MimeInputStream.getLength");
        if(Trace.isAnyoneTracing())Trace.traceFunctionExit("MPF","MimeInputStream.getLength");
        // 0 when the last header had no Content-Length or a non-numeric one.
        return length;
    }

    public byte[] getMessage()
    {
        if(Trace.isAnyoneTracing())Trace.traceFunctionEntry("MPF","MimeInputStream.getMessage");
        if(Trace.isAnyoneTracing())Trace.traceFunctionExit("MPF","MimeInputStream.getMessage");
        // Returns the stored array itself: the body from the last readMime, or null when that
        // header had no positive length.
        return baMsg;
    }
}
