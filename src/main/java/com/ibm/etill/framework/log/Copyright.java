package com.ibm.etill.framework.log;

/**
 * This class is used to hold the IBM copyright string.
 */

public final class Copyright {
  /** the IBM long copyright **/
  public static final String IBM_long = " Licensed Materials - Property of IBM (c) Copyright IBM Corporation 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
  /** the IBM short copyright **/
  public static final String IBM_short = " Licensed Materials - Property of IBM (c) Copyright IBM Corporation 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
}
