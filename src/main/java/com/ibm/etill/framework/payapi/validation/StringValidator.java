/*
 * Adds no rule of its own; the length bounds and encoding name go unchanged, with the name, return
 * code and null flag, to StringValidationItem.
 */
package com.ibm.etill.framework.payapi.validation;

import com.ibm.etill.framework.payapi.StringValidationItem;

/** The framework's validator for string keywords; the rules are those of StringValidationItem. */
public class StringValidator extends StringValidationItem
{
    public StringValidator(String parameterName, short returnCode, boolean nullValuesAllowed, int minLength, int maxLength, String encoding)
    {
        super(parameterName, returnCode, nullValuesAllowed, minLength, maxLength, encoding);
    }
}
