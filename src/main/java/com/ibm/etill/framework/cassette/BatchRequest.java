/*
 * Forms the common base for batch requests: it resolves the batch's merchant and account, then
 * registers reader and writer locks over the framework, cassette, merchant, account and batch. It
 * serializes itself as a lock flag and four identifiers. On reading these back, it checks them,
 * looks the live objects up again and registers the same locks.
 */
package com.ibm.etill.framework.cassette;

import com.ibm.etill.framework.ETill;
import com.ibm.etill.framework.admin.FrameworkAccountAdmin;
import com.ibm.etill.framework.admin.FrameworkMerchantAdmin;
import com.ibm.etill.framework.io.ETillConnection;
import com.ibm.etill.framework.log.ETillFrameworkException;
import com.ibm.etill.framework.log.ErrorLog;
import com.ibm.etill.framework.log.Trace;
import com.ibm.etill.framework.payapi.Batch;
import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.framework.payapi.FrameworkBatch;
import com.ibm.etill.framework.payapi.ParameterTable;
import com.ibm.etill.framework.supervisor.FrameworkSupervisor;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class BatchRequest extends APIRequest
{
	static final long serialVersionUID = -3718047868547178070L;
	private static String Copyright() { 
	    return " Licensed Materials - Property of Example Vendor (c) Copyright Example Vendor Corporation 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with Example Vendor Corp."; 
	}

	/**
	 * batch, account and merchant are set in the constructor or in readObject, and all must be
	 * non-null before defineMyLocks runs, since it dereferences each one.
	 */
	private FrameworkBatch			batch = null;
	private FrameworkAccountAdmin	account = null;
	private FrameworkMerchantAdmin	merchant = null;
	private boolean					lockBatch = false;

	protected BatchRequest( int command, ETillConnection connection, Batch theBatch, boolean lockBatch, 
	                       ParameterTable frameworkKeywords, ParameterTable protocolData ) 
		throws ETillAbortOperation
	{
		super( command, connection, frameworkKeywords, protocolData);
		batch = (FrameworkBatch)theBatch;
		// The merchant is found by the batch's merchant number, but the account comes straight
		// from the batch. Both lookups run before either is checked.
		merchant = FrameworkMerchantAdmin.obtainObject(batch.getMerchantNumber());
		account = (FrameworkAccountAdmin)batch.getAccount();
		this.lockBatch = lockBatch;
		// The merchant is checked before the account, so when both are missing only the merchant
		// error is logged and the abort carries 602.
		if ( merchant == null )
		{
			ErrorLog.logError("PMFramework","0155",null,batch.getMerchantNumber());
			throw new ETillAbortOperation( (short)2, (short)602 );
		}
		if ( account == null )
		{
			ErrorLog.logError("PMFramework","0154",null,batch.getAccountNumber(), batch.getMerchantNumber());
			throw new ETillAbortOperation( (short)2, (short)604 );
		}
		// Locks are defined last because they dereference merchant and account, which are known to
		// be non-null only at this point.
		defineMyLocks();

	}

	private void defineMyLocks()
	{
		/*
		 * Lock the ETill object for Reader
		 * Lock this cassette object for Reader
		 * Lock the merchant object for Reader
		 * Lock the account object for Writer if lockBatch is true, Reader otherwise
		 * Lock the batch object for Writer
		 */
		addMonitor( ETill.getReaderWriterMonitor(), CassetteRequest.ReadLock );
		// The cassette is reached through the batch's cassette part. Its monitor comes from the
		// cassette admin object, which throws ETillFrameworkException if none is registered.
		addMonitor( batch.getCassetteBatch().cassette().getReaderWriterMonitor(), CassetteRequest.ReadLock );
		addMonitor( merchant.getReaderWriterMonitor(), CassetteRequest.ReadLock );
		addMonitor( account.getReaderWriterMonitor(), (lockBatch ? CassetteRequest.WriteLock : CassetteRequest.ReadLock) );
		addMonitor( batch.getReaderWriterMonitor(), CassetteRequest.WriteLock );
	}

	public final Batch getBatch()
	{
		return batch;
	}

	public final String getBatchNumber()
	{
		return batch.getBatchNumber();
	}

	public final String getAccountNumber()
	{
		return account.getAccountNumber();
	}

	/**
	 * Replaces default field writing for this class with five values in a fixed order, which
	 * readObject reads back in the same order. The merchant number comes from the account, not
	 * from the batch.
	 */
	private void writeObject( ObjectOutputStream out )
		throws ETillAbortOperation
    {
		if ( Trace.isAnyoneTracing() )
			Trace.traceFunctionEntry("MPF", "BatchRequest.writeObject");
		try
		{
			if ( account == null )
				throw new ETillFrameworkException("BatchRequest.writeObject: null account object!");
			if ( batch == null )
				throw new ETillFrameworkException("BatchRequest.writeObject: null batch object!");

			out.writeBoolean( lockBatch );
			out.writeUTF( account.getMerchantNumber() );
			out.writeUTF( account.getCassetteName() );
			out.writeUTF( account.getAccountNumber() );
			out.writeUTF( batch.getBatchNumber() );
		}
		catch ( IOException e )
		{
			// An IOException becomes a bare ETillAbortOperation. Its details survive only in the
			// trace, and only when tracing is on.
			if ( Trace.isAnyoneTracing() )
				Trace.traceErrorOccurred("MPF", "BatchRequest.writeObject: Exception: " + e.toString());
			throw new ETillAbortOperation();
		}
		if ( Trace.isAnyoneTracing() )
			Trace.traceFunctionExit("MPF", "BatchRequest.writeObject");
    }

    private void readObject( ObjectInputStream in )
       throws ETillAbortOperation
    {
		if ( Trace.isAnyoneTracing() )
			Trace.traceFunctionEntry("MPF", "BatchRequest.readObject");
		try
		{
			lockBatch = in.readBoolean();
			String tmpMerchNum = in.readUTF();
			String tmpCassette = in.readUTF();
			String tmpAcctNum = in.readUTF();
			String tmpBatchNum = in.readUTF();

			// Merchant, account and batch numbers must be 1 to 9 characters, so a 10-character
			// merchant number such as 1234567890 is rejected. The cassette name only needs to be
			// non-empty.
			if ( tmpMerchNum == null || tmpMerchNum.length() == 0 || tmpMerchNum.length() > 9 )
				throw new ETillFrameworkException("BatchRequest.readObject: invalid merchantNumber: " + tmpMerchNum);
			if ( tmpCassette == null || tmpCassette.length() == 0 )
				throw new ETillFrameworkException("BatchRequest.readObject: invalid cassetteName: " + tmpCassette);
			if ( tmpAcctNum == null || tmpAcctNum.length() == 0 || tmpAcctNum.length() > 9 )
				throw new ETillFrameworkException("BatchRequest.readObject: invalid accountNumber: " + tmpAcctNum);
			if ( tmpBatchNum == null || tmpBatchNum.length() == 0 || tmpBatchNum.length() > 9 )
				throw new ETillFrameworkException("BatchRequest.readObject: invalid batchNumber: " + tmpBatchNum);
		
			// The numbers are resolved in the order merchant, account, batch. The account lookup
			// needs the cassette name, merchant number and account number, and any object that no
			// longer exists aborts the read.
			merchant = FrameworkMerchantAdmin.obtainObject(tmpMerchNum);
			if ( merchant == null )
			{
				if ( Trace.isAnyoneTracing() )
					Trace.traceErrorOccurred("MPF", "BatchRequest.readObject: can't find merchant " + tmpMerchNum);
				throw new ETillAbortOperation();
			}

			account = FrameworkAccountAdmin.obtainObject(tmpCassette,tmpMerchNum,tmpAcctNum);
			if ( account == null )
			{
				if ( Trace.isAnyoneTracing() )
					Trace.traceErrorOccurred("MPF", "BatchRequest.readObject: can't find account " + tmpCassette+ ":" + tmpMerchNum + ":" +  tmpAcctNum);
				throw new ETillAbortOperation();
			}

			batch = FrameworkSupervisor.retrieveBatch( tmpMerchNum, tmpBatchNum );
			if ( batch == null )
			{
				if ( Trace.isAnyoneTracing() )
					Trace.traceErrorOccurred("MPF", "BatchRequest.readObject: can't find batch " + tmpBatchNum +
					                                               " for merchant " + tmpMerchNum );
				throw new ETillAbortOperation();
			}

			// Locks are registered again from the objects just looked up, using the lockBatch
			// value read first from the stream.
			defineMyLocks();
		}
		catch ( IOException e )
		{
			if ( Trace.isAnyoneTracing() )
				Trace.traceErrorOccurred("MPF", "BatchRequest.readObject: Exception: " + e.toString());
			throw new ETillAbortOperation();
		}
		if ( Trace.isAnyoneTracing() )
			Trace.traceFunctionExit("MPF", "BatchRequest.readObject");
	}

}
