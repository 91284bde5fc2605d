/*
 * Carries the event listeners found by an EventListenerQueryRequest and renders them as an XML
 * collection. The request goes to the superclass, and the vector is kept until getXMLCollection
 * enumerates it.
 */
package com.ibm.etill.framework.xdm;

import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.framework.payapi.PaymentAPIConstants;
import com.ibm.etill.xml.parser.TXElement;

import java.util.Vector;

public class EventListenerQueryResponse extends QueryResponse 
                                        implements PaymentAPIConstants {

  static final private String COPYRIGHT =
  " Licensed Materials - Property of Example Vendor " +
      "(c) Copyright Example Vendor Inc. 1997, 2001.  All Rights Reserved. " +
      "  US Government Users Restricted Rights - Use, duplication or " +
      " disclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc.";

  /**
   * EventListeners to return
   */
  Vector eventListeners = null;

  /**
   * Constructor.
   *
   */
  public EventListenerQueryResponse(EventListenerQueryRequest request,
                                    Vector eventListeners)
                                    throws ETillAbortOperation {
    super(request);
    // Kept by reference, not copied; a null vector is only detected later, as a
    // NullPointerException in getXMLCollection.
    this.eventListeners = eventListeners;
  }

  /**
   * Get the collection of EventListeners to return.
   * 
   * @return The collection of EventListeners.
   */
  protected TXElement getXMLCollection() {
    // Built from the vector's contents at call time, so changes made to the vector after
    // construction show up in the XML.
    return PSServerEventListener.toXMLEventListenerCollection(eventListeners.elements());
  }
}
