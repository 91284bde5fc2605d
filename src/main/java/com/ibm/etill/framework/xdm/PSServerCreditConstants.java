package com.ibm.etill.framework.xdm;

public interface PSServerCreditConstants{

  // the names of the columns in the Credit database
  // names appear here so they are in a single place.
  String CREDIT              = "ETCREDIT";
  /**
   * These are column labels of the ETCREDIT table. Several repeat the VIEW_ labels below, so
   * either set reads those columns from view rows.
   */
  String COL_CREDITNUMBER    = "CREDITNUMBER"; 
  String COL_MERCHANTNAME    = "MERCHANTNAME";
  String COL_ORDERNUMBER     = "ORDERNUMBER";
  String COL_TIMESTAMPCREATED   = "TIMECREATED";
  String COL_TIMESTAMPMODIFIED  = "TIMEMODIFIED";
  String COL_AMOUNTVALUE     = "AMOUNT";
  String COL_ACQUIRERID      = "REFERENCENUMBER";            // ACQUIRERID is mapped to REFERENCENUMBER
  String COL_CURRENTSTATE    = "CURRENTSTATE";
  String COL_BATCHNUMBER     = "BATCHNUMBER";

  String COL_ORDERTIMECREATED   = "ORDERTIMECREATED";
  String COL_ORDERTIMEMODIFIED  = "ORDERTIMEMODIFIED";
  String COL_CURRENCY           = "CURRENCY";
  String COL_AMOUNTEXP10        = "AMOUNTEXP10";
  String COL_PAYMENTTYPE        = "PAYMENTTYPE";
  String COL_ORDERAMOUNT        = "ORDERAMOUNT";                
  String COL_UNAPPROVEDAMOUNT   = "UNAPPROVEDAMOUNT";              
  String COL_ACCOUNTNUMBER      = "ACCOUNTNUMBER";   
  String COL_BRANDID            = "BRANDID";                
                
  String COL_ORDERSTATE         = "ORDERSTATE";
  String COL_APPROVESALLOWED    = "APPROVESALLOWED";

  /**
   * Constants of credit the xdm object and xdm key size.
   */
  final static int APPROXIMATE_XDM_OBJECT_SIZE = 400;
  /**
   * This is smaller than the object estimate of 400, since a key element carries only the
   * merchant, order and credit numbers.
   */
  final static int APPROXIMATE_XDM_KEY_SIZE = 85;

  // the names of the columns in the Credit/Order View.

  // columns for credit part of view
  String CREDITVIEW                   = "ETCREDITVIEW";          //table management
  /**
   * Merchant, order, currency, exponent, payment type and account labels match their COL_
   * counterparts character for character.
   */
  String VIEW_MERCHANTNAME            = "MERCHANTNAME";          // col label, (format is COL_"columnname")
  String VIEW_ORDERNUMBER             = "ORDERNUMBER";           // col label
  String VIEW_CREDITNUMBER            = "CREDITNUMBER";          // col label
  String VIEW_CREDITTIMECREATED       = "CREDITTIMECREATED";     // col label
  String VIEW_CREDITTIMEMODIFIED      = "CREDITTIMEMODIFIED";    // col label
  String VIEW_CREDITAMOUNT            = "CREDITAMOUNT";          // col label (name is 'creditamount', value is amount being credited)
  String VIEW_BATCHNUMBER             = "BATCHNUMBER";           // col label
  String VIEW_ACQUIRERID           = "REFERENCENUMBER";       // col label
  String VIEW_CREDITSTATE             = "CREDITSTATE";           // col label

  // columns for order part of view
  String VIEW_ORDERTIMECREATED        = "ORDERTIMECREATED";      // col label
  String VIEW_ORDERTIMEMODIFIED       = "ORDERTIMEMODIFIED";     // col label
  String VIEW_ORDERAMOUNT             = "ORDERAMOUNT";            // col label - order amount
  String VIEW_CURRENCY                = "CURRENCY";              // col label
  String VIEW_AMOUNTEXP10             = "AMOUNTEXP10";           // col label
  String VIEW_PAYMENTTYPE             = "PAYMENTTYPE";           // col label
  String VIEW_ACCOUNTNUMBER           = "ACCOUNTNUMBER";         // col label
  /**
   * VIEW_CARDHOLDERID reads the BRANDID column, the same label as COL_BRANDID.
   */
  String VIEW_CARDHOLDERID  = "BRANDID";         // col label
  String VIEW_ORDERSTATE              = "ORDERSTATE";            // col label
  String VIEW_APPROVESALLOWED         = "APPROVESALLOWED";       // col label
  String VIEW_UNAPPROVEDAMOUNT        = "UNAPPROVEDAMOUNT";      // col label - unapproved amount


}
