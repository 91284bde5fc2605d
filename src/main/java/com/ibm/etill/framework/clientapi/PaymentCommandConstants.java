package com.ibm.etill.framework.clientapi;

/**
 * Constants for programs that issue payment commands. No member is read by the programs that
 * implement it, so it declares none.
 */
public interface PaymentCommandConstants
{
}
