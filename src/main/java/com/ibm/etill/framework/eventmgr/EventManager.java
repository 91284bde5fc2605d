/*
 * Static front end for asynchronous event delivery. initialize creates and starts one
 * EventDispatcher, takes the EventQueue that EventDispatcher hands out, and loads listeners.
 * handleEvent then pushes single events or batches onto that queue. All state is static and
 * shared, so initialize must run before any handleEvent call. Events submitted earlier are dropped
 * and show up only in trace output.
 */
package com.ibm.etill.framework.eventmgr;

import com.ibm.etill.framework.log.ETillInitException;
import com.ibm.etill.framework.log.Trace;

import java.util.Vector;

/**
 * EventManager manages event dispatchment 
 * An event dispatcher will propagate event notification to registered listeners.
 */
public class EventManager {
  private final static String COPYRIGHT = 
" Licensed Materials - Property of Sample Vendor "+
"(c) Copyright Sample Vendor 1997, 2001.  All Rights Reserved.  "+
" US Government Users Restricted Rights - Use, duplication or "+
" disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.";

  /**
   * Set once the dispatcher and queue exist; both handleEvent overloads check it before touching
   * queue.
   */
  private static boolean instantiated = false;
  private static EventDispatcher ed;
  private static EventQueue queue;
/**
 * Constructor  
 */
  public EventManager() {
    if(Trace.isAnyoneTracing())Trace.traceFunctionEntry("MPF", "EventManager.EventManager()");
    if(Trace.isAnyoneTracing())Trace.traceFunctionExit("MPF", "EventManager.EventManager()");
  }

/**
 * initialize the Event Manager
 * @exception com.ibm.etill.framework.log.ETillInitException thrown when detecting problems in initialization 
 */ 
  public static void initialize() throws ETillInitException{
    if(Trace.isAnyoneTracing())Trace.traceFunctionEntry("MPF", "EventManager.initialize");
	  // The guard makes repeat calls reuse the running dispatcher, while the listener reload below
	  // still runs on every call.
	  if(!instantiated){
	    ed = new EventDispatcher();
		 ed.start();
      // The queue is taken from EventDispatcher rather than created here, and handleEvent pushes
      // into it.
      queue = EventDispatcher.acquireQueue();
		instantiated = true;
	}
  EventListener.retrieveListeners();

    if(Trace.isAnyoneTracing())Trace.traceFunctionExit("MPF", "EventManager.initialize");
  }

  public static void handleEvent(Vector psEvents) {
    if(Trace.isAnyoneTracing())Trace.traceFunctionEntry("MPF", "EventManager.handleEvent");
	 if(instantiated)
      queue.enQueue(psEvents);
	 else 
	 	if(Trace.isAnyoneTracing())Trace.traceDebug("MPF", "EventManager not initialized.");
    if(Trace.isAnyoneTracing())Trace.traceFunctionExit("MPF", "EventManager.handleEvent");
  }
  public static void handleEvent(PSEvent ev){
    if(Trace.isAnyoneTracing())Trace.traceFunctionEntry("MPF", "EventManager.handleEvent");
	 if(instantiated)
      queue.enQueue(ev);
	 else 
	 	if(Trace.isAnyoneTracing())Trace.traceDebug("MPF", "EventManager not initialized.");
    if(Trace.isAnyoneTracing())Trace.traceFunctionExit("MPF", "EventManager.handleEvent");
  }

  /**
   * Returns null until initialize has run.
   */
  public static EventDispatcher getEventDispatcherThread() {
    return ed;
  }
}
