/*
 * Holds the current state number of an FSM, which FSM.processEvent reads before storing the next
 * state and running the action for the old one.
 */
package com.ibm.etill.framework.supervisor;

import com.ibm.etill.framework.log.Trace;

/**
 * Maintain the state for the parent FSM class. Used to encapsulate the FSM state.
 *
 */

public final class FSMState {

	/**
	 * Defaults to zero, so a new FSM is in state 0 until processEvent first stores a value.
	 */
	private int myState;

	private static String Copyright()
	{
		if (Trace.isAnyoneTracing())
		Trace.traceFunctionEntry("MPF", "FSMState.Copyright");
		if (Trace.isAnyoneTracing())
		Trace.traceFunctionExit("MPF", "FSMState.Copyright");
		return " Licensed Materials - Property of Acme (c) Copyright Acme Corporation 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with Acme Corp.";}

	/**	Change state		*/
	public void setState(int state) {
		if (Trace.isAnyoneTracing())
		    Trace.traceFunctionEntry("MPF", "FSMState.setState");
		// Any int is stored as given; nothing here or in processEvent calls validState first.
		myState = state;
		if (Trace.isAnyoneTracing()) 
		    Trace.traceFunctionExit("MPF", "FSMState.setState");
	}

	/**	Return state		*/
	public int getState() {
		if (Trace.isAnyoneTracing()) 
		    Trace.traceFunctionEntry("MPF", "FSMState.getState");
		if (Trace.isAnyoneTracing()) 
		    Trace.traceFunctionExit("MPF", "FSMState.getState");
		return myState;
	}


}
