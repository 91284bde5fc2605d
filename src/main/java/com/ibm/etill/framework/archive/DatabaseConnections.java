/*
 * Keeps a static pool of JDBC connections named DBConnection0 upward, built from the archive's
 * JDBC URL and connection properties. getConnection fills the pool on first use and takes a
 * connection from it. If the taken connection is closed, it swaps in a new one under the same
 * name. releaseConnection hands a connection back, and closeConnection closes it and drops it from
 * the pool.
 */
package com.ibm.etill.framework.archive;

import com.ibm.etill.framework.log.ETillFrameworkException;
import com.ibm.etill.framework.log.Trace;
import com.ibm.etill.framework.supervisor.ResourcePool;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

final public class DatabaseConnections 
{
	private static String Copyright() { return " Licensed Materials - Property of Example Vendor (c) Copyright Example Vendor Ltd. 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with Example Vendor Ltd."; }

    private static ResourcePool connectionPool = new ResourcePool("dbConnectionPool");
    /**
     * Only initializePool reads this value, so setMaxDbConnections must run before the pool is
     * first filled to change its size.
     */
    private static int maxConnections = 1;               // default to one connection

    public static void setMaxDbConnections( int max ) { maxConnections = max; }
	public static void initializePool() throws SQLException
    {
		if (Trace.isAnyoneTracing())
			Trace.traceFunctionEntry("MPF", "DatabaseConnections.initializePool");

        // Example: with maxConnections 3 the names are DBConnection0 to DBConnection2; names
        // already present are skipped, so raising the limit later adds only the missing ones and
        // lowering it removes nothing.
        for (int i=0; i<maxConnections; i++)
        {
        	String connectionName = "DBConnection" + i;
        	
        	if (false == connectionPool.isResourceInPool(connectionName))
        	{
				DriverManager.println("About to create database connection '" + connectionName + "'...");
				Connection conn = DriverManager.getConnection(com.ibm.etill.framework.archive.ETillArchive.geteTillDatabasejdbcURL(),
															  com.ibm.etill.framework.archive.FrameworkETillArchive.getConnectionProperties());
				DriverManager.println("Successfully created connection!");
				
				connectionPool.addFreeResource( connectionName, conn );
			}
        }

		if (Trace.isAnyoneTracing())
			Trace.traceFunctionExit("MPF", "DatabaseConnections.initializePool" + " created pool of " + maxConnections + " connections");
	}

	public static java.sql.Connection getConnection( ) throws SQLException
	{
		if (Trace.isAnyoneTracing())
			Trace.traceFunctionEntry("MPF", "DatabaseConnections.getConnection");

		// The pool is initialized lazily on first use:
		if (connectionPool.getSize() == 0)
			initializePool();

        // obtain connection from the pool
        
        Connection conn = (Connection) connectionPool.obtainResource();
        // The key is used below to replace a closed connection under the same name, which keeps
        // the pool's size and names unchanged.
        String connectionName = (String) connectionPool.getResourceKey();
        
        // A closed connection is never handed out; a new one with the same URL and properties
        // takes its place.
        if (conn.isClosed())
        {
			if (Trace.isAnyoneTracing())
				Trace.traceDebug("MPF", "DatabaseConnection.getConnection(): Connection '" + connectionName + "' is closed: reallocating connection");

			conn = DriverManager.getConnection(com.ibm.etill.framework.archive.ETillArchive.geteTillDatabasejdbcURL(),
											   com.ibm.etill.framework.archive.FrameworkETillArchive.getConnectionProperties());
			connectionPool.replaceResource(connectionName, conn);
        }

		if (Trace.isAnyoneTracing())
			Trace.traceFunctionExit("MPF", "DatabaseConnections.getConnection returning connection " + connectionName);

		return conn;
	}

	public static void releaseConnection( ) 
	{
		if (Trace.isAnyoneTracing())
			Trace.traceFunctionEntry("MPF", "DatabaseConnections.releaseConnection");

        // No connection is passed in; the pool decides which resource is returned.
        connectionPool.returnResource();

		if (Trace.isAnyoneTracing())
			Trace.traceFunctionExit("MPF", "DatabaseConnections.releaseConnection");
	}
		
	public static void closeConnection()
	{
		if (Trace.isAnyoneTracing())
			Trace.traceFunctionEntry("MPF", "DatabaseConnections.closeConnection");

        String connectionName = (String) connectionPool.getResourceKey();
        // A null key means there is nothing to close, so the call does nothing.
        if (connectionName != null)
        {
			Connection conn = (Connection) connectionPool.obtainResource();
			try {
				if (conn != null) conn.close();
			} catch ( SQLException sqle ) {
				// If close fails, this throws before removeResource runs, so the entry stays in
				// the pool; getConnection later replaces it if it reports closed.
				throw new ETillFrameworkException();
			}
            connectionPool.removeResource();
        }

		if (Trace.isAnyoneTracing())
			Trace.traceFunctionExit("MPF", "DatabaseConnections.closeConnection");
	}
}
