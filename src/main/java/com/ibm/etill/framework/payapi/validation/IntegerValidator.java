/*
 * Adds no rule of its own; the name, return code, null flag and the Integer minimum and maximum go
 * unchanged to IntegerValidationItem.
 */
package com.ibm.etill.framework.payapi.validation;

import com.ibm.etill.framework.payapi.IntegerValidationItem;

/** The framework's validator for integer keywords; the rules are those of IntegerValidationItem. */
public class IntegerValidator extends IntegerValidationItem
{
    public IntegerValidator(String parameterName, short returnCode, boolean nullValuesAllowed, Integer minValue, Integer maxValue)
    {
        super(parameterName, returnCode, nullValuesAllowed, minValue, maxValue);
    }
}
