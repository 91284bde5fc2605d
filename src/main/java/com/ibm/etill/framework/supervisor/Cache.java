package com.ibm.etill.framework.supervisor;

import com.ibm.etill.framework.log.ETillFrameworkException;
import com.ibm.etill.framework.log.Trace;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Used to maintain a cache of objects.  
 *
 * <P>Methods are provided to allow for objects to be placed in the
 * cache.  When space is needed in the cache, older objects
 * will be automatically removed.  An object  retrieved from the cache 
 * is protected from being removed until it is "released".
 * <P>
 *
 */
public class Cache
{
  private static String Copyright()
  {return " Licensed Materials - Property of Acme (c) Copyright Acme Corporation 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with Acme Corp.";}

  /**
   * Maps each key to its CacheEntry. Hashtable rejects null keys, so get, release, force and put
   * throw NullPointerException on a null key.
   */
  protected Hashtable cache;
  /**
   * This is a soft limit. Entries still referenced are never evicted, so the table can grow past
   * this size.
   */
  private int targetSize;

  /**
   * Constructor.
   *
   * @param int cacheSize number of cache entries to maintain.
   */
  public Cache( int cacheSize )
  {
    if (Trace.isAnyoneTracing())
    Trace.traceFunctionEntry("MPF", "Cache.Cache");
    this.targetSize = cacheSize;
    this.cache = new Hashtable();
    if (Trace.isAnyoneTracing())
    Trace.traceFunctionExit("MPF", "Cache.Cache");
    }
  /**
   * Get an object from the cache.
   *
   * <p>The object will be locked in cache until a release
   * message is sent.
   *
   * @param Object key key to search for in the cache.
   *
   * @return Object, the object, if not found in cache null is returned.
   */
  public Object get( Object key )
  {
    if (Trace.isAnyoneTracing())
    Trace.traceFunctionEntry("MPF", "Cache.get");
    // A hit counts as a reference and resets age, so the entry cannot be evicted until a matching
    // release. A miss takes no reference and needs no release.
    CacheEntry cacheEntry = (CacheEntry)this.cache.get( key );

    Object object = null;
     
    if( cacheEntry != null )
    {
      //Increment the reference count.
      cacheEntry.refCount++;
      // Age counts eviction passes since the last get or put, so zero makes this the youngest
      // entry.
      cacheEntry.age = 0;
      object = cacheEntry.object;
      }

    if (Trace.isAnyoneTracing())
    Trace.traceFunctionExit("MPF", "Cache.get");
    return( object );
    }

  /**
   * Releases the object from the cache.  This method should
   * be called for each get call.
   *
   * <p>If the object has not found in the cache nothing will
   * be done.
   *
   * @param Object key key to release.
   */
  public void release( Object key )
  {
    if (Trace.isAnyoneTracing())
    Trace.traceFunctionEntry("MPF", "Cache.release");
    CacheEntry cacheEntry = (CacheEntry)this.cache.get( key );

    // Does nothing for an absent key or one with no outstanding reference, so extra releases
    // cannot drive refCount below zero.
    if( cacheEntry != null )
    {
      //Check for better safe than sorry.
      if( cacheEntry.refCount > 0 )
      {
        //Decrement the reference count.
        cacheEntry.refCount--;
  
        //Check to see if the cache is to be forced.
        if( cacheEntry.force )
        {
          //Remove the cache if not referenced.
          if( cacheEntry.refCount <= 0 )
            this.cache.remove( key );
        }
        //Check to see if the cache is over its target size.
        if( this.cache.size() > this.targetSize )
        {
          //Free the cache slots in preparation to bring in
          //another object.
          this.freeCacheSlots( this.targetSize );
        }
      }
      
    }
    if (Trace.isAnyoneTracing())
    Trace.traceFunctionExit("MPF", "Cache.release");
  }

  /**
   * Forces the object from the cache.  This is done when an
   * object has been discovered to be obsolete.
   *
   * <p>If the object is not found in the Cache an
   * ETillFrameworkException is thrown.
   */
  public Object force( Object key )
  {
    if (Trace.isAnyoneTracing())
    Trace.traceFunctionEntry("MPF", "Cache.force");
    // An unreferenced entry is removed here. A referenced one stays until the release that drops
    // its count to zero, or eviction. Its object is returned even while other references remain.
    CacheEntry cacheEntry = (CacheEntry)this.cache.get( key );

    if( cacheEntry != null )
    {  
      //Mark the entry for removal once it is no longer referenced.
      cacheEntry.force = true;

      //If there are no outstanding references release
      
      if( cacheEntry.refCount <= 0 )
      {
        this.cache.remove( key );
        //Check to see if the cache is over its target size.
        if( this.cache.size() > this.targetSize )
        {
          //Free the cache slots in preparation to bring in
          //another object.
          this.freeCacheSlots( this.targetSize );
        }
      }

      if (Trace.isAnyoneTracing())
        Trace.traceFunctionExit("MPF", "Cache.force");
        return cacheEntry.object;
      }
      else 
      { 
        Trace.traceDebug("MPF", "The Cache.force(key) entry returns an null entry, where the key is:\n" + key.toString());
        throw new ETillFrameworkException();
      }
  }

   
 /**
  * Put an object into the cache.
  *
  * @param Object key key to associate object with.
  * @param Object object object to place in store.
  */
  public void put( Object key, Object object )
  {
    // When full, eviction aims at targetSize - 1 to leave room for the new entry (10 entries
    // become 9, then 10 again). The new entry starts at refCount 1, so put counts as a get and
    // needs a release.
    if (Trace.isAnyoneTracing())
    Trace.traceFunctionEntry("MPF", "Cache.put");
    // Replacing an entry that is still referenced is refused with ETillFrameworkException. An
    // unreferenced one is overwritten.
    CacheEntry cacheEntry = (CacheEntry)this.cache.get( key );

    //Check for cacheEntry already in the cache.
    if( cacheEntry != null )
    {
      //Check reference count.
      if( cacheEntry.refCount > 0 )
      {
        //Bad error force a stop..
        throw new ETillFrameworkException();
      }
    }

    //Check to see if we are full, if we are
    //free an unreferenced cache entry.
    if( this.cache.size() >=  this.targetSize )
    {
      //Free an entry from the cache make room for
      //the new object.
      this.freeCacheSlots( Math.max( this.targetSize - 1, 0 ) );
    }

    //Now create a new Cache entry.
    this.cache.put( key, new CacheEntry( object ) );
    if (Trace.isAnyoneTracing())
    Trace.traceFunctionExit("MPF", "Cache.put");
    }

  /**
   * Removes unreferenced objects to bring the cache down to a target size.
   *
   * @param desiredSize int the target size to get to.
   */
  private void freeCacheSlots( int desiredSize )
  {
    // Evicts only unreferenced entries, oldest first, and never more than needed to reach
    // desiredSize. With too many held entries it stops above that size.
    if (Trace.isAnyoneTracing())
    Trace.traceFunctionEntry("MPF", "Cache.freeCacheSlots");
    int freeableEntries = 0;

    //Walk through the entries to see how many are
    //freeable and increment the age of all of them.
    for( Enumeration e = this.cache.elements(); e.hasMoreElements(); )
    {
      // Every pass ages all entries, referenced or not, so entries not fetched for many passes
      // become the first to go.
      CacheEntry cacheEntry = (CacheEntry)e.nextElement();

      if( cacheEntry.refCount <= 0 )
      {
        freeableEntries++;
        }

      //One older.
      cacheEntry.age++;
    }

    // Caps removals at the excess over desiredSize. For example, 5 entries, desiredSize 3 and 4
    // unreferenced give min(4, 2) = 2. At or below desiredSize the result is zero or negative and
    // nothing is removed.
    freeableEntries = Math.min( freeableEntries, this.cache.size() - desiredSize );

    //Now walk through the cache and free the oldest freeable objects.
    for( int loopVar = 0; loopVar < freeableEntries; ++loopVar )
    {
      // Each removal rescans the whole table for the oldest unreferenced entry, so the cost is
      // entries times removals.
      Object oldestKey = null;
      CacheEntry oldestCacheEntry = null;

      for( Enumeration e = this.cache.keys(); e.hasMoreElements(); )
      {
        Object key = e.nextElement();
        CacheEntry cacheEntry = (CacheEntry)this.cache.get( key );
        if( cacheEntry.refCount <= 0 )
        {
          if( oldestKey == null )
          {
            oldestKey = key;
            oldestCacheEntry = cacheEntry;
          }

          // The strict comparison keeps the first entry seen on a tie, so among equal ages the
          // Hashtable enumeration order decides.
          if( cacheEntry.age > oldestCacheEntry.age )
          {
            oldestKey = key;
            oldestCacheEntry = cacheEntry;
          }

        }
      }

      //Remove the oldest one.
      this.cache.remove( oldestKey );
      }

    // The logged count is the capped value, which is negative when the table was already below
    // desiredSize.
    if (Trace.isAnyoneTracing())
    Trace.traceDebug("MPF", "Cache:  freeing " + freeableEntries + " cache slots");
    if (Trace.isAnyoneTracing())
    Trace.traceFunctionExit("MPF", "Cache.freeCacheSlots");
    }

}
