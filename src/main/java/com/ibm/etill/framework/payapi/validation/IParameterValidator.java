/*
 * Declares the single check that each keyword validator performs.
 */
package com.ibm.etill.framework.payapi.validation;

import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.framework.payapi.ParameterTable;

/**
 * A validator of one API keyword: checks the values given for it and puts the
 * converted value into the result table (payapi.ParameterValidationItem does the work).
 */
public interface IParameterValidator
{
    /**
     * A bad value is reported by throwing ETillAbortOperation, so in that case the call returns
     * nothing.
     */
    public Object validateAndInsert(String[] values, ParameterTable resultTable,
                                    String overrideParameterName)
        throws ETillAbortOperation;
}
