package com.ibm.etill.framework.xdm;

import com.ibm.etill.framework.archive.ETillArchive;
import com.ibm.etill.framework.clientapi.XDMConstants;
import com.ibm.etill.framework.log.ETillFrameworkException;
import com.ibm.etill.framework.payapi.ETillAbortOperation;

import java.sql.ResultSet;
import java.util.Hashtable;

/**
 * Execute a PAYMENT.QUERY verb on the XDM client.
 */

public class PaymentQueryRequest
  extends TransactionQueryRequest
  implements PSServerPaymentConstants
{
  private static String Copyright()
  { return(" Licensed Materials - Property of Acme (c) Copyright Acme Corporation 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with Acme Corp."); }


  //
  // Command-specific member variables.
  //

  private String[] paymentNumbers = null;
  private String[] batchNumbers = null;
  private String[] referenceNumbers = null;
  private Boolean withOrders = null;
  private Integer minApproveAmount = null;
  private Integer maxApproveAmount = null;
  private Integer minDepositAmount = null;
  private Integer maxDepositAmount = null;


  //
  // Command-specific tag mapping.
  //

  private static Hashtable paymentSrcMapping = new Hashtable();

  /**
   * The payment tags are put in first, then initializeSrcMapping merges in the inherited
   * transaction tags, so the one table passed to the constructor holds both sets.
   */
  static
  {
    paymentSrcMapping.put("WITHORDERS", (new Short((short)145)));
    paymentSrcMapping.put("PAYMENTNUMBER", (new Short((short)112)));
    paymentSrcMapping.put("BATCHNUMBER", (new Short((short)114)));
    paymentSrcMapping.put("REFERENCENUMBER", (new Short((short)144)));
    paymentSrcMapping.put("MINAPPROVEAMOUNT", (new Short((short)156)));
    paymentSrcMapping.put("MAXAPPROVEAMOUNT", (new Short((short)157)));
    paymentSrcMapping.put("MINDEPOSITAMOUNT", (new Short((short)158)));
    paymentSrcMapping.put("MAXDEPOSITAMOUNT", (new Short((short)159)));

    TransactionQueryRequest.initializeSrcMapping(paymentSrcMapping);
  }


  //
  // Command-specific enumeration table.
  //

  private static Hashtable paymentStateTable;

  static
  {
    paymentStateTable = new Hashtable();
    // Each state name maps to its position in XDMConstants.paymentStates, so the third entry maps
    // to 2; reordering that array renumbers every state.
    for (int i = 0; i < XDMConstants.paymentStates.length; ++ i)
      paymentStateTable.put(XDMConstants.paymentStates[i], new Integer(i));
  }


  /**
   * Constructor - decode the XDM operation to be executed,
   * validate the parameters and establish the command-specific fields.
   * @param opname The operation to be performed.
   * @param opargs Operation parameters.
   */

  public PaymentQueryRequest(
    String opname,
    Hashtable opargs)
    throws ETillAbortOperation
  {
    // Both static tables are filled by now, because class initialization finishes before any
    // constructor runs.
    super(opname, opargs, paymentStateTable, paymentSrcMapping);
    
    //
    // Set the command-specific parameters.
    //

    paymentNumbers 	  = getNumericTokenListParameter("PAYMENTNUMBER");
    batchNumbers   	  = getNumericTokenListParameter("BATCHNUMBER");
    referenceNumbers 	  = getStringListParameter("REFERENCENUMBER");
    withOrders 		  = getBooleanParameter("WITHORDERS");
    minApproveAmount 	  = getIntegerParameter("MINAPPROVEAMOUNT");
    maxApproveAmount 	  = getIntegerParameter("MAXAPPROVEAMOUNT");
    minDepositAmount 	  = getIntegerParameter("MINDEPOSITAMOUNT");
    maxDepositAmount 	  = getIntegerParameter("MAXDEPOSITAMOUNT");

    // validate the lower and upper bounds of the select criteria
    validateAmounts("MINAPPROVEAMOUNT", minApproveAmount, "MAXAPPROVEAMOUNT", maxApproveAmount);
    validateAmounts("MINDEPOSITAMOUNT", minDepositAmount, "MAXDEPOSITAMOUNT", maxDepositAmount);

    // make sure that the with orders parameter and keys only flag are
    // not both set at the same time.
    validateWith();

    // perform the payment query now
    query();
  }

  /**
   * Make sure that the with orders parameter and keys only flag are
   * not both set at the same time.
   */
  private void validateWith() throws ETillAbortOperation
  {
    boolean with = getWithOrders();
    boolean keysOnly = getKeysOnly();

    // WITHORDERS and the keys-only flag cannot be combined, since keys-only output carries no
    // orders, so the request is aborted instead of silently dropping one of them.
    if (with && keysOnly)
    {
      throw new ETillAbortOperation((short)32,
	(short)141);
    }
  }

  /**
   * Constructor that takes an original request and creates another
   * payment query request for the execution of multiple round trips.
   */

  public PaymentQueryRequest(
      QueryRequest originalRequest)
      throws ETillAbortOperation
  {
    // This path never reads the payment-specific parameters, so all of those fields stay null and
    // getWithOrders returns false; the selection comes from the original request instead.
    super(originalRequest);
    query();
  }


  /**
   * Returns the value of the WITHORDERS parameter
   * @return boolean false if WITHORDERS false or not set, true otherwise
   */
  public boolean getWithOrders()
  {
  	// An absent WITHORDERS parameter counts as false.
  	return withOrders != null ? withOrders.booleanValue() : false;
  }

  /**
   * Return the payment numbers for this request.
   */

  protected String[] getPaymentNumbers()
  { return(paymentNumbers); }

  
  /**
   * Return the batch numbers for this request.
   */

  protected String[] getBatchNumbers()
  { return(batchNumbers); }

  
  /**
   * Return the reference numbers for this request.
   */

  protected String[] getReferenceNumbers()
  { return(referenceNumbers); }


  /**
   * Return the min approve amounts for this request.
   */

  private Integer getMinApproveAmount()
  { return minApproveAmount; }

  /**
   * Return the max approve amounts for this request.
   */

  private Integer getMaxApproveAmount()
  { return maxApproveAmount; }

  /**
   * Return the min deposit amounts for this request.
   */

  private Integer getMinDepositAmount()
  { return minDepositAmount; }

  /**
   * Return the max deposit amounts for this request.
   */

  private Integer getMaxDepositAmount()
  { return maxDepositAmount; }


  /**
   * Return the list of columns to be selected
   * @return the list of column names.
   */

  protected String selectStatement()
  { return("*"); }


  /**
   * Return the table name
   * The table name will either ETPAYMENTVIEW or ETBATCHPAYMENTVIEW, depending on whether
   * or not this request has been reused from a batch query to avoid multiple round trips.
   *
   * @return the table name
   */
  protected String tableName()
  {
    String tableName = null;
    
    //
    // If we are reusing from a batch query, then select from the batch payment view.
    // If we are reusing from an order query, then select from the ordinary payment view.
    // Otherwise, select from the ordinary payment view.
    //
    QueryRequest originalRequest = getOriginalRequest(); 
    // A request built from parameters is its own original; a reused one picks its view from the
    // kind of request it came from, and any other kind is rejected.
    if (originalRequest == this)
    {
      tableName = "ETPAYMENTVIEW";
    }
    else if (originalRequest instanceof BatchQueryRequest)
    {
      tableName = "ETBATCHPAYMENTVIEW";
    }
    else if (originalRequest instanceof OrderQueryRequest)
    {
      tableName = "ETPAYMENTVIEW";
    }
    else
    {
      // should never occur.
      throw new ETillFrameworkException();
    }
    // The view name is qualified with the database owner, so owner "ETILL" gives
    // "ETILL.ETPAYMENTVIEW"; a null owner becomes the text "null".
    return(new StringBuffer(
        String.valueOf(ETillArchive.geteTillDatabaseOwner()))
        .append(".")
        .append(tableName)
        .toString());
  }

  /**
   * Return the FROM clause of the SQL statement.
   * @return the FROM clause
   */
  protected String fromClause()
  { return(tableName()); }

  /**
   * Return the WHERE condition for this request
   * @return the WHERE condition.
   */

  public String whereCondition()
  {
    String 	result = null;
	
    // A reused request takes the whole WHERE condition of its original, so its own null criteria
    // never enter the SQL.
    QueryRequest originalRequest = getOriginalRequest(); 

    //
    // If the original request is simply this request, then select with the
    // criteria from this request.
    //
    if (originalRequest == this)
    {
      QueryCondition condition = new QueryCondition();
      condition.addTerm("MERCHANTNAME", getMerchantNumbers());
      condition.addTerm("ACCOUNTNUMBER", getMerchantAccounts());
      condition.addTerm("ORDERNUMBER", getOrderNumbers());
      condition.addTerm("PAYMENTNUMBER", getPaymentNumbers());
      condition.addTerm("PAYMENTSTATE", getStates());
  
      // When the previous round trip filled a whole page, the upper creation-time bound moves to
      // the creation time of the last row returned, which pages through results ordered by
      // PAYMENTTIMECREATED.
      condition.addTerm("PAYMENTTIMECREATED", getCreateBeginTime(), ">=");

      // if max page size is reached, we set the create time to create time of last returned obj
      if (objects != null && objects.size() == getMaxObjectsToReturn().intValue())
      {
        // select up to the very last element in the vector 
        PSServerPayment lastRow = (PSServerPayment)objects.lastElement();
        // The cast holds because processQueryResults fills objects with PSServerPayment rows, and
        // the bound is inclusive.
        condition.addTerm("PAYMENTTIMECREATED", lastRow.getTimeCreated(), "<=");
      }
      else
      	condition.addTerm("PAYMENTTIMECREATED", getCreateEndTime(), "<=");

      condition.addTerm("PAYMENTTIMEMODIFY", getModifyBeginTime(), ">=");
      condition.addTerm("PAYMENTTIMEMODIFY", getModifyEndTime(), "<=");

      // Approve bounds filter the PAYMENTAMOUNT column and deposit bounds filter DEPOSITAMOUNT;
      // every bound is inclusive.
      condition.addTerm("PAYMENTAMOUNT", getMinApproveAmount(), ">=");
      condition.addTerm("PAYMENTAMOUNT", getMaxApproveAmount(), "<=");
      condition.addTerm("DEPOSITAMOUNT", getMinDepositAmount(), ">=");
      condition.addTerm("DEPOSITAMOUNT", getMaxDepositAmount(), "<=");
      condition.addTerm("CURRENCY", getCurrency());
      condition.addTerm("BRANDID", getBrands());
      condition.addTerm("PAYMENTTYPE", getPaymentTypes());
      condition.addTerm("BATCHNUMBER", getBatchNumbers());
      condition.addTerm("REFERENCENUMBER", getReferenceNumbers());
      
	  result = condition.getCondition();
    }
    else
    {
      //
      // Otherwise reuse the condition of the original request.
      //
      result = originalRequest.whereCondition();
	}

    return(result);
  }

 
  /**
   * Return the ORDER BY clause for this request.
   * @return the ORDER BY clause.
   */

  protected String orderBy()
  { return("PAYMENTTIMECREATED"); }


  /**
   * Process the query results.
   */

  protected int processQueryResults(
    ResultSet resultSet)
    throws ETillAbortOperation
  {
    // Each round trip replaces objects with the new page, and the returned count is what
    // whereCondition compares with the maximum page size.
    objects = PSServerPayment.query(this, resultSet);
    return(objects.size());
  }
}
