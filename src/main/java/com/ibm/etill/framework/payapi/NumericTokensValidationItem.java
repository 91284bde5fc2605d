package com.ibm.etill.framework.payapi;

import com.ibm.etill.framework.log.ErrorLog;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * Validate a list of numeric tokens separated by ";".
 */
public class
NumericTokensValidationItem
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


    /**
     * Constructor.
     *
     * @param a_ParameterName the name of the parameter to validate.
     * @param a_ReturnCodeValue the return code for this item to set if parameter
     *                          is invalid.
     */
    public
    NumericTokensValidationItem(
        final String a_ParameterName,
        final short a_ReturnCodeValue)
    {
        // validateValue compares each token with minLength and maxLength. validateAndInsertValue
        // here never calls the parent's version, so the whole string gets no length check.
        super(a_ParameterName,
            a_ReturnCodeValue,
            false,          // null values not allowed
            1,
            200,
            ISO8859_1);
    }

    /**
	 * Validate the given value.
     * Split the value on ";", validate each token, and insert the
     * tokens into a_ParameterTable if the validation succeeds. 
	 *
	 * @param a_Value byte array containing parameter to validate.
	 * @param a_ParameterTable the ParameterTable into which
	 *                         the item should be inserted.
	 * @exception ETillAbortOperation
	 *                  <p> If the value or one of its tokens is invalid.</p>
	 */
    protected Object
    validateAndInsertValue(
        final byte[] a_Value,
        final ParameterTable a_ParameterTable)
        throws ETillAbortOperation
    {
        String	resultString;
        try	{
        	// Validate that string is ASCII
            if (encoding.equals("ASCII") || encoding.equals(ISO8859_1)) {
            	for (int i = 0; i < a_Value.length; i++) {
					// Java bytes are signed, so bytes 0x80 to 0xFF arrive negative and fail the <
					// 0x20 test, and the > 0x7F test never holds. The bytes accepted run from 0x20
					// to 0x7F.
					if (a_Value[i] < 0x20 || a_Value[i] > 0x7F) {
						throw new ETillAbortOperation(
							(short) 6,
							returnCode);
					}
				}
				resultString = new String(a_Value, "ASCII");
			}
			else {
				resultString =
					new String(a_Value, encoding);
            }
		}
		catch (UnsupportedEncodingException e) {
			// Uses the fixed return code 0x0190 here instead of the item's returnCode.
			throw new ETillAbortOperation((short) 0x0006, (short) 0x0190);
		}

	    // Validate the individual tokens look for the delimiter ";" in the string

        String	subString;

	    // For example, "12;34;56" gives "12", "34" and "56". Empty tokens are kept, so "12;;34"
	    // and "12;" each yield an empty token, which validateValue rejects with code 4.
	    Vector values = new Vector();
        int index;

        // Look for the delimiter ";" in the string,
        while (resultString.indexOf(";") != -1) {
            // Get the value and add to the vector.
            index = resultString.indexOf(";");
            subString = resultString.substring(0, index);    
            values.addElement(subString);                    
            resultString =
                resultString.substring(resultString.indexOf(";")+1, resultString.length());
        }

        // Add the last value to the vector
        values.addElement(resultString);

        // Validate the values...leave the individual numeric token field
        // validation to the validate value method.
        for (int i =0; i < values.size(); i++) {
            // Every token is checked before anything goes into the table, so one bad token leaves
            // the table untouched by this method.
            validateValue((String)values.elementAt(i));
        }

        // The table holds the Vector of token strings, not parsed numbers.
        a_ParameterTable.put(parameterName, values);
        return(values);
        
    }

    /**
     * Validate the given numeric token value
     *
     * @param a_Value the parameter value to check
     * @exception ETillAbortOperation
     *          <p>If the contents of the parameter value are invalid.</p>
     */
    protected
    void
    validateValue(
        final String a_Value)
        throws ETillAbortOperation
    {
        int	valueLength = a_Value.length();

        if (valueLength < super.minLength) {
            ErrorLog.logError(
                "PMFramework",
                "0104",
                null,
                parameterName,
                Integer.toString(valueLength),
                Integer.toString(minLength));
            throw new ETillAbortOperation(
                    (short) 4,
                returnCode);
        }

        if (valueLength > super.maxLength) {

            ErrorLog.logError(
                "PMFramework",
                "0108",
                null,
                parameterName,
                Integer.toString(valueLength),
                Integer.toString(maxLength));

			throw new ETillAbortOperation(
					(short) 5,
                    returnCode);
        }
        // Validate that the value is a numeric and not begining with a zero
		if (a_Value.startsWith("0")) {
            // A lone "0" is rejected too, so the smallest accepted token is 1.
            ErrorLog.logError(
                "PMFramework",
                "0160",
                null,
                parameterName,
                a_Value);
            throw new ETillAbortOperation(
                (short) 6,
                returnCode);
        }

        long value;
		
        try	{
		    // Tokens longer than 19 digits overflow long and fail here as 0109 with code 6, even
		    // though up to 200 characters pass the length check.
		    value = Long.parseLong(a_Value);
		}
		catch(NumberFormatException e) {
            ErrorLog.logError(
                "PMFramework",
                "0109",
                null,
                parameterName,
                a_Value);
                throw new ETillAbortOperation(
                    (short) 6,
                    returnCode);
		}

        // Verify the numeric is not less than 0
        if (value < 0L) {

            // A leading minus passes the zero check and parseLong, so "-5" is stopped here with
            // code 7.
            ErrorLog.logError(
                "PMFramework",
                "0110",
                null,
                parameterName,
                a_Value,
                "0");
			throw new ETillAbortOperation(
				(short) 7,
				returnCode);
        }
    }
}
