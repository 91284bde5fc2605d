package com.ibm.etill.framework.supervisor;

import com.ibm.etill.framework.log.Trace;

/**
This class contains a <code>WorkItem</code> item and a timeout timer value.
Once the timer value expires, the item is placed onto the Service Queue.
<P>
Note that this class is not tied to creditcard processing (or electronic
payment processing) but instead is used for general service scheduling.
@see	ServiceThread
@see	TimerThread
*/
public final class TimeableTransaction implements Timeable 
{
	private static String Copyright() { return " Licensed Materials - Property of Example Vendor (c) Copyright Example Vendor 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with Example Vendor."; }

	/**
	 * The workItem
	 */
	private WorkItem workItem = null;
	/**
	 * The time, in milliseconds, to expire this timable item
	 */
	private long timesUpTime = 0;
	/**
	 * Create a new TimeableItem.
	 * @param item the WorkItem to be placed onto the ServiceQueue.
	 * @param timer the time, in ms, at which the item expires.
	 */
	public TimeableTransaction (WorkItem item, long timer) {
		if (Trace.isAnyoneTracing())
			Trace.traceFunctionEntry ("MPF", "TimeableTransaction.TimeableTransaction");
		// timer is an absolute time in milliseconds, compared directly with
		// System.currentTimeMillis; it is not a delay. Example: now + 30000 fires about thirty
		// seconds later.
		workItem = item;
		timesUpTime = timer;
		if (Trace.isAnyoneTracing())
			Trace.traceFunctionExit ("MPF", "TimeableTransaction.TimeableTransaction");
	}
	/**
	 * accessor for the WorkItem
	 * @return a <code>WorkItem</code> value
	 */
	public WorkItem workItem () {
		if (Trace.isAnyoneTracing())
			Trace.traceFunctionEntry ("MPF", "TimeableTransaction.workItem");
		if (Trace.isAnyoneTracing())
			Trace.traceFunctionExit ("MPF", "TimeableTransaction.workItem");
		return workItem;
	}
	/**
	 * When this timer action will expire.
	 * @return a <code>long</code> value
	 */
	public long timesUpTime () {
		// equals is not overridden, so TimerThread.removeItemFromList matches only this same
		// instance.
		return timesUpTime;
	}
	/**
	 * Place the expired item into the ServiceThread queue for processing.
	 */
	public void timesUp () {
		if (Trace.isAnyoneTracing())
			Trace.traceFunctionEntry ("MPF", "TimeableTransaction.timesUp");
		if (Trace.isAnyoneTracing())
			Trace.traceDebug ("MPF", "TimeableTransaction has popped.");
		// This only queues the item. The work itself runs later on the service thread, not on the
		// timer thread.
		ServiceThread.addItemToList (workItem);
		if (Trace.isAnyoneTracing())
			Trace.traceFunctionExit ("MPF", "TimeableTransaction.timesUp");
	}
}
