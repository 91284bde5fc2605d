package com.ibm.etill.framework.payapi;

import com.ibm.etill.framework.log.ETillFrameworkException;

/**
 * Class to verify that strings do not contain restricted characters.
 * <br>
 *
 * @see BooleanValidationItem
 * @see ByteArrayValidationItem
 * @see RestrictedStringValidationItem
 * @see StringValidationItem
 * @see ValidationItem
 */

public class RestrictedStringValidationItem extends StringValidationItem 
                                            implements PaymentAPIConstants
{
    private static final String COPYRIGHT = " Licensed Materials - Property of Acme Vendor "
                                           +"(c) Copyright Acme Vendor 1997, 2001.  All Rights Reserved. "
                                           +"  US Government Users Restricted Rights - Use, duplication or "
                                           +" disclosure restricted by GSA ADP Schedule Contract with Acme Vendor.";

    /**
     * Stores the characters that will cause the parameter to be considered invalid if found in the value
     */
    private char [] excludedCharacters;
    
    /*
    * Construct a RestrictedStringValidationItem object and initialize the member variables.
    *
    * @param parameterName - The name of the parameter. For example, "orderNumber".
    *
    * @param returnCode - The return code to store in the trailer record if the associated parameter
    *                     could not be validated. For example, AccountAdmin.NULL_PARAMETER
    * 
    * @param nullValuesAllowed - Indicate if the associated parameter can have a null value. 
    *
    * @param minLength - The minimum length that this String must be.
    *
    * @param maxLength - The maximum length that this String must be.
    * 
    * @param encodingScheme - The character encoding scheme, as defined in the Info Encoding.properties 
    *                         file, the be used to convert the parameter value to a String. Since
    *                         all parameter values are sent to the server in binary format then 
    *                         converted to the appropriate type during the validating process,
    *                         Strings must indicate how to convert the byte array to a String.  For
    *                         example, ASCII. 
    * 
    * @param excludedCharString - A string that contains the characters that are not allowed in the parameter value. All
    *                             of the characters in this string must have ASCII representations.  For example "~|`".
    *
    */
    public RestrictedStringValidationItem(String parameterName, 
                                          short  returnCode, 
                                          boolean nullValuesAllowed,
                                          int minLength, 
                                          int maxLength, 
                                          String encodingScheme,
                                          String excludedCharString){
                                          
        // excludedCharString must not be null. An empty string excludes no characters.
        super(parameterName, returnCode, nullValuesAllowed,
                                          minLength, maxLength, 
                                          encodingScheme);

        // turn the string into an array to speed up character searches
        excludedCharacters = excludedCharString.toCharArray();
    }
    

    /** 
     * Validate the provided parameter value.  The parameter value is checked to be sure it represents
     * a valid value.  If this parameter value is valid, it is placed into the ParameterTable. 
     *
     * @param value - The byte array containing the parameter value.  This is a byte contained in the request
     *                message in string format (ASCII, EBCDIC, etc. - depends on protocol).
     *                
     * @param resultTable - The passed in ParameterTable  The validated data is put into this ParameterTable.
     * 
     * @throws ETillAbortOperation - if the transaction should be aborted.  This is downgraded
     *                               to a warning when thrown, but it might be turned back into an error
     *                               when the RequestProcessor catches it.
     * @throws ETillFrameworkException - if there is a programming fault or other bad thing   
     */
    protected Object validateAndInsertValue(byte[] value, ParameterTable resultTable) throws ETillAbortOperation
    {
        // call the superclass validation first, then do the restricted value check
        String result = (String)super.validateAndInsertValue(value, resultTable);

        // new StringBuffer(result) needs a non-null result from the superclass.
        StringBuffer tmpBuf = new StringBuffer(result); 
        
        try
        {
            // Each excluded character is checked against every character of the value. The first
            // match ends validation.
            for (int i = 0; i < excludedCharacters.length; i++)
            {
                for (int j = 0; j < tmpBuf.length(); j++)
                {
                    if (excludedCharacters[i] == tmpBuf.charAt(j))
                    {
                        // The superclass has already put the value into the table, so it is
                        // removed before aborting. This keeps a rejected value out of the results.
                        resultTable.remove(parameterName);
                        throw new ETillAbortOperation((short) 7, returnCode);
                    }
                }
            }
        }
        
        catch (IndexOutOfBoundsException e)
        {
            // Both loops stay within their bounds, so this can only come from a programming fault.
            // It is reported as a framework exception, not as an abort.
            throw new ETillFrameworkException("RestrictedStringValidationItem.validateAndInsertValue: Index out of bounds");
        }
        
        
        // The string is returned as the superclass produced it. This check never changes it.
        return(result);
    }
}
