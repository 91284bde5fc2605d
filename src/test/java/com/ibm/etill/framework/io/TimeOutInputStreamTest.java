/*
 * Checks TimeOutInputStream.readUntilStop on in-memory streams. It returns the bytes up to and
 * including the stop sequence and leaves the rest unread. It throws when the stop lies beyond the
 * byte limit, and at end of stream returns what it read, or null if it read nothing.
 */
package com.ibm.etill.framework.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.junit.Test;

public class TimeOutInputStreamTest
{
    private static TimeOutInputStream stream(String s) throws IOException
    {
        return new TimeOutInputStream(new ByteArrayInputStream(s.getBytes("ISO8859_1")));
    }

    @Test
    public void readUntilStopAtItsLimit() throws IOException
    {
        TimeOutInputStream in = stream("HTTP/1.0 200 OK\r\nnext");
        // The line with its CRLF is 17 bytes, so a limit of 17 just fits and the limit of 16 below
        // fails.
        assertEquals("HTTP/1.0 200 OK\r\n", new String(in.readUntilStop("\r\n", 1, 17), "ISO8859_1"));
        assertEquals('n', in.read());

        try {
            stream("HTTP/1.0 200 OK\r\n").readUntilStop("\r\n", 1, 16);
            fail("no IOException when the stop lies beyond the limit");
        } catch (IOException e) {
        }
    }

    @Test
    public void readUntilStopOnAStreamThatEndsEarly() throws IOException
    {
        // The stream ends before any double CRLF, and the partial bytes are returned instead of an
        // error.
        assertEquals("Content-Length: 5\r\n",
                     new String(stream("Content-Length: 5\r\n").readUntilStop("\r\n\r\n", 1, 1024), "ISO8859_1"));
        assertNull(stream("").readUntilStop("\r\n", 1, 100));
    }
}
