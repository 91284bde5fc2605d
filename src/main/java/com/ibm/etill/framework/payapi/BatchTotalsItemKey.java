/*
 * Builds a lookup key for batch totals from a currency code and an amount exponent, stored as
 * strings in the inherited keys vector. Currency is always at index 0 and the exponent at index 1.
 * The getters and toString read those positions back, so both constructors must keep this order.
 * The hash value is computed once, right after the vector is filled. sethashCodeValue later
 * replaces it with the result of calculateHashCode11.
 */
package com.ibm.etill.framework.payapi;

import com.ibm.etill.framework.supervisor.GenericKey;

import java.io.Serializable;
import java.util.Vector;

public final class BatchTotalsItemKey extends GenericKey implements Serializable {

   static final long serialVersionUID = -588794274849988511L;

   private static String Copyright() {
      return " Licensed Materials - Property of Example Vendor (c) Copyright Example Vendor " +
             "1997, 2001.  All Rights Reserved.   US " +
             "Government Users Restricted Rights - Use, duplication or " +
             " disclosure restricted by GSA ADP Schedule Contract with " +
             "Example Vendor.";
   }
   
   /**************************************************************************
    *  Instantiates a new BatchTotalsItemKey object.
    *
    *  @param currency     currency code type
    *  @param amountExp10  amount exponent
    **************************************************************************
    */
   public BatchTotalsItemKey (short currency, int amountExp10)
   {
      // The vector must be complete before calculateHashCode runs, since the hash is taken from
      // the elements present at that moment.
      keys = new Vector<>(2); // change when a key element added
      keys.addElement(Short.toString(currency));
      keys.addElement(Integer.toString(amountExp10));

      hashcodeValue = calculateHashCode();

   }

   /**************************************************************************
    *  Instantiates a new BatchTotalsItemKey object.
    *
    *  @param currency     currency code type
    *  @param amountExp10  amount exponent
    **************************************************************************
    */
   public BatchTotalsItemKey (Short currency, Integer amountExp10)
   {
      // Throws NullPointerException if either argument is null. Non-null values give the same
      // strings as the primitive constructor: Short 840 and short 840 both store "840", so both
      // keys carry the same elements.
      keys = new Vector<>(2);
      keys.addElement(currency.toString());
      keys.addElement(amountExp10.toString());
      hashcodeValue = calculateHashCode();

   }

   public short getCurrency() {
      // Parsing the stored string always succeeds here, because both constructors wrote it from a
      // short value.
      return Short.parseShort(elementAt(0));
   }

   public int getAmountExp10() {
      return Integer.parseInt(elementAt(1));
   }

   public String toString()
   {
      // With currency 840 and exponent 2, this yields "BatchTotalsItemKey: Currency= 840", then
      // SEPARATOR, then "Amount= 2", then SEPARATOR.
      String s = new String("BatchTotalsItemKey: ");
      s += "Currency= " + elementAt(0) + SEPARATOR;
      s += "Amount= " + elementAt(1) + SEPARATOR;
      return s;
   }

   /**************************************************************************
    * Recalculates the hash code value with calculateHashCode11().
    */
   public void sethashCodeValue() {
      hashcodeValue = calculateHashCode11();
   }

}
