/*
 * Carries the merchants found by a MerchantQueryRequest and renders them as XML. The constructor
 * passes the request to the superclass and keeps the vector for getXMLCollection.
 */
package com.ibm.etill.framework.xdm;

import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.framework.payapi.PaymentAPIConstants;
import com.ibm.etill.xml.parser.TXElement;

import java.util.Vector;

public class MerchantQueryResponse extends QueryResponse 
                                   implements PaymentAPIConstants {

  static final private String COPYRIGHT =
  " Licensed Materials - Property of Example Vendor " +
      "(c) Copyright Example Vendor Inc. 1997, 2001.  All Rights Reserved. " +
      "  US Government Users Restricted Rights - Use, duplication or " +
      " disclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc.";

  /**
   * Merchants to return
   */
  Vector merchants = null;

  /**
   * Constructor.
   *
   */
  public MerchantQueryResponse(MerchantQueryRequest request,
                               Vector merchants) throws ETillAbortOperation {
    super(request);
    // Held by reference; a null vector passes here and fails only in getXMLCollection.
    this.merchants = merchants;
  }

  /**
   * Get the collection of merchants to return.
   * 
   * @return The collection of merchants.
   */
  protected TXElement getXMLCollection() {
    // PSServerMerchant builds the collection element from an enumeration over the merchants vector
    // as it stands at call time.
    return PSServerMerchant.toXMLMerchantCollection(merchants.elements());
  }
}
