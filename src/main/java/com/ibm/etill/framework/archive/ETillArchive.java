/*
 * Keeps the database configuration in statics and supplies helpers that bind nullable columns,
 * serialize objects and read and write ETBINARYFIELD rows. Queries and transactions run on a
 * per-thread connection. obtainConnection takes it from the platform's pool and raises the
 * thread's use count; releaseConnection lowers the count and hands the connection back at zero.
 * Every beginQuery therefore needs its endQuery, and every beginTransaction needs a commit or
 * rollback, or the thread keeps the connection. The configuration setters must run before the
 * first connection, because user and password travel in connectionProperties.
 */
package com.ibm.etill.framework.archive;

import com.ibm.etill.framework.log.ETillInitException;
import com.ibm.etill.framework.log.ErrorLog;
import com.ibm.etill.framework.log.Trace;
import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.framework.platform.PlatformCode;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The framework's access to its database.
 *
 * The static part holds the configuration (URL, owner, user, password), the column helpers and the
 * binary fields (table ETBINARYFIELD, one row per key). An instance is one query or one transaction
 * at a time, used by one thread. All uses on one thread share that thread's connection, counted, so
 * a query may run inside another; the connection goes back to the pool when the count drops to 0.
 */
public class ETillArchive
{
	private static String Copyright() { return com.ibm.etill.framework.log.Copyright.IBM_long; }

	/** Written by FrameworkETillArchive.setMaxConnections; DatabaseConnections keeps its own maximum. */
	static int maxConnections = 1;
	/**
	 * rrMod is set only by the five-argument initialize, from its last argument. The six-argument
	 * initialize passes its rootPassword on in that position.
	 */
	static String rrMod;
	static String ppRrMod;
	static String ssMod;
	static String ppSsMod;

	/**
	 * Null until initializeClass runs; it is read by setDatabaseProductName and by the shutdown in
	 * applySchema.
	 */
	private static String jdbcURL;
	/** Read by the static initializers that build SQL, so it is set before those classes load. */
	private static String owner = "APP";
	/**
	 * userID and password are also kept here so that applySchema can bind them into the "?"
	 * parameters of the schema script.
	 */
	private static String userID;
	private static String password;
	private static String databaseProductName = "";
	/** user and password of every new connection; AS400PlatformCode adds its own keys. */
	private static Properties connectionProperties = new Properties();

	/** Per thread: how many uses of the thread's connection are open. */
	private static ThreadLocal useCount = new ThreadLocal();

	/**
	 * statement and resultSet belong to the query this instance has open; queryOpen makes endQuery
	 * act only once per beginQuery.
	 */
	private Statement statement;
	private ResultSet resultSet;
	private boolean queryOpen = false;
	/**
	 * The connection handed out by beginTransaction. endTransaction acts only on this exact
	 * connection.
	 */
	private Connection transaction;

	public ETillArchive()
	{
	}

	// ---------------------------------------------------------------- configuration

	public static void initializeClass( String dataSourceName, String jdbcURL, String dbOwner, String dbUserID, String dbPassword )
	{
		// The connection is made from the URL; a data source name is not looked up.
		seteTillDatabasejdbcURL( jdbcURL );
		seteTillDatabaseOwner( dbOwner );
		seteTillDatabaseUserID( dbUserID );
		seteTillDatabasePassword( dbPassword );
	}

	public static void initializeClass( String dataSourceName, String jdbcURL, String dbOwner, String dbUserID, String dbPassword, boolean dbIsDB2_390 )
	{
		initializeClass( dataSourceName, jdbcURL, dbOwner, dbUserID, dbPassword );
	}

	public static void initialize( String jdbcDriver, String jdbcURL, String dbOwner, String dbUserID, String dbPassword, String rootPassword )
	{
		// The driver is loaded first, so a missing driver class fails with ETillInitException
		// before any configuration is changed.
		if (!setDBDriver( jdbcDriver ))
			throw new ETillInitException( "JDBC driver " + jdbcDriver + " could not be loaded" );
		initialize( jdbcURL, dbOwner, dbUserID, dbPassword, rootPassword );
	}

	public static void initialize( String jdbcURL, String dbOwner, String dbUserID, String dbPassword, String rrModule )
	{
		initializeClass( null, jdbcURL, dbOwner, dbUserID, dbPassword );
		rrMod = rrModule;
	}

	public static boolean setDBDriver( String driver )
	{
		try {
			// Loading a JDBC driver class registers it with DriverManager. Any Exception gives
			// false, but an Error thrown by the driver's static initializer is not caught.
			Class.forName( driver );
			return true;
		} catch ( Exception e ) {
			return false;
		}
	}

	/**
	 * The setters never validate and always return true.
	 */
	public static boolean seteTillDatabasejdbcURL( String url ) { jdbcURL = url; return true; }
	public static String geteTillDatabasejdbcURL() { return jdbcURL; }
	public static boolean seteTillDatabaseOwner( String dbOwner ) { owner = dbOwner; return true; }
	public static String geteTillDatabaseOwner() { return owner; }

	public static boolean seteTillDatabaseUserID( String dbUserID )
	{
		userID = dbUserID;
		// The user is kept in step in connectionProperties, so only connections made after this
		// call use the new user.
		setConnectionProperty( "user", dbUserID );
		return true;
	}
	public static String geteTillDatabaseUserID() { return userID; }

	public static boolean seteTillDatabasePassword( String dbPassword )
	{
		password = dbPassword;
		setConnectionProperty( "password", dbPassword );
		return true;
	}
	public static String geteTillDatabasePassword() { return password; }

	private static void setConnectionProperty( String key, String value )
	{
		// Null removes the key, because Properties, as a Hashtable, throws NullPointerException on
		// a null value.
		if (value == null)
			connectionProperties.remove( key );
		else
			connectionProperties.put( key, value );
	}

	/** The live object that every new connection is made with. */
	public static Properties getConnectionProperties() { return connectionProperties; }

	/**
	 * Opens a new connection, so the configured user and password are checked each time, and keeps
	 * the database's product name.
	 */
	public static void setDatabaseProductName() throws SQLException
	{
		// This goes straight to DriverManager, bypassing the pool and the per-thread count.
		Connection conn = DriverManager.getConnection( jdbcURL, connectionProperties );
		try {
			databaseProductName = conn.getMetaData().getDatabaseProductName();
		} finally {
			// The connection is closed in finally, so a metadata failure does not leave it open.
			conn.close();
		}
	}

	/** Never null: "" until setDatabaseProductName has run. */
	public static String getDatabaseProductName() { return databaseProductName; }

	public static String getRrMod() { return rrMod; }
	public static String getPpRrMod() { return ppRrMod; }
	public static String getSsMod() { return ssMod; }
	public static String getPpSsMod() { return ppSsMod; }

	// ---------------------------------------------------------------- column helpers

	public static void addString( String s, PreparedStatement ps, int i ) throws SQLException
	{
		// null is bound with setNull and its SQL type, so it is stored as SQL NULL.
		if (s == null) ps.setNull( i, Types.VARCHAR );
		else ps.setString( i, s );
	}

	public static void addTimestamp( Timestamp t, PreparedStatement ps, int i ) throws SQLException
	{
		if (t == null) ps.setNull( i, Types.TIMESTAMP );
		else ps.setTimestamp( i, t );
	}

	public static void addBoolean( boolean b, PreparedStatement ps, int i ) throws SQLException
	{
		// Stored as 1 or 0; a boolean column written this way is never null.
		ps.setShort( i, (short) (b ? 1 : 0) );
	}

	/** The columns are VARCHAR, which Derby keeps in Unicode; the limits count UTF-8 bytes. */
	public static void addUTF8String( String s, PreparedStatement ps, int i ) throws SQLException
	{
		addString( s, ps, i );
	}

	public static String readUTF8String( ResultSet rs, String column ) throws SQLException
	{
		return rs.getString( column );
	}

	public static void addByteField( byte[] b, PreparedStatement ps, int i ) throws SQLException
	{
		if (b == null) ps.setNull( i, Types.VARBINARY );
		else ps.setBytes( i, b );
	}

	public static byte[] readByteField( ResultSet rs, String column ) throws SQLException
	{
		// JDBC returns null for an SQL NULL column.
		return rs.getBytes( column );
	}

	// ---------------------------------------------------------------- serialization, binary fields

	/** Plain Java serialization; null gives null. */
	public static byte[] serializeObject( Object o ) throws ETillAbortOperation
	{
		// With this guard, null round-trips: serializeObject(null) gives null and
		// readSerializedObject(null) gives null.
		if (o == null)
			return null;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream( bytes );
			out.writeObject( o );
			// close flushes the stream's buffered bytes into the array; without it, toByteArray
			// could return an incomplete stream.
			out.close();
			return bytes.toByteArray();
		} catch ( IOException e ) {
			ErrorLog.printStackTrace( e );
			// A non-serializable object throws NotSerializableException, which is an IOException,
			// so it also ends here as abort code 14.
			throw new ETillAbortOperation( (short) 14, (short) 0 );
		}
	}

	/** The inverse of serializeObject; null or empty gives null. */
	public static Object readSerializedObject( byte[] b ) throws ETillAbortOperation
	{
		// An empty array is treated as no object, because it has no stream header and
		// ObjectInputStream would fail on it.
		if (b == null || b.length == 0)
			return null;
		try {
			ObjectInputStream in = new ObjectInputStream( new ByteArrayInputStream( b ) );
			return in.readObject();
		} catch ( IOException e ) {
			ErrorLog.printStackTrace( e );
			throw new ETillAbortOperation( (short) 14, (short) 0 );
		} catch ( ClassNotFoundException e ) {
			ErrorLog.printStackTrace( e );
			throw new ETillAbortOperation( (short) 14, (short) 0 );
		}
	}

	/** Writes the field in the caller's transaction. */
	public static void createBinaryField( byte[] data, String key, Connection conn ) throws SQLException
	{
		// owner is read on each call, so a change of owner affects every later statement. An
		// SQLException goes back to the caller, who owns the transaction.
		String sql = "INSERT INTO " + owner + ".ETBINARYFIELD (FIELDKEY, FIELDDATA) VALUES (?, ?)";
		// The trace text is built only when someone is tracing.
		if (Trace.isAnyoneTracing())
			Trace.traceDatabaseWrite( "MPF", sql + " key " + key );
		PreparedStatement ps = conn.prepareStatement( sql );
		try {
			ps.setString( 1, key );
			ps.setBytes( 2, data );
			ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	/** Deletes the field in the caller's transaction; a missing key is no error. */
	public static void deleteBinaryField( String key, Connection conn ) throws SQLException
	{
		String sql = "DELETE FROM " + owner + ".ETBINARYFIELD WHERE FIELDKEY = ?";
		if (Trace.isAnyoneTracing())
			Trace.traceDatabaseWrite( "MPF", sql + " key " + key );
		PreparedStatement ps = conn.prepareStatement( sql );
		try {
			ps.setString( 1, key );
			// The update count is ignored, so deleting zero rows is not an error.
			ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	/** The field's bytes, or null when there is no such field. */
	public static byte[] readBinaryField( String key ) throws ETillAbortOperation
	{
		String sql = "SELECT FIELDDATA FROM " + owner + ".ETBINARYFIELD WHERE FIELDKEY = ?";
		if (Trace.isAnyoneTracing())
			Trace.traceDatabaseRead( "MPF", sql + " key " + key );
		try {
			// This uses the thread's shared connection, so when called inside an open transaction
			// on the same thread, it reads within that transaction.
			Connection conn = obtainConnection();
			try {
				PreparedStatement ps = conn.prepareStatement( sql );
				try {
					ps.setString( 1, key );
					ResultSet rs = ps.executeQuery();
					// Only the first row is read. Closing the statement in finally also closes
					// this ResultSet.
					return rs.next() ? rs.getBytes( 1 ) : null;
				} finally {
					ps.close();
				}
			} finally {
				// The connection is released in finally, so the use count stays balanced even when
				// the query fails.
				releaseConnection();
			}
		} catch ( SQLException e ) {
			// Any SQLException, including one from obtainConnection, is logged as message 0470
			// with "Select" and the table name.
			throw abort( "Select", "ETBINARYFIELD", e );
		}
	}

	/** Serialized values up to this length are kept inline (ETBATCH.TOTALSFD), longer ones as binary fields. */
	public static int getMaxBinaryLength()
	{
		// A fixed limit: a 4000-byte serialized value stays inline, while a 4001-byte one becomes
		// a binary field.
		return 4000;
	}

	// ---------------------------------------------------------------- queries and transactions

	public ResultSet beginQuery( String sql ) throws SQLException
	{
		return beginQuery( sql, null );
	}

	/** maxRows limits the rows returned; null means no limit. */
	public ResultSet beginQuery( String sql, Integer maxRows ) throws SQLException
	{
		if (Trace.isAnyoneTracing())
			Trace.traceDatabaseRead( "MPF", sql );
		// The connection is taken before queryOpen is set, so if obtaining it fails, endQuery does
		// nothing and the count is unchanged. If createStatement or executeQuery fails after this,
		// the caller must still call endQuery to release the connection.
		Connection conn = obtainConnection();
		queryOpen = true;
		statement = conn.createStatement();
		if (maxRows != null)
			statement.setMaxRows( maxRows.intValue() );
		resultSet = statement.executeQuery( sql );
		// The caller reads this until endQuery. A second beginQuery on the same instance before
		// endQuery replaces statement and resultSet, and the first use of the connection is then
		// never released.
		return resultSet;
	}

	/** Ends the query begun last; does nothing when none is open, and the instance can be used again. */
	public void endQuery() throws ETillAbortOperation
	{
		// The guard makes repeated calls to endQuery harmless.
		if (!queryOpen)
			return;
		// The flag is cleared before closing, so the instance is reusable even if a close fails.
		queryOpen = false;
		try {
			if (resultSet != null) resultSet.close();
			if (statement != null) statement.close();
		} catch ( SQLException e ) {
			// A close failure is reported as a Select abort with no table name, after the finally
			// block has released the connection.
			throw abort( "Select", "", e );
		} finally {
			resultSet = null;
			statement = null;
			releaseConnection();
		}
	}

	/** The thread's connection with autocommit off. */
	public Connection beginTransaction() throws ETillAbortOperation
	{
		try {
			Connection conn = obtainConnection();
			try {
				// With autocommit off, every statement on this connection waits for the commit or
				// rollback in endTransaction.
				conn.setAutoCommit( false );
			} catch ( SQLException e ) {
				// The caller gets no connection on this path, so the count taken above is given
				// back here.
				releaseConnection();
				throw e;
			}
			// Stored so that endTransaction ignores any other connection.
			transaction = conn;
			return conn;
		} catch ( SQLException e ) {
			throw abort( "Begin", "", e );
		}
	}

	public void commitAndCloseTransaction( Connection conn ) throws ETillAbortOperation
	{
		endTransaction( conn, true );
	}

	/** Does nothing when this instance's transaction has already ended, e.g. after a commit. */
	public void rollbackAndCloseTransaction( Connection conn ) throws ETillAbortOperation
	{
		endTransaction( conn, false );
	}

	private void endTransaction( Connection conn, boolean commit ) throws ETillAbortOperation
	{
		// Ends each transaction once. After commitAndCloseTransaction, transaction is null, so a
		// rollback in a finally block, as in applySchema, returns here without doing anything.
		if (conn == null || conn != transaction)
			return;
		// Cleared first, so a second call returns at once even if this one throws.
		transaction = null;
		SQLException failure = null;
		try {
			if (commit) {
				conn.commit();
				if (Trace.isAnyoneTracing())
					Trace.traceDatabaseCommit( "MPF" );
			}
			else
				conn.rollback();
		} catch ( SQLException e ) {
			// When commit or rollback fails, a rollback is tried and its own error ignored. The
			// first failure is reported only after cleanup.
			failure = e;
			try { conn.rollback(); } catch ( SQLException e2 ) {}
		} finally {
			// Autocommit is restored before the release, so the next user of the pooled connection
			// gets the default mode; errors here are ignored.
			try { conn.setAutoCommit( true ); } catch ( SQLException e3 ) {}
			releaseConnection();
		}
		if (failure != null)
			throw abort( commit ? "Commit" : "Rollback", "", failure );
	}

	private static Connection obtainConnection() throws SQLException
	{
		// The count is a one-element array, so it can be raised in place without another set call.
		int[] count = (int[]) useCount.get();
		if (count == null) {
			count = new int[1];
			useCount.set( count );
		}
		Connection conn;
		try {
			conn = PlatformCode.getMyPlatform().myGetConnection();
		} catch ( SQLException e ) {
			// The pool may have assigned its connection to this thread before failing.
			if (count[0] == 0)
				PlatformCode.getMyPlatform().myReleaseConnection();
			// The count is unchanged, because this use never began.
			throw e;
		}
		// The count rises only on success. For example, readBinaryField inside a transaction takes
		// the count from 1 to 2 and back to 1, and the connection stays with the thread until the
		// transaction ends at 0.
		count[0]++;
		return conn;
	}

	private static void releaseConnection()
	{
		int[] count = (int[]) useCount.get();
		// The count > 0 check makes extra releases harmless; the pool gets the connection back
		// only on the step from 1 to 0.
		if (count != null && count[0] > 0 && --count[0] == 0)
			PlatformCode.getMyPlatform().myReleaseConnection();
	}

	private static ETillAbortOperation abort( String action, String table, SQLException e )
	{
		// The inserts for message 0470 are, in order: the action, the table and the exception
		// text.
		Vector inserts = new Vector();
		inserts.addElement( action );
		inserts.addElement( table );
		inserts.addElement( e.toString() );
		ErrorLog.log( "PMFramework", "0470", inserts );
		// Database failures use the same codes 14 and 0 as the serialization failures above.
		return new ETillAbortOperation( (short) 14, (short) 0 );
	}

	// ---------------------------------------------------------------- schema

	/**
	 * Creates the schema from the resource ETillSchema.sql when <owner>.ETILLCONFIG does not exist,
	 * then boots the database again so that its authentication of the configured user takes effect.
	 */
	public static void applySchema() throws ETillAbortOperation
	{
		ETillArchive database = new ETillArchive();
		// Runs the check and the creation on the thread's connection with autocommit off. The
		// commit in the try and the rollback in the finally end the transaction once between them,
		// because whichever runs second finds it already gone.
		Connection conn = database.beginTransaction();
		boolean created = false;
		try {
			// owner is upper-cased because unquoted SQL identifiers are stored in upper case,
			// which is the form the metadata lookup matches.
			ResultSet rs = conn.getMetaData().getTables( null, owner.toUpperCase(), "ETILLCONFIG", null );
			boolean present = rs.next();
			rs.close();
			if (!present) {
				// The script is split at every ';', so no statement may contain a ';' of its own,
				// even inside a literal.
				StringTokenizer statements = new StringTokenizer( readSchema(), ";" );
				while (statements.hasMoreTokens()) {
					String sql = statements.nextToken().trim();
					// Blank pieces are skipped, such as whitespace after the last ';'.
					if (sql.length() == 0)
						continue;
					// Every "<OWNER>" in the statement becomes the configured owner.
					sql = sql.replace( "<OWNER>", owner );
					if (Trace.isAnyoneTracing())
						Trace.traceDatabaseWrite( "MPF", sql );
					PreparedStatement ps = conn.prepareStatement( sql );
					try {
						// Any statement containing a '?' must take exactly two parameters, the
						// user and the password, in that order. A '?' inside a literal counts as
						// well.
						if (sql.indexOf( '?' ) >= 0) {
							ps.setString( 1, userID );
							ps.setString( 2, password );
						}
						ps.execute();
					} finally {
						ps.close();
					}
				}
				// Set only once every statement has run, so a failure skips the restart below.
				created = true;
			}
			database.commitAndCloseTransaction( conn );
		} catch ( SQLException e ) {
			// An SQLException from the metadata lookup or from any statement is reported as a
			// Create on ETILLCONFIG, and the finally block rolls back.
			throw abort( "Create", "ETILLCONFIG", e );
		} finally {
			database.rollbackAndCloseTransaction( conn );
		}
		if (created) {
			// Attributes after the first ';' are cut off, so "base;create=true" becomes
			// "base;shutdown=true" below.
			String url = jdbcURL.indexOf( ';' ) < 0 ? jdbcURL : jdbcURL.substring( 0, jdbcURL.indexOf( ';' ) );
			try {
				// A direct connection outside the pool; its result is not used.
				DriverManager.getConnection( url + ";shutdown=true", connectionProperties );
			} catch ( SQLException e ) {
				// Derby answers a shutdown with an SQLException (08006); the pool reconnects.
			}
		}
	}

	/** The schema script without its "--" comments. */
	private static String readSchema() throws ETillAbortOperation
	{
		try {
			// The resource is looked up relative to this class's package.
			BufferedReader in = new BufferedReader( new InputStreamReader(
				ETillArchive.class.getResourceAsStream( "ETillSchema.sql" ), "UTF-8" ) );
			StringBuffer text = new StringBuffer();
			String line;
			while ((line = in.readLine()) != null) {
				// Everything after the first "--" in a line is dropped, even inside a literal. The
				// newline is kept so that words from adjacent lines do not join.
				int comment = line.indexOf( "--" );
				text.append( comment < 0 ? line : line.substring( 0, comment ) ).append( '\n' );
			}
			in.close();
			return text.toString();
		} catch ( IOException e ) {
			ErrorLog.printStackTrace( e );
			throw new ETillAbortOperation( (short) 14, (short) 0 );
		}
	}
}
