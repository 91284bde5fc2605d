/*
 * Holds one row of the ETCASSETTECFG table (a company package name and a payment system name) and
 * derives from it the class names of the matching cassette and cassette query classes.
 * retrieveConfigRecords loads every row into a static Hashtable keyed by primaryKey(), which
 * lookupWithKeys, getConfigRecords and howManyConfigRecords read, so it must run before they
 * return anything. addConfigRecord and deleteConfigRecord write or remove one row through
 * executeSQLCommand, which commits or rolls back, and they leave the static table untouched. Each
 * method's body is wrapped in trace entry and exit calls guarded by Trace.isAnyoneTracing().
 */
package com.ibm.etill.framework.config;

import com.ibm.etill.framework.archive.ETillArchive;
import com.ibm.etill.framework.log.ETillInitException;
import com.ibm.etill.framework.log.ErrorLog;
import com.ibm.etill.framework.log.Trace;
import com.ibm.etill.framework.payapi.ETillAbortOperation;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class supports the CassetteProfile object of the payment framework. 
 * Specifically, configuration information about the cassette payment modules 
 * are encapsulated in this class.
 */

final public class CassetteProfile implements ConstCassetteProfile {
    
    private static String Copyright() {
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionEntry("MPF", "CassetteProfile.Copyright");  
            
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionExit("MPF", "CassetteProfile.Copyright"); 
            
        return " Licensed Materials - Property of IBM (c) Copyright IBM Corporation 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
    }
    
    /**
     * Shared by all instances and filled only by retrieveConfigRecords; keys are primaryKey()
     * strings and values the profile built from that row.
     */
    private static Hashtable cassetteCollection = new Hashtable(7);

    /**
     * The table and column names serve the SQL text, the ResultSet column reads, error log inserts
     * and toString output alike.
     */
    private static final String CassetteConfigTable = "ETCASSETTECFG";
    private static final String COMPANYPKGNAME = "COMPANYPKGNAME";
    private static final String PAYMENTSYSTEMNAME = "PAYMENTSYSTEMNAME";

    /**
     * The two key fields start null and are set only through the setters, which reject bad values;
     * the two derived names stay null until the build methods run.
     */
    private String companyPkgName = null;
    private String PaymentSystemName = null;
    private String fullyQualifiedName = null;
    private String fullyQualifiedQueryName = null;

    /**
     * Leaves every field null; both setters must be called before the build methods or add and
     * delete, since executeSQLCommand aborts while either key is null.
     */
    public CassetteProfile() {
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionEntry("MPF", "CassetteProfile.CassetteProfile");  
                    
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionExit("MPF", "CassetteProfile.CassetteProfile");  
    }
    
    /**
     * Reads the row the caller's cursor is on. The setters run first because both build methods
     * dereference the two key fields. An SQLException is logged and swallowed, keeping whatever
     * fields were set so far, but an IllegalArgumentException from a setter (a null, empty or
     * over-64-character column value) is not caught here and reaches the caller.
     */
    private CassetteProfile(ResultSet rs) {
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionEntry("MPF", "CassetteProfile.CassetteProfile");
        
        try {
            setPaymentSystemName(rs.getString(PAYMENTSYSTEMNAME));
            setCompanyPkgName(rs.getString(COMPANYPKGNAME));
            buildFullyQualifiedName();
            buildFullyQualifiedQueryName();

        } catch( SQLException e) {
            Vector inserts = new Vector();
            inserts.addElement(CassetteConfigTable);
            inserts.addElement(e.toString());
            ErrorLog.log("PMFramework", "0412", inserts);
           }
       
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionExit("MPF", "CassetteProfile.CassetteProfile");
    }

    /**
     * Inserts this profile's two key values as a new row; any failure arrives as
     * ETillAbortOperation from executeSQLCommand.
     */
    public void addConfigRecord() throws ETillAbortOperation {
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionEntry("MPF", "CassetteProfile.addConfigRecord");

        executeSQLCommand("ADD");

       if (Trace.isAnyoneTracing())
            Trace.traceFunctionExit("MPF", "CassetteProfile.addConfigRecord");
    }
    
    /**
     * Requires both key fields. Company "IBM" with system "SET" gives
     * com.ibm.etill.setcassette.SETCassette; company "Foo" with system "Bar" gives
     * com.foo.ibmetill.barcassette.BarCassette. The package part is lowercased, while the class
     * name keeps the system name's own case.
     */
    public void buildFullyQualifiedName()
    {
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionEntry("MPF", "CassetteProfile.buildFullyQualifiedName");
        
        String cassettePackageName;
        // The comparison ignores case, so "IBM" and "ibm" both take the shorter com.ibm.etill
        // prefix.
        if (companyPkgName.toLowerCase().equals("ibm")) {
            cassettePackageName = new StringBuffer("com.ibm.etill.").append (PaymentSystemName.toLowerCase()).append ("cassette").toString();
        }
        else 
        {
            cassettePackageName = new StringBuffer("com.").append(companyPkgName.toLowerCase()).append(".ibmetill.").append(PaymentSystemName.toLowerCase()).append("cassette").toString();
        }
        fullyQualifiedName = new StringBuffer(cassettePackageName).append(".").append(PaymentSystemName).append("Cassette").toString();
        
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionExit("MPF", "CassetteProfile.buildFullyQualifiedName");
    }

    /**
     * Same scheme as buildFullyQualifiedName with a .query subpackage and a CassetteQuery suffix:
     * "IBM" with "SET" gives com.ibm.etill.setcassette.query.SETCassetteQuery.
     */
    public void buildFullyQualifiedQueryName()
    {
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionEntry("MPF", "CassetteProfile.buildFullyQualifiedQueryName");
        
        String cassetteQueryPackageName;
        if (companyPkgName.toLowerCase().equals("ibm")) {
            cassetteQueryPackageName = new StringBuffer("com.ibm.etill.").append(PaymentSystemName.toLowerCase()).append("cassette.query").toString();
        }
        else
        {
            cassetteQueryPackageName = new StringBuffer("com.").append(companyPkgName.toLowerCase()).append(".ibmetill.").append(PaymentSystemName.toLowerCase()).append("cassette.query").toString();
        }
        fullyQualifiedQueryName = new StringBuffer(cassetteQueryPackageName).append(".").append(PaymentSystemName).append("CassetteQuery").toString();
        
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionExit("MPF", "CassetteProfile.buildFullyQualifiedQueryName");
    }
    
    /**
     * Produces an owner-qualified DELETE whose first placeholder is the company package name and
     * second the payment system name, the order executeSQLCommand binds them in.
     */
    private String CreateDeletePreparedStatement() {
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionEntry("MPF", "CassetteProfile.CreateDeletePreparedStatement");
            
        String s = new StringBuffer("DELETE FROM ").append(

                    ETillArchive.geteTillDatabaseOwner()).append(".").append(CassetteConfigTable)
                    .append(" where ").append(COMPANYPKGNAME).append(" = ? AND ")
                    .append(PAYMENTSYSTEMNAME).append(" = ?").toString();
        
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionExit("MPF", "CassetteProfile.CreateDeletePreparedStatement");
            
        return s;
    }

    /**
     * Placeholders follow the column list, company package name then payment system name, matching
     * the bind order in executeSQLCommand.
     */
    private String CreateInsertIntoPreparedStatement() {
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionEntry("MPF", "CassetteProfile.CreateInsertIntoPreparedStatement");
            
        String s = new StringBuffer("INSERT INTO ").append(

                    ETillArchive.geteTillDatabaseOwner()).append(".").append(

                    CassetteConfigTable).append(" (").append(

                    COMPANYPKGNAME).append(", ").append(PAYMENTSYSTEMNAME).append(") VALUES (").append

                    (" ?, ?").append(" )").toString();
                        
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionExit("MPF", "CassetteProfile.CreateInsertIntoPreparedStatement");
            
        return s;
    }
    
    /**
     * Removes the row matching both key values; the update count is discarded, so deleting a row
     * that does not exist completes without error.
     */
    public void deleteConfigRecord() throws ETillAbortOperation {
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionEntry("MPF", "CassetteProfile.deleteConfigRecord");

        executeSQLCommand("DELETE");

        if (Trace.isAnyoneTracing())
            Trace.traceFunctionExit("MPF", "CassetteProfile.deleteConfigRecord");
    }
    
    /**
     * Writes the toString() text to the trace as system info; with tracing off nothing is
     * produced.
     */
    public void displayConfigRecord() {
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionEntry("MPF", "CassetteProfile.displayConfigRecord");

        if (Trace.isAnyoneTracing())
            Trace.traceSystemInfo("MPF", new StringBuffer("CassetteProfile ").append(System.getProperty("line.separator")).append(toString()).toString());
    
       if (Trace.isAnyoneTracing())
            Trace.traceFunctionExit("MPF", "CassetteProfile.displayConfigRecord");
    }
    
    /**
     * Picks the DELETE or INSERT statement from type, ignoring case, binds both key values, runs
     * it and returns the update count. The key check comes before beginTransaction, so missing
     * keys abort before any connection is obtained.
     */
    private int executeSQLCommand(String type) throws ETillAbortOperation {
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionEntry("MPF", "CassetteProfile.executeSQLCommand");
            
        PreparedStatement pstmt = null;
        String sqlQuery = null;
        Connection conn = null;
        int result = 0;
        
        // A null key here means that setter was never called; the two values are logged and the
        // call ends with ETillAbortOperation (2, 202).
        if (getCompanyPackageName() == null || getPaymentSystemName() == null) {
            ErrorLog.logError("PMFramework", "0467", null, getCompanyPackageName(),
                        getPaymentSystemName());

            throw new ETillAbortOperation ((short) 2, (short) 202);
        }
        
        ETillArchive database = new ETillArchive();
        conn = database.beginTransaction();
        
      
        try {                            
            if( type.equalsIgnoreCase("DELETE") ) {
                                    
                sqlQuery = CreateDeletePreparedStatement(); 
                pstmt = conn.prepareStatement(sqlQuery);
               pstmt.setString(1, getCompanyPackageName());
               pstmt.setString(2, getPaymentSystemName());
                                        
            } else if (type.equalsIgnoreCase("ADD")) {
         
                sqlQuery = CreateInsertIntoPreparedStatement(); 
                pstmt = conn.prepareStatement(sqlQuery);
                pstmt.setString(1, getCompanyPackageName());
                pstmt.setString(2, getPaymentSystemName());
            } 
            
            if (Trace.isAnyoneTracing())
                Trace.traceDatabaseWrite("MPF", sqlQuery);
            
            result = pstmt.executeUpdate();                 
            pstmt.close();
            database.commitAndCloseTransaction(conn);
                
        } catch (Exception e) {
            // Any exception raised while preparing, binding, executing or committing rolls back
            // and becomes ETillAbortOperation (14, 0); the original exception is not attached to
            // it.
            database.rollbackAndCloseTransaction(conn);
            throw new ETillAbortOperation ((short) 14, (short) 0);
        }
        
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionExit("MPF", "CassetteProfile.executeSQLCommand");
            
        return result;       
    }

    public String getCompanyPackageName() {
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionEntry("MPF", "CassetteProfile.getCompanyPackageName");
            
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionExit("MPF", "CassetteProfile.getCompanyPackageName");
            
       return companyPkgName;
           }

    public static Enumeration getConfigRecords() {
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionEntry("MPF", "CassetteProfile.getConfigRecords");

        if (Trace.isAnyoneTracing())
            Trace.traceFunctionExit("MPF", "CassetteProfile.getConfigRecords");
        // Returns the shared table's values in no defined order; the enumeration is empty until
        // retrieveConfigRecords has run.
        return cassetteCollection.elements();
    }

    public String getFullyQualifiedCassetteName() {
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionEntry("MPF", "CassetteProfile.getFullyQualifiedCassetteName");
            
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionExit("MPF", "CassetteProfile.getFullyQualifiedCassetteName");
        return fullyQualifiedName;
    }
    
    public String getFullyQualifiedCassetteQueryName() {
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionEntry("MPF", "CassetteProfile.getFullyQualifiedCassetteQueryName");
            
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionExit("MPF", "CassetteProfile.getFullyQualifiedCassetteQueryName");
        return fullyQualifiedQueryName;
    }

    public String getPaymentSystemName() {
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionEntry("MPF", "CassetteProfile.getPaymentSystemName");

        if (Trace.isAnyoneTracing())
            Trace.traceFunctionExit("MPF", "CassetteProfile.getPaymentSystemName");
        return PaymentSystemName;
    }
    
    public static int howManyConfigRecords() {
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionEntry("MPF", "CassetteProfile.howManyConfigRecords");
            
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionExit("MPF", "CassetteProfile.howManyConfigRecords");
            
        return cassetteCollection.size();
    }
    
    /**
     * Builds its key exactly as primaryKey() does, company name directly followed by system name,
     * so "IBM" and "SET" look up "IBMSET". Returns null when no entry matches, including before
     * the table is loaded.
     */
    public static CassetteProfile lookupWithKeys(String companyPkgName, String paymentSystem) {
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionEntry("MPF", "CassetteProfile.lookupWithKeys");
            
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionExit("MPF", "CassetteProfile.lookupWithKeys");
            
        return (CassetteProfile)cassetteCollection.get(new StringBuffer(String.valueOf(companyPkgName)
                        ).append(paymentSystem).toString());
    }
    
    /**
     * Must match the key built in lookupWithKeys or stored profiles cannot be found; a null
     * company name becomes the text "null".
     */
    public String primaryKey() {
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionEntry("MPF", "CassetteProfile.primaryKey");
            
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionExit("MPF", "CassetteProfile.primaryKey");
            
        return new StringBuffer(String.valueOf(companyPkgName)).append(PaymentSystemName).toString();
    }

    /**
     * Reloads the shared table from every row of ETCASSETTECFG. An empty table is logged but is
     * not a failure. An SQLException is logged and rethrown as ETillInitException; endQuery runs
     * in finally, and an exception there also becomes ETillInitException, superseding any
     * exception already propagating.
     */
    public static void retrieveConfigRecords() throws ETillInitException {
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionEntry("MPF", "CassetteProfile.retrieveConfigRecords");
            
        boolean tableRowExists;
        CassetteProfile cassetteProfile;
        ETillArchive database = new ETillArchive();

        try {
           // make sure we start from a clean slate
              cassetteCollection.clear();
                          
            // Because clearing comes first, a failed query leaves the shared table empty rather
            // than holding the previous records.
            ResultSet rs = database.beginQuery(
                    new StringBuffer("SELECT * FROM ").append(ETillArchive.geteTillDatabaseOwner()).append(".").append(

                    CassetteConfigTable).toString());

            if (Trace.isAnyoneTracing())
                Trace.traceSystemInfo("MPF", new StringBuffer(String.valueOf(rs.getMetaData().getColumnCount() - 1)).append(" cassette(s) is/are configured.").toString());

            tableRowExists = rs.next();
          
            while (tableRowExists == true) {
                // Each row becomes a profile stored under its primaryKey(); rows with equal key
                // values collapse into one entry, the last one read winning.
                cassetteProfile = new CassetteProfile(rs);

                cassetteCollection.put(cassetteProfile.primaryKey(), cassetteProfile);
                
                if (Trace.isAnyoneTracing())
                    Trace.traceSystemInfo("MPF", new StringBuffer("CassetteProfile read from ").append(CassetteConfigTable).append(System.getProperty("line.separator")).append(cassetteProfile.toString()).toString());

                tableRowExists = rs.next();
           }
           // Checked after the loop, so this is logged only when the table yielded no rows.
           if (cassetteCollection.size() == 0) {
               ErrorLog.log("PMFramework", "0468");
           }
        } catch(SQLException sqle) {
            ErrorLog.logError("PMFramework", "0413", sqle, CassetteConfigTable, sqle.toString());
            throw new ETillInitException("SQL exception while reading " + CassetteConfigTable, 0);
        } finally {
               try {
                   database.endQuery();
               }
               catch(Exception e) {
                ErrorLog.logError("PMFramework", "0413", e, CassetteConfigTable, e.toString());
                throw new ETillInitException("Exception while reading " + CassetteConfigTable, 0);
            }
        }
       if (Trace.isAnyoneTracing())
            Trace.traceFunctionExit("MPF", "CassetteProfile.retrieveConfigRecords");
        }

    /**
     * Accepts 1 to 64 characters. The derived names are not rebuilt, so both build methods must
     * run again after a key changes.
     */
    public void setCompanyPkgName(String value) {
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionEntry("MPF", "CassetteProfile.setCompanyPkgName");
            
        if (value == null || value.length() == 0 || value.length() > 64) {
            throw new IllegalArgumentException("CompanyPkgName is either null or has an invalid length");
            }
    
        companyPkgName = value;
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionExit("MPF", "CassetteProfile.setCompanyPkgName");
    }

    /**
     * Same 1-to-64-character rule; a rejected value leaves the previous name in place.
     */
    public void setPaymentSystemName(String value) {
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionEntry("MPF", "CassetteProfile.setPaymentSystemName");
            
        if (value == null || value.length() == 0 || value.length() > 64) {
            throw new IllegalArgumentException("PaymentSystemName is either null or has an invalid length");
            }

        PaymentSystemName = value;

        if (Trace.isAnyoneTracing())
            Trace.traceFunctionExit("MPF", "CassetteProfile.setPaymentSystemName");
    }
    
    /**
     * Lists only the two key columns, each on its own line ending with the platform line
     * separator; the derived class names are left out.
     */
    public String toString()
    {
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionEntry("MPF", "CassetteProfile.toString");
            
        String s;
        String lineSeparator = System.getProperty("line.separator");

        s = new StringBuffer(COMPANYPKGNAME).append(" = ").append( 

            getCompanyPackageName()).append(lineSeparator).append(PAYMENTSYSTEMNAME).append(" = ").append(

            getPaymentSystemName()).append(lineSeparator).toString();
            
        if (Trace.isAnyoneTracing())
            Trace.traceFunctionExit("MPF", "CassetteProfile.toString");
            
        return s;  
    }
    
}
