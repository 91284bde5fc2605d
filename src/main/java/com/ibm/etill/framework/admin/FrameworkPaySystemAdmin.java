/*
 * Keeps an in-memory collection of payment-system admin objects, one per cassette name and
 * merchant number pair, loads it from the ETPAYSYSCFG table, and serves create, modify and delete
 * admin requests against it. initializeClass must run before obtainObject or any request method,
 * because obtainObject refuses to answer until the initial load has finished. A request is checked
 * by validateRequest and validateExtension, the object is changed and queued on the current
 * thread's commit point, the cassette extension is run, and the commit then writes the row through
 * createRecord, updateRecord or deleteRecord. Starting, stopping and deleting a payment system
 * also applies the same step to every account object of the same cassette and merchant.
 */
package com.ibm.etill.framework.admin;

import com.ibm.etill.framework.archive.CommitPoint;
import com.ibm.etill.framework.archive.ETillArchive;
import com.ibm.etill.framework.cassette.AdminRequest;
import com.ibm.etill.framework.log.ETillCassetteException;
import com.ibm.etill.framework.log.ETillFrameworkException;
import com.ibm.etill.framework.log.ETillInitException;
import com.ibm.etill.framework.log.ETillRuntimeException;
import com.ibm.etill.framework.log.ErrorLog;
import com.ibm.etill.framework.log.Trace;
import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.framework.payapi.ParameterTable;
import com.ibm.etill.framework.payapi.ReturnCodeStructure;
import com.ibm.etill.framework.supervisor.AdminObjectKey;
import com.ibm.etill.framework.supervisor.PaymentServerThread;
import com.ibm.etill.framework.xdm.PSServerPaymentSystem;
import com.ibm.etill.framework.xdm.PSServerPaymentSystemConstants;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

/** 
 * This class manages the information required to represent a payment system.
 */

public final class FrameworkPaySystemAdmin extends PaySystemAdmin implements PSServerPaymentSystemConstants {
  // Constants --------------------------------------------------------
  private static final String      COPYRIGHT = " Licensed Materials - Property of Example Vendor (c) Copyright Example Vendor Corporation 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with Example Vendor Corp.";

  /**
   * The first two placeholders take the payment system and merchant keys; the other five are left
   * for setCommonDatabaseFields, so the column order ENABLED through MESSAGESKEY here must match
   * the order in which it binds them. The owner prefix is read once, when the class is loaded.
   */
  protected final static String  sqlCreate = "INSERT INTO " + 
                                               ETillArchive.geteTillDatabaseOwner() + "." + "ETPAYSYSCFG" + " ( " +
                                               "PAYMENTSYSTEMNAME" + "," +
                                               "MERCHANTNAME" + "," + 
                                               "ENABLED,ACTIVE,VALID,PENDING,MESSAGESKEY" + 
                                               " ) VALUES (?,?," + 
                                               "?,?,?,?,?)";

  /**
   * The five SET placeholders come before the two WHERE keys, which is why updateRecord binds the
   * common fields first and the cassette name and merchant number last, at positions 6 and 7.
   */
  protected final static String  sqlUpdate = "UPDATE " + 
                                               ETillArchive.geteTillDatabaseOwner() + "." + "ETPAYSYSCFG" + " SET " + 
                                               "ENABLED=?, " + 
                                               "ACTIVE=?, " + 
                                               "VALID=?, " + 
                                               "PENDING=?, " + 
                                               "MESSAGESKEY=? " + 
                                               " WHERE " + 
                                               "PAYMENTSYSTEMNAME" + "=? AND " + 
                                               "MERCHANTNAME" + "=?";

  /**
   * Deletes only the single row matching both key columns.
   */
  protected final static String  sqlDelete = "DELETE FROM " + 
                                               ETillArchive.geteTillDatabaseOwner() + "." + "ETPAYSYSCFG" + " WHERE " + 
                                               "PAYMENTSYSTEMNAME" + " = ? AND " + 
                                               "MERCHANTNAME" + "=?";


  /**
   * Used for rows read from the table; enabled is passed on as null.
   */
  private FrameworkPaySystemAdmin(String cassetteName, String merchantNumber) {
    this(cassetteName, merchantNumber, null);
  }

  /**
   * The constructors are private, so instances come only from retrieveObject and createObject,
   * both of which also register them in paySysCollection.
   */
  private FrameworkPaySystemAdmin(String cassetteName, String merchantNumber, Boolean enabled) {
    super(enabled);
    this.cassetteName = cassetteName;
    this.merchantNumber = merchantNumber;
  }

  /**
   * initialized is set only after every row has loaded; if retrieveAllRecords throws, the flag
   * stays false and obtainObject keeps throwing.
   */
  public static void initializeClass() {
    retrieveAllRecords("ETPAYSYSCFG");
    initialized = true;
  }

  // METHOD: obtainObject
  public static FrameworkPaySystemAdmin obtainObject(String cassetteName, String merchantNumber) throws ETillRuntimeException {
    // Guards against lookups before the collection has been loaded.
    if (!initialized) {
      throw new ETillCassetteException();
    }
    // Returns null when no payment system is registered for the pair; validateRequest depends on
    // that null to tell whether one exists.
    return (FrameworkPaySystemAdmin) paySysCollection.get(new AdminObjectKey(cassetteName, merchantNumber));
  }

  /**
   * tableName is used only in the error text; the rows themselves come from PSServerPaymentSystem,
   * and its ETillAbortOperation is turned into an ETillInitException.
   */
  protected static final void retrieveAllRecords(String tableName) throws ETillInitException {
    Enumeration readers;
    try {
      readers = PSServerPaymentSystem.retrieveAllRecords().elements();
    } catch (ETillAbortOperation e) {
      throw new ETillInitException("SQL exception while reading " + tableName, 0);
    }
    while (readers.hasMoreElements()) {
      PSServerPaymentSystem reader = (PSServerPaymentSystem)readers.nextElement();
      // retrieveObject registers the instance before initializeCommon runs, so the object is
      // already in the collection while its common state is applied from the same reader.
      AdminObject newInstance = retrieveObject(reader);
      newInstance.initializeCommon(reader);
    }
  }

  /**
   * Builds an instance from the reader's cassette name and merchant number and stores it under
   * that key pair.
   */
  protected static FrameworkPaySystemAdmin retrieveObject(PSServerPaymentSystem reader) {
    if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionEntry("MPF", "FrameworkPaySystemAdmin.retrieveObject");
    }
    String cassetteName = reader.getCassetteName();
    String merchantNumber = reader.getMerchantNumber();
    FrameworkPaySystemAdmin instance = new FrameworkPaySystemAdmin(cassetteName, merchantNumber);
    paySysCollection.put(new AdminObjectKey(cassetteName, merchantNumber), instance);
    if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionExit("MPF", "FrameworkPaySystemAdmin.retrieveObject");
    }
    return instance;
  }

  //--------------------------------------------------------
  private static void validateRequest(AdminRequest request, boolean newPaySystem) throws ETillAbortOperation {
    if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionEntry("MPF", "FrameworkPaySystemAdmin.validateRequest");
    }
    if (request.getCassette() == null) {
      Vector inserts = new Vector();
      inserts.addElement("PaySystem");
      inserts.addElement("Cassette");
      ErrorLog.log("PMFramework", "0502", inserts);
      throw new ETillAbortOperation((short)2, (short)601);
    } else if (request.getMerchant() == null) {
      Vector inserts = new Vector();
      inserts.addElement("PaySystem");
      inserts.addElement("Merchant");
      ErrorLog.log("PMFramework", "0502", inserts);
      throw new ETillAbortOperation((short)2, (short)602);
    } else {
      String cassetteName = request.getCassette().getCassetteName();
      String merchantNumber = request.getMerchant().getMerchantNumber();
      // obtainObject throws if initializeClass has not run, so this check also fails before the
      // initial load.
      FrameworkPaySystemAdmin paySystem = obtainObject(cassetteName, merchantNumber);
      if (newPaySystem && paySystem != null) {
        Vector inserts = new Vector();
        inserts.addElement("CreatePaySystem");
        inserts.addElement("PaySystem");
        ErrorLog.log("PMFramework", "0500", inserts);
        throw new ETillAbortOperation((short)8, (short)603);
      } else if (!newPaySystem && paySystem == null) {
        Vector inserts = new Vector();
        inserts.addElement("ModifyPaySystem or DeletePaySystem");
        inserts.addElement("modify or delete");
        inserts.addElement("PaySystem");
        ErrorLog.log("PMFramework", "0501", inserts);
        throw new ETillAbortOperation((short)2, (short)603);
      }
    }
    if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionExit("MPF", "FrameworkPaySystemAdmin.validateRequest");
    }
  }

  //--------------------------------------------------------
  public static ReturnCodeStructure createObject(AdminRequest request, Boolean enabled) throws ETillAbortOperation {
    if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionEntry("MPF", "FrameworkPaySystemAdmin.createObject");
    }
    ReturnCodeStructure rc = new ReturnCodeStructure((short)0, (short)0);
    try {
      validateRequest(request, true);
      validateExtension(request);
      String cassetteName = request.getCassette().getCassetteName();
      String merchantNumber = request.getMerchant().getMerchantNumber();
      // The instance is registered and queued for insertion before the extension runs, and leaves
      // the collection again if the extension or the commit fails.
      PaySystemAdmin paySystem = new FrameworkPaySystemAdmin(cassetteName, merchantNumber, enabled);
      paySysCollection.put(new AdminObjectKey(cassetteName, merchantNumber), paySystem);
      CommitPoint commitPoint = PaymentServerThread.getCommitPoint();
      commitPoint.addToCreateList(paySystem);
      // An abort from the extension or the commit removes the entry again and is replaced by an
      // ETillCassetteException; a runtime exception also removes the entry and is rethrown
      // unchanged.
      try {
        processExtension(request);
        commitPoint.commit();
      } catch (ETillAbortOperation e) {
        paySysCollection.remove(new AdminObjectKey(cassetteName, merchantNumber));
        throw new ETillCassetteException();
      } catch (ETillRuntimeException e) {
        paySysCollection.remove(new AdminObjectKey(cassetteName, merchantNumber));
        throw e;
      }
      // Runs only after the commit returned without exception.
      paySystem.processConfigurationChanges();
    } catch (ETillAbortOperation e) {
      rc = e.getReturnCodeStructure();
    }
    if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionExit("MPF", "FrameworkPaySystemAdmin.createObject");
    }
    return rc;
  }

  //--------------------------------------------------------
  public static ReturnCodeStructure modifyObject(AdminRequest request, Boolean enabled) throws ETillAbortOperation {
    if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionEntry("MPF", "FrameworkPaySystemAdmin.modifyObject");
    }
    ReturnCodeStructure rc = new ReturnCodeStructure((short)0, (short)0);
    try {
      validateRequest(request, false);
      validateExtension(request);
      String cassetteName = request.getCassette().getCassetteName();
      String merchantNumber = request.getMerchant().getMerchantNumber();
      FrameworkPaySystemAdmin paySystem = obtainObject(cassetteName, merchantNumber);
      if (enabled != null) {
        paySystem.setEnabled(enabled.booleanValue());
      }
      CommitPoint commitPoint = PaymentServerThread.getCommitPoint();
      commitPoint.addToUpdateList(paySystem);
      try {
        // Only an abort from the extension becomes an ETillCassetteException; the commit below
        // sits outside this block, so an abort there is caught by the outer handler and returned
        // as a code.
        processExtension(request);
      } catch (ETillAbortOperation e) {
        throw new ETillCassetteException();
      }
      commitPoint.commit();
      paySystem.processConfigurationChanges();
    } catch (ETillAbortOperation e) {
      rc = e.getReturnCodeStructure();
    }
    if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionExit("MPF", "FrameworkPaySystemAdmin.modifyObject");
    }
    return rc;
  }

  //--------------------------------------------------------
  void validateDeleteMerchant(AdminRequest request) throws ETillAbortOperation {
    if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionEntry("MPF", "FrameworkPaySystemAdmin.deleteMerchant(request)");
    }
    validateRequest(request, false);
    validateExtension(request);
    if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionExit("MPF", "FrameworkPaySystemAdmin.deleteMerchant(request)");
    }
  }

  //--------------------------------------------------------
  public static ReturnCodeStructure deleteObject(AdminRequest request) throws ETillAbortOperation {
    if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionEntry("MPF", "FrameworkPaySystemAdmin.deleteObject(request)");
    }
    ReturnCodeStructure rc = new ReturnCodeStructure((short)0, (short)0);
    try {
      validateRequest(request, false);
      validateExtension(request);
      String cassetteName = request.getCassette().getCassetteName();
      String merchantNumber = request.getMerchant().getMerchantNumber();
      FrameworkPaySystemAdmin paySystem = obtainObject(cassetteName, merchantNumber);
      // Disabling first means startObject's enabled check fails for this object from here on.
      paySystem.setEnabled(false);
      paySystem.stopObject();
      paySystem.deleteObject();
      PaymentServerThread.getCommitPoint().commit();
    } catch (ETillAbortOperation e) {
      rc = e.getReturnCodeStructure();
    }
    if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionExit("MPF", "FrameworkPaySystemAdmin.deleteObject(request)");
    }
    return rc;
  }

  //--------------------------------------------------------
  public void deleteObject() {
    if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionEntry("MPF", "FrameworkPaySystemAdmin.deleteObject");
    }
    // Delete the account objects before this payment system
    try {
      Enumeration accounts = Admin.getAccountAdminObjects(cassetteName, merchantNumber);
      while (accounts.hasMoreElements()) {
        FrameworkAccountAdmin account = (FrameworkAccountAdmin)accounts.nextElement();
        account.deleteObject();
      }
      PaymentServerThread.getCommitPoint().addToDeleteList(this);
      ParameterTable identifiers = new ParameterTable();
      identifiers.put("MERCHANTNUMBER", merchantNumber);
      // The extension request carries the merchant number as its only identifier.
      AdminRequest request = new AdminRequest(1258, cassetteName, merchantNumber, identifiers, null);
      processExtension(request);
      paySysCollection.remove(new AdminObjectKey(cassetteName, merchantNumber));
    } catch (ETillAbortOperation e) {
      // Any abort here becomes an ETillFrameworkException, so callers see it as an exception and
      // not as a return code.
      throw new ETillFrameworkException();
    }
    if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionExit("MPF", "FrameworkPaySystemAdmin.deleteObject");
    }
  }

  //--------------------------------------------------------
  public void startObject() throws ETillAbortOperation {
    if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionEntry("MPF", "FrameworkPaySystemAdmin.startObject");
    }
    cassette = FrameworkCassetteAdmin.obtainObject(cassetteName);
    merchant = FrameworkMerchantAdmin.obtainObject(merchantNumber);
    if (getEnabled() && cassette != null && cassette.getActive() && merchant != null && merchant.getActive()) {
      ParameterTable identifiers = new ParameterTable();
      identifiers.put("MERCHANTNUMBER", merchantNumber);
      AdminRequest request = new AdminRequest(1272, cassetteName, merchantNumber, identifiers, null);
      // The extension runs before the flags change, so if it aborts the object stays inactive and
      // nothing is queued.
      processExtension(request);

      setActive(true);
      setPending(false);

      // Queued only; the row is written when the caller commits the thread's commit point.
      PaymentServerThread.getCommitPoint().addToUpdateList(this);
      // Now start the account objects
      Enumeration accounts = Admin.getAccountAdminObjects(cassetteName, merchantNumber);
      while (accounts.hasMoreElements()) {
        FrameworkAccountAdmin account = (FrameworkAccountAdmin)accounts.nextElement();
        // Accounts are started only after this payment system has been marked active.
        account.startObject();
      }
      if (Trace.isAnyoneTracing()) {
        Trace.traceFunctionExit("MPF", "FrameworkPaySystemAdmin.startObject");
      }
      return;
    }
  }

  //--------------------------------------------------------
  public void stopObject() throws ETillAbortOperation {
    if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionEntry("MPF", "FrameworkPaySystemAdmin.stopObject");
    }
    if (!getActive()) {
      if (Trace.isAnyoneTracing()) {
        Trace.traceFunctionExit("MPF", "FrameworkPaySystemAdmin.stopObject not active");
      }
      return;
    }
    // The flag is cleared before the extension runs, so the object already reads as inactive if
    // the extension aborts.
    setActive(false);
    ParameterTable identifiers = new ParameterTable();
    identifiers.put("MERCHANTNUMBER", merchantNumber);
    AdminRequest request = new AdminRequest(1275, cassetteName, merchantNumber, identifiers, null);
    processExtension(request);
    PaymentServerThread.getCommitPoint().addToUpdateList(this);
    // Accounts are stopped after this payment system, in the order the enumeration returns them.
    Enumeration accounts = Admin.getAccountAdminObjects(cassetteName, merchantNumber);
    while (accounts.hasMoreElements()) {
      FrameworkAccountAdmin account = (FrameworkAccountAdmin)accounts.nextElement();
      account.stopObject();
    }
    if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionExit("MPF", "FrameworkPaySystemAdmin.stopObject");
    }
  }

  //--------------------------------------------------------
  public void createRecord(Connection conn) throws ETillAbortOperation {
    if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionEntry("MPF", "FrameworkPaySystemAdmin.createRecord");
    }
    try {
      PreparedStatement pstmt = conn.prepareStatement(sqlCreate);
      int          index = 1;
      pstmt.clearParameters();
      pstmt.setString(index++, cassetteName);
      pstmt.setString(index++,merchantNumber);
      index = setCommonDatabaseFields(conn, pstmt, index);
      if (Trace.isAnyoneTracing()) {
        Trace.traceDebug("MPF", "FrameworkPaySystemAdmin.createRecord SQL=" + pstmt.toString());
      }
      pstmt.executeUpdate();
      pstmt.close();
    } catch (SQLException e) {
      if (Trace.isAnyoneTracing()) {
        Trace.traceDebug("MPF", "FrameworkPaySystemAdmin.createRecord SQLException=" + e.toString());
      }
      throw new ETillAbortOperation((short)14, (short)0);
    }
    if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionExit("MPF", "FrameworkPaySystemAdmin.createRecord");
    }
  }

  //-----------------------------------------------------------
  public void updateRecord(Connection conn) throws ETillAbortOperation {
    if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionEntry("MPF", "FrameworkPaySystemAdmin.updateRecord");
    }
    try {
      PreparedStatement pstmt = conn.prepareStatement(sqlUpdate);
      pstmt.clearParameters();
      int          index = 1;
      index = setCommonDatabaseFields(conn, pstmt, index);
      pstmt.setString(index++, getCassetteName());
      pstmt.setString(index++, getMerchantNumber());
      pstmt.executeUpdate();
      pstmt.close();
    } catch (SQLException e) {
      if (Trace.isAnyoneTracing()) {
        Trace.traceDebug("MPF", "FrameworkPaySystemAdmin.updateRecord SQLException=" + e.toString());
      }
      throw new ETillAbortOperation((short)14, (short)0);
    }
    if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionExit("MPF", "FrameworkPaySystemAdmin.updateRecord");
    }
  }

  //-----------------------------------------------------------
  public void deleteRecord(Connection conn) throws ETillAbortOperation {
    if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionEntry("MPF", "FrameworkPaySystemAdmin.deleteRecord");
    }
    try {
      PreparedStatement pstmt = conn.prepareStatement(sqlDelete);
      pstmt.clearParameters();
      int          index = 1;
      pstmt.setString(index++, getCassetteName());
      pstmt.setString(index++, getMerchantNumber());
      pstmt.executeUpdate();
      pstmt.close();
    } catch (SQLException e) {
      if (Trace.isAnyoneTracing()) {
        Trace.traceDebug("MPF", "FrameworkPaySystemAdmin.deleteRecord SQLException=" + e.toString());
      }
      throw new ETillAbortOperation((short)14, (short)0);
    }
    if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionExit("MPF", "FrameworkPaySystemAdmin.deleteRecord");
    }
  }
}
