/*
 * Holds one payment, read from a row through the payment view's VIEW_ column names, and renders it
 * as XML. query steps through a result set and builds one object per row with the private
 * constructor. The constructor copies the columns into fields, converts timestamps to milliseconds
 * and maps the numeric state to a name. It also parses approve time and approval expiry from a
 * tab-separated growth column. toXml writes the full payment, optionally with a link to its order,
 * and toXmlKeysOnly writes just the three key parts. The two static collection methods wrap either
 * form around a whole enumeration and record how many elements they wrote.
 */
package com.ibm.etill.framework.xdm;

import com.ibm.etill.framework.clientapi.XDMConstants;
import com.ibm.etill.framework.log.Trace;
import com.ibm.etill.framework.payapi.Amount;
import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.xml.parser.TXElement;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/****************************************************************************/
public final class PSServerPayment extends PSServerFinancialObject implements PSServerPaymentConstants
{
	private static String Copyright()
	{
		return " Licensed Materials - Property of Acme (c) Copyright Acme Ltd 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with Acme Ltd.";
	}

	// Member data
	private String orderNumber;
	private String merchantNumber;
	private String paymentNumber;
	private String paymentType;
	private String accountNumber;
	private String referenceNumber;
	/**
	 * Read from PAYMENTAMOUNT and written out as approveAmount. amountExp10 and currency are kept
	 * beside it exactly as read, with no scaling applied.
	 */
	private int amount;
	private int amountExp10;
	private short currency;
	/**
	 * Milliseconds since the epoch, or 0 when the column was null.
	 */
	private long timeStampCreated;
	private long timeStampModified;
	/**
	 * A name taken from XDMConstants.paymentStates, or "*UNRECOGNIZED_STATE*" when the stored
	 * number has no entry.
	 */
	private String currentState;
	private String batchNumber;
	private int depositAmount;
	/**
	 * Milliseconds, or 0 when the growth column lacks the value or the value does not parse.
	 */
	private long approvalExpiry;
	private long approveTime;

	// Accessor functions
	/**************************************************************************/
	public String getMerchantNumber()
	{
		return merchantNumber;
	}
	/**************************************************************************/
	public String getOrderNumber()
	{
		return orderNumber;
	}
	/**************************************************************************/
	public String getPaymentNumber()
	{
		return paymentNumber;
	}
	/**************************************************************************/
	public String getAccountNumber()
	{
		return accountNumber;
	}
	/**************************************************************************/
	public String getBatchNumber()
	{
		return batchNumber;
	}
	/**************************************************************************/
	public String getPaymentType()
	{
		return paymentType;
	}
	/**************************************************************************/
	public Timestamp getTimeCreated()
	{
		// Builds a new Timestamp on each call, so callers cannot change the stored time. A created
		// time that was never set gives the epoch.
		return new Timestamp(timeStampCreated);
	}

	// Constructors
	/**************************************************************************/
	public PSServerPayment()
	{
		super();
	}
	/**************************************************************************/
	private PSServerPayment(ResultSet resultSet) throws ETillAbortOperation
	{
		try
		{
			Timestamp timeStamp;
			String paymentInfo;

			merchantNumber 	 = resultSet.getString(VIEW_MERCHANTNAME);
			orderNumber      = resultSet.getString(VIEW_ORDERNUMBER);
			paymentNumber    = resultSet.getString(VIEW_PAYMENTNUMBER);
			paymentType      = resultSet.getString(VIEW_PAYMENTTYPE);
			amount           = resultSet.getInt(VIEW_PAYMENTAMOUNT);
			amountExp10      = resultSet.getInt(VIEW_AMOUNTEXP10);
			currency         = resultSet.getShort(VIEW_CURRENCY);			
			depositAmount	 = resultSet.getInt(VIEW_DEPOSITAMOUNT);
			accountNumber    = resultSet.getString(VIEW_ACCOUNTNUMBER);
			referenceNumber  = resultSet.getString(VIEW_ACQUIRERID);
			batchNumber      = resultSet.getString(VIEW_BATCHNUMBER);
			// timestamps are kept as milliseconds
			timeStamp = resultSet.getTimestamp(VIEW_PAYMENTTIMECREATED);
			// A null column leaves the field at 0 instead of failing.
			if (timeStamp != null)
			{
				timeStampCreated = timeStamp.getTime();
			}
			timeStamp = resultSet.getTimestamp(VIEW_PAYMENTTIMEMODIFIED);
			if (timeStamp != null)
			{
				timeStampModified = timeStamp.getTime();
			}
			// getInt returns 0 for a SQL NULL, so a null state maps to the first entry of
			// paymentStates.
			int state = resultSet.getInt(VIEW_PAYMENTSTATE);
			// Any index outside the array, whether negative or too large, gives the placeholder
			// state instead of an exception.
			try
			{
				currentState = XDMConstants.paymentStates[state];
			}
			catch (ArrayIndexOutOfBoundsException e)
			{
				currentState = "*UNRECOGNIZED_STATE*";
			}

			// growth column holds the tab separated approve time and approval expiry
			paymentInfo = resultSet.getString(VIEW_GROWTH3);

			if (paymentInfo != null)
			{
				// The expected value is two timestamps in the form yyyy-mm-dd hh:mm:ss separated
				// by a tab: the first becomes approveTime and the second approvalExpiry.
				// StringTokenizer skips empty tokens, so with a leading tab the only timestamp is
				// taken as the approve time.
				StringTokenizer savedTokens = new StringTokenizer(paymentInfo,"\t");
				if (savedTokens.hasMoreTokens())
				{
					try
					{
						// Text that is not in the timestamp escape form throws
						// IllegalArgumentException, which sets approveTime to 0.
						timeStamp = Timestamp.valueOf(savedTokens.nextToken());
						if (timeStamp != null)
						{
							approveTime = timeStamp.getTime();
						}
					}
					catch (IllegalArgumentException e)
					{
						approveTime = 0;
					}

					// The expiry is read only after an approve-time token. If the expiry fails to
					// parse, it is ignored and approvalExpiry stays 0.
					if (savedTokens.hasMoreTokens())
					{
						try
						{
							timeStamp = Timestamp.valueOf(savedTokens.nextToken());
							if (timeStamp != null)
							{
								approvalExpiry = timeStamp.getTime();
							}
						}
						catch (IllegalArgumentException e)
						{
						}
					}
				}
			}
		}
		catch (SQLException e)
		{
			if (Trace.isAnyoneTracing())
			{
				Trace.traceDebug("MPF","PSServerPayment.PSServerPayment(ResultSet): "+e+" received while constructing new PSServerPayment object" );
			}
			throw new ETillAbortOperation((short) 14, (short) 512);
		}
	}
	/**************************************************************************/

	// Construct all payment objects resulting from a query
	/**************************************************************************/
	public static Vector query(PaymentQueryRequest queryRequest, ResultSet resultSet) throws ETillAbortOperation
	{
		PSServerPayment newPayment			= null;
		Vector payments                   = new Vector();

		try
		{
			while (resultSet.next())
			{
				newPayment = new PSServerPayment(resultSet);
				payments.addElement(newPayment);
			}
		}
		catch (SQLException e)
		{
			// SQL errors while stepping the cursor become the same ETillAbortOperation that the
			// constructor throws.
			throw new ETillAbortOperation((short) 14, (short) 512);
		}

		return payments;
	}
	/**************************************************************************/

	// Convert Payment object to XML element
	/**************************************************************************/
	public TXElement toXml(boolean doOrder)
	{
		TXElement xmlPayment = new TXElement("PSPayment");
		// The ID joins a P prefix and the three key parts with colons; for example, merchant "M1",
		// order "42" and payment "1" give "P:M1:42:1".
		PSServerObject.setRequiredAttribute(xmlPayment,"ID","P:"+merchantNumber+":"+orderNumber+":"+paymentNumber);
		PSServerObject.setRequiredAttribute(xmlPayment,"merchantNumber",merchantNumber);
		PSServerObject.setRequiredAttribute(xmlPayment,"orderNumber",orderNumber);
		PSServerObject.setRequiredAttribute(xmlPayment,"paymentNumber",paymentNumber);
		PSServerObject.setRequiredAttribute(xmlPayment,"paymentType",paymentType);
		PSServerObject.setRequiredAttribute(xmlPayment,"approveAmount",Integer.toString(amount));
		PSServerObject.setRequiredAttribute(xmlPayment,"amountExp10",Integer.toString(amountExp10));
 		PSServerObject.setRequiredAttribute(xmlPayment,"currency",Amount.currencyAsString(currency));
		PSServerObject.setRequiredAttribute(xmlPayment,"timeStampCreated",Long.toString(timeStampCreated));
		PSServerObject.setRequiredAttribute(xmlPayment,"timeStampModified",Long.toString(timeStampModified));
		PSServerObject.setRequiredAttribute(xmlPayment,"state",currentState);
		PSServerObject.setRequiredAttribute(xmlPayment,"approveTime",Long.toString(approveTime));
		PSServerObject.setRequiredAttribute(xmlPayment,"approvalExpiry",Long.toString(approvalExpiry));

		// Optional params
		PSServerObject.setOptionalAttribute(xmlPayment,"referenceNumber",referenceNumber);
		// depositAmount always supplies a non-null string, "0" when no deposit was read. The other
		// optional values are null when their column was null.
		PSServerObject.setOptionalAttribute(xmlPayment,"depositAmount",Integer.toString(depositAmount));
		PSServerObject.setOptionalAttribute(xmlPayment,"batchNumber",batchNumber);
		PSServerObject.setOptionalAttribute(xmlPayment,"merchantAccount",accountNumber);
		// With doOrder set, the payment points to its order by an O-prefixed key such as
		// "O:M1:42". toXMLPaymentCollection then appends the matching order collection.
		if (doOrder)
		{
			PSServerObject.setOptionalAttribute(xmlPayment,"order","O:"+merchantNumber+":"+orderNumber);
		}
		// Base-class attributes are added last, to the same element.
		super.toXml(xmlPayment);
		return xmlPayment;
	}
	/**
	 * Writes only the merchant, order and payment numbers that identify a payment, under a
	 * PaymentKey element.
	 */
	public TXElement toXmlKeysOnly()
	{
		// There are no optional attributes for PaymentKeys ...
		TXElement xmlPayment = new TXElement("PaymentKey");
		PSServerObject.setRequiredAttribute(xmlPayment,"merchantNumber",merchantNumber);
		PSServerObject.setRequiredAttribute(xmlPayment,"orderNumber",orderNumber);
		PSServerObject.setRequiredAttribute(xmlPayment,"paymentNumber",paymentNumber);
		return xmlPayment;
	}
	/**************************************************************************/

	// Convert all Payment objects to XML elements
	/**************************************************************************/
	public static TXElement toXMLPaymentCollection(Enumeration payments,boolean doOrder,Enumeration orders)
	{
		// Uses up the payments enumeration and counts each element as it is appended, so size
		// equals the number of PSPayment children. Every element must be a PSServerPayment, or the
		// cast throws ClassCastException. orders is read only when doOrder is true.
		TXElement xmlPaymentCollection = new TXElement("PaymentCollection");
		PSServerPayment payment = null;
		int collectionSize;

		for (collectionSize = 0 ; payments.hasMoreElements() ; collectionSize++)
		{
			payment = (PSServerPayment)payments.nextElement();
			TXElement xmlPayment = payment.toXml(doOrder);
			xmlPaymentCollection.appendChild(xmlPayment);
		}

		if (doOrder)
		{
			// The order collection is appended after all the payments.
			TXElement orderCollection = PSServerOrder.toXMLOrderCollection(orders,false,false);
			xmlPaymentCollection.appendChild(orderCollection);
		}
		// withOrders is "1" exactly when the order collection was appended.
		PSServerObject.setRequiredAttribute(xmlPaymentCollection,"withOrders",(doOrder?"1":"0"));
		PSServerObject.setRequiredAttribute(xmlPaymentCollection,"size",Integer.toString(collectionSize));
		return xmlPaymentCollection;
	}
	public static TXElement toXMLPaymentKeyCollection(Enumeration payments)
	{
		// Uses the same counting loop as toXMLPaymentCollection, but writes key-only children and
		// no withOrders attribute.
		TXElement xmlPaymentCollection = new TXElement("PaymentKeyCollection");
		PSServerPayment payment = null;
		int collectionSize;

		for (collectionSize = 0 ; payments.hasMoreElements() ; collectionSize++)
		{
			payment = (PSServerPayment)payments.nextElement();
			TXElement xmlPayment = payment.toXmlKeysOnly();
			xmlPaymentCollection.appendChild(xmlPayment);
		}

		PSServerObject.setRequiredAttribute(xmlPaymentCollection,"size",Integer.toString(collectionSize));
		return xmlPaymentCollection;
	}
	/**************************************************************************/

	/**************************************************************************/
	protected int getApproximateXDMObjectSize ()
	{
		// Reports the payment estimate of 325 from PSServerPaymentConstants.
		return PSServerPaymentConstants.APPROXIMATE_XDM_OBJECT_SIZE;
	}

	/**************************************************************************/
	protected int getApproximateXDMKeySize ()
	{
		// Reports the payment key estimate of 85 from PSServerPaymentConstants.
		return PSServerPaymentConstants.APPROXIMATE_XDM_KEY_SIZE;
	}
	/**************************************************************************/
	public Timestamp getApprovalExpiry()
	{
		// Builds a new Timestamp on each call. The result is the epoch when no expiry was parsed.
		return new Timestamp(approvalExpiry);
	}

	/**************************************************************************/
	public Timestamp getApproveTime()
	{
		// Builds a new Timestamp on each call. The result is the epoch when the approve time was
		// missing or did not parse.
		return new Timestamp(approveTime);
	}
}
/**************************************************** End of File ***********/
