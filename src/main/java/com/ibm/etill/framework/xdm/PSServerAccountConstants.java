package com.ibm.etill.framework.xdm;

/** Constants used for PSServerAccount */
public interface PSServerAccountConstants {
  
    
    // Table and column names
    public final static String AccountAdminTable = "ETACCOUNTCFG";
    public final static String COL_CASSETTENAME = "CASSETTENAME", COL_MERCHANTNUMBER = "MERCHANTNUMBER";
    public final static String COL_ACCOUNTNUMBER = "ACCOUNTNUMBER", COL_ACCOUNTTITLE = "ACCOUNTTITLE";
    /**
     * GROWTH1 holds the bit flags decoded in PSServerAccount. GROWTH2 holds the approval
     * expiration as numeric text.
     */
    public final static String COL_FITITLE = "FITITLE", COL_GROWTH1 = "GROWTH1";

    //
    // The approximate size of this XDMObject.
    public final static int APPROXIMATE_XDM_OBJECT_SIZE = 225;
    
    //Approval Expiration column
    public final static String COL_APPROVALEXPIRY = "GROWTH2";
}
