package com.ibm.etill.framework.admin;

import com.ibm.etill.framework.ETill;
import com.ibm.etill.framework.archive.CommitPoint;
import com.ibm.etill.framework.archive.ETillArchive;
import com.ibm.etill.framework.cassette.AdminRequest;
import com.ibm.etill.framework.cassette.Cassette;
import com.ibm.etill.framework.log.ETillCassetteException;
import com.ibm.etill.framework.log.ETillFrameworkException;
import com.ibm.etill.framework.log.ETillInitException;
import com.ibm.etill.framework.log.ErrorLog;
import com.ibm.etill.framework.log.Trace;
import com.ibm.etill.framework.payapi.Batch;
import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.framework.payapi.FrameworkOrder;
import com.ibm.etill.framework.payapi.ParameterTable;
import com.ibm.etill.framework.payapi.ReturnCodeStructure;
import com.ibm.etill.framework.supervisor.AdminObjectKey;
import com.ibm.etill.framework.supervisor.FrameworkSupervisor;
import com.ibm.etill.framework.supervisor.PaymentServerThread;
import com.ibm.etill.framework.supervisor.ReaderWriterMonitor;
import com.ibm.etill.framework.supervisor.Supervisor;
import com.ibm.etill.framework.xdm.PSServerAccount;
import com.ibm.etill.framework.xdm.PSServerAccountConstants;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * <code>FrameworkAccountAdmin</code> controls the definition of accounts
 * within the supervisor.
 * It is primarily a caching mechanism for accounts.
 */

final public class FrameworkAccountAdmin extends AccountAdmin

implements PSServerAccountConstants
{
   private static final String COPYRIGHT = " Licensed Materials - Property of IBM (c) Copyright IBM Corporation 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$

    /**
     * Supervisor account database insert statement.
     */
    protected static final String sqlCreate = new StringBuffer()
        .append("INSERT INTO ") //$NON-NLS-1$
        .append(ETillArchive.geteTillDatabaseOwner())
        .append(".") //$NON-NLS-1$
        .append("ETACCOUNTCFG") //$NON-NLS-1$
        .append(" ( ") //$NON-NLS-1$
        .append("CASSETTENAME") //$NON-NLS-1$
        .append(",") //$NON-NLS-1$
        .append("MERCHANTNUMBER") //$NON-NLS-1$
        .append(",") //$NON-NLS-1$
        .append("ACCOUNTNUMBER") //$NON-NLS-1$
        .append(",") //$NON-NLS-1$
        .append("ACCOUNTTITLE") //$NON-NLS-1$
        .append(",") //$NON-NLS-1$
        .append("FITITLE") //$NON-NLS-1$
        .append(",") //$NON-NLS-1$
        .append("ENABLED,ACTIVE,VALID,PENDING,MESSAGESKEY") //$NON-NLS-1$
        .append(",") //$NON-NLS-1$
        .append("GROWTH1") //$NON-NLS-1$
        .append(",") //$NON-NLS-1$
        .append("GROWTH2") //$NON-NLS-1$
        .append(" ) ") //$NON-NLS-1$
        .append("VALUES (?,?,?,?,?,") //$NON-NLS-1$
        .append("?,?,?,?,?") //$NON-NLS-1$
        .append(",?,?)") //$NON-NLS-1$
        .toString();

    /**
     * Supervisor account database update statement.
     */
    protected static final String sqlUpdate = new StringBuffer()
        .append("UPDATE ") //$NON-NLS-1$
        .append(ETillArchive.geteTillDatabaseOwner())
        .append(".") //$NON-NLS-1$
        .append("ETACCOUNTCFG") //$NON-NLS-1$
        .append(" SET ") //$NON-NLS-1$
        .append("ACCOUNTTITLE") //$NON-NLS-1$
        .append("=?, ") //$NON-NLS-1$
        .append("FITITLE") //$NON-NLS-1$
        .append("=?, ") //$NON-NLS-1$
        .append("ENABLED=?, ACTIVE=?, VALID=?, PENDING=?, MESSAGESKEY=? ") //$NON-NLS-1$
        .append(", ") //$NON-NLS-1$
        .append("GROWTH1") //$NON-NLS-1$
        .append("=?, ") //$NON-NLS-1$
        .append("GROWTH2") //$NON-NLS-1$
        .append("=?") //$NON-NLS-1$
        .append(" WHERE ") //$NON-NLS-1$
        .append("CASSETTENAME") //$NON-NLS-1$
        .append("=? AND ") //$NON-NLS-1$
        .append("MERCHANTNUMBER") //$NON-NLS-1$
        .append("=? AND ") //$NON-NLS-1$
        .append("ACCOUNTNUMBER") //$NON-NLS-1$
        .append("=?") //$NON-NLS-1$
        .toString();

    /**
     * Supervisor account database delete statement.
     */
    protected static final String sqlDelete = new StringBuffer()
        .append("DELETE FROM ") //$NON-NLS-1$
        .append(ETillArchive.geteTillDatabaseOwner())
        .append(".") //$NON-NLS-1$
        .append("ETACCOUNTCFG") //$NON-NLS-1$
        .append(" WHERE ") //$NON-NLS-1$
        .append("CASSETTENAME") //$NON-NLS-1$
        .append("=? AND ") //$NON-NLS-1$
        .append("MERCHANTNUMBER") //$NON-NLS-1$
        .append("=? AND ") //$NON-NLS-1$
        .append("ACCOUNTNUMBER") //$NON-NLS-1$
        .append("=?") //$NON-NLS-1$
        .toString();

    /**
     * Constructs a <code>FrameworkAccountAdmin</code> object with no enabled value.
     *
     * @param cassetteName    Name of the cassette for this account.
     * @param merchantNumber  Number of the merchant associated with this account.
     * @param accountNumber   Account number.
     */
    private FrameworkAccountAdmin(String cassetteName, String merchantNumber, String accountNumber)
    {
        // Passes null as the enabled value. Accounts read at start-up are built through this form.
        this(cassetteName, merchantNumber, accountNumber, null);
    }

    /**
     * Constructs a <code>FrameworkAccountAdmin</code> object.
     *
     * @param cassetteName    Name of the cassette for this account.
     * @param merchantNumber  Number of the merchant associated with this account.
     * @param accountNumber   Account number.
     * @param enabledValue    Whether account is enabled; may be <code>null</code>.
    */
    private FrameworkAccountAdmin(String cassetteName, String merchantNumber, String accountNumber, Boolean enabledValue)
    {
        super(enabledValue);

        this.cassetteName = cassetteName;
        this.merchantNumber = merchantNumber;
        this.accountNumber = accountNumber;
        // The monitor is named after the full key. For cassette c, merchant m and account a it is
        // "Account (c,m,a)".
        this.readerWriterMonitor = new ReaderWriterMonitor("Account (" + cassetteName + "," + merchantNumber + "," +  accountNumber + ")"); //$NON-NLS-3$ //$NON-NLS-2$ //$NON-NLS-1$

        if (Trace.isAnyoneTracing())
        {
            Trace.traceSystemInfo("MPF" //$NON-NLS-1$
                                  , "Account information read from ETACCOUNTCFG" + System.getProperty("line.separator") + toString()); //$NON-NLS-1$ //$NON-NLS-2$
        }

    }

    /**
     * Retrieve all the Supervisor accounts from the database and initialize
     * each one.
     *
     * @exception ETillInitException if there was a problem reading the accounts.
     */
    public static void initializeClass()
    {
        // initialized is set only after every record has been read. If reading throws, the flag
        // stays false and every obtainObject call keeps throwing.
        FrameworkAccountAdmin.retrieveAllRecords("ETACCOUNTCFG"); //$NON-NLS-1$
        AccountAdmin.initialized = true;
    }

    /**
     * Obtains the cached account object for the given arguments.
     *
     * @param cassetteName    Name of the cassette for this account.
     * @param merchantNumber  Number of the merchant associated with this account.
     * @param accountNumber   Account number.
     *
     * @return AccountAdmin object, null if there is no such account in the cache.
     *
     * @exception ETillCassetteException if collection of accounts
     * is not available.
     */
    public static FrameworkAccountAdmin obtainObject(String cassetteName, String merchantNumber, String accountNumber)
    {
        // Before initializeClass has finished, this throws instead of returning null. A null
        // result therefore always means the account is not in a loaded cache.
        if (!initialized)
        {
            throw new ETillCassetteException();
        }

        // The cache key is the triple of cassette, merchant and account.
        return (FrameworkAccountAdmin) AccountAdmin.accountCollection.get(new AdminObjectKey(cassetteName, merchantNumber, accountNumber));
    }

    /**
     * Retrieves all account objects from database and stores them in the cache.
     *
     * @param accountTable    Name of the account database to read records from.
     *
     * @exception ETillInitException Thrown if database call failed.
     */
    protected static final void retrieveAllRecords(String accountTable) throws ETillInitException
    {
        Enumeration accounts;

        try
        {
            accounts = PSServerAccount.retrieveAllRecords().elements();
        }
        catch (ETillAbortOperation e)
        {
            throw new ETillInitException("SQL exception while reading " + accountTable, 0); //$NON-NLS-1$
        }

        while (accounts.hasMoreElements())
        {
            PSServerAccount reader = (PSServerAccount) accounts.nextElement();
            // Accounts whose cassette is not loadable come back null. They are not cached and skip
            // initializeCommon.
            AdminObject newInstance = retrieveObject(reader);

            if (newInstance != null)
            {
                newInstance.initializeCommon(reader);
            }
        }
    }

    /**
     * Retrieves an account object from database and stores it in the cache.
     *
     * @param   reader - object to read account information into
     *
     * @return    retrieved account object, <code>null</code> if retrieved cassette is
     * not loadable.
     */
    private static FrameworkAccountAdmin retrieveObject(PSServerAccount reader)
    {
        if (Trace.isAnyoneTracing())
        {
            Trace.traceFunctionEntry("MPF", "FrameworkAccountAdmin.retrieveObject"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        FrameworkAccountAdmin account = new FrameworkAccountAdmin(reader.getCassetteName(), reader.getMerchantNumber(), reader.getAccountNumber());

        // Rows for cassettes outside loadableCassettes are dropped, so obtainObject returns null
        // for them.
        if (ETill.loadableCassettes.contains(account.getCassetteName()))
        {

            account.accountTitle = reader.getAccountTitle();
            account.financialInstitutionTitle = reader.getFinancialInstitutionTitle();

            Cassette cassette;
            try
            {
                cassette = FrameworkSupervisor.cassette(account.getCassetteName());
            }
            catch (ETillAbortOperation ex)
            {
                throw new ETillInitException("Error retrieve cassette object for " + account.getCassetteName(), 0); //$NON-NLS-1$
            }
            // Support flags come from the cassette's current capabilities, not from the stored
            // row. The auto flags and approval expiration below come from the row.
            if (cassette.isAcceptPaymentSupported())
            {
                account.setSupportAcceptPayment(true);
            }
            else
            {
                account.setSupportAcceptPayment(false);
            }
            if (cassette.isReceivePaymentSupported())
            {
                account.setSupportReceivePayment(true);
            }
            else
            {
                account.setSupportReceivePayment(false);
            }
            account.setAcceptPaymentAutoApprove(reader.getAcceptPaymentAutoApprove());
            account.setAcceptPaymentAutoDeposit(reader.getAcceptPaymentAutoDeposit());
            account.setReceivePaymentAutoApprove(reader.getReceivePaymentAutoApprove());
            account.setReceivePaymentAutoDeposit(reader.getReceivePaymentAutoDeposit());

            if (cassette.isApprovalExpirationSupported())
            {
                account.setSupportApprovalExpiration(true);
            }
            else
            {
                account.setSupportApprovalExpiration(false);
            }
            account.setApprovalExpiration(reader.getApprovalExpiration());

            // Only accounts of loadable cassettes reach the cache, under the same key obtainObject
            // builds.
            AccountAdmin.accountCollection.put(new AdminObjectKey(account.getCassetteName(), account.getMerchantNumber(), account.getAccountNumber()), account);


            if (Trace.isAnyoneTracing())
            {
                Trace.traceFunctionExit("MPF", "FrameworkAccountAdmin.retrieveObject"); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        else
        {
            account = null;
        }
        return (account);
    }

    /**
     * Validates a create, delete, or modify account request that was received
     * from the Payment API.
     * The request must name an existing cassette, merchant and payment system.
     * A new account must not exist yet; an account to modify or delete must exist.
     *
     * @param request         Account request object.
     * @param accountNumber   Account number.
     * @param newAccount      true if account request is to create new account, false otherwise.
     *
     * @exception ETillAbortOperation Thrown if account failed validation due to
     * account not existing, cassette, merchant or payment system
     * not existing, or an account number for a new account already being defined.
     */
    private static void validateRequest(AdminRequest request, String accountNumber, boolean newAccount) throws ETillAbortOperation
    {
        if (Trace.isAnyoneTracing())
        {
            Trace.traceFunctionEntry("MPF", "FrameworkAccountAdmin.validateRequest"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        // do validations
        if (request.getCassette() == null)
        {
            // cassettes and merchant must exist by this point
            Vector v = new Vector();
            v.addElement("Account"); //$NON-NLS-1$
            v.addElement("Cassette"); //$NON-NLS-1$
            ErrorLog.log("PMFramework", "0502", v); //$NON-NLS-1$ //$NON-NLS-2$
            throw new ETillAbortOperation((short) 2, (short) 601);
        }

        if (request.getMerchant() == null)
        {
            // merchant must exist by this point
            Vector v = new Vector();
            v.addElement("Account"); //$NON-NLS-1$
            v.addElement("Merchant"); //$NON-NLS-1$
            ErrorLog.log("PMFramework", "0502", v); //$NON-NLS-1$ //$NON-NLS-2$
            throw new ETillAbortOperation((short) 2, (short) 602);
        }

        // Both objects are known to be non-null because of the checks above. The payment system
        // lookup needs both names.
        String cassetteName = request.getCassette().getCassetteName();
        String merchantNumber = request.getMerchant().getMerchantNumber();
        FrameworkPaySystemAdmin paymentSystem = FrameworkPaySystemAdmin.obtainObject(cassetteName, merchantNumber);
        if (paymentSystem == null)
        {
            // payment system must exist by this point
            Vector v = new Vector();
            v.addElement("Account"); //$NON-NLS-1$
            v.addElement("PaySystem"); //$NON-NLS-1$
            ErrorLog.log("PMFramework", "0502", v); //$NON-NLS-1$ //$NON-NLS-2$
            throw new ETillAbortOperation((short) 2, (short) 603);
        }

        // obtainObject throws ETillCassetteException instead of returning null if the cache is not
        // loaded. Create and modify/delete failures share secondary code 604; only the primary
        // code (8 or 2) tells them apart.
        FrameworkAccountAdmin account = FrameworkAccountAdmin.obtainObject(cassetteName, merchantNumber, accountNumber);
        if (newAccount && account != null)
        {
            // creating a new account that already exists ?
            Vector v = new Vector();
            v.addElement("CreateAccount"); //$NON-NLS-1$
            v.addElement("Account"); //$NON-NLS-1$
            ErrorLog.log("PMFramework", "0500", v); //$NON-NLS-1$ //$NON-NLS-2$
            throw new ETillAbortOperation((short) 8
                                         , (short) 604);
        }
        else if (!newAccount && account == null)
        {
            // modifying or deleting an account that does not exist ?
            Vector v = new Vector();
            v.addElement("ModifyAccount or DeleteAccount"); //$NON-NLS-1$
            v.addElement("modify or delete"); //$NON-NLS-1$
            v.addElement("Account"); //$NON-NLS-1$
            ErrorLog.log("PMFramework", "0501", v); //$NON-NLS-1$ //$NON-NLS-2$
            throw new ETillAbortOperation((short) 2, (short) 604);
        }
        if(Trace.isAnyoneTracing())
        {
            Trace.traceFunctionExit("MPF", "FrameworkAccountAdmin.validateRequest"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * Creates a new account for an account administration command from the Payment API.
     * Validation is performed and the object is added to the cache.
     *
     * @param request          Account request object.
     *
     * @return Return code for the request.
     */
    public static ReturnCodeStructure createObject(AdminRequest request) throws ETillAbortOperation
    {
        if (Trace.isAnyoneTracing())
        {
            Trace.traceFunctionEntry("MPF", "FrameworkAccountAdmin.createObject"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        // rc starts as success and is replaced by the return code of the first ETillAbortOperation
        // raised below.
        ReturnCodeStructure rc = new ReturnCodeStructure((short) 0, (short) 0);

        String accountNumber = (String) request.getValue("ACCOUNTNUMBER"); //$NON-NLS-1$
        String accountTitle = (String) request.getValue("ACCOUNTTITLE"); //$NON-NLS-1$
        String financialInstitutionTitle = (String) request.getValue("FINANCIALINSTITUTION"); //$NON-NLS-1$
        Boolean enabled = (Boolean) request.getValue("ENABLED"); //$NON-NLS-1$
        Integer acceptPaymentAutoApprove = (Integer) request.getValue("APAPPROVEFLAG"); //$NON-NLS-1$
        Boolean acceptPaymentAutoDeposit = (Boolean) request.getValue("APDEPOSITFLAG"); //$NON-NLS-1$
        Integer receivePaymentAutoApprove = (Integer) request.getValue("RPAPPROVEFLAG"); //$NON-NLS-1$
        Boolean receivePaymentAutoDeposit = (Boolean) request.getValue("RPDEPOSITFLAG"); //$NON-NLS-1$
        Integer approvalExpiration = (Integer) request.getValue("APPROVALEXPIRATION"); //$NON-NLS-1$

        // Auto-deposit requires auto-approve. A request that turns deposit on while approve is
        // absent or 0 is rejected before any validation, cache lookup or write. If both the accept
        // and receive checks fail, 176 is returned because it is assigned last.
        if(((acceptPaymentAutoApprove == null ) || ((acceptPaymentAutoApprove != null) && ((acceptPaymentAutoApprove).intValue() == 0))) &&
           (acceptPaymentAutoDeposit != null && acceptPaymentAutoDeposit.booleanValue()))
        {
            rc = new ReturnCodeStructure ((short) 32,
                                          (short) 174);
        }
        if(((receivePaymentAutoApprove == null ) || ((receivePaymentAutoApprove != null) && ((receivePaymentAutoApprove).intValue() == 0))) &&
           (receivePaymentAutoDeposit != null && receivePaymentAutoDeposit.booleanValue()))
        {
            rc = new ReturnCodeStructure ((short) 32,
                                          (short) 176);

        }
        // Only the two checks above set primary code 32. This early return therefore happens with
        // no account checks made and nothing queued.
        if( rc.getPrimaryRC().getReturnCode() == 32)
          {
           if (Trace.isAnyoneTracing())
           {
               Trace.traceFunctionExit("MPF", "FrameworkAccountAdmin.createObject"); //$NON-NLS-1$ //$NON-NLS-2$
           }

           return rc;
         }

        try
        {
            validateRequest(request, accountNumber, true);
            AdminObject.validateExtension(request);

            String cassetteName = request.getCassette().getCassetteName();
            String merchantNumber = request.getMerchant().getMerchantNumber();
            FrameworkAccountAdmin account = new FrameworkAccountAdmin(cassetteName, merchantNumber, accountNumber, enabled);

            account.setAccountTitle(accountTitle);
            account.setFinancialInstitution(financialInstitutionTitle);

            Cassette cassette = FrameworkSupervisor.cassette(cassetteName);

            // A flag sent for a direction the cassette does not support aborts the request. Each
            // flag has its own secondary code: 173 accept approve, 174 accept deposit, 175 receive
            // approve, 176 receive deposit, 177 expiration. 174 and 176 are also the codes of the
            // deposit-without-approve checks above.
            if (acceptPaymentAutoApprove != null)
            {
                if (cassette.isAcceptPaymentSupported())
                {
                    account.setAcceptPaymentAutoApprove(acceptPaymentAutoApprove.shortValue());
                    account.setSupportAcceptPayment(true);
                }
                else
                {
                    throw new ETillAbortOperation((short) 32
                                                 , (short) 173);
                }
            }
            if (acceptPaymentAutoDeposit != null)
            {
                if (cassette.isAcceptPaymentSupported())
                {
                    account.setAcceptPaymentAutoDeposit(acceptPaymentAutoDeposit.booleanValue());
                    account.setSupportAcceptPayment(true);
                }
                else
                {
                    throw new ETillAbortOperation((short) 32
                                                 , (short) 174);
                }
            }
            // With no accept flags in the request, the defaults are auto-approve 0 and
            // auto-deposit off, and support follows the cassette.
            if(acceptPaymentAutoApprove == null && acceptPaymentAutoDeposit == null)
            {
                account.setAcceptPaymentAutoApprove((short)0);
                account.setAcceptPaymentAutoDeposit(false);
                // Does this account really support accept payment?
                if(cassette.isAcceptPaymentSupported())
                {
                   account.setSupportAcceptPayment(true);
                }
                else
                {
                   account.setSupportAcceptPayment(false);
                }
            }

            if (receivePaymentAutoApprove != null)
            {
                if (cassette.isReceivePaymentSupported())
                {
                    account.setReceivePaymentAutoApprove(receivePaymentAutoApprove.shortValue());
                    account.setSupportReceivePayment(true);
                }
                else
                {
                    throw new ETillAbortOperation((short) 32
                                                 , (short) 175);
                }
            }
            if (receivePaymentAutoDeposit != null)
            {
                if (cassette.isReceivePaymentSupported())
                {
                    account.setReceivePaymentAutoDeposit(receivePaymentAutoDeposit.booleanValue());
                    account.setSupportReceivePayment(true);
                }
                else
                {
                    throw new ETillAbortOperation((short) 32
                                                 , (short) 176);
                }
            }
            if(receivePaymentAutoApprove == null && receivePaymentAutoDeposit == null)
            {
                account.setReceivePaymentAutoApprove((short)0);
                account.setReceivePaymentAutoDeposit(false);
                // Does this account really support receive payment?
                if(cassette.isReceivePaymentSupported())
                {
                   account.setSupportReceivePayment(true);
                }
                else
                {
                   account.setSupportReceivePayment(false);
                }
            }

            if (approvalExpiration != null)
            {
                if (cassette.isApprovalExpirationSupported())
                {
                    account.setApprovalExpiration(approvalExpiration);
                    account.setSupportApprovalExpiration(true);
                }
                else
                {
                    throw new ETillAbortOperation((short) 32
                                                 , (short) 177);
                }
            }
            else
            {
                // Without a value, an expiration-capable cassette gets 0. Otherwise the support
                // flag is not set here, and createRecord writes NULL for GROWTH2.
                if (cassette.isApprovalExpirationSupported())
                {
                    account.setApprovalExpiration(0);
                    account.setSupportApprovalExpiration(true);
                }
            }

            // The account enters the cache before processExtension runs and before commit() writes
            // its row.
            AccountAdmin.accountCollection.put(new AdminObjectKey(cassetteName, merchantNumber, accountNumber), account);
            boolean committed = false;
            try
            {
                // new local account - save in database, commit later
                CommitPoint commitPoint = PaymentServerThread.getCommitPoint();
                commitPoint.addToCreateList(account);

                // An extension failure is rethrown as ETillCassetteException. By then the account is
                // already cached and on the create list.
                try
                {
                    AdminObject.processExtension(request);
                }
                catch (ETillAbortOperation e)
                {
                    throw new ETillCassetteException();
                }

                commitPoint.commit();
                committed = true;
            }
            finally
            {
                if (!committed)
                {
                    AccountAdmin.accountCollection.remove(new AdminObjectKey(cassetteName, merchantNumber, accountNumber));
                }
            }

            // Configuration changes are processed only after the commit has returned.
            account.processConfigurationChanges();
        }
        catch (ETillAbortOperation e)
        {
            // Any ETillAbortOperation in the block becomes the returned code instead of
            // propagating.
            rc = e.getReturnCodeStructure();
        }

        if (Trace.isAnyoneTracing())
        {
            Trace.traceFunctionExit("MPF", "FrameworkAccountAdmin.createObject"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        return rc;
    }

    /**
     * Modifies an account for an account administration command from the Payment API.
     * Validation is performed and the object is modified in the cache.
     *
     * @param request          Account object to modify.
     *
     * @return Return code for the request.
     */
    public static ReturnCodeStructure modifyObject(AdminRequest request) throws ETillAbortOperation
    {
        if (Trace.isAnyoneTracing())
        {
            Trace.traceFunctionEntry("MPF", "FrameworkAccountAdmin.modifyObject"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        ReturnCodeStructure rc = new ReturnCodeStructure((short) 0, (short) 0);

        Integer acceptPaymentAutoApprove = (Integer) request.getValue("APAPPROVEFLAG"); //$NON-NLS-1$
        Boolean acceptPaymentAutoDeposit = (Boolean) request.getValue("APDEPOSITFLAG"); //$NON-NLS-1$
        Integer receivePaymentAutoApprove = (Integer) request.getValue("RPAPPROVEFLAG"); //$NON-NLS-1$
        Boolean receivePaymentAutoDeposit = (Boolean) request.getValue("RPDEPOSITFLAG"); //$NON-NLS-1$

        // This is the same deposit-without-approve rule as in createObject. It looks only at the
        // values in this request, so turning deposit on without sending approve is rejected even
        // when the stored account already has auto-approve set.
        if(((acceptPaymentAutoApprove == null ) || ((acceptPaymentAutoApprove != null) && ((acceptPaymentAutoApprove).intValue() == 0))) &&
           (acceptPaymentAutoDeposit != null && acceptPaymentAutoDeposit.booleanValue()))
        {
            rc = new ReturnCodeStructure ((short) 32,
                                          (short) 174);
        }

        if(((receivePaymentAutoApprove == null ) || ((receivePaymentAutoApprove != null) && ((receivePaymentAutoApprove).intValue() == 0))) &&
           (receivePaymentAutoDeposit != null && receivePaymentAutoDeposit.booleanValue()))
        {
            rc = new ReturnCodeStructure ((short) 32,
                                          (short) 176);
        }
        if( rc.getPrimaryRC().getReturnCode() == 32)
          {
           if (Trace.isAnyoneTracing())
           {
               Trace.traceFunctionExit("MPF", "FrameworkAccountAdmin.createObject"); //$NON-NLS-1$ //$NON-NLS-2$
           }

           return rc;
         }

        try
        {
            String accountNumber = (String) request.getValue("ACCOUNTNUMBER"); //$NON-NLS-1$

            validateRequest(request, accountNumber, false);
            AdminObject.validateExtension(request);

            String cassetteName = request.getCassette().getCassetteName();
            String merchantNumber = request.getMerchant().getMerchantNumber();
            FrameworkAccountAdmin account = FrameworkAccountAdmin.obtainObject(cassetteName, merchantNumber, accountNumber);

            // A title missing from the request keeps the cached value.
            String accountTitle = (String) request.getValue("ACCOUNTTITLE", account.getAccountTitle()); //$NON-NLS-1$
            String financialInstitutionTitle = (String) request.getValue("FINANCIALINSTITUTION", account.getFinancialInstitutionTitle()); //$NON-NLS-1$
            Boolean enabled = (Boolean) request.getValue("ENABLED"); //$NON-NLS-1$
            Integer approvalExpiration = (Integer) request.getValue("APPROVALEXPIRATION"); //$NON-NLS-1$


            account.setAccountTitle(accountTitle);
            account.setFinancialInstitution(financialInstitutionTitle);

            Cassette cassette = FrameworkSupervisor.cassette(cassetteName);

            if (acceptPaymentAutoApprove != null)
            {
                if (cassette.isAcceptPaymentSupported())
                {
                    account.setAcceptPaymentAutoApprove(acceptPaymentAutoApprove.shortValue());
                    account.setSupportAcceptPayment(true);
                }
                else
                {
                    throw new ETillAbortOperation((short) 32
                                                 , (short) 173);
                }
            }
            if (acceptPaymentAutoDeposit != null)
            {
                if (cassette.isAcceptPaymentSupported())
                {
                    account.setAcceptPaymentAutoDeposit(acceptPaymentAutoDeposit.booleanValue());
                    account.setSupportAcceptPayment(true);
                }
                else
                {
                    throw new ETillAbortOperation((short) 32
                                                 , (short) 174);
                }
            }
            // With no accept flags in the request, the stored auto-approve and auto-deposit values
            // stay unchanged; only the support flag is refreshed from the cassette. createObject
            // instead resets them to 0 and false.
            if(acceptPaymentAutoApprove == null && acceptPaymentAutoDeposit == null)
            {
                // Does this account really support accept payment?
                if(cassette.isAcceptPaymentSupported())
                {
                   account.setSupportAcceptPayment(true);
                }
                else
                {
                   account.setSupportAcceptPayment(false);
                }
            }

            if (receivePaymentAutoApprove != null)
            {
                if (cassette.isReceivePaymentSupported())
                {
                    account.setReceivePaymentAutoApprove(receivePaymentAutoApprove.shortValue());
                    account.setSupportReceivePayment(true);
                }
                else
                {
                    throw new ETillAbortOperation((short) 32
                                                 , (short) 175);
                }
            }
            if (receivePaymentAutoDeposit != null)
            {
                if (cassette.isReceivePaymentSupported())
                {
                    account.setReceivePaymentAutoDeposit(receivePaymentAutoDeposit.booleanValue());
                    account.setSupportReceivePayment(true);
                }
                else
                {
                    throw new ETillAbortOperation((short) 32
                                                 , (short) 176);
                }
            }
            if(receivePaymentAutoApprove == null && receivePaymentAutoDeposit == null)
            {
              // Does this account really support receive payment?
              if(cassette.isReceivePaymentSupported())
              {
                account.setSupportReceivePayment(true);
              }
              else
              {
                 account.setSupportReceivePayment(false);
              }
            }

            // Only the value changes here; the support flag keeps what the account already had.
            // updateRecord writes the value only when that flag is set.
            if (approvalExpiration != null)
            {
                if (cassette.isApprovalExpirationSupported())
                {
                    account.setApprovalExpiration(approvalExpiration);
                }
                else
                {
                    throw new ETillAbortOperation((short) 32
                                                 , (short) 177);
                }
            }
            // ENABLED changes only when the request carries it; if it is absent, the current state
            // stays.
            if (enabled != null)
            {
                account.setEnabled(enabled.booleanValue());
            }

            // The update is queued on the thread's commit point and written by commit() below,
            // after the cassette extension has run.
            CommitPoint commitPoint = PaymentServerThread.getCommitPoint();
            commitPoint.addToUpdateList(account);

            try
            {
                AdminObject.processExtension(request);
            }
            catch (ETillAbortOperation e)
            {
                throw new ETillCassetteException();
            }

            commitPoint.commit();

          account.processConfigurationChanges();
        }
        catch (ETillAbortOperation e)
        {
            rc = e.getReturnCodeStructure();
        }

        if (Trace.isAnyoneTracing())
        {
            Trace.traceFunctionExit("MPF", "FrameworkAccountAdmin.modifyObject"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        return rc;
    }

    /**
     * Deletes an account for an account administration command from the Payment API.
     * Validation is performed and the object is deleted from the cache.
     * Because account deletion requires pruning orders, this method can
     * take a long time to complete.
     *
     * @param request          Account object to delete.
     * @param accountNumber    Number of the account to delete.
     *
     * @return Return code for the request.
     */
    public static ReturnCodeStructure deleteObject(AdminRequest request, String accountNumber) throws ETillAbortOperation
    {
        if (Trace.isAnyoneTracing())
        {
            Trace.traceFunctionEntry("MPF", "FrameworkAccountAdmin.deleteObject"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        ReturnCodeStructure rc = new ReturnCodeStructure((short) 0, (short) 0);

        try
        {
            validateRequest(request, accountNumber, false);
            AdminObject.validateExtension(request);

            String cassetteName = request.getCassette().getCassetteName();
            String merchantNumber = request.getMerchant().getMerchantNumber();
            FrameworkAccountAdmin account = FrameworkAccountAdmin.obtainObject(cassetteName, merchantNumber, accountNumber);

            // The account is disabled and stopped before deletion. That way the end-processing
            // extension runs and its asynchronous approve work items are removed while the account
            // is still cached. stopObject returns at once for an inactive account.
            account.setEnabled(false);
            account.stopObject();

            account.deleteObject();
            // This commit writes the account deletion that deleteObject() queued on the thread's
            // commit point.
            PaymentServerThread.getCommitPoint().commit();

        }
        catch (ETillAbortOperation e)
        {
            rc = e.getReturnCodeStructure();
        }

        if (Trace.isAnyoneTracing())
        {
            Trace.traceFunctionExit("MPF", "FrameworkAccountAdmin.deleteObject"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        return rc;
    }

    /**
     * Removes the account from the cached collection and adds it to the
     * delete list. Before deletion, the method prunes all orders and
     * batches associated with this account.
     *
     * @exception ETillFrameworkException If problems occurred pruning orders.
     * @exception ETillCassetteException For internal data access errors.
     */
    public void deleteObject()
    {
        if (Trace.isAnyoneTracing())
        {
            Trace.traceFunctionEntry("MPF", "FrameworkAccountAdmin.deleteObject"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        CommitPoint commitPoint = PaymentServerThread.getCommitPoint();

        try
        {
            // Prune all orders and their notifications
            try
            {
                // The order is: orders first, then batches, then the account row. The account
                // stays in the cache until the very end, so lookups made during pruning still find
                // it.
                Supervisor.pruneOrders(merchantNumber, retrieveAccountOrders());
            }
            catch (ETillAbortOperation e)
            {
                throw new ETillFrameworkException("Problems pruning orders!"); //$NON-NLS-1$
            }
            // Prune all batches
            Enumeration batchList = retrieveAccountBatches();

            // Batches are deleted through their own commit point, so their deletion is written
            // apart from the account deletion queued on the thread's commit point.
            CommitPoint pruneCommitPoint = new CommitPoint();
            int batchCount = 0;
            try
            {
                while (batchList.hasMoreElements())
                {
                        Batch batch = Supervisor.retrieveBatch(merchantNumber, (String) batchList.nextElement());
                        if (batch == null)
                        {
                            // A batch number listed in ETBATCH that the supervisor cannot retrieve
                            // stops the pruning.
                            throw new ETillCassetteException();
                        }
                        // Each batch leaves the supervisor before it is queued for database
                        // deletion.
                        Supervisor.removeBatch(batch);
                        pruneCommitPoint.addToDeleteList(batch);
                        if (batchCount%10 == 0)
                        {
                            batchCount = 0;
                            pruneCommitPoint.commit();
                        }
                }
            }
            finally
            {
                // This commit in finally writes the batches already removed, even when a later
                // batch fails.
                pruneCommitPoint.commit();
            }

            // The account row is only queued here. It is written when the caller commits the
            // thread's commit point.
            commitPoint.addToDeleteList(this);

            // Pass the account deletion to the cassette extension
            ParameterTable identifiers = new ParameterTable();
            identifiers.put("MERCHANTNUMBER", merchantNumber); //$NON-NLS-1$
            identifiers.put("ACCOUNTNUMBER", accountNumber); //$NON-NLS-1$
            AdminRequest request = new AdminRequest(1261
                                                   , cassetteName
                                                   , merchantNumber
                                                   , identifiers
                                                   , null);

            try
            {
                AdminObject.processExtension(request);
            }
            catch (ETillAbortOperation e)
            {
                throw new ETillCassetteException();
            }

            // Removal from the cache comes last, after the cassette extension has accepted the
            // deletion.
            AccountAdmin.accountCollection.remove(new AdminObjectKey(cassetteName, merchantNumber, accountNumber));
        }
        catch (ETillAbortOperation e)
        {
            // Any ETillAbortOperation from this block surfaces as ETillFrameworkException.
            throw new ETillFrameworkException();
        }

        if (Trace.isAnyoneTracing())
        {
            Trace.traceFunctionExit("MPF", "FrameworkAccountAdmin.deleteObject"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * Obtains the names of the orders defined for this account.
     *
     * @return a list of order names for this account.
     */
    private Enumeration retrieveAccountOrders()
    {
        String orderTable = "ETORDER"; //$NON-NLS-1$

        // All three key columns must match. Each value is placed in a quoted literal after
        // escaping; for example merchant m'1 becomes 'm''1'.
        String sqlQuery = new StringBuffer()
                                 .append("SELECT ORDERNUMBER FROM ") //$NON-NLS-1$
                                 .append(ETillArchive.geteTillDatabaseOwner())
                                 .append(".")  //$NON-NLS-1$
                                 .append(orderTable)
                                 .append(" WHERE ") //$NON-NLS-1$
                                 .append("PAYMENTTYPE") //$NON-NLS-1$
                                 .append(" = '") //$NON-NLS-1$
                                 .append(escapeSqlLiteral(cassetteName))
                                 .append("' AND ") //$NON-NLS-1$
                                 .append("MERCHANTNAME") //$NON-NLS-1$
                                 .append(" = '") //$NON-NLS-1$
                                 .append(escapeSqlLiteral(merchantNumber))
                                 .append("' AND ") //$NON-NLS-1$
                                 .append("ACCOUNTNUMBER") //$NON-NLS-1$
                                 .append(" = '") //$NON-NLS-1$
                                 .append(escapeSqlLiteral(accountNumber))
                                 .append("'") //$NON-NLS-1$
                                 .toString();

        return retrieveAccountObjects(sqlQuery, orderTable, "ORDERNUMBER"); //$NON-NLS-1$
    }

    /**
     * Obtains list of batch names defined for this account.
     *
     * @return a list of batch names for this account.
     */
    private Enumeration retrieveAccountBatches()
    {
        String batchTable = "ETBATCH"; //$NON-NLS-1$

        String sqlQuery = new StringBuffer()
                                 .append("SELECT BATCHNUMBER FROM ") //$NON-NLS-1$
                                 .append(ETillArchive.geteTillDatabaseOwner())
                                 .append(".")  //$NON-NLS-1$
                                 .append(batchTable)
                                 .append(" WHERE ") //$NON-NLS-1$
                                 .append("PAYMENTTYPE") //$NON-NLS-1$
                                 .append(" = '") //$NON-NLS-1$
                                 .append(escapeSqlLiteral(cassetteName))
                                 .append("' AND ") //$NON-NLS-1$
                                 .append("MERCHANTNAME") //$NON-NLS-1$
                                 .append(" = '") //$NON-NLS-1$
                                 .append(escapeSqlLiteral(merchantNumber))
                                 .append("' AND ") //$NON-NLS-1$
                                 .append("ACCOUNTNUMBER") //$NON-NLS-1$
                                 .append(" = '") //$NON-NLS-1$
                                 .append(escapeSqlLiteral(accountNumber))
                                 .append("'") //$NON-NLS-1$
                                 .toString();

        return retrieveAccountObjects(sqlQuery, batchTable, "BATCHNUMBER"); //$NON-NLS-1$
    }

    /**
     * Obtains list of names of orders or batches defined for this account.
     *
     * @return a list of names of orders or batches for this account.
     */
    private Enumeration retrieveAccountObjects(String sqlQuery, String tableName, String identifier)
    {
        if (Trace.isAnyoneTracing())
        {
            Trace.traceFunctionEntry("MPF", "FrameworkAccountAdmin.retrieveAccountOrders"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        // search the eTill store
        String objectName;
        Vector result = new Vector();

        ETillArchive database = new ETillArchive();
        try
        {
            ResultSet rs = database.beginQuery(sqlQuery);

            while (rs.next())
            {
                // Each value is copied into the Vector before endQuery, so the returned
                // enumeration does not depend on the closed result set. No rows give an empty
                // enumeration, never null.
                objectName = new String(rs.getString(identifier));
                result.addElement(objectName);
            }
        }
        catch (SQLException e)
        {
            ErrorLog.logError("PMFramework", "0469",e , tableName, e.toString());//$NON-NLS-1$ //$NON-NLS-2$
            // SQL errors while reading are logged with the table name and raised as
            // ETillFrameworkException.
            throw new ETillFrameworkException("SQL exception while reading " + tableName, 0); //$NON-NLS-1$
        }
        finally
        {
            try
            {
                // endQuery runs on every path. If it fails, its ETillCassetteException replaces
                // any exception thrown by the read.
                database.endQuery();
            }
            catch (Exception e)
            {
                ErrorLog.logError("PMFramework", "0469",e, tableName, e.toString());//$NON-NLS-1$ //$NON-NLS-2$
                throw new ETillCassetteException("SQL exception while reading " + tableName, 0); //$NON-NLS-1$
            }
        }
        if (Trace.isAnyoneTracing())
        {
            Trace.traceDebug("MPF", "Number of relevant orders for deleting: " + result.size()); //$NON-NLS-1$ //$NON-NLS-2$
        }

        if (Trace.isAnyoneTracing())
        {
            Trace.traceFunctionExit("MPF", "FrameworkAccountAdmin.retrieveAccountOrders"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return result.elements();
    }

    /**
     * Doubles single quotes so that a value can be placed inside a quoted SQL literal.
     */
    private static String escapeSqlLiteral(String value)
    {
        // Example: a'b becomes a''b. null stays null, and StringBuffer.append then writes the text
        // null. The query then compares against the string null rather than testing for SQL NULL.
        return value == null ? null : value.replace("'", "''"); //$NON-NLS-1$ //$NON-NLS-2$
    }


    /**
     * Initializes this account for use, if the account is enabled and its
     * payment system is active.
     *
     * @exception ETillAbortOperation Thrown if the cassette extension
     * processing or the asynchronous approve scheduling failed.
     */
    public void startObject() throws ETillAbortOperation
    {
        if (Trace.isAnyoneTracing())
        {
            Trace.traceFunctionEntry("MPF", "FrameworkAccountAdmin.startObject"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        // The cassette and payment system references are looked up again on every start.
        cassette = FrameworkCassetteAdmin.obtainObject(cassetteName);

        paymentSystem = FrameworkPaySystemAdmin.obtainObject(cassetteName, merchantNumber);
        if (Trace.isAnyoneTracing())
        {
            Trace.traceDebug("MPF", "Cassette=" + cassetteName + " Enabled=" + getEnabled() + " PaymentSystem=" + paymentSystem); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        }
        if (paymentSystem != null && Trace.isAnyoneTracing())
        {
            Trace.traceDebug("MPF", "paymentSystem.getActive=" + paymentSystem.getActive()); //$NON-NLS-1$ //$NON-NLS-2$
        }
        // The account starts only when it is enabled and its payment system exists and is active.
        // Otherwise nothing changes and nothing is queued.
        if (getEnabled() && paymentSystem != null && paymentSystem.getActive())
        {
            // Pending is cleared and active set before the extension and the asynchronous approve
            // scheduling run.
            setPending(false);
            setActive(true);

            // Call begin account processing for this payment system
            ParameterTable identifiers = new ParameterTable();
            identifiers.put("MERCHANTNUMBER", merchantNumber); //$NON-NLS-1$
            identifiers.put("ACCOUNTNUMBER", accountNumber); //$NON-NLS-1$
            AdminRequest request = new AdminRequest(1273
                                                   , cassetteName
                                                   , merchantNumber
                                                   , identifiers
                                                   , null);

            AdminObject.processExtension(request);
            /*
             * Process asynchronous approve for all orders belonged to the account
             * Read persist data(unique ID) from database and construct work item
             * instance then schedule it.
            */
            processAsynchronousApprove();
            // The new state is only queued; the caller's commit writes it.
            PaymentServerThread.getCommitPoint().addToUpdateList(this);


            if (Trace.isAnyoneTracing())
            {
                Trace.traceFunctionExit("MPF", "FrameworkAccountAdmin.startObject"); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }

     }

    /**
     * process asynchronous approve for all orders belonged to the account
     * Read persist data(unique ID) from database and construct work item
     * instance then schedule it.
     *
     * @exception ETillAbortOperation Thrown if an order could not be retrieved
     * or its asynchronous approve could not be scheduled.
     */
     private void processAsynchronousApprove() throws ETillAbortOperation
     {
        if (Trace.isAnyoneTracing())
        {
           Trace.traceFunctionEntry("MPF", "FrameworkAccountAdmin.processAsynchronousApprove"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        Enumeration orderNumbers = retrieveAccountOrdersWithAsynAppRequired();
        if (orderNumbers != null)
        {
          while (orderNumbers.hasMoreElements())
          {
             String orderNumber = (String) orderNumbers.nextElement();
             // Each matching order is loaded and scheduled with the keywords and protocol data of
             // its stored order request. An exception from either call ends the loop, and orders
             // scheduled before it stay scheduled.
             FrameworkOrder frameworkOrder = FrameworkSupervisor.retrieveOrder(merchantNumber, orderNumber, true);
             FrameworkSupervisor.scheduleAsynchronousApprove(frameworkOrder, Supervisor.getCassette(frameworkOrder.getPaymentSystemName()),
                                                            frameworkOrder.getOrderRequestObject().getFrameworkKeywords(),
                                                            frameworkOrder.getOrderRequestObject().getProtocolData());
          }

        }

        if (Trace.isAnyoneTracing())
        {
           Trace.traceFunctionExit("MPF", "FrameworkAccountAdmin.processAsynchronousApprove"); //$NON-NLS-1$ //$NON-NLS-2$
        }

     }

     /**
      * Obtains the names of the orders defined for this account with approval request required.
      *
      * @return a list of order names for this account.
      */
     private Enumeration retrieveAccountOrdersWithAsynAppRequired()
     {
        String orderTable = "ETORDER"; //$NON-NLS-1$

        // This uses the same account filter as retrieveAccountOrders, plus PRPERSISTFDSKEY not
        // null, INTERNAL1 = 2 and CURRENTSTATE 1 or 2. startObject schedules work items and
        // stopObject removes them over this one shared query, so both act on the same set of
        // orders.
        String sqlQuery = new StringBuffer()
                .append("SELECT ORDERNUMBER FROM ") //$NON-NLS-1$
                .append(ETillArchive.geteTillDatabaseOwner())
                .append(".")  //$NON-NLS-1$
                .append(orderTable)
                .append(" WHERE ") //$NON-NLS-1$
                .append("PAYMENTTYPE") //$NON-NLS-1$
                .append(" = '") //$NON-NLS-1$
                .append(escapeSqlLiteral(cassetteName))
                .append("' AND ") //$NON-NLS-1$
                .append("MERCHANTNAME") //$NON-NLS-1$
                .append(" = '") //$NON-NLS-1$
                .append(escapeSqlLiteral(merchantNumber))
                .append("' AND ") //$NON-NLS-1$
                .append("ACCOUNTNUMBER") //$NON-NLS-1$
                .append(" = '") //$NON-NLS-1$
                .append(escapeSqlLiteral(accountNumber))
                .append("' AND ") //$NON-NLS-1$
                .append("PRPERSISTFDSKEY") //$NON-NLS-1$
                .append(" IS NOT NULL") //$NON-NLS-1$
                .append("  AND ") //$NON-NLS-1$
                .append("INTERNAL1") //$NON-NLS-1$
                .append(" = 2") //$NON-NLS-1$
                .append("  AND (") //$NON-NLS-1$
                .append("CURRENTSTATE") //$NON-NLS-1$
                .append(" = ") //$NON-NLS-1$
                .append(1)
                .append(" OR ") //$NON-NLS-1$
                .append("CURRENTSTATE") //$NON-NLS-1$
                .append(" = ") //$NON-NLS-1$
                .append(2)
                .append(")") //$NON-NLS-1$
                .toString();


        return retrieveAccountObjects(sqlQuery, orderTable, "ORDERNUMBER"); //$NON-NLS-1$
     }

    /**
     * Stops processing by this account.
     *
     * @exception ETillAbortOperation Thrown if the cassette extension
     * processing or the removal of asynchronous approve work items failed.
     */
    public void stopObject() throws ETillAbortOperation
    {
        if (Trace.isAnyoneTracing())
        {
            Trace.traceFunctionEntry("MPF", "FrameworkAccountAdmin.stopObject"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        // Stopping an inactive account returns at once, so repeated calls have no further effect.
        if (getActive() == false)
        {
            if (Trace.isAnyoneTracing())
            {
                Trace.traceFunctionExit("MPF", "FrameworkAccountAdmin.stopObject"); //$NON-NLS-1$ //$NON-NLS-2$
            }

            return;
        }

        // Active is cleared before the end-processing extension runs.
        setActive(false);

        // Call end account processing for this payment system
        ParameterTable identifiers = new ParameterTable();
        identifiers.put("MERCHANTNUMBER", merchantNumber); //$NON-NLS-1$
        identifiers.put("ACCOUNTNUMBER", accountNumber); //$NON-NLS-1$
        AdminRequest request = new AdminRequest(1276
                                               , cassetteName
                                               , merchantNumber
                                               , identifiers
                                               , null);

        AdminObject.processExtension(request);

        //remove any asychronous approve work items associated with this account
        Enumeration orderNumbers = retrieveAccountOrdersWithAsynAppRequired();

        // Work items are removed for the orders that match the asynchronous approve filter at the
        // time of the stop.
        FrameworkSupervisor.removeAsynchronousApproveWorkItems(merchantNumber, orderNumbers);

        // The inactive state is queued on the thread's commit point for the caller to commit.
        PaymentServerThread.getCommitPoint().addToUpdateList(this);

        if (Trace.isAnyoneTracing())
        {
            Trace.traceFunctionExit("MPF", "FrameworkAccountAdmin.stopObject"); //$NON-NLS-1$ //$NON-NLS-2$
       }
    }

    /**
     * Inserts a supervisor account into the database.
     *
     * @param conn             Reference to a database connection.
     *
     * @exception ETillAbortOperation Thrown if account attributes could not be
     * retrieved, prepared statement could not be obtained, or any statement
     * execution failed.
     */
    public void createRecord(Connection conn) throws ETillAbortOperation
    {
        if (Trace.isAnyoneTracing())
        {
            Trace.traceFunctionEntry("MPF", "FrameworkAccountAdmin.createRecord"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        try
        {
            PreparedStatement pstmt = conn.prepareStatement(FrameworkAccountAdmin.sqlCreate);

            int index = 1;
            pstmt.clearParameters();
            pstmt.setString(index++, cassetteName);
            pstmt.setString(index++, merchantNumber);
            pstmt.setString(index++, accountNumber);
            ETillArchive.addUTF8String(accountTitle, pstmt, index++);
            ETillArchive.addUTF8String(financialInstitutionTitle, pstmt, index++);
            // In sqlCreate, positions 1 to 5 are the key and the two titles, and ENABLED, ACTIVE,
            // VALID, PENDING and MESSAGESKEY follow at 6 to 10. The index returned here must
            // therefore be 11, so GROWTH1 lands on 11 and GROWTH2 on 12.
            index = setCommonDatabaseFields(conn, pstmt, index);

            int growth1 = 0;

            // GROWTH1 packs the auto flags into one integer. 0x1 means accept auto-approve is 1,
            // 0x2 accept auto-deposit, 0x4 receive auto-approve is 1, 0x8 receive auto-deposit.
            // 0x10 and 0x20 mean accept and receive auto-approve are 2, and 0x40 and 0x80 are the
            // two support flags. Example: accept auto-approve 2, accept auto-deposit on, accept
            // supported and nothing set for receive gives 0x10 | 0x2 | 0x40 = 0x52 (82). An
            // approve value other than 1 or 2 sets no bit.
            if (acceptPaymentAutoApprove == 1)
            {
                growth1 |= 1;
            }
            growth1 = getAcceptPaymentAutoDeposit() ? growth1 | 2 : growth1;
            if (receivePaymentAutoApprove == 1)
            {
                growth1 |= 4;
            }
            growth1 = getReceivePaymentAutoDeposit() ? growth1 | 8 : growth1;
            if (acceptPaymentAutoApprove ==2)
            {
                growth1 |=  0x10;
            }
            if (receivePaymentAutoApprove ==2)
            {
                growth1 |=  0x20;
            }
            growth1 = supportAcceptPayment ? growth1 | 0x40 : growth1;
            growth1 = supportReceivePayment ? growth1 | 0x80 : growth1;

            pstmt.setInt(index++, growth1);
            // GROWTH2 holds the approval expiration only when the account supports it. Otherwise
            // it is written as SQL NULL.
            if (getSupportApprovalExpiration())
            {
                pstmt.setInt(index++, approvalExpiration);
            }
            else
            {
                pstmt.setNull(index++, Types.INTEGER);
            }

            pstmt.executeUpdate();
            pstmt.close();
        }
        catch (SQLException e)
        {
            // Any SQLException in this method maps to primary code 14 with secondary 0.
            throw new ETillAbortOperation((short) 14, (short) 0);
        }

        if (Trace.isAnyoneTracing())
        {
            Trace.traceFunctionExit("MPF", "FrameworkAccountAdmin.createRecord"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * Updates a supervisor account in the database.
     *
     * @param conn             Reference to a database connection.
     *
     * @exception ETillAbortOperation Thrown if account attributes could not be
     * retrieved, prepared statement could not be obtained, or statement
     * execution failed.
     */
    public void updateRecord(Connection conn) throws ETillAbortOperation
    {
        if (Trace.isAnyoneTracing())
        {
            Trace.traceFunctionEntry("MPF", "FrameworkAccountAdmin.updateRecord"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        try
        {
            PreparedStatement pstmt = conn.prepareStatement(FrameworkAccountAdmin.sqlUpdate);

            pstmt.clearParameters();

            int index = 1;
            ETillArchive.addUTF8String(getAccountTitle(), pstmt, index++);
            ETillArchive.addUTF8String(getFinancialInstitutionTitle(), pstmt, index++);
            // In sqlUpdate the titles are 1 and 2 and the common columns 3 to 7. GROWTH1 is 8,
            // GROWTH2 is 9, and the WHERE key columns are 10 to 12, so the key values must be
            // bound last.
            index = setCommonDatabaseFields(conn, pstmt, index);

            int growth1 = 0;

            // This is the same GROWTH1 encoding as in createRecord. The two must stay identical,
            // or rows written by an update will differ in meaning from rows written by a create.
            if (acceptPaymentAutoApprove == 1)
            {
                growth1 |= 1;
            }
            growth1 = getAcceptPaymentAutoDeposit() ? growth1 | 2 : growth1;
            if (receivePaymentAutoApprove == 1)
            {
                growth1 |= 4;
            }
            growth1 = getReceivePaymentAutoDeposit() ? growth1 | 8 : growth1;
            if (acceptPaymentAutoApprove ==2)
            {
                growth1 |=  0x10;
            }
            if (receivePaymentAutoApprove ==2)
            {
                growth1 |=  0x20;
            }
            growth1 = supportAcceptPayment ? growth1 | 0x40 : growth1;
            growth1 = supportReceivePayment ? growth1 | 0x80 : growth1;

            pstmt.setInt(index++, growth1);
            if (getSupportApprovalExpiration())
            {
                pstmt.setInt(index++, approvalExpiration);
            }
            else
            {
                pstmt.setNull(index++, Types.INTEGER);
            }


            pstmt.setString(index++, getCassetteName());
            pstmt.setString(index++, getMerchantNumber());
            pstmt.setString(index++, getAccountNumber());

            pstmt.executeUpdate();
            pstmt.close();
        }
        catch (SQLException e)
        {
            throw new ETillAbortOperation((short) 14, (short) 0);
        }

        if (Trace.isAnyoneTracing())
        {
            Trace.traceFunctionExit("MPF", "FrameworkAccountAdmin.updateRecord"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * Deletes a supervisor account from the database.
     *
     * @param conn             Reference to a database connection.
     *
     * @exception               ETillAbortOperation  Thrown if prepared statement could not be obtained, or statement
     * execution failed.
     */
    public void deleteRecord(Connection conn) throws ETillAbortOperation
    {
        if (Trace.isAnyoneTracing())
        {
            Trace.traceFunctionEntry("MPF", "FrameworkAccountAdmin.deleteRecord"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        try
        {
            PreparedStatement pstmt = conn.prepareStatement(FrameworkAccountAdmin.sqlDelete);

            pstmt.clearParameters();
            int index = 1;
            // Bound in the order of the WHERE clause: cassette, merchant, account.
            pstmt.setString(index++, getCassetteName());
            pstmt.setString(index++, getMerchantNumber());
            pstmt.setString(index++, getAccountNumber());

            pstmt.executeUpdate();
            pstmt.close();
        }
        catch (SQLException e)
        {
            throw new ETillAbortOperation((short) 14, (short) 0);
        }

        if (Trace.isAnyoneTracing())
        {
            Trace.traceFunctionExit("MPF", "FrameworkAccountAdmin.deleteRecord"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }
    /*
     * Sets account title.
     *
     * @param value Text to set title to.
     */
     public void setAccountTitle(String value)
     {
            accountTitle = value;
     }

    /*
     * Sets Financial Institution title.
     *
     * @param value Text to set title to.
     */
    public void setFinancialInstitution(String value)
    {
        financialInstitutionTitle = value;
    }

    /**
     * Returns the cache table itself, not a copy. Changes made through it change the cache. Throws
     * ETillCassetteException until initializeClass has completed.
     */
    public static Hashtable getAllAccounts()
    {
        if (Trace.isAnyoneTracing())
        {
            Trace.traceFunctionEntry("MPF", "FrameworkAccountAdmin.getAllAccounts"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        if (AccountAdmin.initialized != initialized)
        {
            throw new ETillCassetteException();
        }

        if (AccountAdmin.initialized != initialized)
        {
            throw new ETillCassetteException();
        }

        if (!initialized)
        {
            throw new ETillCassetteException();
        }

        if (Trace.isAnyoneTracing())
        {
            Trace.traceDebug("MPF", "accountCollection.size=" + accountCollection.size()); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (Trace.isAnyoneTracing())
        {
            Trace.traceDebug("MPF", "accountCollection" + accountCollection.toString()); //$NON-NLS-1$ //$NON-NLS-2$
        }

        if (Trace.isAnyoneTracing())
        {
            Trace.traceFunctionExit("MPF", "FrameworkAccountAdmin.getAllAccounts"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        return accountCollection;
    }

} // end class FrameworkAccountAdmin
