/*
 * Holds one currency's totals for a batch: payment and credit counts and amounts, with the batch's
 * identity copied in. constructTotals turns a table of BatchTotalsItem values into these objects
 * for a given batch, and toXml and toXMLBatchTotalCollection write them as PSBatchTotal elements
 * inside a BatchTotalCollection. PSServerBatch builds the totals while reading its row and adds
 * their estimated sizes to its own.
 */
package com.ibm.etill.framework.xdm;

import com.ibm.etill.framework.log.ETillFrameworkException;
import com.ibm.etill.framework.payapi.Amount;
import com.ibm.etill.framework.payapi.BatchTotalsItem;
import com.ibm.etill.xml.parser.Parent;
import com.ibm.etill.xml.parser.TXElement;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class PSServerBatchTotal extends PSServerObject implements PSServerBatchTotalConstants {
    private static String Copyright() {
        return " Licensed Materials - Property of Example Corp (c) Copyright Example Corp 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
    }

    private String merchantNumber;
    private String accountNumber;
    private String batchNumber;
    private String paymentType;
    private short currency;
    private int amountExp10;
    
    /**
     * Amounts and counts are plain ints copied from the item; amountExp10 is written beside the
     * amounts as is, with no scaling applied here.
     */
    private int totalPaymentAmount = 0;
    private int totalCreditAmount = 0;
    private int numberOfPayments = 0;
    private int numberOfCredits = 0;

    public String getMerchantNumber() {
	return merchantNumber;
    }

    public String getAccountNumber() {
	return accountNumber;
    }

    public String getBatchNumber() {
	return batchNumber;
    }

    public String getPaymentType() {
	return paymentType;
    }

    public PSServerBatchTotal()
    {
    }

    /**
     * Identity comes from the batch, not the item, so the batch's merchant, account, batch number
     * and payment type must already be set when this runs.
     */
    private PSServerBatchTotal(PSServerBatch batch, BatchTotalsItem item) {
	merchantNumber    = batch.getMerchantNumber();
	accountNumber     = batch.getAccountNumber();
	batchNumber       = batch.getBatchNumber();
	paymentType       = batch.getPaymentType();
	currency          = item.getCurrency();
	amountExp10       = item.getAmountExp10();
	totalPaymentAmount = item.getPaymentTotal();
	numberOfPayments   = item.getNumberOfPayments();
	totalCreditAmount  = item.getCreditTotal();
	numberOfCredits    = item.getNumberOfCredits();
    }

    /**
     * Only the table's values are used and its keys are ignored; each value must be a
     * BatchTotalsItem. Hashtable.elements() has no defined order, so the order of totals in the
     * vector and in the XML is not fixed. An empty table gives an empty vector.
     */
    public static Vector constructTotals(PSServerBatch batch, Hashtable totalsTable) {
	Vector returnVector = new Vector();
	Enumeration totals = totalsTable.elements();
	while (totals.hasMoreElements()) {
	    BatchTotalsItem total = (BatchTotalsItem)(totals.nextElement());
	    returnVector.addElement(new PSServerBatchTotal(batch, total));
	}
	return (returnVector);
    }

    public TXElement toXml() {
	TXElement xmlBatchTotal = new TXElement("PSBatchTotal");

	setRequiredAttribute(xmlBatchTotal, "amountExp10", Integer.toString(amountExp10));
    	// The short currency code is turned into text by Amount.currencyAsString before being
    	// written.
    	setRequiredAttribute(xmlBatchTotal, "currency", Amount.currencyAsString(currency));
    	setRequiredAttribute(xmlBatchTotal, "numberOfPayments", Integer.toString(numberOfPayments));
    	setRequiredAttribute(xmlBatchTotal, "paymentAmount", Integer.toString(totalPaymentAmount));
    	setRequiredAttribute(xmlBatchTotal, "numberOfCredits", Integer.toString(numberOfCredits));
    	setRequiredAttribute(xmlBatchTotal, "creditAmount", Integer.toString(totalCreditAmount));

	return xmlBatchTotal;
    }

    /**
     * Always returns a new element, even for an empty enumeration, whose size attribute counts the
     * totals appended.
     */
    public static TXElement toXMLBatchTotalCollection (Enumeration batchTotals) {
        TXElement collection = new TXElement("BatchTotalCollection");
	int size = 0;

	while (batchTotals.hasMoreElements()) {
	    PSServerBatchTotal total = (PSServerBatchTotal)batchTotals.nextElement();
	    TXElement xmlBatchTotal = total.toXml();
	    ((Parent) collection).appendChild(xmlBatchTotal);
	    size++;
	}

	setRequiredAttribute(collection, "size", Integer.toString(size));

	return collection;
    }

    /**
     * return the size (in bytes) of this object as transformed to XML
     * for an XDM
     */

    public int getApproximateXDMSize() {
	// Every total reports the same fixed estimate from PSServerBatchTotalConstants, whatever its
	// values.
	return(APPROXIMATE_XDM_OBJECT_SIZE);
    }

    /**
     * return the size (in bytes) of this key object as transformed to XML
     * for an XDM
     */

    protected int getApproximateXDMKeySize() {
	// Always throws ETillFrameworkException, so no key size can be obtained for a total.
	throw new ETillFrameworkException();
    }
}
