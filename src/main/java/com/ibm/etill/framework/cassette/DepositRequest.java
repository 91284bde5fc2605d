/*
 * Builds a payment transaction request that charges amountToCharge against the payment. It fixes
 * the API token and passes the caller's batch number through to PaymentTransactionRequest.
 */
package com.ibm.etill.framework.cassette;

import com.ibm.etill.framework.io.ETillConnection;
import com.ibm.etill.framework.payapi.Amount;
import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.framework.payapi.ParameterTable;
import com.ibm.etill.framework.payapi.Payment;

public class
DepositRequest extends PaymentTransactionRequest {
	
	static final long serialVersionUID = 644340558276134466L;
	
	private static String Copyright() {

		return " Licensed Materials - Property of IBM " + 
					"(c) Copyright IBM Corporation 1997, 2001.  " +
					"All Rights Reserved.   " + "US Government Users Restricted " +
					"Rights - Use, duplication or  disclosure restricted " +
					"by GSA ADP Schedule Contract " +
					"with IBM Corp.";

	}

	public
	DepositRequest(
		ETillConnection connection,
		Payment payment,
		Amount amountToCharge,
		String batchNumber,
		ParameterTable frameworkKeywords,
		ParameterTable protocolData
	)
		throws ETillAbortOperation
	{
		
		// Unlike DepositReversalRequest, this passes the caller's batchNumber, which may be null.
		// The literal true is the same flag value the reversal passes.
		super(
			1202,
			connection,
			payment,
			amountToCharge,
			true,
			batchNumber,
			frameworkKeywords,
			protocolData
		);
		
	}

}
