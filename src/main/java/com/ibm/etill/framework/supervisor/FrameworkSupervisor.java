package com.ibm.etill.framework.supervisor;

import com.ibm.etill.framework.ETill;
import com.ibm.etill.framework.admin.FrameworkAccountAdmin;
import com.ibm.etill.framework.admin.FrameworkCassetteAdmin;
import com.ibm.etill.framework.admin.FrameworkPayServer;
import com.ibm.etill.framework.admin.FrameworkPaySystemAdmin;
import com.ibm.etill.framework.archive.ETillArchive;
import com.ibm.etill.framework.cassette.Cassette;
import com.ibm.etill.framework.cassette.CassetteBatch;
import com.ibm.etill.framework.cassette.CassetteOrder;
import com.ibm.etill.framework.cassette.CassetteTransaction;
import com.ibm.etill.framework.cassette.OrderRequest;
import com.ibm.etill.framework.io.ComPoint;
import com.ibm.etill.framework.log.ETillCassetteException;
import com.ibm.etill.framework.log.ETillFrameworkException;
import com.ibm.etill.framework.log.ETillRuntimeException;
import com.ibm.etill.framework.log.ErrorLog;
import com.ibm.etill.framework.log.Trace;
import com.ibm.etill.framework.payapi.Amount;
import com.ibm.etill.framework.payapi.ApprovalExpirationWorkItem;
import com.ibm.etill.framework.payapi.AsynchronousApproveWorkItem;
import com.ibm.etill.framework.payapi.Batch;
import com.ibm.etill.framework.payapi.BatchKey;
import com.ibm.etill.framework.payapi.Credit;
import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.framework.payapi.FrameworkBatch;
import com.ibm.etill.framework.payapi.FrameworkOrder;
import com.ibm.etill.framework.payapi.Order;
import com.ibm.etill.framework.payapi.OrderKey;
import com.ibm.etill.framework.payapi.ParameterTable;
import com.ibm.etill.framework.payapi.Payment;
import com.ibm.etill.framework.payapi.StopCassetteWorkItem;
import com.ibm.etill.framework.payapi.Transaction;
import com.ibm.etill.framework.platform.PlatformCode;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Static entry point for the order cache, the batch collection, cassette lookup, batch number
 * allocation and work item scheduling. Methods that touch the caches are synchronized on the
 * class.
 */
public final class FrameworkSupervisor {
   
   /**
    * Returns the order from the cache or from the database, or null when neither has it. A found
    * order is cached, and with retain it is also bound to the current thread.
    */
   public static synchronized FrameworkOrder
   retrieveOrder(String merchantnumber, String ordernumber, boolean retain)
      throws ETillAbortOperation {
      
	  if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionEntry ("MPF",
                                "FrameworkSupervisor.retrieveOrder");
      }

      OrderKey key = new OrderKey(merchantnumber, ordernumber);
      
      // check the cache

      FrameworkOrder order = (FrameworkOrder) orderCache.get(key);
      
      // if cache doesn't contain the correct order information
      // then get it from the database

      if (order == null) {
         // FrameworkOrder takes the order number first, the reverse of OrderKey, so both values
         // are read back from the key to keep the argument order consistent.
         order = new FrameworkOrder(key.getOrderNumber(), key.getMerchantNumber());
         boolean found = order.retrieveOrder();
      
         if (found) {
            
            // add the order to the order cache
            
            orderCache.put(key, order);
            
            // get the order request stuff from the persistent field
            if (((Order) order).getPersistentFieldsKey()!=null) {
				// Runs only when a persistent fields key is present. An order without one keeps no
				// order request object.
				byte[] serializedData = ETillArchive.readBinaryField(((Order) order).getPersistentFieldsKey());
				OrderRequest orderRequestObject = (OrderRequest) ETillArchive.readSerializedObject(serializedData);
				((Order) order).setOrderRequestObject(orderRequestObject);
            }               

			if (Trace.isAnyoneTracing()) {
               Trace.traceDebug ("MPF", "Order added to cache: " +

                                     ((Order) order).toString());
            }
         }
         else {
            
            // clear the order reference because nothing was found
            
            order = null;
         }
      }
      else {
         if (Trace.isAnyoneTracing()) {
            Trace.traceDebug ("MPF", "Order found in cache: " +

                                  ((Order) order).toString ());
         }
      }

      // Only a found order is bound to the thread, so a null result never reaches the bound object
      // list.
      if ((order != null) && retain) {
         PaymentServerThread.getBoundObjectList().obtainOrder (order);
      }

      if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionExit("MPF",
                              "FrameworkSupervisor.retrieveOrder");
      }
      return order;
   }
   
   public static synchronized void
   releaseOrder(FrameworkOrder order) {
	  if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionEntry ("MPF",
                                "FrameworkSupervisor.releaseOrder");
      }
      OrderKey key = new OrderKey(((Order) order).getMerchantNumber(), ((Order) order).getOrderNumber());

      // The cache key must be built from the merchant number and then the order number, matching
      // how retrieveOrder and createOrder store it.
      orderCache.release(key);
      
      // Only release cache item - the cache actually has a reference to the order so the 
      // order is not going away until another order comes along and "evicts" this one.
      if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionExit("MPF",
                              "FrameworkSupervisor.releaseOrder");
      }
   }

   /**
    * Unlike releaseOrder, this calls force on the cache entry rather than release.
    */
   public static synchronized void
   removeOrder(FrameworkOrder order) {
      if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionEntry("MPF",
                               "FrameworkSupervisor.removeOrder");
      }
            OrderKey key = new OrderKey(((Order) order).getMerchantNumber(), ((Order) order).getOrderNumber());

      orderCache.force(key);
      
      // Only remove cache item - the cache actually has a reference to the order so the 
      // order is not going away until another order comes along and forces this one out.
      if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionExit("MPF",
                              "FrameworkSupervisor.removeOrder");
      }
   }
           
   public static synchronized FrameworkOrder
   createOrder(String merchantnumber, String ordernumber, 
               String paymenttype, String currency, 
               String iamount, String amountexp10, 
               byte[] orderdescription, 
               String charset, 
               boolean merchantOriginated, String orderURL, 
               String successURL, String failureURL, 
               String cancelURL, String serviceURL,
               int autoApprove, String paymentNumber, 
               String paymentAmount, boolean autoDeposit,
               boolean splitAllowed,
               String batchNumber,
               ParameterTable protocolData,
               String transactionID,
               String orderData1,
               String orderData2,
               String orderData3,
               byte[] orderData4,
               byte[] orderData5)
               throws ETillAbortOperation {

      // Try to retrieve the order from the cache
      OrderKey key = new OrderKey(merchantnumber, ordernumber);
      // The cache is always consulted. The database is consulted only when the duplicate order
      // check property is on, so with it off an order that exists only in the database is not
      // detected here.
      FrameworkOrder order = (FrameworkOrder) orderCache.get(key);

      if (Trace.isAnyoneTracing()) {
         Trace.traceDebug("MPF",
                          new StringBuffer().append("DCheck=").append(ETill.getProperties().isDuplicateOrderCheck()).toString());
      }
      
      // Check to see if the order already exists in the database     
      if (ETill.getProperties().isDuplicateOrderCheck() && (order == null)) {
         // Same reversed argument order as in retrieveOrder.
         order = new FrameworkOrder(key.getOrderNumber(), key.getMerchantNumber());
         boolean found = order.retrieveOrder();

         if (!found) {
            
            // clear the order reference because nothing was found
            order = null;
         }
      }     

      // If it does then throw an error message telling the client
      // the order exists.
      
      if (order != null) {

         // add the order to the object list - order will be released when the 
         // request completes
         PaymentServerThread.getBoundObjectList().obtainOrder(order);
      
         // The duplicate order was bound to the thread above, so it is released when the request
         // completes even though creation aborts.
         if (Trace.isAnyoneTracing()) {
         Trace.traceErrorOccurred("MPF",
                                  "Ordernumber " + ordernumber + " already exists" + " for merchant " + merchantnumber);
         }
         
		 ErrorLog.logError("PMFramework",
                           "0712",null,
                           key.getOrderNumber(),
                           key.getMerchantNumber());

         if (Trace.isAnyoneTracing()) {
            Trace.traceDebug("MPF",
                             "ParameterError on a ReceivePayment command.  MerchantName = " + 

                             merchantnumber + " and OrderNumber = " + 

                             ordernumber + " matches those on an existing order");
         }
         throw new ETillAbortOperation((short) 8,
                                            (short) 204);  
      }
      
      // Build a new ETillorder based on the data passed in
      order = new FrameworkOrder(ordernumber, merchantnumber);
      order.setPaymentSystemName(paymenttype);
      
      order.setAmount (new Amount(currency, iamount, amountexp10));
      
      order.setOrderDescription(orderdescription);
      order.setContentTypeCharset(charset);
      order.setApproveFlag((short) autoApprove);

      // Initial payment fields are bound only when autoApprove is nonzero.
      if (autoApprove != 0) {
         order.bindInitialPaymentFields(paymentNumber,
                                        paymentAmount,
                                        autoDeposit,
                                        splitAllowed,
                                        batchNumber);
      }
      
      order.setorderURL(orderURL);

      order.setTransactionID(transactionID);
      order.setOrderData1(orderData1);
      order.setOrderData2(orderData2);
      order.setOrderData3(orderData3);
      order.setOrderData4(orderData4);
      order.setOrderData5(orderData5);
      
      // Merchant-originated orders keep none of the four redirect URLs.
      if (merchantOriginated) {
         ((Order) order).setMerchantOriginated();
      } else {
         order.setsuccessURL(successURL);
         order.setfailureURL(failureURL);
         order.setcancelURL(cancelURL);
         order.setserviceURL(serviceURL);
      }
      // The cassette order is created before the order is cached or bound. If cassette lookup or
      // creation throws, the new order appears in neither place.
      order.createCassetteOrder(protocolData); 
      
     
      // Add the order to the order cache so that it won't have to be pulled from
      // the database.
      
      orderCache.put(key, order);
      
      // add the order to the object list - order will be released when the 
      // request completes
      PaymentServerThread.getBoundObjectList().obtainOrder (order);
      
      return order;
   }

   
   
   public static synchronized Payment
   createPayment(FrameworkOrder order, String paymentnumber, 
                 Amount amount, ParameterTable protocolData)
                 throws ETillAbortOperation
   {
	  if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionEntry("MPF",
                               "FrameworkSupervisor.createPayment");
      }
      Payment payment = ((Order)order).getPayment(paymentnumber);
      if (payment != null) {
         // Payment states 0 to 3, 6 and 7 abort; 4 and 5 reuse the existing payment; any other
         // state falls through and builds a new Payment under the same number.
         switch (((Transaction) payment).getCurrentState()) {
         // If an existing is in an illegal state 
         // then throw an error message saying this payment already exists 
         // under the specified order.
	     case 0:
	     case 1:
	     case 2:
	     case 3:
         case 6:
         case 7:
            ErrorLog.logError("PMFramework",
                              "0713",null,
                              paymentnumber,
                              ((Order)order).getMerchantNumber(),
                              ((Order)order).getOrderNumber());
            throw new ETillAbortOperation((short) 8,
                                          (short) 205);  

         // Otherwise the payment was 
         // previously processed but no longer exists. Therefore
         // the struct needs to be reset and the amount set

	     case 4:
	     case 5:
            payment.resetPayment();
            ((Transaction) payment).setAmount (amount);

			if (paymentnumber == ((Order) order).getInitialPaymentNumber() || (paymentnumber != null && paymentnumber.equals(((Order) order).getInitialPaymentNumber()))) {
               // indicate that the persistent data needs to be saved
               ((Order) order).setPersistentFieldsKeyIndicator(0);
            }             

			// A reused payment goes on the current thread's commit point restore list, while a
			// newly built payment is instead flagged as a new transaction below.
			Supervisor.getThreadCommitPoint().addToRestoreList(payment);
												  
            if (Trace.isAnyoneTracing()) {
            Trace.traceFunctionExit("MPF",
                                    "FrameworkSupervisor.createPayment");
            }
            return (payment);
	     default:
            break;
         }
      }
      
      // Build a new payment based on the data passed in.
      payment = new Payment(order, paymentnumber);
      
      ((Transaction) payment).setAmount (amount);
      // The cassette payment is created before the payment is added to the order, so a cassette
      // failure leaves the order's payment list unchanged.
      payment.createCassettePayment(protocolData);
   
      // Add the payment to the order's list of payments
      order.newPayment(paymentnumber, payment);

      if (paymentnumber == ((Order) order).getInitialPaymentNumber() || (paymentnumber != null && paymentnumber.equals(((Order) order).getInitialPaymentNumber()))) {
         // indicate that the persistent data needs to be saved
         ((Order) order).setPersistentFieldsKeyIndicator(0);
      }             
         
      ((Transaction) payment).setNewTransaction(true); // Indicate that the payment needs to be inserted
      
      if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionExit("MPF",
                              "FrameworkSupervisor.createPayment");
      }
      return (payment);
   }


   public static synchronized Credit
   createCredit(FrameworkOrder order, String creditnumber, 
                Amount amount, ParameterTable protocolData)
                throws ETillAbortOperation
   {
      if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionEntry("MPF",
                               "FrameworkSupervisor.createCredit");
      }
      Credit credit = ((Order)order).getCredit(creditnumber);
      if (credit != null) {
         // The credit state sets differ from the payment ones: 0, 1, 2 and 5 abort, 3 and 4 reuse,
         // and any other state builds a new Credit.
         switch (((Transaction) credit).getCurrentState()) {
         // If an existing is in an illegal state 
         // then throw an error message saying this credit already exists 
         // under the specified order.
         case 0:
         case 1:
         case 2:
         case 5:
            ErrorLog.logError("PMFramework",
                              "0714",null,
                              creditnumber,
                              ((Order)order).getMerchantNumber(),
                              ((Order)order).getOrderNumber());
            throw new ETillAbortOperation((short) 8, (short) 206);

         // Otherwise the credit was 
         // previously processed but no longer exists. Therefore
         // the struct needs to be reset and the amount set

         case 3:
         case 4:
            credit.resetCredit();
            ((Transaction) credit).setAmount (amount);

            Supervisor.getThreadCommitPoint().addToRestoreList(credit);

            if (Trace.isAnyoneTracing()) {
            Trace.traceFunctionExit("MPF",
                                    "FrameworkSupervisor.createCredit");
            }
            return (credit);

         default:
            break;
         }
      }
      
      // Build a new credit based on the data passed in.
      credit = new Credit(order, creditnumber);
      
      ((Transaction) credit).setAmount (amount);
      // As for payments, the cassette credit is created before newCredit, so a failure leaves the
      // order's credit list unchanged.
      credit.createCassetteCredit(protocolData);
   
      // Add the credit to the order's list of credits 
      order.newCredit(creditnumber, credit);
         
      ((Transaction) credit).setNewTransaction(true); // Indicate that the credit needs to be inserted
      
      if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionExit("MPF",
                              "FrameworkSupervisor.createCredit");
      }
      return (credit);
   }


  /**
    * Looks up the cassette of a payment system; a loaded cassette stays loaded.
    */
   public static void
   releaseCassette(String paymentSystem) {

      if (Trace.isAnyoneTracing()) {
         Trace.traceFunctionEntry("MPF",
                                  "FrameworkSupervisor.releaseCassette");
      }

      FrameworkCassetteAdmin cassetteAdmin = FrameworkCassetteAdmin.obtainObject(paymentSystem);
      cassetteAdmin.getCassette();

      if (Trace.isAnyoneTracing()) {
         Trace.traceFunctionExit("MPF",
                                 "FrameworkSupervisor.releaseCassette");
      }
   }

   
   private static Cassette
   lookUp(String paymentSystem) throws ETillAbortOperation {
   
      if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionEntry("MPF", "FrameworkSupervisor.lookUp");
      }
      // Get the cassette administration component
      FrameworkCassetteAdmin cassetteAdmin = FrameworkCassetteAdmin.obtainObject(paymentSystem);
      // obtain the cassette
      Cassette foundCassette = (cassetteAdmin == null) ? null : cassetteAdmin.getCassette();
      
      // lookUp never returns null. A missing cassette is logged with the payment system name and
      // becomes abort (2, 202).
      if (foundCassette == null) {
      
         Vector inserts = new Vector();
         inserts.addElement(paymentSystem);
         ErrorLog.log("PMFramework",
                      "0209", inserts);
         
         throw new ETillAbortOperation((short) 2,(short) 202);
         

      }
      if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionExit ("MPF","FrameworkSupervisor.lookUp");
      }
      return (foundCassette);
   }

   
   public static Cassette
   cassette(String paymentSystem) throws ETillAbortOperation {
      
      return lookUp(paymentSystem);
      
   }

   public static Enumeration
   installedCassettes() {
      
      Hashtable cassettes = FrameworkCassetteAdmin.getInstalledCassettes();
      
      return cassettes.elements();
      
   }

   public static Enumeration
   activeCassettes() {
      
      // For now all installed cassettes are active
      return installedCassettes();
      
   }
   
   /**
    * Called outside any abort contract, so an ETillAbortOperation raised while queueing the stop
    * is turned into the unchecked ETillFrameworkException. With a null cassette, only the stack
    * trace is printed and nothing is stopped.
    */
   public static void
   handleCassetteInitializationException(Cassette cassette, Exception e) {
      try {
      ErrorLog.printStackTrace(e);
      if (cassette != null) {
         String cassetteName = cassette.getPaymentSystemName();
         
         ErrorLog.printStackTrace(e);
         Object[] parms = new Object[1];
         parms[0] = cassetteName;
         ErrorLog.logInfo("PMFramework", "0731", parms);
         
         // stop the cassette
         ServiceThread.addItemToList(new StopCassetteWorkItem(cassette.getCassetteAdminObject()));
      }
      
      } catch (ETillAbortOperation e1) {
         throw new ETillFrameworkException();
      }
   }
   
   public static void 
   handleCassetteRuntimeException(Cassette cassette, Exception e) 
   throws ETillAbortOperation {
      handleCassetteInitializationException(cassette, e);
      // Always throws, after the stop work item has been queued.
      throw new ETillAbortOperation((short) 57,(short) 601);
   }

   public static CassetteOrder
   createCassetteOrder(FrameworkOrder anOrder, ParameterTable protocolData)
      throws ETillAbortOperation {
      
      if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionEntry ("MPF", "FrameworkSupervisor.createCassetteOrder");
      }

      Cassette cassette = lookUp(anOrder.getPaymentSystemName());
      CassetteOrder order = null;

	  // ETillAbortOperation from the cassette is rethrown unchanged and leaves the cassette
	  // running. Any other exception queues a stop of the cassette and ends as abort (57, 601), so
	  // order is never returned null through that path. The same pattern is used by every create
	  // and resurrect method below. An abort from lookUp is raised before the try and propagates
	  // directly.
	  try {
         order = cassette.newCassetteOrder(anOrder, protocolData);
      } catch (ETillAbortOperation e) {
         throw e;
      }
      catch (Exception e) {
         handleCassetteRuntimeException(cassette, e);
      }

      if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionExit ("MPF","FrameworkSupervisor.createCassetteOrder");
      }
      return (order);
   }
      
   public static CassetteOrder
   resurrectCassetteOrder(FrameworkOrder anOrder)
      throws ETillAbortOperation {
      
      
      if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionEntry ("MPF", "FrameworkSupervisor.resurrectCassetteOrder");
      }

      Cassette cassette = lookUp(anOrder.getPaymentSystemName());
      CassetteOrder order = null;
      
      try {
         order = cassette.resurrectCassetteOrder(anOrder);
      } catch (ETillAbortOperation e) {
         throw e;
      }
      catch (Exception e) {
         handleCassetteRuntimeException(cassette, e);
      }

      if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionExit ("MPF","FrameworkSupervisor.resurrectCassetteOrder");
      }
      return (order);
   }

   public static CassetteTransaction
   createCassettePayment(Payment aPayment, ParameterTable protocolData)
      throws ETillAbortOperation {
      
      if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionEntry ("MPF", "FrameworkSupervisor.createCassettePayment");
      }

      Cassette cassette = lookUp(((Transaction) aPayment).getOrder().getPaymentSystemName());
      CassetteTransaction payment = null;
      
      try {
         payment = cassette.newCassettePayment(aPayment, protocolData);
      } catch (ETillAbortOperation e) {
         throw e;
      }
      catch (Exception e) {
         handleCassetteRuntimeException(cassette, e);
      }

      if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionExit ("MPF","FrameworkSupervisor.createCassettePayment");
      }
      return (payment);
   }

   public static CassetteTransaction
   resurrectCassettePayment(Payment aPayment)
      throws ETillAbortOperation {
      
      
      if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionEntry ("MPF",
                                "FrameworkSupervisor.resurrectCassettePayment");
      }

      Cassette cassette = lookUp(((Transaction) aPayment).getOrder().getPaymentSystemName());
      CassetteTransaction payment = null;
      
      try {
         payment = cassette.resurrectCassettePayment(aPayment);
      } catch (ETillAbortOperation e) {
         throw e;
      }
      catch (Exception e) {
         handleCassetteRuntimeException(cassette, e);
      }

      if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionExit ("MPF",
                               "FrameworkSupervisor.resurrectCassettePayment");
      }
      return (payment);
   }
   
   public static CassetteTransaction
   createCassetteCredit(Credit aCredit, ParameterTable protocolData)
      throws ETillAbortOperation {
      
      if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionEntry ("MPF",
                                "FrameworkSupervisor.createCassetteCredit");
      }

      Cassette cassette = lookUp(((Transaction) aCredit).getOrder().getPaymentSystemName());
      CassetteTransaction credit = null;
      
      try {
         credit = cassette.newCassetteCredit(aCredit, protocolData);
      } catch (ETillAbortOperation e) {
         throw e;
      }
      catch (Exception e) {
         handleCassetteRuntimeException(cassette, e);
      }

      if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionExit ("MPF","FrameworkSupervisor.createCassetteCredit");
      }
      return (credit);
   }
      
   public static CassetteTransaction
   resurrectCassetteCredit(Credit aCredit)
      throws ETillAbortOperation {
      
      
      if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionEntry ("MPF",
                                "FrameworkSupervisor.resurrectCassetteCredit");
      }

      Cassette cassette = lookUp(((Transaction) aCredit).getOrder().getPaymentSystemName());
      CassetteTransaction credit = null;
      
      try {
         credit = cassette.resurrectCassetteCredit(aCredit);
      } catch (ETillAbortOperation e) {
         throw e;
      }
      catch (Exception e) {
         handleCassetteRuntimeException(cassette, e);
      }

      if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionExit ("MPF",
                               "FrameworkSupervisor.resurrectCassetteCredit");
      }
      return (credit);
   }
      
   /******************************************************************************
    *
    * Batch Manager
    *
    *******************************************************************************/

   private static BatchCollection  batchCollection = new BatchCollection();

   /**
    * Pull this ETillbatch into the list of open batches.
    * <p>
    * ETillBatches are inserted into the collection when they are
    * retrieved from the database.
    */
   public static void initializeOpenBatch(BatchKey key, FrameworkBatch batch) {

      // Add the batch to the cache
      batchCollection.put(key, batch);

   }

   
   /**
    * Retrieve an existing ETillbatch entry.
    * <p>
    * This method retrieves an existing batch entry if one exists within the
    * database given the batch and merchant number. The batch is returned after 
    * it is inserted into the collection.
    * <p>
    * If the batch does not exist in the database the method returns null.
    */
   public static synchronized FrameworkBatch
   retrieveBatch(String merchantNumber, String batchNumber)
      throws ETillAbortOperation {
      
      if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionEntry ("MPF",
                                "FrameworkSupervisor.retrieveBatch");
      }

      BatchKey key = new BatchKey(merchantNumber, batchNumber);

      // Retrieve the batch from the cache
      FrameworkBatch batch = null;
      
      batch = batchCollection.get(key);
      
      // If the batch isn't found then look for it in the database
      if (batch == null) {

         batch = new FrameworkBatch(merchantNumber, batchNumber);
         boolean found = batch.retrieveBatch();

         if (found) {

            // Add the batch to the cache
            batchCollection.put(key, batch);
            
            if (Trace.isAnyoneTracing()) {
            Trace.traceDebug ("MPF", "Batch added to cache.");
            }
            
         }
         else {
            
            // clear the batch reference because it hasn't been found
            batch = null;
            
         }        
      } else {
         if (Trace.isAnyoneTracing()) {
         Trace.traceDebug ("MPF", "Batch found in cache.");
         }
      }

      if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionExit ("MPF",
                               "FrameworkSupervisor.retrieveBatch");
      }
      
      return (batch);
      
   }

   /**
    * Release an existing ETillbatch entry.
    * <p>
    * This method releases an existing batch entry from the original 
    * retrieveBatch. The batch is left in the collection.
    * Decrements the reference count on the cache entry
    */
   public static synchronized void
   releaseBatch(FrameworkBatch batch) {     
   
      if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionEntry ("MPF",
                                "FrameworkSupervisor.releaseBatch");
      }
      
      BatchKey key = new BatchKey(batch.getMerchantNumber(), batch.getBatchNumber());

      // Release the batch in the database cache
      // This call will only decrement the reference count
      // on the cache object.  The object will be left in the
      // cache.
      batchCollection.release(key);

      if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionExit ("MPF",
                               "FrameworkSupervisor.releaseBatch");
      }
   }

   /**
    * Remove an existing ETillbatch entry.
    * <p>
    * This method removes an existing batch entry from the collection.
    */
   public static synchronized void
   removeBatch(FrameworkBatch batch) {     
      
      if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionEntry ("MPF",
                                "FrameworkSupervisor.removeBatch");
      }

      BatchKey key = new BatchKey(batch.getMerchantNumber(), batch.getBatchNumber());

      // Remove the batch from the cache
      batchCollection.remove(key);

      if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionExit ("MPF",
                               "FrameworkSupervisor.removeBatch");
      }
   }

   /**
    * All three overloads are synchronized, so createBatch and removeBatch cannot change the
    * collection during the scan.
    */
   public static synchronized Vector 
   batchesForAccount(String accountNumber) {

      return batchCollection.batchesForAccount(accountNumber);
      
   }

   public static synchronized Vector 
   batchesForAccount(String merchantNumber, String accountNumber) {

      return batchCollection.batchesForAccount(merchantNumber, accountNumber);
      
   }

   public static synchronized Hashtable
   batchesForAccount(String merchantNumber, String paymentSystemName, String accountNumber) {

      return batchCollection.batchesForAccount(merchantNumber, paymentSystemName, accountNumber);
      
   }
   /**
    * Tracks the highest batch number per merchant, loaded lazily from ETMAXBATCHVIEW.
    */
   private static BatchNumberServer batchNumberServer =  new BatchNumberServer();

   // doubles single quotes so a value can be placed inside a quoted SQL literal
   private static String escapeSqlLiteral(String value) {
      // Example: a'b becomes a''b. A null value stays null and is then concatenated into the query
      // as the text null.
      return (value == null) ? null : value.replace("'", "''");
   }

   /**
    * Creates a batch with a batch number that the merchant doesn't use yet.
    * The next highest number is tried first, then random numbers.
    */
   public static synchronized FrameworkBatch
   createBatch(String merchantNumber, String accountNumber, String paymenttype)
               throws ETillAbortOperation {
      
      FrameworkBatch returnValue = null;
      String existingBatchNumber = batchNumberServer.getLargestBatchNumber(merchantNumber);
      String batchNumber = null;
      // first, just try the next highest batchnumber
      if (existingBatchNumber == null) {
          // there are no batchnumbers for this merchant!
          batchNumber = "1";      
      } else {
          //  test batchnumber to see if there is room for a "new" one
         if (Integer.parseInt(existingBatchNumber) < 999999999) {
            // The bound check above keeps this below Integer.MAX_VALUE, so adding 1 cannot
            // overflow. For example, a largest value of "41" gives "42", while "999999999" leaves
            // batchNumber null and falls through to the random search.
            batchNumber = new String(Integer.toString(Integer.parseInt(existingBatchNumber)+1));                
         }
         // else there is no more room so we'll resort to picking a number at random 
      } 
      // if couldn't get a batch number with the previous steps
      // and we haven't exhausted 10 attempts to find one 
      // then look for one at random 
      short attempts = 0;
      // Makes at most 10 random attempts, each checked against ETBATCH with its own query. If all
      // 10 are in use, batchNumber stays null and the method returns null instead of throwing, so
      // callers must handle a null batch.
      while ((batchNumber == null) && (attempts < 10)) {
         // The candidate is built from an int, so it holds only digits and goes into the SQL
         // without escaping.
         String candidateBatchNumber = new String(Integer.toString(PseudoRandom.getUniformInt(1,999999999)));
         attempts++;
         // try to find a batch with the name candidateBatchNumber
         String sqlQueryOneBatch = "SELECT " + "BATCHNUMBER"
                                  + " FROM "+ ETillArchive.geteTillDatabaseOwner() +"."+ "ETBATCH"
                                  + " WHERE " + "MERCHANTNAME" + "= '" + escapeSqlLiteral(merchantNumber) + "'"
                                  + " AND " + "BATCHNUMBER" + "= '" + candidateBatchNumber + "'";
         ETillArchive database = new ETillArchive();
         try {
            ResultSet rs = database.beginQuery(sqlQueryOneBatch);
            if (!rs.next()) {  
               // did not find a batch with this batch number so it is ok to use
               batchNumber = candidateBatchNumber;
            }
         } catch (SQLException e) {
            Vector inserts = new Vector();
            inserts.addElement("Select");
            inserts.addElement("ETBATCH");
            inserts.addElement(e.toString());
            ErrorLog.log("PMFramework",
                         "0470", inserts);
            throw new ETillAbortOperation((short) 14, (short) 0);
            
         } finally {
            // An exception thrown from this finally block replaces any exception already
            // propagating, including the ETillAbortOperation from the catch above.
            try {    
               database.endQuery();
            } catch (Exception e) {
               throw new ETillFrameworkException();
            }
         }
      }
      if (batchNumber != null) {
         returnValue = createBatch(merchantNumber, accountNumber, batchNumber, paymenttype, null);
      } 
      return returnValue;
   }        

   public static synchronized FrameworkBatch
   createBatch(String merchantNumber, String accountNumber, String batchNumber, String paymenttype, ParameterTable protocolData)
               throws ETillAbortOperation {
      
      
      
      // Unlike createOrder, the database is always checked here, whatever the duplicate order
      // check property says. An existing merchant and batch number pair aborts with (8, 207).
      BatchKey key = new BatchKey(merchantNumber, batchNumber);
      // Check to see if it exists in the cache

      FrameworkBatch batch = batchCollection.get(key);
      
      // Check to see if it exists in the database
      if (batch == null) {

         batch = new FrameworkBatch(merchantNumber, accountNumber, batchNumber, paymenttype);
         boolean found = batch.retrieveBatch();

         if (!found) {
            
            // clear the batch reference because it hasn't been found
            batch = null;
         }      
      
      }
      
      // If it does then throw an error message stating this
      // batchNumber and MerchantName pair is in use.

      if (batch != null) {
         
         ErrorLog.logError("PMFramework",
                           "0715",null,
                           batchNumber,
                           merchantNumber);
         
         throw new ETillAbortOperation((short) 8,
                                            (short) 207);  
      }
      
      // Build a new ETillbatch based on the data passed in.
      batch = new FrameworkBatch(merchantNumber, accountNumber, batchNumber, paymenttype);
      // The cassette batch is created before the batch is cached, so a cassette failure leaves the
      // collection unchanged.
      batch.createCassetteBatch(protocolData);

      // Add the batch to the cache

      batchCollection.put(key, batch);
      // Runs only after the batch is created and cached, so a failed creation never advances the
      // per-merchant maximum used for the next automatic number.
      batchNumberServer.useBatchNumber(merchantNumber, batchNumber);
      return (batch);
   }

   public static CassetteBatch
   createCassetteBatch(Batch aBatch, ParameterTable protocolData)
      throws ETillAbortOperation {
      
      Cassette cassette = lookUp(aBatch.getPaymentSystemName());
      CassetteBatch batch = null;
      
       
      try {
         batch = cassette.newCassetteBatch(aBatch, protocolData);
      } catch (ETillAbortOperation e) {
         throw e;
      }
      catch (Exception e) {
         handleCassetteRuntimeException(cassette, e);
      }

      return (batch);
   }

   
     
   public static CassetteBatch
   resurrectCassetteBatch(Batch aBatch)
      throws ETillAbortOperation {
      
      
      if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionEntry ("MPF",
                                "FrameworkSupervisor.resurrectCassetteBatch");
      }

      Cassette cassette = lookUp(aBatch.getPaymentSystemName());
      CassetteBatch batch = null;
      
      try {
         batch = cassette.resurrectCassetteBatch(aBatch);
      } catch (ETillAbortOperation e) {
         throw e;
      }
      catch (Exception e) {
         handleCassetteRuntimeException(cassette, e);
      }

      if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionExit ("MPF",
                               "FrameworkSupervisor.resurrectCassetteBatch");
      }
      return (batch);
   }

   /**
    * Creates a time stamp object for the given time.
    *
    * @return A time stamp for the given milliseconds.   
    */
   public static final Timestamp getTimestamp(long date) {
      return new Timestamp (date);   
   }
   
   
   public static Vector allComPoints = new Vector();

   public static void systemShutdown() throws ETillAbortOperation {

      if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionEntry("MPF",
                               "FrameworkSupervisor.systemShutdown");
      }

      FrameworkPayServer payServer = null;

      payServer = FrameworkPayServer.obtainObject();

      // The pay server is stopped before the thread's commit point commits.
      payServer.stopObject();
      
      PaymentServerThread.getCommitPoint().commit();
 
 
      Enumeration comPoints = allComPoints.elements();

      while (comPoints.hasMoreElements()) {

         ComPoint point = (ComPoint) comPoints.nextElement();
         
      }
      if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionExit("MPF",
                              "FrameworkSupervisor.systemShutdown");
      }
      
   }

   /** Remove all workitems associated with the passed in cassette. 
    */
   public static void
   removeAllWorkItems(Cassette cassette) {
       
      if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionEntry("MPF",
                               "FrameworkSupervisor.removeAllWorkItems");
      Trace.traceDebug ("MPF", 
                        ETill.tillTimerThread().dumpQ());
      }

      // remove all work items for this cassette in both the timer and service queues
      ETill.tillTimerThread().removeItemsFromList(cassette);

      // Works on a copy of the timer queue, so items can be removed from the real queue while this
      // loop runs.
      Vector timeritems = ETill.tillTimerThread().copyTimeSortedQueue();

      Enumeration e = timeritems.elements();

      while (e.hasMoreElements()) {

         Timeable t = (Timeable) e.nextElement();

         // Matches the cassette by identity, not by equals, so only work items that hold this same
         // Cassette instance are removed.
         if (((t.workItem() instanceof ApprovalExpirationWorkItem) &&
              (t.workItem().getCassette() == cassette))) {
    
            if (Trace.isAnyoneTracing()) {
            Trace.traceDebug ("MPF", 
                              "Removing item for: " + t.workItem().getCassette().getPaymentSystemName());
            }
        
            ETill.tillTimerThread().removeItemFromList(t);
                          
         } 
      }

      ServiceThread.removeItemsFromList(cassette);
      if (Trace.isAnyoneTracing()) {
      Trace.traceDebug ("MPF", 
                        ETill.tillTimerThread().dumpQ());
      Trace.traceFunctionExit("MPF",
                              "FrameworkSupervisor.removeAllWorkItems");
      }
   }

   /** Remove AsynchronousApproveWorkItems associated with the passed in merchant 
       and a collection of order numbers
    */
   public static void
   removeAsynchronousApproveWorkItems(String merchantNumber, Enumeration orderNumbers) {
       
      if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionEntry("MPF",
                               "FrameworkSupervisor.removeAsynchronousApproveWorkItems");
      Trace.traceDebug ("MPF", 
                        ETill.tillTimerThread().dumpQ());
      }

      // make a copy of the orderNumber enumeration
      Vector localOrderNumbers = new Vector();
      // Copies the order numbers first because an Enumeration can be walked only once, and they
      // are needed again for every timer item and for the service queue call at the end.
      while (orderNumbers.hasMoreElements()) {
         localOrderNumbers.addElement(orderNumbers.nextElement());
      }

      // remove the work items for this merchant and these orders in both the timer and service queues
      Vector timeritems = ETill.tillTimerThread().copyTimeSortedQueue();

      Enumeration e = timeritems.elements();

      while (e.hasMoreElements()) {

         Timeable t = (Timeable) e.nextElement();

         if (t.workItem() instanceof AsynchronousApproveWorkItem) {
             AsynchronousApproveWorkItem wi = (AsynchronousApproveWorkItem) t.workItem();
             if (wi.getMerchantNumber().equals(merchantNumber)) {
                // check to see if order number is one of the parameterized order numbers
                Enumeration eo = localOrderNumbers.elements();
                while (eo.hasMoreElements()) {
                   String num = (String)eo.nextElement();
                   if (wi.getOrderNumber().equals(num)) {
                   
                      if (Trace.isAnyoneTracing()) {
                      Trace.traceDebug ("MPF", 
                                        "Removing item for: " + wi.getCassette().getPaymentSystemName()
                                      + " " + merchantNumber + " " + num);
                      }
           
                      // Each timer item is removed at most once; after a match, the inner loop
                      // stops looking at further order numbers.
                      ETill.tillTimerThread().removeItemFromList(t);
             
                      // break out the inner while loop
                      break;
                   }
                } 
             }

         } 
      }

      ServiceThread.removeAsynchronousApproveItemsFromList(merchantNumber, localOrderNumbers.elements());
      if (Trace.isAnyoneTracing()) {
      Trace.traceDebug ("MPF", 
                        ETill.tillTimerThread().dumpQ());
      Trace.traceFunctionExit("MPF",
                              "FrameworkSupervisor.removeAsynchronousApproveWorkItems");
      }
   }
   
   /**
    * Creates a new asynchronous approve work item for the order. The item goes 
    * straight to the service queue if the delay time is 0, otherwise it is 
    * scheduled on the timer thread.
    */
   public static void
   scheduleAsynchronousApprove(FrameworkOrder order, Cassette cassette, ParameterTable frameworkKeywords, 
           ParameterTable protocolData) {

      long delay = ETill.getProperties().getAsynchronousApproveDelayTimeInSeconds();

      // A delay of 0 skips the timer thread entirely and the item goes straight onto the service
      // queue.
      if (delay == 0) {

         // Don't delay just move it to the service queue
         Supervisor.addItemToServiceQueue(new AsynchronousApproveWorkItem(order,  cassette, frameworkKeywords, 
            protocolData));

      } else {

         // Add a timer entry that will move the item to the service queue at a later time
         // the time is relative here - based on current time.
         Supervisor.addItemToTimerQueue(new TimeableTransaction(
            new AsynchronousApproveWorkItem(order, cassette, frameworkKeywords, 
               protocolData), 
            System.currentTimeMillis() + delay * 1000));

      }
		
   }
   
   public static void handleRuntimeError( ETillRuntimeException e ) {

      if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionEntry ("MPF",
                                "FrameworkSupervisor.handleRuntimeError");
      }

      if (Trace.isAnyoneTracing()) {
      Trace.traceDebug ("MPF",
                        "Fatal Error: Immediate termination");
	   }

      // Only an ETillCassetteException leads to any action. Other runtime errors are traced and
      // the method returns.
      if (e instanceof ETillCassetteException) {

         // Cassette fatal error

         PlatformCode.getMyPlatform().myHandleShutdownCassetteException(
            (ETillCassetteException) e);

      }

      if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionExit ("MPF",
                               "FrameworkSupervisor.handleRuntimeError");
      }
   }

   /**
    * Constructed by the static initializer below with size 20, before any static method of the
    * class can run.
    */
   private static Cache orderCache;
   private final static int orderCacheSize = 20;
      /**
    * A hashtable that maps currency codes to currency exponents.
    */
   protected static Hashtable currencyToExponentTable = null;
   private static Object uniqueKeyLock = new Object();
   /**
    * Starts at the current milliseconds times 1000, so each millisecond of clock time leaves room
    * for 1000 keys. For example, a millisecond value of 1,000,000,000,000 gives a first key of
    * 1,000,000,000,000,000, well inside the long range. A restarted VM begins above the keys of an
    * earlier run as long as that run issued fewer than 1000 keys per elapsed millisecond.
    */
   private static long uniqueKeyCounter = System.currentTimeMillis() * 1000;

   static {
      orderCache = new Cache(orderCacheSize);
   }

   /**
    * Returns a unique key.
    * The key is a numeric string that is unique within the VM lifespan.
    *
    * @return The unique key.
    */
   public static String getUniqueKey() {
      if (Trace.isAnyoneTracing()) {
         Trace.traceFunctionEntry("MPF", "FrameworkSupervisor.getUniqueKey");
      }
   	  String result = null;
   	  // Uses its own lock rather than the class lock, so key generation never waits on the
   	  // synchronized cache and batch methods.
   	  synchronized (uniqueKeyLock) {
   	  	result = String.valueOf(uniqueKeyCounter++);
	  }
      if (Trace.isAnyoneTracing()) {
         Trace.traceFunctionExit("MPF", "FrameworkSupervisor.getUniqueKey");
      }
      return result;
   }
   

   /**
    * Its methods lock this instance. That lock is taken inside the class lock held by createBatch.
    */
   private static class BatchNumberServer {
      BatchNumberServer() {
      }
      Hashtable maxExistingBatchNumbers = new Hashtable();
   
      public synchronized String getLargestBatchNumber(String merchantNumber) throws ETillAbortOperation {
         String existingBatchNumber = (String) maxExistingBatchNumbers.get(merchantNumber);
         // initializeMerchant stores nothing when the merchant has no batches, so until one is
         // created every call queries the database again and returns null.
         if (existingBatchNumber == null) {
            existingBatchNumber = initializeMerchant(merchantNumber);
         }
         return existingBatchNumber;
      }
      
      public synchronized void useBatchNumber(String merchantNumber, String batchNumber) 
            throws ETillAbortOperation {
         String existingBatchNumber = (String) maxExistingBatchNumbers.get(merchantNumber);
         if (existingBatchNumber == null) {
            existingBatchNumber = initializeMerchant(merchantNumber);
         }
         // Compares numerically, so the stored value only ever rises. With "9" stored and "10"
         // used, 10 > 9 replaces it, which a string comparison would not do. A lower number leaves
         // the stored maximum unchanged.
         if ((existingBatchNumber == null) || (Integer.parseInt(batchNumber) > Integer.parseInt(existingBatchNumber))) {
            maxExistingBatchNumbers.put(merchantNumber, batchNumber);
         }
      }
      
      private String initializeMerchant(String merchantNumber) throws ETillAbortOperation {
         String sqlQuery = "SELECT " + "MAXBATCHNUMBER"
                         + " FROM "+ ETillArchive.geteTillDatabaseOwner() +"."+ "ETMAXBATCHVIEW"
                         + " WHERE " + "MERCHANTNAME" + "= '" + escapeSqlLiteral(merchantNumber) + "'"
                         + " ORDER BY " + "MAXBATCHNUMBER" + " DESC ";
         
         String maxExistingBatchNumber = null;
         ETillArchive database = new ETillArchive(); 
       
         try {
            ResultSet rs = database.beginQuery(sqlQuery, new Integer(1) );
            
            if (rs.next()) {
               // Read with getInt and rewritten with Integer.toString, so the cached maximum is
               // always a plain decimal int string that Integer.parseInt accepts. The ORDER BY ...
               // DESC puts the largest value in the first row.
               maxExistingBatchNumber = Integer.toString(rs.getInt("MAXBATCHNUMBER"));
               maxExistingBatchNumbers.put(merchantNumber, maxExistingBatchNumber);
            } 
         
         } catch (SQLException e) {
            Vector inserts = new Vector();
            inserts.addElement("Select");
            inserts.addElement("ETMAXBATCHVIEW");
            inserts.addElement(e.toString());
            ErrorLog.log("PMFramework",
                         "0470", inserts);
            throw new ETillAbortOperation((short) 14, (short) 0);
         } finally {
            try {
               database.endQuery();
            } catch (Exception e) {
            throw new ETillFrameworkException();
            }
         }
         return maxExistingBatchNumber;
      }
   }

   /**
    * The pay system is checked before the account. A missing entry aborts with reason 2 and a
    * disabled one with reason 57, using 603 for the pay system and 604 for the account.
    */
   private static void validate (String paymentSystemName, String merchantNumber, String accountNumber) 
           throws ETillAbortOperation {
      // Validate that is paysystem is active (and not disabled)
      FrameworkPaySystemAdmin paySys = FrameworkPaySystemAdmin.obtainObject(paymentSystemName, merchantNumber);
              
      if (paySys == null)  {
         // This means the paySystem does not exist!
         ErrorLog.logError("PMFramework", "0472", null, "PAYSYSTEM");
         throw new ETillAbortOperation((short) 2, (short) 603);
      } else if (paySys.getActive() == false) {
         // This means the payType is disabled!
         ErrorLog.logError("PMFramework", "0473", null, "PAYSYSTEM");
         throw new ETillAbortOperation((short) 57, (short) 603);
      }
      
      // validate that the account is active (and not disabled)
      if (accountNumber != null) {
		// The account is checked only when an account number is given. With a null account number,
		// only the pay system is validated.
		FrameworkAccountAdmin account = FrameworkAccountAdmin.obtainObject( paymentSystemName, merchantNumber, accountNumber );
		if (account == null) {
		// This means the account does not exist!
		ErrorLog.logError("PMFramework", "0472", null, "ACCOUNT");
		throw new ETillAbortOperation((short) 2, (short) 604);
		} else if ( account.getActive() == false) {
		// This means the account is disabled!
		ErrorLog.logError("PMFramework", "0473", null, "ACCOUNT");
		throw new ETillAbortOperation((short) 57, (short) 604);
		}
      }
   }

   public static void 
   validateDependencies(Order order) throws ETillAbortOperation {
      validate (order.getPaymentSystemName(), order.getMerchantNumber(), order.getAccountNumber());
   }

   public static void
   validateDependencies(Batch batch) throws ETillAbortOperation {
      validate (batch.getPaymentSystemName(), batch.getMerchantNumber(), batch.getAccountNumber());
   }

   /**
    * Fills the table that maps numeric currency codes to amount exponents, once.
    */
   protected static synchronized void initializeCurrencyToExponentTable() {
      
      // check to see if the table is already initialized
      if (currencyToExponentTable == null) {
         Hashtable ht = new Hashtable();
         ht.put("004","-2");
         ht.put("008","-2");
         ht.put("012","-2");
         ht.put("020","0");
         ht.put("024","-2");
         ht.put("031","-2");
         ht.put("032","-2");
         ht.put("036","-2");
         ht.put("040","-2");
         ht.put("044","-2");
         ht.put("048","-3");
         ht.put("050","-2");
         ht.put("051","-2");
         ht.put("052","-2");
         ht.put("056","0");
         ht.put("060","-2");
         ht.put("064","-2");
         ht.put("068","-2");
         ht.put("070","-2");
         ht.put("072","-2");
         ht.put("076","-2");
         ht.put("084","-2");
         ht.put("090","-2");
         ht.put("096","-2");
         ht.put("100","-2");
         ht.put("104","-2");
         ht.put("108","0");
         ht.put("112","0");
         ht.put("116","-2");
         ht.put("124","-2");
         ht.put("132","-2");
         ht.put("136","-2");
         ht.put("144","-2");
         ht.put("152","0");
         ht.put("156","-2");
         ht.put("170","-2");
         ht.put("174","0");
         ht.put("180","-2");
         ht.put("188","-2");
         ht.put("191","-2");
         ht.put("192","-2");
         ht.put("196","-2");
         ht.put("203","-2");
         ht.put("208","-2");
         ht.put("214","-2");
         ht.put("218","-2");
         ht.put("222","-2");
         ht.put("226","-2");
         ht.put("230","-2");
         ht.put("231","-2");
         ht.put("232","-2");
         ht.put("233","-2");
         ht.put("238","-2");
         ht.put("242","-2");
         ht.put("246","-2");
         ht.put("250","-2");
         ht.put("262","0");
         ht.put("268","-2");
         ht.put("270","-2");
         ht.put("276","-2");
         ht.put("280","-2");
         ht.put("288","-2");
         ht.put("292","-2");
         ht.put("300","0");
         ht.put("320","-2");
         ht.put("324","0");
         ht.put("328","-2");
         ht.put("332","-2");
         ht.put("340","-2");
         ht.put("344","-2");
         ht.put("348","-2");
         ht.put("352","-2");
         ht.put("356","-2");
         ht.put("360","-2");
         ht.put("364","-2");
         ht.put("368","-3");
         ht.put("372","-2");
         ht.put("376","-2");
         ht.put("380","0");
         ht.put("388","-2");
         ht.put("392","0");
         ht.put("398","-2");
         ht.put("400","-3");
         ht.put("404","-2");
         ht.put("408","-2");
         ht.put("410","0");
         ht.put("414","-3");
         ht.put("417","-2");
         ht.put("418","-2");
         ht.put("422","-2");
         ht.put("426","-2");
         ht.put("428","-2");
         ht.put("430","-2");
         ht.put("434","-3");
         ht.put("440","-2");
         ht.put("442","0");
         ht.put("446","-2");
         ht.put("450","0");
         ht.put("454","-2");
         ht.put("458","-2");
         ht.put("462","-2");
         ht.put("466","-2");
         ht.put("470","-2");
         ht.put("478","-2");
         ht.put("480","-2");
         ht.put("484","-2");
         ht.put("496","-2");
         ht.put("498","-2");
         ht.put("504","-2");
         ht.put("508","-2");
         ht.put("512","-3");
         ht.put("516","-2");
         ht.put("524","-2");
         ht.put("528","-2");
         ht.put("532","-2");
         ht.put("533","-2");
         ht.put("548","0");
         ht.put("554","-2");
         ht.put("558","-2");
         ht.put("566","-2");
         ht.put("578","-2");
         ht.put("586","-2");
         ht.put("590","-2");
         ht.put("598","-2");
         ht.put("600","0");
         ht.put("604","-2");
         ht.put("608","-2");
         ht.put("616","-2");
         ht.put("620","0");
         ht.put("624","-2");
         ht.put("626","0");
         ht.put("634","-2");
         ht.put("642","-2");
         ht.put("643","-2");
         ht.put("646","0");
         ht.put("654","-2");
         ht.put("678","-2");
         ht.put("682","-2");
         ht.put("690","-2");
         ht.put("694","-2");
         ht.put("702","-2");
         ht.put("703","-2");
         ht.put("704","-2");
         ht.put("705","-2");
         ht.put("706","-2");
         ht.put("710","-2");
         ht.put("716","-2");
         ht.put("724","0");
         ht.put("736","-2");
         ht.put("740","-2");
         ht.put("748","-2");
         ht.put("752","-2");
         ht.put("756","-2");
         ht.put("760","-2");
         ht.put("762","0");
         ht.put("764","-2");
         ht.put("776","-2");
         ht.put("780","-2");
         ht.put("784","-2");
         ht.put("788","-3");
         ht.put("792","0");
         ht.put("795","-2");
         ht.put("800","-2");
         ht.put("804","-2");
         ht.put("807","-2");
         ht.put("810","-2");
         ht.put("818","-2");
         ht.put("826","-2");
         ht.put("834","-2");
         ht.put("840","-2");
         ht.put("858","-2");
         ht.put("860","-2");
         ht.put("862","-2");
         ht.put("882","-2");
         ht.put("886","-2");
         ht.put("890","-2");
         ht.put("891","-2");
         ht.put("894","-2");
         ht.put("901","-2");
         ht.put("950","0");
         ht.put("951","-2");
         ht.put("952","0");
         ht.put("953","0");
         ht.put("954","-2");
         ht.put("960","0");
         ht.put("973","-2");
         ht.put("974","0");
         ht.put("976","-2");
         ht.put("977","-2");
         ht.put("978","-2");
         ht.put("980","-2");
         ht.put("983","-2");
         ht.put("984","-2");
         ht.put("985","-2");
         ht.put("986","-2");
         ht.put("990","0");
         ht.put("991","-2");
         ht.put("997","-2");
         ht.put("998","-2");
         
         // The field is assigned only after every entry is in the table, so other synchronized
         // callers never see it half filled. Keys are zero-padded three-character strings, and
         // values are exponent strings.
         currencyToExponentTable =ht;
         
      }
   }

   private static long approvalExpirationDelayTimeInMins = -1;


   // Schedules approval expiration now, at the next midnight, or after the configured delay
   public static void scheduleApprovalExpiration(FrameworkCassetteAdmin cassette, boolean now) {
      
      if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionEntry ("MPF", "FrameworkSupervisor.scheduleApprovalExpiration");
      Trace.traceDebug ("MPF", 
                        "scheduleApprovalExpiration: " +
                        cassette.getCassette().getName() + " " +
                        new Boolean(now).toString());
      }
      if (now) {
         Supervisor.addItemToServiceQueue(new ApprovalExpirationWorkItem(cassette));   
      } else {
      
         long timesUpTime = 0;
      
         // -1 is the default and means "at the next midnight". Any other value is a delay in
         // minutes from now.
         if (approvalExpirationDelayTimeInMins == -1) {
            Calendar calendar = Calendar.getInstance();
            // Setting HOUR_OF_DAY to 24 on a lenient Calendar rolls over to 00:00 of the next day
            // in the default time zone. For example, a call at 15:20 fires at 00:00 the next day.
            calendar.set(Calendar.HOUR_OF_DAY, 24);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            timesUpTime = calendar.getTime().getTime();
         } else {
            // Example: a setting of 90 minutes gives the current time plus 5,400,000 ms. A setting
            // of 0 still goes through the timer queue, unlike now == true.
            timesUpTime = System.currentTimeMillis() + approvalExpirationDelayTimeInMins * 60 * 1000;
         } 
         if (Trace.isAnyoneTracing()) {
         Trace.traceDebug ("MPF",
                           "times up at " +
                           new Date(timesUpTime).toString());
         }
         // The work item is placed on the timer queue with an absolute time in milliseconds.
         Supervisor.addItemToTimerQueue(new TimeableTransaction(
            new ApprovalExpirationWorkItem(cassette), timesUpTime));
      }
      if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionExit ("MPF", "FrameworkSupervisor.scheduleApprovalExpiration");
      }
      
   }

   /**
    * Passing -1 switches scheduling back to the next midnight.
    */
   public static void setApprovalExpirationDelayTimeInMins(long value) {
      approvalExpirationDelayTimeInMins = value;
   }
}
