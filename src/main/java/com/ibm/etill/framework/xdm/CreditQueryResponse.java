/*
 * Holds the credits found by a CreditQueryRequest, plus their orders when the request set
 * 'withOrders', and renders them as XML either as bare keys or as full credit records.
 */
package com.ibm.etill.framework.xdm;

import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.xml.parser.TXElement;

import java.util.Vector;

public class CreditQueryResponse extends QueryResponse {

  static final private String COPYRIGHT =
  " Licensed Materials - Property of Example Vendor " +
      "(c) Copyright Example Vendor Inc. 1997, 2001.  All Rights Reserved. " +
      "  US Government Users Restricted Rights - Use, duplication or " +
      " disclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc.";

  /**
   * Credits to return
   */
  Vector credits = null;

  /**
   * Corresponding orders for each credit, if applicable
   */
  Vector orders = null;

  /**
   * Copied from the request in the constructor; it is false unless the request's withOrders
   * parameter was true.
   */
  boolean withOrders = false;

  /**
   * Constructor
   *
   * @throws ETillAbortOperation
   */
  public CreditQueryResponse(CreditQueryRequest request,
                             Vector credits,
                             Vector orders) throws ETillAbortOperation {
    super(request);
    this.credits = credits;
    withOrders = request.getWithOrders();
    // When orders are not wanted, the passed vector is replaced by an empty one, so
    // orders.elements() in getXMLCollection works even if the caller passed null.
    this.orders = withOrders ? orders : new Vector();
  }

  /**
   * Get the collection of credits to return.
   * 
   * @return The collection of credits.
   */
  protected TXElement getXMLCollection() {
    TXElement result = null;
    // The key branch ignores orders; CreditQueryRequest's keyword constructor already rejects
    // keysOnly combined with withOrders.
    if (getKeysOnly())
      result = PSServerCredit.toXMLCreditKeyCollection(credits.elements());
    else
      result = PSServerCredit.toXMLCreditCollection(credits.elements(),
                                                    withOrders,
                                                    orders.elements());
    return result;
  }
}
