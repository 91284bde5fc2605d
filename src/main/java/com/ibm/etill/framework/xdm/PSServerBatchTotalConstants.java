package com.ibm.etill.framework.xdm;

public interface PSServerBatchTotalConstants {

  /**
   * Both totals tables share the VIEW_ column labels below, so one reader can serve order and
   * credit batches.
   */
  String BATCHPAYMENTTOTALS = "ETPAYMENTTOTALS";      // name of type table used by order batches
  String BATCHCREDITTOTALS = "ETCREDITTOTALS";      // name of type table used by credit batches

  /**
   * VIEW_MERCHANTNUMBER reads the MERCHANTNAME column, so the constant name and the column label
   * differ.
   */
  String VIEW_MERCHANTNUMBER = "MERCHANTNAME";
  String VIEW_ACCOUNTNUMBER = "ACCOUNTNUMBER";
  String VIEW_BATCHKEY = "BATCHKEY";
  String VIEW_PAYMENTTYPE = "PAYMENTTYPE";
  String VIEW_CURRENCY = "CURRENCY";
  String VIEW_AMOUNTEXP10 = "AMOUNTEXP10";
  String VIEW_TOTALAMOUNT = "TOTALAMOUNT";
  String VIEW_NUMBEROFTRANSACTIONS = "TRANSACTIONCOUNT";

  static final int PAYMENT_TOTALS = 0;
  static final int CREDIT_TOTALS = 1;

  final static int APPROXIMATE_XDM_OBJECT_SIZE = 75;

}
