/*
 * Holds the framework settings as a Properties table, filled by ETill.firstStart, and reads two of
 * them as typed values with defaults.
 */
package com.ibm.etill.framework;

import java.util.Properties;

/**
 * The framework's settings (the properties of PaymentServlet.properties), with typed getters
 * for the values the supervisor reads.
 */
public class ETillProperties extends Properties
{
  /** Key: also look an order up in the database before creating it (true/false, default false). */
  public static final String DUPLICATE_ORDER_CHECK = "DuplicateOrderCheck";
  /** Key: delay in seconds before an asynchronous approve is queued (default 0 = at once). */
  public static final String ASYNC_APPROVE_DELAY = "AsynchronousApproveDelayTimeInSeconds";

  public ETillProperties()
  {
    super();
  }

  public boolean isDuplicateOrderCheck()
  {
    // Only the text true, in any case and after trimming, turns the check on, so "yes" or a
    // missing key means false.
    return "true".equalsIgnoreCase(getProperty(DUPLICATE_ORDER_CHECK, "false").trim());
  }

  public long getAsynchronousApproveDelayTimeInSeconds()
  {
    try
    {
      // A missing key, or a value that is not a whole number, gives 0, so " 15 " reads as 15 and
      // "soon" as 0.
      return Long.parseLong(getProperty(ASYNC_APPROVE_DELAY, "0").trim());
    }
    catch (NumberFormatException e)
    {
      return 0;
    }
  }
}
