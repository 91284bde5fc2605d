/*
 * Declares a read-only view of till configuration: name, host, admin, payment and error-log ports,
 * trace setting, log paths and user-exit value, plus text and display methods.
 */
package com.ibm.etill.framework.config;

/**
 * Read-only view of the eTill configuration of the payment framework.
 */

public interface ConstETillProfile {

    public   String toString();

    public   void displayConfigRecord();
    
    public   String getTillName();

    public   String getETillHostname();

    public   int getAdminAPIPort();

    public   int getPaymentAPIport();

    public   int getErrorLogPort();

    public   int getTraceSetting();

    public   String getLogPath();

    public   String getFullLogPathDirectory();

    public   String getUserExitPassThru();


}
