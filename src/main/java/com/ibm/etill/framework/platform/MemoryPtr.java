package com.ibm.etill.framework.platform;

import com.ibm.etill.framework.log.Trace;

/**
MemoryPtr holds an integer memory pointer value, where 0 stands for a null pointer.
*/

public class MemoryPtr
{
   /**
    * Private and not called anywhere in this class; it only returns the notice text, with entry
    * and exit traced.
    */
   private static String Copyright()
   { 
      if ( Trace.isAnyoneTracing() )
         Trace.traceFunctionEntry( "MPF", "MemoryPtr.Copyright" ); 

      if ( Trace.isAnyoneTracing() )
         Trace.traceFunctionExit( "MPF", "MemoryPtr.Copyright" ); 

      return (" Licensed Materials - Property of Samplesoft (c) Copyright Samplesoft 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with Samplesoft.");
   }
   /**
    * The raw pointer value; 0 means null.
    */
   int integerPtr = 0;      
   /**
	 * <b>Method</b>: isMemoryPtrNull
     * Checks to see if memory pointer is null or not.
     * @return boolean for null memory pointer if true and otherwise not.
     */
	public boolean isMemoryPtrNull()
	{
	   if ( Trace.isAnyoneTracing() )
	      Trace.traceFunctionEntry( "MPF", "MemoryPtr.isMemoryPtrNull" ); 
	
	   if ( Trace.isAnyoneTracing() )
		   Trace.traceFunctionExit( "MPF", "MemoryPtr.isMemoryPtrNull" ); 
	      
		// Only 0 counts as null. Any other value, negative ones included, is a non-null pointer.
		if ( integerPtr == 0 ) 
			return true;
		else
		   return false;
	}

   /**
	 * <b>Method</b>: toString
     * Returns the pointer value as a decimal string.
     * @return string for the pointer value.
     */
	public String toString()
	{
	   if ( Trace.isAnyoneTracing() )
	      Trace.traceFunctionEntry( "MPF", "MemoryPtr.toString" ); 
	
	   if ( Trace.isAnyoneTracing() )
		   Trace.traceFunctionExit( "MPF", "MemoryPtr.toString" ); 
	      
		// A null pointer prints as "0", so the string alone cannot tell null from a real pointer.
		return ( Integer.toString( integerPtr ) );
	}
}
