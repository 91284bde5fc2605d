/*
 * Validates one named request parameter and stores it in a ParameterTable. A caller can pass a
 * single byte array, a Vector, or a String array. The Vector and String-array forms reduce their
 * input to one byte array and pass it to the byte-array form. That form handles a null or empty
 * value itself and hands every other value to the subclass's validateAndInsertValue. Failures are
 * thrown as ETillAbortOperation, which carries a reason code and this item's returnCode. The
 * String-array form can swap parameterName for the length of one call and then restore it.
 */
package com.ibm.etill.framework.payapi;

import com.ibm.etill.framework.log.ETillFrameworkException;
import com.ibm.etill.framework.payapi.validation.IParameterValidator;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

public abstract class ParameterValidationItem
    implements PaymentAPIConstants, IParameterValidator
{
    private static final String COPYRIGHT = " Licensed Materials - Property of Example Vendor (c) Copyright Example Vendor 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with Example Vendor."  ;
    protected String  parameterName;
    /**
     * Passed as the second argument of every ETillAbortOperation that this class throws.
     */
    protected short   returnCode;
    /**
     * If true, a null or empty value is stored as null; if false, it is rejected with reason 24.
     */
    protected boolean nullValuesAllowed;
    protected String  aliasKey = null;

    private static String ISO8859_1     = "ISO8859_1";

    //------------------------------------------------------
    // CONSTRUCTOR
    //------------------------------------------------------
    protected ParameterValidationItem(
        String parameterName,
        short returnCode,
        boolean nullValuesAllowed)
    {
        this.parameterName = parameterName;
        this.returnCode = returnCode;
        this.nullValuesAllowed = nullValuesAllowed;
    }

    /**
     * This constructor leaves returnCode at 0 and nullValuesAllowed at false (the Java defaults).
     * An empty value sent through such an item therefore always aborts.
     */
    protected ParameterValidationItem(String parameterName, String aliasKey)
    {
        this.parameterName = parameterName;
        this.aliasKey = aliasKey;
    }

    //------------------------------------------------------
    // EXPOSED METHODS
    //------------------------------------------------------
    public final Object validateAndInsert(
        byte[] value,
        ParameterTable resultTable)
        throws ETillAbortOperation
    {
        Object returnValue = null;

        // A null array and a zero-length array are treated the same way.
        if ((value == null) || (value.length == 0))
        {
            if (nullValuesAllowed)
            {
                // There is no value for the passed in parameterName,
                // enter a null value.

                returnValue = resultTable.put(this.parameterName, null);
            }
            else
            {
                // Reason 24; the subclass is never called for an empty value.
                throw new ETillAbortOperation((short) 24, returnCode);
            }
        }
        else
        {
            returnValue = validateAndInsertValue(value, resultTable);
        }
        return returnValue;
    }

    public final Object validateAndInsert(
        Vector values,
        ParameterTable resultTable)
        throws ETillAbortOperation
    {
        byte[] value;

        // More than one value is rejected with reason 54 before any element is examined. An empty
        // Vector is a framework error rather than an abort.
        if (values.size() > 1)
        {
            // Multi valued field
            throw new ETillAbortOperation((short) 54,
                returnCode);
        }
        else if (values.size() == 0)
        {
            // This should never happen
            throw new ETillFrameworkException();
        }
        else
        {
            // Get the single value from the list of values
            value = (byte[])values.firstElement();

            // The single element is cast to byte[], so a Vector holding any other type fails with
            // a ClassCastException.
            return validateAndInsert(value, resultTable);
        }
    }
    
    public Object validateAndInsert(String [] values, 
										ParameterTable resultTable, String overrideParameterName)
									throws ETillAbortOperation
    {
		if (values.length > 1)
		{
		      // Multi valued field
		      throw new ETillAbortOperation((short) 54, 
		      								returnCode);
		}
		else
		  if (values.length == 0)
		  {
			 // This should never happen
			 throw new ETillFrameworkException();
		  }
		  else
		  {
			byte[] bytes = null;
					 
			try {
				 // ISO8859_1 maps each char up to 255 to one byte, so "abc" becomes three bytes. A
				 // char above 255 becomes '?'.
				 bytes = values[0].getBytes(ISO8859_1);
			}
			catch(UnsupportedEncodingException uee)
			{
			     throw new ETillFrameworkException(ISO8859_1
					+ " is not supported!");
			}
			// The override name holds for this call only; the item keeps its own name.
			String name = parameterName;
			// Subclasses read parameterName, so the value is stored under the override name. The
			// finally block restores the original name even when validation throws.
			if (overrideParameterName != null)
				parameterName = overrideParameterName;
			try {
				return validateAndInsert(bytes, resultTable);
			} finally {
				parameterName = name;
			}
		  }

    }    

    /**
     * Called only with a non-null, non-empty array; the value it returns is passed back by
     * validateAndInsert.
     */
    protected abstract Object validateAndInsertValue(
        byte[] value,
        ParameterTable resultTable)
        throws ETillAbortOperation;

    public String getAliasKey()
    {
        return aliasKey;
    }

}
