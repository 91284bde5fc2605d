/*
 * Validates a raw byte-array parameter by length alone, then stores the array unchanged in the
 * caller's result table under the parameter name and returns it. A null maxLength turns the check
 * off.
 */
package com.ibm.etill.framework.payapi;

public class ByteArrayValidationItem extends ParameterValidationItem
															implements PaymentAPIConstants
{
	private final static String COPYRIGHT = 
						" Licensed Materials - Property of Example Vendor (c) Copyright Example Vendor " +
						"1997, 2001.  All Rights Reserved." +
						"   " +
						"US Government Users Restricted Rights - Use, duplication or " +
						" disclosure restricted by GSA ADP Schedule Contract with " +
						"Example Vendor.";

	protected Integer maxLength = null;

	public ByteArrayValidationItem(	String parameterName,
									short	returnCode,
									boolean nullValuesAllowed,
									Integer maxLength )
	{
		super(parameterName, returnCode, nullValuesAllowed);
		this.maxLength = maxLength;
	}

	protected Object validateAndInsertValue(byte[] value, ParameterTable resultTable)
										throws ETillAbortOperation
	{
		if (maxLength != null)
		{
			// The limit is inclusive: with maxLength 8, an 8-byte value passes and a 9-byte value
			// aborts with this item's return code.
			if (value.length > maxLength.intValue())
			{
				throw new ETillAbortOperation((short) 5, super.returnCode);
			}
		}
		// The same array reference is handed to the table and returned to the caller.
		resultTable.put(super.parameterName, value);
		return value;
	}
}
