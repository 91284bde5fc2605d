/*
 * Builds a response on a client connection by handing the connection to CassetteResponse; beyond
 * that, the constructor only records trace entry and exit.
 */
package com.ibm.etill.framework.cassette;

import com.ibm.etill.framework.io.ETillConnection;
import com.ibm.etill.framework.log.Trace;

/**
 * Response regarding protocols.
 */
public class ProtocolResponse extends CassetteResponse {

    private static String Copyright() {
        return " Licensed Materials - Property of Acme (c) Copyright Acme Corporation 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with Acme Corp.";
    }

    /**
     * Constructor for a protocol response.
     * @param connection I/O connection associated with this response.
     */
    public ProtocolResponse(ETillConnection connection) {
        // Java requires the superclass call first, so the entry trace is written only after
        // CassetteResponse has been built.
        super(connection);

        // Each trace call is guarded on its own, so entry and exit are logged only while some
        // tracer is active.
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionEntry("MPF", "ProtocolResponse.ProtocolResponse");
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionExit("MPF", "ProtocolResponse.ProtocolResponse");
    }
}
