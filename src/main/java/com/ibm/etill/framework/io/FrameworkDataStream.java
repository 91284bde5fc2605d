/*
 * Leaves in and out null, so getInputStream and getOutputStream return null here.
 */
package com.ibm.etill.framework.io;

/**
 * The connection object of requests that come in through the payment API. There is no network
 * behind it: it has no streams and closing it does nothing.
 */
public class FrameworkDataStream extends ETillConnection
{
    public FrameworkDataStream()
    {
    }

    /**
     * Empty because there is no stream or socket to release.
     */
    public void closeConnection()
    {
    }

    public String toString()
    {
        return "FrameworkDataStream";
    }
}
