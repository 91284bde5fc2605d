/*
 * Same shape as NumericTokenValidator: only a name and return code, forwarded to
 * NumericTokensValidationItem, which holds every rule.
 */
package com.ibm.etill.framework.payapi.validation;

import com.ibm.etill.framework.payapi.NumericTokensValidationItem;

/** The framework's validator for lists of numeric tokens (stored as a Vector); the rules are those of NumericTokensValidationItem. */
public class NumericTokensValidator extends NumericTokensValidationItem
{
    public NumericTokensValidator(String parameterName, short returnCode)
    {
        super(parameterName, returnCode);
    }
}
