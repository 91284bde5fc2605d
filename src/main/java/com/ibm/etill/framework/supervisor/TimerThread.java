package com.ibm.etill.framework.supervisor;

import com.ibm.etill.framework.log.Trace;

/**
The Timer Thread keeps a queue of <code>Timeable</code> items sorted by
expiry time and calls <code>timesUp()</code> on each item once its
time has come.
@see	Timeable
@see	TimeableTransaction
@see	ServiceThread
*/
public final class TimerThread extends Thread {

private static String Copyright() { 
	if (Trace.isAnyoneTracing())
		Trace.traceFunctionEntry ("MPF", "TimerThread.Copyright");
	if (Trace.isAnyoneTracing())
		Trace.traceFunctionExit ("MPF", "TimerThread.Copyright");
	return " Licensed Materials - Property of Example Vendor (c) Copyright Example Vendor 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with Example Vendor."; 

}

/**
 * Kept in ascending timesUpTime order; run relies on the head being the earliest item.
 */
private java.util.Vector timeSortedQueue = new java.util.Vector(20, 10);
// Return a clone of time sorted queue...
public synchronized java.util.Vector copyTimeSortedQueue() 
{
	// Synchronized on the same monitor as run, so the copy waits until run is inside wait.
	return (java.util.Vector)timeSortedQueue.clone();
}

public TimerThread (String s) {
	super(s);
	if (Trace.isAnyoneTracing())
		Trace.traceFunctionEntry ("MPF", "TimerThread.TimerThread");
	if (Trace.isAnyoneTracing())
		Trace.traceFunctionExit ("MPF", "TimerThread.TimerThread");
}
// Insert the item into the queue, sorted by expiry time
public synchronized void addItemToList (Timeable ti) {
	if (Trace.isAnyoneTracing())
		Trace.traceFunctionEntry ("MPF", "TimerThread.addItemToList");
	int qsize = timeSortedQueue.size();
	int qitem=0;
	for (; qitem < qsize; qitem++) {
		Timeable t = (Timeable)timeSortedQueue.elementAt(qitem);
		// The strict comparison puts the new item after any with an equal time, so equal times
		// keep their arrival order. Example: adding 200 to 100, 200, 200, 300 inserts it at index
		// 3.
		if (t.timesUpTime() > ti.timesUpTime()) 
			break;
	}
	timeSortedQueue.insertElementAt (ti, qitem);
	if (Trace.isAnyoneTracing())
	{
		Trace.traceDebug ("MPF", "Inserting Timeable item at " + qitem);
		Trace.traceDebug ("MPF", "TimesUp Time = " + ti.timesUpTime());
		Trace.traceDebug ("MPF", dumpQ());
	}
	// Only a new head can shorten the timer's wait, so other inserts need no wake-up.
	if (qitem == 0) {
		if (Trace.isAnyoneTracing())
			Trace.traceDebug ("MPF", "Notifying TimerThread.");
		this.notify();
	}
	if (Trace.isAnyoneTracing())
		Trace.traceFunctionExit ("MPF", "TimerThread.addItemToList");
}

public synchronized void removeItemFromList (Timeable ti) {
	if (Trace.isAnyoneTracing())
		Trace.traceFunctionEntry ("MPF", "TimerThread.removeItemFromList");
	// Walk the queue and remove every entry equal to the given item
	Timeable t = null;
	// Uses equals, so every equal entry is removed; each removeElement drops the first equal one.
	for (int x = timeSortedQueue.size()-1; x >= 0; x--) {
		t = (Timeable)timeSortedQueue.elementAt(x);
		if (t.equals(ti)) {
			boolean removed = timeSortedQueue.removeElement(t);
			if (Trace.isAnyoneTracing())
			{
				Trace.traceDebug ("MPF", "Item removed from TimerThread? = " + removed);
				Trace.traceDebug ("MPF", dumpQ());
			}
		}
	}
	if (Trace.isAnyoneTracing())
		Trace.traceFunctionExit ("MPF", "TimerThread.removeItemFromList");
}
// Removes nothing; only traces entry and exit
public synchronized void removeItemsFromList (com.ibm.etill.framework.cassette.Cassette cassette) {
	if (Trace.isAnyoneTracing())
		Trace.traceFunctionEntry ("MPF", "TimerThread.removeItemsFromList");
	if (Trace.isAnyoneTracing())
		Trace.traceFunctionExit ("MPF", "TimerThread.removeItemsFromList");
}
public String dumpQ () {
	if (Trace.isAnyoneTracing())
		Trace.traceFunctionEntry ("MPF", "TimerThread.dumpQ");

	StringBuffer formattedQ = new StringBuffer("");

	java.util.Enumeration e = timeSortedQueue.elements();
	formattedQ.append("###########  Q DUMP ########################\n");
	java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	while (e.hasMoreElements()) {
		Timeable t = (Timeable)e.nextElement();
		// indexOf returns the first equal entry, so equal items show the same index.
		int i = timeSortedQueue.indexOf(t);
		formattedQ.append(String.valueOf(i) + ": ["+ 
				sdf.format(new java.util.Date(t.timesUpTime())) +
				"] Cassette = " + t.workItem().getCassette().getPaymentSystemName());
		formattedQ.append("\n");
	}
	formattedQ.append("########### END Q DUMP #####################\n");
	if (Trace.isAnyoneTracing())
		Trace.traceFunctionExit ("MPF", "TimerThread.dumpQ");
	return formattedQ.toString();
}

public void run() {
	if (Trace.isAnyoneTracing())
		Trace.traceFunctionEntry ("MPF", "TimerThread.run");
	if (Trace.isAnyoneTracing())
		Trace.traceDebug ("MPF", "TimerThread started");
	long sleepTime=0;
	// Pop items off of the Timeable list as they expire.... If no items on the list go to sleep forever!...
	synchronized (this) {
		// The monitor is held throughout except inside wait, so additions and removals happen only
		// while this thread waits.
		while (true) {
			// First, pop all timeable items which have expired.
			try {
				Timeable t = (Timeable)timeSortedQueue.firstElement();
				while (t.timesUpTime() <= System.currentTimeMillis()) {
					// timesUp runs before the head is removed and while this monitor is held.
					// TimeableTransaction then takes the serviceQ lock, so locks are taken in the
					// order timer, then serviceQ.
					t.timesUp();
					timeSortedQueue.removeElementAt(0);
					t = (Timeable)timeSortedQueue.firstElement();
				}
			} catch (java.util.NoSuchElementException nsee) {
			};
			
			// Check for additional items on the list.
			try {
				Timeable t = (Timeable)timeSortedQueue.firstElement();
				sleepTime = (t.timesUpTime())- System.currentTimeMillis();
				// wait(0) would mean wait forever, so an item due exactly now is mapped to -1 and
				// handled at once.
				if (sleepTime == 0) sleepTime = -1;
			} catch (java.util.NoSuchElementException nsee) {
				// Zero marks an empty queue: wait until addItemToList notifies about a new head.
				sleepTime = 0;
			};
			// Wait on the object monitor until the next item expires or a new
			// first item is added; a negative time means check again at once.
			try {
				// A negative time means the head expired after the pop loop ended, so loop again
				// without waiting.
				if (sleepTime < 0) {}
				else if (sleepTime == 0)
					this.wait();
				else 
					this.wait(sleepTime);
			} catch (InterruptedException ie) { }
		}
	}
}
}
