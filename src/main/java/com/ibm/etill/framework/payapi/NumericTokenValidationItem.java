package com.ibm.etill.framework.payapi;

import com.ibm.etill.framework.log.ErrorLog;

/**
 * A <code>ValidationItem</code> used for numeric tokens
 * of one to nine digits (inclusive).
 */
public class NumericTokenValidationItem
extends StringValidationItem implements PaymentAPIConstants
{
private static final String COPYRIGHT =
    " Licensed Materials - Property of Example Vendor " +
    "(c) Copyright Example Vendor 1997, 2001.  " +
    "All Rights Reserved.   US Government Users Restricted Rights - " +
    "Use, duplication or  disclosure restricted by GSA ADP Schedule Contract " +
    "with Example Vendor.";

        // Initialize the encoding scheme to be used
    private static String ISO8859_1 = "ISO8859_1";


    /**
     * Constructor.
     */

    public NumericTokenValidationItem(
        final String a_ParameterName,
        final short a_ReturnCode)
    {
        // One to nine characters with no leading zero. Accepted values therefore run from 1 to
        // 999,999,999, which also fits in an int.
        super(a_ParameterName,
            a_ReturnCode,
            false,					// null values not allowed
            1,
            9,
	        ISO8859_1);
    }


    /**
     * Validate the given value to be numeric and from one to nine digits
     * inclusive.
     *
     * @param a_Value the parameter value to check.
     * @param a_ParameterTable the parameter table in which to store the
     *                         value when validation succeeds.
     * @return object valid value that will be stored in the parameter table for
     *                  this parameter.
     * @exception ETillAbortOperation
     *                  <p> If the contents of the parameter value are invalid.</p>
     */

    protected Object validateAndInsertValue(
        final byte[] a_Value,
        final ParameterTable a_ParameterTable)
        throws ETillAbortOperation
    {
    String stringValue = (String) super.validateAndInsertValue
        (a_Value, a_ParameterTable);

	    // Rejects "0" itself as well as padded values such as "012", logging 0160 with code 6.
	    if (stringValue.startsWith("0"))	{
            ErrorLog.logError(
                "PMFramework",
                "0160",
                null,
                parameterName,
                stringValue);
            throw new ETillAbortOperation(
                (short) 6,
                returnCode);
        }	

	long value;

        try {
            value = Long.parseLong(stringValue);
        }
        catch(NumberFormatException e) {
            ErrorLog.logError(
                "PMFramework",
                "0109",
                null,
                parameterName,
                stringValue);
			throw new ETillAbortOperation(
				(short) 6,
				returnCode);
        }

        // Make sure that the value is not negative.
        if (value < 0L) {
            // A leading minus passes the zero check and parseLong, so "-5" is stopped here with
            // code 7 and logged against a minimum of "0".
            ErrorLog.logError(
                "PMFramework",
                "0110",
                null,
                parameterName,
                stringValue,
                "0");
            throw new ETillAbortOperation(
                (short) 7,
                returnCode);
        }

        return(stringValue);
    }
}
