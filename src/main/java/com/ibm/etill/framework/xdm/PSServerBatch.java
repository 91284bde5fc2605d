/*
 * Represents one batch read from the database as an admin data-model object and renders it as XDM
 * XML. The static query method builds one batch per result-set row, reading its identity, flags,
 * timestamps, state and status, and turning the serialized totals into PSServerBatchTotal objects.
 * combineQueryResults then attaches separately queried payments and credits to the matching batch
 * by merchant number and batch number. toXml writes the batch with its totals and, if asked, its
 * payments and credits, then lets the superclass add its part. The size methods estimate how large
 * that XML will be.
 */
package com.ibm.etill.framework.xdm;

import com.ibm.etill.framework.archive.ETillArchive;
import com.ibm.etill.framework.clientapi.XDMConstants;
import com.ibm.etill.framework.log.ETillFrameworkException;
import com.ibm.etill.framework.log.Trace;
import com.ibm.etill.framework.payapi.BatchKey;
import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.xml.parser.Parent;
import com.ibm.etill.xml.parser.TXElement;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class PSServerBatch extends PSServerFinancialObject
    implements PSServerBatchConstants {

    private static String Copyright() {
        return " Licensed Materials - Property of Example Corp (c) Copyright Example Corp 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
    }
    
    private String merchantNumber = null;
    private String merchantAccount = null;
    private String batchNumber = null;
    private String paymentSystemName = null;
    private boolean merchantControl = false;
    private boolean purgeAllowed = false;
    private boolean forceAllowed = false; // Holds the FORCE_ALLOWED flag
    /**
     * Timestamps hold milliseconds from Timestamp.getTime(); each stays 0 when its column is null,
     * and toXml then writes "0".
     */
    private long timeStampOpened;
    private long timeStampClosed;
    private long timeStampModified;					  
    private String state = null;
    private String batchStatus = null;
    /**
     * These three vectors are only created by the ResultSet constructor; the public no-argument
     * constructor leaves them null.
     */
    private Vector paymentCollection = null;
    private Vector creditCollection = null;
    private Vector batchTotalsCollection = null;

    public String getMerchantNumber() {
	return merchantNumber;
    }
    
    public String getAccountNumber() {
	return merchantAccount;
    }

    public String getBatchNumber() {
	return batchNumber;
    }
    
    /**
     * Returns the vector itself, not a copy, so adding to it changes this batch;
     * combineQueryResults relies on this to fill in payments.
     */
    public Vector getPaymentCollection() {
	return paymentCollection;
    }

    public Vector getCreditCollection() {
	return creditCollection;
    }

    public Vector getBatchTotalsCollection() {
	return batchTotalsCollection;
    }

    public String getPaymentType()
	{
	return paymentSystemName;
	}

    /**
     * Builds a new Timestamp on each call; if TIMECREATED was null this is the epoch, because
     * timeStampOpened stays 0.
     */
    public Timestamp getTimeOpened() {
	return (new Timestamp(timeStampOpened));
    }
  
    public PSServerBatch() {
    }

    /**
     * The vectors are created before the try so that a batch with no totals still has an empty
     * totals collection. Any SQLException while reading a column is turned into
     * ETillAbortOperation (14, 512), the same codes query uses.
     */
    private PSServerBatch(ResultSet rs) throws ETillAbortOperation {
	
	batchTotalsCollection = new Vector();
	paymentCollection = new Vector();
	creditCollection  = new Vector();

        try {
	    merchantNumber = rs.getString(COL_MERCHANTNAME);
	    merchantAccount = rs.getString(COL_ACCOUNTNUMBER);
	    batchNumber = rs.getString(COL_BATCHNUMBER);
	    paymentSystemName = rs.getString(COL_PAYMENTTYPE);
	    merchantControl = rs.getShort(COL_CLOSEALLOWED) != 0;
	    purgeAllowed = rs.getShort(COL_PURGEALLOWED) != 0;

	    Timestamp tso = rs.getTimestamp(COL_TIMECREATED);
	    if (tso != null) {
		timeStampOpened = tso.getTime();
	    }
	    Timestamp tsc = rs.getTimestamp(COL_TIMECLOSED);
	    if (tsc != null) {
		timeStampClosed = tsc.getTime();
	    }
	    Timestamp tsm = rs.getTimestamp(COL_TIMEMODIFIED);
	    if (tsm != null) {
		timeStampModified = tsm.getTime();
	    }

	    // Get the serialized totals out of the totals column and
	    // turn into a vector of PSServerBatchTotal.  Note that
	    // 'totals' could be null or empty.

	    byte[] serializedTotals = rs.getBytes(VIEW_TOTALS);

	    // A null or zero-length TOTALS value leaves the empty vector in place. constructTotals is
	    // passed this batch and copies its merchant, account, batch number and payment type, so it
	    // must run after those fields are read above.
	    if (serializedTotals != null && serializedTotals.length != 0) {
		batchTotalsCollection =
		    PSServerBatchTotal.constructTotals(this,
						       (Hashtable)
						       ETillArchive.readSerializedObject(serializedTotals));
	    }

	    // Now process the growth fields (bit 1 is the force-allowed flag):
	    int growthField1 = rs.getInt(VIEW_GROWTH1);
	    // Only the lowest bit is tested: a column value of 3 or 1 sets forceAllowed, while 2 or 0
	    // clears it.
	    forceAllowed = (growthField1 & 1) != 0;

	    // It is possible that "currentState" and "status" values are not
	    // valid - that is, if the database table gets corrupted.  For this
	    // reason, always do a check to see whether value exists.

	    try {
	        // The integer column is used as an index into batchStates; a value of 2 picks
	        // batchStates[2]. A negative value or one past the end of the array throws
	        // ArrayIndexOutOfBoundsException, which is caught, so the batch keeps a placeholder
	        // state instead of failing the whole query.
	        state = XDMConstants.batchStates[rs.getInt(COL_CURRENTSTATE)];
	    } catch (ArrayIndexOutOfBoundsException iboobe) {
	    	state = "*UNRECOGNIZED_STATE*";
	    }

	    try {
		// Same lookup and fallback as for the state, using batchStatusList and the STATUS column.
		batchStatus = XDMConstants.batchStatusList[rs.getInt(COL_STATUS)];
	    } catch (ArrayIndexOutOfBoundsException iboobe) {
		batchStatus = "*UNRECOGNIZED_STATUS*";
	    }

	} catch (SQLException sqle) {	    
	    if (Trace.isAnyoneTracing())
		Trace.traceDebug("MPF", "PSServerBatch.PSServerBatch(ResultSet): " +
			    sqle + " received while constructing " + "new PSServerBatch object");
	    	    throw new ETillAbortOperation((short) 14, (short) 512);	
	}
    }

    /**
     * Reads every remaining row of rs and makes one batch per row, in row order; an empty result
     * set gives an empty vector. The request argument is not read here. Payment and credit
     * collections start empty until combineQueryResults fills them.
     */
    public static Vector query(BatchQueryRequest request, ResultSet rs)
	throws ETillAbortOperation {
	
	Vector result = new Vector();
	
	try 
	    {
	    while (rs.next())
		{
		PSServerBatch newBatch = new PSServerBatch(rs);
		result.addElement(newBatch);
		}
	    } 
	catch (SQLException sqle)
		{	    
		throw new ETillAbortOperation((short) 14, (short) 512);
		}
	return(result);
    }
 
    public TXElement toXml(boolean withPayments, boolean withCredits) {
        TXElement xmlBatch = new TXElement("PSBatch");
	// The ID joins a fixed prefix with the two key parts, so merchant "M1" and batch "7" give
	// "B:M1:7".
	setRequiredAttribute(xmlBatch, "ID", new StringBuffer("B:").append(merchantNumber).append(":").append(batchNumber).toString());
	setRequiredAttribute(xmlBatch, "merchantNumber", merchantNumber);
	setRequiredAttribute(xmlBatch, "merchantAccount", merchantAccount);
	setRequiredAttribute(xmlBatch, "batchNumber", batchNumber);
	setRequiredAttribute(xmlBatch, "paymentType", paymentSystemName);
	setRequiredAttribute(xmlBatch, "merchantControl", merchantControl ? "1" : "0");
	setRequiredAttribute(xmlBatch, "purgeAllowed", purgeAllowed ? "1" : "0");
	setRequiredAttribute(xmlBatch, "timeStampOpened", (new Long(timeStampOpened)).toString());
	setRequiredAttribute(xmlBatch, "timeStampClosed", (new Long(timeStampClosed)).toString());
	setRequiredAttribute(xmlBatch, "timeStampModified", (new Long(timeStampModified)).toString());
      	setRequiredAttribute(xmlBatch, "state", state);			
      	setRequiredAttribute(xmlBatch, "batchStatus", batchStatus);
      	setOptionalAttribute(xmlBatch, "forceAllowed", forceAllowed ? "1" : "0");			

	TXElement collection;

	// The totals collection is appended even when empty, since toXMLBatchTotalCollection returns a
	// new element with size "0" in that case.
	collection = PSServerBatchTotal.toXMLBatchTotalCollection(batchTotalsCollection.elements());

	if (collection != null) {
	    ((Parent)xmlBatch).appendChild(collection);
	}

	// Payments and credits are included only when requested; their collection builders may return
	// null, which is why each result is checked before appending.
	if (withPayments) {
	    collection = PSServerPayment.toXMLPaymentCollection(paymentCollection.elements(), false, null);
	    if (collection != null) {
		((Parent)xmlBatch).appendChild(collection);
	    }
	}

	if (withCredits) {
	    collection = PSServerCredit.toXMLCreditCollection(creditCollection.elements(), false, null);
	    if (collection != null) {
		((Parent)xmlBatch).appendChild(collection);
	    }
	}

	// Runs after the batch's own children are added, so whatever the superclass appends comes
	// after them in the element.
	super.toXml(xmlBatch);
	if (Trace.isAnyoneTracing()) {
	    Trace.traceFunctionExit("MPF", "PSServerBatch.toXml(TXDocument)");
	}
	return xmlBatch;
    }

    public TXElement toXmlKeysOnly() {
	TXElement xmlBatch = new TXElement("BatchKey");

	setRequiredAttribute(xmlBatch, "merchantNumber", merchantNumber);
	setRequiredAttribute(xmlBatch, "batchNumber", batchNumber);

	return(xmlBatch);
    }

    public static TXElement toXMLBatchCollection (Enumeration batches,
						    boolean withPayments,
						    boolean withCredits)
						    {

        // Each element of batches must be a PSServerBatch or the cast fails; size counts the
        // batches appended and is set after the loop, so an empty enumeration gives size "0".
        TXElement collection = new TXElement("BatchCollection");
	int size = 0;

	while (batches.hasMoreElements())
	    {
	    PSServerBatch batch = (PSServerBatch) batches.nextElement();
	    TXElement xmlBatch = batch.toXml(withPayments, withCredits);
	    ((Parent) collection).appendChild(xmlBatch);
	    size++;
	    }

	setRequiredAttribute(collection, "withPayments", withPayments ? "1" : "0");
	setRequiredAttribute(collection, "withCredits", withCredits ? "1" : "0");
	setRequiredAttribute(collection, "size", Integer.toString(size));

	return collection;
	}

    /**
     * Like toXMLBatchCollection but writes only the key attributes of each batch and no
     * withPayments or withCredits flags.
     */
    public static TXElement toXMLBatchKeyCollection(Enumeration batches) {
        TXElement collection = new TXElement("BatchKeyCollection");
	int size = 0;

	while (batches.hasMoreElements()) {
	    PSServerBatch batch = (PSServerBatch) batches.nextElement();
	    TXElement xmlBatch = batch.toXmlKeysOnly();
	    ((Parent) collection).appendChild(xmlBatch);
	    size++;
	}

	setRequiredAttribute(collection, "size", Integer.toString(size));

	return collection;
    }

    /*
     * This method accepts vectors of batches, payments and credits and will
     * combine their entries together, tying payments and credits back to the
     * appropriate batch via the merchant number and batch number.
     */

    public static void combineQueryResults(Vector batches,
					   Vector payments,
					   Vector credits)
    {
	// Batches must be indexed first, since payments and credits are looked up in the table. Keys
	// are compared by BatchKey's equals and hashCode within the Hashtable.
	BatchKey key;

	// Build a hash table for the batches.  We use the merchant number
	// and batch number to uniquely identify the batch.

	Hashtable batchTable = new Hashtable();

	Enumeration elements = batches.elements();
	while (elements.hasMoreElements()) {
	    PSServerBatch batch = (PSServerBatch)(elements.nextElement());
	    key = new BatchKey(batch.getMerchantNumber(),
			       batch.getBatchNumber());
	    // If two batches share a merchant and batch number, put keeps only the later one, so all
	    // matching payments and credits go to that batch.
	    batchTable.put(key, batch);
	}

	// Now go through the payments and put each one in the
	// payment collection of the proper batch.
	elements = payments.elements();
	while (elements.hasMoreElements()) {
	    PSServerPayment payment = (PSServerPayment)(elements.nextElement());
	    key = new BatchKey(payment.getMerchantNumber(),
			       payment.getBatchNumber());
	    PSServerBatch batch = (PSServerBatch)batchTable.get(key);
	    // A payment whose batch was not in batches aborts with ETillFrameworkException; items
	    // already placed stay attached, so the batches may be partly filled when it throws.
	    if (batch == null) {
		throw new ETillFrameworkException();
	    }
	    batch.getPaymentCollection().addElement(payment);
	}

	// Now go through the credits and put each one in the
	// credit collection of the proper batch.
	elements = credits.elements();
	while (elements.hasMoreElements()) {
	    PSServerCredit credit = (PSServerCredit)(elements.nextElement());
	    key = new BatchKey(credit.getMerchantNumber(),
			       credit.getBatchNumber());
	    PSServerBatch batch = (PSServerBatch)batchTable.get(key);
	    if (batch == null) {
		throw new ETillFrameworkException();
	    }
	    batch.getCreditCollection().addElement(credit);
	}
    }

    /**
     * return the size (in bytes) of this object as transformed to XML
     * for an XDM
     */

    protected int getApproximateXDMObjectSize() {
	// A fixed 300 for the batch itself plus each total's own estimate, so a batch with two totals
	// gives 300 plus twice the per-total size.
	int size = 300;

	// Now add the size of the PSServerBatchTotals
	Enumeration batchTotalsEnum = batchTotalsCollection.elements();
	while (batchTotalsEnum.hasMoreElements()) {
	    PSServerBatchTotal batchTotal =
		(PSServerBatchTotal)batchTotalsEnum.nextElement();
	    // Add the size of this object
	    size += batchTotal.getApproximateXDMSize();
	}
	return(size);
    }

    /**
     * return the size (in bytes) of this key object as transformed to XML
     * for an XDM
     */
    protected int getApproximateXDMKeySize() {
	// A fixed estimate for the key element that toXmlKeysOnly writes.
	return(75);
    }
}
