package com.ibm.etill.framework.supervisor;

import java.util.Vector;

/**
 * Represents the key to be used in generating
 * a Credit hash code used to locate a credit in the cache. Generates
 * a hash code based on the MerchantNumber, the OrderNumber
 * and the creditNumber.
 *
 */
public class CreditKey extends GenericKey {
    static final long serialVersionUID = -5896371325672997151L;
	private static String Copyright()
	{return " Licensed Materials - Property of Acme (c) Copyright Acme Corporation 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with Acme Corp.";}

	public CreditKey( String merchantNumber, String orderNumber, String creditNumber )
	{
		// The order is merchant, order, credit number. Equals compares by position, so swapped
		// arguments make a different key.
		keys=new Vector(3);
		keys.addElement( merchantNumber );
		keys.addElement( orderNumber );
		keys.addElement( creditNumber );
		// Computed once after all three elements are added.
		hashcodeValue = calculateHashCode();
	}

	public String toString()
   	{
		String s = new String( "CreditKey: " );
		s = s + "MerchantName= "+elementAt(0)+SEPARATOR;
		s = s + "OrderNumber= "+elementAt(1)+SEPARATOR;
		s = s + "CreditNumber= "+elementAt(2)+SEPARATOR;
		return s;
	}
}
