/*
 * Abstract base for a pay system's admin object, which links a cassette name and a merchant number
 * to their FrameworkCassetteAdmin and FrameworkMerchantAdmin objects. All instances share the
 * static paySysCollection cache. getMerchantPaySystems scans that cache to collect one merchant's
 * entries, and toString prints the two names.
 */
package com.ibm.etill.framework.admin;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Admin state for one pay system, that is one cassette configured for one merchant.
 */
public abstract class PaySystemAdmin extends AdminObject
{
    protected String cassetteName = null;
    protected String merchantNumber = null;
    protected FrameworkCassetteAdmin cassette = null;
    protected FrameworkMerchantAdmin merchant = null;
    /**
     * This class's own flag and cache, keyed by AdminObjectKey(cassetteName, merchantNumber).
     */
    protected static boolean initialized = false;
    protected static Hashtable paySysCollection = new Hashtable();

    /**
     * A null argument leaves enabled at its default of true.
     */
    protected PaySystemAdmin(Boolean enabled)
    {
        super(enabled);
    }

    public String getCassetteName()
    {
        return cassetteName;
    }

    public String getMerchantNumber()
    {
        return merchantNumber;
    }

    /**
     * Returns a new table of the pay systems of the merchant, keyed by cassette name. It is empty,
     * never null, when the merchant has none.
     */
    public static Hashtable getMerchantPaySystems(String merchantNumber)
    {
        Hashtable result = new Hashtable();
        // This is a full scan of the shared cache, so the cost grows with all pay systems, not
        // only this merchant's. A null merchantNumber argument matches nothing, because
        // equals(null) is false.
        Enumeration e = paySysCollection.elements();
        while (e.hasMoreElements()) {
            PaySystemAdmin paySystem = (PaySystemAdmin) e.nextElement();
            // Entries without a merchant number are skipped. The result is keyed by cassette name,
            // so if two entries for the merchant had the same cassette, the one enumerated last
            // would stay.
            if (paySystem.merchantNumber != null && paySystem.merchantNumber.equals(merchantNumber))
                result.put(paySystem.cassetteName, paySystem);
        }
        return result;
    }

    public String toString()
    {
        String lineSeparator = System.getProperty("line.separator");
        return new StringBuffer("PAYMENTSYSTEMNAME = ").append(cassetteName).append(lineSeparator).append
            ("MERCHANTNUMBER = ").append(merchantNumber).append(lineSeparator).toString();
    }
}
