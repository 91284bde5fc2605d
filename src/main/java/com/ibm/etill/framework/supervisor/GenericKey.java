package com.ibm.etill.framework.supervisor;

import java.util.Enumeration;

/**
 * Used in conjunction with separate cache areas to generate a
 * hash code specific to the various subclasses.
 *
 */
public abstract class GenericKey implements java.io.Serializable {
	static final long serialVersionUID = -2915398167739477179L;
    private static String Copyright()
	{return " Licensed Materials - Property of Acme (c) Copyright Acme Corporation 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with Acme Corp.";}
		/**
		 * Ends each element in toString, so the output spans lines using the host's line
		 * separator.
		 */
		protected static final String SEPARATOR = System.getProperty( "line.separator" );
		//Protected fields.
    		protected java.util.Vector keys;
    		/**
    		 * Set by each subclass constructor after keys is filled. hashCode returns it
    		 * unchanged, so keys must not change afterwards or a Hashtable lookup misses the
    		 * entry. It is zero if a subclass never sets it.
    		 */
    		protected int hashcodeValue;
    		
    		/**
    		 * Returns the object in position i of the Vector.
    		 * @param i int Vector offset referencing a specific element in the list.
    		 * @return String 
    		 */
    		protected String elementAt( int i ) {
    			// Elements must be Strings. Anything else fails here with ClassCastException.
    			return (String)keys.elementAt( i );
    		}

    		/**
    		 * Total number of keys in the vector.
    		 * @return int
    		 */
    		private int size() {
    			return keys.size();
    		}

 
   public GenericKey()
   {
   }
     
    /**
    * Generate a hash code for the object via a concatenation of all unique identifiers
    * included in that particular data object. 
    *
    * @return int int
    */
    public int calculateHashCode()
    {

      // Elements are joined with no separator, so ("ab","c") and ("a","bc") hash alike while
      // equals still tells them apart. A null element joins as "null".
      String stringToHash = "";
      for (Enumeration i = keys.elements(); i.hasMoreElements();)
      {
        stringToHash = stringToHash + (String)i.nextElement();
      }
      return stringToHash.hashCode();
    }

    /**
    * JDK11 modeled method to calculate a hash code.
    * @return int
    */
    public int calculateHashCode11()
    {
      String stringToHash = "";
      for (Enumeration i = keys.elements(); i.hasMoreElements();)
      {
        stringToHash = stringToHash + (String)i.nextElement();
      }
      return jdk11EquivalentHashCode(stringToHash);
    }

    /**
     * This hashCode algorithm returns the hashcode value that would be 
     * returned by 1.1.x versions of the java class libraries.
     * @param String string object to perform the hashCode upon
     * @return int hashCode 
     */

    private static int jdk11EquivalentHashCode(String string)
      {
	    char[] chars = new char[string.length()];
	    string.getChars(0,string.length(),chars,0);

	    int hash = 0;
	    // Up to 15 chars: hash = hash*37 + char over every char, wrapping on int overflow. An
	    // empty string gives 0.
	    if (chars.length <= 15)
	    {
		  for (int i = 0; i < chars.length; i++)
		  {
			hash = hash * 37 + chars[i];
		  }
		  return hash;
	    }
	    // If the string is larger then 15 characters, take
	    // about 8 characters out of it and use that for the hash multiplication
	    
	    int k = chars.length/8;
	    // Longer strings sample every k-th char. For 20 chars, k = 2 and m = ceil(20/2) = 10,
	    // reading indices 0, 2, ..., 18, so (m-1)*k stays below the length.
	    int m = (chars.length+k-1)/k;

	    for (int i=0; i<m; i++)
	    {
		  hash = hash * 39 + chars[i*k];
	    }
	    return hash;
            }
    /**
    * Compares objects for equality.
    * @param Object aKey instance to compare for equality.
    * @return boolean result of checking the two objects.
    */
		public boolean equals( Object aKey )
		{
			// assume that they are equal unless proven otherwise
			boolean returnValue = true;

			// try to cast input as a GenericKey object
			GenericKey k = (aKey != null && aKey instanceof GenericKey) ? (GenericKey)aKey : null;

			// if casting failed, we have been passed the wrong type of object
			if ( k == null )
			{
				returnValue = false;
			}
			else
			{
				// use matching vector sizes to compare the keys in order;
				// any failing element makes the result false.
				if ((k.size() == size()))
				{
					// Only size and elements are compared, not the class, so a CreditKey and a
					// PaymentKey built from the same three strings are equal and hash alike. A
					// null element in this key throws NullPointerException.
					for (int i=0;i < size();i++)
					  if (!(elementAt(i).equals(k.elementAt(i))))
						    returnValue = false;
				}
				else
				returnValue = false;
			}
			return returnValue;
		}

		/**
		 * Returns the calculated hash code.
		 * @return int hash code value
		 */
		public int hashCode()
		{
		  return hashcodeValue;
		}

		/**
		 * String description of the current instance.
		 * @return String
		 */
		public String toString()
		{
		  String s = new String( "GenericKey parameter values: ");
		  for (int i=0; i < keys.size(); i++)
		    s += elementAt(i)+SEPARATOR;
		  return s;
		}
}
