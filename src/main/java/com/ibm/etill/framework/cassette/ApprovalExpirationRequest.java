/*
 * Builds the order-level request for an approval that has expired, starting from a payment alone.
 * The order comes from the payment, and the request's keywords and protocol data are borrowed from
 * the order's stored request. The payment itself is kept for getPayment.
 */
package com.ibm.etill.framework.cassette;

import com.ibm.etill.framework.io.ETillConnection;
import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.framework.payapi.Payment;
import com.ibm.etill.framework.payapi.Transaction;

public class ApprovalExpirationRequest extends OrderRequest 
{
	static final long serialVersionUID = -4501059234886648816L;
	private static String Copyright() { 
	    return " Licensed Materials - Property of Example Vendor (c) Copyright Example Vendor Corporation 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with Example Vendor Corp.";  
	}

	private Payment payment = null;

	/*
	 * The framework keywords and protocol data are taken from the order's original request, if it has one.
	 */
	public ApprovalExpirationRequest( ETillConnection connection, Payment transaction ) 
			throws ETillAbortOperation
	{                 
		// The payment must be a Transaction and any stored order request must be an APIRequest, or
		// a cast fails. With no stored request, both tables go to the superclass as null.
		super( 1553, 
				connection,
				((Transaction)transaction).getOrder(),
				false,
				null,
				(((Transaction)transaction).getOrder().getOrderRequestObject() != null) ? ((APIRequest)((Transaction)transaction).getOrder().getOrderRequestObject()).getFrameworkKeywords() : null,
				(((Transaction)transaction).getOrder().getOrderRequestObject() != null) ? ((APIRequest)((Transaction)transaction).getOrder().getOrderRequestObject()).getProtocolData() : null);

		this.payment = transaction;
	}
	public Payment getPayment()
	{
		return payment;
	}

}
