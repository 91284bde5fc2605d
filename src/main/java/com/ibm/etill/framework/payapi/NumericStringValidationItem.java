package com.ibm.etill.framework.payapi;

import com.ibm.etill.framework.log.ErrorLog;

/**
 * Validates that a string parameter is numeric and within a value range.
 * The value is kept as a <code>String</code> rather than converted to a
 * numeric type.
 */
public class
NumericStringValidationItem
extends
StringValidationItem
implements
PaymentAPIConstants
{

private static String
Copyright()
{

    return
        " Licensed Materials - Property of Example Vendor " +
        "(c) Copyright Example Vendor 1997, 2001.  " +
        "All Rights Reserved.   US Government Users Restricted Rights - " +
        "Use, duplication or  disclosure restricted by GSA ADP Schedule " +
        "Contract with Example Vendor.";
}

        // Initialize the encoding scheme to be used
    private static String ISO8859_1 = "ISO8859_1";

    // min and max values that the numeric string should have.
    // these are numeric values, not lengths.
    Long minValue;
    /**
     * Both numeric bounds are inclusive and are separate from the length bounds passed to the
     * parent.
     */
    Long maxValue;

    /**
     * Constructor.
     *
     * @param a_ParameterName the name of the parameter to validate.
     * @param a_ReturnCodeValue the return code for this item to set if parameter
     *                          is invalid.
     * @param a_NullValuesAllowedFlag TRUE if fields can be null valued within
     *                                  the context of the function.
     * @param a_MinLength minimum length of the string.
     * @param a_MaxLength maximum length of the string.
     * @param a_MinValue minimum numeric value, or null to perform no minimum check.
     * @param a_MaxValue maximum numeric value, or null to perform no maximum check.
     */
    public
    NumericStringValidationItem(
        final String a_ParameterName,
        final short a_ReturnCodeValue,
        final boolean a_NullValuesAllowedFlag,
        final int a_MinLength,
        final int a_MaxLength,
        final Long a_MinValue,
        final Long a_MaxValue)
    {
        // The parent gets the length bounds and the ISO8859_1 encoding. The numeric bounds stay
        // here and are checked only after the parent accepts the text.
        super(
            a_ParameterName,
            a_ReturnCodeValue,
            a_NullValuesAllowedFlag,
            a_MinLength,
            a_MaxLength,
            ISO8859_1);
        minValue = a_MinValue;
        maxValue = a_MaxValue;
    }


    /**
     * Validate the given value and make sure it is a numeric
     * and in decimal form.
     *
     * @param a_Value the parameter value to check.
     * @param a_ParameterTable the parameter table in which to store the
     *                         value when validation succeeds.
     * @return object valid value that will be stored in the parameter table for
     *                  this parameter.
     * @exception ETillAbortOperation
     *                  <p> If the contents of the parameter value are invalid.</p>
     */
    protected
    Object
    validateAndInsertValue(
        final byte[] a_Value,
        final ParameterTable a_ParameterTable)
        throws ETillAbortOperation
    {
        // validate and insert the parameter into the parameter table
        String stringValue
            = (String) super.validateAndInsertValue(a_Value, a_ParameterTable);

        long	value;

        try {
            // Leading zeros and a minus sign are accepted here, unlike in
            // NumericTokenValidationItem. "007" parses as 7 and "-5" as -5. More than 19 digits
            // overflows long and fails as 0109 with code 6.
            value = Long.parseLong(stringValue);
        }
        catch (NumberFormatException e) {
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

        // Make sure that the value is not below the minimum.
        if (minValue != null && value < minValue.longValue()) {
            // With minimum 1, "1" passes and "0" fails with code 7.
            ErrorLog.logError(
                "PMFramework",
                "0110",
                null,
                parameterName,
                stringValue,
                minValue.toString());
            throw new ETillAbortOperation(
                (short) 7,
                returnCode);
        }

        // Make sure that the value doesn't exceed the maximum.
        if (maxValue != null && value > maxValue.longValue()) {  
            ErrorLog.logError(
                "PMFramework",
                "0111",
                null,
                parameterName,
                stringValue,
                maxValue.toString());
            throw new ETillAbortOperation(
                (short) 7,
                returnCode);
        }
        
        // Returns the text, not the parsed long, so "007" stays "007".
        return(stringValue);
    }

} // end of class NumericStringValidationItem
