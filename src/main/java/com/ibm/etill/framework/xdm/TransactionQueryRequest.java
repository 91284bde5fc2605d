package com.ibm.etill.framework.xdm;

import com.ibm.etill.framework.payapi.ETillAbortOperation;

import java.sql.Timestamp;
import java.util.Hashtable;

/**
 * The base object that holds common member data and methods for
 * the parsing of the data element with the ISTLQuery API command.
 * This class provides the  base information for any of the transaction
 * objects that each have a set of required parameters to process a
 * create query request.  This base class will know how to process the
 * query of the common fields between all of the query object types.  Each
 * extension of this class will provide specific methods to do additional
 * processing on the element fields.
 *
 * @see QueryRequest
 */
public abstract class TransactionQueryRequest extends FinancialObjectQueryRequest
{
    private static final String COPYRIGHT = " Licensed Materials - Property of IBM (c) Copyright IBM Corporation 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with IBM Corp." ;

    /**
     * These fields stay null when the object is built by the copying constructor, which sets none
     * of them.
     */
    private String[] orderNumbers         = null;
    private Timestamp createBeginTime     = null;
    private Timestamp createEndTime       = null;
    private Timestamp modifyBeginTime     = null;
    private Timestamp modifyEndTime       = null;
    private Short     currency            = null;
    private String[]  brands              = null;
    private String[]  paymentTypes        = null;

    /**
     * Additional parameters for the query command that are common to all transaction
     * objects.
     */
    public TransactionQueryRequest(String command, Hashtable parameters, Hashtable stateTable, Hashtable srcMapping) throws ETillAbortOperation
    {
        // The parameter table goes to the superclass first, and the parameter getters below are
        // called only after it.
        super(command, parameters, stateTable, srcMapping);
        // Order numbers are read as a numeric token list, while brands are read as plain strings.
        this.orderNumbers =     this.getNumericTokenListParameter(QueryRequestConstants.QUERY_ORDERNUMBER);
        this.createBeginTime =  this.getTimestampParameter(QueryRequestConstants.QUERY_CREATEBEGINTIME);
        this.createEndTime =    this.getTimestampParameter(QueryRequestConstants.QUERY_CREATEENDTIME);
        this.modifyBeginTime =  this.getTimestampParameter(QueryRequestConstants.QUERY_MODIFYBEGINTIME);
        this.modifyEndTime =    this.getTimestampParameter(QueryRequestConstants.QUERY_MODIFYENDTIME);
        this.currency =         this.getCurrencyParameter(QueryRequestConstants.QUERY_CURRENCY);
        this.brands =           this.getStringListParameter(QueryRequestConstants.QUERY_BRAND);
        // Validation comes after parsing because it needs both ends of each interval. The create
        // and modify intervals are checked independently.
        this.validateTimeInterval(QueryRequestConstants.QUERY_CREATEBEGINTIME, this.createBeginTime, QueryRequestConstants.QUERY_CREATEENDTIME, this.createEndTime);
        this.validateTimeInterval(QueryRequestConstants.QUERY_MODIFYBEGINTIME, this.modifyBeginTime, QueryRequestConstants.QUERY_MODIFYENDTIME, this.modifyEndTime);
    }

    /**
     * Constructor used to copy information from the originally
     * performed QueryRequest object.
     */
    protected TransactionQueryRequest(QueryRequest originalRequest)
    {
        // Only superclass state is taken from the original request. Every field declared in this
        // class stays null.
        super(originalRequest);
    }

    /**
     * This method will initialize the transaction object source mapping
     * for the elements of the data field to be process based upon the
     * passed in querySrcMapping object.
     *
     * @param querySrcMapping a mapping between source elements and a key value within the object
     *
     * @see FinancialObjectQueryRequest
     */
    protected static void initializeSrcMapping(Hashtable querySrcMapping)
    {
        // Each query parameter name maps to a Short source code. The base class entries are put
        // afterwards, so where both use the same key, the base class value replaces the one set
        // here. A null table fails on the first put.
        querySrcMapping.put(QueryRequestConstants.QUERY_ORDERNUMBER,      new Short((short) 111));
        querySrcMapping.put(QueryRequestConstants.QUERY_CREATEBEGINTIME,  new Short((short) 136));
        querySrcMapping.put(QueryRequestConstants.QUERY_CREATEENDTIME,    new Short((short) 137));
        querySrcMapping.put(QueryRequestConstants.QUERY_MODIFYBEGINTIME,  new Short((short) 161));
        querySrcMapping.put(QueryRequestConstants.QUERY_MODIFYENDTIME,    new Short((short) 162));
        querySrcMapping.put(QueryRequestConstants.QUERY_CURRENCY,         new Short((short) 119));
        querySrcMapping.put(QueryRequestConstants.QUERY_BRAND,            new Short((short) 208));

        // Initialize all the base class sources
        FinancialObjectQueryRequest.initializeSrcMapping(querySrcMapping);
    }

    /**
     * Return the value of the data member orderNumbers.
     *
     * @return String[]
     */
    protected String[] getOrderNumbers()
    {
        // Returns the stored array itself, not a copy, so changes made by the caller show in this
        // request.
        return orderNumbers;
    }

    /**
     * Return the value of the data member createBeginTime.
     *
     * @return java.sql.Timestamp
     */
    protected Timestamp getCreateBeginTime()
    {
        // The stored Timestamp is returned as is; Timestamp is mutable, so callers should not
        // alter it.
        return createBeginTime;
    }

    /**
     * Return the value of the data member createEndTime.
     *
     * @return java.sql.Timestamp
     */
    protected Timestamp getCreateEndTime()
    {
        return createEndTime;
    }

    /**
     * Return the value of the data member modifyBeginTime.
     *
     * @return java.sql.Timestamp
     */
    protected Timestamp getModifyBeginTime()
    {
        return modifyBeginTime;
    }

    /**
     * Return the value of the data member modifyEndTime.
     *
     * @return java.sql.Timestamp
     */
    protected Timestamp getModifyEndTime()
    {
        return modifyEndTime;
    }

    /**
     * Return the value of the data member currency.
     *
     * @return Short
     */
    protected Short getCurrency()
    {
        return currency;
    }

    /**
     * Return the value of the data member brands.
     *
     * @return String[]
     */
    protected String[] getBrands()
    {
        // Returns the stored array itself, not a copy, so changes made by the caller show in this
        // request.
        return brands;
    }
}
