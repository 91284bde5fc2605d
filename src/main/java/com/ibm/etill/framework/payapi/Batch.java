package com.ibm.etill.framework.payapi;

import com.ibm.etill.framework.admin.AccountAdmin;
import com.ibm.etill.framework.archive.Archivable;
import com.ibm.etill.framework.archive.ETillArchive;
import com.ibm.etill.framework.cassette.Cassette;
import com.ibm.etill.framework.cassette.CassetteBatch;
import com.ibm.etill.framework.eventmgr.StateEvent;
import com.ibm.etill.framework.log.ETillCassetteException;
import com.ibm.etill.framework.log.ErrorLog;
import com.ibm.etill.framework.log.Trace;
import com.ibm.etill.framework.supervisor.FrameworkSupervisor;
import com.ibm.etill.framework.supervisor.PaymentServerThread;
import com.ibm.etill.framework.supervisor.ReaderWriterMonitor;
import com.ibm.etill.framework.xdm.PSServerBatchConstants;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Base for batches archived as one ETBATCH row keyed by merchant number and batch number. It holds
 * totals per currency and exponent, plus sets of payment and credit keys. The methods that change
 * those collections are synchronized on the instance.
 */
public abstract class Batch implements Archivable, PSServerBatchConstants {
	protected static String Copyright() { return " Licensed Materials - Property of Example Vendor. All Rights Reserved."; }

	// Static variables to generate parameterized SQL statements to be used
	// to archive this class. Note that the merchant number and account number
	// for a batch cannot change
	//
	protected static String sqlCreate =
		new StringBuffer("INSERT INTO ").append(ETillArchive.geteTillDatabaseOwner()).append(".").
				append("ETBATCH").append(" ( ").
				append("MERCHANTNAME").append(",").
				append("ACCOUNTNUMBER").append(",").
				append("BATCHNUMBER").append(",").
				append("UNIQUEKEY").append(",").
				append("BATCHID").append(",").
				append("TIMECREATED").append(",").
				append("TIMECLOSED").append(",").
				append("TIMEMODIFIED").append(",").
				append("CURRENTSTATE").append(",").
				append("STATUS").append(",").
				append("CLOSEALLOWED").append(",").
				append("PURGEALLOWED").append(",").
				append("PAYMENTTYPE").append(",").
				append("TOTALSFD").append(",").
				append("TOTALSKEY").append(",").
				append("GROWTH1").append(")").
				append("VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)").
				toString();

	/**
	 * The nine SET values come first and the two WHERE values last, so updateRecord must bind
	 * merchant number as parameter 10 and batch number as 11. Account number, batch ID, creation
	 * time and payment system are written only by the insert.
	 */
	protected static String sqlUpdate =
		new StringBuffer("UPDATE ").append(ETillArchive.geteTillDatabaseOwner()).append(".").
				append("ETBATCH").append(" SET ").
				append("CURRENTSTATE").append(" = ?, ").
				append("STATUS").append(" = ?, ").
				append("CLOSEALLOWED").append(" = ?, ").
				append("PURGEALLOWED").append(" = ?, ").
				append("TIMECLOSED").append(" = ?, ").
				append("TIMEMODIFIED").append(" = ?, ").
				append("TOTALSFD").append(" = ?, ").
				append("TOTALSKEY").append(" = ?, ").
				append("GROWTH1").append(" = ? ").
				append(" WHERE ").
				append("MERCHANTNAME").append(" = ? AND ").
				append("BATCHNUMBER").append(" =?").
				toString();

	/**
	 * Same row key as the update: merchant number and batch number.
	 */
	protected static String sqlDelete =
		new StringBuffer("DELETE FROM ").append(ETillArchive.geteTillDatabaseOwner()).append(".").
				append("ETBATCH").append(" WHERE ").
				append("MERCHANTNAME").append(" = ? AND ").
				append("BATCHNUMBER").append(" =?").
				toString();

	/**
	 * State values skip 2, which is kept as BATCH_PENDING_DEPRECATED. setCurrentState rejects 2,
	 * so only 0, 1, 3 and 4 can be set.
	 */
	protected static final short   BATCH_OPENING             = 0;
	protected static final short   BATCH_OPEN                = 1;
	protected static final short   BATCH_CLOSING             = 3;
	protected static final short   BATCH_CLOSED              = 4;
	
	// for backward compatibility
	protected static final short   BATCH_PENDING_DEPRECATED  = 2;
	
	/**
	 * Balance status has its own range, 0 to 2, checked by setBatchStatus.
	 */
	protected static final short   BATCH_NOT_YET_BALANCED    = 0;
	protected static final short   BATCH_BALANCED       = 1;
	protected static final short   BATCH_OUT_OF_BALANCE		= 2;
	
	protected String 			merchantNumber 		= null;
	protected String 			accountNumber 		= null;
	protected String 			batchNumber         = null;
	protected String 			paymentSystemName 		= null;
	protected boolean 			closeAllowed 		= false;
	protected boolean 			purgeAllowed 		= false;
	protected boolean			forceAllowed		= false;
	protected Timestamp 		timeCreated 		= null;
	protected Timestamp 		timeClosed 			= null;
	protected Timestamp 		timeModified 		= null;
	protected int               currentState		= BATCH_OPENING;
	protected short				batchStatus			= BATCH_NOT_YET_BALANCED;
	protected AccountAdmin      account            	= null;
	protected String            uniqueKey			= null;
	/**
	 * Stays -1 until setBatchID is called and is written as-is into BATCHID.
	 */
	protected int				batchID				= -1;
	protected Hashtable			totalsList			= new Hashtable();
	/**
	 * Non-null only while the serialized totals are stored outside the row, in a binary field
	 * under this key.
	 */
	protected String			totalsListKey		= null;
	protected Hashtable			paymentList			= new Hashtable();
	protected Hashtable 		creditList			= new Hashtable();
	
   /**
	* Archive this object to the DB
	*/
    public void createRecord(Connection conn)
        throws ETillAbortOperation
    {
    	if (Trace.isAnyoneTracing()) 
    		{
    		Trace.traceFunctionEntry("MPF", "Batch.createRecord");
    		}

		PreparedStatement pstmt = null;
		int index;
		int growthField1;
		boolean totalsStoredLocally = false;
		// Serialized before the try. A null result stores both totals columns as NULL.
		byte[] obj              	= ETillArchive.serializeObject(totalsList);

		try
		{
			// Parameters must be bound in the column order of sqlCreate, 16 in all, ending with
			// TOTALSFD, TOTALSKEY and GROWTH1.
			index = 1;
			pstmt = conn.prepareStatement(sqlCreate);

			pstmt.clearParameters();
			pstmt.setString(index++, this.merchantNumber);
			pstmt.setString(index++, this.accountNumber);
			pstmt.setString(index++, this.batchNumber);
			pstmt.setString(index++, this.uniqueKey);
			pstmt.setInt(index++, this.batchID);
			pstmt.setTimestamp(index++, this.timeCreated);
			pstmt.setTimestamp(index++, this.timeClosed);
			pstmt.setTimestamp(index++, this.timeModified);
			pstmt.setInt(index++, this.currentState);
			pstmt.setShort(index++, this.batchStatus);
			ETillArchive.addBoolean(this.closeAllowed, pstmt, index++);
			ETillArchive.addBoolean(this.purgeAllowed, pstmt, index++);
			pstmt.setString(index++, this.paymentSystemName);

			// store the serialized totals inline, or under a separate key if too large
			if (obj != null)
				{
				// A result of exactly the maximum length still goes inline. One byte more sends it
				// to a separate field under a freshly generated key, with TOTALSFD left NULL.
				if (obj.length <= ETillArchive.getMaxBinaryLength())
					{
					totalsStoredLocally = true;
					totalsListKey = null;
					pstmt.setBytes(index++, obj);
					pstmt.setNull(index++, Types.VARCHAR);
					}
				else
					{
					totalsStoredLocally = false;
					totalsListKey = FrameworkSupervisor.getUniqueKey();
					pstmt.setNull(index++, Types.LONGVARBINARY);
					pstmt.setString(index++, totalsListKey);
					}
				}
			else
				{
				totalsListKey = null;
				pstmt.setNull(index++, Types.LONGVARBINARY);
				pstmt.setNull(index++, Types.VARCHAR);
				}

			// GROWTH1 carries forceAllowed, which has no column of its own: 1 when set, 0
			// otherwise.
			growthField1 = 0;
			if (this.forceAllowed) growthField1++;
			pstmt.setInt(index++, growthField1);
			
			// trace
			if (Trace.isAnyoneTracing())
				Trace.traceDebug("MPF", 
					new StringBuffer("Batch createRecord():").append(sqlCreate).append("").append(this.toString()).toString());
			
			if (Trace.isAnyoneTracing()) Trace.traceDatabaseWrite("MPF", sqlCreate);
			pstmt.executeUpdate();
			pstmt.close();

			if (totalsList != null && !totalsStoredLocally)
				{
				// The overflow bytes are written after the row that names their key.
				ETillArchive.createBinaryField(obj, totalsListKey, conn);
				}

			// The cassette batch's own record is created last, on the same connection.
			if (cassetteBatch != null)
				cassetteBatch.createRecord(conn);
		}
		catch (SQLException e)
		{
			//-----------------------------------------------------
			// Unable to create batch
			//-----------------------------------------------------
			Vector inserts = new Vector();
			// The message inserts are the operation, the table and the SQL error text. Every
			// SQLException here leaves as the same ETillAbortOperation.
			inserts.addElement("Create");
			inserts.addElement("ETBATCH");
			inserts.addElement(e.toString());
			ErrorLog.log("PMFramework", "0470", inserts);
			throw new ETillAbortOperation((short) 14, (short) 0);
		}

    	if (Trace.isAnyoneTracing()) 
    		{
    		Trace.traceFunctionExit("MPF", "Batch.createRecord");
    		}
    }

    /**
    * Update various attributes in the archived record.
    * @param 	conn 						- connection to the database.
    * @exception 	ETillAbortOperation 	- exception object.
    */
    public void updateRecord(Connection conn)
        throws ETillAbortOperation
    {
    	if (Trace.isAnyoneTracing()) 
    		{
    		Trace.traceFunctionEntry("MPF", "Batch.updateRecord");
    		}

		PreparedStatement pstmt = null;
		int index = 1;
		int growthField1;
		boolean totalsStoredLocally = false;
		byte[] obj              = ETillArchive.serializeObject(totalsList);

		try
		{
			// first, remove the separately stored serialized totals if any exist
			if (this.totalsListKey !=  null)
				ETillArchive.deleteBinaryField(this.totalsListKey, conn);
			
			// Set on the object before binding, so it holds the new time even if the update then
			// fails.
			this.timeModified = Order.getTimestamp(System.currentTimeMillis());

			pstmt = conn.prepareStatement(sqlUpdate);

			index = 1;
			pstmt.clearParameters();
			pstmt.setInt(index++, this.currentState);
			pstmt.setShort(index++, this.batchStatus);
			ETillArchive.addBoolean(this.closeAllowed, pstmt, index++);
			ETillArchive.addBoolean(this.purgeAllowed, pstmt, index++);
			pstmt.setTimestamp(index++, this.timeClosed);
			pstmt.setTimestamp(index++, this.timeModified);

			// store the serialized totals inline, or under a separate key if too large
			if (obj != null)
				{
				if (obj.length <= ETillArchive.getMaxBinaryLength())
					{
					totalsStoredLocally = true;
					totalsListKey = null;
					pstmt.setBytes(index++, obj);
					pstmt.setNull(index++, Types.VARCHAR);
					} 
				else
					{
					totalsStoredLocally = false;
					// Each overflowing update gets a new key. The field under the previous key was
					// already deleted at the start of this method.
					totalsListKey = FrameworkSupervisor.getUniqueKey();
					pstmt.setNull(index++, Types.LONGVARBINARY);
					pstmt.setString(index++, totalsListKey);
					}
				}
			else
				{
				totalsListKey = null;
				pstmt.setNull(index++, Types.LONGVARBINARY);
				pstmt.setNull(index++, Types.VARCHAR);
				}

			growthField1 = 0;
			if (this.forceAllowed) growthField1++;
			pstmt.setInt(index++, growthField1);
			// The WHERE values are bound last, matching sqlUpdate.
			pstmt.setString(index++, this.merchantNumber);
			pstmt.setString(index++, this.batchNumber);

			// trace
			if (Trace.isAnyoneTracing())
				Trace.traceDebug("MPF",
					new StringBuffer("Batch: updateRecord():").append(sqlUpdate).append("").append(this.toString()).toString());

			if (Trace.isAnyoneTracing()) Trace.traceDatabaseWrite("MPF", sqlUpdate);
			pstmt.executeUpdate();
			pstmt.close();

			// now store the object if necessary
			if (obj != null && !totalsStoredLocally)
				ETillArchive.createBinaryField(obj, totalsListKey, conn);

			if (cassetteBatch != null)
				{
				cassetteBatch.updateRecord(conn);
				}
		}
		catch (SQLException e)
		{
			//-----------------------------------------------------
			// Unable to update batch
			//-----------------------------------------------------
			Vector inserts = new Vector();
			inserts.addElement("Update");
			inserts.addElement("ETBATCH");
			inserts.addElement(e.toString());
			ErrorLog.log("PMFramework", "0470", inserts);
			throw new ETillAbortOperation((short) 14, (short) 0);
		}

    	if (Trace.isAnyoneTracing()) 
    	{
    		Trace.traceFunctionExit("MPF", "Batch.updateRecord");
    	}
    }
    /**
    * delete various attributes in the archived record.
    * @param 	conn 						- connection to the database.
    * @exception 	ETillAbortOperation 	- exception object.
    */
    public void deleteRecord(Connection conn)
        throws ETillAbortOperation
    {
        if(Trace.isAnyoneTracing())
            Trace.traceFunctionEntry("MPF", "Batch.deleteRecord");

		PreparedStatement pstmt = null;
		int index = 1;

		try
		{
			pstmt = conn.prepareStatement(sqlDelete);
			index = 1;
			pstmt.clearParameters();

			pstmt.setString(index++, this.merchantNumber);
			pstmt.setString(index++, this.batchNumber);

			if (Trace.isAnyoneTracing())
				Trace.traceDebug("MPF", 
					new StringBuffer("Batch: deleteRecord():").append(sqlDelete).append("").append(this.toString()).toString());

			if (Trace.isAnyoneTracing()) Trace.traceDatabaseWrite("MPF", sqlDelete);
			pstmt.executeUpdate();
			pstmt.close();

			// lastly, delete the various keyed binary fields associated with this object
			if (this.totalsListKey !=  null)
				ETillArchive.deleteBinaryField(this.totalsListKey, conn);

			// The cassette batch's record is deleted after the batch row and its keyed totals.
			if (this.cassetteBatch != null)
				this.cassetteBatch.deleteRecord(conn);
		}
		catch (SQLException e)
		{
			//-----------------------------------------------------
			// Unable to delete batch
			//-----------------------------------------------------
			Vector inserts = new Vector();
			inserts.addElement("Delete");
			inserts.addElement("ETBATCH");
			inserts.addElement(e.toString());
			ErrorLog.log("PMFramework", "0470", inserts);
			throw new ETillAbortOperation((short) 14, (short) 0);
		}

        if( Trace.isAnyoneTracing() )
            Trace.traceFunctionExit("MPF", "Batch.deleteRecord");
    }

    // for debugging
    protected void printTotals()
    	{
    	// Emits one trace line per totals item and is called after every change to the totals.
    	Enumeration e = totalsList.elements();
    	BatchTotalsItem item = null;
    	while (e.hasMoreElements())
    		{
    		item = (BatchTotalsItem)e.nextElement();
			Trace.traceDebug("MPF", 
					new StringBuffer("Totals for FrameworkBatch (").append(this.merchantNumber).append(",").append(this.batchNumber).append("):").
							append("  Currency:  ").append(item.getCurrency()).
							append("  Exponent:  ").append(item.getAmountExp10()).
							append("  Payments:  (").
								append(item.getNumberOfPayments()).append(",").append(item.getPaymentTotal()).append(")").
							append("  Credits:  (").
								append(item.getNumberOfCredits()).append(",").append(item.getCreditTotal()).append(")").
					toString());
    		}
    	}
	
	/**
	 * Replaces cassetteBatch with whatever the supervisor returns for this batch.
	 */
	public void resurrectCassetteBatch() throws ETillAbortOperation
		{
		if (Trace.isAnyoneTracing())
			{
			Trace.traceFunctionEntry("MPF", "Batch.resurrectCassetteBatch");
			}

		this.cassetteBatch = FrameworkSupervisor.resurrectCassetteBatch(this);

		if (Trace.isAnyoneTracing())
			{
			Trace.traceFunctionExit("MPF", "Batch.resurrectCassetteBatch");
			}
		}

    /**
    * The following are the synchronized routines to add/remove
    * payments and credits, to be used instead of updating the lists in
    * the Batch object directly.
    */

    public synchronized void addPayment(Payment payment)
    	{
		// Totals are grouped by the currency and exponent of the order's amount. So the same
		// currency with two different exponents lands in two separate items. A payment adds its
		// deposit amount.
		Amount amount = ((Transaction) payment).getOrder().getAmount();
    	BatchTotalsItem totalsItem = findTotalsItem(amount.getCurrency(), amount.getAmountExp10());
    	totalsItem.addPayment(payment.getDepositAmount());

	    // trace
	    printTotals();

		// record this batch's number in the payment
		((Transaction) payment).setBatchNumber(this.batchNumber);

		// all right, now attach the payment to this batch
		TransactionKey key = new TransactionKey(((Transaction) payment).getOrderNumber(), ((Transaction) payment).getTransactionNumber());
		// Payments are keyed by order number plus transaction number. A non-null return from put
		// means the key was already present. When this throws, the totals and the payment's batch
		// number have already been changed.
		if (this.paymentList.put(key, key) != null)
			throw new ETillCassetteException("Cassette error: added same payment twice to batch");
    	}

    // this removes a payment from the payment list and updates the batch total
    public synchronized void removePayment(Payment payment)
    	{
		Amount amount = ((Transaction) payment).getOrder().getAmount();
    	BatchTotalsItem totalsItem = findTotalsItem(amount.getCurrency(), amount.getAmountExp10());
    	// True means the item should be dropped, so it is removed from totalsList.
    	boolean deleteItem = totalsItem.removePayment(payment.getDepositAmount());
    	if (deleteItem)
			removeTotalsItem(amount.getCurrency(), amount.getAmountExp10());

	    // trace
	    printTotals();

		// remove this payment from the batch
		((Transaction) payment).setBatchNumber(null);
		// Throws if the key was absent, after the totals and batch number have already been
		// changed.
		if (this.paymentList.remove(new TransactionKey(((Transaction) payment).getOrderNumber(), ((Transaction) payment).getTransactionNumber())) == null)
			throw new ETillCassetteException("Cassette error: removed nonexistent payment from batch");
    	}

    // this just removes a payment from the payment list, but does not update the batch total
    public synchronized void markPaymentDeleted(Payment payment)
    	{
		// Leaves the totals and the payment's batch number alone. Does nothing if the payment is
		// not in the list.
		this.paymentList.remove(new TransactionKey(((Transaction) payment).getOrderNumber(), ((Transaction) payment).getTransactionNumber()));
    	}

    public synchronized void addCredit(Credit credit)
    	{
		Amount amount = ((Transaction) credit).getOrder().getAmount();
    	BatchTotalsItem totalsItem = findTotalsItem(amount.getCurrency(), amount.getAmountExp10());
    	// Credits add their transaction amount, where payments add their deposit amount.
    	totalsItem.addCredit(((Transaction) credit).getAmount());

	    // trace
	    printTotals();

		// record this batch's number in the credit
		((Transaction) credit).setBatchNumber(this.batchNumber);

		// all right, now attach the credit to this batch
		TransactionKey key = new TransactionKey(((Transaction) credit).getOrderNumber(), ((Transaction) credit).getTransactionNumber());
		// Same duplicate check as addPayment, on a separate table, so a payment and a credit with
		// the same key can both be present.
		if (this.creditList.put(key, key) != null)
			throw new ETillCassetteException("Cassette error: added same credit twice to batch");
    	}

    // this removes a credit from the credit list and updates the batch total
    public synchronized void removeCredit(Credit credit)
    	{
		Amount amount = ((Transaction) credit).getOrder().getAmount();
    	BatchTotalsItem totalsItem = findTotalsItem(amount.getCurrency(), amount.getAmountExp10());
    	// True means the item should be dropped, so it is removed from totalsList.
    	boolean deleteItem = totalsItem.removeCredit(((Transaction) credit).getAmount());
    	if (deleteItem)
			removeTotalsItem(amount.getCurrency(), amount.getAmountExp10());

	    // trace
	    printTotals();

		// remove this credit from the batch
		((Transaction) credit).setBatchNumber(null);
		// Throws if the key was absent, after the totals and batch number have already been
		// changed.
		if (this.creditList.remove(new TransactionKey(((Transaction) credit).getOrderNumber(), ((Transaction) credit).getTransactionNumber())) == null)
			throw new ETillCassetteException("Cassette error: removed nonexistent credit from batch");
    	}

    // this just removes a credit from the credit list, but does not update the batch total
    public synchronized void markCreditDeleted(Credit credit)
    	{
		// Leaves the totals and the credit's batch number alone. Does nothing if the credit is not
		// in the list.
		this.creditList.remove(new TransactionKey(((Transaction) credit).getOrderNumber(), ((Transaction) credit).getTransactionNumber()));
    	}

    // return a snapshot of this batch's payments
    public synchronized Enumeration getPaymentList()
    	{
    	// return a clone so the caller can enumerate while the list is modified
    	return ((Hashtable)(this.paymentList.clone())).elements();
    	}

    // return a snapshot of this batch's credits
    public synchronized Enumeration getCreditList()
    	{
    	// return a clone so the caller can enumerate while the list is modified
    	return ((Hashtable)(this.creditList.clone())).elements();
    	}

    // returns the list of order numbers in this batch
    public synchronized Enumeration getRelatedOrders()
    	{
    	// The keys of this table remove duplicate order numbers, so an order with several payments
    	// and credits appears once. The result enumerates this new table, not the batch lists.
    	Hashtable orders = new Hashtable();

    	// okay, get all the payments in this batch
    	Enumeration transactions = this.paymentList.elements();
    	while (transactions.hasMoreElements())
    		{
    		TransactionKey key = (TransactionKey)(transactions.nextElement());
    		orders.put(key.getOrderNumber(), key.getOrderNumber()); // just wanna keep the unique order #'s
    		}

    	// okay, get all the credits in this batch
    	transactions = this.creditList.elements();
    	while (transactions.hasMoreElements())
    		{
    		TransactionKey key = (TransactionKey)(transactions.nextElement());
    		orders.put(key.getOrderNumber(), key.getOrderNumber()); // just wanna keep the unique order #'s
    		}

    	return orders.elements();
    	}

    // return the list of totals for this batch
    public synchronized Enumeration getTotals()
	    {
	    // Unlike the payment and credit getters, this enumerates the live table, not a copy.
	    return this.totalsList.elements();
	    }

    public synchronized BatchTotalsItem getTotals(short currency, int amountExp10)
    	{
    	// Returns null when both lookups miss.
    	BatchTotalsItemKey origkey = new BatchTotalsItemKey(currency, amountExp10);
    	BatchTotalsItem totalsItem = (BatchTotalsItem)(this.totalsList.get(origkey));
    	if (totalsItem == null)
    		{
			// not found: retry the lookup after resetting the key's hash code value
			origkey.sethashCodeValue();
			return (BatchTotalsItem)(this.totalsList.get(origkey));
    		}
    	return totalsItem;
    	}

    private synchronized BatchTotalsItem findTotalsItem(short currency, int amountExp10)
    	{
    	// try the totalsList
    	BatchTotalsItem totalsItem = getTotals(currency, amountExp10);
    	if (totalsItem == null)
    		{
    		// didn't find anything, we'll create one
    		totalsItem = new BatchTotalsItem(currency, amountExp10);
	    	// A missing item is created and stored under a new key, so this method never returns
	    	// null.
	    	this.totalsList.put(new BatchTotalsItemKey(currency, amountExp10), totalsItem);
    		}
    	return totalsItem;
    	}

    private synchronized void removeTotalsItem(short currency, int amountExp10)
    	{
		// Removal uses a fresh key, with no retry after sethashCodeValue as getTotals does.
		BatchTotalsItemKey itemKey = new BatchTotalsItemKey(currency, amountExp10);
		this.totalsList.remove(itemKey);
    	}

 	/**
 	 * Setter and getter methods for various attributes of this entity.
 	 */
	 
	public void setCloseAllowed(boolean closeAllowed) { this.closeAllowed = closeAllowed; }
	public void setPurgeAllowed(boolean purgeAllowed) { this.purgeAllowed = purgeAllowed; }
	public void setForceAllowed(boolean forceAllowed) { this.forceAllowed = forceAllowed; }
	public void setTimeClosed(Timestamp timeClosed) { this.timeClosed = timeClosed; }
	public void setBatchStatus(short batchStatus)
		{
		// Accepts only 0, 1 and 2. Any other value throws ETillCassetteException and leaves the
		// status unchanged.
		switch (batchStatus)
			{
			case BATCH_NOT_YET_BALANCED:
			case BATCH_BALANCED:
			case BATCH_OUT_OF_BALANCE:
				 this.batchStatus = batchStatus;
				 break;
			default:
				throw new ETillCassetteException();
			}
		}
	public void setUniqueKey(String uniqueKey) { this.uniqueKey = uniqueKey; }

	public void setBatchID(int batchID) { this.batchID = batchID; }
	public synchronized void setCurrentState(int currentState) 
		{
		int previousState = 0;

		// Only the four state constants are accepted. The deprecated pending value 2 throws like
		// any other value.
		switch (currentState)
			{
			case BATCH_OPENING:
			case BATCH_OPEN:
			case BATCH_CLOSING:
			case BATCH_CLOSED:
				// do nothing if no change
				if (currentState == this.currentState)
					return;

				// trace this variable
				if (Trace.isAnyoneTracing()) 
					{
					// While tracing, the batch number must parse as an int, or parseInt throws
					// NumberFormatException.
					Trace.traceObjectState("MPF",
							Trace.OBJ_BATCH,
							Integer.parseInt(this.batchNumber),
							new StringBuffer("Merchant ").append(this.merchantNumber).
							append(", Account ").append(this.accountNumber).
							append(": previous state = ").
							append(Integer.toString(this.currentState)).
							append(", currentstate = ").append(Integer.toString(currentState)).toString()
							);
					}

				// save away previous state.	
				previousState = this.currentState;
				// The state is changed before the event is built, so the event carries both old
				// and new values. An unchanged state raises no event.
				this.currentState = currentState;
				
				// add ourselves to the dispatch list, and go on our way
				StateEvent se = new StateEvent(this, "BATCH", 
													 this.merchantNumber, 
													 this.batchNumber, 
													 this.accountNumber, 
													 previousState, // prev state	
													 this.currentState);
				// The event is queued on the current commit point's list rather than dispatched
				// here.
				PaymentServerThread.getCommitPoint().addToEventList(se);
				break;
	
			default:
				throw new ETillCassetteException();
			}
		}

	public String getMerchantNumber() { return this.merchantNumber; }
	public String getAccountNumber() { return this.accountNumber; }
	public String getBatchNumber() { return this.batchNumber; }
	public String getPaymentSystemName() { return this.paymentSystemName; }
	public boolean getCloseAllowed() { return this.closeAllowed; }
	public boolean getPurgeAllowed() { return this.purgeAllowed; }
	public boolean getForceAllowed() { return this.forceAllowed; }
	public Timestamp getTimeCreated() { return this.timeCreated; }
	public Timestamp getTimeClosed() { return this.timeClosed; }
	public Timestamp getTimeModified() { return this.timeModified; }
	public int getCurrentState() { return this.currentState; }
	public short getBatchStatus() { return this.batchStatus; }
	public CassetteBatch getCassetteBatch() { return this.cassetteBatch; }

	/**
	* getter method for the account of this batch.
	* @return AccountAdmin - the account of this Batch.
	*/
	public AccountAdmin getAccount() { return this.account; }

	/**
	* getter method for the key of this batch.
	* @return BatchKey - the key representing the Batch.
	*/
	public BatchKey getBatchKey()
	{
		// Built from the same pair that keys the ETBATCH row.
		return new BatchKey(this.merchantNumber, this.batchNumber);
	}
	/**
	 * Return the Merchant Name.
	 * @return String - the merchant name.
	 */
	public String getMerchantName(){ return merchantNumber; }

	// cassette payment processing stuff
	protected CassetteBatch     cassetteBatch = null;
	
	public Cassette cassette()
		{
		Cassette returnCassette = null;
		// Returns null when no cassette batch is attached.
		if (this.cassetteBatch != null)
			returnCassette = this.cassetteBatch.cassette();
		return returnCassette;
		}

  	// indexing stuff for lock aging queue supported by reader/writer monitor
	protected ReaderWriterMonitor readerWriterMonitor = null;
	public ReaderWriterMonitor getReaderWriterMonitor() { return readerWriterMonitor; }
}
