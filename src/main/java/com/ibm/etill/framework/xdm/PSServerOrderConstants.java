/*
 * Holds, as string constants, the names of the order table, the order view and their columns, plus
 * two fixed size estimates. A class gets these names unqualified by implementing the interface.
 * The table and the view hold much of the same data, but several columns are named differently in
 * each. Code that builds or writes the table must use the COL_ names, and code that reads rows
 * from the view must use the VIEW_ names.
 */
package com.ibm.etill.framework.xdm;

/****************************************************************************/
public interface PSServerOrderConstants
{
	// Constants used by SQL when creating the ETOrder table
	static final String ORDER							= "ETORDER";
	/**
	 * Each value must match the column name exactly as the database spells it; the constant name
	 * is only the Java handle for it.
	 */
	static final String COL_MERCHANTNAME				= "MERCHANTNAME";
	static final String COL_ORDERNUMBER 				= "ORDERNUMBER";
	static final String COL_TIMESTAMPCREATED 			= "TIMECREATED";
	static final String COL_TIMESTAMPMODIFIED 			= "TIMEMODIFIED";
	static final String COL_AMOUNTVALUE                 = "AMOUNT";
	static final String COL_AMOUNTEXP10					= "AMOUNTEXP10";
	static final String COL_CURRENCY                    = "CURRENCY";
	static final String COL_PAYMENTTYPE                 = "PAYMENTTYPE";
	static final String COL_ACCOUNTNUMBER				= "ACCOUNTNUMBER"; 
	static final String COL_BATCHREQUIRED				= "BATCHREQUIRED"; 
	/**
	 * Six columns have the generic names INTERNAL1 to INTERNAL6 in the table. Only the constant
	 * names say which value each one holds, so someone reading raw rows sees just the generic
	 * names.
	 */
	static final String COL_APPROVEFLAG					= "INTERNAL1";
	static final String COL_INITIALPAYMENT				= "INTERNAL2"; 
	static final String COL_PAYMENTAMOUNT				= "INTERNAL3"; 
	static final String COL_DEPOSITFLAG					= "INTERNAL4"; 
	static final String COL_SPLITSALLOWED				= "INTERNAL5"; 
	static final String COL_BATCHID						= "INTERNAL6"; 
	/**
	 * The order table's batch number column is INITBATCHNUM. The payment table uses BATCHNUMBER,
	 * so the two constants cannot be swapped.
	 */
	static final String COL_BATCHNUMBER					= "INITBATCHNUM"; 
	/**
	 * The cardholder ID is kept in the BRANDID column, and the view uses the same name.
	 */
	static final String COL_CARDHOLDERID                = "BRANDID";
	static final String COL_CURRENTSTATE                = "CURRENTSTATE";
	static final String COL_ORDERDESCRIPTION			= "ORDERDESCRIPTION";
	static final String COL_CTYPECHARSET				= "CTYPECHARSET";
	static final String COL_ORDERURL					= "ORDERURL";
	static final String COL_SUCCESSURL					= "SUCCESSURL";
	static final String COL_CANCELURL					= "CANCELURL";
	static final String COL_FAILUREURL					= "FAILUREURL";
	static final String COL_SERVICEURL					= "SERVICEURL";
	static final String COL_ORIGIN						= "ORIGIN";
	static final String COL_APPROVESALLOWED				= "APPROVESALLOWED";
	static final String COL_UNAPPROVEDAMOUNT			= "UNAPPROVEDAMOUNT";
	static final String COL_PAYREQPERSISTFDSKEY			= "PRPERSISTFDSKEY";
	static final String COL_TRANSACTIONID				= "TRANSACTIONID";
	static final String COL_ORDERDATA1					= "ORDERDATA1";
	static final String COL_ORDERDATA2					= "ORDERDATA2";
	static final String COL_ORDERDATA3					= "ORDERDATA3";
	static final String COL_ORDERDATA4					= "ORDERDATA4";
	static final String COL_ORDERDATA5					= "ORDERDATA5";

	// Constants used by SQL when creating the ETOrderView table
	static final String ORDERVIEW                       = "ETORDERVIEW31";
	/**
	 * The view renames some table columns. The created and modified times gain an ORDER prefix,
	 * AMOUNT becomes ORDERAMOUNT and CURRENTSTATE becomes ORDERSTATE. The view has no columns for
	 * the six INTERNAL values, INITBATCHNUM or PRPERSISTFDSKEY, so those can only be read from the
	 * table.
	 */
	static final String VIEW_MERCHANTNAME               = "MERCHANTNAME";
	static final String VIEW_ORDERNUMBER                = "ORDERNUMBER";
	static final String VIEW_ORDERTIMECREATED           = "ORDERTIMECREATED";
	static final String VIEW_ORDERTIMEMODIFIED          = "ORDERTIMEMODIFIED";
	static final String VIEW_ORDERAMOUNT                = "ORDERAMOUNT";
	static final String VIEW_AMOUNTEXP10				= "AMOUNTEXP10";
	static final String VIEW_CURRENCY                   = "CURRENCY";
	static final String VIEW_ACCOUNTNUMBER				= "ACCOUNTNUMBER";
	static final String VIEW_PAYMENTTYPE                = "PAYMENTTYPE";
	static final String VIEW_BATCHREQUIRED				= "BATCHREQUIRED";
	static final String VIEW_CARDHOLDERID				= "BRANDID";
	static final String VIEW_ORDERSTATE                 = "ORDERSTATE";
	static final String VIEW_ORDERDESCRIPTION			= "ORDERDESCRIPTION";
	static final String VIEW_CTYPECHARSET				= "CTYPECHARSET";
	static final String VIEW_ORDERURL					= "ORDERURL";
	static final String VIEW_SUCCESSURL					= "SUCCESSURL";
	static final String VIEW_CANCELURL					= "CANCELURL";
	static final String VIEW_FAILUREURL					= "FAILUREURL";
	static final String VIEW_SERVICEURL					= "SERVICEURL";
	static final String VIEW_ORIGIN						= "ORIGIN";
	static final String VIEW_APPROVESALLOWED			= "APPROVESALLOWED";
	static final String VIEW_UNAPPROVEDAMOUNT			= "UNAPPROVEDAMOUNT"; 
	static final String VIEW_TRANSACTIONID				= "TRANSACTIONID"; 
	static final String VIEW_ORDERDATA1					= "ORDERDATA1"; 
	static final String VIEW_ORDERDATA2					= "ORDERDATA2"; 
	static final String VIEW_ORDERDATA3					= "ORDERDATA3"; 
	static final String VIEW_ORDERDATA4					= "ORDERDATA4"; 
	static final String VIEW_ORDERDATA5					= "ORDERDATA5"; 
	

	// Constants used by MPF when creating new XDM objects
	static final int APPROXIMATE_XDM_OBJECT_SIZE    = 385;
	static final int APPROXIMATE_XDM_KEY_SIZE	    = 62;
}
/**************************************************** End of File ***********/
