package com.ibm.etill.framework.xdm;

import com.ibm.etill.framework.archive.ETillArchive;
import com.ibm.etill.framework.payapi.ETillAbortOperation;

import java.sql.ResultSet;
import java.util.Hashtable;

/**
 * Execute a PAYMENTSYSTEM.QUERY verb on the XDM client.
 */

public class PaymentSystemQueryRequest
  extends QueryRequest
  implements PSServerPaymentSystemConstants
{
  private static final String COPYRIGHT = " Licensed Materials - Property of Acme (c) Copyright Acme Corporation 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with Acme Corp.";


  //
  // Command-specific member variables.
  //

  private String[] cassetteNames = null;
  private String[] merchantNumbers = null;


  //
  // Command-specific tag mapping.
  //

  private static Hashtable paymentSystemSrcMapping = new Hashtable();

  static
  {
    paymentSystemSrcMapping.put("MERCHANTNUMBER", (new Short((short)110)));
    paymentSystemSrcMapping.put("CASSETTENAME", (new Short((short)615)));

    // The payment system tags are merged with the common query tags before the table reaches the
    // constructor.
    QueryRequest.initializeSrcMapping(paymentSystemSrcMapping);
  }


  /**
   * Constructor - decode the XDM operation and run the query.
   */

  public PaymentSystemQueryRequest(
    String opname,
    Hashtable opargs)
    throws ETillAbortOperation
  {
    super(opname, opargs, paymentSystemSrcMapping);

    //
    // Set the command-specific parameters.
    //
    
    cassetteNames = getCassetteListParameter("CASSETTENAME");
    // Both lists must be set before query(), because the query runs inside the constructor and
    // builds its WHERE condition from them.
    merchantNumbers = getNumericTokenListParameter("MERCHANTNUMBER");

    // A constructed request already holds its results, since the query runs here.
    query();
  }


  //----  added for internal use  ------------------------------------------------- 
  // Constructor to run the query with no parameters.
  public PaymentSystemQueryRequest() throws ETillAbortOperation
  {
    // This constructor reads no parameters, so cassetteNames and merchantNumbers stay null when
    // the query runs.
    super(0);
    query();
  }


  /**
   * Return the cassette names for this request.
   */

  public String[] getCassetteNames()
  { return(cassetteNames); }

  /**
   * Return the merchant numbers
   */
  public String[] getMerchantNumbers()
  {
  	return merchantNumbers;
  }

  /**
   * Return the list of columns to be selected
   * @return the list of column names.
   */

  protected String selectStatement()
  { return("*"); }


  /**
   * Return the table name
   *
   * @return the table name
   */
  protected String tableName()
  {
  	String tableName = "ETPAYSYSCFG";
    // The table name is qualified with the database owner, so owner "ETILL" gives
    // "ETILL.ETPAYSYSCFG".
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
    QueryCondition condition = new QueryCondition();
    // Merchant numbers are matched against the MERCHANTNAME column, and cassette names against
    // PAYMENTSYSTEMNAME.
    condition.addTerm("MERCHANTNAME", getMerchantNumbers());
    condition.addTerm("PAYMENTSYSTEMNAME", getCassetteNames());
    return(condition.getCondition());
  }

  /**
   * Process the query results.
   */

  protected int processQueryResults(
    ResultSet resultSet)
    throws ETillAbortOperation
  {
    // Each round trip replaces objects with the rows from this result set.
    objects = PSServerPaymentSystem.query(this, resultSet);
    return(objects.size());
  }

}
