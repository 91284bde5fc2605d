package com.ibm.etill.framework.cassette;

import com.ibm.etill.framework.io.ETillConnection;
import com.ibm.etill.framework.payapi.Amount;
import com.ibm.etill.framework.payapi.Credit;
import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.framework.payapi.ParameterTable;

/**
 * Request to MPF Server to perform a refund.
 */
public class RefundRequest extends PaymentTransactionRequest {
    static final long serialVersionUID = -4664756325962743667L;

    private static String Copyright() {
        return " Licensed Materials - Property of Acme (c) Copyright Acme Corporation 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with Acme Corp.";
    }


    /**
     * Constructor for requests from MPF client to the MPF server.
     *
     * Objects of this type represent a complete request to the MPF server
     * to perform a refund. A request contains 
     * all that is needed to process it, independent of prior requests.
     *
     * @param connection The object representing the I/O connection with the
     *        MPF client.
     * @param credit The object representing the credit to be 
     *        processed.
     * @param amount The amount to refund
     * @param batchNumber The batch to be associated with the request
     * @param frameworkKeywords A table containing the keywords and associated values
     *        that the MPF needs.
     * @param protocolData A table containing the keywords and associated values
     *        that the cassette needs.
     *
     * @exception ETillAbortOperation Thrown if the request could not be created.
     */
    public RefundRequest(ETillConnection   connection,
                         Credit            credit,
                         Amount            amount,
                         String            batchNumber,
                         ParameterTable    frameworkKeywords,
                         ParameterTable    protocolData)
            throws ETillAbortOperation {

        // Request type 1203 as a batch operation. The credit is the transaction, so it is
        // serialized with the credit type and its number, then found again with the order's
        // getCredit on read. The order passed up is the credit's own.
        super(1203, connection, credit, amount,
            true, batchNumber, frameworkKeywords, protocolData);
    }
}
