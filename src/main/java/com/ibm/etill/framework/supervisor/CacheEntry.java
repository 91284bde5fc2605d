/*
 * Holds one cached object with the bookkeeping Cache keeps for it: outstanding references, a mark
 * for removal, and an age used to pick eviction victims.
 */
package com.ibm.etill.framework.supervisor;

import com.ibm.etill.framework.log.Trace;

/**
 * Used as a private class to the cache.
 *
 */
class CacheEntry
{

  private static String Copyright()
  {
    if (Trace.isAnyoneTracing())
    Trace.traceFunctionEntry("MPF", "CacheEntry.Copyright");
    if (Trace.isAnyoneTracing())
    Trace.traceFunctionExit("MPF", "CacheEntry.Copyright");
    return " Licensed Materials - Property of Acme (c) Copyright Acme Corporation 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with Acme Corp.";
    }


  public Object object;
  public int refCount;
  public boolean force;
  public int age;

  public CacheEntry( Object object )
  {
    if (Trace.isAnyoneTracing())
    Trace.traceFunctionEntry("MPF", "CacheEntry.CacheEntry");
    this.object = object;
    // Starting at one means a freshly put object already counts as held, so eviction skips it
    // until one release drops the count to zero.
    this.refCount = 1;
    this.force = false;
    this.age = 0;
    if (Trace.isAnyoneTracing())
    Trace.traceFunctionExit("MPF", "CacheEntry.CacheEntry");
    }
  }
