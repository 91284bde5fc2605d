/*
 * Builds a batch request for the given batch. It fixes the token the API uses to identify the
 * request and passes false for the parent's flag argument. All other behaviour comes from
 * BatchRequest.
 */
package com.ibm.etill.framework.cassette;

import com.ibm.etill.framework.io.ETillConnection;
import com.ibm.etill.framework.payapi.Batch;
import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.framework.payapi.ParameterTable;

public class
DeleteBatchRequest extends BatchRequest {

	static final long serialVersionUID = 9077819246149216826L;

	private static String Copyright() {

		return " Licensed Materials - Property of IBM " + 
					"(c) Copyright IBM Corporation 1997, 2001.  " +
					"All Rights Reserved.   " + "US Government Users Restricted " +
					"Rights - Use, duplication or  " +
					"disclosure restricted " +
					"by GSA ADP Schedule Contract with IBM Corp.";

	}

	public
	DeleteBatchRequest(
		ETillConnection connection,
		Batch batch,
		ParameterTable frameworkKeywords,
		ParameterTable protocolData
	)
		throws ETillAbortOperation
	{
		
		// The constructor does nothing else, so any ETillAbortOperation it throws comes from this
		// super call.
		super(1223,connection,batch,false,frameworkKeywords,protocolData);
		
	}
	
}
