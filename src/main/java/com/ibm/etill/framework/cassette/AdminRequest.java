/*
 * Wraps an administration request identified by an operation token. It resolves optional cassette
 * and merchant numbers to their admin objects and decides which reader-writer monitors the request
 * must hold. The constructor resolves the numbers, aborts when a supplied number yields no object,
 * then calls defineMyLocks, which adds monitors chosen by the token. Keyword lookups go to the
 * framework keyword table. Custom serialization writes only the cassette name, the merchant number
 * and the validation flag; reading looks the objects up again and rebuilds the monitors through
 * defineMyLocks.
 */
package com.ibm.etill.framework.cassette;

import com.ibm.etill.framework.ETill;
import com.ibm.etill.framework.admin.CassetteAdmin;
import com.ibm.etill.framework.admin.FrameworkCassetteAdmin;
import com.ibm.etill.framework.admin.FrameworkMerchantAdmin;
import com.ibm.etill.framework.admin.MerchantAdmin;
import com.ibm.etill.framework.log.ETillRuntimeException;
import com.ibm.etill.framework.log.ErrorLog;
import com.ibm.etill.framework.log.Trace;
import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.framework.payapi.ParameterTable;
import com.ibm.etill.framework.payapi.PaymentAPIConstants;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * This is the request class used to pass administration requests
 * to an administration listener to be processed
 */

public class AdminRequest
extends APIRequest
implements PaymentAPIConstants
{
	static final long serialVersionUID = 7874544466471764002L;

	private static String Copyright() {
		return " Licensed Materials - Property of Example Vendor (c) Copyright Example Vendor Corporation 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with Example Vendor Corp.";
	}

private FrameworkCassetteAdmin cassette = null;
private FrameworkMerchantAdmin merchant = null;
private boolean validationMode			= false;

public AdminRequest(
	int adminRequestType, 
	String cassetteNumber,
	String merchantNumber,
	ParameterTable		frameworkKeywords, 
	ParameterTable		protocolKeywords) throws ETillAbortOperation {
		
	// No source connection is passed to the superclass for an admin request.
	super(adminRequestType,null,frameworkKeywords, protocolKeywords);
	
	// A null number means that object is not wanted. A non-null number for which obtainObject
	// returns null is caught by the checks below.
	cassette = cassetteNumber != null ? FrameworkCassetteAdmin.obtainObject(cassetteNumber) : null;
	merchant = merchantNumber != null ? FrameworkMerchantAdmin.obtainObject(merchantNumber) : null;
	
	/*
	 * If the cassette or merchant is in error, throw a PARAMETER ABORT
	 */
	
	if (cassetteNumber != null && cassette == null)
	{
		// The cassette check runs first, so when both numbers fail only the cassette error is
		// logged and thrown.
		ErrorLog.logError (
			"PMFramework", 
			"0156", 
			null, 
			cassetteNumber);
		throw new ETillAbortOperation((short) 2, (short) 601);
	}

	if (merchantNumber != null && merchant == null)
	{
		ErrorLog.logError (
			"PMFramework", 
			"0157", 
			null, 
			merchantNumber);
		throw new ETillAbortOperation((short) 2, (short) 602);
	}
	// Define the monitors this request needs
	defineMyLocks();
}

/***
 * This method defines the locks used by the request,
 * depending on its operation token
 */
private void defineMyLocks()
{
	// Cases that lock the cassette call cassette.getCassette(), and cases that lock the merchant
	// call merchant.getReaderWriterMonitor(). The constructor must therefore have been given the
	// matching number for the token used.
	switch (getToken())
	{
		case 1219:
		case 1252:
		case 1262:
		case 1263:
		case 1264:
		case 1271:
		case 1274:
		case 1310:
			// In every case the global ETill monitor is added first, then the cassette monitor,
			// then the merchant monitor. ETill is taken in read mode whenever a cassette or
			// merchant monitor is added.
			addMonitor (ETill.getReaderWriterMonitor(), 				CassetteRequest.ReadLock);
			addMonitor (cassette.getCassette().getReaderWriterMonitor(),CassetteRequest.WriteLock);
			break;

		case 1251:
		case 1253:
		case 1255:
		case 1277:
		case 1278:
		case 1279:
		case 1281:
		case 1306:
		case 1307:
		case 1308:
		case 1311:
			// These tokens take only the global monitor, in write mode, with no cassette or
			// merchant monitor.
			addMonitor (ETill.getReaderWriterMonitor(),				CassetteRequest.WriteLock);
			break;
			
		case 1254:
		case 1268:
		case 1269:
		case 1270:
			addMonitor (ETill.getReaderWriterMonitor(), 				CassetteRequest.ReadLock);
			addMonitor (merchant.getReaderWriterMonitor(),				CassetteRequest.WriteLock);
			break;

		case 1256:
		case 1257:
		case 1258:
		case 1272:
		case 1275:
			addMonitor (ETill.getReaderWriterMonitor(), 				CassetteRequest.ReadLock);
			addMonitor (cassette.getCassette().getReaderWriterMonitor(),CassetteRequest.WriteLock);
			addMonitor (merchant.getReaderWriterMonitor(),				CassetteRequest.WriteLock);
			break;
	
		case 1259:
		case 1260:
		case 1261:
		case 1265:
		case 1266:
		case 1267:
		case 1273:
		case 1276:
			addMonitor (ETill.getReaderWriterMonitor(), 				CassetteRequest.ReadLock);
			// Here the cassette is held for reading while the merchant is held for writing.
			addMonitor (cassette.getCassette().getReaderWriterMonitor(),CassetteRequest.ReadLock);
			addMonitor (merchant.getReaderWriterMonitor(),				CassetteRequest.WriteLock);
			break;
		
		// This operation takes no locks
		case 1280:
			break;
		
		
		// Any token not listed throws ETillRuntimeException, so a new admin operation needs a case
		// here or both construction and deserialization fail.
		default:
			throw new ETillRuntimeException();
	}
}
/**
 * This method gets the value associated with the key
 * 
 * @param	key	java.lang.String	Key string used to determine what information to get from the message table
 * @return	java.lang.Object   name and value pair associated with the key
 */
	public Object getValue(String key)
	{
		// Only the framework keyword table is consulted; the protocol keyword table is never
		// searched.
		return super.getFrameworkKeywords().get(key);
	}
/**
 * This method gets the value associated with the key
 * 
 * @param	key						java.lang.String	Key string used to determine what information to get from the message table
 * @param	defaultReturnValue		java.lang.Object	Default value to return if no value is defined in the message table for the key value
 * @return	java.lang.Object   name and value pair associated with the key
 */
	public Object getValue(String key, Object defaultReturnValue)
	{
		return super.getFrameworkKeywords().get(key,defaultReturnValue);
	}
/**
 * This method returns the requested cassette
 */
public CassetteAdmin getCassette()
{
	return cassette;
}
/**
 * This method returns the requested merchant
 */
public MerchantAdmin getMerchant()
{
	return merchant;
}
/**
 * This method switches the request into validation mode
 */
public void setValidationMode()
{
	// The flag only records the mode. setValidationMode and setExecutionMode switch it, and
	// writeObject and readObject carry it across serialization.
	validationMode = true;
}
/**
 * This method switches the request into execution mode
 */
public void setExecutionMode()
{
	validationMode = false;
}
/**
 * This method returns true if the request is in validation mode
 */
public boolean validationMode()
{
	return validationMode;
}
/**
 *	This method is called by the Java Runtime System to serialize this instance
 *
 * @param	out	java.io.ObjectOutputStream	Output stream to use to write the object
 */
private void writeObject(ObjectOutputStream out) throws com.ibm.etill.framework.payapi.ETillAbortOperation{
	if (Trace.isAnyoneTracing())
		Trace.traceFunctionEntry("MPF","AdminRequest.writeObject");	

	try
	{
	
		// An absent cassette or merchant is written as an empty string because writeUTF does not
		// accept null. Only these two identifiers and the flag are written, in this order.
		out.writeUTF(cassette != null ? cassette.getCassetteName() : "");
		out.writeUTF(merchant != null ? merchant.getMerchantNumber() : "");
		out.writeBoolean(validationMode); 
	}
	catch(IOException e)
	{
		if (Trace.isAnyoneTracing())
			Trace.traceErrorOccurred("MPF","AdminRequest.writeObject: Exception: "+e.toString());
		// The IOException is not passed to the new exception; only the trace record keeps its
		// text.
		throw new com.ibm.etill.framework.payapi.ETillAbortOperation();
	}

	if (Trace.isAnyoneTracing())
		Trace.traceFunctionExit("MPF","AdminRequest.writeObject");	

}
/**
 *	This method is called by the Java Runtime System to deserialize this instance
 *
 * @param	in	java.io.ObjectInputStream	Input stream to use to read the object
 */
private void readObject(ObjectInputStream in) throws com.ibm.etill.framework.payapi.ETillAbortOperation {

	if (Trace.isAnyoneTracing())
		Trace.traceFunctionEntry("MPF","AdminRequest.readObject");	
	
	try
	{
		//Fetch the singleton instances
		
		cassette = FrameworkCassetteAdmin.obtainObject(in.readUTF());
		// Reads must follow writeObject's order: cassette name, merchant number, then the flag.
		// defineMyLocks runs after both fields are set, because the monitors it adds come from
		// them.
		merchant = FrameworkMerchantAdmin.obtainObject(in.readUTF());
		
		//Restore other non-transient variables
		
		validationMode = in.readBoolean();
		
		//We need to re-acquire our ReaderWriterMonitors.
		
		defineMyLocks();
	}
	catch(IOException e)
	{
		if (Trace.isAnyoneTracing())
			Trace.traceErrorOccurred("MPF","AdminRequest.readObject: Exception: "+e.toString());
		throw new com.ibm.etill.framework.payapi.ETillAbortOperation();
	}

	if (Trace.isAnyoneTracing())
		Trace.traceFunctionExit("MPF","AdminRequest.readObject");	
}
}
