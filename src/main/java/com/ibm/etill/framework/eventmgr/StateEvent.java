/*
 * Carries one state change of an order, payment, credit or batch for event monitors such as
 * SocketMonitor. The first constructor uses the object name to choose which numbers to keep and
 * which XDMConstants table turns the integer states into names. The second constructor adds a
 * transaction ID and five optional order data values. Numbers can be changed later through
 * setters, but the object name and states cannot.
 */
package com.ibm.etill.framework.eventmgr;

import com.ibm.etill.framework.clientapi.XDMConstants;
import com.ibm.etill.framework.log.Trace;

import java.io.UnsupportedEncodingException;

public class StateEvent
	extends PSEvent
{
	private static final String COPYRIGHT = " Licensed Materials - Property of IBM (c) Copyright IBM Corporation 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	/**
	 * objectName decides which number fields are filled: ORDER sets orderNumber, PAYMENT and
	 * CREDIT add paymentNumber or creditNumber, and BATCH sets batchNumber and accountNumber; the
	 * others stay null.
	 */
	private String objectName;
	private String merchantNumber;
	private String orderNumber;
	private String paymentNumber;
	private String creditNumber;
	private String previousState;
	private String currentState;
	private String batchNumber;
	private String accountNumber;
	private String paymentType;
	private String transactionID;
	private String orderData1;
	private String orderData2;
	private String orderData3;
	/**
	 * Kept as raw bytes and turned into text only by getOrderData4 and getOrderData5.
	 */
	private byte[] orderData4;
	private byte[] orderData5;

	/**
	 * ISO-8859-1 maps each byte to exactly one character, so decoding loses no byte.
	 */
	private static String ISO8859_1 = "ISO8859_1";

	public StateEvent(
		Object source,
		String objName,
		String merNumber,
		String objNumber1,
		String objNumber2,
		int pState,
		int cState)
	{
		// Marks the event as a state change through PSEvent, from which toString reads eventType
		// and timeGenerated.
		super(source, EventConstants.STATE_CHANGE_EVENT);
      
		if (Trace.isAnyoneTracing()) {
			Trace.traceFunctionEntry(
				"MPF",
				"StateEvent.StateEvent");
		}

		// objName must not be null, because it is compared with equalsIgnoreCase below.
		objectName = objName;
		merchantNumber = merNumber;
		transactionID = null;
		orderData1= null;
		orderData2 = null;
		orderData3 = null;
		orderData4 = null;
		orderData5 = null;

		//--- Individual object names and corrent states have to be defined in XDMConstants.
		if (objectName.equalsIgnoreCase("ORDER")) {
			// pState and cState are indexes into the object's state array and must lie within its
			// bounds; pState 0, for example, takes the first name in orderStates.
			orderNumber = objNumber1;
			previousState = XDMConstants.orderStates[pState];
			currentState = XDMConstants.orderStates[cState];
		} else if (objectName.equalsIgnoreCase("PAYMENT")) {
			orderNumber = objNumber1;
			paymentNumber = objNumber2;
			previousState = XDMConstants.paymentStates[pState];
			currentState = XDMConstants.paymentStates[cState];
		} else if (objectName.equalsIgnoreCase("CREDIT")) {
			orderNumber = objNumber1;
			creditNumber = objNumber2;
			previousState = XDMConstants.creditStates[pState];
			currentState = XDMConstants.creditStates[cState];
		} else if (objectName.equalsIgnoreCase("BATCH")) {
			batchNumber = objNumber1;
			accountNumber = objNumber2;
			previousState = XDMConstants.batchStates[pState];
			currentState = XDMConstants.batchStates[cState];
		} else {
			// An unknown name leaves numbers and states null and is only traced;
			// SocketMonitor.stateEvent later rejects such an event.
			if (Trace.isAnyoneTracing()) {
				Trace.traceDebug(
					"MPF",
					"StateEvent.StateEvent: Invalid object name.");
			}
		}

		if (Trace.isAnyoneTracing()) {
			Trace.traceFunctionExit(
				"MPF",
				"StateEvent.StateEvent");
		}
	}

	public StateEvent(
		Object source,
		String objName,
		String merNumber,
		String objNumber1,
		String objNumber2,
		int pState,
		int cState,
		String tranID,
		String od1,
		String od2,
		String od3,
		byte[] od4,
		byte[] od5)
	{
		// The basic constructor first sets the optional fields to null; they are then overwritten
		// with these values, any of which may be null.
		this(source, objName, merNumber, objNumber1, objNumber2,
			pState, cState);
      
		if (Trace.isAnyoneTracing()) {
			Trace.traceFunctionEntry(
				"MPF",
				"StateEvent.StateEvent ctor");
		}

		transactionID = tranID;
		orderData1 = od1;
		orderData2 = od2;
		orderData3 = od3;
		orderData4 = od4;
		orderData5 = od5;

		if (Trace.isAnyoneTracing()) {
			Trace.traceFunctionExit(
				"MPF",
				"StateEvent.StateEvent ctor");
		}
	}

	/**
	 * Setters change identifying numbers after construction; objectName and the two state names
	 * have no setters.
	 */
	public void setMerchantNumber(String mNumber) {
		merchantNumber = mNumber;
	}

	public void setOrderNumber(String oNumber) { 
		orderNumber = oNumber;
	}

	public void setPaymentNumber(String pNumber) { 
		paymentNumber = pNumber; 
	}

	public void setCreditNumber(String cNumber) {
		creditNumber = cNumber;
	}

	public void setBatchNumber(String bNum) {
		batchNumber = bNum;
	}

	public void setAccountNumber(String aNumber) {
		accountNumber = aNumber;
	}

	public String getMerchantNumber() {
		return merchantNumber;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public String getPreviousState() {
		return previousState;
	}

	public String getCurrentState() {
		return currentState;
	}

	public String getObjectName() {
		return objectName;
	}

	public String getPaymentNumber() {
		return paymentNumber;
	}

	public String getCreditNumber() {
		return creditNumber;
	}

	public String getBatchNumber() {
		return batchNumber;
	}

	public String getAccountNumber() {
		return accountNumber;
	}

	public String getTransactionID() {
		return transactionID;
	}

	public String getOrderData1() {
		return orderData1;
	}

	public String getOrderData2() {
		return orderData2;
	}

	public String getOrderData3() {
		return orderData3;
	}

	/**
	 * Returns null when orderData4 is null or the charset is unsupported, and otherwise the bytes
	 * decoded as ISO8859_1.
	 */
	public String getOrderData4() {
		String retValue = null;
		try {
			if(orderData4 != null) {
				retValue = new String(orderData4, ISO8859_1);
			}
		}
		catch (UnsupportedEncodingException e) {
			if (Trace.isAnyoneTracing()) {
				Trace.traceDebug(
					"MPF",
					"StateEvent.getOrderData4 " + e +
					" received while encoding byte array");
			}
			retValue = null;
		}
		return retValue;
	}

	/**
	 * Same decoding as getOrderData4, applied to orderData5.
	 */
	public String getOrderData5() {
		String retValue = null;
		try {
			if(orderData5 != null) {
				retValue = new String(orderData5, ISO8859_1);
			}
		}
		catch (UnsupportedEncodingException e) {
			if (Trace.isAnyoneTracing()) {
				Trace.traceDebug(
					"MPF",
					"StateEvent.getOrderData5 " + e +
					" received while encoding byte array");
			}
			retValue = null;
		}
		return retValue;
	}

	/**
	 * Lists the fixed fields, each followed by EventConstants.SEPARATOR, with unset fields printed
	 * as null; the transaction ID and order data are left out.
	 */
	public String toString() {
		if (Trace.isAnyoneTracing()) {
			Trace.traceFunctionEntry(
				"MPF",
				"StateEvent.toString");
		}

		StringBuffer ps = new StringBuffer();

		ps.append("EVENTTYPE=" + eventType + EventConstants.SEPARATOR);
		ps.append("OBJECT=" + objectName + EventConstants.SEPARATOR);
		ps.append("MERCHANTNUMBER=" + merchantNumber + EventConstants.SEPARATOR);
		ps.append("ORDERNUMBER=" + orderNumber + EventConstants.SEPARATOR);
		ps.append("PAYMENTNUMBER=" + paymentNumber + EventConstants.SEPARATOR);
		ps.append("CREDITNUMBER=" + creditNumber + EventConstants.SEPARATOR);
		ps.append("PREVIOUSSTATE=" + previousState + EventConstants.SEPARATOR);
		ps.append("CURRENTSTATE=" + currentState + EventConstants.SEPARATOR);
		ps.append("BATCHNUMBER=" + batchNumber + EventConstants.SEPARATOR);
		ps.append("ACCOUNTNUMBER=" + accountNumber + EventConstants.SEPARATOR);
		ps.append("TIMEGENERATED=" + timeGenerated + EventConstants.SEPARATOR);

		if (Trace.isAnyoneTracing()) {
			Trace.traceFunctionExit(
				"MPF",
				"StateEvent.toString");
		}

		return ps.toString();
	}
}
