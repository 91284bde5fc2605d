/*
 * Builds a Payment API return-code item by passing its short return-code value unchanged to the
 * RCItem constructor, which holds and handles it.
 */
package com.ibm.etill.framework.payapi;

import com.ibm.etill.framework.supervisor.RCItem;

/**
 * Return code item for the Payment API.
 */

public final class FrameworkRCItem extends RCItem
{

private static
String
Copyright()
{

    return
        " Licensed Materials - Property of Example Vendor " +
        "(c) Copyright Example Vendor 1997, 2001.  " +
        "All Rights Reserved.   US Government Users Restricted Rights - "+
        "Use, duplication or  disclosure restricted by GSA ADP Schedule "+
        "Contract with Example Vendor.";
}

public
FrameworkRCItem(
    final short a_RCValue)
{
    super(a_RCValue);
}


} // end of class FrameworkRCItem
