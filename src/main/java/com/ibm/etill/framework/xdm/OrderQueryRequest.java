package com.ibm.etill.framework.xdm;

import com.ibm.etill.framework.ETill;
import com.ibm.etill.framework.archive.ETillArchive;
import com.ibm.etill.framework.clientapi.XDMConstants;
import com.ibm.etill.framework.log.ETillFrameworkException;
import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.framework.platform.PlatformCode;

import java.sql.ResultSet;
import java.text.StringCharacterIterator;
import java.util.Hashtable;

/**
 * Order query. With a request from the first constructor it selects from the order view directly.
 * With a request built from another query, it selects the orders that the original query's
 * payments or credits belong to.
 */
public class OrderQueryRequest extends TransactionQueryRequest implements PSServerOrderConstants {
	private static String Copyright() {
		return " Licensed Materials - Property of Northwind Systems (c) Copyright Northwind Systems 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with Northwind Systems.";
	}

	private Boolean withPayments;
	private Boolean withCredits;

	private Integer minAmount = null;
	private Integer maxAmount = null;
	private Integer minUnapprovedAmount = null;
	private Integer maxUnapprovedAmount = null;
	private Boolean approvesAllowed;
	private String transactionID = null;
	private String orderData1 = null;

	/**
	 * Keys are the parameter names the constructor reads. The short values go unchanged to
	 * TransactionQueryRequest.initializeSrcMapping together with the order-specific keys.
	 */
	private static Hashtable orderSrcMapping = new Hashtable();
	static {
		orderSrcMapping.put("WITHPAYMENTS", new Short((short) 154));
		orderSrcMapping.put("WITHCREDITS", new Short((short) 135));
		orderSrcMapping.put("MINAMOUNT", new Short((short) 138));
		orderSrcMapping.put("MAXAMOUNT", new Short((short) 139));
		orderSrcMapping.put("MINUNAPPROVEDAMOUNT", new Short((short) 166));
		orderSrcMapping.put("MAXUNAPPROVEDAMOUNT", new Short((short) 167));
		orderSrcMapping.put("APPROVESALLOWED", new Short((short) 168));
		orderSrcMapping.put("TRANSACTIONID",new Short((short) 643));
		orderSrcMapping.put("ORDERDATA1",new Short((short) 644));
		TransactionQueryRequest.initializeSrcMapping(orderSrcMapping);
	}
	/**
	 * Maps the string representation of each order state to its
	 * index in the XDMConstants.orderStates array.
	 */
	private static Hashtable orderStateTable;
	static {
		// If XDMConstants.orderStates held a duplicate name, Hashtable.put would keep the later
		// index for it.
		orderStateTable = new Hashtable();
		for (int i = 0; i < XDMConstants.orderStates.length; i++)
			orderStateTable.put(XDMConstants.orderStates[i], new Integer(i));
	}
	
	/**
	 * Construct a new OrderQueryRequest object, and set up objects for a query
	 * issuance on this object.
	 * @param command java.lang.String
	 * This is the command issued for the query.
	 * @param parameters java.util.Hashtable
	 * This is the Hashtable containing the parameters on the query.
	 */
	public OrderQueryRequest(
		String command,
		Hashtable parameters)
		throws ETillAbortOperation {
		// query() must stay last. whereCondition() reads the fields assigned below, so querying
		// any earlier would drop those filters.
		super(command, parameters, orderStateTable, orderSrcMapping);

		// pull out all parameters that apply to orders. These are used in the
		// WHERE condition when the query is issued.
		withPayments = getBooleanParameter("WITHPAYMENTS");
		withCredits = getBooleanParameter("WITHCREDITS");
		minAmount = getIntegerParameter("MINAMOUNT");
		maxAmount = getIntegerParameter("MAXAMOUNT");
		minUnapprovedAmount = getIntegerParameter("MINUNAPPROVEDAMOUNT");
		maxUnapprovedAmount = getIntegerParameter("MAXUNAPPROVEDAMOUNT");
		approvesAllowed = getBooleanParameter("APPROVESALLOWED");
		transactionID = getStringParameter("TRANSACTIONID");
		orderData1 = getStringParameter("ORDERDATA1");

		// additionally, check that min is less than max on amounts
		validateAmounts("MINAMOUNT", minAmount, "MAXAMOUNT", maxAmount);
		// Each pair is checked on its own, so an unapproved range can be given without an
		// order-amount range.
		validateAmounts("MINUNAPPROVEDAMOUNT", minUnapprovedAmount, "MAXUNAPPROVEDAMOUNT", maxUnapprovedAmount);
		
		// check that the combination of keysOnly and "with" parameters isn't used
		validateWith();
		
		// let superclass do the work.
		query();
	}
	/**
	 * The keys-only response ignores the with-flags (OrderQueryResponse builds a key collection
	 * without them), so asking for both is rejected rather than silently ignored.
	 */
	private void validateWith() throws ETillAbortOperation {
		// KeysOnly cannot apply to WITHPAYMENTS/WITHCREDITS
		boolean withTransactions = this.getWithPayments() || this.getWithCredits();
		boolean keysOnly = this.getKeysOnly();
		
		if (withTransactions && keysOnly)
			throw new ETillAbortOperation(
				(short) 32,
				(short) 141);
	}

	/**
	 * Construct an order query for the orders belonging to the
	 * results of another query.
	 * @param originalRequest The query whose results the orders belong to
	 */
	public OrderQueryRequest(QueryRequest originalRequest)
	throws ETillAbortOperation {
		// No parameters are read here, so every order filter stays null and both with-flags read
		// as false. Filtering comes only from the original request's condition inside
		// fromClause().
		super(originalRequest);
		query();
	}
	
	/**
	 * Null means the parameter was absent, so payments are not included.
	 */
	public boolean getWithPayments() {
		// a missing value means 'false'
		return (withPayments != null) ? withPayments.booleanValue(): false;
	}
		
	public boolean getWithCredits() {
		// a missing value means 'false'
		return (withCredits != null) ? withCredits.booleanValue(): false;
	}

	private Integer getMinAmount() {
		return minAmount;
	}
	private Integer getMaxAmount() {
		return maxAmount;
	}
	private Integer getMinUnapprovedAmount() {
		return minUnapprovedAmount;
	}
	private Integer getMaxUnapprovedAmount() {
		return maxUnapprovedAmount;
	}
	private Boolean getApprovesAllowed() {
		return approvesAllowed;
	}
	private String getTransactionID(){return transactionID;}
	private String getOrderData1(){return orderData1;}
	
	/**
	 * A cloned query joins the derived table M in fromClause(), so "*" would also return M's two
	 * columns. The platform supplies the order view's own column list instead.
	 */
	protected String selectStatement()
	{
		String result = null;
		
		if (getOriginalRequest() != this)
			result = PlatformCode.getMyPlatform().getOrderViewColumns();
		else
			result = "*";

		return result;
	}
	/**
	 * Get the name of the table to select from.
	 * If this query is a cloned request, return
	 * the name of the view of the original request's objects.
	 */
	protected String tableName()
	{
		String tableName = null;
		// For a clone this names the original request's view, which fromClause() uses in its
		// subquery. The name is qualified with the database owner, e.g. owner "ET" gives
		// "ET.ETPAYMENTVIEW". Any original type other than payment or credit throws.
		QueryRequest originalRequest = getOriginalRequest();
		
		if (originalRequest == this)
			tableName = "ETORDERVIEW31";
		else {
			if (originalRequest instanceof PaymentQueryRequest)
				tableName = "ETPAYMENTVIEW";
			else if (originalRequest instanceof CreditQueryRequest)
				tableName = "ETCREDITVIEW";
			else throw new ETillFrameworkException();
		}
		return (new StringBuffer(String.valueOf(ETillArchive.geteTillDatabaseOwner())).append(".").append(tableName)).toString();		
	}
	/**
	 * Get the FROM clause of the SQL statement for the order query.
	 * If this query is a cloned request, select the distinct orders
	 * matching the original request and join them with the order view.
	 */
	protected String fromClause()
	{
		QueryRequest originalRequest = getOriginalRequest(); 
		// Example for a payment original with owner "ET": "(SELECT DISTINCT
		// MERCHANTNAME,ORDERNUMBER FROM ET.ETPAYMENTVIEW WHERE c) M, ET.ETORDERVIEW31 WHERE
		// M.MERCHANTNAME = ET.ETORDERVIEW31.MERCHANTNAME AND M.ORDERNUMBER =
		// ET.ETORDERVIEW31.ORDERNUMBER". DISTINCT makes an order with several payments appear
		// once.
		if (originalRequest != this) {
			String etOrderView = 
				new StringBuffer(String.valueOf(ETillArchive.geteTillDatabaseOwner())).append(".").append("ETORDERVIEW31").toString();
			// An original without a condition adds no WHERE, so every row of that view takes part.
			String where = ((originalRequest.whereCondition()) != null) ? new StringBuffer(" WHERE ").append(originalRequest.whereCondition()).toString(): "";
			String distinctOrders =
				new StringBuffer("(SELECT DISTINCT ").append("MERCHANTNAME").append(",").append("ORDERNUMBER").append(" FROM ").append(tableName()).append(where).append(") M").toString();
			String joinClause =
				new StringBuffer("M.").append("MERCHANTNAME").append(" = ").append(etOrderView).append(".").append("MERCHANTNAME").append(" AND ").append("M.").append("ORDERNUMBER").append(" = ").append(etOrderView).append(".").append("ORDERNUMBER").toString(); 
			String result = new StringBuffer(distinctOrders).append(", ").append(etOrderView).append(" WHERE ").append(joinClause).toString();
			return result;
		}
		else
			return tableName();
	}	
	/**
	 * Get the WHERE condition for this query.
	 */
	public String whereCondition()
	{
		String result = null;
		// A clone returns null here. Its join condition is already inside fromClause().
		if (getOriginalRequest() == this) {
			QueryRequest.QueryCondition condition = new QueryRequest.QueryCondition();
			
			condition.addTerm("MERCHANTNAME", getMerchantNumbers());
			condition.addTerm(PSServerAccount.COL_ACCOUNTNUMBER, getMerchantAccounts());
			condition.addTerm("ORDERNUMBER", getOrderNumbers());
			condition.addTerm("ORDERSTATE", getStates());
			condition.addTerm("ORDERTIMECREATED", getCreateBeginTime(), ">=");
			// objects is null before the first run. Once a run has returned exactly
			// getMaxObjectsToReturn() orders, the upper create-time bound becomes the last order's
			// creation time instead of getCreateEndTime(). "<=" keeps orders created at that same
			// instant.
			if(objects != null && objects.size() == getMaxObjectsToReturn().intValue()) {
			    PSServerOrder lastOrder = (PSServerOrder) objects.lastElement();
				condition.addTerm("ORDERTIMECREATED", lastOrder.getTimeCreated(), "<=");
			}
			else {
			    condition.addTerm("ORDERTIMECREATED", getCreateEndTime(), "<=");
			}
			condition.addTerm("ORDERTIMEMODIFIED", getModifyBeginTime(), ">=");
			condition.addTerm("ORDERTIMEMODIFIED", getModifyEndTime(), "<=");
			condition.addTerm("ORDERAMOUNT", getMinAmount(), ">=");
			condition.addTerm("ORDERAMOUNT", getMaxAmount(), "<=");
			condition.addTerm("UNAPPROVEDAMOUNT", getMinUnapprovedAmount(), ">=");
			condition.addTerm("UNAPPROVEDAMOUNT", getMaxUnapprovedAmount(), "<=");
			condition.addTerm("APPROVESALLOWED", getApprovesAllowed());
			condition.addTerm("CURRENCY", getCurrency());
			condition.addTerm("BRANDID", getBrands());
			// With no payment types requested, the query is limited to the loadable cassettes, so
			// orders of other payment types are not returned. Each entry must be a String or the
			// cast throws.
			if (getPaymentTypes().length == 0) {
				Object[] installedCassettesList = new Object[ETill.loadableCassettes.size()];
				for (int i=0; i<ETill.loadableCassettes.size(); i++) {
					installedCassettesList[i] = (String)ETill.loadableCassettes.get(i);
				}
				condition.addTerm("PAYMENTTYPE", installedCassettesList);
			} else {
				condition.addTerm("PAYMENTTYPE", getPaymentTypes());
			}
			// Values are placed in SQL text, so quotes are doubled first, e.g. O'Neil becomes
			// O''Neil.
			condition.addTerm("TRANSACTIONID", fixupSQLString(getTransactionID()));
			condition.addTerm("ORDERDATA1", fixupSQLString(getOrderData1()));

			result = condition.getCondition();
		}
		return result;
	}

	protected String fixupSQLString(String originalString) {
		if (originalString == null)
			return originalString;

		// Twice the length covers the worst case of a string made only of quotes. Null is returned
		// unchanged.
		StringBuffer sb = new StringBuffer(originalString.length() * 2);
		StringCharacterIterator sci = new StringCharacterIterator(originalString);
		char ch = sci.first();
		while(ch != StringCharacterIterator.DONE) {
			sb.append(ch);
			if (ch == '\'')
				sb.append('\'');
			ch = sci.next();
		}
		return sb.toString();
	}

	/**
	 * Get the ORDER BY clause for this query.
	 */
	protected String orderBy()
	{
		// whereCondition() takes its paging bound from the last order returned, so it depends on
		// results coming back in creation-time order.
		return "ORDERTIMECREATED";
	}
	/**
	 * Build the order objects from the query results.
	 */
	protected int processQueryResults(java.sql.ResultSet resultSet) throws ETillAbortOperation {
		// Each run replaces objects, which whereCondition() then reads for the next page bound.
		objects = PSServerOrder.query(this, resultSet);
		return objects.size();
	}
}
