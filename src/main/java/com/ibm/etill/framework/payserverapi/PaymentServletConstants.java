package com.ibm.etill.framework.payserverapi;

/**
 * Constants of the payment servlet. The names are written as literals where they are used, so
 * no constant is declared here.
 */
public interface PaymentServletConstants
{
}
