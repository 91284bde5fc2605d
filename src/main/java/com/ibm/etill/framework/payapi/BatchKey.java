package com.ibm.etill.framework.payapi;

import com.ibm.etill.framework.supervisor.GenericKey;

import java.util.Vector;

/**
 * A class to uniquely identify a FrameworkBatch.
 */
public final class BatchKey extends GenericKey
{
private static String Copyright()
	{ 
	return " Licensed Materials - Property of Example Vendor. All Rights Reserved."; 
	}

   /**
    * Creates the key from the merchant number and the batch number.
    * @param   merchantNumber - the merchant number.
    * @param   batchNumber    - the batch number.
    */
   public BatchKey(String merchantNumber, String batchNumber)
   {
      // Element order is fixed: merchant number at 0 and batch number at 1, as the getters read
      // them.
      keys = new Vector(2);
	  keys.addElement(merchantNumber);
      keys.addElement(batchNumber);

      // The hash is computed once, after both elements are added.
      hashcodeValue = calculateHashCode();
   }

   
	public String getMerchantNumber(){ return elementAt(0); }
   public String getBatchNumber(){ return elementAt(1); }

   /**
    * Must stay unchanged so that serialized keys written earlier still deserialize.
    */
   static final long serialVersionUID = -3375076759010528793L;

   /**
    * This method converts an instance of this class to a string for
    * either trace or error handling purposes.
    *
    * @return String - Readable string representing object
    */
   public String toString()
   {
       String s = new String( "BatchKey: ");
       // Prints the batch number before the merchant.
       s = s + "BatchNumber= " + elementAt(1) + GenericKey.SEPARATOR;
       s = s + "MerchantName= " + elementAt(0) + GenericKey.SEPARATOR;
       return s;
   }
}
