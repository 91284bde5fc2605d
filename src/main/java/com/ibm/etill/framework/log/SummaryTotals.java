/*
 * Holds only public fields and no logic; the caller fills them in, and every total starts at 0 and
 * every text at null.
 */
package com.ibm.etill.framework.log;

/**
 * Performance totals of one API command, as TableFormat prints them: times in ms summed over
 * count calls (commCount for the communication part), with the parts measured within the
 * fastest (subAPIMin...) and the slowest (subAPIMax...) call.
 */
public class SummaryTotals {

  /**
   * All fields are public and unsynchronized, so a caller sharing one instance between threads
   * must guard it.
   */
  public String APICommandTrace;
  public String StartDateTime;
  public String EndDateTime;

  public long count;
  public long commCount;

  public long APITotal;
  public long APIMinTotal;
  public long APIMaxTotal;

  public long DBTotal;
  public long subAPIMinDBTotal;
  public long subAPIMaxDBTotal;

  public long CassetteTotal;
  public long subAPIMinCassetteTotal;
  public long subAPIMaxCassetteTotal;

  public long CommTotal;
  public long subAPIMinCommTotal;
  public long subAPIMaxCommTotal;

  public long SpecialCassetteTotal;
  public long subAPIMinSpecialCassetteTotal;
  public long subAPIMaxSpecialCassetteTotal;
}
