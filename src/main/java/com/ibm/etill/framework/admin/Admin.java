/*
 * Static entry points for fetching admin objects. Each single-object getter passes its key
 * straight to the matching Framework class's obtainObject. The two getAccountAdminObjects methods
 * instead walk FrameworkAccountAdmin's full account list and keep only the accounts that match.
 * The class holds no state, and every method in it is static.
 */
package com.ibm.etill.framework.admin;

import com.ibm.etill.framework.payapi.ETillAbortOperation;

import java.util.Enumeration;
import java.util.Hashtable;

public final class Admin
{

    private static String Copyright() {
        return " Licensed Materials - Property of Northwind (c) Copyright Northwind Software 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with Northwind Software.";
    }

    /**
    * Get an instance of an AccountAdminObject
    */
    public static AccountAdmin getAccountAdminObject(
                                String cassetteName,
                                String merchantNumber,
                                String accountNumber)
    {
        // The account is looked up by the cassette, merchant and account triple; what happens when
        // none exists is decided by obtainObject.
        return FrameworkAccountAdmin.obtainObject(cassetteName,
        										merchantNumber,
        										accountNumber);
    }

    /**
    * get an Enumeration of accounts for the given cassette.
    */
    public static Enumeration getAccountAdminObjects(String cassetteName)
    {
        // Results are keyed by account number, so if two accounts on the cassette share a number
        // under different merchants, only the one enumerated last is kept. The returned order
        // follows this Hashtable, not the source list.
        Hashtable paySystemAccounts = new Hashtable();
        
        Enumeration allAccounts = FrameworkAccountAdmin.getAllAccounts().elements();
        while (allAccounts.hasMoreElements()) {
            FrameworkAccountAdmin account = (FrameworkAccountAdmin)allAccounts.nextElement();
            // String.equals returns false for a null argument, so a null cassetteName produces an
            // empty enumeration.
            if (account.getCassetteName().equals(cassetteName)) {
                paySystemAccounts.put(account.getAccountNumber(),account);
            } 
        }

        return paySystemAccounts.elements();
    }
    
    /**
    * get an Enumeration of accounts for the given cassette and merchant.
    */
    public static Enumeration getAccountAdminObjects(String cassetteName,
    													String merchantNumber)
    {
        Hashtable paySystemAccounts = new Hashtable();
        Enumeration allAccounts = FrameworkAccountAdmin.getAllAccounts().elements();
        while (allAccounts.hasMoreElements()) {
        	FrameworkAccountAdmin account = (FrameworkAccountAdmin)allAccounts.nextElement();
            // Both the cassette name and the merchant number must match exactly, including case,
            // for an account to be included.
            if (account.getCassetteName().equals(cassetteName) &&
            	account.getMerchantNumber().equals(merchantNumber))
            	paySystemAccounts.put(account.getAccountNumber(),account);
        }
        return paySystemAccounts.elements();
    }
    /**
    * Get an instance of an CassetteAdminObject
    */
    public static CassetteAdmin getCassetteAdminObject(String cassetteName)
    {
        return FrameworkCassetteAdmin.obtainObject(cassetteName);
    }


    /**
    * Get an instance of an MerchantAdminObject
    */
    public static MerchantAdmin getMerchantAdminObject(String merchantNumber)
    {
        return FrameworkMerchantAdmin.obtainObject(merchantNumber);
    }



    /**
    * Get an instance of an PayServerObject
    */
    public static PayServer getPayServerObject()
    {
        return FrameworkPayServer.obtainObject();
    }

    /**
    * Get an instance of an PaySystemAdminObject
    */
    public static PaySystemAdmin getPaySystemAdminObject(
                                String cassetteName,
                                String merchantNumber)
    {
        return FrameworkPaySystemAdmin.obtainObject(cassetteName,
        												merchantNumber);
    }



    /** Get an instance of a UserAdminObject
    */
    public static UserAdmin getUserAdminObject(
                                String userName)
			                                throws ETillAbortOperation
    {
        // This is the only getter that declares ETillAbortOperation, so callers must handle that
        // exception here.
        return FrameworkUserAdmin.obtainObject(userName);
    }
}
