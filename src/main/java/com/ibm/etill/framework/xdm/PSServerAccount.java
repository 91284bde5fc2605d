/*
 * Builds account objects from rows of an account result set and turns them into XML. query walks
 * the result set and calls the private constructor once per row; that constructor reads the
 * columns and decodes the GROWTH1 bit flags into approve, deposit and support settings. toXml then
 * writes the attributes, emitting each direction's flag attributes only when the account supports
 * that direction. Any SQLException met while reading rows becomes an ETillAbortOperation.
 */
package com.ibm.etill.framework.xdm;

import com.ibm.etill.framework.archive.ETillArchive;
import com.ibm.etill.framework.log.Trace;
import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.xml.parser.TXElement;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

/**
 *  Each PSServerAccount holds information from a single account in the ETACCOUNTCFG table
 */
public final class PSServerAccount extends PSServerAdminObject
                                   implements PSServerAccountConstants{
	private static String Copyright() {
		return " Licensed Materials - Property of Northwind Systems (c) Copyright Northwind Systems 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with Northwind Systems.";
	}

    // Data members
    private String cassetteName = null;
    private String merchantNumber = null;
    private String accountNumber = null;
    private String accountTitle = null;
    private String financialInstitutionTitle = null;

    /**
     * Takes 0 (no auto approve), 1 (bit 0x1) or 2 (bit 0x10) after decoding;
     * receivePaymentAutoApprove below follows the same scheme with bits 0x4 and 0x20.
     */
    private short acceptPaymentAutoApprove = 0;
    private boolean acceptPaymentAutoDeposit = false;

    private short receivePaymentAutoApprove = 0;
    private boolean receivePaymentAutoDeposit = false;

	/**
	 * Starts true, but the ResultSet constructor clears it unless bit 0x40 (0x80 for receive) is
	 * set; only an object built with the public constructor keeps true.
	 */
	private boolean supportAcceptPayment = true;
	private boolean supportReceivePayment = true;


    /**
     * Leaves every field at its default; nothing is read from the database.
     */
    public PSServerAccount() {
        super();
    }
    /**
     * Create a new PSServerAccount object from the current row in a result set.
     */
    private PSServerAccount(ResultSet rs)
            throws ETillAbortOperation {
        super();

        try {
            merchantNumber = rs.getString(PSServerAccount.COL_MERCHANTNUMBER);
            cassetteName = rs.getString(PSServerAccount.COL_CASSETTENAME);
            accountNumber = rs.getString(PSServerAccount.COL_ACCOUNTNUMBER);
            accountTitle = ETillArchive.readUTF8String(rs, COL_ACCOUNTTITLE);
            financialInstitutionTitle = ETillArchive.readUTF8String(rs, COL_FITITLE);

			// GROWTH1 holds bit flags: 0x1/0x4 auto approve and 0x2/0x8 auto deposit
			// for accept/receive payment, 0x10/0x20 manual approve overriding auto approve,
			// 0x40/0x80 support for accept/receive payment.
			int growth1 = rs.getInt("GROWTH1");
			 // Example: GROWTH1 = 0x53 (64+16+2+1) gives accept approve 1 then 2, accept deposit
			 // true, receive approve 0, receive deposit false, accept supported, receive not
			 // supported.
			 if ((growth1 & 1) == 1) {
			 	acceptPaymentAutoApprove = 1;
			}
			acceptPaymentAutoDeposit = (growth1 & 2) != 0;
			if ((growth1 & 4) == 4) {
				receivePaymentAutoApprove = 1;
			}
			receivePaymentAutoDeposit = (growth1 & 8) != 0;
			// This runs after the 0x1 test, so a set 0x10 bit wins and the value ends at 2 even
			// when 0x1 is also set.
			if ((growth1 & 0x10) == 16) {
				acceptPaymentAutoApprove = 2;
			}
			if ((growth1 & 0x20) == 32) {
				receivePaymentAutoApprove = 2;
			}
			// A support bit must be present to keep the default true; its absence turns the
			// direction off, and toXml then omits that direction's flags.
			if ((growth1 & 0x40) != 64) {
				supportAcceptPayment = false;
			}
			if ((growth1 & 0x80) != 128) {
				supportReceivePayment = false;
			}

            // approval expiry
			String apx = rs.getString(COL_APPROVALEXPIRY);
			// A null GROWTH2 means no expiry is supported; a non-null value must be a decimal
			// integer, since parseInt throws NumberFormatException otherwise, which the
			// SQLException handler below does not catch.
			if (apx != null) {
				approvalExpiration = Integer.parseInt(apx);
				supportApprovalExpiration = true;
			} else {
				supportApprovalExpiration = false;
			}
	
            // Set the Administration Object values for this object
            initializeAdminObject(rs);

        } catch (java.sql.SQLException e) {
            // The SQLException details reach only the debug trace; callers see just the fixed
            // abort codes.
            if (Trace.isAnyoneTracing()) {
                Trace.traceDebug("MPF",
                                 "PSServerAccount.PSServerAccount(ResultSet): " + e +
                                 " received while constructing new PSServerAccount object");
            }

            throw new ETillAbortOperation((short) 14,
                                          (short) 512);

        }
    }
	
	/**
	 * Accessors
	 */
	public String getCassetteName() {
		return cassetteName;
	}

	public String getMerchantNumber() {
		return merchantNumber;
	}

	public String getAccountNumber() {
		return accountNumber;
	}

	public String getAccountTitle() {
		return accountTitle;
	}

	public String getFinancialInstitutionTitle() {
		return financialInstitutionTitle;
	}

	/**
	 * Returns the same value as getCassetteName.
	 */
	public  String getPaymentType() {
		return cassetteName;
	}

	public short getAcceptPaymentAutoApprove() {
		return acceptPaymentAutoApprove;
	}
	/**
	 * toXml writes this short as a decimal string, so 0, 1 and 2 match the values decoded from
	 * GROWTH1.
	 */
	public void setAcceptPaymentAutoApprove(short parm) {
		acceptPaymentAutoApprove = parm;
	}

	public boolean getAcceptPaymentAutoDeposit() {
		return acceptPaymentAutoDeposit;
	}
	public void setAcceptPaymentAutoDeposit(boolean parm) {
		acceptPaymentAutoDeposit = parm;
	}

	public short getReceivePaymentAutoApprove() {
		return receivePaymentAutoApprove;
	}
	public void setReceivePaymentAutoApprove(short parm) {
		receivePaymentAutoApprove = parm;
	}

	public boolean getReceivePaymentAutoDeposit() {
		return receivePaymentAutoDeposit;
	}
	public void setReceivePaymentAutoDeposit(boolean parm) {
		receivePaymentAutoDeposit = parm;
	}

	public boolean getSupportReceivePayment() {
		return supportReceivePayment;
	}

	public boolean getSupportAcceptPayment() {
		return supportAcceptPayment;
	}

    /**
     * Create PSServerAccount objects from a ResultSet, and place them in a vector.
     */
    public static Vector query(AccountQueryRequest request, ResultSet rs)
            throws ETillAbortOperation
    {
        Vector result = new Vector();

        try {
            // Consumes the cursor to its end; an empty result set yields an empty vector.
            while (rs.next()) {
                PSServerAccount newAccount = new PSServerAccount(rs);
                result.addElement(newAccount);
            }
        } catch (java.sql.SQLException e) {
            throw new ETillAbortOperation((short) 14, (short) 512);
        }

        return result;
    }
    /**
     * Create an XML element which encapsulates everything in this PSServerAccount object
     */
    public TXElement toXml() {
        if (Trace.isAnyoneTracing()) {
            Trace.traceFunctionEntry("MPF", "PSServerAccount.toXml");
        }

        TXElement xml = new TXElement("PSMerchantAccount");

        // Construct the element
        setRequiredAttribute(xml, "cassette", getCassetteName());
        setRequiredAttribute(xml, "merchantNumber", getMerchantNumber());
        setRequiredAttribute(xml, "merchantAccount",getAccountNumber());
        setOptionalAttribute(xml, "merchantAccountName",getAccountTitle());
        setOptionalAttribute(xml, "financialInstName",getFinancialInstitutionTitle());
		// Approve flags are written as the number itself, such as "2", while deposit flags become
		// "1" or "0".
		if (supportAcceptPayment) {
	        // convert the flags to their string form
			setOptionalAttribute(xml, "apApproveFlag", (new Short(acceptPaymentAutoApprove)).toString());
			setOptionalAttribute(xml, "apDepositFlag", (getAcceptPaymentAutoDeposit()) ? "1" : "0");
		}
		if (supportReceivePayment) {
			setOptionalAttribute(xml, "rpApproveFlag", (new Short(receivePaymentAutoApprove)).toString());
			setOptionalAttribute(xml, "rpDepositFlag", (getReceivePaymentAutoDeposit()) ? "1" : "0");
		}
		// Set only when the row's GROWTH2 was non-null; setApprovalExpiration changes the value
		// but not this flag.
		if (supportApprovalExpiration) {
			setOptionalAttribute(xml, "approvalExpiration", (new Integer(getApprovalExpiration())).toString());
		}
 
		// Add admin values
		super.toXml(xml);
        
        
        if (Trace.isAnyoneTracing()) {
            Trace.traceFunctionExit("MPF", "PSServerAccount.toXml");
        }

        return xml;
    }

    /** Create an XML element containing a collection of PSMerchantAccount objects */
    public static TXElement toXMLAccountCollection(Enumeration accounts) {
        TXElement collection = new TXElement("MerchantAccountCollection");

        // Every element must be a PSServerAccount, or the cast throws ClassCastException; an empty
        // enumeration yields an empty collection element.
        while (accounts.hasMoreElements()) {
            PSServerAccount account = (PSServerAccount) accounts.nextElement();
            TXElement xmlAccount = account.toXml();

            collection.appendChild(xmlAccount);
        }

        return collection;
    }
    /**
     * Get all records in the table.
     */
    public static Vector retrieveAllRecords()
            throws ETillAbortOperation
    {
        QueryRequest queryRequest = new AccountQueryRequest();

        return queryRequest.getObjects();
    }
    /** 
     * The approximate size of an account object, in bytes.
     */
	protected int getApproximateXDMObjectSize() {
		// Uses the 225-byte constant from PSServerAccountConstants.
		return APPROXIMATE_XDM_OBJECT_SIZE;
	}
    
       /**
        * Declared at the end, but field initializers still run before the constructor body, so the
        * values the ResultSet constructor sets are not reset to these defaults.
        */
       private int approvalExpiration = 0;
	   private boolean supportApprovalExpiration = false;
	   public int getApprovalExpiration() {
		return approvalExpiration;
	}
	public boolean getSupportApprovalExpiration() {
		return supportApprovalExpiration;
	}
	/**
	 * Does not set supportApprovalExpiration, so the new value reaches XML only if it was already
	 * true.
	 */
	public void setApprovalExpiration(int parm) {
		approvalExpiration = parm;
	}

}
