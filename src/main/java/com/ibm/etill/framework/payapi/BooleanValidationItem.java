/*
 * Validates a raw parameter as a boolean flag. The bytes are read as ISO-8859-1 text and must be
 * exactly "1" or "0". The resulting Boolean is stored in the caller's result table under the
 * parameter name and also returned. Any other text aborts the operation with this item's return
 * code.
 */
package com.ibm.etill.framework.payapi;

import com.ibm.etill.framework.log.ETillCassetteException;

import java.io.UnsupportedEncodingException;

public class BooleanValidationItem extends ParameterValidationItem
															implements PaymentAPIConstants
{
	private final static String COPYRIGHT = 
						" Licensed Materials - Property of Example Vendor (c) Copyright Example Vendor " +
						"1997, 2001.  All Rights Reserved." +
						"   " +
						"US Government Users Restricted Rights - Use, duplication or " +
						" disclosure restricted by GSA ADP Schedule Contract with " +
						"Example Vendor.";

	/**
	 * Java's own charset alias for ISO-8859-1, which maps each byte to exactly one character.
	 */
	private static String ISO8859_1 = "ISO8859_1";

	public BooleanValidationItem(	String parameterName,
									short	returnCode,
									boolean nullValuesAllowed )
	{
		super(parameterName, returnCode, nullValuesAllowed);
	}

	protected Object validateAndInsertValue(byte[] value, ParameterTable resultTable)
							throws ETillAbortOperation
	{
		boolean result;
		try
		{
			String booleanString = new String(value, ISO8859_1);
			// Only the exact one-character strings match, so "true", " 1" or an empty array all
			// reach the abort branch.
			if (booleanString.equals("1"))
			{
				result = true;
			}
			else
			if (booleanString.equals("0"))
			{
				result = false;
			}
			else
			{
				throw new ETillAbortOperation((short) 6, super.returnCode);
			}
		}
		catch(UnsupportedEncodingException e)
		{
			// Thrown without being declared, so this exception type is unchecked. It keeps the
			// method's signature limited to ETillAbortOperation.
			throw new ETillCassetteException();
		}
		Boolean booleanResult = new Boolean(result);
		// The table is written only after a successful parse, so a rejected value leaves
		// resultTable unchanged.
		resultTable.put(super.parameterName, booleanResult);
		return booleanResult;
	}
}
