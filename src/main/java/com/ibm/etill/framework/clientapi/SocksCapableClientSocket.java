/*
 * Builds the socket on the chosen Proxy and connects it inside the constructor, so the object is
 * already connected once created.
 */
package com.ibm.etill.framework.clientapi;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;

/**
 * A client socket that connects through a SOCKS server when one is given (the JDK's own SOCKS
 * support; the SOCKS server resolves the host name), and connects directly otherwise.
 */
public class SocksCapableClientSocket extends Socket
{
    public SocksCapableClientSocket(String host, int port, String socksHost, int socksPort) throws IOException
    {
        // The proxy has to be chosen inside the super call, so the null-or-empty test is repeated
        // below.
        super((socksHost == null || socksHost.length() == 0) ? Proxy.NO_PROXY
              : new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(socksHost, socksPort)));
        try {
            if (socksHost == null || socksHost.length() == 0)
                connect(new InetSocketAddress(host, port));
            else
                connect(InetSocketAddress.createUnresolved(host, port));
        } catch (IOException e) {
            // The constructor throws, so the caller never gets the socket; closing here releases
            // it.
            close();
            throw e;
        }
    }
}
