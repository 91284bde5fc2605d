/*
 * Builds and runs a query for loadable cassette configuration rows and converts them into cassette
 * objects. The XML constructor lets QueryRequest parse the request, reads the cassette name list
 * and then calls query(); the no-argument form queries with that list left null. whereCondition
 * matches the names against the PAYMENTSYSTEMNAME column and adds a fixed LOADABLE = 1 term.
 */
package com.ibm.etill.framework.xdm;

import com.ibm.etill.framework.archive.ETillArchive;
import com.ibm.etill.framework.payapi.ETillAbortOperation;

import java.sql.ResultSet;
import java.util.Hashtable;

public class CassetteQueryRequest extends QueryRequest implements PSServerCassetteConstants {
    private final static String COPYRIGHT = " Licensed Materials - Property of Example Corp (c) Copyright Example Corp 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
       
    private String[] cassetteNames = null;
    
    /**
     * Registered with QueryRequest in the static block below; CASSETTENAME is its one entry.
     */
    private static Hashtable cassetteSrcMapping = new Hashtable();
    
    static {
        cassetteSrcMapping.put("CASSETTENAME", new Short((short) 615));  
        QueryRequest.initializeSrcMapping(cassetteSrcMapping);
    }
    
    public CassetteQueryRequest(String xmlQuery, Hashtable queryTable) throws ETillAbortOperation{
        super(xmlQuery, queryTable, cassetteSrcMapping);
        cassetteNames = getCassetteListParameter("CASSETTENAME");
        // Runs after the list is set, because whereCondition reads it.
        query();
    }
    
    public String[] getCassetteNames() {
        return cassetteNames;
    }
    
    /*
     * Standard form of query, retrieves all loadable cassettes
     */
    public CassetteQueryRequest() throws ETillAbortOperation{
        // No XML is parsed, so cassetteNames stays null when whereCondition adds its term.
        super(0);
        query();
    }
    
    
    protected String selectStatement() {
        return "*";
    }
    
    protected String tableName() {
        return (String.valueOf(ETillArchive.geteTillDatabaseOwner()) + "." 
                + "ETCASSETTECFG");
    }
    
    protected String fromClause() {
        return tableName();
    }
    
    public String whereCondition() {
        
        QueryCondition condition = new QueryCondition();
        condition.addTerm("PAYMENTSYSTEMNAME", getCassetteNames());
        condition.addTerm("LOADABLE", new Integer(1));  // only loadable cassettes
        
        return condition.getCondition();
    }

    protected int processQueryResults(ResultSet rs) throws ETillAbortOperation{

        
         // Result rows become cassette objects in the inherited objects field, and the returned
         // count is its size.
         objects = PSServerCassette.query(this, rs);
        return objects.size();
    }

}
