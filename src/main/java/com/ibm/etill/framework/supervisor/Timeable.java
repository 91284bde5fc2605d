package com.ibm.etill.framework.supervisor;

/**
 * Timeable item definition.  To be placed on the Timer Queue.
 * Create whenever a service needs to be provided at a given time
 * in the future.
 * @see TimerThread
 */
public interface Timeable {
	public WorkItem workItem();
	// The time, in milliseconds, at which the item expires
	public long timesUpTime();
	/**
	 * TimerThread calls this while holding its own monitor.
	 */
	public void timesUp();
}
