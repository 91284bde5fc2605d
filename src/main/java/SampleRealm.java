import com.ibm.etill.framework.realm.PaymentServletRealm;
import com.ibm.etill.framework.realm.RealmException;
import com.ibm.etill.framework.realm.UserList;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * This class is a relatively simple "sample" realm that gets the list of users
 * from a JDBC database table.
 * 
 * TABLE DEFINTION AND SAMPLE CONTENTS EXPECTED BY THE SAMPLEREALM SAMPLE CLASS:
 * 
 * <PRE>
 * DBMS user ID is assumed to have the same name as the DBMS table owner.
 * 
 * Sample table:
 * 
 * CREATE TABLE USERTABLE ( 
 * 	USERREF VARCHAR(100) NOT NULL,
 * 	USERNAME VARCHAR(100) NOT NULL, 
 * 	PASSWORD VARCHAR(100) NOT NULL
 * );
 * 
 * Example contents:
 * 
 * INSERT INTO USERTABLE VALUES( '1', 'admin', 'admin'); 
 * INSERT INTO USERTABLE VALUES( '2', 'fred', 'fred');
 * INSERT INTO USERTABLE VALUES( '3', 'bob', 'bob');
 * </PRE>
 */

public class SampleRealm extends PaymentServletRealm
{

	// ========================================================================
	// CONSTANTS
	// ========================================================================

	// copyright string
	private static final String COPYRIGHT = " Licensed Materials - Property of IBM (c) "
		+ "Copyright IBM Corporation 1997, 2001.  " + "All Rights Reserved.   US Government "
		+ "Users Restricted Rights - Use, duplication or " + " disclosure restricted by GSA "
		+ "ADP Schedule Contract with IBM Corp.";

	// maximum number of users to be returned.
	private static final int MAX_RETURNABLE_USERS = 50;
	// case sensitivity flag; the filter match in isUserInRealm ignores case regardless.
	private static final boolean CASESENSITIVE = true;

	// ========================================================================
	// FIELDS
	// ========================================================================

	// JDBC URL, address to the db resource, example , "jdbc:db2j:db1;create =
	// true".
	private String jdbcURL;

	// JDBC driver name.
	private String dbDriverName;

	// User id and password used to obtain a db connection.
	private String dbUserid;
	private String dbPassword;

	// DBMS owner of USERTABLE (account name)
	private String dbOwner;

	// number of seconds to cache user data in user cache
	private static final int USERCACHE_RECORD_LIFE_SECONDS = 60;

	// Two temporary caches of records of users who were
	// recently authenticated. If the user is in the cache and
	// the password supplied matches the cached one, then
	// immediately authenticate the user. First cache is used to
	// cache user's by userName; second is for caching user's by userRef/password.
	private Hashtable userCacheByName;
	private Hashtable userCacheByRef;

	// ========================================================================
	// PUBLIC METHODS
	// ========================================================================

	// --------------------------------------------------------------------
	/**
	 * Initializes the realm. The only properties in the realmProperties object
	 * understood by this class are the following:
	 * 
	 * <PRE>
	 * SampleRealmJDBCURL: JDBC URL specifies the location of the DB that contains USERTABLE.
	 * Example: jdbc:db2j:PaymentManager;create = true
	 * 
	 * SampleRealmDBDriver: JDBC Driver name
	 * Example: COM.ibm.db2j.jdbc.DB2jDriver.
	 * 
	 * SampleRealmDBUserid: User id that will be used the request database connection.  
	 * It is also used as the owner of USERTABLE.
	 * 
	 * SampleRealmDBPassword: Password associated with SampleRealmDBUserid.
	 * </PRE>
	 * 
	 * All of these parameters are required; a RealmException is thrown if
	 * anything is missing.
	 * 
	 * @param realmProperties
	 *            externally defined properties.
	 * @exception RealmException
	 *                any exception during construction.
	 */
	public void init(Properties realmProperties) throws RealmException
	{

		// set class data members
		jdbcURL = realmProperties.getProperty("SampleRealmJDBCURL");
		dbDriverName = realmProperties.getProperty("SampleRealmDBDriver");
		dbUserid = realmProperties.getProperty("SampleRealmDBUserid");
		dbPassword = realmProperties.getProperty("SampleRealmDBPassword");
		dbOwner = dbUserid;

		// all properties MUST be present to be able to use this realm
		if (jdbcURL == null || dbDriverName == null || dbUserid == null || dbPassword == null)
		{
			if (isTracing())
				trace("Not all required SampleRealm parameters were specified in "
					+ "PaymentServlet.properties");
			throw new RealmException();
		}

		// create an empty cache.
		userCacheByName = new Hashtable();
		userCacheByRef = new Hashtable();

		// create DB table as necessary.
		try
		{
			createTable();
		}
		catch (Exception e)
		{
			// Creation fails when the table already exists.
			if (isTracing())
				trace("USERTABLE already exists!");
		}

		// check db connection
		if (isTracing())
			trace("checking connection to database...");

		getMatchingUsersCount("");

		if (isTracing())
			trace("connection established!");
	}

	// --------------------------------------------------------------------
	/**
	 * Return the userName of the user that HTTP authenticated with.
	 * 
	 * The user is authenticated either by the pmAuthenticationObject or, if
	 * there is none, by the user name and password in the BASIC authorization
	 * header.
	 * 
	 * @param servletRequest
	 *            HTTP servlet request object.
	 * @return String userName of the authenticated user, null if the user could
	 *         not be authenticated.
	 */
	public String getAuthenticatedUser(HttpServletRequest servletRequest) throws RealmException
	{

		String pmauthobject = null;
		String userName = null;
		boolean isUserAuthenticated = false;

		// get the pmauthobject
		pmauthobject = getPMAuthenticationString(servletRequest);

		// look for a pmauthobject
		// If we find one, validate user data through the cache and then
		// the DB as necessary.
		// If we don't have one, then get the authentication information
		// from the BASIC authorization header.
		if (pmauthobject != null)
		{

			// change output when tracing.
			if (isTracing())
				trace("pmauthobject supplied for userref:'" + parseRefNum(pmauthobject) + "'");

			// find out if this is a valid user - this could be cached.
			userName = getUserName(pmauthobject);

			isUserAuthenticated = isAuthenticated(pmauthobject);
		}
		else
		{

			if (isTracing())
				trace("Getting userName from BASIC authorization header ...");

			// get the user name and passowrd from the HTTP Header
			userName = getFromHTTPAuthorizationString(servletRequest, USERID);

			String password = getFromHTTPAuthorizationString(servletRequest, PASSWORD);

			// authenticate the user.
			isUserAuthenticated = isAuthenticated(userName, password);

		} // basic-authenticated header.

		if (isUserAuthenticated)
		{
			if (isTracing())
				trace("user '" + userName + " authenticated OK!");

			return userName;
		}
		// else
		if (isTracing())
			trace("user '" + userName + " not authenticated!");

		return null;

	}

	// --------------------------------------------------------------------
	/**
	 * getUserNames returns a list of the users stored in the DB that match
	 * the criteria specified in the userFilter. If userFilter is empty, then all
	 * user names are returned.
	 * 
	 * @param userFilter
	 *            A filter to specify the set of users to be returned. If empty,
	 *            then all users will be retuned.
	 * @return UserList containing at most MAX_RETURNABLE_USERS matching user
	 *         names and the total count of matching users.
	 */
	public UserList getUserNames(String userFilter) throws RealmException
	{

		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		// prepare query statement.
		String getStr = "SELECT USERNAME FROM " + dbOwner + ".USERTABLE";

		if (userFilter.trim().length() != 0)
			getStr += " WHERE UPPER(USERNAME) LIKE ?";

		if (isTracing())
			trace("getting list of users matching '" + userFilter + "'...");

		Vector output = new Vector();

		int count = 0;

		try
		{
			// open DB connection.
			con = getConnection();
			stmt = con.prepareStatement(getStr);
			if (userFilter.trim().length() != 0)
				stmt.setString(1, getSQLFilter(userFilter));

			// execute statement.
			rs = stmt.executeQuery();

			// output values to our vector
			while (rs.next())
			{
				if (count < MAX_RETURNABLE_USERS)
					output.addElement(rs.getString(1).trim());
				count++;
			}

		}

		catch (Exception e)
		{
			if (isTracing())
			{
				StringWriter sw = new StringWriter();
				e.printStackTrace(new PrintWriter(sw));
				trace(sw.toString());
			}
			throw new RealmException();
		}
		finally
		{
			if (con != null)
			{
				try
				{
					con.close();
				}
				catch (SQLException sqle)
				{
				} // we don't really care
			}
		}

		if (isTracing())
			trace("returning " + output.size() + " users!");

		return new UserList(output, count);

	} // end getUserNames.

	// --------------------------------------------------------------------
	/**
	 * isUserInRealm will map a filter to a userList and then determine if a given
	 * user is in that user list.
	 * 
	 * @param user
	 *            user name to be verified.
	 * @param userFilter
	 *            A filter the given user name must contain, ignoring case. If
	 *            null, then no filter is applied.
	 * @return boolean true If user is a user. false If user is not a user, or
	 *         if the user is not within the given filter.
	 */
	public boolean isUserInRealm(String user, String userFilter) throws RealmException
	{

		if (isTracing())
			trace("checking for user  '" + user + "against filter " + userFilter + "'...");

		// set to true if the user matches the filter and is in the repository.
		boolean found;
		found = false;

		boolean matchFilter = true;

		// if the userFilter is not null then make sure user matches filter
		if (userFilter != null)
		{

			// compare ignoring case
			String upperFilter = userFilter.toUpperCase();
			String upperUser = user.toUpperCase();

			if (upperUser.indexOf(upperFilter) == -1)
				matchFilter = false;

		} // end if the userFilter is not null

		// If the user matches the filter, then check the DB.
		if (matchFilter)
		{

			String getStr = "SELECT USERNAME FROM " + dbOwner + ".USERTABLE" + " WHERE USERNAME = ?";

			Connection con = null;
			PreparedStatement stmt = null;
			ResultSet rs = null;

			try
			{
				// open DB connection.
				con = getConnection();

				stmt = con.prepareStatement(getStr);
				stmt.setString(1, user.trim());

				// execute statement.
				rs = stmt.executeQuery();

				if (rs.next())
					found = true;

			} // endtry to get the db connection and get the list

			catch (Exception e)

			{
				if (isTracing())
				{
					StringWriter sw = new StringWriter();
					e.printStackTrace(new PrintWriter(sw));
					trace(sw.toString());
				}
				throw new RealmException();
			}
			finally
			{
				// close db connection.
				if (con != null)
				{
					try
					{
						con.close();
					}
					catch (SQLException sqle)
					{
					} // we don't really care
				}
			}
		} // end if user matches filter.

		if (isTracing())
			trace("user " + user + (found ? "" : " not") + " found!");

		return found;

	}

	// --------------------------------------------------------------------
	/**
	 * getRealmName returns a descriptive name for the realm - useful for tracing.
	 * 
	 * @return realm's name.
	 */
	public String getRealmName()
	{
		return "SampleRealm [" + jdbcURL + "]";

	}

	// ========================================================================
	// PRIVATE METHODS
	// ========================================================================

	// --------------------------------------------------------------------
	/** Get a connection to the JDBC database */
	private Connection getConnection() throws RealmException
	{
		Connection con;
		try
		{

			Class.forName(dbDriverName).newInstance();
			con = DriverManager.getConnection(jdbcURL, dbUserid, dbPassword);

		}
		catch (Exception e)
		{
			if (isTracing())
			{
				StringWriter sw = new StringWriter();
				e.printStackTrace(new PrintWriter(sw));
				trace(e.toString());
			}
			throw new RealmException();
		}

		return con;
	}

	// --------------------------------------------------------------------
	/** Get the count of the records in USERTABLE matching the filter */
	private int getMatchingUsersCount(String userFilter) throws RealmException
	{

		String getCount = "SELECT COUNT(*) FROM " + dbOwner + ".USERTABLE";

		if (userFilter.trim().length() != 0)
			getCount += " WHERE USERNAME LIKE '" + getSQLFilter(userFilter) + "'";

		int size = 0;

		Connection con = null;

		try
		{
			con = getConnection();
			Statement stmt = con.createStatement();

			ResultSet rs = stmt.executeQuery(getCount);
			while (rs.next())
				size = rs.getInt(1);

			if (isTracing())
				trace("there are " + size + " users in " + dbOwner + ".USERTABLE matching '"
					+ userFilter + "'");
		}
		catch (SQLException se)
		{
			if (isTracing())
			{
				StringWriter sw = new StringWriter();
				se.printStackTrace(new PrintWriter(sw));
				trace(se.toString());
			}
			throw new RealmException();
		}
		finally
		{
			// close db connection
			if (con != null)
			{
				try
				{
					con.close();
				}
				catch (SQLException sqle)
				{
				} // we don't really care
			}
		} // end close connnection.

		return size;

	} // end getMatchingUsersCount

	// --------------------------------------------------------------------
	/** Create a table name USERTABLE */
	private void createTable() throws Exception
	{

		Connection con;

		// create initial table
		String[] syntax =

		{

		"CREATE TABLE USERTABLE (USERREF VARCHAR(100) NOT NULL, " + "USERNAME VARCHAR(100) NOT NULL, "
			+ "PASSWORD VARCHAR(100) NOT NULL" + ")",

			// insert initial users
			"INSERT INTO USERTABLE VALUES ('1', 'admin', 'admin')",

			"INSERT INTO USERTABLE VALUES ('2', 'fred', 'fred')",

			"INSERT INTO USERTABLE VALUES ('3', 'bob', 'bob')",

		};

		if (isTracing())
			trace("Creating USERTABLE table...");

		con = getConnection();

		try
		{
			for (int i = 0; i < syntax.length; i++)
			{

				Statement stmt = con.createStatement();
				stmt.executeUpdate(syntax[i]);

			}
		}
		finally
		{
			if (con != null)
			{
				try
				{
					con.close();
				}
				catch (SQLException sqle)
				{
				} // We don't really care.
			}
		}

		if (isTracing())
			trace("USERTABLE table created!");

	} // EOM createTable

	// --------------------------------------------------------------------
	/**
	 * Utility method that converts a filter criteria as per the PMRealm interface
	 * to one compatible with the SQL LIKE predicates.
	 * 
	 * @param filter
	 *            filter criteria.
	 * @return String filter string for use in a SQL LIKE clause.
	 */
	private String getSQLFilter(String filter)
	{
		StringBuffer sqlFilter = new StringBuffer();

		sqlFilter.append('%');
		for (int i = 0; i < filter.length(); i++)
		{
			if (filter.charAt(i) != '%')
				sqlFilter.append(filter.charAt(i));
		}
		sqlFilter.append('%');
		return sqlFilter.toString().toUpperCase();
	}

	// --------------------------------------------------------------------
	/**
	 * Method tests to see if the user exists in the repository.
	 * 
	 * @param userName
	 *            Name of user
	 * @param password
	 *            Password of user
	 * @return boolean variable indicating user enteries and passwords match values
	 *         in the user table
	 */
	private boolean isAuthenticated(String userName, String password) throws RealmException
	{

		// a request without a user name is not authenticated
		if (userName == null)
			return false;

		// check to find record in cache.
		// if it exists, matches and is current, the user is authenticated
		UserCacheRecord rec = (UserCacheRecord) userCacheByName.get(userName);

		if (rec != null)
		{

			if (rec.password.equals(password))
			{

				if (rec.isCurrent())
				{

					return true;

				} // found a userCacheByName entry.

				// else there was a stale entry, remove it from the cache.
				if (isTracing())
					trace("Username '" + userName + "' is stale in user cache, removing it.");

				userCacheByName.remove(userName);
			} // passwords match in the cache.

		} // the non-null user exists in the cache.

		// prepare to look in the DB.
		String getStr;
		Connection con = null;

		PreparedStatement stmt;
		ResultSet rs;

		// look through the DB
		boolean isUserAuthenticated = false;

		try
		{

			con = getConnection();
			getStr = "SELECT USERREF FROM " + dbOwner + ".USERTABLE " + "WHERE USERNAME=? AND PASSWORD=?";
			stmt = con.prepareStatement(getStr);
			stmt.setString(1, userName);
			stmt.setString(2, password);

			rs = stmt.executeQuery();

			isUserAuthenticated = rs.next();

			// add to the cache
			if (isUserAuthenticated)
			{

				String userref = rs.getString("USERREF");

				if (isTracing())
					trace("adding username '" + userName + "' entry to cache");

				userCacheByName.put(userName, new UserCacheRecord(userref, userName, password));
			}

		} // try to get the DB connection.
		catch (Exception e)

		{
			if (isTracing())
				trace(e.toString());
			throw new RealmException();

		}
		finally
		{

			if (con != null)
			{

				try
				{
					con.close();
				}
				catch (SQLException sqle)
				{
				} // we don't really care.

			} // close the connection

		} // finally - close the connetion however we get in here.

		// return the answer
		return isUserAuthenticated;

	} // isAuthenticated(userName)

	// ---------
	// Given a pmauthobject field ("userref/password"), authenticate its
	// userref and password against the cache and then the DB.
	private boolean isAuthenticated(String pmauthobject) throws RealmException
	{

		String userref = parseRefNum(pmauthobject);
		String password = parsePassword(pmauthobject);

		// not a "userref/password" string
		if (userref == null || password == null)
			return false;

		// check to see if the user is in the cache and his data is current.
		// if so, return the user.
		UserCacheRecord rec = (UserCacheRecord) userCacheByRef.get(userref);

		if (rec != null)
		{

			if (rec.password.equals(password))
			{

				if (rec.isCurrent())
				{

					return true;

				}
				else
				{

					if (isTracing())
						trace("Userref '" + userref + "' is stale in user cache, removing it.");

					userCacheByRef.remove(userref);

				} // else there was a stale entry, remove it from the cache.

			}

		} // found an entry in cache

		// prepare to look in the DB.
		String getStr;
		Connection con = null;

		PreparedStatement stmt;
		ResultSet rs;

		// look through the DB
		boolean isUserAuthenticated = false;

		try
		{

			con = getConnection();
			getStr = "SELECT USERNAME FROM " + dbOwner + ".USERTABLE " + "WHERE USERREF=? AND PASSWORD=?";
			stmt = con.prepareStatement(getStr);
			stmt.setString(1, userref);
			stmt.setString(2, password);

			rs = stmt.executeQuery();
			isUserAuthenticated = rs.next();

			// add to the cache
			if (isUserAuthenticated)
			{

				String userName = rs.getString("USERNAME");

				if (isTracing())
					trace("adding userref '" + userref + "' entry to cache");

				userCacheByRef.put(userref, new UserCacheRecord(userref, userName, password));
			}

		} // try to get the DB connection.
		catch (Exception e)

		{
			if (isTracing())
				trace(e.toString());
			throw new RealmException();

		}
		finally
		{

			if (con != null)
			{

				try
				{

					con.close();

				}
				catch (SQLException sqle)
				{
				}
				// we don't really care.
			} // close the connection

		} // finally - close the connection however we get in here.

		// return the answer
		return isUserAuthenticated;

	}

	// ---------
	/**
	 * Given an authenticated pmauthobject, we return the user's userName, or null
	 * if one can't be found.
	 * 
	 * A current cache entry is returned directly; otherwise the USERTABLE DB is
	 * queried and the result cached.
	 */
	private String getUserName(String pmauthobject) throws RealmException
	{

		if (isTracing())
			trace("getting user name for userref '" + parseRefNum(pmauthobject) + "'...");

		String userName = null;

		// get login and pwd out of pmauthobject
		String userref = parseRefNum(pmauthobject);
		String password = parsePassword(pmauthobject);

		if (userref == null || password == null)
		{
			if (isTracing())
				trace("Unrecognized pmauthobject");
			return null;
		}

		// check to see if the user is in the cache and his data is current.
		// if so, return the user.
		UserCacheRecord rec = (UserCacheRecord) userCacheByRef.get(userref);

		if (rec != null)
		{

			if (rec.password.equals(password))
			{

				if (rec.isCurrent())
				{

					return rec.username;

				}
				else
				{

					if (isTracing())
						trace("Userref '" + userref + "' is stale in user cache, removing it.");

					userCacheByRef.remove(userref);

				} // else there was a stale entry, remove it from the cache.

			}

		} // found an entry in cache

		// prepare to look in the DB.
		String getStr;
		Connection con = null;

		PreparedStatement stmt;
		ResultSet rs;

		try
		{

			con = getConnection();
			getStr = "SELECT USERNAME FROM " + dbOwner + ".USERTABLE " + "WHERE USERREF=? AND PASSWORD=?";
			stmt = con.prepareStatement(getStr);
			stmt.setString(1, userref);
			stmt.setString(2, password);

			rs = stmt.executeQuery();

			if (rs.next())
			{

				if (isTracing())
					trace("adding userref '" + userref + "' entry to cache");

				userName = rs.getString("USERNAME");
				userCacheByRef.put(userref, new UserCacheRecord(userref, userName, password));
			}

		} // try to get the DB connection.
		catch (Exception e)

		{
			if (isTracing())
				trace(e.toString());
			throw new RealmException();

		}
		finally
		{

			if (con != null)
			{

				try
				{

					con.close();

				}
				catch (SQLException sqle)
				{
				}
				// we don't really care.
			} // close the connection

		} // finally - close the connection however we get in here.

		// return the userName.
		return userName;

	}

	// --------------------------------------------------------------------
	// Get the login reference number out of the pmauthobject string.
	private String parseRefNum(String pmauthobject)
	{

		// get refnum.
		int pos = pmauthobject.indexOf('/');

		// this isn't the expected string - return null.
		if (pos == -1)
			return null;

		return pmauthobject.substring(0, pos);
	}

	// --------------------------------------------------------------------
	// Get the login password out of the pmauthobject string.
	private String parsePassword(String pmauthobject)
	{

		// get login and pwd out of pmauthobject
		int pos = pmauthobject.indexOf('/');

		// this isn't the expected string - return null.
		if (pos == -1)
			return null;

		return pmauthobject.substring(pos + 1);

	}

	// ========================================================================
	// INNER CLASS
	// ========================================================================

	/**
	 * Simple user cache inner class.
	 *
	 */
	private class UserCacheRecord
	{

		String userref;
		String username;
		String password;
		Date staleTime;

		UserCacheRecord(String inUserref, String inUsername, String inPassword)
		{
			userref = inUserref;
			username = inUsername;
			password = inPassword;
			refreshStaleTime();
		}

		void refreshStaleTime()
		{
			// set to expire USERCACHE_RECORD_LIFE_SECONDS from now.
			staleTime = new Date(System.currentTimeMillis() + (USERCACHE_RECORD_LIFE_SECONDS * 1000));

		}

		boolean isCurrent()
		{
			return staleTime.after(new Date());
		}

	}

}
