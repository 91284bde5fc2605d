/*
 * Thrown to stop a command, carrying the primary and secondary return codes that the servlet turns
 * into its reply; both are fixed at construction and the message repeats them.
 */
package com.ibm.etill.framework.payserverapi;

/**
 * Thrown by the servlet's checks (e.g. the access check of Roles) when a command cannot go on.
 * It carries the two return codes that the caller answers with.
 */
public class EasyAbort extends Exception
{
  private short primaryRC;
  private short secondaryRC;

  public EasyAbort(short primary, short secondary)
  {
    super("EasyAbort: primary RC=" + primary + ", secondary RC=" + secondary);
    primaryRC = primary;
    secondaryRC = secondary;
  }

  public short getPrimaryRC()
  {
    return primaryRC;
  }

  public short getSecondaryRC()
  {
    return secondaryRC;
  }
}
