/*
 * Accumulates batch totals for one currency code and amount exponent, both fixed when the item is
 * built. It keeps a count and running sum of payments and a separate count and running sum of
 * credits. Callers add amounts as transactions join a batch and remove them as they leave. Each
 * remove reports whether the item has returned to all zeros, so the caller can discard it.
 */
package com.ibm.etill.framework.payapi;

import java.io.Serializable;

public final class BatchTotalsItem implements Serializable {
   
   static final long serialVersionUID = 1015827059034326376L;

   private static String Copyright() {
      return " Licensed Materials - Property of Example Vendor (c) Copyright Example Vendor " +
             "1997, 2001.  All Rights Reserved.   US " +
             "Government Users Restricted Rights - Use, duplication or " +
             " disclosure restricted by GSA ADP Schedule Contract with " +
             "Example Vendor.";
   }
   
   /**
    * The -1 defaults are always replaced, because the only constructor assigns both fields.
    */
   private short currency = -1;
   private int   amountExp10 = -1;
   private int   numberOfPayments = 0;
   private int   numberOfCredits = 0;
   private int   paymentTotal = 0;
   private int   creditTotal = 0;

   public BatchTotalsItem(short currency, int amountExp10) {
      this.currency = currency;
      this.amountExp10 = amountExp10;
   }

   public void addPayment(int amount) {
      numberOfPayments++;
      paymentTotal += amount;
   }
   
   /**
    * Undoes one addPayment of the same amount and returns the deletable check. Example: after
    * addPayment(500) with no credits, removePayment(500) makes both count and total zero, so it
    * returns true.
    */
   public boolean removePayment(int amount) {
      numberOfPayments--;
      paymentTotal -= amount;
      return deletableItem();
   }
   
   public void addCredit(int amount) {
      numberOfCredits++;
      creditTotal+= amount;
   }
   
   public boolean removeCredit(int amount) {
      numberOfCredits--;
      creditTotal -= amount;
      return deletableItem();
   }
   
   /**
    * All four values must be zero, not just the counts, so an item whose removed amounts differ
    * from the added ones is never reported deletable.
    */
   private boolean deletableItem() {
      if ((0 == numberOfCredits) &&
          (0 == numberOfPayments) &&
          (0 == paymentTotal) &&
          (0 == creditTotal)) 
         return true;
      else
         return false;
   }

   public short getCurrency() {
      return currency;
   }

   public int getAmountExp10() {
      return amountExp10;
   }

   public int getNumberOfPayments() {
      return numberOfPayments;
   }
   
   public int getNumberOfCredits() {
      return numberOfCredits;
   }
   
   public int getPaymentTotal() {
      return paymentTotal;
   }

   public int getCreditTotal() {
      return creditTotal;
   }

}
