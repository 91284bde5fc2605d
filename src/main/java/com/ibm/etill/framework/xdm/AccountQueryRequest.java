/*
 * Builds and runs a database query for account configuration rows, then turns the result set into
 * account objects. The XML constructor lets the superclass parse the request, pulls the merchant,
 * cassette and account number lists from it, and only then calls query(), which draws on
 * tableName, selectStatement and whereCondition to build the SQL and hands the rows to
 * processQueryResults. The no-argument constructor skips parsing and queries with all three lists
 * left null. Results end up in the inherited objects vector.
 */
package com.ibm.etill.framework.xdm;

import com.ibm.etill.framework.archive.ETillArchive;
import com.ibm.etill.framework.payapi.ETillAbortOperation;

import java.sql.ResultSet;
import java.util.Hashtable;

public class AccountQueryRequest extends QueryRequest implements PSServerAccountConstants {
    private final static String COPYRIGHT = " Licensed Materials - Property of Example Corp (c) Copyright Example Corp 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
    
    
    private String[] cassetteNames = null;
    private String[] merchantNumbers = null;
    private String[] accountNumbers = null;
    
    /**
     * Maps query parameter names to short codes; the static block fills it and registers it with
     * QueryRequest when the class loads, before any constructor passes it to super.
     */
    private static Hashtable accountSrcMapping = new Hashtable();
    
    static {
        accountSrcMapping.put("MERCHANTNUMBER", new Short((short) 110)); 
        accountSrcMapping.put("CASSETTENAME", new Short((short) 615));  
        accountSrcMapping.put("ACCOUNTNUMBER", new Short((short) 115));
        QueryRequest.initializeSrcMapping(accountSrcMapping);
    }
    
    public AccountQueryRequest(String xmlQuery, Hashtable queryTable) throws ETillAbortOperation{
        super(xmlQuery, queryTable, accountSrcMapping);
        merchantNumbers = getNumericTokenListParameter("MERCHANTNUMBER");
        cassetteNames = getCassetteListParameter("CASSETTENAME");
        accountNumbers = getNumericTokenListParameter("ACCOUNTNUMBER");
        // Must come last: whereCondition reads the three lists, so querying before they are set
        // would build the condition from nulls.
        query();
    }
    
    
    /*
     * Standard form of query, retrieves all accounts
     */
    public AccountQueryRequest() throws ETillAbortOperation{
        // No XML is parsed here, so the three list fields keep their null initial values when
        // query() builds the condition.
        super(0);
        query();
    }
    
    public String[] getMerchantNumbers() {
        return merchantNumbers;
    }
    
    public String[] getCassetteNames() {
        return cassetteNames;
    }
    
    public String[] getAccountNumbers() {
        return accountNumbers;
    }
    
    protected String selectStatement() {
        return "*";
    }
    
    protected String tableName() {
        // Qualifies the table with the archive's database owner, so an owner OWNER gives
        // OWNER.ETACCOUNTCFG.
        return (String.valueOf(ETillArchive.geteTillDatabaseOwner()) + "." 
                + "ETACCOUNTCFG");
    }
    
    protected String fromClause() {
        return tableName();
    }
    
    public String whereCondition() {
        
        // Each list is added as a term on its own column, and QueryCondition joins them into the
        // text returned by getCondition.
        QueryCondition condition = new QueryCondition();
        condition.addTerm("MERCHANTNUMBER", getMerchantNumbers());
        condition.addTerm("CASSETTENAME", getCassetteNames());
        condition.addTerm("ACCOUNTNUMBER", getAccountNumbers());
        
        return condition.getCondition();
    }

    protected int processQueryResults(ResultSet rs) throws ETillAbortOperation{

        
        // Stores the converted rows in the inherited objects field, which callers read after
        // query(), and reports how many there were.
        objects = PSServerAccount.query(this, rs);
        return objects.size();
    }
}
