/*
 * issueCommand throws it for any IOException, with host:port in the message and the IOException
 * set as cause.
 */
package com.ibm.etill.framework.clientapi;

/**
 * The server could not be reached, or the connection failed before the whole reply was read.
 */
public class PaymentServerCommunicationException extends PaymentServerClientException
{
    public PaymentServerCommunicationException(String message)
    {
        super(message);
    }
}
