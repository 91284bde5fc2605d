/*
 * Gives each test a fresh Derby database. create closes any previous one and points Derby's error
 * log at a temp file the first time. It then makes a new temp folder and hands its URL to
 * FrameworkETillArchive before ETillArchive applies the schema. close shuts that database down and
 * removes the folder. The static folder is the only shared state, so create and close must not run
 * at the same time on different threads.
 */
package com.ibm.etill.framework.archive;

import java.io.File;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Points FrameworkETillArchive/ETillArchive at a fresh Derby database in a temp folder, set up by
 * the shipped schema. The owner is the same for every database, because the SQL-building classes
 * read it once when they load.
 */
public class TestDatabase
{
	public static final String OWNER = "ETILL";
	public static final String USER = "etilluser";
	public static final String PASSWORD = "etillpw";

	private static File folder;

	/** Closes the previous test database, creates a new one and returns its JDBC URL. */
	public static String create() throws Exception
	{
		close();
		// The log property is set only when nothing has set it yet, so a caller's own setting wins
		// and later calls keep the first log file.
		if (System.getProperty( "derby.stream.error.file" ) == null) {
			File log = File.createTempFile( "derby", ".log" );
			log.deleteOnExit();
			System.setProperty( "derby.stream.error.file", log.getPath() );
		}
		// createTempFile reserves a unique name, and deleting that file frees the name so Derby's
		// create=true can make a directory there.
		folder = File.createTempFile( "etilldb", "" );
		folder.delete();
		String url = "jdbc:derby:" + new File( folder, "db" ).getPath() + ";create=true";
		FrameworkETillArchive.initialize( url, OWNER, USER, PASSWORD, PASSWORD );
		ETillArchive.applySchema();
		FrameworkETillArchive.setDatabaseProductName();
		return url;
	}

	/** Shuts the database down, which closes the pool's connections to it, and deletes its folder. */
	public static void close()
	{
		if (folder == null)
			return;
		try {
			// Derby reports a completed shutdown by throwing SQLException, which the catch below
			// swallows. The properties FrameworkETillArchive holds are passed along.
			DriverManager.getConnection( "jdbc:derby:" + new File( folder, "db" ).getPath() + ";shutdown=true",
			                             FrameworkETillArchive.getConnectionProperties() );
		} catch ( SQLException e ) {
			// 08006: the database has shut down
		}
		delete( folder );
		// Clearing folder makes a second close return at once.
		folder = null;
	}

	/**
	 * Removes a folder tree depth first, because File.delete fails on a non-empty directory.
	 * listFiles returns null for a plain file, which ends the recursion.
	 */
	private static void delete( File f )
	{
		File[] files = f.listFiles();
		for (int i = 0; files != null && i < files.length; i++)
			delete( files[i] );
		f.delete();
	}
}
