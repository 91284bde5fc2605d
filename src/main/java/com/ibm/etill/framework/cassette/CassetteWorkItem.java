package com.ibm.etill.framework.cassette;

import com.ibm.etill.framework.ETill;
import com.ibm.etill.framework.admin.FrameworkMerchantAdmin;
import com.ibm.etill.framework.admin.MerchantAdmin;
import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.framework.supervisor.WorkItem;

import java.util.Vector;

/**
 * The CassetteWorkItem pairs a CassetteRequest with a Cassette from which to
 * obtain some service.  The service, once identified, is further described by the
 * CassetteRequest.
 * 
 */

public abstract class
CassetteWorkItem extends CassetteRequest implements WorkItem {

	static final long serialVersionUID = 946914597412287756L;
	
	private static String Copyright() {

		return " Licensed Materials - Property of IBM " + 
					"(c) Copyright IBM Corporation 1997, 2001.  " +
					"All Rights Reserved.   " + 
					"US Government Users Restricted " +
					"Rights - Use, duplication or  " +
					"disclosure restricted " +
					"by GSA ADP Schedule Contract with IBM Corp.";

	}

	/** This is the Cassette the Supervisor will use to service the Request. */
	private Cassette cassette;
	
	/**
	 * The CassetteWorkItem takes a CassetteRequest and a Cassette, 
	 * and builds a WorkItem. The cassette
	 * field is set to the input parameter.
	 * 
	 * @param request The CassetteRequest containing the details of the
	 *                request to be processed.
	 * @param cassette The Cassette that will process the request.
	 */
	
	protected
	CassetteWorkItem(CassetteRequest request, Cassette cassette)
		throws ETillAbortOperation
	{

		// Token and connection come from the request. Its monitor list is cloned shallowly, so
		// later additions to either list stay separate, but the HeldMonitor entries are shared.
		super(request.getToken(),request.getConnection());

		this.cassette = cassette;
		
		this.monitors = (Vector)request.monitors.clone();

	}
	
	protected
	CassetteWorkItem(int token, Cassette cassette) {
		
		// Built without a connection, so getConnection returns null.
		super(token,null);
		
		this.cassette = cassette;

		// Lock order is framework read lock, then cassette write lock, because obtainLocks follows
		// insertion order.
		addMonitor(ETill.getReaderWriterMonitor(),CassetteRequest.ReadLock);

		addMonitor(cassette.getReaderWriterMonitor(),CassetteRequest.WriteLock);

		
	}
	
	protected
	CassetteWorkItem(int token, Cassette cassette, MerchantAdmin merchant) {
		
		super(token,null);
		
		this.cassette = cassette;

		// merchant must be a FrameworkMerchantAdmin, or this cast throws ClassCastException.
		FrameworkMerchantAdmin tmpMerchant = (FrameworkMerchantAdmin)merchant;
		
		// Framework and cassette are read-locked, and only the merchant is held for writing.
		addMonitor(ETill.getReaderWriterMonitor(),CassetteRequest.ReadLock);
		
		addMonitor(cassette.getReaderWriterMonitor(),CassetteRequest.ReadLock);
		
		addMonitor(tmpMerchant.getReaderWriterMonitor(),CassetteRequest.WriteLock);
		
		
	}
				
	/**
	 * The doYourWork method performs the work described by this item.
	 */
	
	public abstract void doYourWork() throws ETillAbortOperation;

		
	/**
	 * The getCassette method simply returns the cassette field.
	 */
	
	public Cassette getCassette() { return cassette; }
	
	
}
