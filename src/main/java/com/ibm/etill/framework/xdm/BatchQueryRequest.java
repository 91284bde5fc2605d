/*
 * Builds and runs a database query over the batch view, filtering by batch numbers, balance
 * statuses, close and purge flags and three time windows, on top of the merchant, account, payment
 * type and state filters inherited from FinancialObjectQueryRequest. The constructor lets the
 * superclass parse the XML, reads each batch parameter, checks the windows and the
 * with-transactions rule, and then calls query(), which uses whereCondition, orderBy and
 * processQueryResults. Status names become index codes through a table built at class load. When a
 * result fills the row limit, a later whereCondition moves the creation-time upper bound to the
 * last batch returned.
 */
package com.ibm.etill.framework.xdm;

import com.ibm.etill.framework.archive.ETillArchive;
import com.ibm.etill.framework.clientapi.XDMConstants;
import com.ibm.etill.framework.payapi.ETillAbortOperation;

import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Hashtable;

public class BatchQueryRequest extends FinancialObjectQueryRequest implements PSServerBatchConstants {

    private static String Copyright() {
 		return " Licensed Materials - Property of Example Corp (c) Copyright Example Corp 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
   		}
    
       
    private String[] batchNumbers = null;
    private Integer[] balanceStatuses = null;
    private Boolean closeAllowed = null;
    private Boolean purgeAllowed = null;
    private Timestamp openBeginTime = null;
    private Timestamp openEndTime = null;
    private Timestamp closeBeginTime = null;
    private Timestamp closeEndTime = null;
    private Timestamp modifyBeginTime = null;
    private Timestamp modifyEndTime = null;
    private Boolean withPayments = null;
    private Boolean withCredits = null;
    
    /**
     * Parameter names to short codes, registered with the superclass in the static block before
     * any constructor runs.
     */
    private static Hashtable batchSrcMapping = new Hashtable();
    /**
     * Both tables map a name to its position in the matching XDMConstants array; if a name occurs
     * twice, the later position wins because put replaces the earlier entry.
     */
    private static Hashtable batchStateTable;
    private static Hashtable batchStatusTable;
    
    static {
         batchSrcMapping.put("BATCHNUMBER", new Short((short) 114)); 
         batchSrcMapping.put("BALANCESTATUS", new Short((short) 151)); 
         batchSrcMapping.put("CLOSEALLOWED", new Short((short) 153)); 
         batchSrcMapping.put("PURGEALLOWED", new Short((short) 169));
         batchSrcMapping.put("OPENBEGINTIME", new Short((short) 147)); 
         batchSrcMapping.put("OPENENDTIME", new Short((short) 148));  	 
         batchSrcMapping.put("CLOSEBEGINTIME", new Short((short) 149)); 
         batchSrcMapping.put("CLOSEENDTIME", new Short((short) 150));  
         batchSrcMapping.put("MODIFYBEGINTIME", new Short((short) 161)); 
         batchSrcMapping.put("MODIFYENDTIME", new Short((short) 162));  	
         batchSrcMapping.put("WITHPAYMENTS", new Short((short) 154));
         batchSrcMapping.put("WITHCREDITS", new Short((short) 135));
         
         FinancialObjectQueryRequest.initializeSrcMapping(batchSrcMapping);
         
         // Map batch state and status names to their index codes
         batchStateTable = new Hashtable();
         for (int i = 0; i < XDMConstants.batchStates.length; i++) {
             batchStateTable.put(XDMConstants.batchStates[i], new Integer(i));
         }
         batchStatusTable = new Hashtable();
         for (int i = 0; i < XDMConstants.batchStatusList.length; i++) {
             batchStatusTable.put(XDMConstants.batchStatusList[i], new Integer(i));
         }
    }
    
    public BatchQueryRequest(String xmlQuery, Hashtable queryTable) throws ETillAbortOperation {   
        
        // The state table goes to the superclass for the state filter; status names are converted
        // here by convertStatuses.
        super(xmlQuery, queryTable, batchStateTable, batchSrcMapping);
        
        batchNumbers = getNumericTokenListParameter("BATCHNUMBER");
        balanceStatuses = convertStatuses(getStringListParameter("BALANCESTATUS"));
        closeAllowed = getBooleanParameter("CLOSEALLOWED");
        purgeAllowed = getBooleanParameter("PURGEALLOWED");
        openBeginTime = getTimestampParameter("OPENBEGINTIME");
        openEndTime = getTimestampParameter("OPENENDTIME");
        closeBeginTime = getTimestampParameter("CLOSEBEGINTIME");
        closeEndTime = getTimestampParameter("CLOSEENDTIME");
        modifyBeginTime = getTimestampParameter("MODIFYBEGINTIME");
        modifyEndTime = getTimestampParameter("MODIFYENDTIME");
        withPayments = getBooleanParameter("WITHPAYMENTS");
        withCredits = getBooleanParameter("WITHCREDITS");
        
        // All three windows are checked before query(), so if a check aborts, no SQL is run.
        validateTimeInterval("OPENBEGINTIME", openBeginTime, "OPENENDTIME", openEndTime);
        validateTimeInterval("CLOSEBEGINTIME", closeBeginTime, "CLOSEENDTIME", closeEndTime);
        validateTimeInterval("MODIFYBEGINTIME", modifyBeginTime, "MODIFYENDTIME", modifyEndTime);
        
        validateWith();
        // Runs last because whereCondition reads every field set above.
        query();
         
    }
    /**
     * Asking for payments or credits conflicts with keys-only output, because BatchQueryResponse
     * builds the keys-only collection without the two flags; the combination aborts with the two
     * codes.
     */
    private void  validateWith() throws ETillAbortOperation {
        
        boolean withTransactions = getWithPayments() || getWithCredits();
        
        boolean keysOnly = getKeysOnly();
        
        if (withTransactions && keysOnly) {
            throw new ETillAbortOperation((short) 32, (short) 141);
        }
        
    }
    
    private String[] getBatchNumbers() {
        return batchNumbers;
    }
    private Integer[] getBalanceStatuses() {
        return balanceStatuses;
    }
    private Boolean getCloseAllowed() {
        return closeAllowed;
    }
    private Boolean getPurgeAllowed() {
        return purgeAllowed;
    }
    private Timestamp getOpenBeginTime() {
        return openBeginTime;
    }
    private Timestamp getOpenEndTime() {
        return openEndTime;
    }
    private Timestamp getCloseBeginTime() {
        return closeBeginTime;
    }
    private Timestamp getCloseEndTime() {
        return closeEndTime;
    }
    private Timestamp getModifyBeginTime() {
        return modifyBeginTime;
    }
    private Timestamp getModifyEndTime() {
        return modifyEndTime;
    }
    /**
     * A null field counts as false, both here and in validateWith.
     */
    public boolean getWithPayments() {
        return withPayments != null ? withPayments.booleanValue() : false;
    }
    public boolean getWithCredits() {
        return withCredits != null ? withCredits.booleanValue() : false;
    }
    
    /**
     * Turns each status name into its index in XDMConstants.batchStatusList, so the name at
     * position 2 becomes Integer 2. An unknown name aborts the whole request instead of being
     * dropped.
     */
    private Integer[] convertStatuses(String[] statuses) throws ETillAbortOperation {
        Integer[] result = new Integer[statuses.length];
        
        for (int i=0; i < statuses.length; i++) {
            Integer temp = (Integer) batchStatusTable.get(statuses[i]);
            if (temp == null) {
                throw new ETillAbortOperation((short) 7, (short) 151);
            }
            result[i] = temp;
        }
        return result;
    }
    
    
    
    protected String selectStatement() {
        return "*";
    }
    
    protected String tableName() {
        return (String.valueOf(ETillArchive.geteTillDatabaseOwner()) + "." 
                + "ETBATCHVIEW");
    }
    
    protected String fromClause() {
        return tableName();
    }
    
    public String whereCondition() {
        
        QueryCondition condition = new QueryCondition();
        // Merchant numbers are matched against the MERCHANTNAME column, and the state and status
        // codes against CURRENTSTATE and STATUS.
        condition.addTerm("MERCHANTNAME", getMerchantNumbers());
        condition.addTerm("ACCOUNTNUMBER", getMerchantAccounts());
        condition.addTerm("BATCHNUMBER", getBatchNumbers());
        condition.addTerm("PAYMENTTYPE", getPaymentTypes());
        condition.addTerm("CURRENTSTATE", getStates());
        condition.addTerm("STATUS", getBalanceStatuses());
        condition.addTerm("CLOSEALLOWED", getCloseAllowed());
        condition.addTerm("PURGEALLOWED", getPurgeAllowed());
        
        condition.addTerm("TIMECREATED", getOpenBeginTime(), ">=");
        
        // objects is filled by processQueryResults, so this applies when the condition is built
        // again after a result that reached getMaxObjectsToReturn rows; the open time of the last
        // batch in that result then replaces the caller's OPENENDTIME as the upper bound.
        if (objects != null && objects.size() == getMaxObjectsToReturn().intValue()) {
            PSServerBatch lastBatch = (PSServerBatch)objects.lastElement();
            condition.addTerm("TIMECREATED", lastBatch.getTimeOpened(), "<=");
        } else {
            condition.addTerm("TIMECREATED", getOpenEndTime(), "<=");
        }
        
        condition.addTerm("TIMECLOSED", getCloseBeginTime(), ">=");
        condition.addTerm("TIMECLOSED", getCloseEndTime(), "<=");
        condition.addTerm("TIMEMODIFIED", getModifyBeginTime(), ">=");
        condition.addTerm("TIMEMODIFIED", getModifyEndTime(), "<=");
        
        return condition.getCondition();
    }
    
    /**
     * Orders by creation time, the same column whose bound whereCondition moves when a result is
     * full.
     */
    protected String orderBy() {
        return "TIMECREATED";
    }
    
    protected int processQueryResults(ResultSet rs) throws ETillAbortOperation{

        
         // The vector kept here is the one the paging check in whereCondition inspects.
         objects = PSServerBatch.query(this, rs);
         
        return objects.size();
    }
}
