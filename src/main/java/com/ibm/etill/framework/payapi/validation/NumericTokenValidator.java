/*
 * Adds no rule of its own and takes only a name and return code, passing both to
 * NumericTokenValidationItem.
 */
package com.ibm.etill.framework.payapi.validation;

import com.ibm.etill.framework.payapi.NumericTokenValidationItem;

/** The framework's validator for numeric token keywords (order, merchant, payment numbers ...); the rules are those of NumericTokenValidationItem. */
public class NumericTokenValidator extends NumericTokenValidationItem
{
    public NumericTokenValidator(String parameterName, short returnCode)
    {
        super(parameterName, returnCode);
    }
}
