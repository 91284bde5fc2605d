/*
 * Abstract base for a merchant's admin object: an instance holds the merchant number and title, a
 * ReaderWriterMonitor and the merchant's configured cassettes. The static initialized flag and
 * merchantCollection form the cache for this class. Subclasses fill the fields, and toString
 * prints the number and the title on separate lines.
 */
package com.ibm.etill.framework.admin;

import com.ibm.etill.framework.supervisor.ReaderWriterMonitor;

import java.util.Hashtable;

/**
 * Admin state for one merchant, identified by its merchant number.
 */
public abstract class MerchantAdmin extends AdminObject
{
    protected String merchantNumber = null;
    protected String merchantTitle = null;
    protected ReaderWriterMonitor readerWriterMonitor = null;
    /**
     * The pay systems of this merchant, refreshed on every start and stop.
     */
    protected Hashtable configuredCassettes = null;
    /**
     * This class's own flag and cache, keyed by AdminObjectKey(merchantNumber); they are not
     * shared with the other admin classes.
     */
    protected static boolean initialized = false;
    /**
     * Being static, this is one table shared by every MerchantAdmin subclass in the class loader.
     */
    protected static Hashtable merchantCollection = new Hashtable();

    protected MerchantAdmin()
    {
    }

    /**
     * A null argument leaves enabled at its default of true.
     */
    protected MerchantAdmin(Boolean enabled)
    {
        super(enabled);
    }

    public String getMerchantNumber()
    {
        return merchantNumber;
    }

    public String getMerchantTitle()
    {
        return merchantTitle;
    }

    public String toString()
    {
        String lineSeparator = System.getProperty("line.separator");
        // A null field prints as "null", and each line ends with the platform separator, so the
        // output of several admin objects can be joined.
        return new StringBuffer("MERCHANTNUMBER = ").append(merchantNumber).append(lineSeparator).append
            ("MERCHANTTITLE = ").append(merchantTitle).append(lineSeparator).toString();
    }
}
