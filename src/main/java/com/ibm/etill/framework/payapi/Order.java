package com.ibm.etill.framework.payapi;

import com.ibm.etill.framework.admin.AccountAdmin;
import com.ibm.etill.framework.archive.Archivable;
import com.ibm.etill.framework.archive.Commitable;
import com.ibm.etill.framework.archive.ETillArchive;
import com.ibm.etill.framework.cassette.CassetteOrder;
import com.ibm.etill.framework.cassette.OrderRequest;
import com.ibm.etill.framework.eventmgr.StateEvent;
import com.ibm.etill.framework.io.ETillConnection;
import com.ibm.etill.framework.log.ETillFrameworkException;
import com.ibm.etill.framework.log.ErrorLog;
import com.ibm.etill.framework.log.Trace;
import com.ibm.etill.framework.supervisor.FrameworkSupervisor;
import com.ibm.etill.framework.supervisor.PaymentServerThread;
import com.ibm.etill.framework.supervisor.ReaderWriterMonitor;
import com.ibm.etill.framework.supervisor.Supervisor;
import com.ibm.etill.framework.xdm.PSServerOrderConstants;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The Order is the container for a customer order, together with its
 * Payments, Credits and the associated CassetteOrder.
 *
 * @see         CassetteOrder
 */
//-----------------------------------------------------------------------
/*******************************************************************************
 * Order class for the Payment API 
 *
 */
//-----------------------------------------------------------------------
public abstract class Order implements
      Archivable, Commitable, PaymentAPIConstants, PSServerOrderConstants
{
  protected static String Copyright()
  {
    return
    " Licensed Materials - Property of Acme Ltd (c) Copyright Acme Ltd 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with Acme Ltd.";
  }
  // table and column definitions for ORDER table
  protected static String table = "ETORDER";

  /**
   * Static fields initialise in textual order, so table must stay declared above this line;
   * otherwise getTable() returns null and the SQL names a "null" table. The database owner is read
   * once, when the class loads.
   */
  protected static String sqlCreate = "INSERT INTO "
    + ETillArchive.geteTillDatabaseOwner() + "." + getTable()
    + " ( " + "MERCHANTNAME" + "," + "ORDERNUMBER" + "," + "TIMECREATED"
    + "," + "TIMEMODIFIED" + "," + "AMOUNT" + ","
    + "AMOUNTEXP10" + "," + "CURRENCY" + "," + "PAYMENTTYPE" + ","
    + "ACCOUNTNUMBER" + "," + "BATCHREQUIRED" + "," + "INTERNAL1"
    + "," + "INTERNAL2" + "," + "INTERNAL3" + "," + "INTERNAL4"
    + "," + "INTERNAL5" + "," + "INITBATCHNUM" + ","
    + "BRANDID" + "," + "CURRENTSTATE" + "," + "ORIGIN"
    + "," + "APPROVESALLOWED" + "," + "UNAPPROVEDAMOUNT"
    + "," + "CTYPECHARSET" + "," + "ORDERURL" + ","
    + "SUCCESSURL" + "," + "CANCELURL" + "," + "FAILUREURL"
    + "," + "SERVICEURL" + "," + "ORDERDESCRIPTION"
    + "," + "PRPERSISTFDSKEY" + "," + "TRANSACTIONID"
    + "," + "ORDERDATA1" + "," + "ORDERDATA2"
    + "," + "ORDERDATA3" + "," + "ORDERDATA4"
    + "," + "ORDERDATA5" + ")"
    + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
    + "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

  protected static String sqlUpdate = "UPDATE "
    + ETillArchive.geteTillDatabaseOwner() + "." + getTable()
    + " SET " + "BRANDID" + "=?, " + "CURRENTSTATE"
    + "=?, " + "ACCOUNTNUMBER" + "=?, " + "BATCHREQUIRED" + "=?, "
    + "APPROVESALLOWED" + "=?, " + "UNAPPROVEDAMOUNT"
    + "=?, " + "TIMEMODIFIED" + "=?, " + "PRPERSISTFDSKEY" + "=? "
    + "WHERE " + "MERCHANTNAME" + " = ?"
    + " AND " + "ORDERNUMBER" + " = ?";

  protected static String sqlDelete = "DELETE FROM "
    + ETillArchive.geteTillDatabaseOwner() + "." + getTable()
    + " WHERE " + "MERCHANTNAME" + " = ?"
    + " AND " + "ORDERNUMBER" + " = ?";

  protected Amount amount = null;
  protected boolean merchantOriginated = false;
  protected boolean approvesAllowed = true;
  protected int currentState = 0;
  protected String merchantName = null;
  protected String orderNumber = null;

  protected String orderURL = null;
  protected String successURL = null;
  protected String failureURL = null;
  protected String cancelURL = null;
  protected String serviceURL = null;

  protected short approve = -1;

  protected byte[] orderDescription = null;

  protected String contentTypeCharSet = null;

  protected String paymentSystemName = null;

  protected long timeStampCreated;
  protected long timeStampModified;

  protected String transactionID = null;

  protected String orderData1 = null;

  protected String orderData2 = null;

  protected String orderData3 = null;

  protected byte[] orderData4 = null;

  protected byte[] orderData5 = null;

  protected String orderData5Key = null;

  protected int persistentFieldsKeyIndicator = 0;
  protected String persistentFieldsKey = null;
  protected OrderRequest orderRequestObject = null;

  public String initialPaymentNumber = null;
  public int initialPaymentAmount = 0;
  public boolean deposit = false;
  public boolean splitsAllowed = false;
  public String batchNumber = null;
  public String cardholderID = null;
 
  public CassetteOrder cassetteOrder = null;

  // a Hashtable of all the Payments for this Order
  protected Hashtable paymentCollection = new Hashtable();
  protected Hashtable creditCollection = new Hashtable();

  protected ETillConnection etds = null;

  protected static final String SEPARATOR = System.getProperty("line.separator");
  
  /**
   * removes a payment from the order's payment collection
   * @param payment  a Payment
   */
  public void deletePayment(Payment payment)
  {
    // Payments are keyed by transaction number, so the argument must also be a Transaction;
    // removing an unknown number leaves the collection unchanged.
    paymentCollection.remove(((Transaction) payment).getTransactionNumber());
  }

  /**
   * removes a credit from the order's credit collection
   * @param credit a Credit
   */
  public void deleteCredit(Credit credit)
  {
    // Credits are keyed by transaction number like payments; an unknown number is ignored.
    creditCollection.remove(((Transaction) credit).getTransactionNumber());
  }
  
  /**
   * Returns the Payment if it is the only one
   * throws ETillFrameworkException if multiple payments
   * @return Payment the Payment
   */
  public Payment getUniquePayment()
  {
    // A check for size not equal to 1 also throws on an order with no payments, despite the
    // message text.
    if (paymentCollection.size() != 1)
      throw new ETillFrameworkException("multiple payments!");
    Enumeration e = paymentCollection.elements();
    return (Payment) e.nextElement();
  }

  /**
   * Returns the order number

   * @return String the order number
   */
  public String getOrderNumber()
  {
    return orderNumber;
  }

  /**
   * Returns the batchNumber

   * @return String the field
   */
  public String getBatchNumber()
  {
    return batchNumber;
  }

  /**
   * Sets the batchNumber value
   *
   * @param String the value
   */
  public void setBatchNumber(String batchNumber)
  {
    this.batchNumber = batchNumber;
  }

  /**
   * Returns the merchantNumber - same as getMerchantName()
   * @return String the merchantNumber
   */
  public String getMerchantNumber()
  {
    // Merchant number and merchant name are the same field.
    return merchantName;
  }

  /**
   * Returns the merchantName
   * @return String the merchantName
   */
  public String getMerchantName()
  {
    return merchantName;
  }

  /**
   * Returns the name of the Payment System
   * @return String PaymentSystem Name
   */
  public String getPaymentSystemName()
  {
    return paymentSystemName;
  }
  /**
   * returns the amount object of the order
   * @return Amount the order's amount
   */
  public Amount getAmount()
  {
    return amount;
  }

  /**
   * Returns the Current State of the Order
   * @return int
   */
  public int getCurrentState()
  {
    return currentState;
  }
 
  /**
   * Returns the orderDescription field
   * @return byte[] the orderDescription
   */

  public byte[] getOrderDescription()
  {
    return orderDescription;
  }

  /**
   * Returns the contentTypeCharset field
   * @return String the contentTypeCharset
   */
  public String getContentTypeCharset()
  {
    return contentTypeCharSet;
  }

  /**
   * Returns the orderURL field - same as getorderURL
   * @return String the field
   */
  public String getOrderURL()
  {
    // Same value as getorderURL.
    return orderURL;
  }
   
  /**
   * Returns the orderURL field
   * @return String the orderURL
   */
  public String getorderURL()
  {
    return orderURL;
  }
   
  /**
   * Returns the successURL field
   * @return String the successURL
   */
  public String getsuccessURL()
  {
    return successURL;
  }
  /**
   * Returns the failureURL field
   * @return String the failureURL
   */
  public String getfailureURL()
  {
    return failureURL;
  }
  /**
   * Returns the cancelURL field
   * @return String the cancelURL
   */
  public String getcancelURL()
  {
    return cancelURL;
  }
  
  /**
   * Returns the serviceURL field
   * @return String the serviceURL
   */
  public String getserviceURL()
  {
    return serviceURL;
  }
    
  /**
   * Returns the transactionID field
   * @return String the transactionID
   */
  public String getTransactionID()
  {
    return transactionID;
  }

  /**
   * Returns the orderData1 field
   * @return String the orderData1
   */
  public String getOrderData1()
  {
    return orderData1;
  }

  /**
   * Returns the orderData2 field
   * @return String the orderData2
   */
  public String getOrderData2()
  {
    return orderData2;
  }

  /**
   * Returns the orderData3 field
   * @return String the orderData3
   */
  public String getOrderData3()
  {
    return orderData3;
  }
  /**
   * Returns the orderData4 field
   * @return byte[] the orderData4 data
   */

  public byte[] getOrderData4()
  {
    return orderData4;
  }
  /**
   * Returns the orderData5 field
   * @return byte[] the orderData5 data
   */

  public byte[] getOrderData5()
  {
    return orderData5;
  }
  /**
   * Returns the approve flag.
   * @return short the approve flag.
   */
  public short getApproveFlag()
  {
    return approve;
  }

  /**
   * Sets the value for the approve flag.
   *@param short the value to set
  */

  public void setApproveFlag(short value)
  {
    approve = value;
  }

  /**
   * Returns if a Payment should be deposited
   * @return boolean true if the Payment should be deposited
   */

  public boolean getDepositFlag()
  {
    return deposit;
  }

  /**
   * Sets the value of whether a deposit should automatically be issued after an accept payment
   *@param boolean true if a deposit should be issued
  */

  public void setDepositFlag(boolean value)
  {
    deposit = value;
  }
  
  /**
   * Sets if splits are allowed.
   *@param boolean true if splits are allowed
  */

  public void setSplitsAllowed(boolean value) {
    splitsAllowed = value;
  }
  
  /**
   * Returns the account number
   * @return String the account number
   */
  public String getAccountNumber()
  {
    // This and getBatchRequired read from cassetteOrder, so a CassetteOrder must be set before
    // createRecord or updateRecord.
    return cassetteOrder.accountNumber();
  }

  /**
   * Returns whether a batch is required
   * @return short 0=batch not required  1=batch required
   */
  public short getBatchRequired()
  {
    return cassetteOrder.batchRequired();
  }
  /**
   * returns a specific Payment object, null if not found
   * @param String the Payment number
   * @return Payment
   */
  public Payment getPayment(String paymentNumber)
  {
    return (Payment) paymentCollection.get(paymentNumber);
  }

  /**
   * returns a specific Credit object, null if not found
   * @param String the Credit number
   * @return Credit
   */
  public Credit getCredit(String creditNumber)
  {
    return (Credit) creditCollection.get(creditNumber);
  }
  
  /**
   * Returns the number of Payments for this Order
   * @return int the number of Payments
   */
  public int numberOfPayments()
  {
    return paymentCollection.size();
  }

  /**
   * returns an enumeration of all Payments for a specific order
   * @return Enumeration
   */
  public Enumeration allPayments()
  {
    return paymentCollection.elements();
  }
  
  /**
   * Returns the number of Credits for this Order
   * @return int the number of Credits
   */
  public int numberOfCredits()
  {
    return creditCollection.size();
  }

  /**
   * returns an enumeration of all Credits for a specific order
   * @return Enumeration
   */
  public Enumeration allCredits()
  {
    return creditCollection.elements();
  }

  /**
   * Returns the time of when this order was created in milliseconds
   * @return long the create time in milliseconds
   * @see java.lang.System#currentTimeMillis()
   */
  public long getTimestampCreated()
  {
    return timeStampCreated;
  }

  /**
   * Returns the time of when this order was last modified in milliseconds
   * @return long the modified time in milliseconds
   * @see java.lang.System#currentTimeMillis()
   */
  public long getTimestampModified()
  {
    return timeStampModified;
  }
  /**
    * Sets the time that the order was modified.
   *@param the modification time in millisenconds
   */
  public void setTimeStampModified(long timeModified)
  {
    this.timeStampModified = timeModified;
  }
  /**
    * Sets the Current State of the Order
   *@param the new state
   */
  public void setCurrentState(int state)
  {
    // Setting the same state again is a no-op: no trace, no event.
    if (state != this.currentState)  // if we are really changing state, queue up a state change
    {
    	if (Trace.isAnyoneTracing())
      {
        // While tracing is on, the order number must parse as an int, or Integer.parseInt throws
        // NumberFormatException before the state changes.
        Trace.traceObjectState("MPF", Trace.OBJ_ORDER, Integer.parseInt(this.getOrderNumber()),
          "Merchant " + this.merchantName + ", Order " + this.getOrderNumber()
          + ": previous state = " + java.lang.Integer.toString(this.currentState)
          + ", currentstate = " + java.lang.Integer.toString(state));
      }
      // The previous state is captured before assignment so the StateEvent carries both the old
      // and the new value.
      int previousState = this.currentState;
      this.currentState = state;
      // state change - queue up state change event (will be posted on commit)
      StateEvent se = new StateEvent(this, "ORDER", this.getMerchantName(), this.getOrderNumber(),
                                     null, previousState, this.currentState, this.getTransactionID(),
                                     this.getOrderData1(), this.getOrderData2(), this.getOrderData3(),
                                     this.getOrderData4(), this.getOrderData5());
      // The event is queued on the current thread's commit point; no event is posted here.
      PaymentServerThread.getCommitPoint().addToEventList(se);
    }
  }
  /**
   * get the associated CassetteOrder.
   * @return CassetteOrder
   */
  public CassetteOrder getCassetteOrder()
  {
    return cassetteOrder;
  }
  
  /**
   * Set the associated CassetteOrder.
   * @param aCassetteOrder the CassetteOrder to associate
   */
  public void setCassetteOrder(CassetteOrder aCassetteOrder)
  {
    cassetteOrder = aCassetteOrder;
  }

  /**
   * set the flag that indicates that this is a merchant-originated order
   */
  public void setMerchantOriginated()
  {
  merchantOriginated = true;
  }
  
  /**
   * get the flag that indicates whether this is a merchant-originated order
   * @return boolean indicating if the order was merchant originated
   */
  public boolean getMerchantOriginated()
  {
    return merchantOriginated;
  }
  
  /**
   * Get the initial payment number associated with this order.
   * @return initialPaymentNumber
   */
  public String getInitialPaymentNumber()
  {
    return initialPaymentNumber;
  }
  
  /**
   * Get the initial payment amount associated with this order.
   * @return initialPaymentAmount
   */
  public int getInitialPaymentAmount()
  {
    return initialPaymentAmount;
  }  
  
  /**
   * @param anAmount is the initial amount of the payment
   */
  public void setInitialPaymentAmount(int anAmount)
  {
    this.initialPaymentAmount = anAmount;
  }
  /**
   *@param aNumber is the initial payment number
   */
  public void setInitialPaymentNumber(String aNumber)
  {
    this.initialPaymentNumber = aNumber;
  }
  /**
   * Gets the value of whether splits are allowed.
   * 
   * @return splitsAllowed
   */
  public boolean getSplitsAllowed()
  {
    return splitsAllowed;
  }
  /**
   * Get the cardholder identifier.
   * @return cardholderID
   */
  public String getCardholderID()
  {
    return cardholderID;
  }
  
  public void setCardholderID(String aString)
  {
    this.cardholderID = aString;
  }
  
  /**
   * Sets the <b>ETillConnection</b> object of this Order.
   *
   * @param ds an <I>ETillConnection</I> object
   *
   */
  public void setETillConnection(ETillConnection ds)
  {
    if (Trace.isAnyoneTracing())
      Trace.traceFunctionEntry("MPF", "Order.setETillConnection");
    this.etds = ds;
    if (Trace.isAnyoneTracing())
      Trace.traceFunctionExit("MPF", "Order.setETillConnection");
  }

  /**
   * returns the <b>ETillConnection</b> object.
   * @return ETillConnection - the ETillConnection object used by this Order.
   */
  public ETillConnection getETillConnection()
  {
    if (Trace.isAnyoneTracing())
      Trace.traceFunctionEntry("MPF", "Order.getETillConnection");

    if (Trace.isAnyoneTracing())
      Trace.traceFunctionExit("MPF", "Order.getETillConnection");

    return this.etds;
  }

  /**
    * Get the reference to the OrderRequest object of this order.
    *
    */
  public OrderRequest getOrderRequestObject(){
    return orderRequestObject;
  }

  public void createRecord(Connection conn) throws ETillAbortOperation
  {
    if (Trace.isAnyoneTracing())
      Trace.traceFunctionEntry("MPF", "FrameworkOrder.createRecord");

    try {
      PreparedStatement pstmt = conn.prepareStatement(sqlCreate);
      // Created and modified times share one value on insert, so both timestamp columns are equal
      // for a new row.
      timeStampCreated= System.currentTimeMillis();
      timeStampModified = timeStampCreated;
      Timestamp ts = this.getTimestamp(this.getTimestampCreated());
      int index=1;
      pstmt .clearParameters();
      // Parameters are bound by position against the column list in sqlCreate, 35 in all, so each
      // index++ must stay in the same order as the columns.
      pstmt.setString(index++, this.getMerchantName());
      pstmt.setString(index++, this.getOrderNumber());
      pstmt.setTimestamp(index++,ts);
      pstmt.setTimestamp(index++,ts);
      pstmt .setInt(index++,this.getAmount().getAmount());
      pstmt .setInt(index++,this.getAmount().getAmountExp10());
      pstmt .setShort(index++,this.getAmount().getCurrency());
      pstmt.setString(index++, this.getPaymentSystemName());
      if (this.getAccountNumber() != null)
        pstmt.setString(index++, this.getAccountNumber());
      else
        pstmt.setNull(index++, java.sql.Types.VARCHAR);
      pstmt.setShort(index++,this.getBatchRequired());
      // By position, the approve flag goes to INTERNAL1, then initialPaymentNumber,
      // initialPaymentAmount, deposit and splitsAllowed go to INTERNAL2 through INTERNAL5, and
      // batchNumber goes to INITBATCHNUM.
      pstmt.setShort(index++,this.getApproveFlag());
      if (initialPaymentNumber != null)
        pstmt.setString(index++, initialPaymentNumber);
      else
        pstmt.setNull(index++, java.sql.Types.VARCHAR);
      pstmt.setInt(index++,this.initialPaymentAmount);
      if (deposit)
        pstmt .setShort(index++,(short)1);
      else
        pstmt .setShort(index++,(short)0);
      if (splitsAllowed)
        pstmt .setShort(index++,(short)1);
      else
        pstmt .setShort(index++,(short)0);
      if (batchNumber != null)
        pstmt.setString(index++, batchNumber);
      else
        pstmt.setNull(index++, java.sql.Types.VARCHAR);
      // By position, cardholderID lands in the BRANDID column; updateRecord writes it to the same
      // column.
      if (cardholderID != null)
        pstmt.setString(index++, cardholderID);
      else
        pstmt.setNull(index++, java.sql.Types.VARCHAR);
      pstmt .setInt(index++,this.getCurrentState());
      if (this.merchantOriginated)
        pstmt .setShort(index++,(short)1);
      else
        pstmt .setShort(index++,(short)0);
      if (this.approvesAllowed)
        pstmt .setShort(index++,(short)1);
      else
        pstmt .setShort(index++,(short)0);
      pstmt.setInt(index++, this.getUnapprovedAmount());
      // Only the first 32 characters of the charset are stored. For example, a 40-character value
      // keeps characters 0 to 31.
      if (this.getContentTypeCharset().length()>32){
          pstmt.setString(index++, this.getContentTypeCharset().substring(0,32));
      }
      else{
          pstmt.setString(index++, this.getContentTypeCharset());
      }
      if (this.getorderURL() != null)
        pstmt.setString(index++, this.getorderURL());
      else
        pstmt.setNull(index++, java.sql.Types.VARCHAR);
      if (this.getsuccessURL() != null)
        pstmt.setString(index++, this.getsuccessURL());
      else
        pstmt.setNull(index++, java.sql.Types.VARCHAR);
      if (this.getcancelURL() != null)
        pstmt.setString(index++, this.getcancelURL());
      else
        pstmt.setNull(index++, java.sql.Types.VARCHAR);

      if (this.getfailureURL() != null)
        pstmt.setString(index++, this.getfailureURL());
      else
        pstmt.setNull(index++, java.sql.Types.VARCHAR);
      if (this.getserviceURL() != null)
        pstmt.setString(index++, this.getserviceURL());
      else
        pstmt.setNull(index++, java.sql.Types.VARCHAR);
      // addByteField and addUTF8String each take exactly one parameter slot, so index still
      // advances by one.
      ETillArchive.addByteField(this.getOrderDescription(), pstmt,index++);
      //persistent fields are only stored for approve flag 2,
      //otherwise the key field is set to NULL
      if(approve == 2)
    pstmt.setString(index++, generateAndGetPersistentFieldsKey());
      else
    pstmt.setNull(index++, java.sql.Types.VARCHAR);
    if (this.getTransactionID() != null)
        pstmt.setString(index++, this.getTransactionID());
      else
        pstmt.setNull(index++, java.sql.Types.VARCHAR);

      if (this.getOrderData1() != null)
        pstmt.setString(index++, this.getOrderData1());
      else
        pstmt.setNull(index++, java.sql.Types.VARCHAR);

      ETillArchive.addUTF8String(this.getOrderData2(), pstmt,index++);

      ETillArchive.addUTF8String(this.getOrderData3(), pstmt,index++);
      ETillArchive.addByteField(this.getOrderData4(), pstmt,index++);
      // The orderData5 bytes are written to a separate binary field before the order row is
      // inserted. ORDERDATA5 only holds that field's key, or NULL when there is no data.
      if (this.getOrderData5() != null){
        //create a binary File containing the orderData5
        ETillArchive.createBinaryField(this.getOrderData5(),generateAndGetOrderData5Key(), conn);
        pstmt.setString(index++, this.getOrderData5Key());

      }else
        pstmt.setNull(index++, java.sql.Types.VARCHAR);

      if (Trace.isAnyoneTracing())
        Trace.traceDebug("MPF", "Order createRecord():" + sqlCreate + SEPARATOR + this.toString());
      if (Trace.isAnyoneTracing())
        Trace.traceDatabaseWrite("MPF", sqlCreate);
      pstmt.executeUpdate();
      pstmt.close();

      // The OrderRequest is serialized only after the row insert succeeds. The indicator is set to
      // 1 only once that write returns, which keeps updateRecord from treating the key as unused.
      if(approve == 2){
    if (Trace.isAnyoneTracing())
            Trace.traceDebug("MPF", "Persistent Fields: " + orderRequestObject);
      ETillArchive.createBinaryField(ETillArchive.serializeObject(orderRequestObject), persistentFieldsKey, conn);
    persistentFieldsKeyIndicator = 1;
      }

      //create the associated CassetteOrder
      this.cassetteOrder.createRecord(conn);

    } catch (SQLException e) {
      // Every SQLException is logged with the order and merchant, then turned into
      // ETillAbortOperation(14, 0); callers never see the SQLException itself.
      ErrorLog.logError("PMFramework", "0202",e,getOrderNumber(), getMerchantName(), e.toString());
      throw new ETillAbortOperation((short) 14, (short) 0);
    }
    if (Trace.isAnyoneTracing())
      Trace.traceFunctionExit("MPF", "FrameworkOrder.createRecord");
  }

  public void updateRecord(Connection conn) throws ETillAbortOperation
  {
    if (Trace.isAnyoneTracing())
      Trace.traceFunctionEntry("MPF", "FrameworkOrder.updateRecord");

    try {

      // delete the stored persistent fields when they are no longer flagged as kept
      if((approve != 1) &&
          (persistentFieldsKeyIndicator == 0) &&
	  (persistentFieldsKey != null))
      ETillArchive.deleteBinaryField(persistentFieldsKey, conn);

      PreparedStatement pstmt = conn.prepareStatement(sqlUpdate);
      // The modified time is refreshed on every update, even when no other field changed.
      timeStampModified= System.currentTimeMillis();
      Timestamp ts = this.getTimestamp(this.getTimestampModified());

      pstmt .clearParameters();
      int index=1;
      // sqlUpdate's first placeholder is BRANDID, so cardholderID is bound first, matching the
      // column createRecord used for it. The remaining parameters follow the SET list in order.
      if (cardholderID != null)
        pstmt.setString(index++, cardholderID);
      else
        pstmt.setNull(index++, java.sql.Types.VARCHAR);
      pstmt .setInt(index++,this.getCurrentState());
      if (this.getAccountNumber() != null)
        pstmt.setString(index++, this.getAccountNumber());
      else
        pstmt.setNull(index++, java.sql.Types.VARCHAR);
      pstmt.setShort(index++,this.getBatchRequired());
      if (this.approvesAllowed)
        pstmt .setShort(index++,(short)1);
      else
        pstmt .setShort(index++,(short)0);
      pstmt.setInt(index++, this.getUnapprovedAmount());

      pstmt.setTimestamp(index++,ts);
   // An approve flag of 1 or an indicator of 0 clears the key both in the row and in memory. Any
   // other combination rewrites the existing key unchanged.
   if((approve == 1) ||
      (persistentFieldsKeyIndicator == 0))
   {
   pstmt.setNull(index++,java.sql.Types.VARCHAR);
   persistentFieldsKey = null;
   }
   else
   pstmt.setString(index++, persistentFieldsKey);

         // The WHERE keys are always the last two placeholders, numbers 9 and 10, after the eight
         // SET values.
         pstmt.setString(index++, this.getMerchantName());
         pstmt.setString(index++, this.getOrderNumber());

         if (Trace.isAnyoneTracing())
             Trace.traceDebug("MPF", "Order updateRecord():" + sqlUpdate + SEPARATOR + this.toString());
         
         if (Trace.isAnyoneTracing())
           Trace.traceDatabaseWrite("MPF", sqlUpdate);
   pstmt.executeUpdate();
   pstmt.close();

      // Children are updated only after the order row. An SQLException from a Payment or Credit
      // aborts the whole update with the same error code.
      this.cassetteOrder.updateRecord(conn);

      //update the child Payments and Credits
      Enumeration transactions = paymentCollection.elements();
      Payment payment;
      while(transactions.hasMoreElements()){
        payment = (Payment) transactions.nextElement();
        payment.updateRecord(conn);
      }
      transactions = creditCollection.elements();
      Credit credit;
      while(transactions.hasMoreElements()){
        credit = (Credit) transactions.nextElement();
        credit.updateRecord(conn);
      }
    } catch (SQLException e) {
      ErrorLog.logError("PMFramework", "0203",e,getOrderNumber(), getMerchantName(), e.toString());
      throw new ETillAbortOperation((short) 14, (short) 0);
    }
    if (Trace.isAnyoneTracing())
      Trace.traceFunctionExit("MPF", "FrameworkOrder.updateRecord");
  }

  public void deleteRecord(Connection conn) throws ETillAbortOperation
  {
    if (Trace.isAnyoneTracing())
      Trace.traceFunctionEntry("MPF", "FrameworkOrder.deleteRecord");

    try {
      PreparedStatement pstmt = conn.prepareStatement(sqlDelete);

      pstmt .clearParameters();
      pstmt.setString(1, this.getMerchantName());
      pstmt.setString(2, this.getOrderNumber());

      if (Trace.isAnyoneTracing())
        Trace.traceDebug("MPF", "Order deleteRecord():" + sqlDelete + SEPARATOR + this.toString());
      if (Trace.isAnyoneTracing())
        Trace.traceDatabaseWrite("MPF", sqlDelete);
      pstmt.executeUpdate();
      pstmt.close();

      // The binary fields are deleted only after the order row is gone. Keys that are still null
      // were never written, so they are skipped.
      if(persistentFieldsKey != null)//delete the binary File
      ETillArchive.deleteBinaryField(getPersistentFieldsKey(), conn);

      if(getOrderData5Key() != null)//delete the binary File
      ETillArchive.deleteBinaryField(getOrderData5Key(), conn);

      //delete the associated CassetteOrder
      this.cassetteOrder.deleteRecord(conn);

      //delete all child Payments and credits
      Enumeration transactions = paymentCollection.elements();
      Payment payment;
      while(transactions.hasMoreElements()){
        payment = (Payment) transactions.nextElement();
        payment.deleteRecord(conn);
      }
      transactions = creditCollection.elements();
      Credit credit;
      while(transactions.hasMoreElements()){
        credit = (Credit) transactions.nextElement();
        credit.deleteRecord(conn);
      }

    } catch (SQLException e) {
      ErrorLog.logError("PMFramework", "0203",e,getOrderNumber(), getMerchantName(), e.toString());
      throw new ETillAbortOperation((short) 14, (short) 0);
    }
    if (Trace.isAnyoneTracing())
      Trace.traceFunctionExit("MPF", "FrameworkOrder.deleteRecord");
  }

  /**
   * Adds an Archivable to the list of items that are created when the current
   * transaction commits
   * @param newItem The Archivable that should be created
   */
  public void addToCreateList (Archivable newItem)
  {
    // Items are queued on the current thread's commit point and written only at commit.
    PaymentServerThread.getCommitPoint().addToCreateList(newItem);
  }
  /**
   * Adds an Archivable to the list of items that are updated when the current
   * transaction commits
   * @param newItem The Archivable that should be updated
   */
   public void addToUpdateList (Archivable newItem)
   {
     PaymentServerThread.getCommitPoint().addToUpdateList(newItem);
   }
  /**
   * Adds an Archivable to the list of items that are deleted when the current
   * transaction commits
   * @param newItem The Archivable that should be deleted
   */
  public void addToDeleteList (Archivable newItem)
  {
    PaymentServerThread.getCommitPoint().addToDeleteList(newItem);
  }

  /**
   * The base class ignores bound orders.
   */
  public void addToBoundOrders(Order order)
  {
    //Does nothing unless overridden by a subclass.
  }

  /**
   * Commit the transaction
   */
  public void commit()
  {
    // Commit and noCommit act on the current thread's commit point, not on this order alone.
    PaymentServerThread.getCommitPoint().commit();
  }
  /**
   * Do not commit after this point
   */
  public void noCommit()
  {
    PaymentServerThread.getCommitPoint().noCommit();
  }

  public static Timestamp getTimestamp(long date)
  {
    return FrameworkSupervisor.getTimestamp(date);
  }


  /**
   * Returns the name of the order table
   * @return the table name
   */
  protected static String getTable() {
    return table;
  }
  public void setApprovesAllowed(boolean value) { approvesAllowed = value; }
  public boolean getApprovesAllowed() { return approvesAllowed; }
  /**
   * Starts from the order amount and subtracts every payment in state 1, 2, 3 or 6; payments in
   * other states do not count. Example: order 1000, payments of 400 in state 1 and 700 in state 6
   * give -100, which is stored as 0. The amount must be non-null.
   */
  public int getUnapprovedAmount()
  {
    int unapprovedAmount = amount.getAmount();

    //loop through this Order's Payments and deduct unapproved payments from the order amount.
    Enumeration payments = paymentCollection.elements();
    Payment payment;
    while (payments.hasMoreElements())
    {
      payment = (Payment)payments.nextElement();
      switch (((Transaction) payment).getCurrentState())
      {
        case 1:
        case 2:
        case 3:
        case 6:
          unapprovedAmount = unapprovedAmount - ((Transaction) payment).getAmount();
          break;
        default:
          break;
      }
    }

    // The result is clamped at 0, so the column never gets a negative value even when payments
    // exceed the order amount.
    if (unapprovedAmount < 0) unapprovedAmount = 0;  // no negative amounts allowed

    return unapprovedAmount;
  }
  /**
  * Adjusts the approve and deposit flags for AcceptPayments or ReceivePayments
  * based on the settings of the merchant's account, when the approve flag is not set.

  *@param AccountAdmin  obj for the merchant DB assoc. with this transaction.
  *@param true if coming from an acceptPayment method so that the AcceptPayment settings
  *          are used, else false so that the ReceivePayment settings are used.
  */
  public void adjustAutoFlagsBasedOnAccountSettings(AccountAdmin account, boolean isRequestAnAcceptPayment){
    if (Trace.isAnyoneTracing())
      Trace.traceFunctionEntry("MPF", "PaymentAPI.adjustAutoFlagsBasedOnAccountSettings");

    //flag set to be used for initialPaymentNumber state
    boolean setInitialPaymentNumberAndAmount = false;
    // The account's auto-approve setting is applied only when the order's approve flag is 0, and
    // only if the account's value is non-zero. An order that already has a flag can only have its
    // deposit flag turned on, never off.
    if(isRequestAnAcceptPayment){
      //If flag is false then adjust flag
      if(getApproveFlag() == 0){
        //If the account auto approves then adjust the deposit flag and the
        //initialPaymentNumber and initialPaymentAmount
        if(account.getAcceptPaymentAutoApprove() != 0){
          setApproveFlag(account.getAcceptPaymentAutoApprove());
          setDepositFlag(account.getAcceptPaymentAutoDeposit());
          setInitialPaymentNumberAndAmount = true;
        }
      }else{ //When the flag is TRUE then just check and adjust the AUTO DEPOSIT flag
        if(!getDepositFlag() && account.getAcceptPaymentAutoDeposit()){
          setDepositFlag(true);
        }
      }
    }else{//ReceivePayment Case
      //If flag is false then adjust flag
      if(getApproveFlag() == 0){
        //If the account auto approves then adjust the deposit flag and the
        //initialPaymentNumber and initialPaymentAmount
        if(account.getReceivePaymentAutoApprove() != 0){
          setApproveFlag(account.getReceivePaymentAutoApprove());
          setDepositFlag(account.getReceivePaymentAutoDeposit());
          setInitialPaymentNumberAndAmount = true;
        }
      //When the flag is TRUE then just check and adjust the AUTO DEPOSIT flag
      //but don't update the initialPaymentNumber and Amount.
      }else{
        if(!getDepositFlag() && account.getReceivePaymentAutoDeposit()){
          setDepositFlag(true);
        }
      }
    }
    // The initial payment is set only when the account supplied the approve flag. The number is
    // always "1", and the amount is the whole order amount, e.g. 2500 for an order of 2500.
    if(setInitialPaymentNumberAndAmount){
      //set the initialPaymentNumber to 1
      initialPaymentNumber = new String("1");

      //Set the initialPaymentAmount to the current amount
      initialPaymentAmount = getAmount().getAmount();
    }
    if (Trace.isAnyoneTracing())
      Trace.traceFunctionExit("MPF", "PaymentAPI.adjustAutoFlagsBasedOnAccountSettings");
  }
  /**
  * Gets the ReaderWriterMonitor to be used for the
  * transaction; null if none was set.

  *@return ReaderWriterMonitor to be used for this transaction
  */
  protected ReaderWriterMonitor readerWriterMonitor = null;
  public ReaderWriterMonitor getReaderWriterMonitor() {return readerWriterMonitor;};

  /**
  * Returns the DB key for the persistent fields, creating a new one if none was set yet.
  *
  *@return The DB Key or create a new one if the key was never used.(null)
  */
  private String generateAndGetPersistentFieldsKey(){
    // An existing key is reused, so calling this more than once never replaces a key that a stored
    // binary field already uses.
    if(persistentFieldsKey == null)// get a new one and store it
      persistentFieldsKey = Supervisor.getUniqueKey();

    return(persistentFieldsKey);
  }

  /**
   * Returns the key to the database entry of the persistent fields.
   *@return Returns the database key, or null if it did not exist
  */
  public String getPersistentFieldsKey(){
    return(persistentFieldsKey);
  }

  /**
   * Sets the key to the database entry of the persistent fields
   * and sets the indicator to 1, or to 0 if the key is null.
   * @param persistFdsKey will set the key.
   *
  */
  public void setPersistentFieldsKey(String persistFdsKey){
    // The indicator follows the key: 1 when a key is given, 0 for null. updateRecord relies on it
    // to decide whether the key is kept.
    persistentFieldsKey = persistFdsKey;
    if(persistentFieldsKey == null)
      persistentFieldsKeyIndicator = 0;
    else
      persistentFieldsKeyIndicator = 1;
  }


  /**
   * Sets the persistentFieldsKeyIndicator.
   * @param persistFdsKeyInd will set the  indicator.
   *
  */
  public void setPersistentFieldsKeyIndicator(int  persistFdsKeyInd){
     // Sets the indicator without touching the key. An indicator of 0 with a non-null key makes
     // updateRecord delete the stored fields unless approve is 1.
     persistentFieldsKeyIndicator = persistFdsKeyInd;
  }

  /**
   * Sets the <b>OrderRequest</b> object of this order.
   *
   * @param requestObject an <b>OrderRequest</b> object
   *
   */
  public void setOrderRequestObject(OrderRequest requestObject)
  {
    this.orderRequestObject = requestObject;
  }

  /**
    * Generates a key for the orderData5 binary field if none was set yet
    * and returns it.
    *@return a key for the orderData5 binary field.
   */
  private String generateAndGetOrderData5Key(){
    // As with the persistent-fields key, a key is generated once and kept, so the ORDERDATA5
    // column and the binary field stay paired.
    if(orderData5Key == null)// get a new one and store it
      orderData5Key = Supervisor.getUniqueKey();

    return(orderData5Key);
  }

  /**
   * Returns the key to the database entry of the orderData5 binary field.
   * @return the database key, or null if it did not exist
  */
  public String getOrderData5Key(){
    return(orderData5Key);
  }

  /*
    @return contains information about this order
    */
  public String toString()
  {
    String s = new String("Order: ");
    s += "orderNumber= " + orderNumber + SEPARATOR;
    s += "merchantName= " + merchantName + SEPARATOR;
   if (timeStampCreated != -1)
      s += "TimeStamp = " + (new Long(timeStampCreated)).toString() + SEPARATOR;
 if (timeStampModified != -1)
      s += "TimeStamp = " + (new Long(timeStampModified)).toString() + SEPARATOR;
    if (amount!=null){
      s += "amount= " + amount.toString();
    }
    else{
      s += "amount= NULL";
    }
    s += "paymentSystem= " + paymentSystemName + SEPARATOR;
    s += "approve= " + (new Integer(approve)).toString() + SEPARATOR;
    s += "CurrentState= " + this.currentState + SEPARATOR;
    s += "orderURL=    " + this.orderURL + SEPARATOR;
    s += "successURL=  " + this.successURL + SEPARATOR;
    s += "failureURL=  " + this.failureURL + SEPARATOR;
    s += "cancelURL=   " + this.cancelURL + SEPARATOR;
    return s;
  }
}
