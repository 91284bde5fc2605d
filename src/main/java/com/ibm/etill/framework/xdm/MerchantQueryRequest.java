package com.ibm.etill.framework.xdm;

import com.ibm.etill.framework.archive.ETillArchive;
import com.ibm.etill.framework.payapi.ETillAbortOperation;

import java.sql.ResultSet;
import java.util.Hashtable;

/**
 * Query over merchant configurations. Both constructors run query() at once, so a built instance
 * already holds its results.
 */
public class MerchantQueryRequest extends QueryRequest
                                  implements PSServerMerchantConstants {

  static final private String COPYRIGHT =
  " Licensed Materials - Property of Example Vendor " +
      "(c) Copyright Example Vendor Inc. 1997, 2001.  All Rights Reserved. " +
      "  US Government Users Restricted Rights - Use, duplication or " +
      " disclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc.";

  /**
   * The merchant numbers selected by the user.
   */
  private String[] merchantNumbers = null;

  //
  // parametersKeywords initialization
  //

  private static Hashtable merchantSrcMapping = new Hashtable();

  static {
    // MERCHANTNUMBER is the only merchant-specific keyword. The rest come from the base mapping.
    merchantSrcMapping.put("MERCHANTNUMBER", new Short((short) 110));

    QueryRequest.initializeSrcMapping(merchantSrcMapping);
  }

  /**
   * Constructor
   *
   * @param command  Command buffer as received from client.
   * @param parametersKeywords  The query parameters keyed by keyword.
   */
  public MerchantQueryRequest(String command,
                              Hashtable parametersKeywords) throws ETillAbortOperation {
    // merchantSrcMapping is passed here, so it must already be filled by the static block.
    super(command, parametersKeywords, merchantSrcMapping);

    merchantNumbers = getNumericTokenListParameter("MERCHANTNUMBER");

    // query() runs after merchantNumbers is set, since whereCondition reads it.
    query();
  }

  /**
   * Get the merchant numbers selected by the user as an array of Strings.
   *
   * @return An array with the merchant numbers selected.
   */
  public String[] getMerchantNumbers() {
    return merchantNumbers;
  }

  /**
   * Constructor
   *
   * This constructor is used when a QueryRequest object is created implicitly
   * to get information about all Merchants.
   *
   */
  public MerchantQueryRequest() throws ETillAbortOperation {
    // No keywords are parsed on this path, so merchantNumbers stays null when query() builds its
    // condition.
    super(0);
    query();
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
   * @return The name of the table and owner to query against.
   */
  protected String tableName() {
    // For example, owner "OWN" gives "OWN.ETMERCHANTCFG". A null owner becomes "null".
    return new StringBuffer(String.valueOf(ETillArchive.geteTillDatabaseOwner())).
                append(".").append("ETMERCHANTCFG").toString();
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
   * Construct the WHERE condition for this request.
   *
   * @return The WHERE condition for this request.
   */
  public String whereCondition() {
    QueryRequest.QueryCondition cond = new QueryRequest.QueryCondition();
    cond.addTerm("MERCHANTNUMBER", getMerchantNumbers());
    return cond.getCondition();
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
    objects = PSServerMerchant.query(this, rs);
    return objects.size();
  }

}
