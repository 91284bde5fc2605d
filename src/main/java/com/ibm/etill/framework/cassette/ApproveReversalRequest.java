/*
 * Carries a request to reverse an approval on one payment. It passes the amount and parameter
 * tables to PaymentTransactionRequest and keeps only the split-allowed flag itself.
 */
package com.ibm.etill.framework.cassette;

import com.ibm.etill.framework.io.ETillConnection;
import com.ibm.etill.framework.payapi.Amount;
import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.framework.payapi.ParameterTable;
import com.ibm.etill.framework.payapi.Payment;

public class ApproveReversalRequest extends PaymentTransactionRequest
{
	static final long serialVersionUID = 1855271503100840616L;
	private static String Copyright() { 
	    return " Licensed Materials - Property of Example Vendor (c) Copyright Example Vendor Corporation 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with Example Vendor Corp."; 
	}

	private boolean splitAllowed;

	public ApproveReversalRequest( ETillConnection connection, Payment transaction, Amount amount, boolean splitAllowed,
	                               ParameterTable frameworkKeywords, ParameterTable protocolData ) 
	throws ETillAbortOperation
	{
		// In the slots where ApproveRequest passes its auto-deposit flag and batch number, a
		// reversal always passes false and null.
		super(1204, connection, transaction, amount, false, null, frameworkKeywords, protocolData );
		this.splitAllowed = splitAllowed;
	}


	/**
	 * Returns the flag exactly as given to the constructor; nothing here changes it.
	 */
	public final boolean getSplitsAllowed()
	{
		return splitAllowed;
	}
}
