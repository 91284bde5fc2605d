/*
 * Builds a batch-close request. Beyond the locks BatchRequest registers, with the account held for
 * writing, it also write-locks every order the batch lists, so the request holds writer access to
 * each of them.
 */
package com.ibm.etill.framework.cassette;

import com.ibm.etill.framework.io.ETillConnection;
import com.ibm.etill.framework.log.ETillFrameworkException;
import com.ibm.etill.framework.payapi.Batch;
import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.framework.payapi.Order;
import com.ibm.etill.framework.payapi.ParameterTable;
import com.ibm.etill.framework.supervisor.Supervisor;

import java.util.Enumeration;

public class BatchCloseRequest extends BatchRequest
{
	static final long serialVersionUID = -2500375422140696066L;

  	private static String Copyright() { 
  	    return " Licensed Materials - Property of Example Vendor (c) Copyright Example Vendor Corporation 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with Example Vendor Corp."; 
  	}

	public BatchCloseRequest( ETillConnection connection, Batch batch, 
							  ParameterTable frameworkKeywords, ParameterTable protocolData ) 
		throws ETillAbortOperation
	{
		super( 1208, connection, batch, true, frameworkKeywords, protocolData );

		// Lock every order in the batch for Writer
		Enumeration		relatedOrders = batch.getRelatedOrders();
		while ( relatedOrders.hasMoreElements() )
		{
			// Related orders are enumerated as order number strings and resolved under the batch's
			// merchant. An order number with no retrievable order aborts construction with
			// ETillFrameworkException, while an empty batch adds no order locks.
			String orderNumber = (String)relatedOrders.nextElement();
			Order order = Supervisor.retrieveOrder(batch.getMerchantNumber(),orderNumber);
			if ( order == null )
				throw new ETillFrameworkException();
			addMonitor( order.getReaderWriterMonitor(), CassetteRequest.WriteLock );
		}
	}

}
