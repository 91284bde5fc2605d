package com.ibm.etill.framework.payapi;

import com.ibm.etill.framework.admin.Admin;
import com.ibm.etill.framework.archive.ETillArchive;
import com.ibm.etill.framework.log.ETillCassetteException;
import com.ibm.etill.framework.log.ErrorLog;
import com.ibm.etill.framework.log.Trace;
import com.ibm.etill.framework.supervisor.FrameworkSupervisor;
import com.ibm.etill.framework.supervisor.ReaderWriterMonitor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A Batch contains the framework part of the elements of a payment batch. The FrameworkBatch
 * class contains a Batch number and a list of payments and credits that are included in the
 * batch. There is also a separate Batch based on a class created by the cassette writer.
 */
public final class FrameworkBatch extends Batch
{
    private static final String COPYRIGHT = " Licensed Materials - Property of Example Vendor (c) Copyright Example Vendor Corporation 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with Example Vendor Corp.";

    /**
     * Construct an instance of class FrameworkBatch whose account is not yet known.
     *
     * @param       merchantNumber      is merchant number
     * @param       batchNumber         is the batch number
     */
    public FrameworkBatch( String merchantNumber, String batchNumber)
    {
        // accountNumber, paymentSystemName and account stay unset until
        // initializeBatchFromDatabase fills them from the row, so the monitor name says "unknown".
        this.merchantNumber = merchantNumber;
        this.batchNumber = batchNumber;
        readerWriterMonitor = new ReaderWriterMonitor( "Batch (" +
                                                       merchantNumber +
                                                       ",unknown," +
                                                       batchNumber +
                                                       ")");
    }

    /**
     * Construct an instance of class FrameworkBatch for the given account and payment system.
     * The creation and modification times are set to the current time.
     *
     * @param       merchantNumber      is merchant number
     * @param       accountNumber       is account number
     * @param       batchNumber         is the batch number
     * @param       paymentSystemName   is the payment system name
     */
    public FrameworkBatch(String merchantNumber,
                          String accountNumber,
                          String batchNumber,
                          String paymentSystemName)
    {
        this.merchantNumber = merchantNumber;
        this.accountNumber = accountNumber;
        this.batchNumber = batchNumber;
        this.paymentSystemName = paymentSystemName;
        readerWriterMonitor = new ReaderWriterMonitor( "Batch (" +
                                                        merchantNumber + "," +
                                                        accountNumber + "," +
                                                        batchNumber +
                                                        ")");
        // The lookup needs all three keys, so it must follow the assignments above.
        account = Admin.getAccountAdminObject(paymentSystemName, merchantNumber, accountNumber);
        timeCreated = Order.getTimestamp(System.currentTimeMillis());
        // Created and modified share one Timestamp object here.
        timeModified = timeCreated;
    }

    /**
     * Escapes a value for use inside a single-quoted SQL string literal.
     */
    private static String sqlLiteral(String value)
    {
        // Each quote is doubled, so O'Brien becomes O''Brien. A null value becomes the text
        // "null", not SQL NULL.
        return String.valueOf(value).replace("'", "''");
    }

   /**
    * initializeBatchFromDatabase - set the fields of this object from the values read
    * from the Framework Database.
    *
    * @param            rs          JDBC ResultSet containing the data for this Batch
    * @exception        SQLException
    */
    private void initializeBatchFromDatabase(ResultSet rs)
                        throws SQLException
    {
        currentState = rs.getInt("CURRENTSTATE");
        batchStatus = rs.getShort("STATUS");
        timeCreated = rs.getTimestamp("TIMECREATED");
        timeClosed = rs.getTimestamp("TIMECLOSED");
        timeModified = rs.getTimestamp("TIMEMODIFIED");
        // Only the value 1 means true; 0, 2 or any other value means false.
        closeAllowed = (rs.getShort("CLOSEALLOWED") == 1);
        purgeAllowed = (rs.getShort("PURGEALLOWED") == 1);
        accountNumber = rs.getString("ACCOUNTNUMBER");
        paymentSystemName = rs.getString("PAYMENTTYPE");
        totalsListKey = rs.getString("TOTALSKEY");

        byte[] serializedTotals = rs.getBytes("TOTALSFD");
        try
        {
            // A null or empty TOTALSFD leaves totalsList as it was.
            if ( (serializedTotals != null) && (serializedTotals.length != 0))
                totalsList = (Hashtable) ETillArchive.readSerializedObject(serializedTotals);
        } catch (ETillAbortOperation e)
        {
            // This method declares only SQLException, so a deserialization failure is rethrown as
            // ETillCassetteException and its return code is dropped.
            throw new ETillCassetteException();
        }

        int growthField1 = rs.getInt("GROWTH1");
        // Only bit 0 of GROWTH1 is read here. For example, 0x0003 gives true and 0x0002 gives
        // false.
        forceAllowed = ((growthField1 & 0x0001) != 0);

        // Done last, because accountNumber and paymentSystemName are only now known from the row.
        account = Admin.getAccountAdminObject(paymentSystemName, merchantNumber, accountNumber);

    }

    /**
     * <P>retrieveBatch reads the database record of this Batch (the one with the same
     * merchantNumber and batchNumber). If it is found, the totals and the lists of
     * payments and credits are restored and the cassette batch is resurrected.
     *
     * <P>On Oracle a failing query is retried up to 10 times.
     *
     * @return      true if the batch was found in the database, false otherwise
     * @exception   ETillAbortOperation thrown when an SQL error occurs. An error log message
     *                                  is written.
     */
    @SuppressWarnings("unchecked")
    public boolean retrieveBatch()
                        throws ETillAbortOperation
    {
        boolean retVal = false;
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionEntry("MPF", "Batch.retrieveBatches");

        // Decides whether totals, transaction lists and the cassette batch are restored after the
        // query loop.
        boolean checkForFrameworkBatch = false;

        String sqlQuery ="SELECT * FROM " + ETillArchive.geteTillDatabaseOwner() + "." + "ETBATCH" +
                        " WHERE " + "MERCHANTNAME" + " = '" + sqlLiteral(merchantNumber) + "'" +
                        " AND " + "BATCHNUMBER" + " = '" + sqlLiteral(batchNumber) + "'";

        // start a query request
        ETillArchive database = new ETillArchive();
        boolean databaseOperationComplete = false;
        int numberOfRetries=0;
        int maxNumberOfRetries = 10;
        while (!databaseOperationComplete)
        {
            try
            {
                ResultSet rs = database.beginQuery(sqlQuery);
                if (rs.next())
                {
                    initializeBatchFromDatabase(rs);
                    checkForFrameworkBatch = true;
                    retVal = true;
                }
                else
                {
                    if (Trace.isAnyoneTracing())
                        Trace.traceDebug("MPF", "Batch: retrieveBatch(): FrameworkBatch not found for batch " + batchNumber +
                                                " and merchant " + merchantNumber);
                    checkForFrameworkBatch = false;
                    retVal = false;
                }
                // Reached only without an SQLException; otherwise the loop runs the query again at
                // once, with no delay.
                databaseOperationComplete = true;    // no exception
            }
            catch (SQLException e)
            {
                // The post-increment compares the old count. The first failure sees 0, and the
                // throw comes on the 12th consecutive failure, after 11 retries. Any product name
                // other than exactly "Oracle" throws on the first failure.
                if ( (numberOfRetries++ > maxNumberOfRetries) ||
                     (!ETillArchive.getDatabaseProductName().equals("Oracle")) )
                {

                    // Log error to database log

                    Vector inserts = new Vector();
                    inserts.addElement( "ETBATCH" );
                    inserts.addElement( e.toString() );
                    ErrorLog.log( "PMFramework", "0469", inserts );
                    throw (new ETillAbortOperation((short) 14, (short) 0));
                }
                else
                {
                    if (Trace.isAnyoneTracing())
                    {
                        Trace.traceDebug("MPF", "SQLException: " + e.toString());
                        Trace.traceDebug("MPF", "Retrieve Batch failed retry count is " + numberOfRetries);
                    }
                }
            }
            finally
            {
                try
                {
                    // Runs after every attempt, including retried ones. An exception thrown here
                    // replaces any exception already in flight from the try block.
                    database.endQuery();
                }
                catch (Exception e)
                {
                    // Log error to database log

                    Vector inserts = new Vector();
                    inserts.addElement( "ETBATCH" );
                    inserts.addElement( e.toString() );
                    ErrorLog.log( "PMFramework", "0469", inserts );
                    throw (new ETillAbortOperation((short) 14, (short) 0));
                }
            }
        }

        if (checkForFrameworkBatch)
        {
            // When TOTALSKEY is set, totals read through the key replace any read from TOTALSFD in
            // initializeBatchFromDatabase.
            if (totalsListKey != null)
            {
                byte[] serializedTotalsList = ETillArchive.readBinaryField(totalsListKey);
            
                // Now deserialize the list of totals
            
                totalsList = (Hashtable) ETillArchive.readSerializedObject(serializedTotalsList);
                
                printTotals();
            }
            
            // Entries are added to the existing lists. Each key is stored as its own value, so an
            // entry equal to one already present replaces it rather than duplicating it.
            readTransactionList("ETPAYMENT", database, "BATCHNUMBER", "MERCHANTNAME", "ORDERNUMBER", "PAYMENTNUMBER", paymentList);
            readTransactionList("ETCREDIT", database, "BATCHNUMBER", "MERCHANTNAME", "ORDERNUMBER", "CREDITNUMBER", creditList);
            
            // Called only after totals and both lists are loaded, because the supervisor receives
            // this fully populated batch.
            cassetteBatch = FrameworkSupervisor.resurrectCassetteBatch(this);

        }
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionExit("MPF", "Batch.retrieveBatches");

        // When false, none of this batch's fields were changed.
        return (retVal);
   }

    
    /**
     * retrieveOpenBatches - reads all batches of the given cassette that are not
     * in state 4 and restores their totals, payments, credits and cassette batches.
     *
     * @param       cassetteName is the name of the cassette for which to get open batches
     * @return      enumeration of open batch instances
     */
    public static Enumeration retrieveOpenBatches(String cassetteName)
    {
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionEntry("MPF", "Batch.retrieveOpenBatches");

        Vector result = new Vector();

        ETillArchive database = new ETillArchive();

        String sqlQuery ="SELECT * FROM " + ETillArchive.geteTillDatabaseOwner() + "." + "ETBATCH" +
                        " WHERE " + "PAYMENTTYPE" + " = '" + sqlLiteral(cassetteName) + "'" +
                        " AND " + "CURRENTSTATE" + " <> " + 4;
        // Unlike retrieveBatch, there is no retry here; any SQLException ends the call unchecked.
        try {
            ResultSet rs = database.beginQuery(sqlQuery);
            while (rs.next())
            {
                // Built with the account-less constructor; the row supplies the remaining fields.
                FrameworkBatch batch = new FrameworkBatch(rs.getString("MERCHANTNAME"), rs.getString("BATCHNUMBER"));
                batch.initializeBatchFromDatabase(rs);
                result.addElement(batch);
            }
        }
        catch (SQLException e1)
        {
            ErrorLog.logError("PMFramework", "0469", e1, "ETBATCH", e1.toString() );
            throw (new ETillCassetteException("SQL exception while reading BATCH", 0));
        }
        finally
        {
            try
            {
                database.endQuery();
            }
            catch (Exception e1)
            {
                ErrorLog.logError("PMFramework", "0469", e1, "ETBATCH", e1.toString() );
                throw (new ETillCassetteException("SQL exception while reading BATCH", 0));
            }
        }
        // All rows are collected and the query is ended before any per-batch query begins on the
        // same ETillArchive object.
        try
        {
            // Now find the cassette payments and credits on each batch and recreate the relationships

            Enumeration e = result.elements();
            while (e.hasMoreElements())
            {
                FrameworkBatch batch = (FrameworkBatch) e.nextElement();

                // If totals were serialized, read the object field in the database and deserialize into framework structures

                if (batch.totalsListKey != null)
                {
                    byte[] serializedTotalsList = ETillArchive.readBinaryField(batch.totalsListKey);
                
                    // Now deserialize the hashed list of totals
                
                    batch.totalsList = (Hashtable) ETillArchive.readSerializedObject(serializedTotalsList);
                    
                    batch.printTotals();
                }

                batch.readTransactionList("ETPAYMENT", database, "BATCHNUMBER", "MERCHANTNAME", "ORDERNUMBER", "PAYMENTNUMBER", batch.paymentList);
                batch.readTransactionList("ETCREDIT", database, "BATCHNUMBER", "MERCHANTNAME", "ORDERNUMBER", "CREDITNUMBER", batch.creditList);

                batch.cassetteBatch = FrameworkSupervisor.resurrectCassetteBatch(batch);
            }
        } catch (ETillAbortOperation e2)
        {
            // A failure on any batch discards the whole result, including batches already
            // restored.
            throw(new ETillCassetteException("SQL exception while retrieving Cassette batches", 0));
        }
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionExit("MPF", "Batch.retrieveOpenBatches");

        return result.elements();
    }

    /**
     * readTransactionList - used to read the list of payments or credits on this batch
     * and recreate the list of TransactionKeys (Payments or Credits).
     *
     * @param       tableName                   is the name of the table to read
     * @param       database                    is the database object to be used for accessing the table
     * @param       batchNumberField            is the field in the table which contains the batch number
     * @param       merchantNumberField         is the field in the table which contains the merchant number
     * @param       orderNumberField            is the field in the table which contains the order number
     * @param       transactionNumberField      is the field in the table which contains the transaction (payment or credit) number
     * @param       transactionList             is the resulting list of payments or credits
     *
     */
    private void readTransactionList(String tableName, ETillArchive database, String batchNumberField,
                                        String merchantNumberField, String orderNumberField,
                                        String transactionNumberField, Hashtable transactionList)
    {
        try
        {
                // Table and column names come from the caller and are inserted unescaped; only the
                // two values go through sqlLiteral.
                String sqlQuery = "SELECT * FROM " + ETillArchive.geteTillDatabaseOwner() + "." + tableName +
                                    " WHERE " + batchNumberField + " = '" + sqlLiteral(getBatchNumber()) + "'" +
                                    " AND " + merchantNumberField + " = '" + sqlLiteral(getMerchantNumber()) + "'";

                ResultSet rs = database.beginQuery(sqlQuery);
                while (rs.next())
                {
                    TransactionKey key = new TransactionKey(rs.getString(orderNumberField), rs.getString(transactionNumberField));
                    transactionList.put(key, key);
                }
        }
        catch (SQLException e1)
        {
            ErrorLog.logError("PMFramework", "0469", e1, tableName, e1.toString() );
            throw (new ETillCassetteException("SQL exception while reading " + tableName, 0));
        }
        finally
        {
            try
            {
                database.endQuery();
            }
            catch (Exception e1)
            {
                ErrorLog.logError("PMFramework", "0469", e1, tableName, e1.toString() );
                throw (new ETillCassetteException("SQL exception while reading " + tableName, 0));
            }
        }
    }   // end readTransactionList

    /**
     * <P>createCassetteBatch creates the corresponding cassette specific object
     * through FrameworkSupervisor.createCassetteBatch.
     *
     * @param protocolData ParameterTable contains any additional data passed on to the
     *                      cassette.
     * @throws ETillAbortOperation thrown when the cassette batch cannot be created.
     */
    public void createCassetteBatch(ParameterTable protocolData)
                        throws ETillAbortOperation
    {
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionEntry("MPF", "Batch.createCassetteBatch");

        // Replaces any cassette batch already held by this object.
        cassetteBatch = FrameworkSupervisor.createCassetteBatch(this, protocolData);

        if (Trace.isAnyoneTracing())
            Trace.traceFunctionExit("MPF", "Batch.createCassetteBatch");
    }

    public void setTimeCreated(Timestamp timeCreated)
    {
        this.timeCreated = timeCreated;
    }
}
