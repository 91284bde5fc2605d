/*
 * Carries an approve request for one payment. The command code, amount, auto-deposit flag, batch
 * number and parameter tables go to PaymentTransactionRequest, while the split-allowed and
 * auto-deposit flags are also kept here and read back through the two getters.
 */
package com.ibm.etill.framework.cassette;

import com.ibm.etill.framework.io.ETillConnection;
import com.ibm.etill.framework.payapi.Amount;
import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.framework.payapi.ParameterTable;
import com.ibm.etill.framework.payapi.Payment;

public class ApproveRequest extends PaymentTransactionRequest
{
	static final long serialVersionUID = -5600896368890413361L;

	private static String Copyright() { 
	    return " Licensed Materials - Property of Example Vendor (c) Copyright Example Vendor Corporation 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with Example Vendor Corp."; 
	}

	private boolean splitAllowed;
	private boolean autoDeposit;

	public ApproveRequest( ETillConnection connection, Payment transaction, Amount amount, boolean splitAllowed, boolean autoDeposit, String batchNumber,
			ParameterTable frameworkKeywords, ParameterTable protocolData ) 
		throws ETillAbortOperation
	{
		super(1201, connection, transaction, amount, autoDeposit, batchNumber, frameworkKeywords, protocolData );
		this.splitAllowed = splitAllowed;
		// autoDeposit is handed to the superclass as well. getDepositFlag answers from this copy,
		// so the two agree only because both are set from the same argument.
		this.autoDeposit = autoDeposit;
	}


	public final boolean getDepositFlag()
	{
		return autoDeposit;
	}

	public final boolean getSplitsAllowed()
	{
		return splitAllowed;
	}
}
