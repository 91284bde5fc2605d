package com.ibm.etill.framework.xdm;

import com.ibm.etill.framework.clientapi.XDMConstants;
import com.ibm.etill.framework.log.Trace;
import com.ibm.etill.framework.payapi.Amount;
import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.xml.parser.TXElement;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This object represents a row of information for a single Credit.
 */
public final class PSServerCredit extends PSServerFinancialObject 
                                    implements PSServerCreditConstants {

  private static String Copyright() { return " Licensed Materials - Property of Sample Vendor (c) Copyright Sample Vendor 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with Sample Vendor."; }

  private String orderNumber;
  private String merchantNumber;
  private String creditNumber;
  private String paymentType;
  private String accountNumber;
  private String referenceNumber;
  private int amount;
  private int amountExp10;
  private short currency;
  /**
   * Creation and modification times stay 0 when the database timestamp is null.
   */
  private long timeStampCreated;
  private long timeStampModified;
  private String currentState;
  private String batchNumber;

  /**
   * Accessor.
   * Get the merchantNumber for this PSServerCredit object.
   *
   * @return merchantNumber 
   */
  public String getMerchantNumber() {
    return merchantNumber;
  }
  /**
   * Accessor.
   * Get the orderNumber for this PSServerCredit object.
   *
   * @return orderNumber
   */
  public String getOrderNumber() {
    return orderNumber;
  }
  /**
   * Accessor.
   * Get the creditNumber for this PSServerCredit object.
   *
   * @return creditNumber
   */
  public String getCreditNumber() {
    return creditNumber;
  }
  /**
   * Accessor.
   * Get the merchantAccount for this PSServerCredit object.
   *
   * @return accountNumber
   */
  public String getAccountNumber() {
    return accountNumber;
  }
  /**
   * Accessor.
   * Get the batchNumber for this PSServerCredit object.
   *
   * @return batchNumber
   */
  public String getBatchNumber() {
    return batchNumber;
  }
  /**
   * Accessor.
   * Get the paymentType for this PSServerCredit object.
   * The paymentType often corresponds to the name of the cassette for the credit.
   *
   * @return paymentType
   */
  public String getPaymentType() {
    return paymentType;
  }
  /**
   * Accessor.
   * Get the timestamp for when this PSServerCredit object was created.
   * The timestamp is a date and time stamp that represents when the object was created.
   *
   * @return Timestamp object that represents the time when the object was created
   */
  public java.sql.Timestamp getTimeCreated() {
    // A new Timestamp is built on each call, so changing the returned object does not alter this
    // credit. A null creation time comes back as Timestamp(0).
    return new java.sql.Timestamp(timeStampCreated);
  }
  /**
   * Default Constructor.
   */
  public PSServerCredit() {
  }
  /**
   * Constructor.
   * Construct a PSServerCredit object with values from a Results Set.
   *
   * @exception com.ibm.etill.framework.payapi.ETillAbortOperation abort the operation and pass back the error code
   */ 
  private PSServerCredit(ResultSet rs) throws ETillAbortOperation {
    try {
      merchantNumber = rs.getString(COL_MERCHANTNAME);
      orderNumber = rs.getString(COL_ORDERNUMBER);
      creditNumber = rs.getString(COL_CREDITNUMBER);
      paymentType = rs.getString(COL_PAYMENTTYPE);
      // The amount comes from the view's CREDITAMOUNT column, which holds the amount credited, not
      // the order amount.
      amount = rs.getInt(VIEW_CREDITAMOUNT);
      amountExp10 = rs.getInt(COL_AMOUNTEXP10);
      currency = rs.getShort(COL_CURRENCY);
      // The REFERENCENUMBER column is read through COL_ACQUIRERID and exposed as referenceNumber.
      referenceNumber = rs.getString(COL_ACQUIRERID);
      accountNumber = rs.getString(COL_ACCOUNTNUMBER);
      batchNumber = rs.getString(COL_BATCHNUMBER);

      // Credit times are read from the CREDIT-prefixed view columns, because the view also carries
      // separately named order times.
      Timestamp ts = rs.getTimestamp(VIEW_CREDITTIMECREATED);
      if(ts != null)
        timeStampCreated = ts.getTime();

      ts = rs.getTimestamp(VIEW_CREDITTIMEMODIFIED);
      if(ts != null)
        timeStampModified = ts.getTime();

      // getInt returns 0 for a NULL CREDITSTATE, which selects the first entry of creditStates.
      int stateIndex = rs.getInt(VIEW_CREDITSTATE);
      // An index outside creditStates gives "*UNRECOGNIZED_STATE*" instead of aborting the whole
      // row.
      try {
        currentState = XDMConstants.creditStates[stateIndex];
      }
      catch (ArrayIndexOutOfBoundsException e) {
        currentState = "*UNRECOGNIZED_STATE*";
      }  
    }
    catch (java.sql.SQLException e) {
      if(Trace.isAnyoneTracing())
        Trace.traceDebug("MPF", "PSServerCredit.PSServerCredit(ResultSet): "+e+" received while constructing new PSServerCredit object");

      // Every column failure maps to the same abort code (14, 512) used by the other XDM row
      // readers.
      throw new ETillAbortOperation((short) 14, (short) 512);
    }
  }
  /**
   * Public static method to generate PSServerCredit objects from a ResultSet by 
   * calling the PSServerCredit constructor.
   *
   * @return Vector of PSServerCredit objects
   * @exception com.ibm.etill.framework.payapi.ETillAbortOperation abort the operation and pass back the error code
   */
  public static Vector query(CreditQueryRequest request, ResultSet rs) throws ETillAbortOperation {
    // request is not used. An empty ResultSet gives an empty Vector, and a failure on next()
    // discards the rows read so far.
    Vector result = new Vector();

    try {
      // For each row in the ResultSet, instantiate an object with the data.
      while(rs.next()) {
        PSServerCredit newCredit = new PSServerCredit(rs);
        result.addElement(newCredit);
      }
      return result;
    }
    catch (SQLException e) {
      throw new ETillAbortOperation((short) 14, (short) 512);
    }
  }
  /**
   * Build XML File element for this Credit
   *
   * @param withOrders Set to true to create XML Credit with an Order
   * as an attribute, false to not include the order information in the XML.
   * @return Credit represented as an XML element.
   */
  public TXElement toXml(boolean withOrders) {
    TXElement xmlCredit = new TXElement("PSCredit");

    // The ID has the form C:merchant:order:credit, e.g. C:M1:100:2. The order reference below uses
    // O:merchant:order, so it names the parent order of this credit.
    PSServerObject.setRequiredAttribute(xmlCredit, "ID", "C:"+merchantNumber+":"+orderNumber+":"+creditNumber);
    PSServerObject.setRequiredAttribute(xmlCredit, "merchantNumber", merchantNumber);
    PSServerObject.setRequiredAttribute(xmlCredit, "orderNumber", orderNumber);
    PSServerObject.setRequiredAttribute(xmlCredit, "creditNumber", creditNumber);
    PSServerObject.setRequiredAttribute(xmlCredit, "paymentType", paymentType);
    PSServerObject.setRequiredAttribute(xmlCredit, "amount", Integer.toString(amount));
    PSServerObject.setRequiredAttribute(xmlCredit, "amountExp10", Integer.toString(amountExp10));
    // The short currency code is converted to its string form for the XML, unlike amount and
    // amountExp10, which are written as plain integers.
    PSServerObject.setRequiredAttribute(xmlCredit, "currency", Amount.currencyAsString(currency));
    PSServerObject.setRequiredAttribute(xmlCredit, "timeStampCreated",Long.toString(timeStampCreated));
    PSServerObject.setRequiredAttribute(xmlCredit, "timeStampModified",Long.toString(timeStampModified));
    PSServerObject.setRequiredAttribute(xmlCredit, "state", currentState);

    PSServerObject.setRequiredAttribute(xmlCredit, "paymentType", paymentType);

    PSServerObject.setOptionalAttribute(xmlCredit, "batchNumber", batchNumber);
    PSServerObject.setOptionalAttribute(xmlCredit, "referenceNumber", referenceNumber);
    PSServerObject.setOptionalAttribute(xmlCredit, "merchantAccount", accountNumber);

    // If requested, include order information 
    if(withOrders)
      PSServerObject.setOptionalAttribute(xmlCredit, "order", "O:"+merchantNumber+":"+orderNumber);

    // Insert the common fields that we want in all of the documents for this request.
    super.toXml(xmlCredit);

    return xmlCredit;
  }
  /**
   * Build XML File element for the key fields for this Credit.
   *
   * @return Credit key fields represented as an XML element.
   */
  public TXElement toXmlKeysOnly() {
    // These are the same three key fields that make up the ID attribute in toXml.
    TXElement xmlCredit = new TXElement("CreditKey");
    PSServerObject.setRequiredAttribute(xmlCredit, "merchantNumber", merchantNumber);
    PSServerObject.setRequiredAttribute(xmlCredit, "orderNumber", orderNumber);
    PSServerObject.setRequiredAttribute(xmlCredit, "creditNumber", creditNumber);
    return xmlCredit;
  }
  /**
   * Construct an XML collection to contain multiple Credit objects
   * (and their orders when appropriate). 
   *
   * @param credits The credit objects. 
   * @param withOrders Set to true to create XML Credit elements with an Order
   * as an attribute.
   * @param orders If orders are to be included, the Enumeration of orders.
   * Ignored when withOrders is false.
   * @return CreditCollection represented as an XML element.
   */ 
  public static TXElement toXMLCreditCollection(Enumeration credits, boolean withOrders, Enumeration orders) {
    // Construct the CreditCollection XML representation
    TXElement collection = new TXElement("CreditCollection");
    // size counts credit elements only. The nested OrderCollection does not add to it.
    int size=0;
    
    // For each credit in the Enumeration, construct its XML representation,
    // and then append it to the Collection
    while(credits.hasMoreElements()) {
      PSServerCredit credit = (PSServerCredit)credits.nextElement();
      TXElement xmlCredit = credit.toXml(withOrders);
      collection.appendChild(xmlCredit);
      size++;
    }

    // orders is read only when withOrders is true, and then it must not be null. All orders go
    // into one OrderCollection appended after every credit element.
    if(withOrders) {
      TXElement xmlOrderCollection = PSServerOrder.toXMLOrderCollection(orders,false,false);
      collection.appendChild(xmlOrderCollection);
    }

    // Build the other required elements for this collection.
    PSServerObject.setRequiredAttribute(collection, "withOrders", withOrders ? "1" : "0");
    // An empty credits Enumeration still produces a collection with size "0".
    PSServerObject.setRequiredAttribute(collection, "size", Integer.toString(size));
    return collection;
  }
  /**
   * Constructs an XML collection of PSServerCredit key fields.
   *
   * @param credits The Credit objects to add to the collection 
   * @return CreditKeyCollection as an XML element
   */
  public static TXElement toXMLCreditKeyCollection(Enumeration credits) {
    TXElement collection = new TXElement("CreditKeyCollection");
    // size counts the CreditKey children appended below. It is "0" for an empty Enumeration.
    int size=0;

    while(credits.hasMoreElements()) {
      PSServerCredit credit = (PSServerCredit)credits.nextElement();
      TXElement xmlCredit = credit.toXmlKeysOnly();
      collection.appendChild(xmlCredit);
      size++;
    }
    PSServerObject.setRequiredAttribute(collection, "size", Integer.toString(size));
    return collection;
  }
  /**
   * Return the approximate size of the XDM Object for low storage management
   * detection.
   * 
   *@return The approximate size of the XDM Object
   */
  protected int getApproximateXDMObjectSize()
  {
    // Resolves to 400 from PSServerCreditConstants.
    return APPROXIMATE_XDM_OBJECT_SIZE;
  }
  /**
   * Return the approximate size of the XDM Key for low storage management
   * detection.
   * 
   *@return The approximate size of the XDM Key
   */
  protected int getApproximateXDMKeySize()
  {
    // Resolves to 85 from PSServerCreditConstants.
    return APPROXIMATE_XDM_KEY_SIZE;
  }
}
