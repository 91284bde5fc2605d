package com.ibm.etill.framework.payapi;

import com.ibm.etill.framework.log.ETillCassetteException;

import java.io.UnsupportedEncodingException;

/**
 * Validate and insert an integer numeric field into
 * a ParameterTable.
 */
public class
IntegerValidationItem
extends
ParameterValidationItem
implements
PaymentAPIConstants
{
private static final String COPYRIGHT =
    " Licensed Materials - Property of Example Vendor " +
    "(c) Copyright Example Vendor 1997, 2001.  " +
    "All Rights Reserved.   US Government Users Restricted Rights - " +
    "Use, duplication or  disclosure restricted by GSA ADP Schedule Contract " +
    "with Example Vendor.";

    /**
     * Both bounds are inclusive, and null turns off the check on that side.
     */
    protected Integer minValue = null;
    protected Integer maxValue = null;
    
        // Initialize the encoding scheme to be used
    private static String ISO8859_1 = "ISO8859_1";


    /**
     * Constructor.
     *
     * @param a_ParameterName the name of the parameter to validate.
     * @param a_ReturnCodeValue the return code for this item to set if parameter
     *                          is invalid.
     * @param a_NullValuesAllowedFlag TRUE if fields can be null valued within
     *                                  the context of the function.
     * @param a_MinValue minimum allowable value, or null to perform no minimum check.
     * @param a_MaxValue maximum allowable value, or null to perfom no maximum check.
     */
    public
    IntegerValidationItem(
        final String a_ParameterName,
        final short a_ReturnCodeValue,
        final boolean a_NullValuesAllowedFlag,
        final Integer a_MinValue,
        final Integer a_MaxValue)
    {
        super(a_ParameterName, a_ReturnCodeValue, a_NullValuesAllowedFlag);
        minValue = a_MinValue;
        maxValue = a_MaxValue;
    }

    /**
	 * Validate the given value and add it to the given ParameterTable.
     * Parse the value as an integer, check it against the minimum and
     * maximum values, and insert it into a_ParameterTable if it is valid.
	 *
	 * @param a_Value byte array containing parameter to validate.
	 * @param a_ParameterTable the ParameterTable into which
	 *                         the item should be inserted.
	 * @exception ETillAbortOperation
	 *                  <p> If the value is not numeric or out of range.</p>
	 */
    protected
    Object validateAndInsertValue(
        final byte[] a_Value,
        final ParameterTable a_ParameterTable)
        throws ETillAbortOperation
    {
		
		int	value;

		try {
			// Every byte decodes to one character in ISO8859_1. Any text Integer.parseInt rejects
			// fails with code 6, including spaces, an empty value, and numbers beyond the int
			// range such as "2147483648".
			value = Integer.parseInt(new String(a_Value, ISO8859_1));
		}

		catch (NumberFormatException e) {
			throw new ETillAbortOperation(
				(short) 6,
				returnCode);
		}
        catch (UnsupportedEncodingException e) {
            // ISO-8859-1 must be supported on every Java platform, so this branch is not expected
            // to run.
            throw new ETillCassetteException();
        }

		// Make sure that the value is within the allowed range.
		if
            ((minValue != null && value < minValue.intValue())
            || (maxValue != null && value > maxValue.intValue()))
        {
            // For example, with minimum 1 and maximum 99, "1" and "99" pass, while "0" and "100"
            // fail with code 7.
            throw new ETillAbortOperation(
				(short) 7,
				returnCode);
		}

        Integer integerValue = new Integer(value);
        // The value is stored as an Integer under parameterName, and the same object is returned.
        a_ParameterTable.put(parameterName, integerValue);
        return integerValue;
    }

} // end of class IntegerValidationItem
