/*
 * Holds the parameter names that query requests look up, plus an int limit used alongside them.
 * The string values are the lookup keys. TransactionQueryRequest passes the order-number,
 * create/modify time, currency and brand names to its parameter getters. It also puts the same
 * names into a source mapping against short codes, so a parameter and its mapping entry always
 * share one key.
 */
package com.ibm.etill.framework.xdm;

/**
 * This interface provides constants used to process queries (query and count)
 * records in the database.  These constants are used for all database backends.
 */
public interface QueryRequestConstants 
{
    /**
     * Interface fields are implicitly public, static and final, so any class that implements this
     * interface can use these names without qualifying them.
     */
    static final String QUERY_MERCHANTNUMBER    = "MERCHANTNUMBER";
    /**
     * TransactionQueryRequest reads this key as a list of numeric tokens, so one parameter can
     * carry several order numbers.
     */
    static final String QUERY_ORDERNUMBER       = "ORDERNUMBER";
    static final String QUERY_PAYMENTNUMBER     = "PAYMENTNUMBER";
    static final String QUERY_CREDITNUMBER 	= "CREDITNUMBER";
    static final String QUERY_ACCOUNTNUMBER     = "ACCOUNTNUMBER";
    static final String QUERY_REFERENCENUMBER   = "REFERENCENUMBER";
    static final String QUERY_PAYMENTTYPE 	= "PAYMENTTYPE";
    /**
     * Begin and end names come in pairs. TransactionQueryRequest reads the create pair and the
     * modify pair as timestamps and validates each pair as one interval, so renaming only one side
     * breaks that check.
     */
    static final String QUERY_CREATEBEGINTIME   = "CREATEBEGINTIME";
    static final String QUERY_CREATEENDTIME     = "CREATEENDTIME";
    static final String QUERY_MODIFYBEGINTIME   = "MODIFYBEGINTIME";
    static final String QUERY_MODIFYENDTIME     = "MODIFYENDTIME";
    static final String QUERY_OPENBEGINTIME     = "OPENBEGINTIME";
    static final String QUERY_OPENENDTIME 	= "OPENENDTIME";
    static final String QUERY_CLOSEBEGINTIME    = "CLOSEBEGINTIME";
    static final String QUERY_CLOSEENDTIME      = "CLOSEENDTIME";
    static final String QUERY_BEGINTIME         = "BEGINTIME";
    static final String QUERY_ENDTIME           = "ENDTIME";
    /**
     * The key string is BALANCESTATUS, not STATUS, so a request must send that name for this
     * filter.
     */
    static final String QUERY_STATUS            = "BALANCESTATUS";
    static final String QUERY_STATE 		= "STATE";
    /**
     * TransactionQueryRequest reads this as a string list, so one query can name several brands.
     */
    static final String QUERY_BRAND             = "BRAND";
    static final String QUERY_BATCHNUMBER       = "BATCHNUMBER";
    /**
     * This key is read through a currency getter into a Short rather than kept as a string.
     */
    static final String QUERY_CURRENCY		= "CURRENCY";
    static final String QUERY_AMOUNTEXP10       = "AMOUNTEXP10";
    static final String QUERY_MINAMOUNT         = "MINAMOUNT";
    static final String QUERY_MAXAMOUNT         = "MAXAMOUNT";
    static final String QUERY_MINAPPROVEAMOUNT          = "MINAPPROVEAMOUNT";
    static final String QUERY_MAXAPPROVEAMOUNT          = "MAXAPPROVEAMOUNT";
    static final String QUERY_MINUNAPPROVEDAMOUNT       = "MINUNAPPROVEDAMOUNT";
    static final String QUERY_MAXUNAPPROVEDAMOUNT       = "MAXUNAPPROVEDAMOUNT";
    static final String QUERY_APPROVESALLOWED           = "APPROVESALLOWED";
    static final String QUERY_MINDEPOSITAMOUNT          = "MINDEPOSITAMOUNT";
    static final String QUERY_MAXDEPOSITAMOUNT          = "MAXDEPOSITAMOUNT";
    static final String QUERY_WITHPAYMENTS              = "WITHPAYMENTS";
    static final String QUERY_WITHCREDITS               = "WITHCREDITS";
    static final String QUERY_WITHORDERS                = "WITHORDERS";
    static final String QUERY_DTDPATH                   = "DTDPATH";
    static final String QUERY_CASSETTENAME              = "CASSETTENAME";
    static final String QUERY_VERSION                   = "VERSION";
    static final String QUERY_KEYSONLY                  = "KEYSONLY";
    static final String QUERY_RETURNATMOST              = "RETURNATMOST";
    static final String QUERY_CLOSEALLOWED              = "CLOSEALLOWED";
    static final String QUERY_PURGEALLOWED              = "PURGEALLOWED";
    static final String QUERY_EVENTTYPE                 = "EVENTTYPE";
    static final String QUERY_TIMEREGISTERED            = "TIMEREGISTERED";
    static final String QUERY_LISTENERURL               = "LISTENERURL";
    /**
     * The key string is USER, which differs from the constant's name.
     */
    static final String QUERY_USERNAME                  = "USER";
    static final String QUERY_ROLE                      = "ROLE";
    static final String QUERY_FILTER                    = "FILTER";
    static final String QUERY_TRANSACTIONID             = "TRANSACTIONID";
    static final String QUERY_ORDERDATA1                = "ORDERDATA1";

    /**
     * This is a compile-time int constant, so Java copies its value into the classes that
     * reference it.
     */
    static final int DTD_SIZE = 29083 ;

    // The maximum objects currently returned on a query request.
    static final int QUERY_MAX_OBJECTS_TO_RETURN = 10000;

    // The maximum keys currently returned on a query request.
    static final int QUERY_MAX_KEYS_TO_RETURN = 20000;
}
