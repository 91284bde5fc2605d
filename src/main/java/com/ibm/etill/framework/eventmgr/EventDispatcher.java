package com.ibm.etill.framework.eventmgr;

import com.ibm.etill.framework.log.ETillFrameworkException;
import com.ibm.etill.framework.log.ErrorLog;
import com.ibm.etill.framework.log.Trace;
import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.framework.platform.PlatformCode;

import java.util.Vector;

/**
 * Dispatches incoming events to the target listeners. It contains a list of
 * registered EventListeners.
 * 
 */
public class EventDispatcher extends Thread implements EventConstants {

  private final static String COPYRIGHT = " Licensed Materials - Property of Example Vendor (c) Copyright Example Vendor 1997, 2001."
      + "  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  "
      + "disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

  /**
   * Shared by every EventDispatcher instance and public, so any code can change them. Vector makes
   * each single call synchronized, but a whole scan is not.
   */
  public static Vector stateChangeListeners = new Vector(10, 5);

  public static Vector cassetteListeners = new Vector(10, 5);

  public static Vector snmListeners = new Vector(10, 5);

  /**
   * Static and replaced by each constructor call, so getQueue and acquireQueue return the queue of
   * the newest dispatcher, or null before any exists.
   */
  private static EventQueue queue;

  /**
   * Constructs an EventQueue for asynchronous delivery of MPF events.
   */
  public EventDispatcher() {

    if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionEntry("MPF", "EventDispatcher.EventDispatcher()");
    }
    queue = new EventQueue();
    if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionExit("MPF", "EventDispatcher.EventDispatcher()");
    }
  }

  /**
   * The definition of run() method in Runnable. It does the following: 1)
   * Get next event from the queue, if existed. 2) Distribute the event. 3) Go
   * to #1.
   */
  public void run() {
    if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionEntry("MPF", "EventDispatcher.run");
    }
    if (Trace.isAnyoneTracing()) {
      Trace.traceDebug("MPF", "Event dispatcher thread starts running");
    }
    try {
      // Never leaves normally. A null from deQueue is skipped and the loop polls again.
      while (true) {
        PSEvent psEvent = receiveEvent();
        if (psEvent != null) {
          // Dispatch the event
          distributeEvent(psEvent);
        }
      }
    } catch (ThreadDeath td) {
      // Close the platform connection before letting the thread die
      PlatformCode.getMyPlatform().myCloseConnectionOnThreadDeath();
      // A new ThreadDeath is thrown after the platform connection is closed, so the thread still
      // terminates.
      throw new ThreadDeath(); //do not catch it
    }
  }

  public static EventQueue getQueue() {
  	if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionEntry("MPF", "EventDispatcher.getQueue");
    }
  	
  	if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionExit("MPF", "EventDispatcher.getQueue");
    }
  	return queue;
  }
  
  /**
   * For the status change events: 
   * 1. Check its registered listener list 
   * 2. If any matches the merchant number, construct corresponding 
   * EventMonitor and call its method. If not, return.
   * 
   * For the cassette error events: 
   * 1. Check its registered listener list 
   * 2. If any matches the merchant number and the cassette name, 
   * construct corresponding EventMonitor and call its method. If not, return.
   * 
   * For the SNM events: 
   * 1. Check its registered listener list 
   * 2. Construct corresponding EventMonitor for each listener and call its method.
   * 
   * If the event can not be sent to a listener's host, the exception is
   * caught and traced.
   * 
   * For the other coming events, trace it and return.
   */
  public void distributeEvent(PSEvent ev) throws ETillFrameworkException {

    if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionEntry("MPF", "EventDispatcher.distributeEvent");
    }

    switch (ev.getEventType()) {
    case STATE_CHANGE_EVENT:
      // The cast relies on the type code matching the event class; a mismatch throws
      // ClassCastException.
      StateEvent sEvent = (StateEvent) ev;
      Object[] scListeners = stateChangeListeners.toArray();
      for (int i = 0; i < scListeners.length; i++) {
        EventListener el = (EventListener) scListeners[i];
        // A null entry ends the scan, so listeners after it get nothing.
        if (el == null)
          break;
        if (el.getMerchantNumber().equals(sEvent.getMerchantNumber())) {
          // A new monitor is built for every matching listener on every event; nothing is reused
          // between deliveries.
          EventMonitor mon = new SocketMonitor(el.getHostName(), el
              .getPortNumber(), el.getListenerURI(), el.getSocksHost(), el
              .getSocksPort());
          // A delivery failure is only traced, so the rest of the listeners are still tried. Any
          // other exception leaves this method.
          try {
            mon.stateEvent(sEvent);
          } catch (ETillFrameworkException e) {
            if (Trace.isAnyoneTracing()) {
              Trace.traceDebug("MPF",
                  "The following event can not be sent to the host "
                      + el.getHostName() + " ,port " + el.getPortNumber() + ". \n"
                      + sEvent.toString());
            }
          }
        }
      }
      break;
    case CASSETTE_EVENT:
      CassetteEvent cEvent = (CassetteEvent) ev;
      Object[] cListeners = cassetteListeners.toArray();
      for (int i = 0; i < cListeners.length; i++) {
        EventListener el = (EventListener) cListeners[i];
        if (el == null)
          break;
        // Both merchant number and cassette name must match; a listener for the same merchant on
        // another cassette gets nothing.
        if (el.getMerchantNumber().equals(cEvent.getMerchantNumber())
            && el.getCassetteName().equals(cEvent.getCassetteName())) {
          EventMonitor mon = new SocketMonitor(el.getHostName(), el
              .getPortNumber(), el.getListenerURI(), el.getSocksHost(), el
              .getSocksPort());
          try {
            mon.cassetteEvent(cEvent);
          } catch (ETillFrameworkException e) {
            if (Trace.isAnyoneTracing()) {
              Trace.traceDebug("MPF",
                  "The following event can not be sent to the host "
                      + el.getHostName() + " ,port " + el.getPortNumber() + ". \n"
                      + cEvent.toString());
            }
          }
        }
      }
      break;
    case NETMGR_EVENT:
      NetMgrEvent nmEvent = (NetMgrEvent) ev;
      // No merchant filter and no null check here: every listener in snmListeners receives each
      // event.
      Object[] nmListeners = snmListeners.toArray();
      for (int i = 0; i < nmListeners.length; i++) {
        EventListener el = (EventListener) nmListeners[i];
        EventMonitor mon = new SocketMonitor(el.getHostName(), el
            .getPortNumber(), el.getListenerURI(), el.getSocksHost(), el
            .getSocksPort());
        try {
          mon.netMgrEvent(nmEvent);
        } catch (ETillFrameworkException e) {
          if (Trace.isAnyoneTracing()) {
            Trace.traceDebug("MPF",
                "The following event can not be sent to the host "
                    + el.getHostName() + " ,port " + el.getPortNumber() + ". \n"
                    + nmEvent.toString());
          }
        }
      }
      break;
    default:
      if (Trace.isAnyoneTracing()) {
        Trace.traceDebug("MPF",
            "The following event has an unknown type: \n" + ev.toString());
      }
    }

    if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionExit("MPF", "EventDispatcher.distributeEvent");
    }
  }

  /**
   * Call EventQueue to get next event.
   */
  private PSEvent receiveEvent() {

    if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionEntry("MPF", "EventDispatcher.receiveEvent");
    }

    PSEvent ev = queue.deQueue();

    if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionExit("MPF", "EventDispatcher.receiveEvent");
    }
    return ev;
  }

  /**
   * Register an Event Listener. Register Listener for the State Change Events
   * in stateChangeListeners Vector. Register Listener for cassette errors in
   * cassetteListeners Vector. Register Listener for SNM events in
   * snmListeners Vector.
   * 
   * @param el
   *            the EventListener
   */
  public void registerListener(EventListener el) throws ETillAbortOperation {

    if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionEntry("MPF", "EventDispatcher.registerListener");
    }

    // There is no duplicate check; registering the same listener twice means each event is
    // delivered to it twice.
    switch (el.getEventType()) {
    case STATE_CHANGE_EVENT:
      stateChangeListeners.addElement(el);
      break;
    case CASSETTE_EVENT:
      cassetteListeners.addElement(el);
      break;
    case NETMGR_EVENT:
      snmListeners.addElement(el);
      break;
    default:
      if (Trace.isAnyoneTracing()) {
        Trace.traceDebug("MPF",
            "Try to register an unknown event: " + el.toString());
      }
      // Unknown event types are refused, so a listener never sits in a list that is not scanned.
      throw new ETillAbortOperation((short) 7, (short) 134);
    }

    if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionExit("MPF", "EventDispatcher.registerListener");
    }
  }

  /**
   * Returns handle to the Event queue.
   */
  public static EventQueue acquireQueue() {

    if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionEntry("MPF", "EventDispatcher.acquireQueue");
    }

    if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionExit("MPF", "EventDispatcher.acquireQueue");
    }
    return queue;

  }
  
  
  /**
   * Return the mapping EventListener object according to the
   * specification. 
   * @param eventType the type of event.
   * @param merchantNumber the merchant signing on the listener.
   * @param cassetteName the name of the cassette.
   * @param listenerURL the url for the listener.
   * 
   * @return The mapping EventListener object according to the specification.
   */
  public static EventListener obtainEventListenerObject(int eventType,
      String merchantNumber, String cassetteName, String listenerURL) {
    if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionEntry("MPF", "EventDispatcher.obtainEventListenerObject");
    }   
    // Returns the first match only. Cassette name matters only for CASSETTE_EVENT, and merchant
    // number is ignored for NETMGR_EVENT. An unknown type returns null rather than throwing.
    switch (eventType) {
    case STATE_CHANGE_EVENT:
      for (int i = 0; i < stateChangeListeners.size(); i++) {
        EventListener eventListener = (EventListener) stateChangeListeners
            .elementAt(i);
        if (eventListener.getEventType() == eventType
            && eventListener.getMerchantNumber().equals(merchantNumber)
            && eventListener.getListenerURL().equals(listenerURL)) {
          if (Trace.isAnyoneTracing()) {
            Trace.traceFunctionExit("MPF", "EventDispatcher.obtainEventListenerObject (1) ");
          }
          return eventListener;
        }       
      }
      break;
    case CASSETTE_EVENT:
      for (int i = 0; i < cassetteListeners.size(); i++) {
        EventListener eventListener = (EventListener) cassetteListeners
            .elementAt(i);
        if (eventListener.getEventType() == eventType
            && eventListener.getMerchantNumber().equals(merchantNumber)
            && eventListener.getListenerURL().equals(listenerURL)
            && eventListener.getCassetteName().equals(cassetteName)) {
          if (Trace.isAnyoneTracing()) {
            Trace.traceFunctionExit("MPF", "EventDispatcher.obtainEventListenerObject (2) ");
          }
          return eventListener;
        }
      }
      break;
    case NETMGR_EVENT:
      for (int i = 0; i < snmListeners.size(); i++) {
        EventListener eventListener = (EventListener) snmListeners.elementAt(i);
        if (eventListener.getEventType() == eventType
            && eventListener.getListenerURL().equals(listenerURL)) {
          if (Trace.isAnyoneTracing()) {
            Trace.traceFunctionExit("MPF", "EventDispatcher.obtainEventListenerObject (3) ");
          }
          return eventListener;
        }
      }
      break;
    } 
    if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionExit("MPF", "EventDispatcher.obtainEventListenerObject (4) ");
    }
    return null;
  }
  
  
  /**
   * Remove the according EventListener from the container list.
   * 
   * @exception ETillAbortOperation if the event type is unknown
   */
  public static void removeEventListenerObject(int eventType,
      String merchantNumber, String cassetteName, String listenerURL)
      throws ETillAbortOperation {

    if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionEntry("MPF", "EventDispatcher.removeEventListenerObject");
    }
    
    // Only the first matching entry is removed; duplicates stay registered. No match is not an
    // error.
    switch (eventType) {
    case STATE_CHANGE_EVENT:
      for (int i = 0; i < stateChangeListeners.size(); i++) {
        EventListener eventListener = (EventListener) stateChangeListeners
            .elementAt(i);
        if (eventListener.getEventType() == eventType
            && eventListener.getMerchantNumber().equals(merchantNumber)
            && eventListener.getListenerURL().equals(listenerURL)) {
          stateChangeListeners.removeElementAt(i);
          // Leaves the loop right after removeElementAt, because the removal shifts later entries
          // down one index.
          break;
        } 
      }
      break;
    case CASSETTE_EVENT:
      for (int i = 0; i < cassetteListeners.size(); i++) {
        EventListener eventListener = (EventListener) cassetteListeners
            .elementAt(i);
        if (eventListener.getEventType() == eventType
            && eventListener.getMerchantNumber().equals(merchantNumber)
            && eventListener.getListenerURL().equals(listenerURL)
            && eventListener.getCassetteName().equals(cassetteName)) {
          cassetteListeners.removeElementAt(i);
          break;
        }
      }
      break;
    case NETMGR_EVENT:
      for (int i = 0; i < snmListeners.size(); i++) {
        EventListener eventListener = (EventListener) snmListeners.elementAt(i);
        if (eventListener.getEventType() == eventType
            && eventListener.getListenerURL().equals(listenerURL)) {
          snmListeners.removeElementAt(i);
          break;
        }
      }
      break;
    default:
      // An unknown type is logged to the error log and then aborts, unlike
      // obtainEventListenerObject, which returns null.
      Vector inserts = new Vector();
      inserts.addElement("DeleteMerEventListener or DeleteSNMEventListener");
      inserts.addElement("delete");
      inserts.addElement("EventListener");
      ErrorLog.log("PMFramework", "0501",
          inserts);
      throw new ETillAbortOperation((short) 2,
          (short) 621);
    }

    if (Trace.isAnyoneTracing()) {
      Trace.traceFunctionExit("MPF", "EventDispatcher.removeEventListenerObject");
    }
  }

}
