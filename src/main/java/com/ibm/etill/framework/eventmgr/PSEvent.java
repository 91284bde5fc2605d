package com.ibm.etill.framework.eventmgr;

import com.ibm.etill.framework.log.Trace;

import java.util.Date;

/**
 * PSEvent is the base class of ETILL events (Asynchronous events) */
  
public class PSEvent implements EventConstants {

  private final static String COPYRIGHT = 
" Licensed Materials - Property of Sample Vendor "+
"(c) Copyright Sample Vendor 1997, 2001.  All Rights Reserved.  "+
" US Government Users Restricted Rights - Use, duplication or "+
" disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.";
  
  protected int eventType;
  protected Date dateStamp;
  protected String timeGenerated;
  private Object object_source;
  
  /**
   * This constructor leaves eventType 0 and dateStamp and timeGenerated null. getTimestamp then
   * returns null and toString prints "TIMEGENERATED=null".
   */
  public PSEvent(Object source) {
    object_source = source;
    if(Trace.isAnyoneTracing())Trace.traceFunctionEntry("MPF", "PSEvent.PSvent()");
    if(Trace.isAnyoneTracing())Trace.traceFunctionExit("MPF", "PSEvent.PSEvent()");
  }
  
/**
 * Constructor
 * @param source the source generated the event
 * @param e_type the type of the event
 */ 
  public PSEvent(Object source, int e_type) {
    object_source = source;
    if(Trace.isAnyoneTracing())Trace.traceFunctionEntry("MPF", "PSEvent.PSEvent(Object, int)");
    dateStamp = new Date();
    // The text is fixed here in Date's default format. Later changes to dateStamp do not update
    // it.
    timeGenerated = dateStamp.toString();
    eventType = e_type;
    if(Trace.isAnyoneTracing())Trace.traceFunctionExit("MPF", "PSEvent.PSEvent(Object, int)");
  }
/**
 * Set Event Type
 * @param type the type of the event
 */ 
  public void setEventType(int type) {
    // A type changed here shows in toString, but the timestamps keep their construction values.
    eventType = type;
  }
  
/**
 * Get Event Type
 * @return eventType type of the event
 */ 
  public int getEventType() {
    return eventType;
  }
/**
 * Get a date stamp when the event generated
 * @return date the event was generated
 */ 
  public Date getTimestamp() {
    // Returns the stored Date itself. A caller that mutates it changes this event's stamp but not
    // timeGenerated.
    return dateStamp;
  }
/**
 * Get a date stamp when an event generated (format in string)
 * @return a default textural for date
 */ 
  public String getTimestampAsString() {
    return timeGenerated;
  }
/**
 * get the object generate the event
 * @return object source of the event
 */ 
  public Object getSource(){
	 return object_source;
  }
  public String toString() {
    if(Trace.isAnyoneTracing())Trace.traceFunctionEntry("MPF", "PSEvent.toString");
    StringBuffer ps = new StringBuffer();

    // Each field, including the last, is followed by SEPARATOR.
    ps.append("EVENTTYPE=" + eventType + EventConstants.SEPARATOR);
    ps.append("TIMEGENERATED=" + timeGenerated + EventConstants.SEPARATOR);

    if(Trace.isAnyoneTracing())Trace.traceFunctionExit("MPF", "PSEvent.toString");
    return (ps.toString());
  }
}
