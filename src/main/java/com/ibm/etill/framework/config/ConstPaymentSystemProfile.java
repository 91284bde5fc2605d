package com.ibm.etill.framework.config;

/**
 * Read-only view of a merchant's payment system configuration
 * in the payment framework.
 */

public interface ConstPaymentSystemProfile {

    /**
     * Redeclares Object.toString for this view; every implementation already provides it.
     */
    public   String toString();

    public   void displayConfigRecord();

    public   String getMerchantName();

    public   String getPaymentSystemName();   

}
