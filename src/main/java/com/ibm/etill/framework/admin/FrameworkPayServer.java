package com.ibm.etill.framework.admin;

import com.ibm.etill.framework.archive.CommitPoint;
import com.ibm.etill.framework.archive.ETillArchive;
import com.ibm.etill.framework.cassette.AdminRequest;
import com.ibm.etill.framework.eventmgr.NetMgrEvent;
import com.ibm.etill.framework.log.ETillCassetteException;
import com.ibm.etill.framework.log.ETillFrameworkException;
import com.ibm.etill.framework.log.ETillInitException;
import com.ibm.etill.framework.log.Trace;
import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.framework.payapi.ReturnCodeStructure;
import com.ibm.etill.framework.platform.PlatformCode;
import com.ibm.etill.framework.supervisor.PaymentServerThread;
import com.ibm.etill.framework.supervisor.TimerThread;
import com.ibm.etill.framework.xdm.PSServerPayServer;
import com.ibm.etill.framework.xdm.PSServerPayServerConstants;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Enumeration;

/* ****************************************************************************
 * PROGRAM NAME: FrameworkPayServer
 *
 * FUNCTION: This class maintains the configuration of the payment server
 *           stored in the ETillConfig table.
 *
 * **************************************************************************** */

public final class FrameworkPayServer extends PayServer
  implements PSServerPayServerConstants
{
  private static final String COPYRIGHT = "" +
    " Licensed Materials - Property of Acme Holdings (c) Copyright Acme Holdings 1997, 2001." +
    "  All Rights Reserved." +
    "   US Government Users Restricted Rights - Use, duplication or  disclosure " +
    "restricted by GSA ADP Schedule Contract with Acme Holdings.";

  /* Private static data members --------------------------------------------- */
  
  /* updateRecord helper string */
  private static final String sqlUpdate =
    "UPDATE " + ETillArchive.geteTillDatabaseOwner() + "." + "ETillConfig" + " SET " +
    "ETILLHOSTNAME" + "=?, " +
    "ENABLED=?, ACTIVE=?, VALID=?, PENDING=?, MESSAGESKEY=? ";

  /* Data members ------------------------------------------------------------ */

  /* Server timer thread */
  public TimerThread tillTimer = null;
  
  /* The actual name of the payment server */
  private String actualETillHostname = null;
  
  /**
   * Instances are created only by retrieveObject while records are being loaded.
   */
  private FrameworkPayServer()
    {
    }
    
  /* Initializes the static data in this class */
	public static void initializeClass()
	  {
		// Each record read replaces payServer, so with several rows the last one wins. With none,
		// payServer keeps its previous value.
		retrieveAllRecords("ETillConfig");
        // Set only after loading succeeds. If loading throws, obtainObject keeps throwing.
        initialized = true;
	  }

  /* Returns the payment server once the class has been initialized */
  public static FrameworkPayServer obtainObject()
    {
    // Guards against use before initializeClass has loaded the configuration.
    if (!initialized)
		throw new ETillCassetteException();
	else
		return (payServer);
    }
    
  /* Obtains the readers.  Makes a call to retrieveObject() which converts
   * each reader into the actual object and stores it as the payment server. */
  private static final void retrieveAllRecords(String tableName)
    throws ETillInitException
    {
    Enumeration readers;

	try {
		readers = PSServerPayServer.retrieveAllRecords().elements();
	} catch (ETillAbortOperation e) {
		// Load failures are reported to startup as an initialization error rather than an aborted
		// operation.
		throw new ETillInitException();
	}

	while(readers.hasMoreElements()) {
      PSServerPayServer reader = (PSServerPayServer)readers.nextElement();
      
      /* Obtain the actual FrameworkPayServer */
      AdminObject newInstance = retrieveObject(reader);

      /* Set fields common to payment server, cassette and merchants */
      newInstance.initializeCommon(reader);
      }
    }
    
  /* Updates the payment server object from an AdminRequest */
  public static ReturnCodeStructure modifyObject(AdminRequest request)
    throws ETillAbortOperation
    {
    // Return status code
    ReturnCodeStructure rc = new ReturnCodeStructure((short) 0,
                                                     (short) 0);

    CommitPoint commitPoint = PaymentServerThread.getCommitPoint();

    Boolean enabled =		(Boolean)request.getValue("ENABLED");

	// The request values are read before this check, but nothing is changed until payServer is
	// known to exist.
	if (payServer == null)
      throw new ETillFrameworkException();

    // Defaulting to the current actual hostname leaves it unchanged when the request omits
    // ETILLHOSTNAME.
    payServer.setETillHostname(
      (String)request.getValue(
	    "ETILLHOSTNAME",
	    payServer.actualETillHostname));

	if (enabled != null)
      payServer.setEnabled(enabled.booleanValue());

	// Add payserver to the update list of the commitPoint
    commitPoint.addToUpdateList(payServer);

    // Commit the changes
    commitPoint.commit();

    // Runs only after commit() returns, so configuration changes are processed only once they are
    // stored.
    payServer.processConfigurationChanges();

    return(rc);
    }
  
  /* Creates the FrameworkPayServer object */
  private static FrameworkPayServer retrieveObject(PSServerPayServer reader)
    {
    if (Trace.isAnyoneTracing())
      {    
      Trace.traceFunctionEntry("MPF", 
                               "FrameworkPayServer.retrieveObject");
      }

    FrameworkPayServer instance = new FrameworkPayServer();

    /* Set the local hostname of the paymentserver */
    instance.setETillHostname(
      reader.getETillHostname());
      
    /* Store the new instance as the payment server */
    payServer = instance;

    /* Return the recently created instance */    
    if (Trace.isAnyoneTracing())
      {
      Trace.traceFunctionExit("MPF", 
                              "FrameworkPayServer.retrieveObject");
      }

    return(instance);
    }
  
  /* Starts the payment server, its merchants and its cassettes */
  public void startObject() throws ETillAbortOperation
    {
    if (Trace.isAnyoneTracing())
      {    
      Trace.traceFunctionEntry("MPF",
                               "FrameworkPayServer.startObject");
      }

	// A disabled server is never started. The enabled flag is changed only through modifyObject.
	if (!getEnabled())
		return;

	// Returning when already active keeps a second start from creating another timer thread.
	if (getActive())
		return;

    if (Trace.isAnyoneTracing())
      {
      Trace.traceDebug("MPF",
					   "FrameworkPayServer settings " + System.getProperty("line.separator") + toString());
	  }
	
    /* Create and start the timer thread */
    tillTimer =	
	  new TimerThread("TimerThread");
	tillTimer.start();
	
	/* Set the active state to activated */
	setActive(true);
	// The pending hostname becomes the one in use only at start time, which is why pending is
	// cleared here.
	eTillHostname = actualETillHostname;
	setPending(false);

	/* Set the update list for activated flag */
	PaymentServerThread.getCommitPoint().addToUpdateList(this);
	
	/* Start all of the configured merchants */	
	startMerchants();

	/* Start all of the cassettes */
	startCassettes();
	
	// Create event to start pmt server
    NetMgrEvent ne = new NetMgrEvent(this, "FRAMEWORK", "1");
	// Start uses event code "1" and stop uses "0". Both are queued on the commit point rather than
	// sent here.
	PaymentServerThread.getCommitPoint().addToEventList(ne);

    if (Trace.isAnyoneTracing())
      {
      Trace.traceFunctionExit("MPF",
                              "FrameworkPayServer.startObject");
      }
    }
  
  /* Starts the merchants of this payment server */
  private void startMerchants() throws ETillAbortOperation
    {
    if (Trace.isAnyoneTracing())
      {    
      Trace.traceFunctionEntry("MPF",
                               "FrameworkPayServer.startMerchants");
      }

    Enumeration merchants = FrameworkMerchantAdmin.getConfiguredMerchants().elements();
    
    while(merchants.hasMoreElements())
      {
      FrameworkMerchantAdmin merchant = (FrameworkMerchantAdmin)merchants.nextElement();

	  merchant.startObject();
      }
      
    if (Trace.isAnyoneTracing())
      {
      Trace.traceFunctionExit("MPF",
                              "FrameworkPayServer.startMerchants");
      }
    }
  
  /* Starts the cassettes of this payment server */
  private void startCassettes() throws ETillAbortOperation
    {
    if (Trace.isAnyoneTracing())
      {    
      Trace.traceFunctionEntry("MPF",
                               "FrameworkPayServer.startCassettes");
      }

    Enumeration cassettes = FrameworkCassetteAdmin.getInstalledCassettes().elements();
    
    while(cassettes.hasMoreElements())
      {
      FrameworkCassetteAdmin cassette = (FrameworkCassetteAdmin)cassettes.nextElement();

      // An ETillInitException affects only its own cassette and the remaining cassettes still
      // start. Any other ETillAbortOperation leaves the loop and the caller.
      try
		{
		cassette.startObject();
		}
      catch (ETillInitException e)
	    {
	    cassette.handleRecoverableStartupError();
		}
      }
      
    if (Trace.isAnyoneTracing())
      {
      Trace.traceFunctionExit("MPF",
                              "FrameworkPayServer.startCassettes");
      }
    }

  /* Stops the payment server, its cassettes and its merchants */
  public void stopObject() throws ETillAbortOperation
    {
    if (Trace.isAnyoneTracing())
      {    
      Trace.traceFunctionEntry("MPF",
                               "FrameworkPayServer.stopObject");
      }

	if (!getActive())
		return;
	
	// Clearing active before stopping children makes a repeated stopObject call return at the
	// check above.
	setActive(false);
	
	/* Set the update list for deactivated flag */
	PaymentServerThread.getCommitPoint().addToUpdateList(this);

	/* Stop all of the cassettes */
	stopCassettes();

	/* Stop all of the configured merchants */	
	stopMerchants();
	
	// Create event to stop pmt server
    NetMgrEvent ne = new NetMgrEvent(this, "FRAMEWORK", "0");
	PaymentServerThread.getCommitPoint().addToEventList(ne);

    if (Trace.isAnyoneTracing())
      {
      Trace.traceFunctionExit("MPF",
                              "FrameworkPayServer.stopObject");
      }
    }
  
  /* Stops all cassettes of this payment server */
  private void stopCassettes() throws ETillAbortOperation
    {
    Enumeration cassettes = FrameworkCassetteAdmin.getInstalledCassettes().elements();
    
    while(cassettes.hasMoreElements())
      {
      FrameworkCassetteAdmin cassette = (FrameworkCassetteAdmin)cassettes.nextElement();

	  // There is no per-cassette handling, so one failure skips the remaining cassettes and all
	  // merchant stops.
	  cassette.stopObject();
      }
    }

  /* Stops all of the merchants of this payment server */
  private void stopMerchants() throws ETillAbortOperation
    {
    if (Trace.isAnyoneTracing())
      {    
      Trace.traceFunctionEntry("MPF",
                               "FrameworkPayServer.stopMerchants");
      }

    Enumeration merchants = FrameworkMerchantAdmin.getConfiguredMerchants().elements();
    
    while(merchants.hasMoreElements())
      {
      FrameworkMerchantAdmin merchant = (FrameworkMerchantAdmin)merchants.nextElement();
	  merchant.stopObject();
      }
      
    if (Trace.isAnyoneTracing())
      {
      Trace.traceFunctionExit("MPF",
                              "FrameworkPayServer.stopMerchants");
      }
    }
	
  /**
   * The payment server row only ever gets updated, so record creation does nothing.
   */
  public void createRecord(Connection conn) throws ETillAbortOperation
    {
    /* Database processing only for PayServer configuration update */
    }

  public void updateRecord(Connection conn) throws ETillAbortOperation
    {
    if (Trace.isAnyoneTracing())
      {
      Trace.traceFunctionEntry("MPF",
                               "FrameworkPayServer.updateRecord");
      }

    try
      {
      // sqlUpdate has no WHERE clause, so every row of ETillConfig receives these values.
      PreparedStatement pstmt = conn.prepareStatement(sqlUpdate);
    
      int index = 1;
      pstmt.clearParameters();
      
	  /* Set ETILLHOSTNAME parameter */      
      ETillArchive.addString(actualETillHostname, pstmt, index++);

      // Parameters must follow the placeholder order in sqlUpdate. The hostname is bound to index
      // 1, and the common fields continue from index 2.
      index = setCommonDatabaseFields(conn, pstmt, index);

      /* write the record */
      if (Trace.isAnyoneTracing())
		{
        Trace.traceDebug("MPF", toString());
		}
      if (Trace.isAnyoneTracing())
        Trace.traceDatabaseWrite("MPF", sqlUpdate);
      
      pstmt.executeUpdate();
      pstmt.close();
      
      }
    catch (SQLException e)
      {
        // Every SQLException is reported to the caller as the same return code pair (14, 0).
        throw new ETillAbortOperation((short) 14, (short) 0);
      }

    if (Trace.isAnyoneTracing())
      {
      Trace.traceFunctionExit("MPF",
                              "FrameworkPayServer.updateRecord");
      }
    }

  /**
   * Deletion is likewise a no-op for the single configuration row.
   */
  public void deleteRecord(Connection conn) throws ETillAbortOperation
    {
    /* Database processing only for PayServer configuration update */
    }

  /* ************************************************************************* *
   * Public methods
   * ************************************************************************* */

  /* Returns the timer thread */
	public final TimerThread getTillTimer()
	  {
		return(tillTimer);
	  }

  /* Sets the ETillHostname, defaulting to the platform domain name */
  public void setETillHostname(String hostname)
    {
	if (Trace.isAnyoneTracing())
	  {
	  Trace.traceFunctionEntry("MPF",
							   "FrameworkPayServer.setETillHostName");
	  }
	  
	// A null hostname falls back to the platform domain name, so actualETillHostname is never null
	// after this method.
	if (hostname == null)
	  hostname = PlatformCode.getMyPlatform().myGetDomainName();
		
	// The first call (at load or creation) sets both hostnames. Later calls change only
	// actualETillHostname, leaving eTillHostname as the name in use.
	if (actualETillHostname == null)
	  {
	  /* Both PayServer hostnames set to same on initialization and creation */
      actualETillHostname = hostname;
      eTillHostname = hostname;
      }
	else
	  {
      actualETillHostname = hostname;
      }

	// A hostname differing from the one in use is only recorded as pending; startObject copies it
	// into eTillHostname and clears the flag, so the change takes effect on the next start.
	if(!(actualETillHostname.equals(eTillHostname)))
	  {
	  setPending(true);
	  }
	  
    if (Trace.isAnyoneTracing())
      {
      Trace.traceFunctionExit("MPF",
							  "FrameworkPayServer.setETillHostName");
      }
    }

}
