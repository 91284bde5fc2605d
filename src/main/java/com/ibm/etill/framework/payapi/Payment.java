/*
 * Stores one payment of an order as a row of the ETPAYMENT table and rebuilds payments from that
 * table. Each row holds the payment's own values plus copies of several values from its containing
 * order. createRecord, updateRecord and deleteRecord run their own statement first, then pass the
 * same connection to the attached cassette transaction, so a cassette transaction must be attached
 * beforehand through createCassettePayment or resurrectCassettePayment. restoreRecord and
 * retrievePayments read rows back through populatePayment and then resurrect the cassette payment.
 * The approval time and authorization expiry are written both as timestamp columns and as one
 * tab-separated text in GROWTH3, and only GROWTH3 is read back.
 */
package com.ibm.etill.framework.payapi;

import com.ibm.etill.framework.admin.AccountAdmin;
import com.ibm.etill.framework.admin.FrameworkAccountAdmin;
import com.ibm.etill.framework.archive.ETillArchive;
import com.ibm.etill.framework.log.ETillFrameworkException;
import com.ibm.etill.framework.log.ErrorLog;
import com.ibm.etill.framework.log.Trace;
import com.ibm.etill.framework.supervisor.FrameworkSupervisor;
import com.ibm.etill.framework.xdm.PSServerPaymentConstants;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Order link, transaction number, amount, state, reference number and batch number come from
 * Transaction; only the deposit amount and the two approval times are kept in this class.
 */
public final class Payment extends Transaction implements PSServerPaymentConstants {

	private static String Copyright() {
		return   " Licensed Materials - Property of Acme Vendor "
				+"(c) Copyright Acme Vendor 1997, 2001.  All Rights Reserved. "
				+"  US Government Users Restricted Rights - Use, duplication or "
				+" disclosure restricted by GSA ADP Schedule Contract with Acme Vendor.";
	}

      /**
       * Deposited amount held as a plain int; it is written to DEPOSITAMOUNT on create and update
       * and set to zero by resetPayment.
       */
      public int depositAmount=0;

	/** The SQL code to create this record in the Payment table */
	private static final String table="ETPAYMENT";
	/**
	 * The 24 columns and 24 placeholders fix the binding order used in createRecord, so a new
	 * column needs a placeholder and a bind at the matching position; the owner prefix is read
	 * once, when the class loads.
	 */
	private static String sqlCreate = new StringBuffer("INSERT INTO ")
								.append(ETillArchive.geteTillDatabaseOwner())
								.append(".")
								.append(getTable())
								.append("(")
								.append("MERCHANTNAME").append(",")
								.append("ORDERNUMBER").append(",")
								.append("PAYMENTNUMBER").append(",")
								.append("BATCHNUMBER").append(",") 
								.append("TIMECREATED").append(",")
								.append("TIMEMODIFIED").append(",")
								.append("AMOUNT").append(",")
								.append("DEPOSITAMOUNT").append(",")
								.append("REFERENCENUMBER").append(",")
								.append("CURRENTSTATE").append(",")
								.append("ORDERTIMECREATED").append(",")
								.append("ORDERTIMEMODIFIED").append(",")
								.append("CURRENCY").append(",")
								.append("AMOUNTEXP10").append(",")
								.append("PAYMENTTYPE").append(",")
								.append("ORDERAMOUNT").append(",")
								.append("UNAPPROVEDAMOUNT").append(",")
								.append("ACCOUNTNUMBER").append(",")
								.append("BRANDID").append(",")
								.append("ORDERSTATE").append(",")
								.append("APPROVESALLOWED").append(",")
								.append("GROWTH3").append(",")
			       					.append("APPROVETIME").append(",")
			       					.append("AUTHEXPIRY")
								.append(") ")
								.append("VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)")
								.toString();

		/** The SQL code to update this payment record in the Payment table */
	private static String sqlUpdate = new StringBuffer("UPDATE ")
					.append(ETillArchive.geteTillDatabaseOwner())
					.append(".")
					.append(getTable())
					.append(" SET ")
					.append("AMOUNT").append("=?,")
					.append("DEPOSITAMOUNT").append("=?,")
					.append("REFERENCENUMBER").append("=?,")
					.append("BATCHNUMBER").append("=?,")
					.append("TIMEMODIFIED").append("=?,")
					.append("CURRENTSTATE").append("=?,")
					.append("ORDERTIMEMODIFIED").append("= ?,")
					.append("UNAPPROVEDAMOUNT").append("= ?,")
					.append("ORDERSTATE").append("= ?,")
					.append("GROWTH3").append("= ?,")
					.append("APPROVETIME").append("= ?,")
					.append("AUTHEXPIRY").append("= ?,")
					.append("APPROVESALLOWED").append("= ?")
				.append(" WHERE ")
					.append("MERCHANTNAME").append(" = ?")
					.append(" AND ")
					.append("ORDERNUMBER").append(" = ?")
					.append(" AND ")
					.append("PAYMENTNUMBER").append("= ?")
				.toString();

	/** The SQL code to delete this payment record from the Payment table */
	private static String sqlDelete = new StringBuffer("DELETE FROM ")
					.append(ETillArchive.geteTillDatabaseOwner())
					.append(".")
					.append(getTable())
					.append(" WHERE ")
					.append("MERCHANTNAME").append(" = ?")
					.append(" AND ")
					.append("ORDERNUMBER").append(" = ?")
					.append(" AND ")
					.append("PAYMENTNUMBER").append("= ?")
				.toString();

	/** Construct a payment and initialize member variables.
	 *
	 * @param order  the containing order
	 * @param paymentNumber  the payment number
	 **/
	public Payment(Order order, String paymentNumber){
		// Only links the payment to its order and payment number; no database access happens here,
		// so the fields keep their defaults until populatePayment or a setter fills them.
		super((FrameworkOrder)order, paymentNumber); 
		if (Trace.isAnyoneTracing()) Trace.traceFunctionEntry("MPF", "Payment.Payment");  
		if (Trace.isAnyoneTracing()) Trace.traceFunctionExit("MPF", "Payment.Payment");  
	}

	/**
	 * Returns the payment to a non-new state with zero amounts and no reference number, and resets
	 * the attached cassette transaction too; batch number and both approval times are left
	 * unchanged.
	 */
	public void resetPayment() {
		if (Trace.isAnyoneTracing()) Trace.traceFunctionEntry("MPF", "Payment.resetPayment");
		setCurrentState(0);
		setNewTransaction(false);
		setAmount(0);
		depositAmount=0;
		referenceNumber=null;
		getCassetteTransaction().resetTransaction();
		if (Trace.isAnyoneTracing()) Trace.traceFunctionExit("MPF", "Payment.resetPayment");
	}

	/**
	 * The supervisor builds the cassette-specific payment from the protocol data, and the result
	 * replaces any cassette transaction already attached.
	 */
	public void createCassettePayment(ParameterTable protocolData) throws ETillAbortOperation {
		if (Trace.isAnyoneTracing()) Trace.traceFunctionEntry("MPF", "Payment.createCassettePayment");

		//create a cassette payment and assign its reference to the cassetteTransaction
		this.setCassetteTransaction(FrameworkSupervisor.createCassettePayment(this, protocolData));

		if (Trace.isAnyoneTracing()) Trace.traceFunctionExit("MPF", "Payment.createCassettePayment");
	}

	/**
	 * Called after a row has been read into this payment, so the supervisor can rebuild the
	 * cassette payment from the populated values.
	 */
	public void resurrectCassettePayment() throws ETillAbortOperation {
		if (Trace.isAnyoneTracing()) Trace.traceFunctionEntry("MPF", "Payment.resurrectCassettePayment");

		//resurrect the cassette payment and assign its reference to the cassetteTransaction
		this.setCassetteTransaction(FrameworkSupervisor.resurrectCassettePayment(this));

		if (Trace.isAnyoneTracing()) Trace.traceFunctionExit("MPF", "Payment.resurrectCassettePayment");
	}

	/** Writes contents of the Payment object to the  payment table
	 * @param conn - database connection
	 * @throws ETillAbortOperation
	 */
	public void createRecord(Connection conn) throws ETillAbortOperation {
		if (Trace.isAnyoneTracing()) Trace.traceFunctionEntry("MPF", "Payment.createRecord");
		try {

			PreparedStatement pstmt = conn.prepareStatement(sqlCreate);
			//get the CURRENT timestamp in milli secs
			long timeStampCreated = System.currentTimeMillis();
			// Created and modified times share one captured instant, so TIMECREATED and
			// TIMEMODIFIED match exactly on a new row.
			setTimeStampCreated(timeStampCreated);
			setTimeStampModified(timeStampCreated);
			// An approval time still at zero defaults to the creation time, so the new row is not
			// written with a zero approval time.
			if (getApproveTime() == 0L)
				setApproveTime(timeStampCreated);

			pstmt.clearParameters();

			// now bind parameters in order
			int index = 1; // JDBC bind variables count from 1, not 0

			// first the payment values
			pstmt.setString(index++, getMerchantName());
			pstmt.setString(index++, getOrderNumber());
			pstmt.setString(index++, getTransactionNumber());
			// Nullable columns get an explicit typed NULL so the placeholder position still
			// advances by one and later binds stay aligned.
			if (getBatchNumber() != null)
				pstmt.setString(index++, getBatchNumber());
			else 
				pstmt.setNull(index++, Types.VARCHAR);
			pstmt.setTimestamp(index++, FrameworkSupervisor.getTimestamp(timeStampCreated));
			pstmt.setTimestamp(index++, FrameworkSupervisor.getTimestamp(timeStampCreated));
			pstmt.setInt(index++, getAmount());
			pstmt.setInt(index++, depositAmount);
			if (referenceNumber != null){
				pstmt.setString(index++, referenceNumber);
			} else {
				pstmt.setNull(index++, Types.VARCHAR);
			}
			pstmt.setInt(index++, getCurrentState());

			// now the corresponding order values
			// timestampCreated
			ETillArchive.addTimestamp(new Timestamp(getOrder().getTimestampCreated()), 
					pstmt, index++);
			// timestampModified
			ETillArchive.addTimestamp(new Timestamp(getOrder().getTimestampModified()), 
					pstmt, index++);
			// currency
			pstmt.setShort(index++, getOrder().getAmount().getCurrency());
			// amountExp10
			pstmt.setInt(index++, getOrder().getAmount().getAmountExp10());
			// paymentSystemName
			ETillArchive.addString(getOrder().getPaymentSystemName(), 
					pstmt, index++);
			// amount
			pstmt.setInt(index++, getOrder().getAmount().getAmount());
			// unapprovedAmount
			pstmt.setInt(index++, getOrder().getUnapprovedAmount());
			// accountNumber
			ETillArchive.addString(getOrder().getAccountNumber(), 
					pstmt, index++);
			// brandID
			ETillArchive.addString(getOrder().getCardholderID(), 
					pstmt, index++);
			// currentState
			pstmt.setInt(index++, getOrder().getCurrentState());
			// approvesAllow
			ETillArchive.addBoolean(getOrder().getApprovesAllowed(), pstmt, 
					index++);

			// record approval and expiry timestamps
			pstmt.setString(index++, FrameworkSupervisor.getTimestamp(getApproveTime()).toString()
// use TAB as delimiter character
					+ ((getAuthorizationExpiry() > 0) ? "	" + FrameworkSupervisor.getTimestamp(getAuthorizationExpiry()).toString() : ""));

			// GROWTH3, bound just above, is the approval time in Timestamp.toString form, followed
			// by a tab and the expiry only when the expiry is above zero; APPROVETIME repeats the
			// approval time as a real timestamp and AUTHEXPIRY is NULL when no expiry is set.
			pstmt.setTimestamp(index++, FrameworkSupervisor.getTimestamp(getApproveTime())); // approve timestamp
			ETillArchive.addTimestamp(((getAuthorizationExpiry() > 0) ? 
					FrameworkSupervisor.getTimestamp(getAuthorizationExpiry()) : null),
							pstmt, index++);

			// Tracing is checked first so the SQL and toString concatenation costs nothing when no
			// one traces.
			if (Trace.isAnyoneTracing()) Trace.traceDebug("MPF", "Payment createRecord():" + sqlCreate + SEPARATOR + toString());
			if (Trace.isAnyoneTracing()) Trace.traceDatabaseWrite("MPF", sqlCreate);

			// The payment row is inserted before the cassette record on the same connection; a
			// failed insert jumps to the catch, so the cassette record is not written.
			pstmt.executeUpdate();
			pstmt.close();
			getCassetteTransaction().createRecord(conn);
		}    
		catch( SQLException e ) {
			// Any SQL failure, from preparing to executing, is logged with order and merchant and
			// turned into an abort with codes 14 and 0; the exit trace is skipped on that path.
			ErrorLog.logError("PMFramework", "0202", e, getOrderNumber(), getMerchantName(), e.toString());
			// call abort processing
			throw new ETillAbortOperation((short) 14, (short) 0);
		}
		if (Trace.isAnyoneTracing()) Trace.traceFunctionExit("MPF", "Payment.createRecord");
	}


	/** Updates the record of the Payment object in the payment table
	 * @param conn - database connection
	 * @throws ETillAbortOperation
	 */
	public void updateRecord(Connection conn) throws ETillAbortOperation {

		if (Trace.isAnyoneTracing()) Trace.traceFunctionEntry("MPF", "Payment.updateRecord");
		
		try{
			PreparedStatement pstmt = conn.prepareStatement(sqlUpdate);
			// get the current timestamp in milliseconds
			long timeStampModified = System.currentTimeMillis();
			// Only the modified time changes on update; TIMECREATED and the order creation values
			// are not in the SET list and keep what createRecord wrote.
			setTimeStampModified(timeStampModified);

			pstmt.clearParameters();

			// bind parameters in order
			int index = 1; // JDBC bind variables start counting with 1, not 0
			// Binds follow the SET column order of sqlUpdate and then the three key columns; this
			// order differs from createRecord, where batch number comes before reference number,
			// so each method must keep its own sequence.
			pstmt.setInt(index++, getAmount());
			pstmt.setInt(index++, depositAmount);
			if (referenceNumber != null) {
				pstmt.setString(index++, referenceNumber);
			} else {
				pstmt.setNull(index++, Types.VARCHAR);
			}
			if (getBatchNumber() != null)
				pstmt.setString(index++, getBatchNumber());
			else 
				pstmt.setNull(index++, Types.VARCHAR);
			// timestampModified
			pstmt.setTimestamp(index++, FrameworkSupervisor.getTimestamp(timeStampModified));
			// current state
			pstmt.setInt(index++, getCurrentState());
			// more values: corresponding order values
			ETillArchive.addTimestamp(new Timestamp(getOrder().getTimestampModified()), 
					pstmt, index++);
			// Order unapproved amount and order state are copied again on every update, keeping
			// the row's order columns in step with the order.
			pstmt.setInt(index++, getOrder().getUnapprovedAmount());
			pstmt.setInt(index++, getOrder().getCurrentState());

			// record approval and expiry timestamps
			pstmt.setString(index++, FrameworkSupervisor.getTimestamp(getApproveTime()).toString()
// use TAB as delimiter character
					+ ((getAuthorizationExpiry() > 0) ? "	" + FrameworkSupervisor.getTimestamp(getAuthorizationExpiry()).toString() : ""));

			// Same approval and expiry values as in createRecord; an expiry of zero or less writes
			// NULL to AUTHEXPIRY.
			pstmt.setTimestamp(index++, FrameworkSupervisor.getTimestamp(getApproveTime())); // approve timestamp
			ETillArchive.addTimestamp(((getAuthorizationExpiry() > 0) ? 
					FrameworkSupervisor.getTimestamp(getAuthorizationExpiry()) : null),
							pstmt, index++);

			// approves allowed
			ETillArchive.addBoolean(getOrder().getApprovesAllowed(), pstmt, 
					index++);

			// WHERE fields
			pstmt.setString(index++, getMerchantName());
			// Merchant, order number and payment number together select the row; if none matches,
			// executeUpdate changes nothing and its count is not checked, so no error is raised.
			pstmt.setString(index++, getOrderNumber());
			pstmt.setString(index++, getTransactionNumber());

			if (Trace.isAnyoneTracing()) Trace.traceObjectState("MPF", Trace.OBJ_PAYMENT, Integer.parseInt(getTransactionNumber()), 
					"MerchantName " + getMerchantName() + ", Order " + getOrderNumber() + ", Payment " + getTransactionNumber() + ": currentstate " + Integer.toString(getCurrentState()));


			if (Trace.isAnyoneTracing()) Trace.traceDatabaseWrite("MPF", sqlUpdate);
			if (Trace.isAnyoneTracing()) Trace.traceDebug("MPF", "Payment updateRecord():" + sqlUpdate + SEPARATOR + toString());
			
			// The payment row is updated first, then the cassette transaction writes its own
			// record on the same connection.
			pstmt.executeUpdate();
			pstmt.close();
			// write out the cassette's overridden updateRecord()
			getCassetteTransaction().updateRecord(conn);
		}
		catch( SQLException e ) {
			ErrorLog.logError("PMFramework", "0203", e, getOrderNumber(), getMerchantName(), e.toString());
			// call abort processing
			throw new ETillAbortOperation((short) 14, (short) 0);
		}
		if (Trace.isAnyoneTracing()) Trace.traceFunctionExit("MPF", "Payment.updateRecord");
	}




	/** Deletes the specified payment from the  table
	 *
	 * @throws ETillAbortOperation
	 */
	public void deleteRecord(Connection conn) throws ETillAbortOperation
	{
		if (Trace.isAnyoneTracing()) Trace.traceFunctionEntry("MPF", "Payment.deleteRecord");
		
		try {
			PreparedStatement pstmt = conn.prepareStatement(sqlDelete);

			pstmt.clearParameters();

			// Deletion uses the same three-column key as the update, bound directly at positions 1
			// to 3.
			pstmt.setString(1, getMerchantName());
			pstmt.setString(2, getOrderNumber());
			pstmt.setString(3, getTransactionNumber());

			if (Trace.isAnyoneTracing()) Trace.traceDebug("MPF", "Payment deleteRecord():" + sqlDelete + SEPARATOR + toString());
			if (Trace.isAnyoneTracing()) Trace.traceDatabaseWrite("MPF", sqlDelete);

			pstmt.executeUpdate();
			pstmt.close();
			// The cassette record is removed after the payment row, on the same connection.
			getCassetteTransaction().deleteRecord(conn);
		}
		catch( SQLException e ) {
			ErrorLog.logError("PMFramework", "0203", e, getOrderNumber(), getMerchantName(), e.toString());
			// call abort processing
			throw new ETillAbortOperation((short) 14, (short) 0);
		}
		if (Trace.isAnyoneTracing()) Trace.traceFunctionExit("MPF", "Payment.deleteRecord");
	}

	/** Restores the specified payment from the  table
	 *
	 * @throws ETillFrameworkException
	 */
	public void restoreRecord() throws ETillAbortOperation
	{
		// The key values are inlined into the SQL as quoted literals, so each single quote is
		// doubled, e.g. an order number O'1 becomes 'O''1'; String.valueOf turns a null value into
		// the text null.
		if (Trace.isAnyoneTracing()) Trace.traceFunctionEntry("MPF", "Payment.restoreRecord");

		// the query; embedded quotes are doubled so values stay inside their literals
		String sqlQuery =
			new StringBuffer("SELECT * FROM ")
		.append(ETillArchive.geteTillDatabaseOwner())
		.append(".")
		.append(getTable())
		.append(" WHERE ")
		.append("MERCHANTNAME")
		.append("=")
		.append("'")
		.append(String.valueOf(getMerchantName()).replace("'", "''"))
		.append("'")
		.append(" AND ")
		.append("ORDERNUMBER")
		.append("=")
		.append("'")
		.append(String.valueOf(getOrderNumber()).replace("'", "''"))
		.append("'")
		.append(" AND ")
		.append("PAYMENTNUMBER")
		.append("=")
		.append("'")
		.append(String.valueOf(getTransactionNumber()).replace("'", "''"))
		.append("'")
		.toString();

		ETillArchive ea = new ETillArchive();
		try {
			ResultSet rs;
			rs = ea.beginQuery(sqlQuery);

			// Only the first matching row is used; with no row the payment keeps its current
			// fields and no cassette payment is resurrected, without any error.
			if (rs.next()) {
				populatePayment(rs);
				resurrectCassettePayment();
			}
			} catch ( SQLException  e ) {
			// SQL errors are logged and rethrown as ETillFrameworkException; the exit trace is
			// skipped.
			ErrorLog.logError("PMFramework", "0204", e, getOrderNumber(), getMerchantName(), e.toString());
			throw new ETillFrameworkException();
		} finally {
			// endQuery runs whether reading succeeded or failed, and a failure there raises
			// ETillFrameworkException, which replaces any exception already in flight.
			try {
				ea.endQuery();
			} catch (Exception e) {
				ErrorLog.logError("PMFramework", "0204", e, getOrderNumber(), getMerchantName(), e.toString());
				throw new ETillFrameworkException();
			}
		}
		if (Trace.isAnyoneTracing()) Trace.traceFunctionExit("MPF", "Payment.restoreRecord");
	}

	/**
	 * @param currentOrder
	 * @param collection
	 * @throws ETillAbortOperation
	 */
	public static void retrievePayments(Order currentOrder, Hashtable collection) throws ETillAbortOperation {
		// Loads every payment row of the order into collection keyed by payment number; put
		// replaces an entry with the same number and leaves other entries already in collection in
		// place.
		if (Trace.isAnyoneTracing()) Trace.traceFunctionEntry("MPF", "Payment.retrievePayments");

// the query; embedded quotes are doubled so values stay inside their literals
		String sqlQuery =
			new StringBuffer("SELECT * FROM ")
		.append(ETillArchive.geteTillDatabaseOwner())
		.append(".")
		.append(getTable())
		.append(" WHERE ")
		.append("MERCHANTNAME")
		.append("=")
		.append("'")
		.append(String.valueOf(currentOrder.getMerchantName()).replace("'", "''"))
		.append("'")
		.append(" AND ")
		.append("ORDERNUMBER")
		.append("=")
		.append("'")
		.append(String.valueOf(currentOrder.getOrderNumber()).replace("'", "''"))
		.append("'")
		.toString();

		String currentTransactionNumber;

		Vector vPayments = new Vector();
		ETillArchive ea = new ETillArchive();
		try {
			ResultSet rs;
			rs = ea.beginQuery(sqlQuery);

			// Each row becomes a new Payment bound to currentOrder, filled from the row and given
			// its cassette payment before being stored; an exception from resurrection ends the
			// loop, leaving the payments stored so far in collection.
			while (rs.next()) {
				Payment payment;
				currentTransactionNumber = rs.getString("PAYMENTNUMBER");
				payment = new Payment(currentOrder, currentTransactionNumber);
				payment.populatePayment(rs);
				// resurrect the cassette payment object
				payment.resurrectCassettePayment();
				collection.put(currentTransactionNumber, payment);
			}

		} catch ( SQLException  e ) {
			ErrorLog.logError("PMFramework", "0204", e, currentOrder.getOrderNumber(), currentOrder.getMerchantName(), e.toString());
			throw new ETillFrameworkException();
		} finally {
			try {
				ea.endQuery();
			} catch (Exception e) {
				ErrorLog.logError("PMFramework", "0204", e, currentOrder.getOrderNumber(), currentOrder.getMerchantName(), e.toString());
				throw new ETillFrameworkException();
			}
		}
		if (Trace.isAnyoneTracing()) Trace.traceFunctionExit("MPF", "Payment.retrievePayments");
	}

	/**
	 * @param rs
	 * @throws SQLException
	 */
	private void populatePayment(ResultSet rs) throws SQLException {
		// Reads the current row's payment columns into this payment; the copied order columns are
		// not read back, and a null timestamp leaves the existing time unchanged.
		Timestamp ts;
		
		ts = rs.getTimestamp("TIMECREATED");  
		if (ts != null) setTimeStampCreated(ts.getTime());
		
		ts = rs.getTimestamp("TIMEMODIFIED"); 
		if (ts != null) setTimeStampModified(ts.getTime());
		
		setAmount(rs.getInt("AMOUNT"));
		depositAmount=rs.getInt("DEPOSITAMOUNT");
		setReferenceNumber(rs.getString("REFERENCENUMBER"));
		setCurrentState(rs.getInt("CURRENTSTATE"));
		setBatchNumber(rs.getString("BATCHNUMBER"));
		// tab-separated approval time and authorization expiry timestamps
		String s = rs.getString("GROWTH3");
		// GROWTH3 holds the approval time and an optional expiry separated by a tab, as written by
		// createRecord and updateRecord; the APPROVETIME and AUTHEXPIRY columns are not read.
		if (s != null) {
			// The delimiter literal is a tab character, matching the text the writers build.
			java.util.StringTokenizer st = new java.util.StringTokenizer(s, "	");
			if (st.hasMoreTokens()) {
				// An unparsable approval token resets approveTime to zero, while an unparsable or
				// missing expiry token leaves approvalExpiry as it was.
				try {
					ts = Timestamp.valueOf(st.nextToken());
					if (ts != null) approveTime = ts.getTime();
				} catch (IllegalArgumentException e) {
					approveTime = 0;
				}; 
				if (st.hasMoreTokens()) {
					try {
						ts = Timestamp.valueOf(st.nextToken());
						if (ts != null) approvalExpiry = ts.getTime();
					} catch (IllegalArgumentException e) {
					}
				}
			}
		} 
	}

	private static String getTable() {
		return table;
	}
	
	public int getDepositAmount(){
		return depositAmount;
	}
	
	public void setDepositAmount(int depositAmount){
		this.depositAmount=depositAmount;
	}

// approval time and authorization expiry time
	private long approvalExpiry = 0;
	/**
	 * Both times are epoch milliseconds; zero means unset, and an expiry of zero or less is
	 * written as NULL to AUTHEXPIRY.
	 */
	private long approveTime = 0;
	public long getApproveTime() {
		return approveTime;
	}
	public long getAuthorizationExpiry() {
		return approvalExpiry;
	}
	public void setApproveTime(long time) {
		approveTime = time;
	}
	/**
	 * Sets the approval time and, unless doNotSetExpiration is true, derives the expiry from the
	 * approval expiration of the account found by payment system name, merchant number and account
	 * number.
	 */
	public void setApproveTime(long time, boolean doNotSetExpiration) {
		setApproveTime(time);
		if (!doNotSetExpiration) {
			// now set authorization expiration
			Order order = getOrder();
			FrameworkAccountAdmin account = FrameworkAccountAdmin.obtainObject(order.getPaymentSystemName(),
					order.getMerchantNumber(),
					order.getAccountNumber());
			long acctExpireTime = account.getApprovalExpiration();
			// A setting of zero or less sets no expiry and leaves any earlier expiry in place.
			if (acctExpireTime > 0) {
				// The setting counts minutes or days depending on AccountAdmin: e.g. 30 gives 30 ×
				// 60 × 1000 = 1,800,000 ms in minute mode, and that times 1440 gives 2,592,000,000
				// ms, thirty days, in day mode.
				long delay = acctExpireTime * 60 * 1000;   // 1 min (x 1000 msec)
				if (!AccountAdmin.isApprovalExpiryInMins())
					delay = delay * 24 * 60; // each day holds 24x60 minutes
				// The expiry is measured from the given approval time, not from the current clock.
				setAuthorizationExpiry(delay + time);
			}
		}
	}
	public void setAuthorizationExpiry(long time) {
		approvalExpiry = time;
	}
}
