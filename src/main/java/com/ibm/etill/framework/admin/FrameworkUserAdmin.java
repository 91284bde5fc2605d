/*
 * Stores and changes user access rights on the framework side: a user's roles and state in one
 * permission row, and one mapping row per merchant. Each public command loads the current rights
 * through obtainObject, changes them in memory, queues the object on the thread's commit point and
 * commits. createRecord, updateRecord and deleteRecord take the connection they are given and
 * write the permission row, replacing its mapping rows. An abort anywhere in a command comes back
 * as the returned ReturnCodeStructure, not as an exception.
 */
package com.ibm.etill.framework.admin;

import com.ibm.etill.framework.archive.CommitPoint;
import com.ibm.etill.framework.archive.ETillArchive;
import com.ibm.etill.framework.log.ErrorLog;
import com.ibm.etill.framework.log.Trace;
import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.framework.payapi.ReturnCodeStructure;
import com.ibm.etill.framework.payserverapi.AccessControl;
import com.ibm.etill.framework.payserverapi.Roles;
import com.ibm.etill.framework.supervisor.PaymentServerThread;
import com.ibm.etill.framework.xdm.PSServerUserInfoConstants;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Framework side of the user access rights: one ETUSERPERMISSIONS row per user (roles and
 * state) and one ETUSERMERMAPPINGS row per merchant of that user, read through ETUSERPERMVIEW.
 * The commands run under the ETill write lock (AdminRequest), so no locking is done here.
 */
public final class FrameworkUserAdmin extends UserAdmin implements PSServerUserInfoConstants
{
    /**
     * Read when the class is loaded, so the archive must know its database owner before this class
     * is first used.
     */
    private static final String owner = ETillArchive.geteTillDatabaseOwner() + ".";

    /**
     * obtainObject takes the roles and state from the first row of this view and a merchant from
     * every row.
     */
    private static final String sqlSelect = "SELECT * FROM " + owner + USERPERMISSIONSVIEW +
        " WHERE " + COL_USERNAME + "=?";
    private static final String sqlCountMerchantUsers = "SELECT COUNT(*) FROM " + owner +
        USERMERCHANTMAPPINGS + " WHERE MERCHANTNAME=?";
    private static final String sqlCreate = "INSERT INTO " + owner + USERPERMISSIONSTABLE +
        " (USERNAME,ROLES," + ADMINCREATESTRING + ") VALUES (?,?," + ADMINCREATEQUESTIONMARKS + ")";
    private static final String sqlUpdate = "UPDATE " + owner + USERPERMISSIONSTABLE +
        " SET ROLES=?, " + ADMINUPDATESTRING + " WHERE USERNAME=?";
    private static final String sqlDelete = "DELETE FROM " + owner + USERPERMISSIONSTABLE +
        " WHERE USERNAME=?";
    private static final String sqlCreateMapping = "INSERT INTO " + owner + USERMERCHANTMAPPINGS +
        " (USERNAME,MERCHANTNAME) VALUES (?,?)";
    private static final String sqlDeleteMappings = "DELETE FROM " + owner + USERMERCHANTMAPPINGS +
        " WHERE USERNAME=?";

    private FrameworkUserAdmin(String userName, String roles, Boolean enabled)
    {
        super(enabled);
        this.userName = userName;
        this.roles = roles;
    }

    /**
     * @param userName the realm user id
     * @return the user's rights as stored, or null if the user has none
     */
    public static FrameworkUserAdmin obtainObject(String userName) throws ETillAbortOperation
    {
        // The realm user id is first turned into the database user id; that form is what gets
        // queried and what the new object carries.
        String dbUser = AccessControl.realUseridToDbUserid(userName);
        FrameworkUserAdmin user = null;
        ETillArchive archive = new ETillArchive();
        Connection conn = archive.beginTransaction();
        try {
            PreparedStatement pstmt = conn.prepareStatement(sqlSelect);
            pstmt.setString(1, dbUser);
            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                // Only the first row builds the object. A row whose merchant column is null adds
                // no merchant, and no rows at all give null.
                if (user == null) {
                    user = new FrameworkUserAdmin(dbUser, rs.getString(COL_USERROLES), null);
                    user.initializeCommon(rs);
                }
                String merchant = rs.getString(COL_MERCHANTNUMBER);
                if (merchant != null)
                    user.merchantNumbers.addElement(merchant);
            }
            pstmt.close();
            archive.commitAndCloseTransaction(conn);
        } catch (SQLException e) {
            // A database failure logs message 0469 for the view and aborts with (14, 0).
            ErrorLog.logError("PMFramework", "0469", e, USERPERMISSIONSVIEW, e.toString());
            throw new ETillAbortOperation((short) 14, (short) 0);
        } finally {
            archive.rollbackAndCloseTransaction(conn);
        }
        return user;
    }

    /**
     * @return the number of users that hold rights on the merchant
     */
    public static int obtainNumberOfMerchantUsers(String merchantNumber) throws ETillAbortOperation
    {
        int count = 0;
        ETillArchive archive = new ETillArchive();
        Connection conn = archive.beginTransaction();
        try {
            PreparedStatement pstmt = conn.prepareStatement(sqlCountMerchantUsers);
            pstmt.setString(1, merchantNumber);
            ResultSet rs = pstmt.executeQuery();
            // COUNT(*) always yields one row, so a merchant without users gives 0.
            if (rs.next())
                count = rs.getInt(1);
            pstmt.close();
            archive.commitAndCloseTransaction(conn);
        } catch (SQLException e) {
            ErrorLog.logError("PMFramework", "0469", e, USERMERCHANTMAPPINGS, e.toString());
            throw new ETillAbortOperation((short) 14, (short) 0);
        } finally {
            archive.rollbackAndCloseTransaction(conn);
        }
        return count;
    }

    /**
     * SETUSERACCESSRIGHTS: creates the user's rights or replaces them. A null merchant list or
     * null roles keep what the user has (a new user starts with none).
     *
     * @param roles role ids separated by commas, e.g. "0,2" (Roles.ROLEID_...)
     */
    public static ReturnCodeStructure setUserAccessRights(String userName, Vector merchantNumbers, String roles)
        throws ETillAbortOperation
    {
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionEntry("MPF", "FrameworkUserAdmin.setUserAccessRights");
        ReturnCodeStructure rc = new ReturnCodeStructure((short) 0, (short) 0);
        try {
            // Roles are parsed before the lookup, so a bad ROLES value is refused with (6, 624)
            // and nothing is queued.
            String dbRoles = roles == null ? null : Roles.toDbString(roleIds(roles));
            FrameworkUserAdmin user = obtainObject(userName);
            CommitPoint commitPoint = PaymentServerThread.getCommitPoint();
            if (user == null) {
                // A new user with no roles given gets the roles of a fresh Roles object and is
                // queued for creation; an existing user is queued for update.
                user = new FrameworkUserAdmin(AccessControl.realUseridToDbUserid(userName),
                                              dbRoles == null ? new Roles().toDbString() : dbRoles, null);
                commitPoint.addToCreateList(user);
            } else {
                if (dbRoles != null)
                    user.roles = dbRoles;
                commitPoint.addToUpdateList(user);
            }
            if (merchantNumbers != null) {
                // The given list replaces the old one with duplicates dropped, so A, B, A becomes
                // A, B. An empty list leaves the user with no merchant mappings once the update
                // rewrites them.
                user.merchantNumbers = new Vector();
                for (int i = 0; i < merchantNumbers.size(); i++)
                    if (!user.merchantNumbers.contains(merchantNumbers.elementAt(i)))
                        user.merchantNumbers.addElement(merchantNumbers.elementAt(i));
            }
            // A single commit writes the queued object. Any abort, from here, from roleIds or from
            // obtainObject, becomes the returned codes.
            commitPoint.commit();
        } catch (ETillAbortOperation e) {
            rc = e.getReturnCodeStructure();
        }
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionExit("MPF", "FrameworkUserAdmin.setUserAccessRights");
        return rc;
    }

    /**
     * Splits the ROLES keyword into role ids; anything but numbers is refused with (6, 624).
     */
    static String[] roleIds(String roles) throws ETillAbortOperation
    {
        // Commas and spaces both separate ids, so "0, 2" and "0,2" both give 0 and 2, and an empty
        // text gives no ids. Each id must parse as an int, so "0,x" aborts with (6, 624).
        StringTokenizer st = new StringTokenizer(roles, ", ");
        String[] ids = new String[st.countTokens()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = st.nextToken();
            try {
                Integer.parseInt(ids[i]);
            } catch (NumberFormatException e) {
                throw new ETillAbortOperation((short) 6, (short) 624);
            }
        }
        return ids;
    }

    /**
     * DELETE_USER: removes the user's rights and merchant mappings.
     */
    public static ReturnCodeStructure deleteObject(String userName) throws ETillAbortOperation
    {
        ReturnCodeStructure rc = new ReturnCodeStructure((short) 0, (short) 0);
        try {
            FrameworkUserAdmin user = existingUser(userName);
            CommitPoint commitPoint = PaymentServerThread.getCommitPoint();
            // An unknown user has already been refused by existingUser, so only a stored user is
            // queued for deletion.
            commitPoint.addToDeleteList(user);
            commitPoint.commit();
        } catch (ETillAbortOperation e) {
            rc = e.getReturnCodeStructure();
        }
        return rc;
    }

    /**
     * MODIFYUSERSTATUS: enables or disables the user; null leaves the status as it is.
     */
    public static ReturnCodeStructure modifyObject(String userName, Boolean enabled) throws ETillAbortOperation
    {
        ReturnCodeStructure rc = new ReturnCodeStructure((short) 0, (short) 0);
        try {
            FrameworkUserAdmin user = existingUser(userName);
            // The update is queued and written even when enabled is null.
            user.setEnabled(enabled);
            CommitPoint commitPoint = PaymentServerThread.getCommitPoint();
            commitPoint.addToUpdateList(user);
            commitPoint.commit();
        } catch (ETillAbortOperation e) {
            rc = e.getReturnCodeStructure();
        }
        return rc;
    }

    /**
     * An unknown user is refused with (2, 625), 625 being the USER keyword's code.
     */
    private static FrameworkUserAdmin existingUser(String userName) throws ETillAbortOperation
    {
        FrameworkUserAdmin user = obtainObject(userName);
        // Logs message 0501 with these inserts before aborting.
        if (user == null) {
            Vector inserts = new Vector();
            inserts.addElement("User");
            inserts.addElement("modify or delete");
            inserts.addElement("User");
            ErrorLog.log("PMFramework", "0501", inserts);
            throw new ETillAbortOperation((short) 2, (short) 625);
        }
        return user;
    }

    public void createRecord(Connection conn) throws ETillAbortOperation
    {
        try {
            PreparedStatement pstmt = conn.prepareStatement(sqlCreate);
            pstmt.setString(1, userName);
            pstmt.setString(2, roles);
            // The common fields start at index 3, after the user name and roles. The merchant
            // mappings are inserted on the same connection after the permission row.
            setCommonDatabaseFields(conn, pstmt, 3);
            pstmt.executeUpdate();
            pstmt.close();
            writeMappings(conn);
        } catch (SQLException e) {
            throw databaseError("createRecord", e);
        }
    }

    public void updateRecord(Connection conn) throws ETillAbortOperation
    {
        try {
            PreparedStatement pstmt = conn.prepareStatement(sqlUpdate);
            pstmt.setString(1, roles);
            // setCommonDatabaseFields returns the next free index, which takes the user name of
            // the WHERE clause. The mappings are then replaced by deleting all of them and
            // inserting the current list.
            int index = setCommonDatabaseFields(conn, pstmt, 2);
            pstmt.setString(index, userName);
            pstmt.executeUpdate();
            pstmt.close();
            deleteMappings(conn);
            writeMappings(conn);
        } catch (SQLException e) {
            throw databaseError("updateRecord", e);
        }
    }

    public void deleteRecord(Connection conn) throws ETillAbortOperation
    {
        try {
            // Mapping rows are deleted before the permission row, so no mapping is left for a user
            // whose row is gone.
            deleteMappings(conn);
            PreparedStatement pstmt = conn.prepareStatement(sqlDelete);
            pstmt.setString(1, userName);
            pstmt.executeUpdate();
            pstmt.close();
        } catch (SQLException e) {
            throw databaseError("deleteRecord", e);
        }
    }

    private void writeMappings(Connection conn) throws SQLException
    {
        PreparedStatement pstmt = conn.prepareStatement(sqlCreateMapping);
        // One prepared statement is reused for every merchant, and an empty list inserts nothing.
        for (int i = 0; i < merchantNumbers.size(); i++) {
            pstmt.setString(1, userName);
            pstmt.setString(2, (String) merchantNumbers.elementAt(i));
            pstmt.executeUpdate();
        }
        pstmt.close();
    }

    private void deleteMappings(Connection conn) throws SQLException
    {
        PreparedStatement pstmt = conn.prepareStatement(sqlDeleteMappings);
        pstmt.setString(1, userName);
        pstmt.executeUpdate();
        pstmt.close();
    }

    /**
     * Returns the abort instead of throwing it, so callers write throw databaseError(...); the
     * SQLException itself is only traced.
     */
    private static ETillAbortOperation databaseError(String method, SQLException e)
    {
        if (Trace.isAnyoneTracing())
            Trace.traceDebug("MPF", "FrameworkUserAdmin." + method + " SQLException=" + e);
        return new ETillAbortOperation((short) 14, (short) 0);
    }
}
