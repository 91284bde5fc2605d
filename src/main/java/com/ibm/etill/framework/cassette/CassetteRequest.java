package com.ibm.etill.framework.cassette;

import com.ibm.etill.framework.io.ETillConnection;
import com.ibm.etill.framework.log.Trace;
import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.framework.supervisor.ReaderWriterMonitor;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Vector;

/**
 * The <code>CassetteRequest</code> class implements the concept of a data payload that 
 * is segregated from the Payment Manager API and will be handled by an available
 * Cassette that implements the API. The token is set by and known to the API, and
 * is meaningful to the Cassette, but is irrelevant to the intervening Framework,
 * which simply provides transportation to the destination Cassette.
 * 
 */

public class
CassetteRequest
		implements
			Serializable {
	// Serializable implementation
	static final long serialVersionUID = 4710979872816754849L;

	private static String Copyright() {

		return " Licensed Materials - Property of IBM " + 
				"(c) Copyright IBM Corporation 1997, 2001.  " +
				"All Rights Reserved.   " + "US Government Users Restricted " +
				"Rights - Use, duplication or  " + 
				"disclosure restricted by GSA ADP Schedule Contract with " +
				"IBM Corp.";

	}

	/** 
	 * This is the integer value that identifies this Request to the API. 
	 */

	private int token;

	/**
	 * This is the source Connection that permits us to deliver a reply back to
	 * the API.
	 */

	private ETillConnection connection = null;

	/**
	 * @param token An integer identifying the API and operation.
	 * @param connection The Connection on which to reply.
	 */

	protected CassetteRequest(int token, ETillConnection connection) {

		this.token = token;
		this.connection = connection;

	}
	
	/**
	 * The getToken method simply returns the token field.
	 */
	
	public final int getToken() { return token; }
	
	/**
	 * The getConnection method simply returns the connection field.
	 */
	
	public final ETillConnection getConnection() { return connection; }
	
	
	/**
	 * Entries are held in acquisition order, and releaseLocks walks them backwards. The list is
	 * not written by writeObject, so a deserialized request starts with none.
	 */
	protected Vector monitors = new Vector();
	
	protected static final int NoLock = 0;
	protected static final int ReadLock = 1;
	protected static final int WriteLock = 2;
	
	/**
	 * Pairs a monitor with the kind of lock to take on it. Any lock value other than WriteLock,
	 * NoLock included, takes and releases a read lock.
	 */
	private class
	HeldMonitor {

		ReaderWriterMonitor	monitor = null;
		int					lock = NoLock;
		
		public
		HeldMonitor(ReaderWriterMonitor monitor, int lock)
		{
			
			this.monitor = monitor;
			this.lock = lock;
			
		}
		
		public void obtainLock() {

			if (lock == CassetteRequest.WriteLock) {
			
				monitor.startwrite();
			
			} else {
			
				monitor.startread();
			
			}

		}

		public void releaseLock() {

			if (lock == CassetteRequest.WriteLock) {
				
				monitor.endwrite();
			
			} else {
			
				monitor.endread();
			
			}

		}

	}
	
	protected void clearMonitors() {
		
		monitors.removeAllElements();
	
	}

	protected void addMonitor(ReaderWriterMonitor monitor, int lock) {

		monitors.addElement(new HeldMonitor(monitor, lock));
	
	}

	/**
	 * Acquires every lock in list order. Each successful call must be matched by releaseLocks.
	 */
	public void obtainLocks() {

		for (int i=0; i<monitors.size(); i++) {

			HeldMonitor monitor = (HeldMonitor)monitors.elementAt(i);
			
			monitor.obtainLock();

		}

	}

	// Locks are released in the reverse order of acquisition.
	public void releaseLocks() {

		for (int i=monitors.size()-1; i>=0; i--) {

			HeldMonitor monitor = (HeldMonitor)monitors.elementAt(i);
			
			monitor.releaseLock();

		}

	}

	// Serializable implementation

	private void writeObject(ObjectOutputStream out)
			throws ETillAbortOperation {

		// Only the token is written. The connection and monitors are not carried, so a
		// deserialized request has a null connection.
		try {

			out.writeInt(token);
			
		} catch (IOException e) {

			if (Trace.isAnyoneTracing()) Trace.traceDebug("MPF","Exception: "+e.toString());
		
			// The IOException is traced only; callers see a bare ETillAbortOperation.
			throw new ETillAbortOperation();
		
		}

	}

	private void readObject(ObjectInputStream in)
			throws ETillAbortOperation {

		try {

			token = in.readInt();
			
			// Field initializers do not run when a Serializable class is deserialized. Without
			// this line monitors would be null when a subclass readObject, which runs after this
			// one, calls addMonitor.
			monitors = new Vector();
			
		} catch (IOException e) {

			if (Trace.isAnyoneTracing()) Trace.traceDebug("MPF","Exception: "+e.toString());
		
			throw new ETillAbortOperation();
		
		}

	}
	

}
