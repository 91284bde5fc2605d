/*
 * Exercises ETillArchive on the database set up by TestDatabase. It checks the schema's seed rows,
 * connection ownership when a query is nested and when another thread asks for a connection, and
 * CommitPoint commit and rollback. It also reads back binary fields and serialized objects, and
 * checks that a wrong database password is refused. count() opens a query, reads the first column
 * of its first row and always ends the query.
 */
package com.ibm.etill.framework.archive;

import com.ibm.etill.framework.log.ETillFrameworkException;
import com.ibm.etill.framework.payapi.ETillAbortOperation;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

public class ETillArchiveTest
{
	@BeforeClass
	public static void createDatabase() throws Exception
	{
		TestDatabase.create();
	}

	@AfterClass
	public static void closeDatabase()
	{
		TestDatabase.close();
	}

	/**
	 * Assumes the SQL returns at least one row, as COUNT(*) does. endQuery in finally gives the
	 * connection back even when reading fails.
	 */
	private static int count( String sql ) throws Exception
	{
		ETillArchive database = new ETillArchive();
		try {
			ResultSet rs = database.beginQuery( sql );
			rs.next();
			return rs.getInt( 1 );
		} finally {
			database.endQuery();
		}
	}

	/** Writes one merchant row in CommitPoint's transaction, then fails if asked to. */
	private static class MerchantRow implements Archivable
	{
		String number; boolean fail;
		MerchantRow( String number, boolean fail ) { this.number = number; this.fail = fail; }
		/**
		 * Inserts through the connection supplied by CommitPoint. The insert runs before the
		 * requested failure, so a rollback must undo a row that was really written.
		 */
		public void createRecord( Connection conn ) throws ETillAbortOperation
		{
			try {
				PreparedStatement ps = conn.prepareStatement(
					"INSERT INTO " + ETillArchive.geteTillDatabaseOwner() + ".ETMERCHANTCFG (MERCHANTNUMBER) VALUES (?)" );
				ps.setString( 1, number );
				ps.executeUpdate();
				ps.close();
			} catch ( SQLException e ) {
				throw new ETillAbortOperation( (short) 14, (short) 0 );
			}
			if (fail)
				throw new ETillAbortOperation( (short) 14, (short) 0 );
		}
		public void updateRecord( Connection conn ) {}
		public void deleteRecord( Connection conn ) {}
	}

	@Test
	public void schemaHasItsSeedRowsAndIsAppliedOnce() throws Exception
	{
		// Seed rows counting exactly 1 after this extra call show that applying the schema again
		// added no duplicates.
		ETillArchive.applySchema();
		String o = ETillArchive.geteTillDatabaseOwner();
		assertEquals( 1, count( "SELECT COUNT(*) FROM " + o + ".ETILLCONFIG WHERE ENABLED = 1" ) );
		assertEquals( 1, count( "SELECT COUNT(*) FROM " + o + ".ETCASSETTECFG WHERE PAYMENTSYSTEMNAME = 'Test'"
		                        + " AND COMPANYPKGNAME = 'IBM' AND LOADABLE = 1 AND ENABLED = 1" ) );
		// The admin seed row holds 'YYYY', a Y in each of the four role positions.
		assertEquals( 1, count( "SELECT COUNT(*) FROM " + o + ".ETUSERPERMVIEW WHERE USERNAME = 'admin' AND ROLES = 'YYYY'" ) );
	}

	@Test
	public void queryNestedInAQueryKeepsTheThreadsConnection() throws Exception
	{
		// The "nested" field is committed first, so the read inside the open query has a row to
		// return.
		ETillArchive writer = new ETillArchive();
		Connection conn = writer.beginTransaction();
		ETillArchive.createBinaryField( new byte[] { 1, 2, 3 }, "nested", conn );
		writer.commitAndCloseTransaction( conn );

		ETillArchive outer = new ETillArchive();
		final boolean[] outerOpen = { true };
		final boolean[] sharedWhileOpen = { false };
		try {
			ResultSet rs = outer.beginQuery( "SELECT PAYMENTSYSTEMNAME FROM " + ETillArchive.geteTillDatabaseOwner() + ".ETCASSETTECFG" );
			final Connection outerConnection = rs.getStatement().getConnection();
			assertTrue( rs.next() );
			// The outer result set is still readable after this nested read on the same thread, as
			// the next assertion shows.
			assertEquals( 3, ETillArchive.readBinaryField( "nested" ).length );   // ends its own use
			assertEquals( "Test", rs.getString( 1 ) );

			// Another thread must not be handed the connection while the outer query holds it.
			Thread other = new Thread() {
				public void run() {
					ETillArchive a = new ETillArchive();
					try {
						Connection c = a.beginTransaction();
						synchronized (outerOpen) { sharedWhileOpen[0] = outerOpen[0] && c == outerConnection; }
						a.rollbackAndCloseTransaction( c );
					} catch ( ETillAbortOperation e ) {}
				}
			};
			other.start();
			// Gives the other thread time to run or block while the outer query still holds its
			// connection.
			other.join( 500 );
			assertFalse( rs.next() );
			// The flag is cleared before endQuery, so handing the connection over after its
			// release is not counted as sharing.
			synchronized (outerOpen) { outerOpen[0] = false; }
			outer.endQuery();
			// If the other thread was waiting for a connection, the release lets it finish within
			// the time allowed.
			other.join( 10000 );
			assertFalse( other.isAlive() );
			assertFalse( sharedWhileOpen[0] );
		} finally {
			outer.endQuery();
		}
	}

	@Test
	public void commitPointCommitsAndItsLaterRollbackIsHarmless() throws Exception
	{
		CommitPoint commitPoint = new CommitPoint();
		commitPoint.addToCreateList( new MerchantRow( "100", false ) );
		commitPoint.commit();   // commit, then CommitPoint's finally calls rollbackAndCloseTransaction
		assertEquals( 1, count( "SELECT COUNT(*) FROM " + ETillArchive.geteTillDatabaseOwner() + ".ETMERCHANTCFG WHERE MERCHANTNUMBER = '100'" ) );
	}

	@Test
	public void commitPointRollsBackAFailedTransaction() throws Exception
	{
		CommitPoint commitPoint = new CommitPoint();
		commitPoint.addToCreateList( new MerchantRow( "200", true ) );
		try {
			// The failing record makes commit throw, and row 200 is then absent, which shows the
			// insert was rolled back.
			commitPoint.commit();
			fail( "a failing record must end the commit" );
		} catch ( ETillFrameworkException expected ) {}
		assertEquals( 0, count( "SELECT COUNT(*) FROM " + ETillArchive.geteTillDatabaseOwner() + ".ETMERCHANTCFG WHERE MERCHANTNUMBER = '200'" ) );
	}

	@Test
	public void binaryFieldAndSerializedObjectAreReadBack() throws Exception
	{
		Hashtable totals = new Hashtable();
		totals.put( "840", new Integer( 1234 ) );
		byte[] serialized = ETillArchive.serializeObject( totals );
		// The last byte of a 65535-byte field is set so that the read checks the whole length came
		// back.
		byte[] large = new byte[65535];
		large[65534] = 7;

		ETillArchive database = new ETillArchive();
		Connection conn = database.beginTransaction();
		ETillArchive.createBinaryField( serialized, "totals", conn );
		ETillArchive.createBinaryField( large, "large", conn );
		database.commitAndCloseTransaction( conn );

		assertEquals( totals, ETillArchive.readSerializedObject( ETillArchive.readBinaryField( "totals" ) ) );
		assertEquals( 7, ETillArchive.readBinaryField( "large" )[65534] );
		// Reading a name that was never stored gives null rather than an exception.
		assertNull( ETillArchive.readBinaryField( "absent" ) );

		conn = database.beginTransaction();
		ETillArchive.deleteBinaryField( "large", conn );
		database.commitAndCloseTransaction( conn );
		assertNull( ETillArchive.readBinaryField( "large" ) );
	}

	@Test
	public void wrongDatabasePasswordIsRefused() throws Exception
	{
		// setDatabaseProductName connects with the wrong password and must fail with SQLState
		// 08004. finally restores the right password for the later tests.
		FrameworkETillArchive.seteTillDatabasePassword( "wrong" );
		try {
			FrameworkETillArchive.setDatabaseProductName();
			fail( "the database accepted a wrong password" );
		} catch ( SQLException expected ) {
			assertEquals( "08004", expected.getSQLState() );
		} finally {
			FrameworkETillArchive.seteTillDatabasePassword( TestDatabase.PASSWORD );
		}
		FrameworkETillArchive.setDatabaseProductName();
		assertEquals( "Apache Derby", ETillArchive.getDatabaseProductName() );
	}
}
