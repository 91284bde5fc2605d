/*
 * Builds a one-element cache key from a payment system name, so two such keys are equal and hash
 * alike exactly when their names match.
 */
package com.ibm.etill.framework.supervisor;

import com.ibm.etill.framework.log.Trace;

import java.util.Vector;

/**
 * Used to specify the key to be used to locate a cassette in the cache. Generates
 * a hash code based on the payment system name.
 *
 */
public final class CassetteKey extends GenericKey {
    static final long serialVersionUID = -6957887641191195628L;
	private static String Copyright()
	{
          if (Trace.isAnyoneTracing())
      	Trace.traceFunctionEntry("MPF", "CassetteKey.Copyright");
          if (Trace.isAnyoneTracing())
      	Trace.traceFunctionExit("MPF", "CassetteKey.Copyright");
          return " Licensed Materials - Property of Acme (c) Copyright Acme Corporation 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with Acme Corp.";}

	
	public CassetteKey( String paymentSystemName )
	{
          if (Trace.isAnyoneTracing())
      	Trace.traceFunctionEntry("MPF", "CassetteKey.CassetteKey");	
          // Only one element is added, so the size is one; GenericKey.equals compares sizes and
          // elements only, so any GenericKey with one equal string also matches.
          keys=new Vector(2);
		keys.addElement( paymentSystemName );
		// hashCode returns this stored value, so the keys vector must not change after this line.
		hashcodeValue = calculateHashCode();
		if (Trace.isAnyoneTracing())
	    Trace.traceFunctionExit("MPF",  "CassetteKey.CassetteKey");
	}

	public String getPaymentSystemName(){ return elementAt(0); }
    
	public String toString()
   	{
		String s = new String( "CassetteKey: " );
		// Ends with the platform line separator, matching the other key types' format.
		s = s + "PaymentSystemName= "+elementAt(0)+SEPARATOR;
		return s;
	}
}
