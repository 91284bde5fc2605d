package com.ibm.etill.framework.payapi;

import com.ibm.etill.framework.log.ETillCassetteException;

import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;

/**
 * Implementation of a ParameterValidationItem validation routine for
 * fields that represent timestamps within a PaymentArg.
 *
 */
public class TimestampValidationItem extends ParameterValidationItem
	implements PaymentAPIConstants
{
	private static final String COPYRIGHT =
	" Licensed Materials - Property of IBM (c) Copyright IBM Corporation "
	+ "1997, 2001.  All Rights Reserved.   US Government Users Restricted"
	+ " Rights - Use, duplication or  disclosure restricted by GSA ADP "
	+ "Schedule Contract with IBM Corp.";

	private static String ISO8859_1 = "ISO8859_1";

	/**
	 * Class constructor.
	 *
	 * @param parameterName name of the parameter to be validated.
	 * @param returnCode return code for the parameter validation. If
	 *        the parameter validation fails for this field (itemId),
	 *        then this is the actual return code that will be passed
	 *        to the order application.
	 * @param nullValuesAllowed this should be set as true if the
	 *        parameter field is actually allowed to be null, as in
	 *        the case of an optional parameter to the API command.
	 */
	public TimestampValidationItem(String parameterName, short returnCode,
		boolean nullValuesAllowed)
	{
		super(parameterName, returnCode, nullValuesAllowed);
	}

	/**
	 * Implements the abstract method that validates a result from the
	 * internal PaymentArg for a parameter field. See the
	 * ParameterValidationItem documentation for a full discussion of
	 * how this works.
	 *
	 * @param value the incoming value to be validated
	 * @param resultTable destination PaymentServerThread ParameterTable
	 *        object.
	 * @return Object representing the value of the validated parameter
	 *         field.
	 * @exception ETillAbortOperation
	 */
	protected Object validateAndInsertValue(byte[] value,
		ParameterTable resultTable)
		throws ETillAbortOperation
	{
 		Timestamp result;

		try
		{
			// The value must be the decimal text of a long, read as milliseconds since the epoch.
			// For example, "1000" gives one second after the epoch, and "-1000" one second before.
			String timestampString = new String(value, ISO8859_1);
			// Empty text, spaces, a fraction or a number outside the long range throw
			// NumberFormatException. That failure is reported as reason code 6.
			result = new Timestamp((Long.valueOf(timestampString)).longValue());
		}
		catch (UnsupportedEncodingException e)
		{
			// if there is no ISO8859_1 converter, we are sunk
			throw new ETillCassetteException();
		}
		catch (NumberFormatException e)
		{
			// if the string does not represent a long,
			// it is a string format error
			throw new ETillAbortOperation((short) 6,
				super.returnCode);
		}

		// Stored as a java.sql.Timestamp, not as the incoming text.
		resultTable.put(super.parameterName, result);
		return result;
	}

}
