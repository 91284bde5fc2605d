/*
 * All fields are public and mutable. message and cassetteName stay null unless something sets
 * them, and runCommand reads message only when it is non-null.
 */
package com.ibm.etill.framework.payserverapi;

/**
 * The result of a command as the servlet answers it: the primary and secondary return codes,
 * and the message and cassette name a cassette may add (see PSPaymentAPI.convertRC).
 */
public class ReturnCodes
{
  public short  rc1;
  public short  rc2;
  public byte[] message = null;
  public String cassetteName = null;

  public ReturnCodes(short rc1, short rc2)
  {
    this.rc1 = rc1;
    this.rc2 = rc2;
  }
}
