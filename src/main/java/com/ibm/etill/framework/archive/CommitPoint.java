/*
 * Collects pending record work for one unit of work and then either writes it or undoes it.
 * Callers queue Archivable objects for creation, update or deletion, plus Restorable objects and
 * events. commit writes all queued objects in one transaction, in create, update, delete order,
 * and then passes the events to the EventManager. noCommit instead calls restoreRecord on each
 * Restorable. Both end by emptying every list, so the same instance can gather the next unit of
 * work.
 */
package com.ibm.etill.framework.archive;

import com.ibm.etill.framework.eventmgr.EventManager;
import com.ibm.etill.framework.eventmgr.PSEvent;
import com.ibm.etill.framework.log.ETillFrameworkException;
import com.ibm.etill.framework.log.ErrorLog;
import com.ibm.etill.framework.log.Trace;
import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.framework.payapi.Order;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

public class CommitPoint implements Commitable
{
	private static String Copyright() { return " Licensed Materials - Property of Example Vendor (c) Copyright Example Vendor Ltd. 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with Example Vendor Ltd."; }

	/**
	 * The add methods keep the three archive lists disjoint: an item in createList or deleteList
	 * is never also in updateList, and createList and deleteList each reject the other's items.
	 */
	private Vector createList = new Vector();
	private Vector updateList = new Vector();
	private Vector deleteList = new Vector();
	/**
	 * Only noCommit reads this list; commit empties it without using it.
	 */
	private Vector restoreList = new Vector();
	private Vector eventList = new Vector();

	public void addToCreateList( Archivable newItem )
	{
		if (Trace.isAnyoneTracing())
			Trace.traceFunctionEntry("MPF", "CommitPoint.addToCreateList");

		if (null == newItem)
			throw new ETillFrameworkException();
		if (true == deleteList.contains(newItem))
			throw new ETillFrameworkException();

		// An item first queued for update and then for creation is moved here, so it gets only
		// createRecord.
		updateList.removeElement(newItem);
		if (false == createList.contains(newItem))
			createList.addElement(newItem);

		if (Trace.isAnyoneTracing())
			Trace.traceFunctionExit("MPF", "CommitPoint.addToCreateList");
	}

	public void addToUpdateList( Archivable newItem )
	{
		if (Trace.isAnyoneTracing())
			Trace.traceFunctionEntry("MPF", "CommitPoint.addToUpdateList");

		if (null == newItem)
			throw new ETillFrameworkException();
		if (true == deleteList.contains(newItem))
			throw new ETillFrameworkException();

		// If the item is already queued for creation or update, it will already be written once by
		// createRecord or updateRecord.
		if ( !createList.contains(newItem) && !updateList.contains(newItem) )
			updateList.addElement(newItem);

		if (Trace.isAnyoneTracing())
			Trace.traceFunctionExit("MPF", "CommitPoint.addToUpdateList");
	}

	public void addToDeleteList( Archivable newItem )
	{
		if (Trace.isAnyoneTracing())
			Trace.traceFunctionEntry("MPF", "CommitPoint.addToDeleteList");

		if (null == newItem)
			throw new ETillFrameworkException();
		if (true == createList.contains(newItem))
			throw new ETillFrameworkException();

		if (true == updateList.contains(newItem))
			updateList.removeElement(newItem);
		// There is no duplicate check here: calling twice queues the item twice, and commit then
		// calls deleteRecord once per entry.
		deleteList.addElement(newItem);

		if (Trace.isAnyoneTracing())
			Trace.traceFunctionExit("MPF", "CommitPoint.addToDeleteList");
	}

	public void addToRestoreList( Restorable newItem )
	{
		if (Trace.isAnyoneTracing())
			Trace.traceFunctionEntry("MPF", "CommitPoint.addToRestoreList");

		if (null == newItem)
			throw new ETillFrameworkException();

		if (false == restoreList.contains(newItem))
			restoreList.addElement(newItem);

		if (Trace.isAnyoneTracing())
			Trace.traceFunctionExit("MPF", "CommitPoint.addToRestoreList");
	}

	public void addToEventList( PSEvent event )
	{
		if (Trace.isAnyoneTracing())
			Trace.traceFunctionEntry("MPF", "CommitPoint.addToEventList");

		if (null == event)
			throw new ETillFrameworkException();

		// Duplicate events are not filtered out:
		eventList.addElement(event);

		if (Trace.isAnyoneTracing())
			Trace.traceFunctionExit("MPF", "CommitPoint.addToEventList");
	}

	// Default is to do nothing:
	public void addToBoundOrders( Order boundOrder )
	{
		return;
	}

	private void flushLists()
	{
		if (Trace.isAnyoneTracing())
			Trace.traceFunctionEntry("MPF", "CommitPoint.flushLists");

		// The finally blocks of commit and noCommit call this, so the lists are emptied even when
		// those methods throw.
		createList.removeAllElements();
		updateList.removeAllElements();
		deleteList.removeAllElements();
		restoreList.removeAllElements();
		eventList.removeAllElements();

		if (Trace.isAnyoneTracing())
			Trace.traceFunctionExit("MPF", "CommitPoint.flushLists");
	}

	public void commit()
	{
		if (Trace.isAnyoneTracing())
			Trace.traceFunctionEntry("MPF", "CommitPoint.commit");

		try
		{
			// Example: two creates, no updates and one delete give 3, so a transaction is opened;
			// with 0, no database work happens but events are still raised.
			int numObjectsToCommit = (createList.size() + updateList.size() + deleteList.size());
			if (numObjectsToCommit > 0)
			{
				ETillArchive database = new ETillArchive();
				Connection conn = null;

				// A failed first attempt is logged and retried once.
				for (int attempt=0; attempt<2; attempt++)
				{
					try
					{
						conn = database.beginTransaction();

						Enumeration e = createList.elements();
						while (e.hasMoreElements())
						{
							Archivable archivable = (Archivable) e.nextElement();
							archivable.createRecord( conn );
						}
						e = updateList.elements();
						while (e.hasMoreElements())
						{
							Archivable archivable = (Archivable) e.nextElement();
							archivable.updateRecord( conn );
						}
						e = deleteList.elements();
						while (e.hasMoreElements())
						{
							Archivable archivable = (Archivable) e.nextElement();
							archivable.deleteRecord( conn );
						}
						// The transaction is committed only after all three passes succeed; an
						// ETillAbortOperation from any record call skips this and lands in the
						// catch.
						database.commitAndCloseTransaction( conn );
						break;
					}
					catch (ETillAbortOperation eao)
					{
						try {
							if (conn != null) database.rollbackAndCloseTransaction( conn );
						} catch ( ETillAbortOperation eao2 ) {}
						// On the first failure the error is logged and the loop starts over,
						// replaying every list from the start in a fresh transaction; a second
						// failure is thrown, so the events are not raised.
						if (attempt == 0)
							ErrorLog.logError("PMFramework", "0504", eao);
						else
							throw new ETillFrameworkException( "Failure committing data:" + eao.toString() );
					}
					finally
					{
						// Never leave the connection in a reserved state:
						try {
							// This runs after both success and the catch; any connection still
							// open here is rolled back and closed, and failures become
							// ETillFrameworkException.
							if (conn != null && !conn.isClosed()) database.rollbackAndCloseTransaction( conn );
						} catch ( ETillAbortOperation eao ) {
							throw new ETillFrameworkException( "Failure closing database connection: " + eao.toString() );
						} catch (SQLException sqle) {
							throw new ETillFrameworkException( "Failure closing database connection: " + sqle.toString() );
						}
					}
				}
			}

			// Finally, we raise the events collected for this commit point:
			EventManager eventManager = new EventManager();
			// This is reached only when the writes committed or there were none, so no events are
			// raised for data that failed to commit.
			eventManager.handleEvent( eventList );
		}
		finally
		{
			flushLists();
		}

		if (Trace.isAnyoneTracing())
			Trace.traceFunctionExit("MPF", "CommitPoint.commit");
	}

	public void noCommit()
	{
		if (Trace.isAnyoneTracing())
			Trace.traceFunctionEntry("MPF", "CommitPoint.noCommit");

		try
		{
			// Queued creates, updates, deletes and events are dropped without touching the
			// database; only the Restorable objects act.
			if (restoreList.size() > 0)
			{
				Enumeration e = restoreList.elements();
				while (e.hasMoreElements())
				{
					Restorable restorable = (Restorable) e.nextElement();
					restorable.restoreRecord();
				}
			}
		}
		catch (ETillAbortOperation eao)
		{
			// A restoreRecord failure stops the loop, leaving later items unrestored, and is
			// rethrown as a framework exception; the lists are still flushed.
			throw new ETillFrameworkException("Failure establishing database connection.");
		}
		finally
		{
			flushLists();
		}

		if (Trace.isAnyoneTracing())
			Trace.traceFunctionExit("MPF", "CommitPoint.noCommit");
	}

}
