package com.ibm.etill.framework.supervisor;

import com.ibm.etill.framework.cassette.Cassette;
import com.ibm.etill.framework.cassette.CassetteWorkItem;
import com.ibm.etill.framework.log.Trace;
import com.ibm.etill.framework.payapi.AsynchronousApproveWorkItem;
import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.framework.platform.PlatformCode;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
This thread acts on non-transactional events. Work items placed on the
Service Queue are taken off the queue and performed by the Service Thread.
<P>
Examples of events which cause work item(s) to be queued for dispatching
by a Service Thread would be to request a payment query or the opening of a batch.
@see	Supervisor
*/
public final class ServiceThread extends PaymentServerThread {

private static String Copyright() { return " Licensed Materials - Property of Example Vendor (c) Copyright Example Vendor 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with Example Vendor."; }

public ServiceThread(ThreadGroup tg, String name) 
{ super(tg, name); }

/**
 * The service queue
 */
private static java.util.Vector serviceQ = new java.util.Vector(20, 10);

// Return a clone of serviceQ, must be synchronized
public static synchronized java.util.Vector copyServiceQueue() {
	// The copy is shallow: it is a new Vector, but the work items in it are the same objects still
	// held by the queue.
	return (java.util.Vector)serviceQ.clone();
}
/**
 * 
 *
 *	This is a wrapper for the do-forever loop in this thread.
 *	It is necessary to ensure that the ThreadDeath exception is
 *	caught and properly handled in order to make sure the thread
 *	terminates without error.  Note that the actual Supervisor
 *	service processing is done in the "processServiceQ" method.
 *
 */
public void run() {
	if (Trace.isAnyoneTracing())
		Trace.traceFunctionEntry("MPF", "ServiceThread.run");
	if (Trace.isAnyoneTracing())
		Trace.traceDebug ("MPF", "Beginning work loop.");
	// Ensure the ThreadDeath condition is caught and the connection
	//	is closed properly in order to allow the thread to terminate	
	try {
		// Each pass drains the queue completely before deciding whether to wait.
		while (true) {
			processServiceQ ();
			synchronized (serviceQ) {
				// The emptiness test and the wait share the monitor that addItemToList holds while
				// it signals. An item added after the drain is therefore either seen here or
				// signalled after the wait begins. An interrupt simply restarts the loop.
				if (serviceQ.isEmpty()) {
					if (Trace.isAnyoneTracing())
						Trace.traceDebug ("MPF", "Waiting for the next work item.");
					try {
						serviceQ.wait();
					} catch (InterruptedException ie) { }
				} else if (Trace.isAnyoneTracing())
					Trace.traceDebug ("MPF", "Going back for more work items.");
			}
		} // of do-forever loop
	} catch (ThreadDeath td) {
		// Close the platform connection and abort the thread.
		PlatformCode.getMyPlatform().myCloseConnectionOnThreadDeath ();
		// A new ThreadDeath is rethrown so the thread still terminates once the connection is
		// closed.
		throw new ThreadDeath();
	}
}


/**
 * Add an item to the Q and notify the waiting thread.
 * @param wi a <code>WorkItem</code> value
 */
public static void addItemToList (WorkItem wi) {
	if (Trace.isAnyoneTracing())
		Trace.traceFunctionEntry("MPF", "ServiceThread.addItemToList");

	synchronized (serviceQ) {
		serviceQ.addElement(wi);
		if (Trace.isAnyoneTracing())
			Trace.traceDebug ("MPF", 
					"Item added to service queue.  Calling notify.");
		// The signal is sent inside the serviceQ lock because the service thread waits on that
		// monitor, and notifying needs it held.
		PlatformCode.getMyPlatform().notifyWorkItem(serviceQ);
	}
	if (Trace.isAnyoneTracing())
		Trace.traceFunctionExit("MPF", "ServiceThread.addItemToList");
}


/**
 * Remove all items for the specified cassette
 * @param cassette a <code>Cassette</code> value
 */
public static void removeItemsFromList (Cassette cassette) {
	if (Trace.isAnyoneTracing())
		Trace.traceFunctionEntry("MPF", "ServiceThread.removeItemFromList");
	WorkItem it;

	synchronized (serviceQ) {
		Cassette wiCassette;
		// Walking from the end means a removal does not shift the lower indexes still to be
		// visited. Cassettes are matched by identity, not by equals.
		for (int x = serviceQ.size()-1; x >= 0; x--) {
			it = (WorkItem)serviceQ.elementAt(x);
			wiCassette = it.getCassette();
			if (wiCassette == cassette) {
				boolean removed = serviceQ.removeElement(it);
				if (Trace.isAnyoneTracing())
					Trace.traceDebug ("MPF", 
							"Item removed from service queue? = " + removed);
			}
		}
	}
	if (Trace.isAnyoneTracing())
		Trace.traceFunctionExit("MPF", "ServiceThread.removeItemFromList");
}

/**
 * Remove any asynchronous approve work items for any orders enumerated
 * in the <code>Enumeration</code> parameter <code>orderNumbers</code>.
 * @param merchantNumber a <code>String</code> value
 */
public static void removeAsynchronousApproveItemsFromList(String merchantNumber, Enumeration orderNumbers)
{
	WorkItem it;
	
	if (Trace.isAnyoneTracing())
		Trace.traceFunctionEntry("MPF", "ServiceThread.removeItemFromList");
	synchronized (serviceQ)
	{
		// This consumes the enumeration. Each order number costs a full scan of the queue, and an
		// item is removed only when both merchant and order number match.
		while(orderNumbers.hasMoreElements())
		{
			String orderNumber = (String)orderNumbers.nextElement();
			for (int x = serviceQ.size()-1; x >= 0; x--) 
			{
				it = (WorkItem)serviceQ.elementAt(x);
				if (it instanceof AsynchronousApproveWorkItem)
				{
					AsynchronousApproveWorkItem awi = (AsynchronousApproveWorkItem)it;
					
					String wiMerchantNumber = awi.getMerchantNumber();
					String wiOrderNumber = awi.getOrderNumber();
					if (wiMerchantNumber.equals(merchantNumber) &&
						wiOrderNumber.equals(orderNumber))
					{
						boolean removed = serviceQ.removeElement(it);
						if (Trace.isAnyoneTracing())
							Trace.traceDebug ("MPF", "Item " +awi.toString()+ " removed from service queue? = " + removed);			 
					}
				}
			}
		}
	}
	if (Trace.isAnyoneTracing())
		Trace.traceFunctionExit("MPF", "ServiceThread.removeItemFromList");
}



/**
 * Items are taken from the head, so they run in the order they were added. Returns null when the
 * queue is empty, which firstElement reports with NoSuchElementException.
 */
public static WorkItem getNextItem () {
	if (Trace.isAnyoneTracing()) 
		Trace.traceFunctionEntry("MPF", "ServiceThread.getNextItem");
	// Return next item on serviceQ or null if none...
	WorkItem nextItem = null;
	try {
		synchronized (serviceQ) {
			nextItem = (WorkItem)serviceQ.firstElement();
			serviceQ.removeElementAt(0);
		}
	} catch (NoSuchElementException nsee) {
		// Nothing to do if there are no available items to remove.
	}
	if (Trace.isAnyoneTracing())
		Trace.traceFunctionExit("MPF", "ServiceThread.getNextItem");

	return nextItem;
}

public static void processServiceQ()
{
	if (Trace.isAnyoneTracing()) 
	{
		Trace.traceFunctionEntry("MPF", "ServiceThread.processServiceQ");
	}

	// Runs until the queue is empty, so items added while one is being performed are picked up in
	// the same call.
	for (WorkItem wi = getNextItem(); wi != null; wi = getNextItem())
	{
		if (Trace.isAnyoneTracing())
		{
			Trace.traceDebug ("MPF", "Performing work item.");
		}

		// Process all work items in the service queue
		try 
		{
			if (Trace.isAnyoneTracing())
			{
				// format of method parameter is "<class>"
				Trace.traceStartWorkItem("MPF", "Action beginning on " + wi.getClass().toString());
			}

			if(wi instanceof CassetteWorkItem )
			{
				CassetteWorkItem cwi = (CassetteWorkItem)wi;
				// Locks are taken before the work. The finally block releases them for every
				// CassetteWorkItem, even when obtainLocks or doYourWork ends abruptly.
				cwi.obtainLocks();
			}

			wi.doYourWork();

			if (Trace.isAnyoneTracing())
			{
				// format of method parameter is "<class>"
				Trace.traceStartWorkItem("MPF", "Action completed on " + wi.getClass().toString());
			}
		} 
		catch (ETillAbortOperation etao) 
		{
			// An aborted item is dropped, not requeued. Any other exception leaves this method
			// after the finally block and ends the loop in run.
			if(wi instanceof AsynchronousApproveWorkItem)
			{		
				if (Trace.isAnyoneTracing())
				{
					Trace.traceDebug ("MPF", "Dropped asynchronous approve work item.\n" + wi.toString());
				}
			}
			else
			{
				if (Trace.isAnyoneTracing())
				{
					Trace.traceDebug ("MPF", "Dropped work item.");
				}
			}	
		} 
		finally 
		{
			// Always complete the thread's current unit of work
			getCommitPoint().noCommit();

			// The unit of work is closed before the cassette locks are released.
			if(wi instanceof CassetteWorkItem)
			{
				CassetteWorkItem cwi = (CassetteWorkItem)wi;
				cwi.releaseLocks();
			}

			// Always release any currently held resources
			releaseResources(); 
			// This exit trace runs once per item, inside the loop, not once per call.
			if (Trace.isAnyoneTracing())
				Trace.traceFunctionExit("MPF", "ServiceThread.processServiceQ");
		}
	}
}
} // End of the ServiceThread class
