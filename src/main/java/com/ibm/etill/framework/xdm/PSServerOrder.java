package com.ibm.etill.framework.xdm;

import com.ibm.etill.framework.archive.ETillArchive;
import com.ibm.etill.framework.clientapi.XDMConstants;
import com.ibm.etill.framework.log.Trace;
import com.ibm.etill.framework.payapi.Amount;
import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.framework.payapi.OrderKey;
import com.ibm.etill.framework.platform.PlatformCode;
import com.ibm.etill.xml.parser.TXElement;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This file contains the definitions of the PSServerOrder class.
 * This class generates a PSOrder element which is handed over to the client.
 */

public final class PSServerOrder extends PSServerFinancialObject implements PSServerOrderConstants
{
   private String merchantNumber = null;
   private String orderNumber = null;
   private int amount = 0;
   private int amountExp10 = 0;
   private short currency = 0;
   private String accountNumber = null;

   private boolean merchantOriginated = false;

   private boolean approvesAllowed = false;

   private int unapprovedAmount = -1;

   private String orderURL = null;
   private String successURL = null;

   private String failureURL = null;
   private String cancelURL = null;

   private String serviceURL = null;
   private byte[] orderDescription = null;
   private String contentTypeCharSet = null;

   private String paymentSystemName = null;

   private long timeStampCreated = 0L;
   private long timeStampModified = 0L;

   private String cardholderID = null;
   private String currentState = null;

   private String transactionID = null;
   private String orderData1 = null;
   private String orderData2 = null;
   private String orderData3 = null;
   private byte[] orderData4 = null;
   private byte[] orderData5 = null;

   private Hashtable paymentCollection = null;
   private Hashtable creditCollection = null;

   public String getMerchantNumber()
   {
      return merchantNumber;
   }

   public String getOrderNumber()
   {
      return orderNumber;
   }

   public String getPaymentType()
   {
      return paymentSystemName;
   }

   public String getSuccessURL()
   {
      return successURL;
   }

   public String getFailureURL()
   {
      return failureURL;
   }

   public String getCancelURL()
   {
      return cancelURL;
   }

   public String getServiceURL()
   {
      return serviceURL;
   }

   public byte[] getOrderDescription()
   {
      return orderDescription;
   }

   public String getContentTypeCharSet()
   {
      return contentTypeCharSet;
   }

   public Timestamp getTimeCreated()
   {
      return new Timestamp(timeStampCreated);
   }

   public PSServerOrder()
   {
   }

/**
 * Private Constructor.
 *
 * @param rs: the result set parameter
 *
 * @exception ETillAbortOperation: This is a problem with the database,
 * such as when the data is in use by another user.
 */
   private PSServerOrder(ResultSet rs) throws ETillAbortOperation
   {
      try {
         merchantNumber = rs.getString("MERCHANTNAME");
         orderNumber = rs.getString("ORDERNUMBER");
         Timestamp ts = rs.getTimestamp("ORDERTIMECREATED");
         // A NULL column leaves the time at 0, and toXml still writes "0".
         if (ts != null)
            timeStampCreated = ts.getTime();
         ts = rs.getTimestamp("ORDERTIMEMODIFIED");
         if (ts != null)
            timeStampModified = ts.getTime();

         amount = rs.getInt("ORDERAMOUNT");
         amountExp10 = rs.getInt("AMOUNTEXP10");
         currency = rs.getShort("CURRENCY");
         accountNumber = rs.getString("ACCOUNTNUMBER");
         paymentSystemName = rs.getString("PAYMENTTYPE");
         cardholderID = rs.getString("BRANDID");

         orderDescription = PlatformCode.getMyPlatform().getOrderDescription(rs, "ORDERDESCRIPTION");

         // Any nonzero stored value is true; toXml writes these back as "1" or "0".
         merchantOriginated = rs.getShort("ORIGIN") != 0;
         approvesAllowed = rs.getShort("APPROVESALLOWED") != 0;
         // getInt returns 0 for SQL NULL, so the initial -1 survives only in orders made with the
         // public constructor.
         unapprovedAmount = rs.getInt("UNAPPROVEDAMOUNT");
         contentTypeCharSet = rs.getString("CTYPECHARSET");

         orderURL = rs.getString("ORDERURL");
         successURL = rs.getString("SUCCESSURL");
         cancelURL = rs.getString("CANCELURL");
         failureURL = rs.getString("FAILUREURL");
         serviceURL = rs.getString("SERVICEURL");

         transactionID = rs.getString("TRANSACTIONID");
         orderData1 = rs.getString("ORDERDATA1");
         orderData2 = ETillArchive.readUTF8String(rs, "ORDERDATA2");
         orderData3 = ETillArchive.readUTF8String(rs, "ORDERDATA3");
         orderData4 = rs.getBytes("ORDERDATA4");

         // ORDERDATA5 is read as a string and decoded into binary data.
         String orderData5String = rs.getString("ORDERDATA5");
         // A NULL ORDERDATA5 leaves orderData5 null, so toXml omits the attribute.
         if (orderData5String != null)
            orderData5 = ETillArchive.readBinaryField(orderData5String);

         try
         {
            // ORDERSTATE indexes XDMConstants.orderStates. Any value outside the array, negative
            // included, gives "*UNRECOGNIZED_STATE*" instead of failing. SQL NULL reads as 0 and
            // indexes the first entry.
            currentState = XDMConstants.orderStates[rs.getInt("ORDERSTATE")];
         }
         catch (ArrayIndexOutOfBoundsException e) {
            currentState = "*UNRECOGNIZED_STATE*";
         }

         // Both collections start empty and only combineQueryResults fills them. Until then
         // numberOfPayments and numberOfCredits are "0".
         paymentCollection = new Hashtable();
         creditCollection = new Hashtable();
      }
      catch (java.sql.SQLException e)
      {
         if (Trace.isAnyoneTracing())
            Trace.traceDebug("MPF", "PSServerOrder.PSServerOrder(ResultSet): " + e + " received while constructing new PSServerOrder object");
         ETillAbortOperation abort = new ETillAbortOperation((short) 14, (short) 512);
         throw abort;
      }
   }

/**
 * Creates a vector of PSServerOrder objects. This vector is obtained by parsing the result
 * set from the result set and iterating through it creating a new object for each record.
 *
 * @param request is the order query request
 * @param rs: the result set parameter
 *
 * @return Vector containing Order objects
 *
 * @exception ETillAbortOperation: This is a problem with the database,
 * such as when the data is in use by another user.
 */

   public static Vector query(OrderQueryRequest request, ResultSet rs) throws ETillAbortOperation
   {
      Vector result = new Vector();
      try
      {
         while (rs.next())
         {
            PSServerOrder newOrder = new PSServerOrder(rs);
            result.addElement(newOrder);
         }
      }
      catch (SQLException e)
      {
         ETillAbortOperation abort = new ETillAbortOperation((short) 14, (short) 512);
         throw abort;
      }
      return result;
   }

/**
 * Creates TXElement containing the contents of an Order, optionally
 * including its payments and credits.
 *
 * @return TXElement containing the contents of an Order
 */
   public TXElement toXml(boolean withPayments, boolean withCredits)
   {
      // An order from the public constructor has a null merchant number, so toXml throws
      // ETillFrameworkException on it.
      TXElement xmlOrder = new TXElement("PSOrder");

      // Example: merchant "M1" and order "42" give "O:M1:42". Concatenation turns null into
      // "null", so this check never fails; the next two lines enforce non-null.
      setRequiredAttribute(xmlOrder, "ID", "O:" + merchantNumber + ":" + orderNumber);
      setRequiredAttribute(xmlOrder, "merchantNumber", merchantNumber);
      setRequiredAttribute(xmlOrder, "orderNumber", orderNumber);
      setRequiredAttribute(xmlOrder, "merchantOriginated", merchantOriginated ? "1" : "0");
      setRequiredAttribute(xmlOrder, "approvesAllowed", approvesAllowed ? "1" : "0");
      setRequiredAttribute(xmlOrder, "unapprovedAmount", Integer.toString(unapprovedAmount));

      setRequiredAttribute(xmlOrder, "amount", Integer.toString(amount));
      setRequiredAttribute(xmlOrder, "amountExp10", Integer.toString(amountExp10));
      setRequiredAttribute(xmlOrder, "currency", Amount.currencyAsString(currency));
      // A NULL PAYMENTTYPE column makes toXml throw.
      setRequiredAttribute(xmlOrder, "paymentType", paymentSystemName);

      // Times are written as decimal milliseconds since the epoch.
      setRequiredAttribute(xmlOrder, "timeStampCreated", Long.toString(timeStampCreated));
      setRequiredAttribute(xmlOrder, "timeStampModified", Long.toString(timeStampModified));

      setRequiredAttribute(xmlOrder, "state", currentState);

      setRequiredAttribute(xmlOrder, "numberOfPayments", Integer.toString(paymentCollection.size()));
      setRequiredAttribute(xmlOrder, "numberOfCredits", Integer.toString(creditCollection.size()));

      setOptionalAttribute(xmlOrder, "orderURL", orderURL);
      setOptionalAttribute(xmlOrder, "brand", cardholderID);
      setOptionalAttribute(xmlOrder, "merchantAccount", accountNumber);

      setOptionalAttribute(xmlOrder, "transactionID", transactionID);
      setOptionalAttribute(xmlOrder, "orderData1", orderData1);
      setOptionalAttribute(xmlOrder, "orderData2", orderData2);
      setOptionalAttribute(xmlOrder, "orderData3", orderData3);

      // need to represent binary data as hex digits for xml.
      if (orderData4 != null)
      {
         // Each byte becomes two lowercase hex digits, high nibble first. The & 0xf masks the sign
         // extension, so byte -1 gives "ff" and 0x0A gives "0a". An empty array writes an empty
         // attribute.
         StringBuffer sb = new StringBuffer(orderData4.length * 2);
         for (int i = 0; i < orderData4.length; i++)
         {
           sb.append(Character.forDigit((orderData4[i] >>> 4) & 0xf, 16));
           sb.append(Character.forDigit(orderData4[i] & 0xf, 16));
         }
         setOptionalAttribute(xmlOrder, "orderData4", sb.toString());
      }

      if (orderData5 != null)
      {
         // Same hex encoding, applied to the bytes decoded by readBinaryField.
         StringBuffer sb = new StringBuffer(orderData5.length * 2);
         for (int i = 0; i < orderData5.length; i++) {
            sb.append(Character.forDigit((orderData5[i] >>> 4) & 0xf, 16));
            sb.append(Character.forDigit(orderData5[i] & 0xf, 16));
         }
         setOptionalAttribute(xmlOrder, "orderData5", sb.toString());
      }

      if (withPayments)
      {
         // Payments go out in Hashtable order, which follows neither insertion nor payment number.
         // A null return adds no element.
         TXElement collection = PSServerPayment.toXMLPaymentCollection(paymentCollection.elements(), false, null);
         if (collection != null)
         {
            xmlOrder.appendChild(collection);
         }
      }

      if (withCredits)
      {
         TXElement collection = PSServerCredit.toXMLCreditCollection(creditCollection.elements(), false, null);
         if (collection != null)
         {
            xmlOrder.appendChild(collection);
         }
      }

      // Cassette extension and objects are appended after the payment and credit collections.
      super.toXml(xmlOrder);

      return xmlOrder;
   }

/**
 * Creates TXElement containing the partial contents of an Order.
 * Only the order's keys (merchant number, order number) are returned.
 *
 * @return TXElement containing the key contents of an Order
 */
   public TXElement toXmlKeysOnly()
   {
      TXElement xmlOrder = new TXElement("OrderKey");

      setRequiredAttribute(xmlOrder,"merchantNumber", merchantNumber);
      setRequiredAttribute(xmlOrder,"orderNumber", orderNumber);

      return xmlOrder;
   }

/**
 * Get a TXElement representing all the orders in the enumeration
 *
 * @return TXElement containing the XML of the orders
 */

   public static TXElement toXMLOrderCollection(Enumeration orders, boolean withPayments, boolean withCredits)
   {
      TXElement collection = new TXElement("OrderCollection");
      // Counted while appending; an empty enumeration gives size "0".
      int size = 0;

      while (orders.hasMoreElements())
      {
         PSServerOrder order = (PSServerOrder) orders.nextElement();
         TXElement xmlOrder = order.toXml(withPayments, withCredits);
         collection.appendChild(xmlOrder);
         size++;
      }

      setRequiredAttribute(collection, "withPayments", withPayments ?"1":"0");
      setRequiredAttribute(collection, "withCredits", withCredits ?"1":"0");
      setRequiredAttribute(collection, "size", Integer.toString(size));

      return collection;
   }

/**
 * Get a TXElement representing all
 * keys of the orders in the enumeration.
 *
 * @return TXElement containing the XML of the order keys
 */

   public static TXElement toXMLOrderKeyCollection(Enumeration orders)
   {
      TXElement collection = new TXElement("OrderKeyCollection");
      int size = 0;

      while (orders.hasMoreElements())
      {
         PSServerOrder order = (PSServerOrder) orders.nextElement();
         TXElement xmlOrder = order.toXmlKeysOnly();
         collection.appendChild(xmlOrder);
         size++;
      }

      setRequiredAttribute(collection, "size", Integer.toString(size));

      return collection;

   }

/**
 * Given a vector of order objects, a vector of payment objects and a
 * vector of credit objects, fill in the lists of credits and payments
 * for each order.
 *
 */
   public static void combineQueryResults(
         Vector orders,
         Vector payments,
         Vector credits)
   {

      // Orders are keyed by merchant and order number. A duplicate key replaces the earlier order
      // in the table, so that one gets no payments or credits.
      Hashtable orderTable = new Hashtable();
      Enumeration elements = orders.elements();
      while (elements.hasMoreElements())
      {
         PSServerOrder order = (PSServerOrder) elements.nextElement();
         OrderKey key = new OrderKey(order.getMerchantNumber(), order.getOrderNumber());
         orderTable.put(key, order);
      }

      elements = payments.elements();
      while (elements.hasMoreElements())
      {
         PSServerPayment payment = (PSServerPayment) elements.nextElement();
         OrderKey orderKey = new OrderKey(payment.getMerchantNumber(), payment.getOrderNumber());
         PSServerOrder order = (PSServerOrder) orderTable.get(orderKey);
         // A payment whose order is not in the list is dropped without notice.
         if (order != null)
         {
            // Keyed by payment number: a repeated number keeps only the last payment, and a null
            // number makes Hashtable throw NullPointerException.
            order.paymentCollection.put(payment.getPaymentNumber(), payment);
         }
      }

      elements = credits.elements();
      while (elements.hasMoreElements())
      {
         PSServerCredit credit = (PSServerCredit) elements.nextElement();
         OrderKey orderKey = new OrderKey(credit.getMerchantNumber(), credit.getOrderNumber());
         PSServerOrder order = (PSServerOrder) orderTable.get(orderKey);
         if (order != null)
         {
            // Same rules as payments: a repeated credit number keeps the last one, and a null
            // number throws.
            order.creditCollection.put(credit.getCreditNumber(), credit);
         }
      }
   }

   /**
    * Returns approximate byte size of this object when converted to XDM.
    *
    * Reasonable ball park estimates should achieve inexact but still interesting results.
    *
    * @return approximate byte size of this object when converted to XDM.
    */
   protected int getApproximateXDMObjectSize()
   {
      // Fixed per-order estimate. getApproximateXDMSize adds only cassette objects, so payments
      // and credits held in the collections are not counted.
      return APPROXIMATE_XDM_OBJECT_SIZE;
   }

   /**
    * Returns an approximation of the size in bytes of a string plus a hashtable entry of the object as a key
    * Reasonable ball park estimates should achieve inexact but still interesting results.
    *
    * Provides an estimate for the space taken by this object when used as a hashtable key in a transfer package.
    * @return approximate size in bytes of a string plus a hashtable entry of the object as a key.
    */
   protected int getApproximateXDMKeySize()
   {
      // Fixed estimate for the order's key entry in a transfer package.
      return APPROXIMATE_XDM_KEY_SIZE;
   }

}
