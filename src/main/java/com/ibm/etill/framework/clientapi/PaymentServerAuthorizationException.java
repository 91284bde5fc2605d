package com.ibm.etill.framework.clientapi;

/**
 * The server refused the user id and password of the command (HTTP 401 or 403).
 */
public class PaymentServerAuthorizationException extends PaymentServerClientException
{
    public PaymentServerAuthorizationException()
    {
        super();
    }

    public PaymentServerAuthorizationException(String message)
    {
        super(message);
    }
}
