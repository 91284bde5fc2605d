package com.ibm.etill.framework.payapi;

import com.ibm.etill.framework.archive.Archivable;
import com.ibm.etill.framework.archive.Restorable;
import com.ibm.etill.framework.cassette.CassetteTransaction;
import com.ibm.etill.framework.eventmgr.StateEvent;
import com.ibm.etill.framework.log.ETillFrameworkException;
import com.ibm.etill.framework.log.Trace;
import com.ibm.etill.framework.supervisor.Supervisor;

import java.sql.Connection;

/**
 * The Transaction, Payment and Credit classes are implementations of
 * different transaction record types (not including the
 * ConsumerAccountUpdate record type).
 *
 */
public abstract class Transaction implements PaymentAPIConstants, Archivable,
	Restorable
{
	protected FrameworkOrder fwOrder;
	protected String referenceNumber;

	private static String Copyright()
	{
		return " Licensed Materials - Property of IBM (c) Copyright IBM Corporation "
		+ "1997, 2001.  All Rights Reserved.   US Government Users Restricted"
		+ " Rights - Use, duplication or  disclosure restricted by GSA ADP "
		+ "Schedule Contract with IBM Corp.";
	}

	public CassetteTransaction cassetteTransaction = null;

	/**
	 * Platform line separator, so toString output differs between platforms.
	 */
	static final String SEPARATOR =
		System.getProperty("line.separator");

	/** back-pointer to associated Order */
	public Order order;
	/** transaction number for this transaction (for example, "25") */
	public String transactionNumber = null;
	/** amount for this transaction */
	public int amount;
	/** timestamp of creation of transaction record, from Supervisor */
	public long timeStampCreated;
	/**
	 * timestamp of update of transaction record, from Supervisor, i.e.
	 * the last time it was updated
	 */
	public long timeStampModified;
	/** current state of this transaction object */
	public int currentState = 0;
	/**
	 * the creation of a new transaction is postponed until a
	 * per-transaction cassette function asks for it
	 */
	public boolean newTransaction = false;

	private String batchNumber = null;

	/**
	 * The object is constructed using the reference to the financial
	 * order and its own unique transaction number.
	 *
	 * @param order parent order of this transaction
	 * @param transactionNumber unique transaction number assigned to
	 *        this transaction
	 */
	protected Transaction(FrameworkOrder order, String transactionNumber)
	{
		// amount, both timestamps and currentState start at 0. This constructor does not set
		// fwOrder.
		if (Trace.isAnyoneTracing()) {
			Trace.traceFunctionEntry("MPF", "Transaction.Transaction");
		}

		this.order = order;
		this.transactionNumber = transactionNumber;

		if (Trace.isAnyoneTracing()) {
			Trace.traceFunctionExit("MPF", "Transaction.Transaction");
		}
	}

	/**
	 * Gets the merchant number for this transaction. This is done via
	 * the parent order, which supplies the merchant name.
	 *
	 * @return merchant number for this transaction
	 */
	public String getMerchantNumber()
	{
		// Returns the merchant name, the same value as getMerchantName.
		return order.getMerchantName();
	}

	/**
	 * Gets the merchant name for this transaction. This is done via the
	 * parent order.
	 *
	 * @return merchant name for this transaction
	 */
	public String getMerchantName()
	{
		return order.getMerchantName();
	}

	/**
	 * Gets the order number for this transaction. This is done via the
	 * parent order.
	 *
	 * @return order number for this transaction
	 */
	public String getOrderNumber()
	{
		return order.getOrderNumber();
	}

	/**
	 * Gets the parent order for this transaction.
	 *
	 * @return parent order for this transaction
	 */
	public Order getOrder()
	{
		return order;
	}

	/**
	 * Get the transaction number for this transaction.
	 *
	 * @return transaction number
	 */
	public String getTransactionNumber()
	{
		return transactionNumber;
	}

	/**
	 * Get the amount for this transaction.
	 *
	 * @return fixed-decimal amount for this transaction
	 */
	public int getAmount()
	{
		return amount;
	}

	/**
	 * Get the current state of this transaction object.
	 *
	 * @see #setCurrentState
	 *
	 * @return current state of this transaction object
	 */
	public int getCurrentState()
	{
		return currentState;
	}

	/**
	 * Get the batch number of this transaction.
	 *
	 * @return batch number of this transaction
	 */
	public String getBatchNumber()
	{
		return batchNumber;
	}

	/**
	 * Get the CassetteTransaction model for this transaction.
	 *
	 * @return CassetteTransaction model for this transaction
	 */
	public CassetteTransaction getCassetteTransaction()
	{
		return cassetteTransaction;
	}

	/**
	 * See whether a new transaction has been indicated.
	 *
	 * @return true if a new transaction has been indicated.
	 */
	public boolean isNewTransaction()
	{
		return newTransaction;
	}

	/**
	 * Set the newTransaction flag.
	 *
	 * @param aFlag true if a new transaction has been created.
	 */
	public void setNewTransaction(boolean aFlag)
	{
		newTransaction=aFlag;
	}

	/**
	 * Set the CassetteTransaction model for this transaction.
	 *
	 * @param aTransaction is the model.
	 */
	public void setCassetteTransaction(CassetteTransaction aTransaction)
	{
		cassetteTransaction = aTransaction;
	}

	/**
	 * Get the create time stamp for the transaction.
	 *
	 * @return timestamp from Supervisor
	 */
	public long getTimestampCreated()
	{
		return timeStampCreated;
	}

	/**
	 * Get the modify time stamp for the Transaction.
	 *
	 * @return timestamp from Supervisor
	 */
	public long getTimestampModified()
	{
		return timeStampModified;
	}

	/**
	 * Set the create time stamp for the transaction.
	 *
	 * @param timeCreated creation timestamp from Supervisor
	 */
	public void setTimeStampCreated(long timeCreated)
	{
		timeStampCreated = timeCreated;
	}

	/**
	 * Set the modify time stamp for the Transaction.
	 *
	 * @param timeModified modified timestamp from Supervisor
	 */
	public void setTimeStampModified(long timeModified)
	{
		timeStampModified = timeModified;
	}


	/**
	 * Set the current state of this transaction object. This is the
	 * only time that an event will be added to the
	 * per-PaymentServerThread event list and that is then later
	 * presented to the per-transaction cassette (get_events API
	 * command). If you don't care about getting events for a given
	 * transaction object, then if you don't call setState, you are
	 * guaranteed to never get any events.
	 *
	 * @param state current state of this transaction object
	 */
	public void setCurrentState(int state)
	{
		if (Trace.isAnyoneTracing()) {
			Trace.traceFunctionEntry("MPF",
				"Transaction.setCurrentState");
		}

		// Setting the current state again is a no-op, with no trace and no event, so repeated
		// calls add no duplicate events. Since currentState starts at 0, setting 0 on a new
		// transaction also emits nothing.
		if (state != currentState) {
			String objectName = null;
			if (this instanceof Payment) {
				if (Trace.isAnyoneTracing()) {
					// With tracing on, the transaction number must parse as an int, for example
					// "25". Otherwise NumberFormatException is thrown and the state is left
					// unchanged.
					Trace.traceObjectState("MPF",
						Trace.OBJ_PAYMENT,
						Integer.parseInt(getTransactionNumber()),
						"Merchant " + getMerchantName() +
						", Order " + getOrderNumber() +
						", Payment " + getTransactionNumber() +
						": previous state = " +
						Integer.toString(getCurrentState()) +
						" current state = " + state);
				}
				objectName = "PAYMENT";
			}
			else if (this instanceof Credit) {
				if (Trace.isAnyoneTracing()) {
					Trace.traceObjectState("MPF",
						Trace.OBJ_CREDIT,
						Integer.parseInt(getTransactionNumber()),
						"Merchant " + getMerchantName() +
						", Order " + getOrderNumber() +
						", Credit " + getTransactionNumber() +
						": previous state = " +
						Integer.toString(getCurrentState()) +
						" current state = " + state);
				}
				objectName = "CREDIT";
			}
			else {
				// Only Payment and Credit are accepted. Any other subclass throws here before
				// currentState is touched.
				throw new ETillFrameworkException();
			}
			// The old state must be saved before it is overwritten so the event can carry both the
			// previous and the new state.
			int previousState = currentState;
			currentState = state;

			StateEvent se =
				new StateEvent(
					this,
					objectName,
					getMerchantName(),
					getOrderNumber(),
					getTransactionNumber(),
					previousState,
					currentState,
					order.getTransactionID(),
					order.getOrderData1(),
					order.getOrderData2(),
					order.getOrderData3(),
					order.getOrderData4(),
					order.getOrderData5());
			// The event is queued on the calling thread's commit point, not delivered directly to
			// the cassette.
			Supervisor.getThreadCommitPoint().addToEventList(se);
		}
	}

	/**
	 * Set the batch number of this Transaction.
	 *
	 * @param batchNumber batch number of this Transaction
	 */
	public void setBatchNumber(String batchNumber)
	{
		this.batchNumber = batchNumber;
	}

	/**
	 * Set the amount of this transaction.
	 *
	 * @param amount
	 */
	public void setAmount(Amount amount)
	{
		// Keeps only the int value of the Amount; a null Amount throws NullPointerException.
		this.amount = amount.getAmount();
	}

	/**
	 * Set the amount of this transaction.
	 *
	 * @param amount
	 */
	public void setAmount(int amount)
	{
		this.amount = amount;
	}

	/**
	 * Same as <code>setReferenceNumber</code>.
	 */
	public void setAcquirerID(String newID) {
		// Acquirer ID and reference number share one field, so setting either replaces the other.
		referenceNumber = newID;
	}
	
	/**
	 * Same as <code>getReferenceNumber</code>.
	 */
	public String getAcquirerID() {
		return referenceNumber;
	}
	
	/**
	 * Set the acquirer reference number for this transaction
	 */
	public void setReferenceNumber(String aRef)
	{
		referenceNumber = aRef;
	}
	
	/**
	 * Get the acquirer reference number for this transaction
	 */
	public String getReferenceNumber()
	{
		return referenceNumber;
	}
	
	/**
	 * The standard toString method presents this as a string.
	 */
	public String toString()
	{
		if (Trace.isAnyoneTracing())
			Trace.traceFunctionEntry("MPF", "Transaction.toString");

		String s = new String("Transaction: ");
		s += "merchantName= " + getMerchantName() + SEPARATOR;
		s += "orderNumber= " + getOrderNumber() + SEPARATOR;

		s += "transactionNumber= " + this.transactionNumber + SEPARATOR;

		// A timestamp of -1 is left out, but the default 0 is printed. Both lines use the label
		// "TimeStamp": creation comes first, then modification.
		if (timeStampCreated != -1)
			s +=
				"TimeStamp = "
					+ (new Long(timeStampCreated).toString())
					+ SEPARATOR;
		if (timeStampModified != -1)
			s +=
				"TimeStamp = "
					+ (new Long(timeStampModified).toString())
					+ SEPARATOR;
		s += "amount= " + Integer.toString(this.amount) + SEPARATOR;

		s += "CurrentState= " + this.currentState + SEPARATOR;
		if (Trace.isAnyoneTracing())
			Trace.traceFunctionExit("MPF", "Transaction.toString");
		return s;
	}

	/**
	 * Subclasses supply persistence. Create, update and delete run on the caller's Connection,
	 * while restoreRecord takes none.
	 */
	public abstract void restoreRecord()
		throws ETillAbortOperation;

	public abstract void createRecord(Connection con)
		throws ETillAbortOperation;

	public abstract void updateRecord(Connection con)
		throws ETillAbortOperation;

	public abstract void deleteRecord(Connection con)
		throws ETillAbortOperation;
}
