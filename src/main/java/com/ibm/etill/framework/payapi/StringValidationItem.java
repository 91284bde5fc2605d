package com.ibm.etill.framework.payapi;

import com.ibm.etill.framework.log.ErrorLog;

import java.io.UnsupportedEncodingException;

/**
 * Implementation of a ParameterValidationItem validation routine for
 * fields that represent strings within a PaymentArg.
 *
 */
public class StringValidationItem extends ParameterValidationItem
	implements PaymentAPIConstants
{
	protected int minLength;
	protected int maxLength;
	protected String encoding;

	private static String Copyright()
	{
		return " Licensed Materials - Property of IBM (c) Copyright IBM Corporation "
		+ "1997, 2001.  All Rights Reserved.   US Government Users Restricted"
		+ " Rights - Use, duplication or  disclosure restricted by GSA ADP "
		+ "Schedule Contract with IBM Corp.";
	}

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
	 * @param minLength the minimum length of the String allowed for
	 *        this parameter field.
	 * @param maxLength maximum length of the String allowed for this
	 *        parameter field.
	 * @param encoding this should be ASCII or ISO8859_1 if the string
	 *        is just ASCII. Otherwise, it should name the JDK
	 *        encoding used to represent the characters in the
	 *        parameter field.
	 */
	public StringValidationItem (String parameterName, short returnCode,
		boolean nullValuesAllowed, int minLength, int maxLength,
		String encoding)
	{
		super(parameterName, returnCode, nullValuesAllowed);

		this.minLength = minLength;
		this.maxLength = maxLength;
		this.encoding = encoding;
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
		/* first check that number of bytes in value is ok */
		if (value.length > maxLength)
		{
			// Checked before decoding, so an oversized value is rejected with reason code 5
			// without the cost of decoding it.
			ErrorLog.logError("PMFramework", "0108", null,
				super.parameterName, Integer.toString(value.length),
				Integer.toString(maxLength));
			throw 
			  new ETillAbortOperation((short) 5,
				super.returnCode);
		}

		String result;
		try
		{
			// ISO8859_1 input is held to the same printable-ASCII rule as ASCII, even though
			// ISO8859_1 itself could decode bytes above 0x7F.
			if (encoding.equals("ASCII") || encoding.equals(ISO8859_1))
			{
				/*
				 * check that all the bytes are ASCII:
				 */
				for (int i=0; i < value.length; i++)
				{
					// Only bytes 0x20 through 0x7F pass, so tab, CR and LF are rejected. Java
					// bytes are signed, so 0x80 to 0xFF arrive negative and fail the first test.
					if ((value[i] < ' ') || (value[i] > '\177'))
					{
						throw 
						  new ETillAbortOperation((short) 6,
							super.returnCode);
					}
				}
				result = new String(value, "ASCII");
			}
			else
			{
				// Other encodings are decoded with no per-byte check. An unknown encoding name is
				// reported with secondary code 400 instead of this parameter's return code.
				result = new String(value, encoding);
			}

		}
		catch (UnsupportedEncodingException e)
		{
			// the requested encoding is not supported by the JDK
			throw new ETillAbortOperation((short) 6,
				(short) 400);
		}

		/*
		 * Since we want the actual number of characters in the string
		 * (which might be less than maxLength bytes if the string is in
		 * Unicode or other double-byte encoding), check again:
		 */
		int resultLength = result.length();
		// Limits here count chars after decoding, not bytes. For example, 20 bytes in a two-byte
		// encoding give 10 chars, so a minLength of 15 fails even though the byte check passed.
		if (resultLength < minLength)
		{
			ErrorLog.logError("PMFramework", "0104", null,
				super.parameterName, Integer.toString(resultLength),
				Integer.toString(minLength));
			throw 
			  new ETillAbortOperation((short) 4,
				super.returnCode);
		}

		if (resultLength > maxLength)
		{
			ErrorLog.logError("PMFramework", "0108", null,
				super.parameterName, Integer.toString(resultLength),
				Integer.toString(maxLength));
			throw 
			  new ETillAbortOperation((short) 5,
				super.returnCode);
		}

		// The value is stored only after every check passes, so a rejected value never reaches
		// resultTable.
		resultTable.put(super.parameterName, result);
		return result;
	}

}
