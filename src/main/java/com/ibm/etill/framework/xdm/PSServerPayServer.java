/*
 * Turns the single pay-server configuration row into an admin object and renders it as XML. query
 * steps through a result set, builds one object per row with the private constructor and then
 * requires exactly one row. retrieveAllRecords hands the work to PayServerQueryRequest.getObjects.
 * The command counters are not read from the row: they stay 0 until setPerfData stores them, and
 * toXml then writes them along with the hostname, the realm name and the base class's attributes.
 * The two cassette setters always throw.
 */
package com.ibm.etill.framework.xdm;

import com.ibm.etill.framework.cassette.query.CassetteConfigObject;
import com.ibm.etill.framework.cassette.query.CassetteExtensionObject;
import com.ibm.etill.framework.log.ETillCassetteException;
import com.ibm.etill.framework.log.ETillFrameworkException;
import com.ibm.etill.framework.log.Trace;
import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.framework.realm.PaymentServletRealm;
import com.ibm.etill.xml.parser.TXElement;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/****************************************************************************/
public final class PSServerPayServer extends PSServerAdminObject implements PSServerPayServerConstants
{

	private static String Copyright()
	{
		return " Licensed Materials - Property of Acme (c) Copyright Acme Ltd 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with Acme Ltd.";
	}

	// Member data
	private String eTillHostname = null;
	/**
	 * Stays "unknown" when the row's GROWTH3 column is null, because getFrameworkVersion(String)
	 * then returns this field unchanged.
	 */
	private String frameworkVersion = "unknown";
	/**
	 * Set only by the private constructor. getRealmName dereferences it, so an object made with
	 * the public no-arg constructor throws NullPointerException there and in toXml.
	 */
	private PaymentServletRealm realm;
	private String tillName = null;

	//Performance counter data
	private long orderCmdCounter = 0;
	private long paymentCmdCounter = 0;
	private long adminCmdCounter = 0;
	private long queryCmdCounter = 0;

	// Constructors
	/**************************************************************************/
	public PSServerPayServer()
	{
		super();
	}
	/**************************************************************************/
	private PSServerPayServer(ResultSet resultSet, PaymentServletRealm cRealm) throws ETillAbortOperation
	{
		super();
		realm = cRealm;
		try
		{
			eTillHostname = resultSet.getString(COL_ETILLHOSTNAME);
			// GROWTH3 is passed through getFrameworkVersion, which drops its first four
			// characters. A null value keeps the "unknown" default.
			frameworkVersion = getFrameworkVersion(resultSet.getString(COL_GROWTH3));
			
			// The base class fills its own fields from the same current row.
			initializeAdminObject(resultSet);
			tillName = resultSet.getString(COL_TILLNAME);
		}
		catch (SQLException e)
		{
			if (Trace.isAnyoneTracing())
			{
				Trace.traceDebug("MPF", "PSServerPayServer.PSServerPayServer(ResultSet): " + e
										   + " received while constructing new PSServerPayServer object");
			}
			throw new ETillAbortOperation((short) 14, (short) 512);
		}
	}
	/**************************************************************************/

	// Public methods
	/**************************************************************************/
	public String getETillHostname()
	{
		return eTillHostname;
	}
	/**************************************************************************/
	// Return 0
	public int getEngineAPIPort()
	{
		return 0;
	}
	/**************************************************************************/
	// Return 0
	public int getTraceSetting()
	{
		return 0;
	}
	/**************************************************************************/
	// Return 0
	public long getTraceFileSize()
	{
		return 0;
	}
	/**************************************************************************/
	// Return null
	public String getLogPath()
	{
		return null;
	}
	/**************************************************************************/
	public String getRealmName()
	{
		// Delegates to the realm given at construction.
		return realm.getRealmName();
	}
	/**************************************************************************/
	// Return null
	public String getTillName()
	{
		return null;
	}
	/**************************************************************************/
	// Return 0
	public int getAdminAPIPort()
	{
		return 0;
	}
	/**************************************************************************/
	// Return 0
	public int getErrorLogPort()
	{
		return 0;
	}
	/**************************************************************************/
	// Return null
	public String getUserExitPassThru()
	{
		return null;
	}
	/**************************************************************************/
	// Return null
	public String getPaymentType()
	{
		return null;
	}
	/**************************************************************************/
	public long getOrderCmdCounter()
	{
		return orderCmdCounter;
	}
	/**************************************************************************/
	public long getPaymentCmdCounter()
	{
		return paymentCmdCounter;
	}
	/**************************************************************************/
	public long getAdminCmdCounter()
	{
		return adminCmdCounter;
	}
	/**************************************************************************/
	public long getQueryCmdCounter()
	{
		return queryCmdCounter;
	}
	/**************************************************************************/
	public String getFrameworkVersion(String growth3)
	{
		if (growth3!=null)
		  return growth3.substring(4,growth3.length());
		return frameworkVersion;
	}
	
	public String getFrameworkVersion()
	{
	  return frameworkVersion;
	}
	
	/**************************************************************************/
	public void setPerfData(long orderCmds, long paymentCmds, long adminCmds, long queryCmds)
	{
		orderCmdCounter = orderCmds;
		paymentCmdCounter = paymentCmds;
		adminCmdCounter = adminCmds;
		queryCmdCounter = queryCmds;
	}

	// Construct all paymentServers objects resulting from a query
	/**************************************************************************/
	public static Vector query(PayServerQueryRequest queryRequest, ResultSet resultSet, PaymentServletRealm  realm) throws ETillAbortOperation
	{
		PSServerPayServer newPayServer			= null;
		Vector paymentServers                   = new Vector();

		try
		{
			while (resultSet.next())
			{
				newPayServer = new PSServerPayServer(resultSet, realm);
				paymentServers.addElement(newPayServer);
			}
		}
		catch (SQLException e)
		{
			// SQL errors while stepping the cursor become the same ETillAbortOperation that the
			// constructor throws.
			throw new ETillAbortOperation((short) 14, (short) 512);
		}

		if (paymentServers.size() != 1)
		{
			throw new ETillFrameworkException();
		}

		return paymentServers;
	}
	/**************************************************************************/
	public void setCassetteExtensionObject(CassetteExtensionObject obj)
	{
		// Always throws ETillCassetteException, whatever the argument.
		throw new ETillCassetteException();
	}
	/**************************************************************************/
	public void addCassetteConfigObject(CassetteConfigObject obj)
	{
		// Always throws ETillCassetteException, whatever the argument.
		throw new ETillCassetteException();
	}
	/**************************************************************************/

	// Convert PSServerPayServer object into an XML element
	/**************************************************************************/
	public TXElement toXml()
	{
		// The element gets required attributes for the hostname and the realm name. The realm must
		// therefore be set before this call.
		TXElement xmlPayServer = new TXElement("PSPaymentServer");
		PSServerObject.setRequiredAttribute(xmlPayServer,"paymentServerHostname",getETillHostname());

		PSServerObject.setRequiredAttribute(xmlPayServer,"realm",getRealmName());

		// Use the getters here instead of the member data since these will be 0
		// when perfdata is not set because it is not a value stored in the database.
		PSServerObject.setRequiredAttribute(xmlPayServer,"numberOfOrderCommands",String.valueOf(getOrderCmdCounter()));
		PSServerObject.setRequiredAttribute(xmlPayServer,"numberOfPaymentCommands",String.valueOf(getPaymentCmdCounter()));
		PSServerObject.setRequiredAttribute(xmlPayServer,"numberOfAdminCommands",String.valueOf(getAdminCmdCounter()));
		PSServerObject.setRequiredAttribute(xmlPayServer,"numberOfQueryCommands",String.valueOf(getQueryCmdCounter()));

		// The base class adds its attributes to this same element after the pay-server ones.
		super.toXml(xmlPayServer);

		return xmlPayServer;
	}

	// Convert PSServerPayServer object into an XML element
	/**************************************************************************/
	public static TXElement toXMLPayServer(PSServerPayServer ps)
	{
		// Static wrapper around toXml. ps must not be null.
		return ps.toXml();
	}
	/**************************************************************************/
	public static Vector retrieveAllRecords() throws ETillAbortOperation
	{
		// Creates a new request without setting anything on it here and returns whatever its
		// getObjects produces.
		PayServerQueryRequest queryRequest = new PayServerQueryRequest();
		return queryRequest.getObjects();
	}
	/**************************************************************************/
	protected int getApproximateXDMObjectSize ()
	{
		// Reports the pay-server estimate of 300 from PSServerPayServerConstants for this object
		// type.
		return PSServerPayServerConstants.APPROXIMATE_XDM_OBJECT_SIZE;
	}
}
/**************************************************** End of File ***********/
