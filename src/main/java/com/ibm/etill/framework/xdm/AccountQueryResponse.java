/*
 * Wraps the accounts found by an AccountQueryRequest as a query response whose XML collection is
 * built from them. The constructor hands the request to QueryResponse and keeps the vector, and
 * getXMLCollection later converts its elements through PSServerAccount.
 */
package com.ibm.etill.framework.xdm;

import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.framework.payapi.PaymentAPIConstants;
import com.ibm.etill.xml.parser.TXElement;

import java.util.Vector;

public class AccountQueryResponse extends QueryResponse implements PaymentAPIConstants {
    private final static String COPYRIGHT = " Licensed Materials - Property of Example Corp (c) Copyright Example Corp 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
    
    /**
     * Set once in the constructor; getXMLCollection walks it with elements(), so a null vector
     * would fail there.
     */
    Vector accounts = null;
    
    public AccountQueryResponse(AccountQueryRequest request, Vector accounts) throws ETillAbortOperation {
        super(request);
        
        this.accounts = accounts;
    }
    
    protected TXElement getXMLCollection() {
        return PSServerAccount.toXMLAccountCollection(accounts.elements());
    }
}
