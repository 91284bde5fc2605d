/*
 * Builds a four-part key of merchant number, batch number, currency and amount exponent on top of
 * GenericKey. The constructor stores the parts in a vector in a fixed order and computes the hash
 * code once from them, so changing the vector later would leave the cached hash out of step;
 * toString reads the parts back by position.
 */
package com.ibm.etill.framework.xdm;

import com.ibm.etill.framework.supervisor.GenericKey;

import java.util.Vector;

public final class BatchTotalKey extends GenericKey {
    
    
    /**
     * Fixed so that instances serialized by one build of the class can be read by another.
     */
    static final long serialVersionUID = 7268032139794088353L;
    private static String Copyright() {
		return " Licensed Materials - Property of Example Corp (c) Copyright Example Corp 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
		}
    
    
    
    public BatchTotalKey(
        String merchantNumber, String batchNumber, short currency, int amountExp10) {
        
        
        keys = new Vector(4);
        
        keys.addElement(merchantNumber);
        keys.addElement(batchNumber);
        // The numbers are stored as decimal strings, so currency 12 and exponent 2 become "12" and
        // "2", next to the two string keys.
        keys.addElement(Integer.toString(currency));    
        keys.addElement(Integer.toString(amountExp10));
        
        // Must follow the four addElement calls, because the hash is computed from the vector's
        // contents.
        hashcodeValue = calculateHashCode();
    }
    
    
    /**
     * Labels the parts in constructor order, each followed by GenericKey.SEPARATOR, under the
     * prefix CreditKey.
     */
    public String toString() { 
        
        String s = new String("CreditKey: ");
        
        s = s + 
            "MerchantName= " + elementAt(0) + GenericKey.SEPARATOR;
        s = s + 
            "BatchNumber= " + elementAt(1) + GenericKey.SEPARATOR;
        s = s + 
            "Currency= " + elementAt(2) + GenericKey.SEPARATOR;
        s = s + 
            "AmountExp10= " + elementAt(3) + GenericKey.SEPARATOR;
        
        return s;
    }
    
    
    
}
