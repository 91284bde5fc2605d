/*
 * Two-part GenericKey that holds the merchant number at index 0 and the account number at index 1,
 * with its hash worked out once when the key is constructed.
 */
package com.ibm.etill.framework.supervisor;

import java.util.Vector;

public final class AccountKey extends GenericKey
{

   static final long serialVersionUID = 7699698887752726635L;

   private static String Copyright()
   {
      return " Licensed Materials - Property of Acme (c) Copyright Acme 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with Acme.";
   }

   /**
    * Constructor used for creating AccountKey.
    *
    * @param  merchantNumber			Merchant defined for account at Payment Server.
    * @param  accountNumber			Account number associated with order
    */
   public AccountKey(
      String merchantNumber,
      String accountNumber)
   {
      keys = new Vector(2);
      keys.addElement(merchantNumber);
      keys.addElement(accountNumber);
      // Set only after keys holds both values, so the stored hash covers the finished key.
      hashcodeValue = calculateHashCode();
   }

   /**
    * Displays all of the composite elements of
    * the AccountKey in a formatted String.
    * <p>
    *
    * @return								String which contains keys
    */
   public String toString()
   {
      String s = new String("AccountKey: ");
      // Prints the account number first although it is stored second. The "MerchantName" label
      // shows the merchant number element at index 0.
      s += "AccountNumber= " + elementAt(1) + SEPARATOR;
      s += "MerchantName= " + elementAt(0) + SEPARATOR;

      return s;
   }
} // *** End of AccountKey Class ***
