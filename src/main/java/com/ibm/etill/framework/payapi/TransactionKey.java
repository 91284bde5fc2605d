package com.ibm.etill.framework.payapi;

import com.ibm.etill.framework.log.Trace;
import com.ibm.etill.framework.supervisor.GenericKey;

import java.util.Vector;

/**
 * This key is composed of two members: the transaction number and the
 * order number. These two numbers identify a unique transaction.
 *
 */
public final class TransactionKey extends GenericKey
{
        static final long serialVersionUID = -5590477022329214205L;

	private static String Copyright()
	{
		return " Licensed Materials - Property of IBM (c) Copyright IBM Corporation "
		+ "1997, 2001.  All Rights Reserved.   US Government Users Restricted"
		+ " Rights - Use, duplication or  disclosure restricted by GSA ADP "
		+ "Schedule Contract with IBM Corp.";
	}

	/**
	 * Constructor for the TransactionKey object
	 *
	 * @param orderNumber  order number
	 * @param transactionNumber transaction number
	 */
	public TransactionKey(String orderNumber, String transactionNumber)
	{
		if (Trace.isAnyoneTracing()) {
			Trace.traceFunctionEntry("MPF",
				"TransactionKey.TransactionKey");
		}

		// Element order is fixed: order number at index 0, transaction number at index 1. The
		// getters and toString read by index, so swapping these additions would swap their
		// results.
		keys = new Vector<String>(2);
		keys.addElement(orderNumber);
		keys.addElement(transactionNumber);
		// The hash is computed once, after both elements are added. The key elements must not
		// change afterwards, or the stored hash no longer matches them.
		hashcodeValue = calculateHashCode();

		if (Trace.isAnyoneTracing()) {
			Trace.traceFunctionExit("MPF",
				"TransactionKey.TransactionKey");
		}
	}

	/**
	 * Gets the orderNumber attribute of the TransactionKey object
	 *
	 * @return The orderNumber value
	 */
	public String getOrderNumber()
	{
		return elementAt(0);
	}

	/**
	 * Gets the transactionNumber attribute of the TransactionKey object
	 *
	 * @return The transactionNumber value
	 */
	public String getTransactionNumber()
	{
		return elementAt(1);
	}

	/**
	 * The standard toString method gives a presentation of this.
	 *
	 * @return presentation of this object as a string
	 */
	public String toString()
	{
		String s;

		s = new String("TransactionKey: ");
		// Prints the transaction number before the order number, the reverse of the storage order.
		s += "TransactionNumber= " + elementAt(1) + GenericKey.SEPARATOR;
		s += "OrderNumber= " + elementAt(0) + GenericKey.SEPARATOR;
		return s;
	}
}
