/*
 * Manages the installed payment cassettes on the framework side. initializeClass, called once from
 * ETill.firstStart, reads every ETCASSETTECFG row, loads the named cassette class and registers
 * one admin object per cassette in the shared cassetteCollection. startObject and stopObject bring
 * a cassette's ComPoints, protocol threads and pay systems up or down. Every state change is
 * queued on the calling thread's commit point, and updateRecord writes the state columns when it
 * is given the connection. initializeClass must run before obtainObject or getInstalledCassettes,
 * which otherwise throw.
 */
package com.ibm.etill.framework.admin;

import com.ibm.etill.framework.archive.CommitPoint;
import com.ibm.etill.framework.archive.ETillArchive;
import com.ibm.etill.framework.cassette.AdminRequest;
import com.ibm.etill.framework.cassette.Cassette;
import com.ibm.etill.framework.io.ComPoint;
import com.ibm.etill.framework.log.ETillCassetteException;
import com.ibm.etill.framework.log.ETillInitException;
import com.ibm.etill.framework.log.ErrorLog;
import com.ibm.etill.framework.log.Trace;
import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.framework.payapi.FrameworkBatch;
import com.ibm.etill.framework.payapi.Order;
import com.ibm.etill.framework.payapi.ParameterTable;
import com.ibm.etill.framework.payapi.Payment;
import com.ibm.etill.framework.payapi.ReturnCodeStructure;
import com.ibm.etill.framework.supervisor.AdminObjectKey;
import com.ibm.etill.framework.supervisor.FrameworkSupervisor;
import com.ibm.etill.framework.supervisor.PaymentServerThread;
import com.ibm.etill.framework.supervisor.ProtocolThread;
import com.ibm.etill.framework.supervisor.ReaderWriterMonitor;
import com.ibm.etill.framework.supervisor.Supervisor;
import com.ibm.etill.framework.xdm.PSServerCassette;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Framework side of the cassette admin objects: loads the loadable cassettes of ETCASSETTECFG,
 * starts and stops them, and keeps their state in that table.
 */
public final class FrameworkCassetteAdmin extends CassetteAdmin
{
    /**
     * Built when the class is loaded, from the database owner known at that moment, so the archive
     * must be initialised first. The SET part comes from the superclass, and its values are bound
     * by setCommonDatabaseFields, with the cassette name last.
     */
    private static final String sqlUpdate = "UPDATE " +
        ETillArchive.geteTillDatabaseOwner() + "." + "ETCASSETTECFG" + " SET " +
        ADMINUPDATESTRING + " WHERE " + "PAYMENTSYSTEMNAME" + "=?";

    /**
     * Selects the payments whose PAYMENTTYPE equals the cassette name and whose AUTHEXPIRY is set
     * and not later than the timestamp bound as the second parameter.
     */
    private static final String sqlExpired = "SELECT MERCHANTNAME, ORDERNUMBER, PAYMENTNUMBER FROM " +
        ETillArchive.geteTillDatabaseOwner() + "." + "ETPAYMENT" +
        " WHERE PAYMENTTYPE=? AND AUTHEXPIRY IS NOT NULL AND AUTHEXPIRY<=?";

    /**
     * One monitor per cassette, named after it and separate from the ETill monitor.
     */
    private ReaderWriterMonitor readerWriterMonitor;
    /**
     * Holds the threads started by startObject until stopProtocolThreads stops them and empties
     * it.
     */
    private Vector protocolThreads = new Vector();

    private FrameworkCassetteAdmin(PSServerCassette reader)
    {
        cassetteName = reader.getCassetteName();
        companyPkgName = reader.getCompanyPkgName();
        fullyQualifiedName = reader.getFullyQualifiedName();
        readerWriterMonitor = new ReaderWriterMonitor("Cassette (" + cassetteName + ")");
    }

    /**
     * Reads every loadable cassette row, loads the cassette class its name derives and lets the
     * cassette initialise and check its configuration. A cassette that fails is kept in
     * uninitializedCassetteCollection and is not installed; the others go on.
     */
    public static void initializeClass()
    {
        Enumeration readers;
        try {
            readers = PSServerCassette.retrieveAllRecords().elements();
        } catch (ETillAbortOperation e) {
            throw new ETillInitException("SQL exception while reading ETCASSETTECFG", 0);
        }
        // Cassettes may look up their own admin object while they initialise, so lookups are
        // allowed from here on.
        initialized = true;
        while (readers.hasMoreElements()) {
            PSServerCassette reader = (PSServerCassette) readers.nextElement();
            // The admin object is registered before its cassette initialises, so a cassette can
            // find itself through obtainObject; a failure below takes it out again.
            FrameworkCassetteAdmin admin = new FrameworkCassetteAdmin(reader);
            admin.initializeCommon(reader);
            AdminObjectKey key = new AdminObjectKey(admin.cassetteName);
            cassetteCollection.put(key, admin);
            try {
                // A cassette without its own message bundle is still loaded; the failure is only
                // traced.
                ErrorLog.createResourceBundle(admin.cassetteName);
            } catch (RuntimeException e) {
                if (Trace.isAnyoneTracing())
                    Trace.traceDebug("MPF", "no messages for cassette " + admin.cassetteName + ": " + e);
            }
            try {
                // The class named by fullyQualifiedName needs a public no-argument constructor.
                // The four calls after it run in this order, and a failure in any of them counts
                // as a failed load.
                Cassette cassette = (Cassette) Class.forName(admin.fullyQualifiedName).newInstance();
                admin.cassette = cassette;
                cassette.initialize(admin.cassetteName, admin.cassetteName);
                cassette.initializeCassette();
                cassette.readCassetteConfig();
                cassette.verifyConfig();
            } catch (Throwable t) {
                // Any Throwable, class loading errors included, logs message 0207 with the
                // cassette name and the exception text. The admin object is then removed from the
                // installed table and kept, with a null cassette, in
                // uninitializedCassetteCollection, and the loop goes on with the next row.
                Vector inserts = new Vector();
                inserts.addElement(admin.cassetteName);
                inserts.addElement(t.toString());
                ErrorLog.log("PMFramework", "0207", inserts);
                ErrorLog.printStackTrace(t);
                cassetteCollection.remove(key);
                admin.cassette = null;
                uninitializedCassetteCollection.addElement(admin);
            }
        }
    }

    /**
     * @return the admin object of the installed cassette, or null if there is none
     */
    public static FrameworkCassetteAdmin obtainObject(String cassetteName)
    {
        // Lookups before initializeClass has set initialized are refused. Afterwards an unknown
        // cassette, or one whose load failed, gives null.
        if (!initialized)
            throw new ETillCassetteException();
        return (FrameworkCassetteAdmin) cassetteCollection.get(new AdminObjectKey(cassetteName));
    }

    /**
     * @return the live table of installed cassettes (values FrameworkCassetteAdmin)
     */
    public static Hashtable getInstalledCassettes()
    {
        if (!initialized)
            throw new ETillCassetteException();
        // The table itself is returned, so any change made through it affects every later lookup.
        return cassetteCollection;
    }

    /**
     * MODIFYCASSETTE: the cassette validates, the enabled flag is stored, the cassette executes,
     * and the cassette is started or stopped to match.
     */
    public static ReturnCodeStructure modifyObject(AdminRequest request, Boolean enabled)
        throws ETillAbortOperation
    {
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionEntry("MPF", "FrameworkCassetteAdmin.modifyObject");
        ReturnCodeStructure rc = new ReturnCodeStructure((short) 0, (short) 0);
        try {
            FrameworkCassetteAdmin admin = (FrameworkCassetteAdmin) request.getCassette();
            // A request without an admin object is refused with (2, 601) before anything changes.
            if (admin == null)
                throw new ETillAbortOperation((short) 2, (short) 601);
            // Validation runs before the enabled flag is set, so a refused request leaves the
            // object as it was.
            validateExtension(request);
            admin.setEnabled(enabled);
            CommitPoint commitPoint = PaymentServerThread.getCommitPoint();
            commitPoint.addToUpdateList(admin);
            try {
                processExtension(request);
            } catch (ETillAbortOperation e) {
                // ETillCassetteException is unchecked, since obtainObject throws it without a
                // throws clause. It therefore passes the catch below and leaves modifyObject
                // before the commit.
                throw new ETillCassetteException();
            }
            // The commit writes the queued update; processConfigurationChanges then brings the
            // running state in line with the stored flag.
            commitPoint.commit();
            admin.processConfigurationChanges();
        } catch (ETillAbortOperation e) {
            rc = e.getReturnCodeStructure();
        }
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionExit("MPF", "FrameworkCassetteAdmin.modifyObject");
        return rc;
    }

    /**
     * Starts the cassette when the pay server is active and the cassette enabled: its ComPoints,
     * one ProtocolThread each, the cassette itself, its open batches (once), its pay systems and
     * the approval expiration. A failure of the cassette comes back as ETillInitException.
     */
    public void startObject() throws ETillAbortOperation
    {
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionEntry("MPF", "FrameworkCassetteAdmin.startObject");
        // Returns without effect when the cassette is already active, is disabled, failed to load
        // (cassette null) or when the pay server is not active.
        if (getActive() || !getEnabled() || cassette == null
            || !FrameworkPayServer.obtainObject().getActive())
            return;
        try {
            protocolComPoints = cassette.createComPoints();
            // The thread group is made once per admin object and reused when the cassette starts
            // again after a stop.
            if (protocolThreadGroup == null)
                protocolThreadGroup = new ThreadGroup(cassetteName + " ProtocolThreads");
            // A null ComPoint list starts no threads. Each ComPoint gets its own ProtocolThread,
            // so for cassette C the first one is named CProtocolThread0.
            for (int i = 0; protocolComPoints != null && i < protocolComPoints.size(); i++) {
                ProtocolThread thread = new ProtocolThread(protocolThreadGroup,
                    (ComPoint) protocolComPoints.elementAt(i), cassette, cassetteName + "ProtocolThread" + i);
                protocolThreads.addElement(thread);
                thread.start();
            }
            cassette.start();
            // Open batches are handed to the supervisor only on the first successful start of this
            // admin object, not again after a stop and restart.
            if (!batchesInitialized) {
                Enumeration batches = FrameworkBatch.retrieveOpenBatches(cassetteName);
                while (batches.hasMoreElements()) {
                    FrameworkBatch batch = (FrameworkBatch) batches.nextElement();
                    FrameworkSupervisor.initializeOpenBatch(batch.getBatchKey(), batch);
                }
                batchesInitialized = true;
            }
            // The extension request with code 1271 is processed only after the cassette itself has
            // started.
            processExtension(new AdminRequest(1271, cassetteName, null, new ParameterTable(), null));
        } catch (ETillInitException e) {
            // ETillInitException passes through unchanged, while any other exception is logged and
            // wrapped in one. Threads already started keep running until
            // handleRecoverableStartupError stops them.
            throw e;
        } catch (Exception e) {
            ErrorLog.printStackTrace(e);
            throw new ETillInitException("cassette " + cassetteName + " not started: " + e, 0);
        }
        // The state flags change only after everything above has succeeded. The queued update is
        // written by the caller's commit, such as the one in ETill.startPayServer.
        setActive(true);
        setPending(false);
        PaymentServerThread.getCommitPoint().addToUpdateList(this);
        Enumeration paySystems = paySystems();
        // Only pay systems with this cassette's name are started, taken from the snapshot that
        // paySystems builds.
        while (paySystems.hasMoreElements())
            ((PaySystemAdmin) paySystems.nextElement()).startObject();
        if (cassette.isApprovalExpirationSupported())
            FrameworkSupervisor.scheduleApprovalExpiration(this, true);
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionExit("MPF", "FrameworkCassetteAdmin.startObject");
    }

    /**
     * A cassette that failed to start stays inactive and is marked not valid; what it had
     * started is stopped again. The other cassettes start as usual.
     */
    public void handleRecoverableStartupError() throws ETillAbortOperation
    {
        Object[] parms = new Object[] { cassetteName };
        // Logs message 0731 with the cassette name, stops the threads and ComPoints that
        // startObject had started, and queues the inactive, not valid state for writing.
        ErrorLog.logInfo("PMFramework", "0731", parms);
        stopProtocolThreads();
        setActive(false);
        valid = false;
        PaymentServerThread.getCommitPoint().addToUpdateList(this);
    }

    /**
     * Stops the pay systems, tells the cassette, ends the protocol threads and ComPoints, shuts
     * the cassette down and drops its queued work items.
     */
    public void stopObject() throws ETillAbortOperation
    {
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionEntry("MPF", "FrameworkCassetteAdmin.stopObject");
        // A cassette that is not active is left alone, so a second stop does nothing.
        if (!getActive())
            return;
        setActive(false);
        PaymentServerThread.getCommitPoint().addToUpdateList(this);
        // The pay systems stop first; then the extension request with code 1274 runs, the threads
        // and ComPoints end, the cassette shuts down and its queued work items are dropped last.
        Enumeration paySystems = paySystems();
        while (paySystems.hasMoreElements())
            ((PaySystemAdmin) paySystems.nextElement()).stopObject();
        processExtension(new AdminRequest(1274, cassetteName, null, new ParameterTable(), null));
        stopProtocolThreads();
        cassette.shutdown();
        FrameworkSupervisor.removeAllWorkItems(cassette);
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionExit("MPF", "FrameworkCassetteAdmin.stopObject");
    }

    private void stopProtocolThreads() throws ETillAbortOperation
    {
        // safeStop is called on every thread before the list is cleared, so a later start begins
        // with an empty list.
        for (int i = 0; i < protocolThreads.size(); i++)
            ((ProtocolThread) protocolThreads.elementAt(i)).safeStop();
        protocolThreads.removeAllElements();
        // Closing the ComPoints ends the threads' waits for a connection.
        if (protocolComPoints != null) {
            // The field is cleared before destroyComPoints runs, so a later call with no new
            // ComPoints does not destroy them again.
            protocolComPoints = null;
            cassette.destroyComPoints();
        }
    }

    private Enumeration paySystems()
    {
        // Copies the matching pay systems into a new Vector, so starting or stopping them does not
        // walk the shared paySysCollection at the same time.
        Vector result = new Vector();
        Enumeration e = PaySystemAdmin.paySysCollection.elements();
        while (e.hasMoreElements()) {
            PaySystemAdmin paySystem = (PaySystemAdmin) e.nextElement();
            if (cassetteName.equals(paySystem.getCassetteName()))
                result.addElement(paySystem);
        }
        return result.elements();
    }

    /**
     * @return the payments of this cassette whose approval expiry has passed (never null); the
     *         cassette's approval expiration service decides by their state what to do
     */
    public Vector getExpiredPaymentsForCassette(String cassetteName) throws ETillAbortOperation
    {
        // The parameter, not the field, selects the payments. Keys are gathered inside one
        // transaction, and the orders are looked up only after it has been closed.
        Vector keys = new Vector();
        ETillArchive archive = new ETillArchive();
        Connection conn = archive.beginTransaction();
        try {
            PreparedStatement pstmt = conn.prepareStatement(sqlExpired);
            pstmt.setString(1, cassetteName);
            pstmt.setTimestamp(2, Supervisor.getTimestamp(System.currentTimeMillis()));
            ResultSet rs = pstmt.executeQuery();
            while (rs.next())
                keys.addElement(new String[] { rs.getString(1), rs.getString(2), rs.getString(3) });
            pstmt.close();
            archive.commitAndCloseTransaction(conn);
        } catch (SQLException e) {
            // A database failure logs message 0469 for ETPAYMENT and aborts with (14, 0).
            ErrorLog.logError("PMFramework", "0469", e, "ETPAYMENT", e.toString());
            throw new ETillAbortOperation((short) 14, (short) 0);
        } finally {
            archive.rollbackAndCloseTransaction(conn);
        }
        Vector payments = new Vector();
        for (int i = 0; i < keys.size(); i++) {
            String[] key = (String[]) keys.elementAt(i);
            Order order = Supervisor.retrieveOrder(key[0], key[1]);
            // A key whose order or payment is no longer found is skipped, so the result can be
            // shorter than the key list, or empty.
            Payment payment = order == null ? null : order.getPayment(key[2]);
            if (payment != null)
                payments.addElement(payment);
        }
        return payments;
    }

    public ReaderWriterMonitor getReaderWriterMonitor()
    {
        return readerWriterMonitor;
    }

    /**
     * Cassette rows are written by CassetteProfile; only their state is updated here.
     */
    public void createRecord(Connection conn) throws ETillAbortOperation
    {
    }

    public void updateRecord(Connection conn) throws ETillAbortOperation
    {
        try {
            PreparedStatement pstmt = conn.prepareStatement(sqlUpdate);
            // setCommonDatabaseFields binds the SET values from index 1 and returns the next free
            // index, which takes the cassette name of the WHERE clause.
            int index = setCommonDatabaseFields(conn, pstmt, 1);
            pstmt.setString(index, cassetteName);
            pstmt.executeUpdate();
            pstmt.close();
        } catch (SQLException e) {
            // The SQLException is only traced, then turned into (14, 0).
            if (Trace.isAnyoneTracing())
                Trace.traceDebug("MPF", "FrameworkCassetteAdmin.updateRecord SQLException=" + e);
            throw new ETillAbortOperation((short) 14, (short) 0);
        }
    }

    public void deleteRecord(Connection conn) throws ETillAbortOperation
    {
    }
}
