/*
 * A first-in, first-out queue of PSEvent objects handed between producers and a consumer. The
 * backing Vector is static, so every EventQueue instance shares one queue. Its monitor guards both
 * adding and removing, and each enQueue wakes one thread blocked in deQueue.
 */
package com.ibm.etill.framework.eventmgr;

import com.ibm.etill.framework.log.Trace;

import java.util.NoSuchElementException;
import java.util.Vector;

public final class EventQueue {
  private static String Copyright() {
    if(Trace.isAnyoneTracing())Trace.traceFunctionEntry("MPF", "EventQueue.Copyright");
    if(Trace.isAnyoneTracing())Trace.traceFunctionExit("MPF", "EventQueue.Copyright");
    return
" Licensed Materials - Property of Sample Vendor "+
"(c) Copyright Sample Vendor 1997, 2001.  All Rights Reserved.  "+
" US Government Users Restricted Rights - Use, duplication or "+
" disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.";
  }

  /**
   * Starts with room for 20 entries and grows by 10 at a time.
   */
  private static Vector eventQ = new Vector(20,10);
  
  public void enQueue(PSEvent event){
    if(Trace.isAnyoneTracing())Trace.traceFunctionEntry("MPF", "EventQueue.enQueue(event)");
	 synchronized(eventQ){
      eventQ.addElement(event);
		if(Trace.isAnyoneTracing())Trace.traceDebug("MPF", "Event added to event queue.  Calling notify.");
		eventQ.notify();
	 }
    if(Trace.isAnyoneTracing())Trace.traceFunctionExit("MPF", "EventQueue.enQueue(event)");
  }

  public void enQueue(Vector events) {
    if(Trace.isAnyoneTracing())Trace.traceFunctionEntry("MPF", "EventQueue.enQueue(events)");
    // Adding the whole batch under one lock keeps it contiguous and in order: with X queued,
    // adding A, B, C gives X, A, B, C, and deQueue returns X first.
    synchronized(eventQ){
      for(int i = 0; i < events.size(); i++) 
        eventQ.addElement(events.elementAt(i));
      if(Trace.isAnyoneTracing())Trace.traceDebug("MPF", "Events added to event queue.  Calling notify.");
      // A single notify wakes at most one waiter however many events were added; the woken deQueue
      // call takes none of them, so they stay until later calls.
      eventQ.notify();
    }
    if(Trace.isAnyoneTracing())Trace.traceFunctionExit("MPF", "EventQueue.enQueue(events)");
  }

  // Returns null when the queue was empty and the wait ended.
  public PSEvent deQueue(){
    PSEvent event = null;
    if(Trace.isAnyoneTracing())Trace.traceFunctionEntry("MPF", "EventQueue.deQueue");
	 try{
      synchronized(eventQ){
        if(eventQ.isEmpty()){
			 try{
				// An interrupt ends the wait the same way a notify does, with nothing removed.
				eventQ.wait();
		 	 }catch(InterruptedException e){
		 	 }
		  }
	     else{
	   	  event = (PSEvent)eventQ.firstElement();
	   	  eventQ.removeElementAt(0);
	     }
	   }
	 }catch(NoSuchElementException e){
	 }
    if(Trace.isAnyoneTracing())Trace.traceFunctionExit("MPF", "EventQueue.deQueue");
	 return event;
  }

}
