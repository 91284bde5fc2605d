package com.ibm.etill.framework.xdm;

public interface PSServerCassetteConstants{

  // the names of the columns in the Cassette ConfigurationTable
  // names appear here so they are in a single place.
  String CassetteAdminTable = "ETCASSETTECFG";          // table management
  /**
   * Cassette rows are named by the PAYMENTSYSTEMNAME column. PSServerCassette reads it as the
   * cassette name, which also serves as its payment type.
   */
  String COL_CASSETTENAME = "PAYMENTSYSTEMNAME";        // col label, (format is COL_"columnname")
  String COL_COMPANYPKGNAME = "COMPANYPKGNAME";         // col label
                                                        // COL_GROWTH3 is also used to hold the CASSETTE VERSION
  String COL_GROWTH3 = "GROWTH3";                       // col label
  String COL_LOADABLE      = "LOADABLE";                // specifies if the distributable version is loadable

  final static int APPROXIMATE_XDM_OBJECT_SIZE = 75;
  
  // cassette version validation parms
  int MAX_CASSETTE_VERSION_LENGTH = 32;
  
}
