package com.ibm.etill.framework.xdm;

import com.ibm.etill.framework.log.Trace;
import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.xml.parser.TXElement;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This is class PSServerEventListener
 * Whenever an event listener is registered, we create an instance of this
 * class to hold the data which is stored in the XDM.
 */

public final class PSServerEventListener extends PSServerAdminObject implements PSServerEventListenerConstants{
  private int eventType;
  private String merchantNumber;
  private String cassetteName;
  private String socksHost;
  private int socksPort;
  private String listenerURL;
  private long timeRegistered;  // millisconds since 1/1/1970

  private static String Copyright() { return " Licensed Materials - Property of Sample Vendor (c) Copyright Sample Vendor 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with Sample Vendor."; }

  /**
  * Accessor.
  * Get the event type that is being listened form.
  *
  * @return Event type
  */
  public int getEventType(){
    return this.eventType;
  }
  /**
  * Accessor.
  * Get the merchant number associated with this EventListener object.
  *
  * @return Merchant Number
  */
  public String getMerchantNumber(){
    return this.merchantNumber;
  }
  /**
  * Accessor.
  * Get the name of the Cassette associated with this EventListener object.
  *
  * @return Cassette Name
  */
  public String getCassetteName(){
    return this.cassetteName;
  }
  /**
  * Accessor.
  * Get the SOCKS host used by the Multi-Purpose Framework for the
  * specified Event Type, Merchant Number, and Cassette Name combination.
  *
  * @return SOCKS Host
  */
  public String getSocksHost(){
    return this.socksHost;
  }
  /**
  * Accessor.
  * Get the SOCKS port used by the Multi-Purpose Framework for the
  * specified Event Type, Merchant Number, and Cassette Name combination.
  *
  * @return SOCKS Port
  */
  public int getSocksPort(){
    return this.socksPort;
  }
  /**
  * Accessor.
  * Get the listener URL for the specified Event Type, Merchant Number, and
  * Cassette Name combination.
  *
  * @return Listener URL
  */
  public String getListenerURL(){
    return this.listenerURL;
  }
  /**
  * Accessor.
  * Get the time the corresponding listener was registered 
  * for the specified Event Type, Merchant Number, and
  * Cassette Name combination.
  *
  * @return Time the listener was registered
  */
  public long getTimeRegistered(){
    return this.timeRegistered;
  }
  /**
  * Accessor.
  * getPaymentType() from PSServerAdminObject base class
  * Not used in PSServerEventListener.
  *
  * @return null
  */
  public String getPaymentType(){
    return null;
  }

  /**
  * Default Constructor.
  */
  public PSServerEventListener(){ }

  /**
  * Constructor.
  * Construct a PSServerEventListener object with values from a ResultSet.
  *
  * @exception com.ibm.etill.framework.payapi.ETillAbortOperation abort the operation and pass back the error code
  */
  private PSServerEventListener(ResultSet rs) throws ETillAbortOperation{
    // getInt returns 0 for a NULL event type or SOCKS port. A NULL TIMEREGISTERED leaves
    // timeRegistered at 0.
    try{
      this.eventType = rs.getInt(COL_EVENTTYPE);
      this.merchantNumber = rs.getString(COL_MERCHANTNUMBER);
      this.cassetteName = rs.getString(COL_CASSETTENAME);
      this.socksHost = rs.getString(COL_SOCKSHOST);
      this.socksPort = rs.getInt(COL_SOCKSPORT);
      this.listenerURL = rs.getString(COL_LISTENERURL);
      Timestamp ts = rs.getTimestamp(COL_TIMEREGISTERED);
      if(ts != null)
        this.timeRegistered = ts.getTime();
      // The common admin fields are read from the same row after the listener columns. Any
      // SQLException there also aborts with (14, 512).
      this.initializeAdminObject(rs);
    }
    catch(SQLException e){
      if(Trace.isAnyoneTracing())
        Trace.traceDebug("MPF","PSServerEventListener.PSServerEventListener(ResultSet): "+e+" received while constructing new PSServerEventListener object");
      throw new ETillAbortOperation((short) 14, (short) 512);
    }
  }
  /**
  * Public static method to generate PSServerEventListener objects from a ResultSet
  * by calling the PSServerEventListener constructor.
  *
  * @return Vector of PSServerEventListener objects
  * @exception com.ibm.etill.framework.payapi.ETillAbortOperation abort the operation and pass back the error code
  */
  public static Vector query(EventListenerQueryRequest request, ResultSet rs) throws ETillAbortOperation{
    // request is not used. One listener is built per row, an empty ResultSet gives an empty
    // Vector, and a failure on next() discards the listeners already built.
    Vector result = new Vector();

    try{
      // For each row in the ResultSet, instantiate an object with the data
      while(rs.next()){
        PSServerEventListener eventListener = new PSServerEventListener(rs);
        result.addElement(eventListener);
      }

      return result;
    }
    catch(SQLException e){
      throw new ETillAbortOperation((short) 14, (short) 512);
    }
  }

  /**
   * toXml method.
   * Construct an XML representation of this PSServerEventListener object,
   * including the common admin fields
   *
   * @return The element constructed
   */
  public TXElement toXml() {
    if (Trace.isAnyoneTracing())
      Trace.traceFunctionEntry("MPF", "PSServerEventListener.toXml");

    TXElement xml = new TXElement("PSEventListener");

    // Fill in the values for attributes that always appear
    PSServerObject.setRequiredAttribute(xml, "eventType", new Integer(this.getEventType()).toString());
    // eventType, listenerURL and timeRegistered are always written. The merchant, cassette and
    // SOCKS host are optional.
    PSServerObject.setRequiredAttribute(xml, "listenerURL", this.getListenerURL());
    PSServerObject.setRequiredAttribute(xml, "timeRegistered", String.valueOf(this.getTimeRegistered()));

    // Fill in the values for attributes that only sometimes appear
    PSServerObject.setOptionalAttribute(xml, "merchantNumber", this.getMerchantNumber());
    PSServerObject.setOptionalAttribute(xml, "cassette", this.getCassetteName());
    PSServerObject.setOptionalAttribute(xml, "socksHost", this.getSocksHost());
    
    // socksPort is an int and reads as 0 when the column is NULL. Without this check a listener
    // with no SOCKS host would still be written with socksPort="0".
    if (this.getSocksHost() != null) {
      PSServerObject.setOptionalAttribute(xml, "socksPort", Integer.toString(this.getSocksPort()));
    }

    // Add any common fields required
    super.toXml(xml);

    if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionExit("MPF", "PSServerEventListener.toXml");
    }

    return xml;
  }

  /**
   * Construct an XML collection of PSServerEventListener objects.
   *
   * @param listeners contains PSServerEventListener objects
   * @return EventListenerCollection as an XML element
   */
  public static TXElement toXMLEventListenerCollection(Enumeration listeners) {
    // Construct the EventListenerCollection XML representation
    TXElement collection = new TXElement("EventListenerCollection");

    // For each listener in the Enumeration, construct its XML
    // representation, and then append it to the Collection
    while(listeners.hasMoreElements()) {
      // Every element must be a PSServerEventListener, or the cast throws ClassCastException. An
      // empty Enumeration yields an empty EventListenerCollection.
      PSServerEventListener listener = (PSServerEventListener)listeners.nextElement();
      TXElement xmlListener = listener.toXml();
      collection.appendChild(xmlListener);
    }
    return collection;
  }
  /**
   * Retreive all of the PSServerEventListener objects from the database, and return the result.
   *
   *@return Vector contains PSServerEventListener objects
   *@exception com.ibm.etill.framework.payapi.ETillAbortOperation
   */
  public static Vector retrieveAllRecords() throws ETillAbortOperation
  {
    // Uses a newly constructed EventListenerQueryRequest with no settings changed.
    EventListenerQueryRequest queryRequest = new EventListenerQueryRequest();

    return(queryRequest.getObjects());
  }
  
  /**
   * getApproximateXDMObjectSize
   *
   * @return APPROXIMATE_XDM_OBJECT_SIZE
   */
  protected int getApproximateXDMObjectSize()
  {
    // Resolves to 225 from PSServerEventListenerConstants.
    return APPROXIMATE_XDM_OBJECT_SIZE;
  }
}
