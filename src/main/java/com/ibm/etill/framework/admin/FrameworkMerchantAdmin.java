package com.ibm.etill.framework.admin;

import com.ibm.etill.framework.archive.CommitPoint;
import com.ibm.etill.framework.archive.ETillArchive;
import com.ibm.etill.framework.cassette.AdminRequest;
import com.ibm.etill.framework.eventmgr.EventDispatcher;
import com.ibm.etill.framework.eventmgr.EventListener;
import com.ibm.etill.framework.log.ETillCassetteException;
import com.ibm.etill.framework.log.ETillFrameworkException;
import com.ibm.etill.framework.log.ETillInitException;
import com.ibm.etill.framework.log.ErrorLog;
import com.ibm.etill.framework.log.Trace;
import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.framework.payapi.ParameterTable;
import com.ibm.etill.framework.payapi.ReturnCodeStructure;
import com.ibm.etill.framework.supervisor.AdminObjectKey;
import com.ibm.etill.framework.supervisor.PaymentServerThread;
import com.ibm.etill.framework.supervisor.ReaderWriterMonitor;
import com.ibm.etill.framework.supervisor.Supervisor;
import com.ibm.etill.framework.xdm.PSServerMerchant;
import com.ibm.etill.framework.xdm.PSServerMerchantConstants;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Provides services to support the framework side of the merchant
 * administration administrative objects.
 */
public final class FrameworkMerchantAdmin
  extends MerchantAdmin
  implements PSServerMerchantConstants
{
    private static final String COPYRIGHT =
    " Licensed Materials - Property of Example Corp (c) Copyright Example Corporation 1997, 2001."
    + "  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or "
    + " disclosure restricted by GSA ADP Schedule Contract with Example Corp." ;

    /** Skeletal SQL statement for creating rows in table ETMERCHANTCFG */
    protected static final String sqlCreate;

    /** Skeletal SQL statement for updating rows in table ETMERCHANTCFG */
    protected static final String sqlUpdate;

    /** Skeletal SQL statement for deleting rows from table ETMERCHANTCFG */
    protected static final String sqlDelete;

    static {
      /* Define database I/O statements */
      sqlCreate =
         new StringBuffer("INSERT INTO ")
            .append(ETillArchive.geteTillDatabaseOwner())
            .append(".").append("ETMERCHANTCFG")
            .append(" ( ")
            .append("MERCHANTNUMBER").append(",")
            .append("MERCHANTTITLE").append(",")
            .append("ENABLED").append(",")
            .append("ACTIVE").append(",")
            .append("VALID").append(",")
            .append("PENDING").append(",")
            .append("MESSAGESKEY")
            .append(" ) ")
            .append("VALUES (?,?,")
            .append("?,?,?,?,?").append(")")
            .toString();

      // The schema owner is read once when the class loads. All three statements keep that owner
      // even if it changes later.
      sqlUpdate =
         new StringBuffer("UPDATE ")
            .append(ETillArchive.geteTillDatabaseOwner())
            .append(".").append("ETMERCHANTCFG")
            .append(" SET ")
            .append("MERCHANTTITLE").append("=?, ")
            .append("ENABLED").append("=?, ")
            .append("ACTIVE").append("=?, ")
            .append("VALID").append("=?, ")
            .append("PENDING").append("=?, ")
            .append("MESSAGESKEY").append("=? ")
            .append(" WHERE ")
            .append("MERCHANTNUMBER").append(" = ?").toString();

      sqlDelete =
         new StringBuffer("DELETE FROM ")
            .append(ETillArchive.geteTillDatabaseOwner())
            .append(".").append("ETMERCHANTCFG")
            .append(" WHERE ").append("MERCHANTNUMBER").append("=?")
            .toString();
   }

   /**
    * Private constructor used by retrieveObject during
    * initialization.
    *
    * @param p_merchantNumber the merchant number.
    */
   private FrameworkMerchantAdmin(String p_merchantNumber) {
      super();

      // Only the number is set here. retrieveObject fills in the title, and initializeCommon sets
      // the common fields.
      merchantNumber = p_merchantNumber;

      // Each merchant gets its own monitor, labelled with its number so trace and lock output can
      // tell merchants apart.
      readerWriterMonitor = new ReaderWriterMonitor("Merchant (" + p_merchantNumber + ")");

      // When this constructor is reached from retrieveObject, the title is not set yet, so the
      // trace shows the object before merchantTitle is assigned.
      if (Trace.isAnyoneTracing())
         Trace.traceSystemInfo("MPF",
                               "Merchant information read from " + "ETMERCHANTCFG" + System.getProperty("line.separator") + toString());
   }

   /**
    * Private constructor to create the administrative object.
    *
    * @param p_merchantNumber the merchant number.
    */
   private FrameworkMerchantAdmin(String p_merchantNumber,
                                  String p_merchantTitle,
                                  Boolean p_enabled)
   {
      super(p_enabled);

      merchantNumber = p_merchantNumber;
      merchantTitle = p_merchantTitle;

      readerWriterMonitor = new ReaderWriterMonitor("Merchant (" + p_merchantNumber + ")");

      if (Trace.isAnyoneTracing())
         Trace.traceSystemInfo("MPF",
                               "Merchant information read from " + "ETMERCHANTCFG" + System.getProperty("line.separator") + toString());
   }

   /**
    * Retrieves the merchants configured in the Administration
    * database and creates corresponding administrative objects.
    *
    * @throws com.ibm.etill.framework.log.ETillInitException if initialization fails 
    */
   public static void initializeClass() {
      retrieveAllRecords("ETMERCHANTCFG");
      // The flag is set only after all rows load. If retrieveAllRecords throws, it stays false and
      // every later lookup fails.
      initialized = true;
   }

   /**
    * Obtains the instance of FrameworkMerchantAdmin that corresponds to the
    * specified merchant.  If no such instance exists the caller
    * receives a <i>null</i> object reference.
    *
    * @param p_merchantNumber the unique merchant identifier
    * @return the instance of MerchantAdmin corresponding to the specified merchant, or null if not found
    */
   public static FrameworkMerchantAdmin obtainObject(String p_merchantNumber) {
     // Lookups are refused until initializeClass has loaded every stored merchant. A partly filled
     // cache could otherwise report an existing merchant as missing.
     if(!initialized)
       throw new ETillCassetteException ();

     return (FrameworkMerchantAdmin) merchantCollection.get(new AdminObjectKey(p_merchantNumber));
   }

   /**
    * Called when retrieving all merchant database rows from the
    * Admin database.
    *
    * @param p_tableName the database table name (ETMERCHANTCFG)
    * @exception com.ibm.etill.framework.log.ETillInitException if an exception occurs
    */
   private static final void retrieveAllRecords(String p_tableName) throws ETillInitException {
     /*
      * Perform retrieval of all database rows for the
      * specific object type.
      */
     Enumeration records;

     try {
       // The abort is rethrown as ETillInitException with code 0, so the original return code is
       // not kept.
       records = PSServerMerchant.retrieveAllRecords().elements();
     } catch (ETillAbortOperation e) {
       throw new ETillInitException("SQL exception while reading " + p_tableName, 0);
     }

     /*
      * Every row corresponding to an object is retrieved
      * and carried through its initialization.
      */
     while (records.hasMoreElements()) {
       /*
        * Get the next instance that needs to be initialized.
        */
       PSServerMerchant instance = (PSServerMerchant) records.nextElement();

       /*
        * Retrieve the internal form of the administrative object.
        */
       AdminObject objectInstance = retrieveObject(instance);

       /*
        * Common initialization routine invoked to initialize
        * the generic part of the administrative object.
        */
       objectInstance.initializeCommon(instance);
     }
   }

   /**
    * Creates an administrative object for a merchant and
    * places it in a Hashtable acting as a cache.
    *
    * @param p_instance the PSServerMerchant object to use to construct the Administrative Object
    * @return the administrative object created
    */
   private static FrameworkMerchantAdmin retrieveObject(PSServerMerchant p_instance) {
     // Builds the cached object from one stored row. If two rows share a merchant number, the
     // later one replaces the earlier in the Hashtable, though initializeCommon still runs on
     // both.
     if (Trace.isAnyoneTracing())
       Trace.traceFunctionEntry("MPF",
                                "FrameworkMerchantAdmin.retrieveObject");

     /*
      * Construct the object.
      */
     FrameworkMerchantAdmin adminObject =
                     new FrameworkMerchantAdmin(p_instance.getMerchantNumber());

     /*
      * Get the working set of fields specific to the
      * new administrative object.
      */
     adminObject.merchantTitle = p_instance.getMerchantTitle();

     /*
      * Store the new administrative object in the
      * working collection.
      */
     merchantCollection.put(new AdminObjectKey(adminObject.getMerchantNumber()), adminObject);

     /*
      * Return the newly constructed object to the caller.
      */
     if (Trace.isAnyoneTracing())
       Trace.traceFunctionExit("MPF",
                               "FrameworkMerchantAdmin.retrieveObject");

     return adminObject;
   }

   /**
    * Defines the entry point required to support creation
    * administration requests.  This is the primary interface for
    * create operations on a merchant administrative object.
    *
    * @param p_merchantNumber the target merchant
    * @param p_requestData the request data
    * @return the return code from the operation
    * @exception ETillAbortOperation if the request cannot be performed
    */
  public static ReturnCodeStructure createObject(String p_merchantNumber, AdminRequest p_requestData)
       throws ETillAbortOperation
   {
     /*
      * Prime initial return code to indicate success.
      */
     ReturnCodeStructure returnCode = new ReturnCodeStructure((short) 0, (short) 0);

     try {
       /*
        * Retrieve a handle to the merchant instance.
        */
       FrameworkMerchantAdmin localMerchant = obtainObject(p_merchantNumber);

       /*
        * If the merchant is already defined flag it as a
        * duplicate.
        */
       if (localMerchant != null) {
         /*
          * If the instance is already defined flag it
          * as a duplicate.
          */
         Vector replace = new Vector();
         replace.addElement("CreateMerchant");
         replace.addElement("Merchant");
         ErrorLog.log("PMFramework", "0500", replace);

         throw new ETillAbortOperation((short) 8,
                                       (short) 602);
       }

       /*
        * Cast out the fields needed to manage the instance from
        * the object data container.
        */
       String localMerchantTitle =
              (String) p_requestData.getValue("MERCHANTTITLE");
       Boolean localMerchantEnabled =
               (Boolean) p_requestData.getValue("ENABLED");

       /*
        * Instantiate the object representing the merchant.
        */
       localMerchant = new FrameworkMerchantAdmin(p_merchantNumber, localMerchantTitle, localMerchantEnabled);

       /*
        * Once instantiated the new merchant administration
        * object must be exposed to the framework via update of
        * cache structure and commit.
        */
       merchantCollection.put(new AdminObjectKey(localMerchant.getMerchantNumber()), localMerchant);

       /*
        * All these create actions need to be committed together.
        */
       CommitPoint commitPoint = PaymentServerThread.getCommitPoint();
       // The row is not written here. It goes through the thread's commit point, which groups it
       // with any other pending actions of the same request.
       commitPoint.addToCreateList(localMerchant);
       try {
         commitPoint.commit();
       } catch (ETillFrameworkException e) {
         merchantCollection.remove(new AdminObjectKey(localMerchant.getMerchantNumber()));
         throw e;
       }

       /*
        * Instruct instance to react to configuration change.
        */
       localMerchant.processConfigurationChanges();
     } catch (ETillAbortOperation paExc) {
       // Aborts raised inside the operation become the returned code instead of propagating. A
       // success code of 0/0 is returned only when nothing aborted.
       returnCode = paExc.getReturnCodeStructure();
     }

     /*
      * Return return code to the caller.
      */
     return returnCode;
   }

   /**
    * Defines the entry point required to support modification
    * administration requests.  This is the primary interface for
    * modify operations on a merchant administrative object.
    *
    * @param p_merchantNumber the target merchant
    * @param p_modifyData fields to be modified
    * @return the return code from the operation
    * @exception ETillAbortOperation if the request cannot be performed
    */
   public static ReturnCodeStructure modifyObject(String p_merchantNumber, AdminRequest p_modifyData)
       throws ETillAbortOperation
   {
     /*
      * Prime initial return code to indicate success.
      */
     ReturnCodeStructure returnCode = new ReturnCodeStructure((short) 0, (short) 0);

     try {
       /*
        * Retrieve a handle to the merchant instance.
        */
       FrameworkMerchantAdmin localMerchant = obtainObject(p_merchantNumber);

       /*
        * If the merchant is not defined flag it as not found.
        */
       if (localMerchant == null) {
         /*
          * If the instance is not defined flag it
          * as invalid for this operation.
          */
         Vector replace = new Vector();
         replace.addElement("ModifyMerchant");
         replace.addElement("modify");
         replace.addElement("Merchant");
         ErrorLog.log("PMFramework", "0501", replace);

         // 2/602 marks an unknown merchant. This matches the delete path and differs from the
         // 8/602 returned for a duplicate on create.
         throw new ETillAbortOperation((short) 2,
                                       (short) 602);
       }

       /*
        * Cast out the fields needed to manage the instance from
        * the object data container.
        */
       Boolean localMerchantEnabled =
               (Boolean) p_modifyData.getValue("ENABLED", new Boolean(localMerchant.getEnabled()));
       String localMerchantTitle =
              (String) p_modifyData.getValue("MERCHANTTITLE", localMerchant.getMerchantTitle());
       /*
        * Set the fields in the actual object.
        */
       localMerchant.setMerchantTitle(localMerchantTitle);
       // Only the cached object is changed here. The database sees the change when the commit
       // below runs.
       localMerchant.setEnabled(localMerchantEnabled.booleanValue());

       /*
        * All these modify actions need to be committed together.
        */
       CommitPoint commitPoint = PaymentServerThread.getCommitPoint();
       commitPoint.addToUpdateList(localMerchant);
       commitPoint.commit();

       /*
        * Instruct instance to react to configuration change.
        */
       localMerchant.processConfigurationChanges();
     } catch (ETillAbortOperation paExc) {
       returnCode = paExc.getReturnCodeStructure();
     }

     /*
      * Return return code to the caller.
      */
     return returnCode;
   }

     /**
      * Ensure this listener has not registered for the deleted merchant number.
      * If he has registered, we will disallow the delete.
      *
      * @param p_listeners Enumeration of events registered
      * @param p_merchantNumber the merchant number to check for
      * @exception ETillAbortOperation if the merchant is registered (to destinations)
      */
   private static void checkListeners(Enumeration p_listeners, String p_merchantNumber) throws ETillAbortOperation {
     EventListener listener;

     while (p_listeners.hasMoreElements()) {
       listener = (EventListener) p_listeners.nextElement();
       // Listeners with no merchant number are skipped. Matching uses exact string equality.
       if(listener.getMerchantNumber() != null && listener.getMerchantNumber().equals(p_merchantNumber))
         throw new ETillAbortOperation((short) 11, (short) 621);
     }
   }

   /**
    * Defines the entry point required to support deletion
    * administration requests.  This is the primary interface for
    * delete operations on a merchant administrative object.
    *
    * @param p_merchantNumber the target merchant
    * @return the return code from the operation
    * @exception ETillAbortOperation if the request cannot be performed
    */
   public static ReturnCodeStructure deleteObject(String p_merchantNumber)
       throws ETillAbortOperation
   {
     /*
      * Prime initial return code to indicate success.
      */
     ReturnCodeStructure returnCode = new ReturnCodeStructure((short) 0, (short) 0);

     try {
       /*
        * Retrieve a handle to the merchant instance.
        */
       FrameworkMerchantAdmin localMerchant = obtainObject(p_merchantNumber);

       /*
        * If the merchant is not defined flag it as not found.
        */
       if (localMerchant == null) {
         /*
          * If the instance is not already defined flag it
          * as invalid for this operation.
          */
         ErrorLog.logError("PMFramework",
                           "0501",
                           null,
                           "DeleteMerchant",
                           "delete",
                           "Merchant");
         throw new ETillAbortOperation((short) 2,
                                       (short) 602);
       }

       /*
        * Determine if users are defined to the merchant.  If so, users
        * must be deleted prior to deleting the merchant.
        */
       int numberOfUsers = FrameworkUserAdmin.obtainNumberOfMerchantUsers(p_merchantNumber);
       // A merchant that still has users cannot be deleted. The request fails with 11/625 before
       // any listener or payment system is consulted.
       if (numberOfUsers > 0) {
         throw new ETillAbortOperation((short) 11, (short) 625);
       }

       /*
        * Determine if any listener is still registered for the deleted merchant.
        */
       checkListeners (EventDispatcher.stateChangeListeners.elements(), p_merchantNumber);
       checkListeners (EventDispatcher.cassetteListeners.elements(), p_merchantNumber);
       checkListeners (EventDispatcher.snmListeners.elements(), p_merchantNumber);
       checkListeners (EventListener.disabledEventListeners.elements(), p_merchantNumber);

       /*
        * Obtain the payment systems defined for this merchant.  The first
        * step is to notify payment systems that the delete operation
        * should be performed.
        */
       Hashtable paySystems =
                       PaySystemAdmin.getMerchantPaySystems(p_merchantNumber);

       // A null table means the merchant has no payment systems. In that case both the validation
       // loop and the delete loop are skipped.
       if (paySystems != null) {
         Enumeration cassettes = paySystems.elements();
         // Every payment system must accept the delete before anything changes. A veto thrown here
         // leaves the merchant enabled, active and cached. That is why validation runs in a
         // separate loop ahead of the stop and delete steps.
         while (cassettes.hasMoreElements()) {
           /*
            * NOTE:  cast-out method returns a FrameworkPaySystemAdmin
            *        only because we placed that instance in the cache.
            */
           FrameworkPaySystemAdmin localPaySystem =
                           (FrameworkPaySystemAdmin) cassettes.nextElement();

           /*
            * Obtain the cassette name from the payment system.
            */
           String cassetteName = localPaySystem.getCassetteName();

           /*
            * Compose a request table to invoke the cassette.
            */
           ParameterTable parameters = new ParameterTable();
           parameters.put("CASSETTENAME", cassetteName);
           parameters.put("MERCHANTNUMBER", p_merchantNumber);

           /*
            * Compose an administration request to the cassette.
            */
           AdminRequest adminRequest = new AdminRequest(1258,
                                                        cassetteName,
                                                        p_merchantNumber,
                                                        parameters,
                                                        null);

           /*
            * Notify the payment system that a delete is in progress.
            * A payment system will either proceed with the action or
            * cause the delete of the merchant to fail.
            */
           localPaySystem.validateDeleteMerchant(adminRequest);
         }
       }

       /*
        * Stop the object so that we have deactivated it before it is actually
        * deleted.
        */
       localMerchant.setEnabled(false);
       localMerchant.stopObject();

       /*
        * All these delete actions need to be committed together.
        */
       CommitPoint commitPoint = PaymentServerThread.getCommitPoint();

       /*
        * Iterate the payment systems to delete them from the server.  This
        * must be performed before the delete is issued for the merchant.
        * Once we get here the delete must succeed so we can notify objects
        * before causing the merchant to be removed from the cache and action
        * is committed.
        */
       if (paySystems != null) {
         // Payment systems are deleted before the merchant is added to the delete list, as the
         // comment above requires. Once this point is reached, no veto is expected.
         Enumeration cassettes = paySystems.elements();
         while (cassettes.hasMoreElements()) {
           /*
            * NOTE:  cast-out method returns a FrameworkPaySystemAdmin
            *        only because we placed that instance in the cache.
            */
           FrameworkPaySystemAdmin localPaySystem =
                           (FrameworkPaySystemAdmin) cassettes.nextElement();

           /*
            * Remove the object from the application
            */
           localPaySystem.deleteObject();
         }
       }

       /*
        * Delete orders associated with this merchant.  This is done immediately
        * and not deferred as a commit item.
        */
       try {
         // Orders are removed at once, outside the commit point. If the commit fails later, they
         // are not restored.
         Supervisor.pruneOrders(p_merchantNumber,
                                retrieveMerchantOrders(p_merchantNumber));
       } catch (ETillAbortOperation paExc) {
         // A pruning failure is raised as ETillFrameworkException instead of the
         // ETillAbortOperation this method maps to a return code.
         throw new ETillFrameworkException("Problems pruning orders!");
       }

       /*
        * Include the merchant delete in the commit point.
        */
       commitPoint.addToDeleteList(localMerchant);

       // After this removal, obtainObject returns null for the merchant, even though the database
       // row goes only when the commit below runs.
       merchantCollection.remove(new AdminObjectKey(localMerchant.getMerchantNumber()));

       /*
        * Commit the actions of the operation before reporting back
        * to the initiator.
        */
       commitPoint.commit();

     } catch (ETillAbortOperation paExc) {
       returnCode = paExc.getReturnCodeStructure();
     }

     /*
      * Return return code to the caller.
      */
     return returnCode;
   }

   /**
    * Retrieves a list of relevant orders related to the deletion
    * of a merchant.
    *
    * @param p_merchantNumber the target merchant
    * @return list of orders that need to be removed
    */
   private static Enumeration retrieveMerchantOrders(String p_merchantNumber) {
      if (Trace.isAnyoneTracing())
         Trace.traceFunctionEntry("MPF",
                                  "FrameworkMerchantAdmin.retrieveMerchantOrders");

      /*
       * Compose a SQL expression to be used in a query that returns
       * a list of orders that are related to the merchant.  Quotes in
       * the merchant number are doubled to keep the literal intact.
       */
      String dbTableName= "ETORDER";

      // The merchant number goes into the SQL as a literal, not a bind parameter, so each single
      // quote is doubled. For example, O'Neil becomes 'O''Neil'. A null number appends the text
      // null, giving MERCHANTNAME = 'null', so the query never sees a real SQL NULL.
      String sqlQuery = 
        new StringBuffer("SELECT ")
          .append("ORDERNUMBER")
          .append(" FROM ").append(ETillArchive.geteTillDatabaseOwner())
          .append(".").append(dbTableName)
          .append(" WHERE ").append("MERCHANTNAME")
          .append(" = '").append(p_merchantNumber == null ? null : p_merchantNumber.replace("'", "''")).append("'")
          .toString();

      /*
       * Initialize the order name collection container.
       */
      Vector orderList = new Vector();

      /*
       * The orders related to the merchant must be retrieved one
       * at a time.  For this the database is opened and the
       * iteration performed.
       */
      ETillArchive db = new ETillArchive();
     try {
       ResultSet result = db.beginQuery(sqlQuery);

       /*
        * Iterate through the collection of rows returned for
        * the merchant, one row at a time.  The next
        * method moves to the next row in the collection.  The
        * getString method retrieves the specific cell from
        * the row.
        */
       while(result.next()) {
         orderList.addElement(
               new String(
                 result.getString("ORDERNUMBER")));
       }

     } catch (java.sql.SQLException excObj) {
            ErrorLog.logError("PMFramework", "0469", excObj, dbTableName, excObj.toString());
            throw new ETillFrameworkException("SQL exception while reading " + dbTableName, 0);
      } finally {
        try
          {
             // The query is ended even when reading fails. An exception thrown from this finally
             // block replaces any exception already leaving the try block, so a failed endQuery
             // hides an earlier SQL error.
             db.endQuery();
          }
          catch (Exception exObj)
          {
            ErrorLog.logError("PMFramework", "0469", exObj, dbTableName, exObj.toString());
            throw new ETillCassetteException("SQL exception while reading " + dbTableName, 0);
          }
      }

      /*
       * Trace count of orders returned.
       */
      if (Trace.isAnyoneTracing())
         Trace.traceDebug("MPF",
                          "Number of relevant orders for deleting: " + orderList.size());

      /*
       * Trace that the function is exiting.
       */
      if (Trace.isAnyoneTracing())
         Trace.traceFunctionExit("MPF",
                                 "FrameworkMerchantAdmin.retrieveMerchantOrders");

      /*
       * Return the list of orders related to the merchant
       * to the caller.
       */
      return orderList.elements();
   }

   /**
    * Defines the entry point used to start the merchant and
    * its configured payment systems.
    *
    * @exception ETillAbortOperation is thrown whenever the object
    * cannot be processed for some reason.
    */
   public void startObject()
       throws ETillAbortOperation
   {
     /*
      * Determine the state of the payment server.
      */
     FrameworkPayServer payServer =
                     FrameworkPayServer.obtainObject();

     // Starting happens only when the payment server is active and the merchant is enabled.
     // Otherwise neither the merchant nor its payment systems change state.
     if(payServer.getActive() && getEnabled()) {
       setActive(true);
       // The new active state is only queued on the thread's commit point. The caller's commit
       // writes it.
       PaymentServerThread.getCommitPoint().addToUpdateList(this);

          /*
         * Initialize a collection to contain the locally
          * configured payment systems for the entity.
          */
          configuredCassettes =
                 PaySystemAdmin.getMerchantPaySystems(merchantNumber);

        // The cassette table is re-read on each start, so payment systems added since the last
        // start are included.
        Enumeration enumeration = configuredCassettes.elements();
         while (enumeration.hasMoreElements()) {
           FrameworkPaySystemAdmin paySystem = (FrameworkPaySystemAdmin)
                                        enumeration.nextElement();
           paySystem.startObject();
         }
     }
   }

   /**
    * Defines the entry point used to stop the merchant object
    * and its configured payment systems.
    *
    * @exception ETillAbortOperation is thrown whenever the object
    * cannot be processed for some reason.
    */
   public void stopObject()
       throws ETillAbortOperation
   {
     // Stopping is unconditional. The merchant is marked inactive even if it is already inactive
     // or disabled, and every configured payment system is stopped.
     setActive(false);
     PaymentServerThread.getCommitPoint().addToUpdateList(this);

      /*
     * Initialize a collection to contain the locally
      * configured payment systems for the entity.
      */
      configuredCassettes =
             PaySystemAdmin.getMerchantPaySystems(merchantNumber);

    Enumeration enumeration = configuredCassettes.elements();
     while (enumeration.hasMoreElements()) {
       FrameworkPaySystemAdmin paySystem = (FrameworkPaySystemAdmin)
                                      enumeration.nextElement();
       paySystem.stopObject();
     }
   }

   /* (non-Javadoc)
    * @see com.ibm.etill.framework.admin.AdminObject#createRecord(Connection)
    */
   public void createRecord(Connection p_conn)
       throws ETillAbortOperation
   {
      try {
         /*
          * Prepare the SQL statement used to insert a row for
          * the specified merchant.
          */
        PreparedStatement stmt = p_conn.prepareStatement(sqlCreate);

         /*
          * Map skeletal SQL to representation in table.
          */
       int index = 1;
         // Old bindings are cleared so that values from an earlier use of the statement cannot
         // carry over.
         stmt.clearParameters();

         /*
          * Populate rows with data supplied on command line.
          */
         stmt.setString(index++, merchantNumber);
         ETillArchive.addUTF8String(merchantTitle, stmt, index++);

       // In sqlCreate the merchant number is placeholder 1 and the title is 2, so the common
       // fields start at index 3 and must fill ENABLED through MESSAGESKEY at 3 to 7. This order
       // must match the column list in the static initializer.
       index = setCommonDatabaseFields(p_conn, stmt, index);

         /*
          * Execute the SQL statement.
          */
        stmt.executeUpdate();

         /*
          * Close the SQL statement.
          */
         stmt.close();
      } catch (SQLException p_exceptionObj) {
        // Any SQL failure becomes 14/0, and the SQLException itself is not passed on.
        throw new ETillAbortOperation((short) 14, (short) 0);
      }
   }

   /* (non-Javadoc)
    * @see com.ibm.etill.framework.admin.AdminObject#updateRecord(Connection)
    */
   public void updateRecord(Connection p_conn)
      throws ETillAbortOperation
   {
      try {
         /*
          * Prepare the SQL statement used to update a row for
          * the specified merchant.
          */
         PreparedStatement stmt = p_conn.prepareStatement(sqlUpdate);

         /*
          * Map skeletal SQL to representation in table.
          */
         stmt.clearParameters();
         int index = 1;

         /*
          * Populate rows with data supplied on command line.
          */
         ETillArchive.addUTF8String(merchantTitle, stmt, index++);

         index = setCommonDatabaseFields(p_conn, stmt, index);
         // The merchant number is bound last because the WHERE placeholder is the seventh and
         // final one in sqlUpdate. The title takes index 1, so setCommonDatabaseFields must fill
         // indexes 2 through 6 and return 7. If it binds more or fewer, the key lands on the wrong
         // placeholder.
         stmt.setString (index++, merchantNumber);
         
         /*
          * Execute the SQL statement.
          */
        stmt.executeUpdate ();

         /*
          * Close the SQL statement.
          */
         stmt.close();
      } catch (SQLException p_exceptionObj) {
        throw new ETillAbortOperation((short) 14, (short) 0);
      }
   }

   /* (non-Javadoc)
    * @see com.ibm.etill.framework.admin.AdminObject#deleteRecord(Connection)
    */
   public void deleteRecord(Connection p_conn)
      throws ETillAbortOperation
   {
      try {
         /*
          * Prepare the SQL statement used to delete a row to
          * remove the specified merchant.
          */
        PreparedStatement stmt = p_conn.prepareStatement(sqlDelete);

         /*
          * Map skeletal SQL to representation in table.
          */
        stmt.clearParameters();
        int index = 1;

         /*
          * Populate rows with data supplied on command line.
          */
        stmt.setString(index++, merchantNumber);

         /*
          * Execute the SQL statement.
          */
        stmt.executeUpdate();

         /*
          * Close the SQL statement.
          */
        stmt.close();
      } catch (SQLException p_exceptionObj) {
        throw new ETillAbortOperation((short) 14, (short) 0);
      }
   }

   /**
    * Sets the merchant title to be used for the entity.
    *
    * @param value the title of this merchant.
    */
   public void setMerchantTitle(String value)
        throws ETillAbortOperation
     {
       merchantTitle = value;
     }


   /**
    * Obtains a collection of all merchants configured
    * into the payment server.
    *
    * @return the hashtable of merchants configured with the Payment Server
    */
   public static synchronized Hashtable getConfiguredMerchants() {
     // The live cache is returned, not a copy, so changes made by the caller alter the merchants
     // seen by obtainObject.
     if (!initialized)
       throw new ETillCassetteException();

     return MerchantAdmin.merchantCollection;
   }

   public ReaderWriterMonitor getReaderWriterMonitor() {
      return readerWriterMonitor;
   }
}
