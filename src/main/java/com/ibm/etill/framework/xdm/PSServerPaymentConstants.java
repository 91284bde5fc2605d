/*
 * Names the payment table, the payment view and their columns as string constants, plus the size
 * estimates that PSServerPayment reports. PSServerPayment reads rows only through the VIEW_ names.
 * In several places the table and the view spell the same data differently, so each constant must
 * match its own source exactly.
 */
package com.ibm.etill.framework.xdm;

/****************************************************************************/
public interface PSServerPaymentConstants
{
	// Constants used by SQL when creating the payment table
	static final String PAYMENT                    = "ETPAYMENT";
	static final String COL_PAYMENTNUMBER          = "PAYMENTNUMBER";
	static final String COL_DEPOSITAMOUNT          = "DEPOSITAMOUNT";
	/**
	 * COL_MERCHANTNAME, COL_ORDERNUMBER and several other names also exist in
	 * PSServerOrderConstants. A class implementing both interfaces would have to qualify them,
	 * because an unqualified reference would be ambiguous.
	 */
	static final String COL_MERCHANTNAME 		   = "MERCHANTNAME";
	static final String COL_ORDERNUMBER 		   = "ORDERNUMBER";
	static final String COL_TIMESTAMPCREATED       = "TIMECREATED";
	static final String COL_TIMESTAMPMODIFIED      = "TIMEMODIFIED";
	static final String COL_AMOUNTVALUE            = "AMOUNT";
	/**
	 * Both the table and the view constants for the acquirer ID name the REFERENCENUMBER column,
	 * which PSServerPayment keeps as referenceNumber.
	 */
	static final String COL_ACQUIRERID             = "REFERENCENUMBER";
	static final String COL_CURRENTSTATE           = "CURRENTSTATE";
	static final String COL_BATCHNUMBER		   	   = "BATCHNUMBER";
	
	// Constants used by SQL when creating the payment view
	static final String COL_ORDERTIMECREATED	   = "ORDERTIMECREATED";
	static final String COL_ORDERTIMEMODIFIED	   = "ORDERTIMEMODIFIED";
	static final String COL_CURRENCY			   = "CURRENCY";
	static final String COL_AMOUNTEXP10			   = "AMOUNTEXP10";
	static final String COL_PAYMENTTYPE			   = "PAYMENTTYPE";
	static final String COL_ORDERAMOUNT			   = "ORDERAMOUNT";
	static final String COL_UNAPPROVEDAMOUNT	   = "UNAPPROVEDAMOUNT";
	static final String COL_ACCOUNTNUMBER		   = "ACCOUNTNUMBER";								
	static final String COL_BRANDID				   = "BRANDID";
	static final String COL_ORDERSTATE			   = "ORDERSTATE";
	static final String COL_APPROVESALLOWED		   = "APPROVESALLOWED";


	static final String PAYMENTVIEW                    = "ETPAYMENTVIEW";
	static final String VIEW_MERCHANTNAME 		   = "MERCHANTNAME";
	static final String VIEW_ORDERNUMBER 		   = "ORDERNUMBER";
	static final String VIEW_PAYMENTNUMBER 		   = "PAYMENTNUMBER";
	static final String VIEW_PAYMENTTIMECREATED    = "PAYMENTTIMECREATED";
	/**
	 * In the view, the modified time is PAYMENTTIMEMODIFY rather than a name ending in MODIFIED.
	 * The string must match the view exactly, or getTimestamp throws SQLException and the whole
	 * row fails.
	 */
	static final String VIEW_PAYMENTTIMEMODIFIED   = "PAYMENTTIMEMODIFY";
	static final String VIEW_PAYMENTAMOUNT         = "PAYMENTAMOUNT";
	static final String VIEW_BATCHNUMBER		   = "BATCHNUMBER";
	static final String VIEW_DEPOSITAMOUNT         = "DEPOSITAMOUNT";
	static final String VIEW_ACQUIRERID            = "REFERENCENUMBER";
	static final String VIEW_PAYMENTSTATE          = "PAYMENTSTATE";

	static final String VIEW_ORDERTIMECREATED	   = "ORDERTIMECREATED";
	static final String VIEW_ORDERTIMEMODIFIED	   = "ORDERTIMEMODIFIED";
	static final String VIEW_ORDERAMOUNT           = "ORDERAMOUNT";
	static final String VIEW_CURRENCY			   = "CURRENCY";
	static final String VIEW_AMOUNTEXP10		   = "AMOUNTEXP10";
	static final String VIEW_PAYMENTTYPE		   = "PAYMENTTYPE";            
	static final String VIEW_ACCOUNTNUMBER		   = "ACCOUNTNUMBER";
	static final String VIEW_CARDHOLDERID          = "BRANDID";              
	static final String VIEW_ORDERSTATE            = "ORDERSTATE";               
	static final String VIEW_APPROVESALLOWED       = "APPROVESALLOWED";
	static final String VIEW_UNAPPROVEDAMOUNT 	   = "UNAPPROVEDAMOUNT";


	// Constants used by MPF when creating new XDM objects
	static final int APPROXIMATE_XDM_OBJECT_SIZE    = 325;
	static final int APPROXIMATE_XDM_KEY_SIZE	    = 85;
	static final String COL_APPROVALEXPIRY		   = "AUTHEXPIRY";
	static final String COL_APPROVETIME			   = "APPROVETIME";
	static final String COL_GROWTH3				   = "GROWTH3";
	static final String VIEW_APPROVALEXPIRY 	   = "AUTHEXPIRY";
	static final String VIEW_APPROVETIME 		   = "APPROVETIME";
	/**
	 * In the view, the payment's growth column is PAYMENTGROWTH3. PSServerPayment parses it as the
	 * approve time, a tab, then the approval expiry.
	 */
	static final String VIEW_GROWTH3			   = "PAYMENTGROWTH3";
}
/**************************************************** End of File ***********/
