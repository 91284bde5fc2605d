package com.ibm.etill.framework.archive;

import com.ibm.etill.framework.log.ETillInitException;

import java.sql.SQLException;
import java.util.Properties;

/**
 * An accessor for use by the framework.
 *
 * @see ETillArchive
 */
public final class FrameworkETillArchive
{
	private final static String COPYRIGHT = " Licensed Materials - Property of Example Vendor (c) Copyright Example Vendor Ltd. 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with Example Vendor Ltd.";
	/**
	 * Initialize the ETillArchive class.
	 *
	 * @see ETillArchive#initializeClass(String, String, String, String, String)
	 */
	public static void initializeClass( String dataSourceName, String jdbcURL, String dbOwner, String dbUserID, String dbPassword )
		throws ETillInitException
	{
		// A plain pass-through, so behaviour and exceptions are those of ETillArchive.
		ETillArchive.initializeClass( dataSourceName, jdbcURL, dbOwner, dbUserID, dbPassword );
	}

	/**
	 * Initialize the ETillArchive class.
	 * This version is used when the database is DB2 for OS/390.
	 *
	 * @see ETillArchive#initializeClass(String, String, String, String, String, boolean)
	 */
	public static void initializeClass( String dataSourceName, String jdbcURL, String dbOwner, String dbUserID, String dbPassword, boolean dbIsDB2_390 )
		throws ETillInitException
	{
		ETillArchive.initializeClass( dataSourceName, jdbcURL, dbOwner, dbUserID, dbPassword, dbIsDB2_390 );
	}

	/**
	 * Initialize the ETillArchive class
	 *
	 * @see ETillArchive#initialize(String, String, String, String, String, String)
	 */
	public static void initialize( String jdbcDriver, String jdbcURL, String dbOwner, String dbUserID, String dbPassword, String rootPassword )
	    throws ETillInitException
	{
		ETillArchive.initialize( jdbcDriver, jdbcURL, dbOwner, dbUserID, dbPassword, rootPassword );
	}

	/**
	 * Initialize the ETillArchive class
	 *
	 * @see ETillArchive#initialize(String, String, String, String, String)
	 */
	public static void initialize( String jdbcURL, String dbOwner, String dbUserID, String dbPassword, String rrModule )
	{
		// Unlike the six-argument form, this one declares no ETillInitException.
		ETillArchive.initialize( jdbcURL, dbOwner, dbUserID, dbPassword, rrModule );
	}

	/**
	 * Any SQLException reaches the caller unchanged.
	 */
	public static void setDatabaseProductName() throws SQLException
	{
		ETillArchive.setDatabaseProductName();
	}

	/**
	 * Set the maximum number of database connections which may be allocated
	 * at one time.
	 */
	public static void setMaxConnections( int max )
	{
		// Sets the ETillArchive field only; DatabaseConnections keeps its own maximum, set by
		// setMaxDbConnections, and neither updates the other.
		ETillArchive.maxConnections = max;
	}

	/**
	 * Set the JDBC driver used to access the database
	 */
	public static boolean setDBDriver( String driver )
	{
		return ETillArchive.setDBDriver( driver );
	}

	/**
	 * Set the JDBC URL used to access the database
	 */
	public static boolean seteTillDatabasejdbcURL( String url )
	{
		// Read for every new connection, including the reconnect of a closed pooled one.
		return ETillArchive.seteTillDatabasejdbcURL( url );
	}

	/**
	 * DatabaseConnections passes these with the URL for every new connection, so changed
	 * credentials reach only connections made afterwards, not pooled ones still open.
	 */
	public static Properties getConnectionProperties( )
	{
		return ETillArchive.getConnectionProperties();
	}

	/**
	 * Set the database owner to use for database access
	 */
	public static boolean seteTillDatabaseOwner( String owner )
	{
		return ETillArchive.seteTillDatabaseOwner( owner );
	}

	/**
	 * Set the database User ID used to access the database
	 */
	public static boolean seteTillDatabaseUserID( String userID )
	{
		return ETillArchive.seteTillDatabaseUserID( userID );
	}

	/**
	 * Set the database password used to access the database
	 */
	public static boolean seteTillDatabasePassword( String password )
	{
		return ETillArchive.seteTillDatabasePassword( password );
	}

	/**
	 * Get the SS module name.
	 */
	public static String getSsMod() { return ETillArchive.getSsMod(); }

    /**
	 * Get the PP SS module name.
	 */
	public static String getPpSsMod() { return ETillArchive.getPpSsMod(); }
	
	/**
	 * Get the RR module name.
	 */
	public static String getRrMod() { return ETillArchive.getRrMod(); }
	/**
	 * Get the PP RR module name.
	 */
	public static String getPpRrMod() {
		return ETillArchive.getPpRrMod();
	}
	/**
	 * Set the RR module name.
	 */
	public static void setRrMod( String rrMod ) {
		// Assigns the field directly, with no result, unlike the setters that return a boolean.
		ETillArchive.rrMod = rrMod;
	}
	/**
	 * Set the PP RR module name.
	 */
	public static void setPpRrMod( String ppRrMod ) {
		ETillArchive.ppRrMod = ppRrMod;
	}

}
