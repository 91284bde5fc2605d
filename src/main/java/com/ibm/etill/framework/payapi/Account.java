package com.ibm.etill.framework.payapi;

/**
 * Interface definition for an Account.
 * 
 *  */

public interface Account
	{


	}
