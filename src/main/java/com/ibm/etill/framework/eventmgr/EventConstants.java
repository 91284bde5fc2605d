package com.ibm.etill.framework.eventmgr;

/** 
 * This interface declares all the tags used in the event classes. The tags are presented in the
 * event string and parsed in the callback method. 
 *
 */
public interface EventConstants {

  /**
   * These codes select the listener list in EventDispatcher and the cast in distributeEvent; a new
   * code needs a case in each switch there.
   */
  public static final int STATE_CHANGE_EVENT = 1;
  public static final int CASSETTE_EVENT = 2;
  public static final int NETMGR_EVENT = 3;
  
  /**
   * EventDispatcher has no case for this code: distributeEvent only traces such events, and
   * registerListener rejects them.
   */
  public static final int MERCHANT_EVENT = 10;


  /** 
   * Constants definitions for data elements. This constants identifies each of the different data elements (or fields)
   * that an Event can contain. <BR>
   * All events will contain EVENTTYPE and TIMEGENERATED, the rest of the elements depend on the specific type of event.
   */
  public final static String EVENTTYPE = "EVENTTYPE";
  /**
   * Every event string carries EVENTTYPE and TIMEGENERATED; the other tags depend on the event
   * type.
   */
  public final static String TIMEGENERATED = "TIMEGENERATED";
  public final static String PAYMENTNUMBER = "PAYMENTNUMBER";
  public final static String CREDITNUMBER = "CREDITNUMBER";
  public final static String BATCHNUMBER = "BATCHNUMBER";
  public final static String ACCOUNTNUMBER = "ACCOUNTNUMBER";
  public final static String PRIMARYRC = "PRIMARYRC";
  public final static String SECONDARYRC = "SECONDARYRC";
  public final static String ORDERNUMBER = "ORDERNUMBER";
  public final static String MERCHANTNUMBER = "MERCHANTNUMBER";
  public final static String TRANSACTIONID = "TRANSACTIONID";
  public final static String ORDERDATA1 = "ORDERDATA1";
  public final static String ORDERDATA2 = "ORDERDATA2";
  public final static String ORDERDATA3 = "ORDERDATA3";
  public final static String ORDERDATA4 = "ORDERDATA4";
  public final static String ORDERDATA5 = "ORDERDATA5";
  /**
   * The tag text is "OBJECT", not the constant name, and parsers must match on the text.
   */
  public final static String OBJECTNAME = "OBJECT";
  public final static String PREVIOUSSTATE = "PREVIOUSSTATE";
  public final static String CURRENTSTATE = "CURRENTSTATE";
  
  public final static String ORDER_OBJECT = "ORDER";
  public final static String PAYMENT_OBJECT = "PAYMENT";
  public final static String CREDIT_OBJECT = "CREDIT";
  public final static String BATCH_OBJECT = "BATCH";

  public final static String CASSETTENAME = "CASSETTENAME";

  public final static String COMPONENTNAME = "COMPONENTNAME";
  public final static String STATUS = "STATUS";
  public final static String FRAMEWORK = "FRAMEWORK";
  /**
   * Values for STATUS are strings, "1" for up and "0" for down, not booleans.
   */
  public final static String UP = "1";
  public final static String DOWN = "0";
  
  public final static String EVENTLISTENER = "EVENTLISTENER";
  public final static String SOCKSHOST = "SOCKSHOST";
  public final static String SOCKSPORT = "SOCKSPORT";
  public final static String LISTENERURI = "LISTENERURI";
  public final static String TIMEREGISTERED = "TIMEREGISTERED";
   
  /* For the SNM events.*/
  public final static String HOSTNAME = "HOSTNAME";
  public final static String PORTNUMBER = "PORTNUMBER";
  public final static String ENABLED = "ENABLED";
  
  /* Line delimit character. */
  public final static String SEPARATOR =  System.getProperty("line.separator");

}
