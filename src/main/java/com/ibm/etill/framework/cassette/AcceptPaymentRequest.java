/*
 * Builds the accept-payment request for a cassette from an Order. The superclass receives the
 * operation token, the connection, the order, the order's deposit flag and batch number, and both
 * parameter tables. This class then copies three order settings into fields, and its getters
 * return those snapshot values, so later changes to the Order are not reflected.
 */
package com.ibm.etill.framework.cassette;

import com.ibm.etill.framework.io.ETillConnection;
import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.framework.payapi.Order;
import com.ibm.etill.framework.payapi.ParameterTable;

/**
 * This class has the request parameters that are sent to the cassette
 */

public class AcceptPaymentRequest
	extends OrderRequest
{
    static final long serialVersionUID = -3273221806051804609L;
private boolean splitAllowed;
private boolean autoApprove;
private boolean autoDeposit;

private static String Copyright() {
	return " Licensed Materials - Property of Example Vendor (c) Copyright Example Vendor Corporation 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with Example Vendor Corp.";
}

/**
 * This is the constructor for this class
 *
 * @param source com.ibm.etill.framework.io.ETillConnection ETillConnection to use to send the request.
 * @param order com.ibm.etill.framework.payapi.Order Order parameters for the request
 * @param frameworkKeywords com.ibm.etill.framework.payapi.ParameterTable Parameter table defined for the request
 * @param protocolKeywords com.ibm.etill.framework.payapi.ParameterTable Protocol Parameter table defined for the request
 * @exception com.ibm.etill.framework.payapi.ETillAbortOperation An exception occurred during processing
 */
public AcceptPaymentRequest (ETillConnection source, 
							 Order order,
				     		 ParameterTable frameworkKeywords, 
							 ParameterTable protocolKeywords) throws ETillAbortOperation {

	// 1209 is the accept payment operation token
	super(1209, source, order, order.getDepositFlag(), order.getBatchNumber(), frameworkKeywords, protocolKeywords);
	// The order must be non-null, because its getters are already called in the super(...)
	// argument list before these fields are set.
	splitAllowed = order.getSplitsAllowed();
	// Only an approve flag of exactly 1 turns auto-approve on; 0, 2 or any other value gives
	// false.
	autoApprove = (order.getApproveFlag() == 1);
	// The same deposit flag is also passed to the superclass above; this field keeps its own copy
	// for getDepositFlag.
	autoDeposit = order.getDepositFlag();
}
/**
 * This method returns the approval flag
 *
 * @return boolean    TRUE when the order's approve flag is 1, otherwise FALSE
 */
public final boolean getApproveFlag() {
	return autoApprove;
}
/**
 * This method returns the deposit flag
 *
 * @return boolean    TRUE semantics:   The "Deposit Flag" is Set and therefore auto-deposit is allowed
 *                    FALSE semantics:  The "Deposit Flag" is UN-Set and therefore auto-deposit is Not allowed
 */
public final boolean getDepositFlag() {
	return autoDeposit;
}
/**
 * This method returns the split flag
 *
 * @return boolean    TRUE semantics:   The "Split Flag" is Set and therefore auto-splits are allowed
 *                    FALSE semantics:  The "Split Flag" is UN-Set and therefore auto-splits are Not allowed
 */
public final boolean getSplitsAllowed() {
	return splitAllowed;
}
}
