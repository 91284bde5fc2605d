package com.ibm.etill.framework.payapi;

/**
 * ParameterValidationItem used for a parameter that is referenced
 * through an alias key.  Its value can never be validated and
 * inserted directly.
 * 
 *  */

public class AliasValidationItem extends ParameterValidationItem
implements PaymentAPIConstants
    {

    
    private static final String COPYRIGHT = " Licensed Materials - Property" +
        " of Acme Vendor (c) Copyright Acme Vendor 1997, 2001." + 
        "  All Rights Reserved. " + 
        "  US Government Users Restricted Rights" +
        " - Use, duplication or " +
        " disclosure restricted by GSA ADP Schedule" +
        " Contract with Acme Vendor.";
 
    
        /**
         * Creates a new Alias Validation Item from a
         * parameter name and an alias key.
         * 
         * @param name Name of the parameter to be validated.
         * @param key Alias key to reference the parameter value.
         */

    public AliasValidationItem(String name, String key)
        {
        // The parameter name and alias key are passed unchanged to ParameterValidationItem; this
        // class only adds the refusal below.
        super(name, key);
        }

    
        /**
         * Throw an ETillAbortOperation when this method is invoked.
         * 
         * @param raw Bytes of the parameter value from the data buffer.
         * @param table Parameter table object where the parameter
         *              to be validated is stored.
         * @return Should never return.
         * 
         * @throws ETillAbortOperation always, with return codes (13, 4).
         */
    protected Object validateAndInsertValue(
        byte[] raw, // bytes from data
        ParameterTable table)  // Parameter Table
    
        throws ETillAbortOperation
        {
        // An aliased value is never validated or inserted through this path: any call aborts with
        // (13, 4), so the value must be reached through its alias key.
        throw new ETillAbortOperation(
            (short) 13,
            (short) 4);
        }
    }
