package com.ibm.etill.framework.xdm;

import com.ibm.etill.framework.payapi.ETillAbortOperation;

import java.util.Hashtable;

/**
 * Base for queries over financial objects. It parses the shared merchant, state, payment type and
 * account filters, and each subclass supplies its own state table because state names differ by
 * object type.
 */
public abstract class FinancialObjectQueryRequest extends QueryRequest {

  static final private String COPYRIGHT =
  " Licensed Materials - Property of Example Vendor " +
      "(c) Copyright Example Vendor Inc. 1997, 2001.  All Rights Reserved. " +
      "  US Government Users Restricted Rights - Use, duplication or " +
      " disclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc.";

  /**
   * The merchant numbers selected by the user.
   */
  private String[] merchantNumbers = null;

  /**
   * The states selected by the user.
   */
  private Integer[] states = null;

  /**
   * The payment types selected by the user.
   */
  private String[] paymentTypes = null;

  /**
   * The merchant accounts selected by the user.
   */
  private String[] merchantAccounts = null;

  /**
   * Certain vectors/tables will vary from class to class.
   * Specifically, order states are quite different from batch or credit states,
   * so we need to keep an instance variable that we will initialize
   * in the constructor.
   */
  private Hashtable stateTable;

  /**
   * Constructor
   *
   * @param command  Command buffer as received from client.
   * @param parametersKeywords  The query parameters keyed by keyword.
   * @param stateTable Table of states specific to the type of request
   * @param srcMapping The mappings from parameter keywords to their codes
   *                   specific to the type of request
   */
  public FinancialObjectQueryRequest(String command,
                            Hashtable parametersKeywords,
                            Hashtable stateTable,
                            Hashtable srcMapping) throws ETillAbortOperation {
    super(command, parametersKeywords, srcMapping);

    // This must be set before convertStates runs, because convertStates looks every state name up
    // in this table.
    this.stateTable = stateTable;

    merchantNumbers = getNumericTokenListParameter("MERCHANTNUMBER");

    // STATE names are turned into Integer codes here, so getStates never returns a name.
    states = convertStates(getStringListParameter("STATE"));

    paymentTypes = getCassetteListParameter("PAYMENTTYPE");
    merchantAccounts = getNumericTokenListParameter("ACCOUNTNUMBER");
  }

  /**
   * Constructor
   *
   * This constructor is used when a QueryRequest object is already available.
   * Usually, the already existing object is a QueryRequest object to
   * unspecific object types (e.g., Order, Credit, etc.)
   *
   */
  protected FinancialObjectQueryRequest(QueryRequest originalRequest) {
    // On this path stateTable and all four filter arrays stay null.
    super(originalRequest);
  }

  /**
   * Add the keyword mappings common to financial object requests.
   *
   * @param srcMapping The mappings from parameter keywords to their codes.
   */
  protected static void initializeSrcMapping(Hashtable srcMapping) {
    // Adds these four keywords and then the base QueryRequest ones to the same table, which
    // callers fill once in a static initializer.
    srcMapping.put("MERCHANTNUMBER", new Short((short) 110));
    srcMapping.put("STATE", new Short((short) 209));
    srcMapping.put("PAYMENTTYPE", new Short((short) 116));
    srcMapping.put("ACCOUNTNUMBER", new Short((short) 115));

    QueryRequest.initializeSrcMapping(srcMapping);
  }

  /**
   * Validate the states string values to make sure each of them is valid.
   */
  private Integer[] convertStates(String[] states) throws ETillAbortOperation {

     Integer[] result = new Integer[states.length];

     for(int i=0; i < states.length; i++) {

        Integer temp = (Integer)stateTable.get(states[i]);

        // check range - if temp is NULL, then it is not in the list of valid states
        if (temp == null) {
          throw new ETillAbortOperation((short) 7, (short) 209);
        }

        // The result keeps the input order.
        result[i] = temp;
     }

     return result;
  }

  /**
   * Get the merchant numbers selected by the user as an array of Strings.
   *
   * @return An array with the merchant numbers selected.
   */
  protected String[] getMerchantNumbers() {
    return merchantNumbers;
  }

  /**
   * Get the states selected by the user as an array of Integers.
   *
   * @return An array with the states selected.
   */
  protected Integer[] getStates() {
    return states;
  }

  /**
   * Get the payment types selected by the user.
   *
   * @return An array with the payment types selected.
   */
  protected String[] getPaymentTypes() {
    return paymentTypes;
  }

  /**
   * Get the merchant accounts selected by the user.
   *
   * @return An array with the merchant accounts selected.
   */
  protected String[] getMerchantAccounts() {
    return merchantAccounts;
  }

}
