package com.ibm.etill.framework.xdm;

import com.ibm.etill.framework.archive.ETillArchive;
import com.ibm.etill.framework.clientapi.XDMConstants;
import com.ibm.etill.framework.log.ETillFrameworkException;
import com.ibm.etill.framework.payapi.ETillAbortOperation;

import java.sql.ResultSet;
import java.util.Hashtable;

/**
 * Query over credits. The keyword constructor parses and checks every parameter and then runs
 * query() at once, so a built instance already holds its results.
 */
public class CreditQueryRequest extends TransactionQueryRequest
                                  implements PSServerCreditConstants {

  static private String Copyright() {
    return
      " Licensed Materials - Property of Example Vendor " +
      "(c) Copyright Example Vendor Inc. 1997, 2001.  All Rights Reserved. " +
      "  US Government Users Restricted Rights - Use, duplication or " +
      " disclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc.";
  }

  /**
   * The credit numbers selected by the user.
   */
  private String[] creditNumbers = null;

  /**
   * The batch numbers selected by the user.
   */
  private String[] batchNumbers = null;

  /**
   * The reference numbers selected by the user.
   */
  private String[] referenceNumbers = null;

  /**
   * The 'withOrders' request.
   */
  private Boolean withOrders = null;

  /**
   * The minimum credit amount selected by the user.
   */
  private Integer minAmount = null;

  /**
   * The maximum credit amount selected by the user.
   */
  private Integer maxAmount = null;

  //
  // parametersKeywords initialization
  //

  private static Hashtable creditSrcMapping = new Hashtable();
  /**
   * Maps each credit state name to its index in XDMConstants.creditStates. For example, the third
   * name in that array maps to Integer 2.
   */
  private static Hashtable creditStateTable;

  static {

    creditSrcMapping.put("WITHORDERS", new Short((short) 145));
    creditSrcMapping.put("CREDITNUMBER", new Short((short) 113));
    creditSrcMapping.put("BATCHNUMBER", new Short((short) 114));
    creditSrcMapping.put("REFERENCENUMBER", new Short((short) 144));
    creditSrcMapping.put("MINAMOUNT", new Short((short) 138));
    creditSrcMapping.put("MAXAMOUNT", new Short((short) 139));

    TransactionQueryRequest.initializeSrcMapping(creditSrcMapping);

    // Both tables are filled in the static block because the constructor passes them to super, and
    // a super call must come before any instance code runs.
    creditStateTable = new Hashtable();
    for (int i=0; i<XDMConstants.creditStates.length; i++)
      creditStateTable.put(XDMConstants.creditStates[i], new Integer(i));
  }

  /**
   * Constructor
   *
   * @param command  Command buffer as received from client.
   * @param parametersKeywords  The query parameters keyed by keyword.
   */
  public CreditQueryRequest(String command,
                            Hashtable parametersKeywords) throws ETillAbortOperation {
    super(command, parametersKeywords, creditStateTable, creditSrcMapping);

    creditNumbers = getNumericTokenListParameter("CREDITNUMBER");
    batchNumbers = getNumericTokenListParameter("BATCHNUMBER");
    referenceNumbers = getStringListParameter("REFERENCENUMBER");
    withOrders = getBooleanParameter("WITHORDERS");
    minAmount = getIntegerParameter("MINAMOUNT");
    maxAmount = getIntegerParameter("MAXAMOUNT");
    // Both amounts are read before this call because the check takes them as a pair.
    validateAmounts("MINAMOUNT", minAmount, "MAXAMOUNT", maxAmount);
    // This must run after withOrders is set, since validateWith reads it through getWithOrders.
    validateWith();
    // query() runs last, so every filter field is set before the condition is built from it.
    query();
  }

  /**
   * Rejects a request that sets both withOrders and keysOnly. Either flag alone, or neither,
   * passes.
   */
  private void validateWith() throws ETillAbortOperation {
    boolean withOrders = getWithOrders();
    boolean keysOnly = getKeysOnly();

    // 'withOrders' and 'keysOnly' cannot be requested together
    if (withOrders && keysOnly)
      throw new ETillAbortOperation((short) 32, (short) 141);
  }

  /**
   * Constructor
   *
   * This constructor is used when a QueryRequest object is already available.
   * Usually, the already existing object is a QueryRequest object to
   * unspecific object types (e.g., Orders, Credits, etc.)
   *
   */
  public CreditQueryRequest(QueryRequest originalRequest)  throws ETillAbortOperation {
     // No keywords are parsed on this path, so creditNumbers, batchNumbers, referenceNumbers and
     // the amounts stay null, and getWithOrders returns false.
     super(originalRequest);
     query();
  }

  /**
   * Get information about the type of objects to return.
   *
   * @return <code>true</code> if 'withOrders' flag was set.
   */
  public boolean getWithOrders() {
    // A missing WITHORDERS parameter counts as false.
    return (withOrders != null) ? withOrders.booleanValue() : false;
  }

  /**
   * Get the credit numbers selected by the user as an array of Strings.
   *
   * @return An array with the credit numbers selected.
   */
  protected String[] getCreditNumbers() {
    return creditNumbers;
  }

  /**
   * Get the batch numbers selected by the user as an array of Strings.
   *
   * @return An array with the batch numbers selected.
   */
  protected String[] getBatchNumbers() {
    return batchNumbers;
  }

  /**
   * Get the reference numbers selected by the user as an array of Strings.
   *
   * @return An array with the reference numbers selected.
   */
  protected String[] getReferenceNumbers() {
    return referenceNumbers;
  }

  /**
   * Get the minimum credit amount selected by the user.
   *
   * @return The minimum credit amount specified.
   */
  private Integer getMinAmount() {
    return minAmount;
  }

  /**
   * Get the maximum credit amount selected by the user.
   *
   * @return The maximum credit amount specified.
   */
  private Integer getMaxAmount() {
    return maxAmount;
  }

  //---------------------------------------------------------------------
  // HELPER METHODS USED ONLY BY query() METHOD inherited from QueryRequest
  //---------------------------------------------------------------------

  /**
   * Specify which table and columns to select from the table.
   *
   * Always returns all columns.
   *
   * @return The columns to retrieve from the table in this query/request.
   */
  protected String selectStatement() {
    return "*";
  }

  /**
   * Return the table to query against.
   *
   * Depending on the original request type during construction, this method
   * will decided which external view to query.
   *
   * @return The name of the table and owner to query against.
   */
  protected String tableName() {
    String tableName = null;
    QueryRequest originalRequest = getOriginalRequest();

    // originalRequest is this only for a request built from keywords. A batch-derived request
    // reads the batch credit view, and an order-derived one reads the same view as a direct
    // request. Any other origin throws ETillFrameworkException.
    if ( originalRequest == this ) {
      tableName = "ETCREDITVIEW";
    } else if ( originalRequest instanceof BatchQueryRequest ) {
      tableName = "ETBATCHCREDITVIEW";
    } else if ( originalRequest instanceof OrderQueryRequest ) {
      tableName = "ETCREDITVIEW";
    } else {
      // exception
      throw new ETillFrameworkException();
    }
    // Qualifies the view with the database owner. For example, owner "OWN" gives
    // "OWN.ETCREDITVIEW". String.valueOf turns a null owner into "null".
    return new StringBuffer(String.valueOf(ETillArchive.geteTillDatabaseOwner())).
                   append(".").append(tableName).toString();
  }

  /**
   * Return the portion of the SQL string specifying the FROM clause and
   * the table to query against.
   *
   * @return The table and other objects to construct the query.
   */
  protected String fromClause() {
    return tableName();
  }

  /**
   * Return the WHERE condition for this request.
   *
   * When this request was created from another request (for instance an
   * OrderQueryRequest or a BatchQueryRequest), the condition of that
   * original request is used.
   *
   * @return The WHERE condition for this request.
   */
  public String whereCondition() {
    String result;
    QueryRequest originalRequest = getOriginalRequest();

    // A derived request reuses the original request's condition unchanged, so none of this
    // request's own filters apply to it.
    if ( originalRequest == this ) {
      QueryRequest.QueryCondition cond = new QueryRequest.QueryCondition();
      cond.addTerm("MERCHANTNAME", getMerchantNumbers());
      cond.addTerm("ACCOUNTNUMBER", getMerchantAccounts());
      cond.addTerm("ORDERNUMBER", getOrderNumbers());
      cond.addTerm("CREDITNUMBER", getCreditNumbers());
      cond.addTerm("CREDITSTATE", getStates());
      cond.addTerm("CREDITTIMECREATED", getCreateBeginTime(), ">=");
      // Here we check whether to reset the time of the outter boundary
      // in case we need to retrieve more objects than the max requested
      // by the client.
      if ((this.objects != null) && 
          (this.objects.size() == getMaxObjectsToReturn().intValue())) {
        PSServerCredit lastCredit = (PSServerCredit)this.objects.lastElement();
        cond.addTerm("CREDITTIMECREATED", lastCredit.getTimeCreated(), "<=");
      } else {
        cond.addTerm("CREDITTIMECREATED", getCreateEndTime(), "<=");
      }
      cond.addTerm("CREDITTIMEMODIFIED", getModifyBeginTime(), ">=");
      cond.addTerm("CREDITTIMEMODIFIED", getModifyEndTime(), "<=");
      // MINAMOUNT and MAXAMOUNT form an inclusive range on CREDITAMOUNT.
      cond.addTerm("CREDITAMOUNT", getMinAmount(), ">=");
      cond.addTerm("CREDITAMOUNT", getMaxAmount(), "<=");
      cond.addTerm("CURRENCY", getCurrency());
      cond.addTerm("BRANDID", getBrands());
      cond.addTerm("PAYMENTTYPE", getPaymentTypes());
      cond.addTerm("BATCHNUMBER", getBatchNumbers());
      cond.addTerm("REFERENCENUMBER", getReferenceNumbers());
      result = cond.getCondition();
    } else {
      result = originalRequest.whereCondition();
    }
    return result;
  }

  /**
   * Get the 'order by' part of this SQL statement.
   *
   * @return The 'order by' part of this statement.
   */
  protected String orderBy() {
    // Results are ordered by creation time, so the last element used in whereCondition carries the
    // latest creation time in the batch.
    return "CREDITTIMECREATED";
  }

  /**
   * Process the collection of objects contained in the result set by
   * creating the collection of objects requested.
   * 
   * @param rs The ResultSet from the query.
   * 
   * @return The number of objects received.
   */
  protected int processQueryResults(ResultSet rs)
                                          throws ETillAbortOperation {
    // Replaces any earlier objects with this result. The count returned is the size of the new
    // vector.
    objects = PSServerCredit.query(this, rs);
    return objects.size();
  }

}
