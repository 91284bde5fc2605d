package com.ibm.etill.framework.supervisor;

import java.util.Vector;

/**
 * Used to generate an encapsulated key to be used to locate a
 * payment object in the cache. Generates 
 * a hash code based on the MerchantNumber, the OrderNumber and the paymentNumber.
 *
 */

public class PaymentKey extends GenericKey {
	static final long serialVersionUID = -8328772962562440839L;
    private static String Copyright()
	{return " Licensed Materials - Property of Acme (c) Copyright Acme Corporation 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with Acme Corp.";}

	
	public PaymentKey( String merchantNumber, String orderNumber, String paymentNumber )
	{
		// The order is merchant, order, payment number. It fixes both positional equality and the
		// concatenated hash.
		keys=new Vector(3);
		keys.addElement( merchantNumber );
		keys.addElement( orderNumber );
		keys.addElement( paymentNumber );
		// Computed once after all three elements are added.
		hashcodeValue = calculateHashCode();
	}

	public String toString()
   	{
		String s = new String( "PaymentKey: " );
		s = s + "MerchantName= "+elementAt(0)+SEPARATOR;
		s = s + "OrderNumber= "+elementAt(1)+SEPARATOR;
		s = s + "PaymentNumber= "+elementAt(2)+SEPARATOR;
		return s;
	}
}
