package com.ibm.etill.framework.payapi;

import com.ibm.etill.framework.log.ETillCassetteException;
import com.ibm.etill.framework.log.ErrorLog;

import java.io.File;
import java.io.UnsupportedEncodingException;

/**
 * Accepts only an existing, writable directory path. A null maxLength means no length limit.
 */
public class PathValidationItem extends ParameterValidationItem
    implements PaymentAPIConstants
{
    private static final String COPYRIGHT = " Licensed Materials - Property of Example Vendor (c) Copyright Example Vendor 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with Example Vendor."  ;
    Integer maxLength;
    private static String ISO8859_1     = "ISO8859_1";

    //-------------------------------------------------------
    // CONSTRUCTOR
    //-------------------------------------------------------

    public PathValidationItem(
        String parameterName,
        short returnCode,
        boolean nullValuesAllowed,
        Integer maxLength)
    {
        super(parameterName, returnCode, nullValuesAllowed);
        this.maxLength = maxLength;
    }

    //------------------------------------------------------
    // PROTECTED METHOD
    //------------------------------------------------------
    /**
     * Validate and insert a path information field into the result table.
     */
    protected Object validateAndInsertValue(
        byte[] value,
        ParameterTable resultTable)
        throws ETillAbortOperation
    {
        File pathName;
        int resultLength;
        String result;

        // No need to continue processing if the byte array
        // already exceeds the max length of the field.
        if ((maxLength != null) && (value.length > maxLength.intValue()))
        {
            // The check on the raw byte count runs before decoding. Over-long input is logged with
            // 0108 and aborted with reason 5.
            ErrorLog.logError(
                "PMFramework",
                "0108",
                null,
                super.parameterName,
                Integer.toString(value.length),
                maxLength.toString());

            throw new ETillAbortOperation(
                (short) 5,
                super.returnCode);
        }

        try
        {
            // ISO8859_1 decodes each byte to exactly one char, so the string length equals
            // value.length.
            result = new String(value, ISO8859_1);
        }
        catch (UnsupportedEncodingException e)
        {
            throw new ETillCassetteException(
                "Could not find " + ISO8859_1 + "!");
        }

        resultLength = result.length();

        // Check the string length
        if ((maxLength != null) && (resultLength > maxLength.intValue()))
        {
            ErrorLog.logError(
                "PMFramework",
                "0108",
                null,
                super.parameterName,
                Integer.toString(resultLength),
                maxLength.toString());

            // The string is too long
            throw new ETillAbortOperation(
                (short) 5,
                super.returnCode);
        }

        // Test that the input string is a valid directory path

        pathName = new File(result);

        // isDirectory is also false for a path that does not exist. Relative paths resolve against
        // the JVM's working directory.
        if (!pathName.isDirectory())
        {
            ErrorLog.logError(
                "PMFramework",
                "0704",
                null,
                result);
            throw new ETillAbortOperation(
                (short) 7,
                super.returnCode);
        }
            
        // The writability check applies to the directory itself. It aborts with the same reason 7
        // as above but logs 0705 instead of 0704.
        if (!pathName.canWrite()) {
            // Check if we can write to this directory
            ErrorLog.logError(
            	"PMFramework",
            	"0705",
            	null,
            	result);
            throw new ETillAbortOperation(
            	(short) 7,
            	super.returnCode);        	
        }

        // Success - insert the value in the result table and return the value
        resultTable.put(super.parameterName, result);
        // Returns the stored path, unlike the null branch of validateAndInsert, which returns the
        // previous table value.
        return result;
    }
}
