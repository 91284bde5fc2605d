package com.ibm.etill.framework.xdm;

/**
 *  This interface defines the constants (table names, column names, and the default value of approximate XDM object size)
 *  which is used across the following classes: <code>PSServerPaymentSystem</code>, and <code>PaymentSystemQueryRequest</code>.
 */

public interface PSServerPaymentSystemConstants
{
   String     PaySystemTable     = "ETPAYSYSCFG";
   /**
    * The Java name says number but the database column holds the merchant name.
    */
   String     COL_MERCHANTNUMBER = "MERCHANTNAME";
   String     COL_CASSETTENAME   = "PAYMENTSYSTEMNAME";

   /**
    * Returned by getApproximateXDMObjectSize.
    */
   int        APPROXIMATE_XDM_OBJECT_SIZE 	= 140;
} //interface PSServerPaymentSystemConstants
