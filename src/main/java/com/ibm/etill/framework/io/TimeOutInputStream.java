/*
 * Wraps any InputStream as a DataInputStream and adds a read bounded by a delimiter; time-outs
 * come only from the wrapped source, as this class sets none.
 */
package com.ibm.etill.framework.io;

import com.ibm.etill.framework.log.Trace;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The input stream of a protocol connection. A read that waits longer than the time-out of the
 * source (the socket's read time-out set by ServerSocketComPoint) ends in a
 * java.net.SocketTimeoutException, which is an IOException.
 */
public class TimeOutInputStream extends DataInputStream
{
    private static String ISO8859_1 = "ISO8859_1";

    public TimeOutInputStream(InputStream in)
    {
        super(in);
    }

    /**
     * Reads byte by byte until the stop sequence has been read n times, so nothing after it is
     * consumed. The bytes returned include the stop sequences.
     *
     * @param stop the stop sequence, e.g. "\r\n"
     * @param n how many stop sequences end the read
     * @param max the most bytes read; reaching it without the stop is an IOException
     * @return the bytes read; what was read if the stream ends first; null if it ended at once
     * @exception IOException
     */
    public byte[] readUntilStop(String stop, int n, int max) throws IOException
    {
        if(Trace.isAnyoneTracing())Trace.traceFunctionEntry("MPF","TimeOutInputStream.readUntilStop");

        byte[] baStop = stop.getBytes(ISO8859_1);
        byte[] buf = new byte[max];
        int len = 0;
        int found = 0;
        // E.g. stop "\r\n", n 2, input "A\r\n\r\nB": the first match ends at byte 3 and the second
        // at byte 5, so "A\r\n\r\n" is returned and B stays unread.
        while (found < n) {
            // Checked before each read, so exactly max bytes may be read when the last one
            // completes the stop; with max 4, n 1 and input "AB\r\n", all four bytes are returned.
            if (len == max)
                throw new IOException("TimeOutInputStream->No stop sequence within " + max + " bytes");
            int b = read();
            if (b == -1)
                break;
            buf[len++] = (byte) b;
            // Only the last baStop.length bytes are compared, so matches may overlap: stop "aa"
            // with n 2 ends after reading "aaa".
            if (len >= baStop.length) {
                int i = 0;
                while (i < baStop.length && buf[len - baStop.length + i] == baStop[i])
                    i++;
                if (i == baStop.length)
                    found++;
            }
        }

        // With n 0 nothing is read and null is returned, as for a stream already at its end.
        byte[] result = null;
        if (len > 0) {
            result = new byte[len];
            System.arraycopy(buf, 0, result, 0, len);
            if(Trace.isAnyoneTracing())Trace.traceTcpRead("MPF", 0, len, new String(result, 0, len, ISO8859_1));
        }
        if(Trace.isAnyoneTracing())Trace.traceFunctionExit("MPF","TimeOutInputStream.readUntilStop");
        return result;
    }
}
