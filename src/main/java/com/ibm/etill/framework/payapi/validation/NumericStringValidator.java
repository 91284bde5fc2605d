/*
 * Adds no rule of its own; it forwards the length bounds as int and the value bounds as Long
 * objects, unchanged, to NumericStringValidationItem.
 */
package com.ibm.etill.framework.payapi.validation;

import com.ibm.etill.framework.payapi.NumericStringValidationItem;

/** The framework's validator for numeric string keywords; the rules are those of NumericStringValidationItem. */
public class NumericStringValidator extends NumericStringValidationItem
{
    public NumericStringValidator(String parameterName, short returnCode, boolean nullValuesAllowed, int minLength, int maxLength, Long minValue, Long maxValue)
    {
        super(parameterName, returnCode, nullValuesAllowed, minLength, maxLength, minValue, maxValue);
    }
}
