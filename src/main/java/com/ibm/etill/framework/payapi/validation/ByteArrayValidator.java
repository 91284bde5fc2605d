/*
 * Adds no rule of its own; its constructor passes the name, return code, null flag and the maximum
 * length, an Integer object rather than an int, to ByteArrayValidationItem.
 */
package com.ibm.etill.framework.payapi.validation;

import com.ibm.etill.framework.payapi.ByteArrayValidationItem;

/** The framework's validator for byte array keywords; the rules are those of ByteArrayValidationItem. */
public class ByteArrayValidator extends ByteArrayValidationItem
{
    public ByteArrayValidator(String parameterName, short returnCode, boolean nullValuesAllowed, Integer maxLength)
    {
        super(parameterName, returnCode, nullValuesAllowed, maxLength);
    }
}
