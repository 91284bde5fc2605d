/*
 * Carries a request to cancel an order. It passes the command code, order and parameter tables to
 * OrderRequest and keeps the caller's deleteOrder flag, which getDeleteOrder reads back.
 */
package com.ibm.etill.framework.cassette;

import com.ibm.etill.framework.io.ETillConnection;
import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.framework.payapi.Order;
import com.ibm.etill.framework.payapi.ParameterTable;

public class CancelOrderRequest extends OrderRequest 
{
	static final long serialVersionUID = 3264917239976575331L;

	private static String Copyright() { 
	    return " Licensed Materials - Property of Example Vendor (c) Copyright Example Vendor Corporation 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with Example Vendor Corp."; 
	}

	private boolean deleteOrder = false;

	public CancelOrderRequest( ETillConnection connection, Order order, boolean deleteOrder,
				               ParameterTable frameworkKeywords, ParameterTable protocolData ) 
		throws ETillAbortOperation
	{                 
		// The false and null arguments match those that ApprovalExpirationRequest passes to the
		// same superclass constructor.
		super( 1222, connection, order, false, null, frameworkKeywords, protocolData );
		this.deleteOrder = deleteOrder;
	}

	public boolean getDeleteOrder()
	{
		return deleteOrder;
	}
}
