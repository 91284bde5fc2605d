/*
 * Carries only a message; as the base class, one catch covers refused callers, failed connections
 * and replies that are not PSApiResult documents.
 */
package com.ibm.etill.framework.clientapi;

/**
 * A command could not be carried out through the PaymentServerClient: an unexpected HTTP status,
 * or a reply that is not a PSApiResult document. The subclasses name a refused caller and a failed
 * connection.
 */
public class PaymentServerClientException extends Exception
{
    public PaymentServerClientException(String message)
    {
        super(message);
    }
}
