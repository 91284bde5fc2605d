package com.ibm.etill.framework.config;

import com.ibm.etill.framework.archive.ETillArchive;
import com.ibm.etill.framework.log.ETillInitException;
import com.ibm.etill.framework.log.ErrorLog;
import com.ibm.etill.framework.log.Trace;
import com.ibm.etill.framework.payapi.ETillAbortOperation;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

//
//PaymentSystemProfile.java
//
//Description: This class manages configuration information for the payment systems
//             of each merchant, as stored in the ETPAYSYSCFG table.
//

final public class PaymentSystemProfile implements ConstPaymentSystemProfile {

  // Method to get the Copyright string
  private static String Copyright() {
    if (Trace.isAnyoneTracing())
      Trace.traceFunctionEntry("MPF", "PaymentSystemProfile.Copyright");
    if (Trace.isAnyoneTracing())
      Trace.traceFunctionExit("MPF", "PaymentSystemProfile.Copyright");
    return " Licensed Materials - Property of Example Vendor (c) Copyright Example Vendor Corporation 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with Example Vendor Corp.";
  }  // Method Copyright

  /**
   *  Collection of all configuration information for Payment Systems
   */
  static private Hashtable paymentSystemCollection = new Hashtable();

  /**
   *  Database table name that describes payment system configuration data
   */
  static private final String PaymentSystemConfigTable = "ETPAYSYSCFG";

  /**
   *  the following are column names in the PaymentSystemConfig database tables
   */
  static private final String MERCHANTNAME = "MERCHANTNAME";
  static private final String PAYMENTSYSTEMNAME = "PAYMENTSYSTEMNAME";

  /**
   *  Profile class members
   */
  private String MerchantName = null;
  private String PaymentSystemName = null;


  /**
   * constructor - builds profile from database row
   * @param rs the current row from a ResultSet, SELECTed from the ETPAYSYSCFG table.
   * <br>&nbsp;&nbsp;&nbsp;<b>IMPORTANT:</b> this should never be used outside of retrieveConfigRecords().
   */
  private PaymentSystemProfile(ResultSet rs) {
    if (Trace.isAnyoneTracing())
      Trace.traceFunctionEntry("MPF", "PaymentSystemProfile.PaymentSystemProfile");
    try {
      // If either setter rejects a column value, the IllegalArgumentException is not caught here.
      // It leaves retrieveConfigRecords and ends the load.
      setMerchantName(rs.getString(MERCHANTNAME));
      setPaymentSystemName(rs.getString(PAYMENTSYSTEMNAME));
    } // try-catch statement
    catch (SQLException e) {
      // A read failure is only logged. The profile is still built with the unread fields left
      // null, and the caller stores it.
      Vector inserts = new Vector();
      inserts.addElement(PaymentSystemConfigTable);
      inserts.addElement(e.toString());
      ErrorLog.log("PMFramework", "0412", inserts);
    }  // try-catch statement
    if (Trace.isAnyoneTracing())
      Trace.traceFunctionExit("MPF", "PaymentSystemProfile.PaymentSystemProfile");
  }  // Constructor PaymentSystemProfile


  /**
   * constructor - default constructor for creating and populating PaymentSystemProfiles
   * before inserting them into the database.
   */
  public PaymentSystemProfile() {
    if (Trace.isAnyoneTracing())
      Trace.traceFunctionEntry("MPF", "PaymentSystemProfile.PaymentSystemProfile");
    if (Trace.isAnyoneTracing())
      Trace.traceFunctionExit("MPF", "PaymentSystemProfile.PaymentSystemProfile");
  } // Constructor PaymentSystemProfile


  /**
   * retrieve all configuration records from the system's database table
   *
   * @exception ETillInitException if records can't be read
   */
  public static void retrieveConfigRecords() throws ETillInitException {
    if (Trace.isAnyoneTracing())
      Trace.traceFunctionEntry("MPF", "PaymentSystemProfile.retrieveConfigRecords");
    ETillArchive database = new ETillArchive();
    try {
      // The collection is cleared before the query so a reload replaces it rather than merging. If
      // the read fails, it stays empty or holds only the rows read so far.
      paymentSystemCollection.clear();
      StringBuffer sqlStmt = new StringBuffer("SELECT * FROM ");
      sqlStmt.append(ETillArchive.geteTillDatabaseOwner());
      sqlStmt.append(".").append(PaymentSystemConfigTable);
      ResultSet rs = database.beginQuery(sqlStmt.toString());
      // For each Payment System Profile in the table
      // Create the Payment System Profile object and load the data into it.
      boolean tableRowExists = rs.next();
      while ( tableRowExists ) {
        PaymentSystemProfile paymentSystemProfile = new PaymentSystemProfile(rs);
        // A row with the same key overwrites an earlier one, so the count can be lower than the
        // number of table rows.
        paymentSystemCollection.put(paymentSystemProfile.primaryKey(), paymentSystemProfile);
        if (Trace.isAnyoneTracing())
          Trace.traceSystemInfo("MPF", (new StringBuffer("PaymentSystemProfile read from ")
                                                    .append(PaymentSystemConfigTable)
                                                    .append(System.getProperty("line.separator"))
                                                    .append(paymentSystemProfile.toString()).toString()));
        tableRowExists = rs.next();
      }  // while ()
      // An empty table is not an error; it is only traced.
      if (paymentSystemCollection.size() == 0 ) {
        if (Trace.isAnyoneTracing())
          Trace.traceDebug("MPF", "No PaymentSystemProfiles were found in the " + PaymentSystemConfigTable + "database table.");
      }  // if (paymentSystemCollection.size() == 0 )
    }  // try block
    catch (SQLException e) {
      ErrorLog.logError("PMFramework", "0413", e,
        			  PaymentSystemConfigTable, e.toString());
      throw new ETillInitException("SQL exception while reading " + PaymentSystemConfigTable, 0);
    } // catch block
    finally {
      // endQuery runs on success and on failure. An exception from it is thrown as
      // ETillInitException and replaces any exception already leaving the try block.
      try {
        database.endQuery();
      } // try block
      catch (Exception e) {
        ErrorLog.logError("PMFramework", "0413", e,
          					PaymentSystemConfigTable, e.toString());
        throw new ETillInitException("ETillAbortOperation while reading "+ PaymentSystemConfigTable, 0);
      }  // catch block
    }  // finally block
    if (Trace.isAnyoneTracing())
      Trace.traceFunctionExit("MPF", "PaymentSystemProfile.retrieveConfigRecords");
  }   // retrieveConfigRecords


  /**
   *  number of Payment Systems profiles loaded from the database
   */
  public static int howManyConfigRecords() {
    if (Trace.isAnyoneTracing())
      Trace.traceFunctionEntry("MPF", "PaymentSystemProfile.howManyConfigRecords");
    if (Trace.isAnyoneTracing())
      Trace.traceFunctionExit("MPF", "PaymentSystemProfile.howManyConfigRecords");
    // This counts distinct keys, not table rows.
    return (paymentSystemCollection.size());
  }  // howManyConfigRecords()


  /**
   *   getConfigRecords - returns an enumeration of the loaded Payment Systems profiles
   *   elements are NOT strings, but profile objects
   */
  public static Enumeration getConfigRecords() {
    if (Trace.isAnyoneTracing())
      Trace.traceFunctionEntry("MPF", "PaymentSystemProfile.getConfigRecords");
    if (Trace.isAnyoneTracing())
      Trace.traceFunctionExit("MPF", "PaymentSystemProfile.getConfigRecords");
    // The elements are PaymentSystemProfile objects in Hashtable order, not table order. They are
    // drawn from the shared collection that a reload clears.
    return (paymentSystemCollection.elements());
  } // getConfigRecords  -


  /**
   *  lookupWithKeys - returns the profile for the given merchant name and payment system name
   */
  public static PaymentSystemProfile lookupWithKeys(String merchantName, String paymentSystem) {
    if (Trace.isAnyoneTracing())
      Trace.traceFunctionEntry("MPF", "PaymentSystemProfile.lookupWithKeys");
    if (Trace.isAnyoneTracing())
      Trace.traceFunctionExit("MPF", "PaymentSystemProfile.lookupWithKeys");
    // This must build the key exactly as primaryKey() does, or every lookup misses. It returns
    // null when no profile with that pair was loaded.
    return ((PaymentSystemProfile) paymentSystemCollection.get((new StringBuffer(String.valueOf(merchantName)).append(paymentSystem))
                                                                  .toString()));
  }  // lookupWithKeys


  /**
   *  addConfigRecord - adds the ETPaymentSystemProfile information to the database
   *
   * @exception ETillAbortOperation when a database problem occurs
   */
  public void addConfigRecord() throws ETillAbortOperation {
    if (Trace.isAnyoneTracing())
      Trace.traceFunctionEntry("MPF", "PaymentSystemProfile.addConfigRecord");

    executeSQLCommand("ADD");

    if (Trace.isAnyoneTracing())
      Trace.traceFunctionExit("MPF", "PaymentSystemProfile.addConfigRecord");
  }  // addConfigRecord


  /**
   *  deleteConfigRecord - deletes ETPaymentSystemProfile information from the database
   *
   * @exception ETillAbortOperation when a database problem occurs
   */
  public void deleteConfigRecord() throws ETillAbortOperation {
    if (Trace.isAnyoneTracing())
      Trace.traceFunctionEntry("MPF", "PaymentSystemProfile.deleteConfigRecord");

    executeSQLCommand("DELETE");

    if (Trace.isAnyoneTracing())
      Trace.traceFunctionExit("MPF", "PaymentSystemProfile.deleteConfigRecord");
  }  // deleteConfigRecord


  /**
   *   executeSQLCommand - issues the SQL command specified
   */
  private int executeSQLCommand(String action) throws ETillAbortOperation {
    if (Trace.isAnyoneTracing())
      Trace.traceFunctionEntry("MPF", "PaymentSystemProfile.executeSQLCommand");
    PreparedStatement pstmt = null;
    String sqlQuery  = null;
    int result = 0;
    // This is checked before a transaction is opened, so a missing key field never takes a
    // connection.
    if ( (getMerchantName() == null) || (getPaymentSystemName() == null) ) {
      // Unable to construct key from Merchant Name / Payment System Name
      ErrorLog.logError("PMFramework", "0414", null,
                           getMerchantName(), getPaymentSystemName());
      // Reason code 14 is used both here and for SQL failures, so the log entry tells the two
      // apart.
      throw new ETillAbortOperation ((short) 14, (short) 0);
    } // if
    ETillArchive database = new ETillArchive();
    Connection conn = database.beginTransaction();
    try {
      // Only "DELETE" and "ADD", in any letter case, prepare a statement.
      if (action.equalsIgnoreCase("DELETE")) {
        sqlQuery = CreateDeletePreparedStatement();
        pstmt = conn.prepareStatement(sqlQuery);
        // Markers 1 and 2 follow the column order used by both statement builders, so keep them in
        // step.
        pstmt.setString(1, getMerchantName());
        pstmt.setString(2, getPaymentSystemName());
      } // action == DELETE
      else if (action.equalsIgnoreCase("ADD")) {
        sqlQuery = CreateInsertIntoPreparedStatement();
        pstmt = conn.prepareStatement(sqlQuery);
        pstmt.setString(1, getMerchantName());
        pstmt.setString(2, getPaymentSystemName());
      } // action == ADD
      if (Trace.isAnyoneTracing())
        Trace.traceDebug("MPF", new StringBuffer("Execute the following SQL Command ")
                                             .append(sqlQuery)
                                             .append(System.getProperty("line.separator"))
                                             .append(toString())
                                             .toString());
      if (Trace.isAnyoneTracing())
        Trace.traceDatabaseWrite("MPF",sqlQuery);
      result = pstmt.executeUpdate();
      // The statement is closed before the commit; the connection is released by
      // commitAndCloseTransaction.
      pstmt.close();
      database.commitAndCloseTransaction(conn);
    } // try block
    catch (SQLException e) {
      try {
        // Rollback failures are swallowed so that the original SQL error is the one logged as 0470
        // and thrown.
        database.rollbackAndCloseTransaction(conn);
      } catch (Exception e1){}
      Vector inserts = new Vector();
      inserts.addElement(action);
      inserts.addElement(PaymentSystemConfigTable);
      inserts.addElement(e.toString());
      ErrorLog.log("PMFramework", "0470", inserts);
      throw new ETillAbortOperation ((short) 14, (short) 0);
    }  // catch block
    if (Trace.isAnyoneTracing())
      Trace.traceFunctionExit("MPF", "PaymentSystemProfile.executeSQLCommand");
    return (result);
  } // executeSQLCommand


  /**
   *   CreateInsertIntoPreparedStatement - creates an SQL INSERT INTO command
   */
  private String CreateInsertIntoPreparedStatement() {
    if (Trace.isAnyoneTracing())
      Trace.traceFunctionEntry("MPF", "PaymentSystemProfile.CreateInsertIntoPreparedStatement");
    String[] paramValues = getParameterLabelsAndValues();
    String additionalParamLabels = new String();
    String additionalQuestions = new String();
    // getParameterLabelsAndValues returns two nulls, so no extra columns are added and the text is
    // "INSERT INTO <owner>.ETPAYSYSCFG (MERCHANTNAME, PAYMENTSYSTEMNAME) VALUES ( ?, ? )". Both
    // halves must be present, or the column list and the marker list would differ in length.
    if ((paramValues[0] != null) && (paramValues[1] != null)) {
      additionalParamLabels = new StringBuffer(",").append(paramValues[0]).toString();
      additionalQuestions = new StringBuffer(",").append(paramValues[1]).toString();
    }
    StringBuffer statementText = new StringBuffer("INSERT INTO ");
    statementText.append(ETillArchive.geteTillDatabaseOwner());
    statementText.append(".").append(PaymentSystemConfigTable);
    statementText.append(" (").append(MERCHANTNAME).append(", ").append(PAYMENTSYSTEMNAME);
    statementText.append(additionalParamLabels);
    statementText.append(") VALUES ( ?, ?");
    statementText.append(additionalQuestions);
    statementText.append(" )");
    if (Trace.isAnyoneTracing())
      Trace.traceFunctionExit("MPF", "PaymentSystemProfile.CreateInsertIntoPreparedStatement");
    return (statementText.toString());
  }  // CreateInsertIntoPreparedStatement


  /**
   *   CreateDeletePreparedStatement - creates an SQL DELETE command
   */
  private String CreateDeletePreparedStatement() {
    if (Trace.isAnyoneTracing())
      Trace.traceFunctionEntry("MPF", "PaymentSystemProfile.CreateDeletePreparedStatement");
    StringBuffer statementText = new StringBuffer("DELETE FROM ");
    statementText.append(ETillArchive.geteTillDatabaseOwner());
    statementText.append(".").append(PaymentSystemConfigTable);
    statementText.append(" where ").append(MERCHANTNAME).append(" = ? AND ");
    statementText.append(PAYMENTSYSTEMNAME).append(" = ?");
    if (Trace.isAnyoneTracing())
      Trace.traceFunctionExit("MPF", "PaymentSystemProfile.CreateDeletePreparedStatement");
    return (statementText.toString());
  }  // CreateDeletePreparedStatement


  /**
   *  setParameterValues - sets no additional markers; returns the start index unchanged
   */
  private int setParameterValues(PreparedStatement stmt, int count) {
    if (Trace.isAnyoneTracing())
      Trace.traceFunctionEntry("MPF", "PaymentSystemProfile.setParameterValues");

    if (Trace.isAnyoneTracing())
      Trace.traceFunctionExit("MPF", "PaymentSystemProfile.setParameterValues");
    return (count);
  } // setParameterValues


  /**
   *   getParameterLabelsAndValues method to create the string describing the parameters
   */
  private String[] getParameterLabelsAndValues() {
    if (Trace.isAnyoneTracing())
      Trace.traceFunctionEntry("MPF", "PaymentSystemProfile.getParameterLabelsAndValues");

    String parameterLabels = new String();
    String parameterValues = new String();
    String[] parameters = new String[2];

    // chop off the trailing commas
    if (( parameterLabels != null ) && ( parameterLabels.length() > 0 ) ) {
      // Each list is expected to end with a comma, which is dropped, so "A,B," becomes "A,B".
      // Labels and values must hold the same number of entries. With both lists empty, the else
      // branch returns two nulls.
      parameters[0] = parameterLabels.substring(0, parameterLabels.length() - 1);
      parameters[1] = parameterValues.substring(0, parameterValues.length() - 1);
    } // if
    else {
      parameters[0] = null;
      parameters[1] = null;
    } // else
    if (Trace.isAnyoneTracing())
      Trace.traceFunctionExit("MPF", "PaymentSystemProfile.getParameterLabelsAndValues");
    return (parameters);
  } // getParameterLabelsAndValues


  /**
   *   toString - lists the merchant name and payment system name, one per line
   */
  public String toString() {
    if (Trace.isAnyoneTracing())
      Trace.traceFunctionEntry("MPF", "PaymentSystemProfile.toString");
    String result;
    String ls = System.getProperty("line.separator");
    final String keyValueSeparator = " = ";

    result = (new StringBuffer(MERCHANTNAME)).append(keyValueSeparator).append(getMerchantName())
               .append(ls).append(PAYMENTSYSTEMNAME).append(keyValueSeparator).append(getPaymentSystemName())
                 .append(ls).toString();

    if (Trace.isAnyoneTracing())
      Trace.traceFunctionExit("MPF", "PaymentSystemProfile.toString");
    return (result);
  }  // toString -


  /**
   *  displayConfigRecord -  traces the profile by invoking the toString() method
   */
  public void displayConfigRecord() {
    if (Trace.isAnyoneTracing())
      Trace.traceFunctionEntry("MPF", "PaymentSystemProfile.displayConfigRecord");
    if (Trace.isAnyoneTracing())
      Trace.traceDebug("MPF", "PaymentSystemProfile " + System.getProperty("line.separator") + this.toString());
    if (Trace.isAnyoneTracing())
      Trace.traceFunctionExit("MPF", "PaymentSystemProfile.displayConfigRecord");
  }  // displayConfigRecord


  /**
   *   primaryKey - method to get the primary key for the Configuration record.
   */
  public String primaryKey() {
    if (Trace.isAnyoneTracing())
      Trace.traceFunctionEntry("MPF", "PaymentSystemProfile.primaryKey");
    if (Trace.isAnyoneTracing())
      Trace.traceFunctionExit("MPF", "PaymentSystemProfile.primaryKey");
    // The key is the merchant name followed directly by the payment system name, with no
    // separator, so "12" and "VISA" give "12VISA". A null field is written as the text "null", so
    // a profile whose row could not be read is keyed "nullnull". lookupWithKeys builds the same
    // string, so change both together.
    return ( (new StringBuffer(String.valueOf(MerchantName))).append(PaymentSystemName).toString());
  }  // primaryKey


  // accessor methods for fields in this class

  public void setMerchantName(String MerchantName) {
    if (Trace.isAnyoneTracing())
      Trace.traceFunctionEntry("MPF", "PaymentSystemProfile.setMerchantName");
    String merchantNo = MerchantName;
    // new Integer rejects non-numeric text and null with a NumberFormatException, which is an
    // IllegalArgumentException. Those cases are logged as 0415 and rethrown just like the length
    // failure, and the field keeps its old value.
    try {
      // the merchant name must be a number
      new Integer(merchantNo);
      // Parsing alone accepts signed values, so the length check is on the text. "-12345678"
      // passes, but "-123456789" and "1234567890" are rejected even though both fit in an int.
      if (merchantNo.length() > 9) {
        throw new IllegalArgumentException ("MerchantNumber must be nine digits long or less");
      }
    } // try
    catch (IllegalArgumentException e) {
       Vector inserts = new Vector();
       inserts.addElement(merchantNo);
       ErrorLog.log("PMFramework", "0415", inserts);
       throw e;
    } // catch
    this.MerchantName = MerchantName;
	if (Trace.isAnyoneTracing())
      Trace.traceFunctionExit("MPF", "PaymentSystemProfile.setMerchantName");
  }  // setMerchantName


  public void setPaymentSystemName(String PaymentSystemName) {
    if (Trace.isAnyoneTracing())
      Trace.traceFunctionEntry("MPF", "PaymentSystemProfile.setPaymentSystemName");
    // This accepts 1 to 64 characters. Unlike setMerchantName, a rejected value is not logged
    // here.
    if ( (PaymentSystemName == null) || (PaymentSystemName.length() == 0) || (PaymentSystemName.length() > 64) )
      throw new IllegalArgumentException ("PaymentSystemName is either null or has an invalid length");
    this.PaymentSystemName = PaymentSystemName;
	if (Trace.isAnyoneTracing())
      Trace.traceFunctionExit("MPF", "PaymentSystemProfile.setPaymentSystemName");
  }  // setPaymentSystemName


  public String getMerchantName() {
    if (Trace.isAnyoneTracing())
      Trace.traceFunctionEntry("MPF", "PaymentSystemProfile.getMerchantName");
    if (Trace.isAnyoneTracing())
      Trace.traceFunctionExit("MPF", "PaymentSystemProfile.getMerchantName");
    return (MerchantName);
  }

  public String getPaymentSystemName() {
    if (Trace.isAnyoneTracing())
      Trace.traceFunctionEntry("MPF", "PaymentSystemProfile.getPaymentSystemName");
    if (Trace.isAnyoneTracing())
      Trace.traceFunctionExit("MPF", "PaymentSystemProfile.getPaymentSystemName");
    return (PaymentSystemName);
  }

} // PaymentSystemProfile
