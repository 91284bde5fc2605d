/*
 * Holds the outcome of an API request in a lazily created ReturnCodeStructure that carries the
 * primary and secondary return codes and a message. Either setter creates the structure on first
 * use, so setReturnCodes and setReturnMessage may be called in any order. Until one of them runs,
 * the code getters answer -1 and the message getter answers null. Every method except
 * getReturnCodeStructure writes trace entry and exit records when anyone is tracing.
 */
package com.ibm.etill.framework.cassette;

import com.ibm.etill.framework.io.ETillConnection;
import com.ibm.etill.framework.log.Trace;
import com.ibm.etill.framework.payapi.ReturnCodeStructure;

public final class APIResponse extends CassetteResponse {
	private static String Copyright() {
		return " Licensed Materials - Property of Example Vendor (c) Copyright Example Vendor Corporation 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with Example Vendor Corp.";
	}

	/**
	 * Stays null until the first setter call; every getter tests for that before reading from it.
	 */
	private ReturnCodeStructure returnCodes = null;

	/**
	 * Constructor
	 * @param source	ETillConnection the response belongs to
	 */
	public APIResponse(ETillConnection source) {
		super(source);
		if (Trace.isAnyoneTracing())
			Trace.traceFunctionEntry("MPF","APIResponse.APIResponse");
		
		if (Trace.isAnyoneTracing())
			Trace.traceFunctionExit("MPF","APIResponse.APIResponse");
	}

	/**
	 * This method sets the primary and secondary return code information
	 *  
	 * @param primaryReturnCode Short		Primary Return Code
	 * @param secondaryReturnCode Short		Secondary Return Code
	 */
	public void setReturnCodes(short primaryReturnCode, short secondaryReturnCode) {
		if (Trace.isAnyoneTracing())
			Trace.traceFunctionEntry("MPF","APIResponse.setReturnCodes");
		/*
		 * If we do not have a returnCodes yet, then create one
		 */
		if (returnCodes == null) {
			returnCodes = new ReturnCodeStructure();
		}
		// Repeated calls overwrite both codes in the same structure and leave any message already
		// set in place.
		returnCodes.setPrimaryRC(primaryReturnCode);
		returnCodes.setSecondaryRC(secondaryReturnCode);
		if (Trace.isAnyoneTracing())
			Trace.traceFunctionExit("MPF","APIResponse.setReturnCodes");
	}

	/**
	 * This method gets the primary return code
	 *  
	 * @return Short	Primary Return Code
	 *            
	 */
	public short getPrimaryRC() {
		if (Trace.isAnyoneTracing())
			Trace.traceFunctionEntry("MPF","APIResponse.getPrimaryRC");
		/*
		 * If we have a returnCodes then get the return code out of it
		 */
		if (returnCodes != null) {
			// Once setReturnMessage alone has run, this branch is taken and returns whatever a new
			// ReturnCodeStructure holds, not the -1 fallback.
			if (Trace.isAnyoneTracing())
				Trace.traceFunctionExit("MPF","APIResponse.getPrimaryRC");
			// The trace exit is written just before each return, so whichever branch is taken
			// records exactly one exit.
			return returnCodes.getPrimaryRC().getReturnCode();

			/*
			 * We do not have a return code yet then make it a unknown
			 */
		} else {
			if (Trace.isAnyoneTracing())
				Trace.traceFunctionExit("MPF","APIResponse.getPrimaryRC");
			return -1;
		}
	}
	/**
	 * This method gets the secondary return code
	 *
	 * @return Short	Secondary Return Code
	 *            
	 */
	public short getSecondaryRC() {
		if (Trace.isAnyoneTracing())
			Trace.traceFunctionEntry("MPF","APIResponse.getSecondaryRC");

		/*
		 * If we have a returnCodes then get the return code out of it
		 */
		if (returnCodes != null) {
			if (Trace.isAnyoneTracing())
				Trace.traceFunctionExit("MPF","APIResponse.getSecondaryRC");
			return returnCodes.getSecondaryRC().getReturnCode();

			/*
			 * We do not have a return code yet then make it a unknown
			 */
		} else {
			if (Trace.isAnyoneTracing())
				Trace.traceFunctionExit("MPF","APIResponse.getSecondaryRC");
			return -1;
		}
	}

	/**
	 * This method sets the return message
	 *  
	 * @param returnMessage byte[]	Return Message
	 */
	public void setReturnMessage(byte[] returnMessage) {
		if (Trace.isAnyoneTracing())
			Trace.traceFunctionEntry("MPF","APIResponse.setReturnMessage");

		/*
		 * If we do not have a returnCodes yet, then create one
		 */
		if (returnCodes == null) {
			returnCodes = new ReturnCodeStructure();
		}
		// The array is stored by reference, not copied, and the return codes are left untouched.
		returnCodes.message = returnMessage;
		if (Trace.isAnyoneTracing())
			Trace.traceFunctionExit("MPF","APIResponse.setReturnMessage");
	}

	/**
	 * This method gets the return message
	 * 
	 * @return byte[]	This is the return message
	 */
	public byte[] getReturnMessage() {
		if (Trace.isAnyoneTracing())
			Trace.traceFunctionEntry("MPF","APIResponse.getReturnMessage");

		/*
		 * If we have a returnCodes then get the return code out of it
		 */
		if (returnCodes != null) {
			if (Trace.isAnyoneTracing())
				Trace.traceFunctionExit("MPF","APIResponse.getReturnMessage");
			return returnCodes.message;

			/*
			 * We do not have a return code yet then make it null
			 */
		} else {
			if (Trace.isAnyoneTracing())
				Trace.traceFunctionExit("MPF","APIResponse.getReturnMessage");
			return null;
		}
	}

	/**
	 * This method returns the return code structure, or null if none has been set
	 */
	public ReturnCodeStructure getReturnCodeStructure() {
		// Unlike the other accessors, this one writes no trace records and hands out the structure
		// itself, so changes made through it are seen by the getters above.
		return returnCodes;
	}

}
