package com.ibm.etill.framework.platform.as400;

import com.ibm.etill.framework.log.Trace;
import com.ibm.etill.framework.platform.MemoryPtr;

/**
* AS400 implementation of the MemoryPtr object.
* <br>
* The pointer is considered null until a native method has set
* pointerSetByNativeMethod to a non-zero value.
*/

public class AS400MemoryPtr extends MemoryPtr{

	/**
	 * Stays null until something assigns it, so toString returns null for a freshly created
	 * pointer.
	 */
	String stringMIPtr = null;
	/**
	 * Zero means null; isMemoryPtrNull treats any non-zero value as a set pointer, not just 1.
	 */
	int pointerSetByNativeMethod = 0;

	private static String Copyright() {
		if (Trace.isAnyoneTracing())
		    Trace.traceFunctionEntry("MPF", "AS400MemoryPtr.Copyright");
		if (Trace.isAnyoneTracing())
		    Trace.traceFunctionExit("MPF", "AS400MemoryPtr.Copyright");
		return " Licensed Materials - Property of IBM (c) Copyright IBM Corporation 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
	}
  /********************************************************************************/
/*
* Determines if the pointer is null, i.e. it has not been set by a native method.
*/
public boolean isMemoryPtrNull() {
	if (Trace.isAnyoneTracing())
	    Trace.traceFunctionEntry("MPF", "AS400MemoryPtr.isMemoryPtrNull");

	if (Trace.isAnyoneTracing())
	    Trace.traceFunctionExit("MPF", "AS400MemoryPtr.isMemoryPtrNull");

	if (pointerSetByNativeMethod == 0){ 
	    return true;
    }
	else{
	    return false;
    }
}
/*********************************************************************
 */
public java.lang.String toString() {
	if (Trace.isAnyoneTracing())
	    Trace.traceFunctionEntry("MPF", "AS400MemoryPtr.toString");
	if (Trace.isAnyoneTracing())
	    Trace.traceFunctionExit("MPF", "AS400MemoryPtr.toString");
	return stringMIPtr;
}

}
