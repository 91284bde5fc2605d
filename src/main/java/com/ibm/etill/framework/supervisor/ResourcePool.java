package com.ibm.etill.framework.supervisor;

import com.ibm.etill.framework.log.ETillFrameworkException;
import com.ibm.etill.framework.log.Trace;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The ResourcePool class allows for easy management of resources. The ResourcePool
 * keeps track of locks that have been given out to threads and who owns them. Also,
 * it maintains a list of available resources. The threads that are waiting for resources
 * are blocked. When a resource is returned to the ResourcePool, the pool will send it to
 * the first thread that made a request (or waited on one).<br>
 * 
 * Defined Terms:
 * <bold>Resource Key</bold> A key for a resource.<br>
 * 
 * <bold>Resource</bold> The resource itself.<br>
 * 
 * <bold>Owned Resource</bold> The resources are owned by a thread if obtainResource was
 * called with that resource, or if it was entered into the pool with addOwnedResource.
 */
public class ResourcePool
{
    private static String Copyright()
    {
        return " Licensed Materials - Property of Example Vendor (c) Copyright Example Vendor 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";
    }

    private String name = null; // the name of this resource pool
    private Vector waitingThreads = new Vector(); // all threads waiting
    private Hashtable pool = null; // pool contains a hashtable of resource key & resources
    /**
     * Assignments are keyed by thread name, so threads sharing a name share one assignment.
     */
    private Hashtable assignments = new Hashtable(); // a hashtable containing threadname & resource key
    /**
     * Holds keys, not resources, in the order they were freed or added.
     */
    private Vector availableList = new Vector(); // list of available resources for assignment

    /**
     * Construct a resource pool and initialize it with an empty hashtable.
     * @param argName the name of the pool of resources.
     */
    public ResourcePool(String argName)
    {
        initialize(argName, new Hashtable());
    }

    /**
     * Construct a resource pool and initialize it with the given hashtable.
     * @param argName the name of the pool of resources.
     * @param argPool the hashtable wherein the resource and their keys are listed
     */
    public ResourcePool(String argName, Hashtable argPool)
    {
        // Every key of argPool starts out available. The table itself becomes the pool and is
        // changed by later calls.
        initialize(argName, argPool);
    }

    // shared initializer
    private void initialize(String argName, Hashtable argPool)
    {
        name = argName;
        pool = argPool;

        // the resources are a hash of resourcename & resource
        Enumeration e = pool.keys();
        if (Trace.isAnyoneTracing()) Trace.traceDebug("MPF", "ResourcePool " + name + " initializing");
        while (e.hasMoreElements())
        {
            Object next = e.nextElement();
            if (Trace.isAnyoneTracing()) Trace.traceDebug("MPF", "Adding available resource " + next);
            availableList.addElement(next);
        }
    }

    /**
     * Lock on the resource pool and obtain a resource. If no resource is available, then
     * the call will not return until one is available. If the requesting thread already has
     * a resource, then it will get assigned it.
     * @return the resource object
     */
    public synchronized Object obtainResource()
    {
        String currentThreadName = Thread.currentThread().getName();
        Object resource = null;

        //  if this thread already owns a resource, return it
        if (assignments.containsKey(currentThreadName))
        {
            if (Trace.isAnyoneTracing()) Trace.traceDebug("MPF", "Thread '" + currentThreadName + "' already owns a resource in ResourcePool " + getName());
            resource = pool.get(assignments.get(currentThreadName));
        }
        else
        {
            // if no resource is available, then go into the waiting state
            if (availableList.size() == 0)
            {
                // Returns only after signalResourceAvailable has handed this thread a key.
                resource = waitForResource();
            }
            else
            {
                resource = assignResource(currentThreadName);
            }
        }
        return resource;
    }

    /**
     * Return a resource to pool. If another thread is waiting for it, then it will
     * allocate the resource to that thread immediately.
     */
    public synchronized void returnResource()
    {
        String currentThreadName = Thread.currentThread().getName();
        Object resourceKey = assignments.get(currentThreadName);

        // first check if this guy's got a resource...
        if (resourceKey != null)
        {
            if (Trace.isAnyoneTracing()) Trace.traceDebug("MPF", "Thread '" + currentThreadName + "' returned resource '" + resourceKey + "' to ResourcePool " + getName());
            // The key goes to the end of the available list. signalResourceAvailable may then hand
            // the front key straight to the first waiter.
            availableList.addElement(resourceKey);  // add the resource back to the available list
            assignments.remove(currentThreadName);

            signalResourceAvailable();      // give the resource to someone else, if they want it
        }
        else
        {
            // Returning without owning a resource is only traced, so an extra call changes
            // nothing.
            if (Trace.isAnyoneTracing()) Trace.traceDebug("MPF", "Thread '" + currentThreadName + "' called returnResource '" + resourceKey + "' for ResourcePool " + getName() + " but doesn't own a resource");
        }

    }

    /**
     * Add an owned resource to the pool. An owned resource is one that is already
     * claimed in the assignment's hashtable.
     * @param key the key that this resource was added with
     * @param resource is the resource to add to the pool
     */
    public synchronized void addOwnedResource(Object key, Object resource)
    {
        // A duplicate key throws ETillFrameworkException before the pool is changed.
        dieIfResourceExists(key);
        pool.put(key, resource);
        assignments.put(Thread.currentThread().getName(), key);
        if (Trace.isAnyoneTracing()) Trace.traceDebug("MPF", "Owned resource '" + key + "' added to ResourcePool " + getName());
    }

    /**
     * Add a free resource to the pool.
     * @param key the key that this resource was added with
     * @param resource is the resource to add to the pool.
     */
    public synchronized void addFreeResource(Object key, Object resource)
    {
        dieIfResourceExists(key);
        pool.put(key, resource);
        availableList.addElement(key);
        // A new free resource goes straight to the first waiting thread, if there is one.
        signalResourceAvailable();
        if (Trace.isAnyoneTracing()) Trace.traceDebug("MPF", "Resource '" + key + "' added to ResourcePool " + getName());
    }

    /**
     * Remove a resource from this pool. The calling thread must be the current owner of the
     * resource in the resource pool.
     */
    public synchronized void removeResource()
    {
        String currentThreadName = Thread.currentThread().getName();
        Object resourceKey = assignments.get(currentThreadName);

        // Only the owner may remove. The removed key is neither put back on the available list nor
        // handed to a waiter.
        if (resourceKey == null)
        {
            String text = "Thread '" + currentThreadName + "' called removeResource '"
                          + resourceKey + "' for ResourcePool " + getName() + " but doesn't own a resource";
            if (Trace.isAnyoneTracing()) Trace.traceErrorOccurred("MPF", text);
            throw new ETillFrameworkException(text);
        }

        pool.remove(assignments.get(currentThreadName));
        assignments.remove(currentThreadName);

        if (Trace.isAnyoneTracing()) Trace.traceDebug("MPF", "Thread '" + currentThreadName + "' removed resource from ResourcePool " + getName());
    }

    /**
     * Replace a resource in the pool. The calling thread must be the current owner of the
     * resource in the resource pool. This is useful for replacing the key that the resource
     * has, without having handles to the resource. The resource, by definition, is 
     * claimed already and taken off the available list. If the calling thread is not
     * the owner, then it will add the key and resource as an owned resource.
     * @param newKey The new key name for the resource pool
     * @param newResource The new resource. 
     */
    public synchronized void replaceResource(Object newKey, Object newResource)
    {
        String currentThreadName = Thread.currentThread().getName();
        Object oldResourceKey = assignments.get(currentThreadName);

        if (oldResourceKey != null)
        {
            if (Trace.isAnyoneTracing()) Trace.traceDebug("MPF", "Thread '" + currentThreadName + "' replacing resource '" + oldResourceKey + "' with resource '" + newKey + "' in ResourcePool " + getName());
            // The thread keeps ownership under the new key. The old key leaves the pool, and the
            // available list is untouched.
            assignments.put(currentThreadName, newKey);
            pool.remove(oldResourceKey);
            pool.put(newKey, newResource);
        }
        else
        {
            addOwnedResource(newKey, newResource); // since it wasn't given out by you anyway
        }
    }

    /**
     * Returns the name of this resource pool.
     * @return the name of the resource pool.
     */
    public String getName()
    {
        return name;
    }

    /**
     * Returns the key of the resource assigned to the calling thread.
     * @return the key of the resource given to the requesting thread.
     */
    public Object getResourceKey()
    {
        return assignments.get(Thread.currentThread().getName());
    }

    /**
     * Returns the size of the pool.
     * @return the size of the pool: the number of resources
     */
    public int getSize()
    {
        return pool.size();
    }

    // Wait for the signal that a resource is available
    // Make it so that first person out gets the resource
    private Object waitForResource()
    {
        boolean firstPass = true;
        String traceString = " suspended";
        Thread currentThread = Thread.currentThread();
        waitingThreads.addElement(currentThread);

        // Only removal from the queue by signalResourceAvailable ends the wait. Spurious wakeups
        // and swallowed interrupts just wait again.
        while (waitingThreads.contains(currentThread))
        {
            try
            {
                if (firstPass)
                {
                    firstPass = false;
                }
                else
                {
                    traceString = " re-suspended";
                }
                if (Trace.isAnyoneTracing()) Trace.traceDebug("MPF", "Thread '" + currentThread.getName() + traceString + "' in waitForResource for " + name);
                wait();
                if (Trace.isAnyoneTracing()) Trace.traceDebug("MPF", "Thread '" + currentThread.getName() + "' resumed in waitForResource for " + name);
            } catch (InterruptedException ie)
            {
            }
        }

        // By this point assignments holds the key picked for this thread.
        return pool.get(assignments.get(currentThread.getName()));
    }

    // Take the first waiting thread off the queue, assign it a resource
    // and wake the waiting threads.
    private void signalResourceAvailable()
    {
        if (waitingThreads.size() > 0)
        {
            Thread thread = (Thread) waitingThreads.elementAt(0);
            waitingThreads.removeElementAt(0);
            assignResource(thread.getName());
            // All waiters share the pool's monitor, so every one is woken; the others find
            // themselves still queued and wait again.
            notifyAll(); // wake up all, the right one will get woken.
        }
    }

    // get resource and return it
    private Object assignResource(String threadName)
    {
        // The caller must ensure the available list is not empty. Both callers check its size or
        // have just added a key.
        Object resourceKey = availableList.elementAt(0);
        Object resource = pool.get(resourceKey);
        availableList.removeElementAt(0);
        assignments.put(threadName, resourceKey);
        if (Trace.isAnyoneTracing()) Trace.traceDebug("MPF", "Thread '" + threadName + "' assigned resource '" + resourceKey + "' from ResourcePool " + getName());
        return resource;
    }

    // throw if a resource with this key is already in the pool
    private void dieIfResourceExists(Object key)
    {
        Object temp = pool.get(key);
        if (temp != null)
        {
            String text = "Thread '" + Thread.currentThread().getName() +
                          "' tried to replace resource '" + key + "' in ResourcePool " + getName();
            if (Trace.isAnyoneTracing()) Trace.traceErrorOccurred("MPF", text);
            throw new ETillFrameworkException(text);
        }
    }

    /**
     * Checks the ResourcePool for a Resource key entry
     * @param key String of resource key
     * @return boolean indicating if the key is in the pool.
     */
    public boolean isResourceInPool(String key)
    {
        // pool is a Hashtable, so a null key throws NullPointerException.
        Object temp = pool.get(key);
        if (temp != null)
        {
            return true;
        }
        return false;
    }

}
