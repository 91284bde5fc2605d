/*
 * Wraps the cassettes found by a CassetteQueryRequest so the response can render them as XML. The
 * constructor hands the request to the superclass and keeps the vector, and getXMLCollection later
 * turns that vector into a cassette collection element.
 */
package com.ibm.etill.framework.xdm;

import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.framework.payapi.PaymentAPIConstants;
import com.ibm.etill.xml.parser.TXElement;

import java.util.Vector;

public class CassetteQueryResponse extends QueryResponse implements PaymentAPIConstants {

  static final private String COPYRIGHT =
  " Licensed Materials - Property of Example Vendor " +
      "(c) Copyright Example Vendor Inc. 1997, 2001.  All Rights Reserved. " +
      "  US Government Users Restricted Rights - Use, duplication or " +
      " disclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc.";

  /**
   * Collection of cassettes to return
   */
  Vector cassettes = null;

  /**
   * Constructor.
   *
   */
  public CassetteQueryResponse(CassetteQueryRequest request,
                               Vector cassettes) throws ETillAbortOperation {
    super(request);
    // Stored by reference, not copied; a null vector is accepted here but makes getXMLCollection
    // throw a NullPointerException.
    this.cassettes = cassettes;
  }

  /**
   * Get the collection of cassettes to return.
   * 
   * @return The collection of cassettes.
   */
  protected TXElement getXMLCollection() {
    return PSServerCassette.toXMLCassetteCollection(cassettes.elements());
  }
}
