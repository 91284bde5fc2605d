package com.ibm.etill.framework.supervisor;

import com.ibm.etill.framework.log.Trace;
import com.ibm.etill.framework.payapi.ETillAbortOperation;

/**
 * Abstract class to process events with a specific FSM implementation.
 *
 * This class takes care of determining what action to perform and maintaining the state of the
 * finite state machine.  Subclasses provide specific implementations.
 *
 */
public abstract class FSM {
	private static String Copyright()
	{return " Licensed Materials - Property of Acme (c) Copyright Acme Corporation 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with Acme Corp.";}

	/**
	 * Starts at state 0, the default of a new FSMState.
	 */
	protected FSMState myState;

	/**
 	 * Defaults the state of the FSM.
 	 */
	public FSM() {
		this.myState = new FSMState();
	}

	/**
	 * Processes any event.
	 *
	 * Determines the row for the input, sets the next state for that row and
	 * the current state, and performs the action for the row and the previous state.
	 *
	 * @param input int - the event to process.
	 * @return Integer - result of the performed action.
 	 * @exception ETillAbortOperation when processing of an event fails.
	 */
	public Integer processEvent( int input )
		throws ETillAbortOperation
	{
		if (Trace.isAnyoneTracing())
    Trace.traceFunctionEntry("MPF", "FSM.processEvent");
		int row = determineInputRow( input );
		int currentState = myState.getState();
		// The next state is stored before the action runs. performAction gets the old state as its
		// argument while getState already returns the new one, and if the action throws
		// ETillAbortOperation the transition has still happened.
		myState.setState( getNextState( row, currentState ));
		if (Trace.isAnyoneTracing())
    Trace.traceDebug("MPF", "FSM processEvent: Input="+input+": Current State="+currentState+": Row="+row+": Next State="+myState.getState());
		if (Trace.isAnyoneTracing())
	    Trace.traceObjectState("MPF",  9, 9, "FSM("+this.getClass().toString()+" processEvent: Input="+input+": Current State="+currentState+": Row="+row+": Next State="+myState.getState());
    // Exit is traced before the action runs, so it appears even when performAction then throws.
    if (Trace.isAnyoneTracing())
    Trace.traceFunctionExit("MPF", "FSM.processEvent");
          return performAction( row, currentState );
	}

	/**
	 * Determines which row is correct for the current input.
	 *
	 * @param input - this is the current input.
	 * @return int - index for the correct row in the table.
	 */
	protected abstract int determineInputRow( int input );

	/**
	 * Performs the correct action based on the current state and the
	 * current input.
	 *
	 * @param row - index vector to determine action from.
	 * @param state - current state of FSM.
	 * @return Integer - result of the action.
	 * @exception ETillAbortOperation occurs when an operation fails.
	 */
	protected abstract Integer performAction( int row, int state )
		throws ETillAbortOperation;


	/**
	 * A subclass implements this to determine whether the state is a valid state.
	 *
	 * @param state - state to check.
	 * @return boolean - true if the state is valid else false.
	 */
	public abstract boolean validState( int state );

	/**
	 * Returns the current state.
	 */
	public int getState() {
		return myState.getState();
	}

    /**
     * Called with the row from determineInputRow as its first argument.
     * processEvent stores whatever this returns without calling validState.
     */
    protected abstract int getNextState( int row, int state );
}
