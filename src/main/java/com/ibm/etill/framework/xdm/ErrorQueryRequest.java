/*
 * Represents a query request that parses its command and keywords against only the common keyword
 * mappings but defines no query at all. Every SQL-building hook and the result handler throw
 * ETillFrameworkException, and so does getApproximateXDMSize.
 */
package com.ibm.etill.framework.xdm;

import com.ibm.etill.framework.log.ETillFrameworkException;
import com.ibm.etill.framework.payapi.ETillAbortOperation;

import java.sql.ResultSet;
import java.util.Hashtable;

public class ErrorQueryRequest extends QueryRequest {

  static final private String COPYRIGHT =
  " Licensed Materials - Property of Example Vendor " +
      "(c) Copyright Example Vendor Inc. 1997, 2001.  All Rights Reserved. " +
      "  US Government Users Restricted Rights - Use, duplication or " +
      " disclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc.";

  /**
   * Filled once in the static block with only the mappings that QueryRequest.initializeSrcMapping
   * adds; this class registers no keywords of its own.
   */
  private static Hashtable srcMapping = new Hashtable();

  static {
    initializeSrcMapping(srcMapping);
  }

  /**
   * Constructor
   *
   * @throws ETillAbortOperation
   */
  public ErrorQueryRequest(String command, Hashtable keywords)
                                          throws ETillAbortOperation {
    // This constructor itself makes no query() call, unlike CreditQueryRequest or
    // MerchantQueryRequest, so building the object does not run the throwing hooks from here.
    super(command, keywords, srcMapping);
  }

  /**
   * Select statement is not defined.
   */
  protected String selectStatement() {
    throw new ETillFrameworkException();
  }

  /**
   * Table is not specified.
   */
  protected String tableName() {
    throw new ETillFrameworkException();
  }

  /**
   * From clause is not specified.
   */
  protected String fromClause() {
    throw new ETillFrameworkException();
  }

  /**
   * Where condition is not specified.
   */
  public String whereCondition() {
    throw new ETillFrameworkException();
  }

  /**
   * Unrecoverable error.
   */
  protected int processQueryResults(ResultSet rs) throws ETillAbortOperation {
    throw new ETillFrameworkException();
  }

  /**
   * Unrecoverable error.
   */
  public int getApproximateXDMSize() {
    // Throws as well, so no size estimate exists for this request type.
    throw new ETillFrameworkException();
  }

}
