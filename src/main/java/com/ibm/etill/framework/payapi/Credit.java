/*
 * Persists one credit transaction of an order to the ETCREDIT table and rebuilds credits from it.
 * Each row is keyed by merchant name, order number and credit number. It also carries copies of
 * order-level data such as timestamps, currency, amounts and order state. Create, update and
 * delete first write the framework row, then pass the same connection to the attached cassette
 * transaction, so both records go through the caller's connection. Restoring runs the other way: a
 * row fills this object's fields, then the supervisor resurrects the cassette credit. SQL failures
 * are logged and become abort or framework exceptions.
 */
package com.ibm.etill.framework.payapi;

import com.ibm.etill.framework.archive.ETillArchive;
import com.ibm.etill.framework.log.ETillFrameworkException;
import com.ibm.etill.framework.log.ErrorLog;
import com.ibm.etill.framework.log.Trace;
import com.ibm.etill.framework.supervisor.FrameworkSupervisor;
import com.ibm.etill.framework.xdm.PSServerCreditConstants;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Hashtable;
import java.util.Vector;

public final class Credit extends Transaction
							implements PSServerCreditConstants
{

	private static String Copyright()
	{
		return " Licensed Materials - Property of Example Vendor (c) Copyright Example Vendor " +
		       "1997, 2001.  All Rights Reserved." +
		       "   " +
		       "US Government Users Restricted Rights - Use, duplication or " +
		       " disclosure restricted by GSA ADP Schedule Contract with " +
		       "Example Vendor.";
	}


	// Name of Credit table
	private static String table = "ETCREDIT";

	/**
	 * Built once at class load, so the database owner is read only then. The field table is
	 * declared above, so it is already set when getTable runs during static initialization. The 20
	 * column names must match the 20 placeholders and the order in which createRecord binds them.
	 */
	private static String sqlCreate = new StringBuffer("INSERT INTO ")
				.append(ETillArchive.geteTillDatabaseOwner())
				.append(".")
				.append(getTable())
				.append(" ( ")
				.append("MERCHANTNAME")
				.append(",")
				.append("ORDERNUMBER")
				.append(",")
				.append("CREDITNUMBER")
				.append(",")
				.append("BATCHNUMBER")
				.append(",")
				.append("TIMECREATED")
				.append(",")
				.append("TIMEMODIFIED")
				.append(",")
				.append("AMOUNT")
				.append(",")
				.append("REFERENCENUMBER")
				.append(",")
				.append("CURRENTSTATE")
				.append(",")
				.append("ORDERTIMECREATED")
				.append(",")
				.append("ORDERTIMEMODIFIED")
				.append(",")
				.append("CURRENCY")
				.append(",")
				.append("AMOUNTEXP10")
				.append(",")
				.append("PAYMENTTYPE")
				.append(",")
				.append("ORDERAMOUNT")
				.append(",")
				.append("UNAPPROVEDAMOUNT")
				.append(",")
				.append("ACCOUNTNUMBER")
				.append(",")
				.append("BRANDID")
				.append(",")
 				.append("ORDERSTATE")
				.append(",")
 				.append("APPROVESALLOWED")
				.append(") ")
				.append("VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)")
				.toString();

	/**
	 * Nine SET columns come first, then the three key columns of the WHERE clause, and
	 * updateRecord binds in exactly that order. Columns absent from SET, such as creation time,
	 * currency, exponent and account data, keep the values written at creation.
	 */
	private static String sqlUpdate = new StringBuffer("UPDATE ")
				.append(ETillArchive.geteTillDatabaseOwner())
				.append(".")
				.append(getTable())
				.append(" SET ")
				.append("AMOUNT")
				.append("=?,")
				.append("REFERENCENUMBER")
				.append("=?,")
				.append("BATCHNUMBER")
				.append("=?,")
				.append("TIMEMODIFIED")
				.append("=?,")
				.append("CURRENTSTATE")
				.append("=?,")
				.append("ORDERTIMEMODIFIED")
				.append("= ?,")
				.append("UNAPPROVEDAMOUNT")
				.append("= ?,")
				.append("ORDERSTATE")
				.append("= ?,")
				.append("APPROVESALLOWED")
				.append("= ? ")
				.append(" WHERE ")
				.append("MERCHANTNAME")
				.append(" = ? AND ")
				.append("ORDERNUMBER")
				.append(" = ? AND ")
				.append("CREDITNUMBER")
				.append("= ?")
				.toString();

	/**
	 * Deletes by the same three-part key that the update uses.
	 */
	private static String sqlDelete = new StringBuffer("DELETE FROM ")
				.append(ETillArchive.geteTillDatabaseOwner())
				.append(".")
				.append(getTable())
				.append(" WHERE ")
				.append("MERCHANTNAME")
				.append(" = ? AND ")
				.append("ORDERNUMBER")
				.append(" = ? AND ")
				.append("CREDITNUMBER")
				.append("= ?")
				.toString();

	public Credit(Order order, String creditNumber)
	{
		// The order must be a FrameworkOrder at run time, or this cast throws ClassCastException.
		super((FrameworkOrder)order, creditNumber);
		if (Trace.isAnyoneTracing())
			Trace.traceFunctionEntry("MPF", "Credit.Credit");

		if (Trace.isAnyoneTracing())
			Trace.traceFunctionExit("MPF", "Credit.Credit");
	}

	/**
	 * Returns the credit to state 0, with zero amount and no reference number, and marks it as not
	 * new. The last step calls the attached cassette transaction, so one must already be set.
	 */
	public void resetCredit()
	{
		if (Trace.isAnyoneTracing()){
			Trace.traceFunctionEntry("MPF", "Credit.resetCredit");
		}
		super.setCurrentState(0);
		super.setNewTransaction(false);
		super.setAmount(0);
		super.referenceNumber = null;
		super.getCassetteTransaction().resetTransaction();

		if (Trace.isAnyoneTracing())
			Trace.traceFunctionExit("MPF", "Credit.resetCredit");
	}

	/**
	 * The supervisor builds the cassette credit from protocol data, and it becomes the attached
	 * transaction. The record methods and resetCredit all call into that object, so this method or
	 * resurrectCassetteCredit must run before them.
	 */
	public void createCassetteCredit(ParameterTable protocolData) throws ETillAbortOperation
	{
		if (Trace.isAnyoneTracing())
			Trace.traceFunctionEntry("MPF", "Credit.createCassetteCredit");

		super.setCassetteTransaction(FrameworkSupervisor.createCassetteCredit(this,
																							protocolData));
		if (Trace.isAnyoneTracing())
			Trace.traceFunctionExit("MPF", "Credit.createCassetteCredit");
	}

	public void resurrectCassetteCredit() throws ETillAbortOperation
	{
		if (Trace.isAnyoneTracing())
			Trace.traceFunctionEntry("MPF", "Credit.resurrectCassetteCredit");

		// Rebuilds the cassette credit from this object instead of from protocol data.
		// restoreRecord and retrieveCredits call it only after populateCredit has filled the
		// fields.
		super.setCassetteTransaction(FrameworkSupervisor.resurrectCassetteCredit(this));
		if (Trace.isAnyoneTracing())
			Trace.traceFunctionExit("MPF", "Credit.resurrectCassetteCredit");
	}

	/**************************************************************************
	 * Creates this Credit's database representation
	 *
	 * @param conn database connection to be used for the sql statement
	 *
	 * @exception ETillAbortOperation an error occurred which should abort the current command
	 **************************************************************************
	 */
	public void createRecord(Connection conn) throws ETillAbortOperation
	{
		if (Trace.isAnyoneTracing())
			Trace.traceFunctionEntry("MPF", "Credit.createRecord");

		try
		{
			PreparedStatement pstmt = conn.prepareStatement(Credit.sqlCreate);

			// One clock reading sets both created and modified time, in the object and in the row,
			// so a new credit starts with equal timestamps.
			long timeStampCreated = System.currentTimeMillis();
			super.setTimeStampCreated(timeStampCreated);
			super.setTimeStampModified(timeStampCreated);

			pstmt.clearParameters();
			// JDBC parameters are 1-based, and index++ ties the binding order to the column order
			// of sqlCreate.
			int index = 1;      // because it starts with 1
			pstmt.setString(index++,super.getMerchantName() );
			pstmt.setString(index++, super.getOrderNumber());
			pstmt.setString(index++,super.getTransactionNumber());
			// Batch number and reference number may be null. setNull with VARCHAR still fills the
			// placeholder, so every later position stays aligned.
			if (super.getBatchNumber() != null)
				pstmt.setString(index++,super.getBatchNumber());
			else
				pstmt.setNull(index++, java.sql.Types.VARCHAR);

			pstmt.setTimestamp(index++, FrameworkSupervisor.getTimestamp(timeStampCreated));
			pstmt.setTimestamp(index++, FrameworkSupervisor.getTimestamp(timeStampCreated));
			pstmt.setInt(index++, super.getAmount());
			if (super.referenceNumber != null)
				pstmt.setString(index++, super.referenceNumber);
			else
				pstmt.setNull(index++, java.sql.Types.VARCHAR);
			pstmt.setInt(index++, super.getCurrentState());
			// From here on, the parameters copy order-level data into the credit row, matched to
			// columns by position alone.
			ETillArchive.addTimestamp(new Timestamp(super.getOrder().getTimestampCreated()), pstmt, index++);				// ORDERTIMECREATED
			ETillArchive.addTimestamp(new Timestamp(super.getOrder().getTimestampModified()), pstmt, index++);

			pstmt.setShort(index++, super.getOrder().getAmount().getCurrency());
			pstmt.setInt(index++, super.getOrder().getAmount().getAmountExp10());
			ETillArchive.addString(super.getOrder().getPaymentSystemName(), pstmt, index++);
			pstmt.setInt(index++, super.getOrder().getAmount().getAmount());
			pstmt.setInt(index++, super.getOrder().getUnapprovedAmount());
			ETillArchive.addString(super.getOrder().getAccountNumber(), pstmt, index++);
			ETillArchive.addString(super.getOrder().getCardholderID(), pstmt, index++);
			pstmt.setInt(index++, super.getOrder().getCurrentState());
			ETillArchive.addBoolean(super.getOrder().getApprovesAllowed(), pstmt, index++);

			if (Trace.isAnyoneTracing()){
				Trace.traceDebug("MPF",
								"Credit createRecord():" + Credit.sqlCreate + Transaction.SEPARATOR +
								super.toString());
        	}
			if (Trace.isAnyoneTracing()){
				Trace.traceDatabaseWrite("MPF", Credit.sqlCreate);
			}
			// This method neither commits nor rolls back. Whether the framework row stays when the
			// cassette write fails depends on how the caller handles conn.
			pstmt.executeUpdate();

			pstmt.close();

			// save the cassette specific transaction data
			super.getCassetteTransaction().createRecord(conn);
		}
		catch (SQLException e)
		{
			// we will not be able to create the Credit for some reason!
			ErrorLog.logError("PMFramework",
							"0202",
							e,
							super.getOrderNumber(),
							super.getMerchantName(),
							e.toString());
			// A failure in either the framework write or the cassette write is logged, then
			// reported as the same abort with codes 14 and 0.
			throw new ETillAbortOperation((short) 14,
										(short) 0);
		}
		if (Trace.isAnyoneTracing())
			Trace.traceFunctionExit("MPF", "Credit.createRecord");
	}

	/**************************************************************************
	 * Updates a transactions database representation
	 *
	 * @param conn database connection to be used for the sql statement
	 *
	 * @exception ETillAbortOperation an error occurred which should abort the current command
	 **************************************************************************
	 */
	public void updateRecord(Connection conn) throws ETillAbortOperation
	{
		if (Trace.isAnyoneTracing())
			Trace.traceFunctionEntry("MPF", "Credit.updateRecord");

		try
		{
			PreparedStatement pstmt = conn.prepareStatement(Credit.sqlUpdate);

			// Only the modified time is refreshed, because TIMECREATED is not in the update
			// statement.
			long timeStampModified = System.currentTimeMillis();
			super.setTimeStampModified(timeStampModified);

			pstmt.clearParameters();
			int index = 1;
			pstmt.setInt(index++, super.getAmount());
			if (super.referenceNumber != null)
				pstmt.setString(index++, super.referenceNumber);
			else
				pstmt.setNull(index++, java.sql.Types.VARCHAR);
			if (super.getBatchNumber() != null)
				pstmt.setString(index++, super.getBatchNumber());
			else
				pstmt.setNull(index++, java.sql.Types.VARCHAR);
			pstmt.setTimestamp(index++, FrameworkSupervisor.getTimestamp(timeStampModified));
			pstmt.setInt(index++, super.getCurrentState());
			// Order modified time, unapproved amount, order state and the approvals flag are
			// rewritten on every update. This keeps the order copies in the row current.
			ETillArchive.addTimestamp(new Timestamp(super.getOrder().getTimestampModified()), pstmt, index++);

			pstmt.setInt(index++, super.getOrder().getUnapprovedAmount());
			pstmt.setInt(index++, super.getOrder().getCurrentState());
			ETillArchive.addBoolean(super.getOrder().getApprovesAllowed(), pstmt, index++);

			// The key values are bound last because the WHERE clause follows the SET list in
			// sqlUpdate.
			pstmt.setString(index++,super.getMerchantName() );
			pstmt.setString(index++, super.getOrderNumber());
			pstmt.setString(index++,super.getTransactionNumber());

			if (Trace.isAnyoneTracing()){
				Trace.traceDebug("MPF",
								"Credit updateRecord():" + Credit.sqlUpdate + Transaction.SEPARATOR +
								super.toString());
        	}

			if (Trace.isAnyoneTracing()){
				Trace.traceDatabaseWrite("MPF", Credit.sqlUpdate);
			}

			// The returned row count is not checked, so an update that matches no row finishes
			// without error.
			pstmt.executeUpdate();
			pstmt.close();

			// save the cassette specific transaction data
			super.getCassetteTransaction().updateRecord(conn);
		}
		catch (SQLException e)
		{
			// we will not be able to update the Credit for some reason!
			ErrorLog.logError("PMFramework",
							"0203",
							e,
							super.getOrderNumber(),
							super.getMerchantName(),
							e.toString());
			throw new ETillAbortOperation((short) 14,
										(short) 0);
		}
		if (Trace.isAnyoneTracing())
			Trace.traceFunctionExit("MPF", "Credit.updateRecord");

	}

	public void deleteRecord(Connection conn) throws ETillAbortOperation
	{
		if (Trace.isAnyoneTracing())
			Trace.traceFunctionEntry("MPF", "Credit.deleteRecord");

		try
		{
			PreparedStatement pstmt = conn.prepareStatement(Credit.sqlDelete);

			pstmt.clearParameters();
			// Positions 1 to 3 follow the WHERE order of sqlDelete: merchant, order, credit
			// number.
			pstmt.setString(1,super.getMerchantName() );
			pstmt.setString(2, super.getOrderNumber());
			pstmt.setString(3,super.getTransactionNumber());

			if (Trace.isAnyoneTracing()){
				Trace.traceDebug("MPF",
								"Credit deleteRecord():" + Credit.sqlDelete + Transaction.SEPARATOR +
								super.toString());
        	}

			if (Trace.isAnyoneTracing()){
				Trace.traceDatabaseWrite("MPF", Credit.sqlDelete);
			}

			// The framework row is removed first, then the cassette-specific record on the same
			// connection.
			pstmt.executeUpdate();
			pstmt.close();

			// delete the cassette specific transaction data also
			super.getCassetteTransaction().deleteRecord(conn);
		}
		catch (SQLException e)
		{
			// we will not be able to delete the Credit for some reason!
			ErrorLog.logError("PMFramework",
							"0203",
							e,
							super.getOrderNumber(),
							super.getMerchantName(),
							e.toString());
			throw new ETillAbortOperation((short) 14,
										(short) 0);
		}
		if (Trace.isAnyoneTracing())
			Trace.traceFunctionExit("MPF", "Credit.deleteRecord");

	}

	public void restoreRecord() throws ETillAbortOperation
	{
		if (Trace.isAnyoneTracing())
			Trace.traceFunctionEntry("MPF", "Credit.restoreRecord");

		// Unlike the write paths, reads embed values as quoted literals. escapeSql doubles each
		// single quote, so ab'c is written as 'ab''c'.
		String sqlQuery = new StringBuffer("SELECT * FROM ")
			.append(ETillArchive.geteTillDatabaseOwner())
			.append(".")
			.append(getTable())
			.append(" WHERE ")
			.append("MERCHANTNAME")
			.append("=")
			.append("'")
			.append(escapeSql(super.getMerchantName()))
			.append("'")
			.append(" AND ")
			.append("ORDERNUMBER")
			.append("=")
			.append("'")
			.append(escapeSql(super.getOrderNumber()))
			.append("'")
			.append(" AND ")
			.append("CREDITNUMBER")
			.append("=")
			.append("'")
			.append(escapeSql(super.getTransactionNumber()))
			.append("'")
			.toString();

   		ETillArchive ea = new ETillArchive();

   		try
   		{
	   		ResultSet rs = ea.beginQuery(sqlQuery);					// for Credit
			// The three-part key selects at most the first matching row. If none matches, the
			// fields are left as they were, no cassette credit is resurrected, and no error is
			// raised.
			if (rs.next())
	   		{
	   			populateCredit(rs);
				resurrectCassetteCredit();
			}
	   	}
	   	catch (SQLException e)
	   	{
	   		// we will not be able to read the Credit for some reason!
			ErrorLog.logError("PMFramework",
							"0204",
							e,
							super.getOrderNumber(),
							super.getMerchantName(),
							e.toString());
			// Read failures raise the framework exception, not the ETillAbortOperation used on the
			// write paths.
			throw new ETillFrameworkException();
	   	}
	   	finally
	   	{
			try
			{
		   		// endQuery always runs. An exception thrown from this finally block discards any
		   		// exception already propagating from the try block.
		   		ea.endQuery();
			}
			catch (Exception e)
			{
				ErrorLog.logError("PMFramework",
								"0204",
								e,
								super.getOrderNumber(),
								super.getMerchantName(),
								e.toString());
				throw new ETillFrameworkException();
			}
	   	}
		if (Trace.isAnyoneTracing())
			Trace.traceFunctionExit("MPF", "Credit.restoreRecord");

	}

	/**
	 * Loads every credit row of the order into collection, keyed by credit number. Hashtable.put
	 * replaces any existing entry with the same number.
	 */
	public static void retrieveCredits(Order currentOrder, Hashtable collection)
	 								throws ETillAbortOperation
	{
		if (Trace.isAnyoneTracing())
			Trace.traceFunctionEntry("MPF", "Credit.retrieveCredits");

		String sqlQuery = new StringBuffer("SELECT * FROM ")
			.append(ETillArchive.geteTillDatabaseOwner())
			.append(".")
			.append(getTable())
			.append(" WHERE ")
			.append("MERCHANTNAME")
			.append("=")
			.append("'")
			.append(escapeSql(currentOrder.getMerchantName()))
			.append("'")
			.append(" AND ")
			.append("ORDERNUMBER")
			.append("=")
			.append("'")
			.append(escapeSql(currentOrder.getOrderNumber()))
			.append("'")
			.toString();

   		Vector v = new Vector();

   		ETillArchive ea = new ETillArchive();

   		try
   		{
	   		ResultSet rs = ea.beginQuery(sqlQuery);					// for Credit

	   		while (rs.next())
	   		{
				// Each credit is built with its number from the row, then filled and resurrected
				// before it is stored.
				String currentTransactionNumber = rs.getString("CREDITNUMBER"); // must match table
				// Create a Credit object for that number!
				Credit credit = new Credit(currentOrder, currentTransactionNumber);
				credit.populateCredit(rs);
				credit.resurrectCassetteCredit();
				// Entries are added one at a time, so if a later row fails, the credits stored
				// before it stay in collection.
				collection.put(currentTransactionNumber, credit);
			}
	   	}
	   	catch (SQLException e)
	   	{
	   		// we will not be able to read the Credits for some reason!
			ErrorLog.logError("PMFramework",
							"0204",
							e,
							currentOrder.getOrderNumber(),
							currentOrder.getMerchantName(),
							e.toString());
			throw new ETillFrameworkException();
	   	}
	   	finally
	   	{
			try
			{
		   		ea.endQuery();
			}
			catch (Exception e)
			{
				ErrorLog.logError("PMFramework",
								"0204",
								e,
								currentOrder.getOrderNumber(),
								currentOrder.getMerchantName(),
								e.toString());
				throw new ETillFrameworkException();
			}
	   	}
		if (Trace.isAnyoneTracing())
			Trace.traceFunctionExit("MPF", "Credit.retrieveCredits");

	}

	/**
	 * Copies the row's values into the inherited fields. A null timestamp leaves the current value
	 * untouched. Amount, reference, state and batch number are always overwritten, and getInt
	 * returns 0 for SQL NULL.
	 */
	private void populateCredit(ResultSet rs) throws SQLException{

		Timestamp ts;

		ts = rs.getTimestamp("TIMECREATED");
		if (ts != null)
			super.setTimeStampCreated(ts.getTime());
		ts = rs.getTimestamp("TIMEMODIFIED");
		if (ts != null)
			super.setTimeStampModified(ts.getTime());
		super.setAmount(rs.getInt("AMOUNT"));
		super.setReferenceNumber(rs.getString("REFERENCENUMBER"));
		super.setCurrentState(rs.getInt("CURRENTSTATE"));
		super.setBatchNumber(rs.getString("BATCHNUMBER"));

	}

	// Doubles single quotes so the value can be embedded in a quoted SQL literal
	private static String escapeSql(String value){
		// A null value passes through unchanged, and every quote is doubled even when it is
		// already doubled.
		return value == null ? null : value.replace("'", "''");
	}

	private static String getTable(){
		return table;
	}

}
