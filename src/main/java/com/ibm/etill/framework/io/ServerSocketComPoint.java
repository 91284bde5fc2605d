/*
 * Accepts TCP connections on a loopback ServerSocket and wraps each accepted socket in a private
 * SocketConnection with a 60-second read time-out. establishConnection blocks in accept between
 * the platform's myP and myV calls, then numbers the connection from a counter shared by all
 * instances. closeConnection flushes and closes the socket; close() stops the listener.
 */
package com.ibm.etill.framework.io;

import com.ibm.etill.framework.log.Trace;
import com.ibm.etill.framework.platform.PlatformCode;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * A ComPoint that listens with a ServerSocket on a loopback port. Each accepted socket becomes
 * an ETillConnection with a TimeOutInputStream to read from and a DataOutputStream to write to.
 */
public class ServerSocketComPoint extends ComPoint
{
    /**
     * Read time-out of an accepted connection, in milliseconds.
     */
    public static final int READ_TIMEOUT = 60000;

    private ServerSocket serverSocket;
    /**
     * Shared by every instance, so it is only changed under the class lock; ids start at 1.
     */
    private static int connectionCount = 0;

    /**
     * Binds 127.0.0.1:port; port 0 takes any free port (see getLocalPort).
     */
    public ServerSocketComPoint(int port) throws IOException
    {
        // Backlog of 50 pending connections; only processes on the same host can connect.
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    }

    public int getLocalPort()
    {
        return serverSocket.getLocalPort();
    }

    public ETillConnection establishConnection() throws IOException
    {
        if(Trace.isAnyoneTracing())Trace.traceFunctionEntry("MPF","ServerSocketComPoint.establishConnection");

        Socket socket;
        // myV runs in finally, so it follows myP even when accept throws.
        PlatformCode.getMyPlatform().myP(this);
        try {
            socket = serverSocket.accept();
        } finally {
            PlatformCode.getMyPlatform().myV(this);
        }
        int id;
        // Several ComPoints may accept at the same time and share this counter, so the increment
        // needs the class lock.
        synchronized (ServerSocketComPoint.class) {
            id = ++connectionCount;
        }
        ETillConnection connection = new SocketConnection(socket, id);
        if(Trace.isAnyoneTracing())Trace.traceTcpConnectionEstablished("MPF", socket.getInetAddress(), socket.getPort(),
                                                                         socket.getLocalAddress(), socket.getLocalPort(), id);

        if(Trace.isAnyoneTracing())Trace.traceFunctionExit("MPF","ServerSocketComPoint.establishConnection");
        return connection;
    }

    public void close()
    {
        try {
            serverSocket.close();
        } catch (IOException e) {
            // A failure to close is only traced, since close() declares no exception.
            if(Trace.isAnyoneTracing())Trace.traceDebug("MPF", "ServerSocketComPoint.close: " + e.toString());
        }
    }

    public String toString()
    {
        return "ServerSocketComPoint " + serverSocket.getInetAddress().getHostAddress() + ":" + getLocalPort();
    }

    /**
     * The connection of one accepted socket.
     */
    private static class SocketConnection extends ETillConnection
    {
        private Socket socket;
        private int id;

        SocketConnection(Socket socket, int id) throws IOException
        {
            this.socket = socket;
            this.id = id;
            try {
                // Set before the streams are made, so every read through in gives up after
                // READ_TIMEOUT ms with a SocketTimeoutException.
                socket.setSoTimeout(READ_TIMEOUT);
                in = new TimeOutInputStream(new BufferedInputStream(socket.getInputStream()));
                out = new DataOutputStream(socket.getOutputStream());
            } catch (IOException e) {
                // Closes the accepted socket when the streams cannot be set up, then passes the
                // error out of establishConnection.
                socket.close();
                throw e;
            }
        }

        public void closeConnection() throws IOException
        {
            if(Trace.isAnyoneTracing())Trace.traceTcpConnectionDropped("MPF", socket.getInetAddress(), socket.getPort(),
                                                                         socket.getLocalAddress(), socket.getLocalPort(), id);
            // The socket is closed in finally, so it is released even if flushing the answer
            // fails.
            try {
                out.flush();
            } finally {
                socket.close();
            }
        }

        public String toString()
        {
            return "connection " + id + " from " + socket.getInetAddress().getHostAddress() + ":" + socket.getPort();
        }
    }
}
