package com.ibm.etill.framework.payapi;

/**
 * ETillAbortOperation is thrown by any Framework or Cassette method that encounters
 * a problem where it is impossible to continue with the original operation.  It carries
 * a two element return code.
 */
public final class ETillAbortOperation extends Exception
{
	private static String Copyright() { return(" Licensed Materials - Property of Example Vendor (c) Copyright Example Vendor Corporation 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with Example Vendor Corp."); } 
	
	/**
	 * Public and set only by the constructors. The getters and toString dereference it without a
	 * null check, so a null here makes them throw NullPointerException.
	 */
	public ReturnCodeStructure returnStructure;
	
	/**
	 * This version of the constructor is used when there is no detail to be returned to the client.
	 * It constructs a ReturnCodeStructure and initializes it with the values in the arguments.
	 * 
	 * @param		primaryReturnCode		The first element of a 2 element code.  This will
	 *										very basically indicate the reason the operation 
	 *										failed.
	 * 
	 * @param		secondaryReturnCode		The second element of the 2 element code.  This 
	 *										provides additional information about the reason 
	 *										the operation failed.
	 */
	public ETillAbortOperation(short primaryReturnCode, short secondaryReturnCode) 
	{
		// With no message, getMessage() is null, and toString shows only the class name followed
		// by the codes.
		super();
		returnStructure = new ReturnCodeStructure(primaryReturnCode, secondaryReturnCode);
	}
	
	/**
	 * This version of the constructor is used when there is a string to be returned to the
	 * client. It constructs a ReturnCodeStructure and initializes it with the values in the 
	 * arguments.
	 * 
	 * @param		primaryReturnCode		The first element of a 2 element code.  This will
	 *										very basically indicate the reason the operation 
	 *										failed.
	 * 
	 * @param		secondaryReturnCode		The second element of the 2 element code.  This 
	 *										provides additional information about the reason 
	 *										the operation failed.
	 * 
	 * @param		s						A string representing internal information about the
	 *										operation.
	 */
	public ETillAbortOperation(short primaryReturnCode, short secondaryReturnCode, String s) 
	{
		// s becomes the exception message, which toString prints before the codes.
		super(s);
		returnStructure = new ReturnCodeStructure(primaryReturnCode, secondaryReturnCode);
	}
	
	
	/**
	 * This constructor uses the return code contained in rc.
	 * 
	 * @param		rc		A ReturnCodeStructure which indicate the reason the operation 
	 *						failed.
	 */
	public ETillAbortOperation(ReturnCodeStructure rc)
	{
		super();
		// rc is stored by reference without a null check. The same object is returned by
		// getReturnCodeStructure, so changes made through it show up in the getters and toString.
		returnStructure = rc;
	}
	
	/**
	 * ETillAbortOperation built by this constructor carries the return code
	 * (13, 4).
	 */
	public ETillAbortOperation()
	{
		super();
		returnStructure = new ReturnCodeStructure((short) 13, (short) 4);
	}
	
	/**
	 * This method returns the ReturnCodeStructure.
	 * 
	 * @see			ReturnCodeStructure
	 * 
	 * @return		the ReturnCodeStructure representing this Exception.
	 */
	public ReturnCodeStructure getReturnCodeStructure()
	{
		return(returnStructure);
	}

	/**
	 * This method returns the primary element of the 2 element return code.
	 * 
	 * @return		the primary element of the 2 element return code.
	 */
	public short getPrimaryRC()
	{
		// Read through the structure on every call, so later changes to it are reflected.
		return(returnStructure.getPrimaryRC().getReturnCode());
	}

	/**
	 * This method returns the secondary element of the 2 element return code.
	 * 
	 * @return		the secondary element of the 2 element return code.
	 */
	public short getSecondaryRC()
	{
		return(returnStructure.getSecondaryRC().getReturnCode());
	}
	
	/**
	 * 
	 * This method returns a string representing the ReturnCodeStructure.  Both the
	 * primary and secondary return codes are displayed after a "prc=" string.
	 * 
	 * @return	String representing the ETillAbortOperation Exception.
	 */
	public String toString()
	{
	    // Throwable.toString() adds ": message" only when a message exists. For example, codes
	    // (14, 0) with message "x" give "com.ibm.etill.framework.payapi.ETillAbortOperation: x
	    // (prc=14,0)".
	    return(super.toString() + " (prc=" 
							    + returnStructure.getPrimaryRC().getReturnCode()	
							    + ","
							    + returnStructure.getSecondaryRC().getReturnCode()
							    + ")");
	
	}

}
