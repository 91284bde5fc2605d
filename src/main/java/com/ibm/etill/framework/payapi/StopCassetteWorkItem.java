/*
 * Defines a work item that stops a running cassette. The constructor hands the id 1274 and the
 * cassette to the superclass and keeps the admin object. When run, it stops the cassette, disables
 * it and commits through the current thread's commit point, but only if the cassette is active.
 */
package com.ibm.etill.framework.payapi;

import com.ibm.etill.framework.admin.CassetteAdmin;
import com.ibm.etill.framework.admin.FrameworkCassetteAdmin;
import com.ibm.etill.framework.archive.CommitPoint;
import com.ibm.etill.framework.cassette.Cassette;
import com.ibm.etill.framework.cassette.CassetteWorkItem;
import com.ibm.etill.framework.supervisor.PaymentServerThread;

public final class StopCassetteWorkItem extends CassetteWorkItem
{
	private static final String COPYRIGHT =
		" Licensed Materials - Property of IBM (c) Copyright IBM Corporation 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
	static final long serialVersionUID = -4750217475403224790L;

	FrameworkCassetteAdmin cassette;

	public StopCassetteWorkItem(CassetteAdmin cassette)
		throws ETillAbortOperation
	{
		// 1274 is the work item id for stopping a cassette
		super(1274, cassette.getCassette());
		// The cast throws ClassCastException for any CassetteAdmin that is not a
		// FrameworkCassetteAdmin.
		this.cassette = (FrameworkCassetteAdmin) cassette;
	}

	public Cassette cassette()
	{
		return cassette.getCassette();
	}

	public void doYourWork() throws ETillAbortOperation
	{
		// For an inactive cassette nothing is stopped, disabled or committed.
		if (cassette.getActive())
		{
			cassette.stopObject();
			cassette.setEnabled(false);
			// The commit comes after both the stop and the disable.
			CommitPoint commitPoint = PaymentServerThread.getCommitPoint();
			commitPoint.commit();
		}
	}
}
