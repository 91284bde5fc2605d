/*
 * Holds the orders found by an order query and renders them as an XML collection. The constructor
 * copies the request's with-payments and with-credits choices, and getXMLCollection uses them to
 * decide whether to emit only order keys or full orders with those nested transactions.
 */
package com.ibm.etill.framework.xdm;

import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.framework.payapi.PaymentAPIConstants;
import com.ibm.etill.xml.parser.TXElement;

import java.util.Vector;

public class OrderQueryResponse extends QueryResponse implements PaymentAPIConstants  {
	private static final String COPYRIGHT = 
    " Licensed Materials - Property of Northwind Systems (c) Copyright Northwind Systems 1997, 2001."+
    "  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication"+
    " or  disclosure restricted by GSA ADP Schedule Contract with Northwind Systems.";
	Vector orders = null;
	boolean withPayments = false;
	boolean withCredits = false;
	
	public OrderQueryResponse(OrderQueryRequest request, Vector orders)
	throws ETillAbortOperation {
		super(request);
		this.orders=orders;
		this.withPayments = request.getWithPayments();
		this.withCredits = request.getWithCredits();
	}

	protected TXElement getXMLCollection() {
		TXElement result = null;
		// The key-only branch ignores the with flags; OrderQueryRequest.validateWith already
		// rejects keysOnly combined with WITHPAYMENTS or WITHCREDITS.
		if (getKeysOnly()) {
			result = PSServerOrder.toXMLOrderKeyCollection(orders.elements());			
		} else {
			result = PSServerOrder.toXMLOrderCollection(
												orders.elements(), 
												withPayments, 
												withCredits);
		}
		return result;
	}
}
