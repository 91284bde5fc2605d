/*
 * Carries a payment API request for a cassette. The operation token and source connection go to
 * CassetteRequest, while the framework keyword table and the protocol data table are kept here and
 * returned unchanged by final getters.
 */
package com.ibm.etill.framework.cassette;

import com.ibm.etill.framework.io.ETillConnection;
import com.ibm.etill.framework.payapi.ParameterTable;
import com.ibm.etill.framework.payapi.PaymentAPIConstants;

public class APIRequest extends CassetteRequest implements PaymentAPIConstants {
    static final long serialVersionUID = -3170450727578564943L;

	private static String Copyright() {
		return " Licensed Materials - Property of Example Vendor (c) Copyright Example Vendor Corporation 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with Example Vendor Corp.";
	}

	private ParameterTable frameworkKeywords = null;
	private ParameterTable protocolData = null;

	/**
	 * Being protected, this constructor is reached only through subclasses or code in the same
	 * package.
	 */
	protected APIRequest(
		int thisOperation,
		ETillConnection source,
		ParameterTable thisFrameworkKeyword,
		ParameterTable thisProtocolData) {

		super(thisOperation, source);
		// Both tables are stored by reference rather than copied, so later changes the caller
		// makes to them show through the getters.
		frameworkKeywords = thisFrameworkKeyword;
		protocolData = thisProtocolData;
	}

	/**
	 * This method returns the framework keywords for this payment api request
	 * @return	ParameterTable	This is the framework keyword parameter table
	 */
	public final ParameterTable getFrameworkKeywords() {
		return frameworkKeywords;
	}

	/**
	 * This method returns the protocol keywords for this payment api request
	 * @return	ParameterTable	This is the protocol keyword parameter table
	 */
	public final ParameterTable getProtocolData() {
		return protocolData;
	}
}
