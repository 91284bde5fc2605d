package com.ibm.etill.framework.payapi;

/**
 * Constants of the payment API, implemented by the API classes. The codes are written as
 * literals where they are used, so no constant is declared here.
 */
public interface PaymentAPIConstants
{
}
