/*
 * Names the batch table, the batch view and its related views, with their column names, used by
 * PSServerBatch to read rows. The COL_ and VIEW_ names for the same field are mostly the same
 * strings, so the PSServerBatch constructor can read COL_ names and VIEW_ names from one row.
 */
package com.ibm.etill.framework.xdm;

public interface PSServerBatchConstants
    {
    public static final String BATCH			= "ETBATCH";
    /**
     * The merchant name column is what PSServerBatch reads into merchantNumber and writes as the
     * merchantNumber attribute.
     */
    public static final String COL_MERCHANTNAME		= "MERCHANTNAME";
    public static final String COL_ACCOUNTNUMBER	= "ACCOUNTNUMBER";
    public static final String COL_BATCHNUMBER		= "BATCHNUMBER";
    public static final String COL_CURRENTSTATE		= "CURRENTSTATE";
    public static final String COL_TIMECREATED 		= "TIMECREATED";
    public static final String COL_TIMECLOSED		= "TIMECLOSED";
    public static final String COL_TIMEMODIFIED 	= "TIMEMODIFIED";
    public static final String COL_STATUS		= "STATUS";
    public static final String COL_CLOSEALLOWED		= "CLOSEALLOWED";
    public static final String COL_PURGEALLOWED		= "PURGEALLOWED";
    public static final String COL_PAYMENTTYPE		= "PAYMENTTYPE";
    public static final String COL_TOTALSFD		= "TOTALSFD";
    public static final String COL_TOTALSKEY	        = "TOTALSKEY";
    public static final String COL_GROWTH1		= "GROWTH1";
    public static final String COL_UNIQUEKEY		= "UNIQUEKEY";
    public static final String COL_BATCHID		= "BATCHID";

    public static final String BATCHVIEW		= "ETBATCHVIEW";
    public static final String VIEW_MERCHANTNAME	= "MERCHANTNAME";
    public static final String VIEW_ACCOUNTNUMBER	= "ACCOUNTNUMBER";
    public static final String VIEW_BATCHNUMBER		= "BATCHNUMBER";
    public static final String VIEW_STATE		= "CURRENTSTATE";
    public static final String VIEW_TIMECREATED 	= "TIMECREATED";
    public static final String VIEW_TIMECLOSED		= "TIMECLOSED";
    public static final String VIEW_TIMEMODIFIED 	= "TIMEMODIFIED";
    public static final String VIEW_STATUS		= "STATUS";
    public static final String VIEW_CLOSEALLOWED	= "CLOSEALLOWED";
    public static final String VIEW_PURGEALLOWED	= "PURGEALLOWED";
    public static final String VIEW_PAYMENTTYPE		= "PAYMENTTYPE";
    /**
     * Unlike the table, which has TOTALSFD and TOTALSKEY, the view exposes one TOTALS column;
     * PSServerBatch reads it as serialized bytes.
     */
    public static final String VIEW_TOTALS		= "TOTALS";
    /**
     * Differs from COL_GROWTH1: rows handed to the PSServerBatch constructor must carry a
     * BATCHGROWTH1 column, whose lowest bit is the force-allowed flag.
     */
    public static final String VIEW_GROWTH1		= "BATCHGROWTH1";

    public static final String BATCHPAYMENTVIEW		= "ETBATCHPAYMENTVIEW";
    public static final String BATCHCREDITVIEW		= "ETBATCHCREDITVIEW";
    public static final String MAXBATCHVIEW		= "ETMAXBATCHVIEW";
    public static final String VIEW_MAXBATCHNUMBER      = "MAXBATCHNUMBER";

    // Estimated average XDM size for an object of this type
    public static final int APPROXIMATE_XDM_OBJECT_SIZE = 75;
    }
