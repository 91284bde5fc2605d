/*
 * Builds an order-scoped API request. It resolves the merchant from the order and, for batch
 * operations, the account, and it logs an error and aborts if either is missing. It then registers
 * its locks: read locks on the framework, the cassette, the merchant and, if present, the account,
 * plus a write lock on the order. Serialization writes only identifiers. readObject resolves the
 * objects again through the same lookups and rebuilds the same lock list.
 */
package com.ibm.etill.framework.cassette;

import com.ibm.etill.framework.ETill;
import com.ibm.etill.framework.admin.AccountAdmin;
import com.ibm.etill.framework.admin.FrameworkAccountAdmin;
import com.ibm.etill.framework.admin.FrameworkMerchantAdmin;
import com.ibm.etill.framework.admin.MerchantAdmin;
import com.ibm.etill.framework.io.ETillConnection;
import com.ibm.etill.framework.log.ETillFrameworkException;
import com.ibm.etill.framework.log.ErrorLog;
import com.ibm.etill.framework.log.Trace;
import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.framework.payapi.Order;
import com.ibm.etill.framework.payapi.ParameterTable;
import com.ibm.etill.framework.supervisor.Supervisor;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class
OrderRequest extends APIRequest {

	static final long serialVersionUID = 6704482563854291826L;
	
	private static String Copyright() {

			return " Licensed Materials - Property of IBM " + 
						"(c) Copyright IBM Corporation 1997, 2001.  " +
						"All Rights Reserved.   " + "US Government Users Restricted " +
						"Rights - Use, duplication or  disclosure restricted " +
						"by GSA ADP Schedule Contract " +
						"with IBM Corp.";

		}

	private Order order = null;
	private FrameworkAccountAdmin account = null;
	private FrameworkMerchantAdmin merchant = null;
	private String batchNumber = null;
	/**
	 * Decides whether the account is looked up and locked; when it is false, account stays null.
	 */
	private boolean batchOperation = false;
	
	protected
	OrderRequest(
		int token,
		ETillConnection connection,
		Order order,
		boolean batchOperation,
		String batchNumber,
		ParameterTable frameworkKeywords,
		ParameterTable protocolData
	)
		throws ETillAbortOperation
	{
		
		super(token,connection,frameworkKeywords,protocolData);
		
		this.order = order;
		// Must run before the null check below, which aborts construction if no merchant matches
		// the order's merchant number.
		this.merchant = FrameworkMerchantAdmin.obtainObject(order.getMerchantNumber());
		this.batchNumber = batchNumber;
		this.batchOperation = batchOperation;
		
		if (merchant == null) {

			ErrorLog.logError(
				"PMFramework",
				"0158",
				null,
				order.getMerchantNumber()
			);

			throw new ETillAbortOperation(
				(short) 2,
				(short) 602
			);

		}

		// Only batch operations need an account, keyed by payment system name, merchant number and
		// account number.
		if (batchOperation) {
			
			account = FrameworkAccountAdmin.obtainObject(
				order.getPaymentSystemName(),
				order.getMerchantNumber(),
				order.getAccountNumber()
			);

			if (account == null) {

				ErrorLog.logError(
					"PMFramework",
					"0159",
					null,
					order.getAccountNumber()
				);

				throw new ETillAbortOperation(
					(short) 2,
					(short) 604
				);

			}

		}
		
		// Runs last because defineMyLocks dereferences merchant and, for batch operations,
		// account; both are non-null by this point.
		defineMyLocks();

	}
	
	/**
	 * obtainLocks takes the locks in list order and releaseLocks takes them in reverse. So the
	 * acquisition order is framework, cassette, merchant, account if any, then the order. Only the
	 * order is taken for writing.
	 */
	private void defineMyLocks() {
		
		addMonitor(ETill.getReaderWriterMonitor(),CassetteRequest.ReadLock);
		
		addMonitor(order.getCassetteOrder().cassette().getReaderWriterMonitor(),CassetteRequest.ReadLock);
		
		addMonitor(merchant.getReaderWriterMonitor(),CassetteRequest.ReadLock);

		// account is non-null exactly when batchOperation held at construction, so this adds the
		// account lock only when an account was resolved.
		if (batchOperation) addMonitor(account.getReaderWriterMonitor(),CassetteRequest.ReadLock);
		
		addMonitor(order.getReaderWriterMonitor(),CassetteRequest.WriteLock);
		
	}

	public final Order getOrder() { return order; }

	public final AccountAdmin getAccount() { return account; }
	
	public final MerchantAdmin getMerchant() { return merchant; }
	
	/**
	 * Returns null for non-batch requests, which have no resolved account.
	 */
	public final String getAccountNumber() { return (account != null) ? account.getAccountNumber() : null; }
	
	public final String getBatchNumber() { return batchNumber; }
	
	
	/**
	 * Writes identifiers in a fixed order: the batch flag, then the merchant number, order number
	 * and payment system name, then a presence flag and value for the account number and for the
	 * batch number. readObject reads them back in exactly this order.
	 */
	private void writeObject(ObjectOutputStream out)
		throws ETillAbortOperation
	{

		if (Trace.isAnyoneTracing()) Trace.traceFunctionEntry("MPF","OrderRequest.writeObject");

		try {

			out.writeBoolean(batchOperation);
			out.writeUTF(order.getMerchantNumber());
			out.writeUTF(order.getOrderNumber());
			out.writeUTF(order.getPaymentSystemName());

			if (account != null) {

				out.writeBoolean(true);
				out.writeUTF(account.getAccountNumber());

			} else {

				out.writeBoolean(false);

			}

			// A presence flag is needed because writeUTF throws NullPointerException on null.
			if (batchNumber != null) {

				out.writeBoolean(true);
				out.writeUTF(batchNumber);

			} else {
				
				out.writeBoolean(false);
			
			}

		} catch (IOException e) {

			// Any IOException is traced and turned into ETillAbortOperation.
			if (Trace.isAnyoneTracing())
				Trace.traceErrorOccurred("MPF", "OrderRequest.writeObject: Exception: " + e.toString());

			throw new ETillAbortOperation();

		}

		if (Trace.isAnyoneTracing()) Trace.traceFunctionExit("MPF","OrderRequest.writeObject");

	}
	

	private void readObject(ObjectInputStream in)
		throws ETillAbortOperation
	{

		if (Trace.isAnyoneTracing()) Trace.traceFunctionEntry("MPF","OrderRequest.readObject");

		try {

			batchOperation = in.readBoolean();
			String tmpMerchNum = in.readUTF();
			String tmpOrderNum = in.readUTF();
			String tmpCassette = in.readUTF();
			String tmpAcctNum = null;
			batchNumber = null;
		
			if (in.readBoolean()) {

				tmpAcctNum = in.readUTF();
			
			}

			if (in.readBoolean()) {

				batchNumber = in.readUTF();
			
			}
			
			// Merchant and order numbers must be 1 to 9 characters long; a 10-character value such
			// as "1234567890" is rejected.
			if (tmpMerchNum == null || tmpMerchNum.length() == 0 || tmpMerchNum.length() > 9) {
				
				throw new ETillFrameworkException(
					"OrderRequest.readObject: invalid merchantNumber: "+tmpMerchNum
				);

			}
			
			if (tmpOrderNum == null || tmpOrderNum.length() == 0 || tmpOrderNum.length() > 9) {
				
				throw new ETillFrameworkException(
					"OrderRequest.readObject: invalid orderNumber: "+tmpOrderNum
				);

			}
			
			if (tmpCassette == null || tmpCassette.length() == 0) {
				
				throw new ETillFrameworkException(
					"OrderRequest.readObject: invalid cassetteName: "+tmpCassette
				);

			}
			
			// Resolves the merchant, then the order, then the account; each miss is traced and
			// aborts.
			merchant = FrameworkMerchantAdmin.obtainObject(tmpMerchNum);
		
			if (merchant == null) {

				if (Trace.isAnyoneTracing())
					Trace.traceErrorOccurred(
						"MPF",
						"OrderRequest.readObject: can't find merchant "+tmpMerchNum
					);

				throw new ETillAbortOperation();

			}
		
			order = Supervisor.retrieveOrder(tmpMerchNum,tmpOrderNum);
		
			if (order == null) {

				if (Trace.isAnyoneTracing())
					Trace.traceErrorOccurred(
						"MPF",
						"OrderRequest.readObject: can't find order "+tmpOrderNum+"for merchant "+tmpMerchNum
					);

				throw new ETillAbortOperation();

			}

			// An absent account flag restores a null account, which matches a non-batch request.
			if (tmpAcctNum == null) {
				
				account = null;

			} else {

				// tmpCassette holds the payment system name written by writeObject, so this uses
				// the same key as the constructor.
				account = FrameworkAccountAdmin.obtainObject(
				tmpCassette,
					tmpMerchNum,
					tmpAcctNum
				);
		
				if (account == null) {

					if (Trace.isAnyoneTracing())
						Trace.traceErrorOccurred(
							"MPF",
							"OrderRequest.readObject: can't find account "+
							tmpCassette+
							":"+
							tmpMerchNum+
							":"+
							tmpAcctNum
						);

					throw new ETillAbortOperation();

				}
			
			}
			
			// CassetteRequest.readObject has already replaced monitors with an empty Vector, so
			// this rebuilds the list without duplicating entries.
			defineMyLocks();

		} catch (IOException e) {

			if (Trace.isAnyoneTracing())
				Trace.traceErrorOccurred("MPF", "OrderRequest.readObject: Exception: " + e.toString());

			throw new ETillAbortOperation();

		}
		
		if (Trace.isAnyoneTracing()) Trace.traceFunctionExit("MPF","OrderRequest.readObject");

	}
	

}
