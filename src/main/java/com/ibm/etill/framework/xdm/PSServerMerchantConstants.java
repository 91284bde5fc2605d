package com.ibm.etill.framework.xdm;

/**
 * This class contains constants for use in PSServerMerchant and other classes that use that
 * class in some way.
 */

public interface PSServerMerchantConstants
{
   /**
    * The database table that contains merchant configuration information.
    */
   public static final String MerchantAdminTable = "ETMERCHANTCFG";

   /** Names of the columns in the ETMERCHANTCFG table.  */
   public static final String COL_MERCHANTNUMBER = "MERCHANTNUMBER";
   /**
    * PSServerMerchant reads columns by these labels, so a column renamed in ETMERCHANTCFG must be
    * renamed here too.
    */
   public static final String COL_MERCHANTTITLE = "MERCHANTTITLE";

    /**
     * Constant used in approximately knowing how much space in the package we're filling up.
     *
     * The constant is used with the assumption that all merchant objects are somewhat the same size.
     */
    final int APPROXIMATE_XDM_OBJECT_SIZE = 120;
}
