/*
 * Keeps per-thread working data for request processing in static Hashtables keyed by the calling
 * thread's name: a CommitPoint, a BoundObjectList and a cassette name. The two getters create
 * their entries on first call from a thread, and releaseResources releases the bound objects and
 * drops all three entries. Because the key is the thread name rather than the Thread object,
 * threads sharing a name share these entries.
 */
package com.ibm.etill.framework.supervisor;

import com.ibm.etill.framework.archive.CommitPoint;
import com.ibm.etill.framework.log.Trace;

import java.util.Hashtable;

/**
 * Payment Server to process API request.
 *
 */
public abstract class PaymentServerThread extends Thread
{
  private static String Copyright()
  {return " Licensed Materials - Property of Acme (c) Copyright Acme Corporation 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with Acme Corp.";}

  /**
   * Standard constructor
   */
  public PaymentServerThread()
  { super(); }

  /**
   * Standard constructor
   */
  public PaymentServerThread (ThreadGroup group, String name)
  { super(group,name); }

  /**
   * Maps thread name to that thread's CommitPoint; 20 is only the initial capacity, not a limit.
   */
  private static Hashtable comPoints = new Hashtable(20);
  public static CommitPoint getCommitPoint()
  {
    if (Trace.isAnyoneTracing())
    Trace.traceFunctionEntry("MPF", "PaymentServerThread.getCommitPoint");
    String currentThreadName = Thread.currentThread().getName();
    CommitPoint result = (CommitPoint)comPoints.get(currentThreadName);
    // With no entry for this name, as on first call or after releaseResources, a new CommitPoint
    // is made and stored; later calls on the same thread return that one.
    if (result == null)
    {
      result = new CommitPoint();
      comPoints.put(currentThreadName,result);  
      }
    if (Trace.isAnyoneTracing())
    Trace.traceFunctionExit("MPF", "PaymentServerThread.getCommitPoint");
    return result;
  }

  private static Hashtable boLists = new Hashtable(20);

  /**
   * Get the current thread's BoundObjectList instance.
   * @return BoundObjectList instance
   */
  public static BoundObjectList getBoundObjectList()
  {
    if (Trace.isAnyoneTracing())
    Trace.traceFunctionEntry("MPF", "PaymentServerThread.getBoundObjectList");
    String currentThreadName = Thread.currentThread().getName();
    BoundObjectList result = (BoundObjectList)boLists.get(currentThreadName);
    // Created lazily the same way, so bound objects collect on one list per thread name until
    // releaseResources.
    if (result == null)
    {
      result = new BoundObjectList();
      boLists.put(currentThreadName,result);  
      }
    if (Trace.isAnyoneTracing())
    Trace.traceFunctionExit("MPF", "PaymentServerThread.getBoundObjectList");
    return result;
  }

  private static Hashtable cassetteNames = new Hashtable(20);
    
  protected String currentCassetteName = null;
  
  /**
   * Set the current thread's cassette name.
   * @param cassetteName the current cassette name
   */
  public static void setCurrentCassetteName(String cassetteName)
  {
    if (Trace.isAnyoneTracing())
    Trace.traceFunctionEntry("MPF", "PaymentServerThread.setCurrentCassetteName");
    String currentThreadName = Thread.currentThread().getName();
    // Hashtable rejects null values, so a null cassetteName throws NullPointerException here.
    cassetteNames.put(currentThreadName,cassetteName);
    if (Trace.isAnyoneTracing())
    Trace.traceFunctionExit("MPF", "PaymentServerThread.setCurrentCassetteName");
  }
  /**
   * Get the current thread's cassette name.
   * @return String the current cassette name
   */
  public static String getCurrentCassetteName()
  {
    if (Trace.isAnyoneTracing())
    Trace.traceFunctionEntry("MPF", "PaymentServerThread.getCurrentCassetteName");
    String currentThreadName = Thread.currentThread().getName();
    // Null when this thread has never set a name or releaseResources has removed it.
    String result = (String)cassetteNames.get(currentThreadName);
    if (Trace.isAnyoneTracing())
    Trace.traceFunctionExit("MPF", "PaymentServerThread.getCurrentCassetteName");
    return result;
  }

  /**
   * Release all of the objects on the current BoundObjectList.
   */
  public static void releaseResources()
  {
    if (Trace.isAnyoneTracing())
    Trace.traceFunctionEntry("MPF", "PaymentServerThread.releaseResources");
    String currentThreadName = Thread.currentThread().getName();
    BoundObjectList boList = (BoundObjectList)boLists.get(currentThreadName);
    // A thread that never fetched a list has nothing to release, but the removals below still run.
    if (boList != null)
    {
      boList.releaseObjects();
      }
    // With all three entries gone, the next getter call on this thread name builds new, empty
    // objects.
    boLists.remove(currentThreadName);
    cassetteNames.remove(currentThreadName);
    comPoints.remove(currentThreadName);
    if (Trace.isAnyoneTracing())
    Trace.traceFunctionExit("MPF", "PaymentServerThread.releaseResources");
  }

}
