package com.ibm.etill.framework.eventmgr;

import com.ibm.etill.framework.log.Trace;

import java.util.Hashtable;

/**
 * An event raised by a cassette. It carries the merchant number, the cassette
 * name and optional data associated to the cassette.
 *
 */
public class CassetteEvent extends PSEvent {

  /**
   * Kept only as a string constant; nothing in this class reads it.
   */
  private final static String COPYRIGHT = 
    " Licensed Materials - Property of Example Vendor (c) Copyright Example Vendor 1997, 2001." +
    "  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  " +
    "disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";
  
  private String merchantNumber;  /** Merchant which owns the event. */
  private String cassetteName;    /** Cassette where the event occurs. */
  /**
   * Optional; stays null unless setCassetteData is called, and toString never prints it.
   */
  private Hashtable cassetteData;


  /**
   * Constructs a CassetteEvent.
   * @param source The source object. Typically this is the cassette object.
   * @param cName The name of the cassette that produced the event.
   * @param merNumber The merchant number to which this cassette belong.
   */
  public CassetteEvent(Object source, String cName, String merNumber) {
    // The type code CASSETTE_EVENT is what EventDispatcher switches on before casting the event to
    // CassetteEvent, so it must match this class.
    super(source, EventConstants.CASSETTE_EVENT);
    if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionEntry("MPF", "CassetteEvent.CassetteEvent()");
    }
    cassetteName = cName;
    merchantNumber = merNumber;
    if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionExit("MPF", "CassetteEvent.CassetteEvent()");
    }
  }

  /**
   * Sets the data associated to the cassette.
   * @param cData A Hashtable object containing the data fields of a cassette.
   */
  public void setCassetteData(Hashtable cData) {
    // Keeps the caller's Hashtable as given, so later changes the caller makes to it show through
    // getCassetteData.
    cassetteData = cData;
  }

  /**
   * Returns the merchant number associated to the component.
   * @return The merchant number of the cassette generating the event.
   */
  public String getMerchantNumber() {
    return merchantNumber;
  }

  /**
   * Returns the name of the cassette that generates the event.
   * @return The cassette name.
   */
  public String getCassetteName() {
    return cassetteName;
  }

  /**
   * Returns the data associated to the cassette.
   * @return The Hashtable object containing the data fields.
   */
  public Hashtable getCassetteData() {
    return cassetteData;
  }

  /**
   * Returns a String representation of the Event. The event information is formated as key value pair.
   * The client should be able to parse the string and save the content of the event into proper data structure.
   * @return The String representation of the event.
   */
  public String toString() {
    if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionEntry("MPF", "CassetteEvent.toString");
    }
    // Each field becomes one "TAG=value" line ended by SEPARATOR, e.g. "EVENTTYPE=2", then
    // "MERCHANTNUMBER=...", so a client can split on SEPARATOR and then on the first "=". A null
    // value prints as the text "null".
    StringBuffer ps = new StringBuffer();
    ps.append(new StringBuffer(EventConstants.EVENTTYPE).append("=").append(
      eventType).append(
      EventConstants.SEPARATOR).toString());
    ps.append(new StringBuffer(EventConstants.MERCHANTNUMBER).append("=").append(
      merchantNumber).append(
      EventConstants.SEPARATOR).toString());
    ps.append(new StringBuffer(EventConstants.CASSETTENAME).append("=").append(
      cassetteName).append(
      EventConstants.SEPARATOR).toString());
    // eventType and timeGenerated are not declared here, so they come from PSEvent.
    ps.append(new StringBuffer(EventConstants.TIMEGENERATED).append("=").append(
     timeGenerated).append(
      EventConstants.SEPARATOR).toString());
    if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionExit("MPF", "CassetteEvent.toString");
    }
    return ps.toString();
  }
}
