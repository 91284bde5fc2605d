package com.ibm.etill.framework.config;

/**
 * This interface supports the ConstCassetteProfile object of the payment framework. 
 * Specifically, configuration information about the cassette payment modules 
 * is exposed read-only through this interface.
 */

public interface ConstCassetteProfile {

    public   void displayConfigRecord();

    public   String getCompanyPackageName();
    
    public   String toString();

    /**
     * In CassetteProfile this stays null until buildFullyQualifiedName has run.
     */
    public   String getFullyQualifiedCassetteName();

    public   String getPaymentSystemName();   

}
