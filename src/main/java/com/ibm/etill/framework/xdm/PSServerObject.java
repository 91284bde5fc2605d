package com.ibm.etill.framework.xdm;

import com.ibm.etill.framework.clientapi.XDMConstants;
import com.ibm.etill.framework.log.ETillFrameworkException;
import com.ibm.etill.framework.payapi.PaymentAPIConstants;
import com.ibm.etill.xml.parser.TXElement;

/**
 * This class is extended by all the PaySystem Related Objects.
 *
 */
public abstract class PSServerObject implements PaymentAPIConstants, XDMConstants
{

   /**
    * PSServerOrder returns its PAYMENTTYPE column; PSServerMerchant always returns null.
    */
   protected abstract String getPaymentType();

   /**
    * Returns approximate byte size of this object when converted to XDM.
    *
    * Reasonable ball park estimates should achieve inexact but still interesting results.
    *
    * @return approximate byte size of this object when converted to XDM
    */
   public abstract int getApproximateXDMSize();

   /**
    * Returns an approximation of the size in bytes of a string plus a hashtable entry of the object as a key
    *
    * Reasonable ball park estimates should achieve inexact but still interesting results.
    *
    * Provides an estimate for the space taken by this object when used as a hashtable key in a transfer package.
    * @return approximate size in bytes of a string plus a hashtable entry of the object as a key.
    */
   protected abstract int getApproximateXDMKeySize();

   /**
    * Helper methods for writing out required or optional XML attribute fields.
    *
    * required methods throw an exception, optional methods simply do not add the attribute
    * if no value exists.
    *
    * @param xmlElement
    * @param key
    * @param value
    */
   protected static void setRequiredAttribute(TXElement xmlElement, String key, String value)
   {
      // A null value throws before the attribute is set. An empty string is still written.
      if (value == null)
         throw new ETillFrameworkException();

      xmlElement.setAttribute(key, value);
   }

   protected static void setOptionalAttribute(TXElement xmlElement, String key, String value)
   {
      // Null means omit; an empty string is still written as an empty attribute.
      if (value != null)
         xmlElement.setAttribute(key, value);
   }
}
