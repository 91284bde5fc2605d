package com.ibm.etill.framework.supervisor;

import com.ibm.etill.framework.ETill;
import com.ibm.etill.framework.archive.CommitPoint;
import com.ibm.etill.framework.cassette.Cassette;
import com.ibm.etill.framework.log.ETillCassetteException;
import com.ibm.etill.framework.log.ETillFrameworkException;
import com.ibm.etill.framework.payapi.Amount;
import com.ibm.etill.framework.payapi.Batch;
import com.ibm.etill.framework.payapi.Credit;
import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.framework.payapi.FrameworkBatch;
import com.ibm.etill.framework.payapi.FrameworkOrder;
import com.ibm.etill.framework.payapi.Order;
import com.ibm.etill.framework.payapi.ParameterTable;
import com.ibm.etill.framework.payapi.Payment;
import com.ibm.etill.framework.payapi.Transaction;
import com.ibm.etill.framework.platform.PlatformCode;

import java.util.Enumeration;
import java.util.Hashtable;

/**
<code>Supervisor</code> gives access to the base objects found within
the framework. Most operations are delegated to <code>FrameworkSupervisor</code>.
@see	FrameworkSupervisor
*/

public final class Supervisor {

private static String Copyright() { return " Licensed Materials - Property of Example Vendor (c) Copyright Example Vendor 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with Example Vendor."; }
// Allocates a Unique Key to be used in generating an order number
public static String getUniqueKey() { return FrameworkSupervisor.getUniqueKey(); }
// Creates a complete Payment object for the Payment API
public static Payment createPayment(Order order, String paymentnumber, Amount amount, ParameterTable protocolData) 
		throws ETillAbortOperation 
{
	// Only a FrameworkOrder is accepted. Any other Order, or null, throws ETillFrameworkException.
	if(order instanceof com.ibm.etill.framework.payapi.FrameworkOrder)
	{
		return FrameworkSupervisor.createPayment((FrameworkOrder)order, paymentnumber, amount, protocolData);
	}
	throw new ETillFrameworkException ("Invalid Order Object");
}
// Creates a complete Credit object for the Payment API
public static Credit createCredit(Order order, String creditnumber, Amount amount, ParameterTable protocolData) 
		throws ETillAbortOperation 
{
	if(order instanceof com.ibm.etill.framework.payapi.FrameworkOrder)
	{
		return FrameworkSupervisor.createCredit((FrameworkOrder)order, creditnumber, amount, protocolData);
	}
	throw new ETillFrameworkException ("Invalid Order Object");
}
// Opens a batch object
public static Batch createBatch(String merchantNumber, String accountNumber, String paymentType) throws ETillAbortOperation  {
	return FrameworkSupervisor.createBatch (merchantNumber, accountNumber, paymentType);
}
public static Batch createBatch(String merchantNumber, String accountNumber, String batchNumber, String paymentType, 
		ParameterTable protocolData) throws ETillAbortOperation  
{
	return FrameworkSupervisor.createBatch(merchantNumber, accountNumber, batchNumber, paymentType, protocolData);
}
// Remove a batch object from the table
public static void removeBatch(Batch batch) {
	if(batch instanceof FrameworkBatch)
	{
		FrameworkSupervisor.removeBatch ((FrameworkBatch)batch);
	} 
	else
	{
		// This method has no throws clause, so ETillFrameworkException is unchecked.
		throw new ETillFrameworkException("Invalid Batch Object!");
	}	
}
// Gets a pointer to the batch object or NULL
public static Batch retrieveBatch(String merchantNumber, String batchNumber) throws ETillAbortOperation  
{
	return FrameworkSupervisor.retrieveBatch(merchantNumber, batchNumber);
}
// Gets a pointer to the order object
public static Order retrieveOrder(String merchantNumber, String orderNumber) throws ETillAbortOperation 
{
	PlatformCode platform = PlatformCode.getMyPlatform();
	return platform.myRetrieveOrder(merchantNumber,orderNumber);
}
// Performs platform-specific activities to dynamically load a library
public static void loadLibrary(String libname) {
	PlatformCode platform = PlatformCode.getMyPlatform();
	platform.loadLibrary(libname);
}
// Does nothing
public static void releaseOrder(Order order) {
}

// Removes an order from the repository.
public static void removeOrder(Order order) {
	if(order instanceof com.ibm.etill.framework.payapi.FrameworkOrder)
	{
		FrameworkSupervisor.removeOrder((FrameworkOrder)order);
	} 
	else
	{
		throw new ETillFrameworkException ("Invalid Order Object");
	}
}

// Marks all payments and credits of an order as deleted in their batches,
// removes the order and adds it to the delete list of the given commit point.
public static void pruneOrder(Order order, CommitPoint l) 
		throws ETillAbortOperation
{
	Batch b;
	Payment pmt;
	Enumeration e = order.allPayments();

	while (e.hasMoreElements()) {
		pmt = (Payment)e.nextElement();
		// Locate the batch and remove from any active batch.
		b = null;
		// Payments with no batch number, or whose batch is no longer found, are left alone. The
		// same holds for credits below.
		if (((Transaction)pmt).getBatchNumber() != null) 
			b = retrieveBatch(order.getMerchantNumber(),((Transaction)pmt).getBatchNumber());
		if (b != null) 
			b.markPaymentDeleted(pmt);
	}
	e = order.allCredits();
	while (e.hasMoreElements()) {
		Credit crd = (Credit)e.nextElement();
		// Locate the batch and remove from any batch
		b = null;
		if (((Transaction)crd).getBatchNumber() != null) 
			b = retrieveBatch(order.getMerchantNumber(), ((Transaction)crd).getBatchNumber());
		if (b != null) 
			b.markCreditDeleted(crd);
	}
	// The order leaves the repository at once; its deletion is persisted only when l is committed.
	removeOrder(order);
	l.addToDeleteList(order);
}

// Prunes the order using the commit point of the current thread.
public static void pruneOrder(Order order) throws ETillAbortOperation 
{
	// The deletion becomes permanent only when the current thread's commit point is committed.
	pruneOrder(order,getThreadCommitPoint());
}

public static void pruneOrders(String merchantNumber, Enumeration orderEnum) throws ETillAbortOperation {
	FrameworkOrder o = null;
	int pCount = 0;
	CommitPoint l = new CommitPoint();
	Hashtable retrieved = new Hashtable();
	
	try {
		while (orderEnum.hasMoreElements()) {
			// Example: with 25 order numbers, a commit follows the 10th and the 20th order, and
			// the last 5 are committed in the outer finally.
			pCount++;
			o = null;
			String orderNumber = (String)orderEnum.nextElement();
			try {
				// A missing order ends the loop with an exception, but orders pruned before it are
				// still committed and released by the outer finally.
				o = FrameworkSupervisor.retrieveOrder(merchantNumber, orderNumber, false);
				if (o == null )
					throw new ETillCassetteException ("Could not locate order when pruning!");
	
				pruneOrder(o, l);
			} finally {
				// Keying by the order itself means each order is released once per batch. It is
				// recorded even when pruning failed, so it is still released.
				if (o != null) 
					retrieved.put(o,o);
			}
			// Commit and release every ten orders
			if (pCount % 10 == 0) {
				pCount = 0;
				commitAndReleaseOrders(l,retrieved);
			}
		}
	} finally {
		commitAndReleaseOrders(l,retrieved);
	}
}

private static void commitAndReleaseOrders(CommitPoint l, Hashtable retrieved) 
		throws ETillAbortOperation 
{
	// Commit the CommitPoint since we have retrieved them
	l.commit();
	Enumeration e2 = retrieved.elements();
	while (e2.hasMoreElements()) {
		FrameworkOrder o2 = (FrameworkOrder)e2.nextElement();
		FrameworkSupervisor.releaseOrder(o2);
	}
	// Clearing stops the final call in pruneOrders from releasing the same orders a second time.
	retrieved.clear();
}

// Method which returns the table with ALL active batches for a given account...
public static Hashtable batchesForAccount (String merchantNumber, String paymentType, String accountNumber) {
	return FrameworkSupervisor.batchesForAccount(merchantNumber, paymentType, accountNumber);
}

// Make a Timestamp (SQL Style) object for the given time
public static java.sql.Timestamp getTimestamp(long theTime) {
	return FrameworkSupervisor.getTimestamp(theTime);
} 

// Method which returns a pointer to the appropriate cassette (or throws an exception)
public static Cassette getCassette(String ps) throws ETillAbortOperation {
	return FrameworkSupervisor.cassette(ps);
}

/*
 * Returns the CommitPoint of the current thread.
 */
public static CommitPoint getThreadCommitPoint() {
	return PaymentServerThread.getCommitPoint();
}

public static void addItemToServiceQueue(WorkItem wi) {
	PaymentServerThread.getCommitPoint();  // Make certain the thread's CommitPoint exists
	ServiceThread.addItemToList(wi);	// Add the WorkItem
}

public static void addItemToTimerQueue(TimeableTransaction tt) {
	ETill.tillTimerThread().addItemToList(tt);
}

public static void removeItemFromTimerQueue(TimeableTransaction tt) {
	ETill.tillTimerThread().removeItemFromList(tt);
}
/**
 * Returns the exponent for the given currency.
 * @param currency the numeric currency code, up to 3 digits.
 */
 //The zeros are used to pad strings for lengths less than 3
 //This table used lengths of 3 only
private static String padding = "000";
public static String getExponentForCurrency(String currency)
{
	// The table is built on first use.
	if(FrameworkSupervisor.currencyToExponentTable==null)
		FrameworkSupervisor.initializeCurrencyToExponentTable();

	//pad things like "036" and "008"
	StringBuffer sb = new StringBuffer(padding.substring(0,3-currency.length()));
	sb.append(currency);
	String key = sb.toString();
	String value = (String)FrameworkSupervisor.currencyToExponentTable.get(key);
	// Returns null when the padded code is not in the table.
	return value;
}
}
