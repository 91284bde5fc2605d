/*
 * Adds no rule of its own: the constructor hands the name, return code and null flag straight to
 * BooleanValidationItem.
 */
package com.ibm.etill.framework.payapi.validation;

import com.ibm.etill.framework.payapi.BooleanValidationItem;

/** The framework's validator for boolean keywords; the rules are those of BooleanValidationItem. */
public class BooleanValidator extends BooleanValidationItem
{
    public BooleanValidator(String parameterName, short returnCode, boolean nullValuesAllowed)
    {
        super(parameterName, returnCode, nullValuesAllowed);
    }
}
