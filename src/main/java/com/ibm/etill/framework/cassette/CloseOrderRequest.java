/*
 * An order request that also carries a deleteOrder flag for the receiving cassette, read back
 * through getDeleteOrder. The merchant lookup, the lock list and the serialized order identity all
 * come from OrderRequest.
 */
package com.ibm.etill.framework.cassette;

import com.ibm.etill.framework.io.ETillConnection;
import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.framework.payapi.Order;
import com.ibm.etill.framework.payapi.ParameterTable;

public class
CloseOrderRequest extends OrderRequest {
	
	static final long serialVersionUID = -6283209078242623973L;

	private static String Copyright() {

		return " Licensed Materials - Property of IBM " + 
					"(c) Copyright IBM Corporation 1997, 2001.  " +
					"All Rights Reserved.   " + "US Government Users Restricted " +
					"Rights - Use, duplication or  " +
					"disclosure restricted " +
					"by GSA ADP Schedule Contract with IBM Corp.";

	}
	
	/**
	 * Has no custom writeObject here, so this field goes through default serialization, apart from
	 * the identifiers that OrderRequest writes.
	 */
	private boolean deleteOrder = false;
	
	public
	CloseOrderRequest(
		ETillConnection connection,
		Order order,
		boolean deleteOrder,
		ParameterTable frameworkKeywords,
		ParameterTable protocolData
	)
		throws ETillAbortOperation
	{
		
		// Passes false for batchOperation and a null batch number, so OrderRequest looks up only
		// the merchant and adds no account lock.
		super(1221,connection,order,false,null,frameworkKeywords,protocolData);
		
		this.deleteOrder = deleteOrder;
		
	}
	
	public boolean getDeleteOrder() { return deleteOrder; }

}
