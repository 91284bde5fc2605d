/*
 * Turns the batches found by a BatchQueryRequest into the XML collection of a query response. The
 * constructor copies the request's with-payments and with-credits flags, and getXMLCollection uses
 * them only for the full collection; in keys-only mode it builds key elements from the batches
 * alone.
 */
package com.ibm.etill.framework.xdm;

import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.framework.payapi.PaymentAPIConstants;
import com.ibm.etill.xml.parser.TXElement;

import java.util.Vector;

public class BatchQueryResponse extends QueryResponse implements PaymentAPIConstants {
    private final static String COPYRIGHT = " Licensed Materials - Property of Example Corp (c) Copyright Example Corp 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
    
    Vector batches = null;
    boolean withPayments = false;
    boolean withCredits = false;
    
    public BatchQueryResponse(BatchQueryRequest request, Vector batches) throws ETillAbortOperation {
        super(request);
        
        this.batches = batches;
        // The flags are read once here, so building the XML does not need the request again.
        withPayments = request.getWithPayments();
        withCredits = request.getWithCredits();
    }
    
    protected TXElement getXMLCollection() {
        
        TXElement result = null;
        
        // Keys-only output ignores withPayments and withCredits.
        if (getKeysOnly()) {
            result = PSServerBatch.toXMLBatchKeyCollection(batches.elements());
        } else {
            result = PSServerBatch.toXMLBatchCollection(batches.elements(), withPayments, withCredits);
        }
        
        return result;
    }
    
    
}
