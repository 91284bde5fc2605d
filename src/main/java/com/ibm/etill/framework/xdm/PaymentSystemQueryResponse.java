package com.ibm.etill.framework.xdm;

import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.framework.payapi.PaymentAPIConstants;
import com.ibm.etill.xml.parser.TXElement;

import java.util.Vector;

/**
 * Format a PAYMENTSYSTEM.QUERY response for delivery to the XDM client.
 */

public class PaymentSystemQueryResponse
	extends QueryResponse
	implements PaymentAPIConstants
{
	private static final String COPYRIGHT = " Licensed Materials - Property of Acme (c) Copyright Acme Corporation 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with Acme Corp.";

	//
	// Query results.
	//

	Vector paymentSystems = null;

	/**
	 * Constructor - Format the results of a payment system query
	 * @param request The XDM request this repsonse is for.
	 * @param paymentSystems The query results.
	 */

	public PaymentSystemQueryResponse(
		PaymentSystemQueryRequest request,
		Vector paymentSystems)
		throws ETillAbortOperation
	{
		super(request);
		// The vector must not be null, because getXMLCollection calls elements() on it.
		this.paymentSystems = paymentSystems;
	}

	/**
	 * Format the relevant body fields of the response.
	 */

	protected TXElement getXMLCollection()
	{
	  // Every payment system in the vector is formatted in full; unlike the payment response, this
	  // response has no keys-only branch.
	  return(PSServerPaymentSystem.toXMLPaymentSystemCollection(
				paymentSystems.elements()));
	}
}
