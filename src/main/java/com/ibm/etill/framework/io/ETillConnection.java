/*
 * Holds the two streams for subclasses to set and hands them out unchanged; closing and naming are
 * left to each subclass.
 */
package com.ibm.etill.framework.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A connection handed out by a ComPoint (or, for requests that come in through the API, a
 * FrameworkDataStream). A cassette reads the request from getInputStream() and writes its
 * answer to getOutputStream(); the ProtocolThread closes the connection after each work item.
 */
public abstract class ETillConnection
{
    /**
     * Null for a connection without a network stream.
     */
    protected TimeOutInputStream in = null;
    /**
     * Null, like in, for a FrameworkDataStream; ServerSocketComPoint's SocketConnection sets both
     * in its constructor.
     */
    protected OutputStream out = null;

    /**
     * Returns the field itself, so every caller shares one stream per connection.
     */
    public TimeOutInputStream getInputStream()
    {
        return in;
    }

    public OutputStream getOutputStream()
    {
        return out;
    }

    /**
     * Ends the connection. Called once per work item by the ProtocolThread.
     */
    public abstract void closeConnection() throws IOException;

    public abstract String toString();
}
