package com.ibm.etill.framework.payapi;

import com.ibm.etill.framework.log.ETillCassetteException;

import java.io.UnsupportedEncodingException;

/**
 * Validate and insert a long numeric field into
 * a ParameterTable.
 */
public class
LongValidationItem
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
    protected Long minValue = null;
    protected Long maxValue = null;
    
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
     * @param a_MaxValue maximum allowable value, or null to perform no maximum check.
     */
    public
    LongValidationItem(
        final String a_ParameterName,
        final short a_ReturnCodeValue,
        final boolean a_NullValuesAllowedFlag,
        final Long a_MinValue,
        final Long a_MaxValue)
    {
        super(a_ParameterName, a_ReturnCodeValue, a_NullValuesAllowedFlag);
        minValue = a_MinValue;
        maxValue = a_MaxValue;
    }

    /**
	 * Validate the given value and add it to the given ParameterTable.
     * Parse the value as a long, check it against the minimum and
     * maximum values, and insert it into a_ParameterTable if it is valid.
	 *
	 * @param a_Value byte array containing parameter to validate
	 * @param a_ParameterTable the ParameterTable into which
	 *                         the item should be inserted.
	 * @exception ETillAbortOperation
	 *                  <p> If the value is not numeric or out of range</p>.
	 */
    protected
    Object validateAndInsertValue(
        final byte[] a_Value,
        final ParameterTable a_ParameterTable)
        throws ETillAbortOperation
    {
		
		long	value;

		try {
			// Any text Long.parseLong rejects fails with code 6. That includes an empty value,
			// spaces, and numbers beyond the long range such as "9223372036854775808".
			value = Long.parseLong(new String(a_Value, ISO8859_1));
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
            ((minValue != null && value < minValue.longValue())
            || (maxValue != null && value > maxValue.longValue()))
        {  
            // For example, with minimum 0 and no maximum, "-1" fails with code 7 and "0" passes.
            throw new ETillAbortOperation(
				(short) 7,
				returnCode);
		}

        Long longValue = new Long(value);
        // The value is stored as a Long under parameterName, and the same object is returned.
        a_ParameterTable.put(parameterName, longValue);
        return longValue;
    }

} // end of class LongValidationItem
