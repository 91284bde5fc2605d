package com.ibm.etill.framework.cassette;

import com.ibm.etill.framework.admin.CassetteAdmin;
import com.ibm.etill.framework.admin.FrameworkCassetteAdmin;
import com.ibm.etill.framework.io.ETillConnection;
import com.ibm.etill.framework.log.ETillFrameworkException;
import com.ibm.etill.framework.payapi.Batch;
import com.ibm.etill.framework.payapi.Credit;
import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.framework.payapi.Order;
import com.ibm.etill.framework.payapi.ParameterTable;
import com.ibm.etill.framework.payapi.Payment;
import com.ibm.etill.framework.supervisor.ReaderWriterMonitor;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Base for payment-system cassettes. Subclasses supply the lifecycle, the factories for order,
 * transaction and batch objects, and request servicing. This class supplies the feature defaults
 * and the lookup of the admin object and its lock.
 */
public abstract class Cassette
{
    private static String Copyright() { 
        return " Licensed Materials - Property of Example Vendor (c) Copyright Example Vendor Corporation 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with Example Vendor Corp."; 
    }

    // Name of the payment system this cassette is a PSI for.
	protected String	paymentSystem = null;

    // Name of this particular instance of the cassette.
	protected String	myName = null;

	/**
	 * Must run before getCassetteAdminObject or getReaderWriterMonitor. Until it does,
	 * paymentSystem is null, and so is the name returned by getName.
	 */
	public void initialize( String name, String paymentSystem )
	{
		this.paymentSystem = paymentSystem;
		this.myName = name;
	}

	/**
	 * Initializes the cassette.
	 * @exception ETillAbortOperation 
	 */
	public abstract void		initializeCassette()
	throws ETillAbortOperation;

	/**
	 * Reads the cassette's local configuration.
	 * @exception ETillAbortOperation 
	 */
	public abstract void readCassetteConfig()
	throws ETillAbortOperation;

	/**
	 * Verifies the cassette's configuration.
	 * @exception ETillAbortOperation
	 */
	public abstract void verifyConfig()
	throws ETillAbortOperation;

	/**
	 **  create the communications points, one for each ProtocolRequest
	 **  handling thread.
	 */
	public abstract Vector		createComPoints() 
	throws ETillAbortOperation;

	/**
	 **  destroy the ComPoints created in createComPoints.
	 */
	public abstract void		destroyComPoints() 
	throws ETillAbortOperation;


	/** 
	 * Create a new CassetteOrder object for the appropriate payment system and initialize it.
	 **/
	public abstract CassetteOrder newCassetteOrder( Order order, ParameterTable protocolData )
	throws ETillAbortOperation;

	/** 
	 * Create a CassetteOrder object so that it can be resurrected from the archive.
	 **/
	public abstract CassetteOrder resurrectCassetteOrder( Order order )
	throws ETillAbortOperation;


	/**
	 * Construct a new cassette payment object for a payment being created.
	 * 
	 * @param aPayment The payment being created.
	 * @return A new instance of a CassetteTransaction object.
	 */
	 public abstract CassetteTransaction newCassettePayment( Payment aPayment, ParameterTable protocolData )
	throws ETillAbortOperation;

	/**
	 * Construct the cassette payment object for a payment resurrected from the archive.
	 * 
	 * @param aPayment The payment being resurrected from the archive.
	 * @return A new instance of a CassetteTransaction object.
	 */
	public abstract CassetteTransaction resurrectCassettePayment( Payment aPayment )
	throws ETillAbortOperation;

    
	/**
	 * Construct a new cassette credit object for a credit being created.
	 * 
	 * @param aCredit The credit being created.
	 * @return A new instance of a CassetteTransaction object
	 */
	public abstract CassetteTransaction newCassetteCredit( Credit aCredit, ParameterTable protocolData )
	throws ETillAbortOperation;
    
	/**
	 * Construct the cassette credit object for a credit resurrected from the archive.
	 * 
	 * @param aCredit The Credit being resurrected from the archive.
	 * @return A new instance of a CassetteTransaction object.
	 */
	public abstract CassetteTransaction resurrectCassetteCredit( Credit aCredit )
	throws ETillAbortOperation;

	
	
	/**
	 * Construct a new CassetteBatch object for a batch being created.
	 * 
	 * @param aBatch The batch being created.
	 * @return A new instance of a CassetteBatch object.
	 */
	public abstract CassetteBatch newCassetteBatch( Batch aBatch, ParameterTable protocolData )
	throws ETillAbortOperation;
	
	/**
	 * Construct the CassetteBatch object for a batch resurrected from the archive.
	 * 
	 * @param aBatch The batch being resurrected from the archive.
	 * @return A new instance of a CassetteBatch object.
	 */
	public abstract CassetteBatch resurrectCassetteBatch( Batch aBatch )
	throws ETillAbortOperation;
	

	
	/**
	 **  get a "new" protocolRequest Object from the cassette.
	 */
	 abstract public ProtocolRequest	createProtocolRequest(ETillConnection connection)
	 throws ETillAbortOperation;

	/**
	 **  set the message ID
	 */
	 abstract public void setMessageID( String messageID );

	/**
	 * Starts the cassette.
	 */
	 abstract public void		start();

	/**
	 * Prepares the cassette to shut down.
	 */
	 abstract public void		shutdown();

	/**
	 * Services a cassette request.
	 * @param aRequest A CassetteRequest object.
	 * @param aResponse The response to fill in.
	 */
	public abstract void service( CassetteRequest aRequest, CassetteResponse aResponse )
	throws ETillAbortOperation;


	 /**
	  * Defaults: accept payment and receive payment are supported, and approval expiration is not.
	  * A subclass overrides whichever differs.
	  */
	 public boolean isAcceptPaymentSupported() {
		 return true;
	 }
	 
	 public boolean isReceivePaymentSupported() {
		 return true;
	 }
	 
	 public boolean isApprovalExpirationSupported() {
		 return false;
	 }
	/**
	 * Get a table of valid protocol data for payments
	 * processed through this cassette.
	 * 
	 * @return A hashtable containing the valid protocol data.
	 */
	public Hashtable getParameterValidationTable()
    {
    	// Returns the field itself, not a copy. Unless a subclass overrides this, it is an empty
    	// table shared by every caller on this instance.
    	return defaultParameterTable;
    }

	 /**
	  * Empty default parameter table.
	  */
	 private Hashtable defaultParameterTable = new Hashtable();
	 
	/**
	 * Return the payment system name for this cassette 
	 * 
	 * @return A string identifying the payment system name.
	 */
	 public final String getPaymentSystemName()
	 {
		 return paymentSystem;
	 }
	/**
	 * Return the cassette admin object for this cassette.
	 * 
	 * @return  CassetteAdmin reference
	 */
	public final CassetteAdmin getCassetteAdminObject()
	{
		// Looked up by payment system name, not by the instance name in myName.
		return FrameworkCassetteAdmin.obtainObject(paymentSystem);
	}
	public final String getName()
	{
		return myName;
	}

	/**
	 * Return the ReaderWriterMonitor object for this cassette's administration object.
	 * 
	 * @return A ReaderWriterMonitor object
	 */
	public final ReaderWriterMonitor getReaderWriterMonitor()
	{
		FrameworkCassetteAdmin cassette = (FrameworkCassetteAdmin)getCassetteAdminObject();
		// Throws rather than return null, so a caller adding the monitor to a lock list never
		// receives null.
		if ( cassette == null )
			throw new ETillFrameworkException();
		return cassette.getReaderWriterMonitor();
	}

}
