package com.ibm.etill.framework.supervisor;

/**
 * This class is the return code information that
 * will be returned in a Vector by the RequestManager methods.
 */
public class RCItem
{
  private static String Copyright()
  {
    return " Licensed Materials - Property of Example Vendor (c) Copyright Example Vendor 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";
  }

  /**
   * The return code for this item. 
   */
  protected short returnCode;

  /**
   * This constructor is used to initialize the return code for this item.
   * @param rc the initial value for this return code
   */ 
  public RCItem(short rc)
  {
    // The code is stored as given, with no range check. Subclasses may change the protected field,
    // while the getter is final.
    returnCode = rc;
  }

  /**
   * This method is used to get the return code.
   * @return the return code of this item.
   */ 
  public final short getReturnCode ()
  {
    return returnCode;
  }
}
