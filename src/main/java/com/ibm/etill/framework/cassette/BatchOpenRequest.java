/*
 * Builds a batch-open request. Passing false for the lock flag means BatchRequest registers the
 * account for reading only, and unlike close and purge, no order locks are added.
 */
package com.ibm.etill.framework.cassette;

import com.ibm.etill.framework.io.ETillConnection;
import com.ibm.etill.framework.payapi.Batch;
import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.framework.payapi.ParameterTable;

public class BatchOpenRequest extends BatchRequest
{
	static final long serialVersionUID = 6700725816496483353L;
	private static String Copyright() { 
	    return " Licensed Materials - Property of Example Vendor (c) Copyright Example Vendor Corporation 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with Example Vendor Corp."; 
	}

	public BatchOpenRequest( ETillConnection connection, Batch batch, 
							 ParameterTable frameworkKeywords, ParameterTable protocolData ) 
		throws ETillAbortOperation
	{
		// The batch itself is still write-locked by BatchRequest whatever this flag says.
		super( 1207, connection, batch, false, frameworkKeywords, protocolData );
	}

}
