package com.ibm.etill.framework.supervisor;

import com.ibm.etill.framework.payapi.ETillAbortOperation;

/**
<code>WorkItem</code> contains the work listed on the work queue.
Whenever an event occurs which causes work to be performed at a time
later than the initial reception of the event's data, a work object
is queued and its <code>doYourWork</code> method is called later.
*/

public interface WorkItem {
	/**
	 * Called on the service thread. ETillAbortOperation drops the item without requeueing it.
	 */
	public void doYourWork() throws ETillAbortOperation;
	/**
	 * Removal by cassette compares this value by identity.
	 */
	public com.ibm.etill.framework.cassette.Cassette getCassette();
}
