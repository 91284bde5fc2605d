/*
 * Marks a 401 reply apart from other failures, so callers can catch a refused login before the
 * general case.
 */
package com.ibm.etill.framework.clientapi;

/**
 * The server refused the user id and password of the command (HTTP 401).
 */
public class PaymentServerAuthorizationException extends PaymentServerClientException
{
    public PaymentServerAuthorizationException(String message)
    {
        super(message);
    }
}
