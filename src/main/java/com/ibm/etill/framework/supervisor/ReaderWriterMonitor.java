package com.ibm.etill.framework.supervisor;

import com.ibm.etill.framework.log.Trace;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A reader writer monitor allows multiple readers to operate on a resource at the same
 * time. When a writer is desired, it will make sure that all readers are done with 
 * the resource, and become the only owner of the resource.<br>
 * A thread may wake up from wait() without having been signalled. This class handles
 * that by only letting a waiting thread return once it has been removed from the
 * waiting list by a signal.
 */
public class ReaderWriterMonitor
{
  private static final String COPYRIGHT = " Licensed Materials - Property of Example Vendor (c) Copyright Example Vendor 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";
  private boolean writerInProgress = false; 

  /**
   * waitingThreads keeps arrival order, and condition maps each waiting thread to true if it waits
   * to write. Both hold the same threads.
   */
  private Vector waitingThreads = new Vector(); // all threads waiting, in arrival order
  private Hashtable condition = new Hashtable(); // a hashtable containing thread, boolean (true if writer)
  private int readercount = 0;
  private String name = null;

  /**
   * Construct a reader writer monitor.
   */
  public ReaderWriterMonitor(String name)
  {
    this.name = name;
  }

  // Wait for a signal.
  // Make it so that first person out runs the process.
  private void conditionWait(boolean writer)
  {
    Thread currentThread = Thread.currentThread();

    condition.put(currentThread, new Boolean(writer));
    waitingThreads.addElement(currentThread);

    // Only a signal that removes this thread from the queue ends the wait. Spurious wakeups and
    // swallowed interrupts just wait again.
    while (waitingThreads.contains(currentThread))
    {
      try
      {
        if (Trace.isAnyoneTracing()) Trace.traceDebug("MPF", "Thread '" + currentThread.getName() + "' suspended in conditionWait for " + name);
        wait();
        if (Trace.isAnyoneTracing()) Trace.traceDebug("MPF", "Thread '" + currentThread.getName() + "' resumed in conditionWait for " + name);
      } catch (InterruptedException ie)
      {
      }
    }

  }

  // Signal to the first thread in line that it can do its business
  private void conditionSignal()
  {
    if (waitingThreads.size() > 0)
    {
      Thread thread = (Thread) waitingThreads.elementAt(0);
      waitingThreads.removeElementAt(0);
      // A reader is counted here, before it wakes, so no writer can slip in between.
      if (!((Boolean) condition.remove(thread)).booleanValue())
        ++readercount;
      // All waiters share this monitor, so every one is woken and only the dequeued thread leaves
      // its loop.
      notifyAll(); // wake up all
    }
  }

  // return true if a writer is the first waiting thread
  private boolean writerWaiting()
  {
    boolean result = false;

    if (condition.size() > 0)
    {
      Thread thread = (Thread) waitingThreads.elementAt(0);
      result = ((Boolean) condition.get(thread)).booleanValue();
    }

    return result;
  }

  /**
   * Starts a reader, used if the resource needs read access.
   */
  public synchronized void startread()
  {
    // A new reader also queues behind a waiting writer, so a stream of readers cannot starve it.
    if (writerInProgress || writerWaiting())
      conditionWait(false); // counted by the thread that signals it
    else
      ++readercount;
    // An admitted reader passes the signal on, so queued readers enter one after another until a
    // writer heads the queue.
    if (!writerWaiting())
      conditionSignal();
  }

  /**
   * Ends a reader. Should be called after startread() returns.
   */
  public synchronized void  endread()
  {
    --readercount;
    if (readercount == 0 && writerWaiting())
    {
      // The flag is set before the writer wakes, so no reader can slip in between.
      writerInProgress = true;
      conditionSignal();
    }
  }

  /**
   * Starts a writer on the resource.
   */
  public synchronized void startwrite()
  {
    if (readercount > 0 || writerInProgress)
      conditionWait(true);

    writerInProgress = true;
  }
 
  /**
   * Ends a writer. Should be called after startwrite() returns.
   */
  public synchronized void  endwrite()
  {
    // If a writer is next, it inherits writerInProgress still true. Otherwise the flag clears and
    // the first waiting reader is woken.
    if (condition.size() == 0 || !writerWaiting())
      writerInProgress = false;
    conditionSignal();
  }

  /**
   * Returns the name of this monitor
   */
  public String getName()
  {
    return name;
  }
}
