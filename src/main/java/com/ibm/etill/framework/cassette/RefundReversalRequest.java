package com.ibm.etill.framework.cassette;

import com.ibm.etill.framework.io.ETillConnection;
import com.ibm.etill.framework.payapi.Amount;
import com.ibm.etill.framework.payapi.Credit;
import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.framework.payapi.ParameterTable;

/**
 * Request to MPF Server to perform a refund reversal.
 */
public class RefundReversalRequest extends PaymentTransactionRequest {
    static final long serialVersionUID = 5357028605094468370L;

    private static String Copyright() {
        return " Licensed Materials - Property of Acme (c) Copyright Acme Corporation 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with Acme Corp.";
    }


    /**
     * Constructor for requests from MPF client to the MPF server.
     *
     * Objects of this type represent a complete request to the MPF server
     * to perform a refund reversal. A request contains 
     * all that is needed to process it, independent of prior requests.
     * The request amount is zero in the order's currency.
     *
     * @param connection The object representing the I/O connection with the
     *        MPF client.
     * @param credit The object representing the credit to be 
     *        processed.
     * @param frameworkKeywords A table containing the keywords and associated values
     *        that the MPF needs.
     * @param protocolData A table containing the keywords and associated values
     *        that the cassette needs.
     *
     * @exception ETillAbortOperation Thrown if the request could not be created.
     */
    public RefundReversalRequest(ETillConnection   connection,
                         Credit            credit,
                         ParameterTable    frameworkKeywords,
                         ParameterTable    protocolData)
            throws ETillAbortOperation {

        // Request type 1206. The amount is zero but keeps the order's currency and exponent, so an
        // order with exponent 2 yields zero with exponent 2. The credit must have an order with an
        // amount. It is a batch operation with no batch number.
        super(1206, connection, credit, 
            new Amount(credit.getOrder().getAmount().getCurrency(), 0, credit.getOrder().getAmount().getAmountExp10()),
            true, null, frameworkKeywords, protocolData);
    }
}
