package com.ibm.etill.framework.io;

import java.io.IOException;

/**
 * A communication point on which a cassette receives protocol requests. Cassette.createComPoints()
 * creates them; one ProtocolThread per ComPoint waits in establishConnection().
 */
public abstract class ComPoint
{
    /**
     * Blocks until the next connection arrives and returns it.
     */
    public abstract ETillConnection establishConnection() throws IOException;

    /**
     * Releases the communication point; a thread waiting in establishConnection() then gets an
     * IOException.
     */
    public abstract void close();
}
