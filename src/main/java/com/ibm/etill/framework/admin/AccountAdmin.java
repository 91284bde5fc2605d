/*
 * Abstract admin state for one payment account, identified by its cassette name, merchant number
 * and account number. Subclasses fill in the identity, titles and links to the cassette and pay
 * system; this class exposes them read-only and keeps the auto-approve, auto-deposit, support and
 * approval-expiry settings behind plain getters and setters. The identity values are passed to
 * FrameworkSupervisor to look up the account's batches, and toString prints the settings one per
 * line. The initialized flag, accountCollection and approvalExpiryInMins are static, so every
 * account object shares them.
 */
package com.ibm.etill.framework.admin;

import com.ibm.etill.framework.supervisor.FrameworkSupervisor;
import com.ibm.etill.framework.supervisor.ReaderWriterMonitor;

import java.util.Hashtable;

public abstract class AccountAdmin extends AdminObject
{
	protected static String Copyright() {
        return " Licensed Materials - Property of Northwind (c) Copyright Northwind Software 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with Northwind Software.";
    }

	/**
	 * Identity fields start null, and only subclasses assign them; the getters and
	 * batchesForAccount pass them on as they are, null included.
	 */
	protected String cassetteName                  = null;
    protected String merchantNumber                = null; 
    protected String accountNumber                 = null; 
    protected String accountTitle                  = null;
    protected String financialInstitutionTitle     = null;
    protected static boolean initialized           = false;
    protected static Hashtable accountCollection   = new Hashtable();
    protected FrameworkPaySystemAdmin paymentSystem = null;
    protected FrameworkCassetteAdmin cassette      = null;
    protected ReaderWriterMonitor readerWriterMonitor = null;

    /**
     * The auto-approve settings are shorts rather than booleans, so they can hold more than on or
     * off; toString prints them as decimal numbers.
     */
    protected short acceptPaymentAutoApprove       = 0;
    protected boolean acceptPaymentAutoDeposit     = false;
    protected short receivePaymentAutoApprove      = 0;
    protected boolean receivePaymentAutoDeposit    = false;
    /**
     * Both support flags default to true, so a new account accepts and receives payments until a
     * setter turns them off.
     */
    protected boolean supportReceivePayment       = true;
	protected boolean supportAcceptPayment        = true;

    /**
     * A null argument leaves enabled at its default of true, because AdminObject(Boolean) only
     * overwrites the field when the value is non-null.
     */
    protected AccountAdmin(Boolean enabled)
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

    public String getAccountNumber()
    {
        return accountNumber;
    }
    
    public String getAccountTitle()
    {
        return accountTitle;
    }
    
    public String getFinancialInstitutionTitle()
    {
        return financialInstitutionTitle;
    }

    public short getAcceptPaymentAutoApprove()
    {
        return acceptPaymentAutoApprove;
    }

    public void setAcceptPaymentAutoApprove(short parm)
    {
        acceptPaymentAutoApprove = parm;
    }

    public boolean getAcceptPaymentAutoDeposit()
    {
        return acceptPaymentAutoDeposit;
    }

    public void setAcceptPaymentAutoDeposit(boolean parm)
    {
        acceptPaymentAutoDeposit = parm;
    }

    public short getReceivePaymentAutoApprove()
    {
        return receivePaymentAutoApprove;
    }

    public void setReceivePaymentAutoApprove(short parm)
    {
        receivePaymentAutoApprove = parm;
    }

    public boolean getReceivePaymentAutoDeposit()
    {
        return receivePaymentAutoDeposit;
    }

    public void setReceivePaymentAutoDeposit(boolean parm)
    {
        receivePaymentAutoDeposit = parm;
    }

    public boolean getSupportAcceptPayment()
    {
        return supportAcceptPayment;
    }

    public void setSupportAcceptPayment(boolean parm)
    {
        supportAcceptPayment = parm;
    }

    public boolean getSupportReceivePayment()
    {
        return supportReceivePayment;
    }

    public void setSupportReceivePayment(boolean parm)
    {
        supportReceivePayment = parm;
    }

    /**
     * Uses the merchant, cassette and account values current at call time, so call it only after a
     * subclass has set them.
     */
    public Hashtable batchesForAccount()
    {
        return FrameworkSupervisor.batchesForAccount(merchantNumber, 
                                                     cassetteName,
                                                     accountNumber);

    }

    public ReaderWriterMonitor getReaderWriterMonitor()
    {
        return readerWriterMonitor;
    }
    
    /**
     * Writes one "NAME = value" line per setting, each ended by the platform line separator, and
     * null identity fields print as "null". The GROWTH2 line is added only when
     * supportApprovalExpiry is true, so an expiration of 30 with support off does not appear at
     * all.
     */
    public String toString()
    {
		String lineSeparator = 
			System.getProperty("line.separator"); 
        String s = new StringBuffer
            ("CASSETTENAME = ").append(cassetteName).append(lineSeparator).append
             ("MERCHANTNUMBER").append(" = ").append(merchantNumber).append(lineSeparator).append
             ("ACCOUNTNUMBER").append(" = ").append(accountNumber).append(lineSeparator).append
             ("GROWTH1").append(".acceptPaymentAutoApprove").append(" = ").append(acceptPaymentAutoApprove).append(lineSeparator).append
             ("GROWTH1").append(".acceptPaymentAutoDeposit").append(" = ").append(acceptPaymentAutoDeposit).append(lineSeparator).append
             ("GROWTH1").append(".receivePaymentAutoApprove").append(" = ").append(receivePaymentAutoApprove).append(lineSeparator).append
             ("GROWTH1").append(".receivePaymentAutoDeposit").append(" = ").append(receivePaymentAutoDeposit).append(lineSeparator).append
		   (supportApprovalExpiry ?
         new StringBuffer("GROWTH2 = ").append(approvalExpiration).append(lineSeparator).toString()
         : "").toString(); 
        return s;
    }

    /**
     * The expiration value and its support flag are independent: setting one never changes the
     * other.
     */
    protected int approvalExpiration = 0;
    protected boolean supportApprovalExpiry = false;
    public int getApprovalExpiration() { return approvalExpiration; }
    public boolean getSupportApprovalExpiration() { return supportApprovalExpiry; }
    public void setApprovalExpiration ( int parm ) { approvalExpiration = parm; }
    public void setSupportApprovalExpiration ( boolean parm ) 
      { supportApprovalExpiry = parm; }
    
    /** Whether approval expiry is given in minutes
    */
      protected static boolean approvalExpiryInMins = false;
      /**
       * The flag is static, so this choice of unit applies to every account at once.
       */
      public static boolean isApprovalExpiryInMins () { return approvalExpiryInMins; }
      public static void setApprovalExpiryInMins ( boolean inMins ) { approvalExpiryInMins = inMins; }
}
