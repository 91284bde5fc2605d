/*
 * Builds a payment transaction request whose amount is zero, in the currency and power-of-ten
 * exponent of the payment's order, with no batch number.
 */
package com.ibm.etill.framework.cassette;

import com.ibm.etill.framework.io.ETillConnection;
import com.ibm.etill.framework.payapi.Amount;
import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.framework.payapi.ParameterTable;
import com.ibm.etill.framework.payapi.Payment;
import com.ibm.etill.framework.payapi.Transaction;

public class
DepositReversalRequest extends PaymentTransactionRequest {

	static final long serialVersionUID = 8537165204761054795L;

	private static String Copyright() {

	return " Licensed Materials - Property of IBM " + 
					"(c) Copyright IBM Corporation 1997, 2001.  " +
					"All Rights Reserved.   " + "US Government Users Restricted " +
					"Rights - Use, duplication or  disclosure restricted " +
					"by GSA ADP Schedule Contract " +
					"with IBM Corp.";

	}

	/**
	 * The payment must also be a Transaction, because the amount argument is built before the
	 * parent constructor runs. If it is not, the cast throws ClassCastException. For an order
	 * amount in exponent 2, the request carries 0 at exponent 2.
	 */
	public
	DepositReversalRequest(
		ETillConnection connection,
		Payment payment,
		ParameterTable frameworkKeywords,
		ParameterTable protocolData
	)
		throws ETillAbortOperation
	{
		
		// A reversal is a zero amount in the order's currency and exponent.
		super(
			1205,
			connection,
			payment,
			new Amount(
				((Transaction)payment).getOrder().getAmount().getCurrency(),
				0,
				((Transaction)payment).getOrder().getAmount().getAmountExp10()
			),
			true,
			null,
			frameworkKeywords,
			protocolData
		);
		
	}

}
