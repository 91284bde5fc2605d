package com.ibm.etill.framework.payapi;

import com.ibm.etill.framework.log.ETillFrameworkException;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Internal table to hold name/value pairs.  Has logic to allow null values
 * to be inserted into the table.  There is one significant difference
 * between this class and the Hashtable class, and that is that the
 * 'elements' method throws an exception.  This protects the internal
 * NullObjects from being returned to a caller.  Note also that the contains
 * method is different from the Hashtable in the case where a null is passed
 * in.
 */
public class ParameterTable extends Hashtable implements Serializable
{
	private static final String COPYRIGHT = " Licensed Materials - Property of Example Vendor (c) Copyright Example Vendor 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with Example Vendor."  ;

    static final long serialVersionUID = 7573574948483772557L;

	public ParameterTable()
	{
	}

	/**
	 * Constructor which takes an existing parameter table.
	 */
	public ParameterTable(Hashtable parameterTable)
	{
		// Entries are copied as they are, so markers from another ParameterTable carry over.
		super(parameterTable);
	}

	/**
	 * Not supported; always throws an ETillFrameworkException.
	 */
	public Enumeration elements()
	{
		throw new ETillFrameworkException (
			"'elements' method not implemented in ParameterTable!");
	}

	/**
	 * Clone the table
	 */
	public Object clone()
	{
		// Hashtable.clone is shallow, so values and null markers are shared with the original
		// table.
		return new ParameterTable((Hashtable)super.clone());
	}

	/**
	 * Return the value in the table with the passed in name
	 *
	 * @param key	String key value
	 * @param defaultReturnValue Object the object returned if no value
	 * has been set for the passed in key
	 *
	 * @return Object returns null if a null was stored with the key,
	 * else it returns what is in the table with the passed in key.
	 */
	public Object get(Object key, Object defaultReturnValue)
	{
		Object returnValue;

		returnValue = super.get(key);

		// Stored nulls are kept as markers, so a null from Hashtable means the key is absent. A
		// null key throws NullPointerException from Hashtable.
		if (returnValue == null)
		{
			// Key not found
			return defaultReturnValue;
		}

		if (returnValue instanceof NullObject)
		{
			// A null was stored with this key.
			return null;
		}

		return returnValue;
	}

	/**
	 * Return the value in the table with the passed in name
	 *
	 * @param key	String key value
	 *
	 * @return Object returns null if a null was stored with the key,
	 * else it returns what is in the table with the passed in key.
	 */
	public Object get(Object key)
	{
		// With a null default, a missing key and a stored null both return null. Use the
		// three-argument form with a non-null default to tell them apart.
		return this.get(key, null);
	}

	/**
	 * Removes the passed in key
	 *
	 * @param key	String key value
	 * @param defaultReturnValue the object returned if there is no value
	 * associated with the key.
	 *
	 * @return Object returns null if a null was stored with
	 * this key, else it returns what is in the table with this key.
	 */
	public Object removeWithDefault(Object key, Object defaultReturnValue)
	{
		Object returnValue;

		returnValue = super.remove(key);

		// A null here means the key was absent; a removed null comes back as a marker.
		if (returnValue == null)
		{
			// Key not found
			return defaultReturnValue;
		}

		if (returnValue instanceof NullObject)
		{
			// A null was stored with this key.
			return null;
		}

		return returnValue;
	}

	/**
	 * Removes the passed in key
	 *
	 * @param key String key value
	 *
	 * @return Object returns null if a null was stored with
	 * this key, else it returns what is in the table with this key.
	 */
	public Object remove(Object key)
	{
		return this.removeWithDefault(key, null);
	}

	/**
	 * Determines whether the Hashtable contains the specified value
	 */
	public boolean contains(Object value)
	{
		boolean returnValue = false;
		Enumeration e;
		Object element;

		if (value == null)
		{
			// The user is looking for a null object in the table.

			e = super.elements();
			// Any marker makes the result true. The loop keeps scanning after a match, but the
			// answer does not change.
			while (e.hasMoreElements())
			{
				element = e.nextElement();
				if (element instanceof NullObject)
				{
					returnValue = true;
				}
			}
			return returnValue;
		}
		else
		{
			// A non-null value can never equal a marker, so Hashtable's own search is enough.
			returnValue = super.contains(value);
		}

		return returnValue;
	}

	/**
	 * Associates the key to value.  A null value is stored as a NullObject.
	 *
	 * @param key The key
	 * @param value	The data being stored in the table at this key
	 * @param defaultReturnValue The object returned if there
	 * was no value associated with the key.
	 *
	 * @return Object returns null if the previous value stored
	 * with this key was a null, else the previous value.
	 */
	public Object put(Object key, Object value, Object defaultReturnValue)
	{
		Object returnValue;


		// A null value becomes a fresh marker. A null key still throws NullPointerException.
		returnValue = super.put(key, (value != null) ? value : new NullObject());

		if (returnValue == null)
		{
			// Key not found
			return defaultReturnValue;
		}

		if (returnValue instanceof NullObject)
		{
			// The previous value stored in the table at this key
			// was a NullObject.
			return null;
		}

		return returnValue;
	}

	/**
	 * Associates the key to value.  A null value is stored as a NullObject.
	 *
	 * @param key The key
	 * @param value	The data being stored in the table at this key
	 *
	 * @return Object returns null if the previous value stored
	 * with this key was a null or there was none, else the previous value.
	 */
	public Object put(Object key, Object value)
	{
		// Both a previous null and no previous entry return null here.
		return this.put(key, value, null);
	}

	/**
	 * Marker stored in place of a null value, because Hashtable rejects null values. Each null put
	 * creates a new instance. It is Serializable so a table holding markers can still be
	 * serialized.
	 */
	private class NullObject implements Serializable
	{
		NullObject()
		{
		}
	}
}
