/*
 * Holds the connection on which the reply to a pending cassette request is delivered. The
 * constructor stores the connection through setConnection, so the field is written in one place
 * only. Each method brackets its work with entry and exit trace calls, each guarded by
 * Trace.isAnyoneTracing, so no trace text is built while tracing is off.
 */
package com.ibm.etill.framework.cassette;

import com.ibm.etill.framework.io.ETillConnection;
import com.ibm.etill.framework.log.Trace;

/*
 * A CassetteResponse identifies a pending request to a Cassette.
 * 
 */

public class
CassetteResponse {
	
	private static String Copyright() {

		return " Licensed Materials - Property of IBM " + 
					"(c) Copyright IBM Corporation 1997, 2001.  " +
					"All Rights Reserved.   " + 
					"US Government Users Restricted " +
					"Rights - Use, duplication or  " + 
					"disclosure restricted by GSA ADP Schedule Contract " +
					"with IBM Corp.";

	}

	/** The connection on which the response is delivered. */
	private ETillConnection connection;

public
CassetteResponse(ETillConnection c) {

	if (Trace.isAnyoneTracing()) Trace.traceFunctionEntry("MPF","CassetteResponse.CassetteResponse");

	// setConnection is final, so calling it from the constructor cannot dispatch to a subclass
	// override.
	this.setConnection(c);

	if (Trace.isAnyoneTracing()) Trace.traceFunctionExit("MPF","CassetteResponse.CassetteResponse");

}

public final void setConnection(ETillConnection c) {

	if (Trace.isAnyoneTracing()) Trace.traceFunctionEntry("MPF","CassetteResponse.setConnection");

	this.connection = c;

	if (Trace.isAnyoneTracing()) Trace.traceFunctionExit("MPF","CassetteResponse.setConnection");

}

public final ETillConnection getConnection() {

	if (Trace.isAnyoneTracing()) Trace.traceFunctionEntry("MPF","CassetteResponse.getConnection");

	// The exit trace comes before the return because reading the field is the only work left.
	if (Trace.isAnyoneTracing()) Trace.traceFunctionExit("MPF","CassetteResponse.getConnection");

	return connection;

}

}
