package com.ibm.etill.framework.xdm;

import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.xml.parser.TXElement;

import java.util.Vector;

/**
 * Format a PAYMENT.QUERY response for delivery to the XDM client.
 */

public class PaymentQueryResponse
  extends QueryResponse
{
  private static final String COPYRIGHT = " Licensed Materials - Property of Acme (c) Copyright Acme Corporation 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with Acme Corp.";


  //
  // Query results.
  //

  Vector payments = null;
  Vector orders = null;

  boolean withOrders = false;


  /**
   * Constructor - Format the results of a payment query
   * @param request The XDM request this repsonse is for.
   * @param payments The query results.
   * @param orders the expanded orders that correspond to the returned payments.
   */

  public PaymentQueryResponse(
    PaymentQueryRequest request,
    Vector payments,
    Vector orders)
    throws ETillAbortOperation
  {
    super(request);
    this.payments = payments;
    
    // WITHORDERS allows the user to send down the corresponding orders
    // of the selected payments
    this.withOrders = request.getWithOrders();
    // Orders are kept only when WITHORDERS is set; otherwise an empty Vector takes their place, so
    // orders.elements() below always has a vector to call, even when null was passed.
    this.orders = withOrders == true ? orders : new Vector();
  }


  /**
   * Format the relevant body fields of the response.
   */

  protected TXElement getXMLCollection()
  {
    TXElement result = null;
    
    // Keys-only output leaves out orders, which matches the rule that keys-only and WITHORDERS are
    // never both set.
    if (getKeysOnly())
      result = PSServerPayment.toXMLPaymentKeyCollection(payments.elements());
    else
      result = PSServerPayment.toXMLPaymentCollection(payments.elements(), withOrders, orders.elements());

    return(result);
  }
}
