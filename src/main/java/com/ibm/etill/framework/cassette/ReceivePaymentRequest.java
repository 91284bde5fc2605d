package com.ibm.etill.framework.cassette;

import com.ibm.etill.framework.io.ETillConnection;
import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.framework.payapi.Order;
import com.ibm.etill.framework.payapi.ParameterTable;

/**
 * Request to MPF Server to receive payment for an order.
 */
public class ReceivePaymentRequest extends OrderRequest {
    static final long serialVersionUID = -1370088460952854871L;

    private static String Copyright() {
        return " Licensed Materials - Property of Acme (c) Copyright Acme Corporation 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with Acme Corp.";
    }


    /**
     * Constructor for requests from MPF client to the MPF server.
     *
     * Objects of this type represent a complete request to the MPF server
     * to receive payment for an order. A request contains 
     * all that is needed to process it, independent of prior requests.
     *
     * @param connection The object representing the I/O connection with the
     *        MPF client.
     * @param order The order object
     * @param frameworkKeywords A table containing the keywords and associated values
     *        that the MPF needs.
     * @param protocolData A table containing the keywords and associated values
     *        that the cassette needs.
     *
     * @exception ETillAbortOperation Thrown if the request could not be created.
     */
    public ReceivePaymentRequest(ETillConnection connection, Order order,
                         ParameterTable frameworkKeywords, ParameterTable protocolData) throws ETillAbortOperation {
        // Request type 1200 with no batch operation and therefore no batch number. Unlike payment
        // transaction requests it carries only the order, with no separate transaction or amount.
        super(1200, connection, order,
            false, null, frameworkKeywords, protocolData);
    }
}
