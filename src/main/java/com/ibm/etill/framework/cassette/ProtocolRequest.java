package com.ibm.etill.framework.cassette;

import com.ibm.etill.framework.ETill;
import com.ibm.etill.framework.admin.AccountAdmin;
import com.ibm.etill.framework.admin.FrameworkAccountAdmin;
import com.ibm.etill.framework.admin.FrameworkMerchantAdmin;
import com.ibm.etill.framework.io.ETillConnection;
import com.ibm.etill.framework.log.ETillCassetteException;
import com.ibm.etill.framework.log.ErrorLog;
import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.framework.payapi.Order;
import com.ibm.etill.framework.platform.PlatformCode;

import java.util.Vector;

/**
 * Request to MPF Server to perform an action.
 */
public class ProtocolRequest extends CassetteRequest {
    static final long serialVersionUID = 5430684289413704815L;

    private static String Copyright() {
        return " Licensed Materials - Property of Acme (c) Copyright Acme Corporation 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with Acme Corp.";
    }

    /**
     * Constructor for requests on an existing order.
     * @param requestType the request type.
     * @param connection The object representing the I/O connection with the
     *        MPF client.
     * @param merchantNumber The merchant number to which the order belongs
     * @param orderNumber The order for this request
     * @exception ETillAbortOperation Thrown if the order or its merchant
     *            does not exist.
     */
    protected ProtocolRequest(int requestType,
                              ETillConnection connection,
                              String merchantNumber,
                              String orderNumber)
            throws ETillAbortOperation {

        super(requestType, connection);

        // The order is fetched from the platform by merchant and order number; a missing order
        // aborts before any other field is set.
        order = PlatformCode.getMyPlatform()
            .myRetrieveOrder(merchantNumber, orderNumber);

        if (order == null) {
            throw new ETillAbortOperation((short) 2, (short) 204);
        }

        // The cassette comes from the order's own cassette order, so requests on an order use the
        // cassette recorded with that order.
        cassette = order.getCassetteOrder().cassette();   // Cassette to use
        merchant = FrameworkMerchantAdmin.obtainObject(order.getMerchantNumber());
        // An account is looked up only when the order has an account number; otherwise account
        // stays null and the batch lock cannot be enabled.
        if (order.getAccountNumber() != null) {
            account  = FrameworkAccountAdmin.obtainObject(order.getPaymentSystemName(),
                                      order.getMerchantNumber(),
                                      order.getAccountNumber());
        }

        // The merchant is checked after the account lookup; a missing merchant is logged with its
        // number before the request is aborted.
        if (merchant == null) {
            Vector inserts = new Vector();
            inserts.addElement(order.getMerchantNumber());
            ErrorLog.log("PMFramework", "0208", inserts);
            throw new ETillAbortOperation((short) 2, (short) 602);
        }

    }


    /////////////// data

    private Order order = null;                  // The current Order (being processed)
    private Cassette cassette = null;            // The Cassette that handles this Order/protocol
    protected FrameworkMerchantAdmin merchant = null;            // The Merchant that owns the order
    protected FrameworkAccountAdmin account = null;              // The Account for the order
    /**
     * Defaults to true. An order request without an account must turn it off before obtainLocks,
     * which otherwise reads the account's monitor.
     */
    private boolean batchLock = true;            // Do we need a batch lock?

    /**
     * Constructor for requests that are not tied to an order.
     * @param requestType The type of the request.
     * @param connection The object representing the I/O connection with the
     *        MPF client.
     * @param cassette The cassette that handles this request
     */
    protected ProtocolRequest(int requestType,
                              ETillConnection connection, Cassette cassette) {
        super(requestType, connection);
        this.cassette = cassette;
    }

    /**
     * Allow subclass to declare whether the batch lock should be seized.
     *
     * Requesting the batch lock when the order has no account is an error.
     *
     * @param batchLock whether or not the batch lock is needed
     */
    protected void setBatchLock(boolean batchLock) {
        // Enabling the lock without an account throws, so obtainLocks never reaches a null account
        // through this setter.
        if (batchLock && account == null) {
            throw new ETillCassetteException();
        }
        this.batchLock = batchLock;
    }

    /**
     * Obtain all locks needed for this request: read locks on the framework,
     * cassette, merchant and (if needed) account monitors and a write lock on
     * the order monitor. Without an order only the framework and cassette
     * monitors are read locked.
     */
    public void obtainLocks() {
        clearMonitors();
        if (order != null) {
            // Monitors are added from the widest scope to the narrowest; only the order is taken
            // in write mode, the rest in read mode.
            addMonitor(ETill.getReaderWriterMonitor(), CassetteRequest.ReadLock);
            addMonitor(cassette.getReaderWriterMonitor(), CassetteRequest.ReadLock);
            addMonitor(merchant.getReaderWriterMonitor(), CassetteRequest.ReadLock);
            if (batchLock) {
                addMonitor(account.getReaderWriterMonitor(), CassetteRequest.ReadLock);
            }
            addMonitor(order.getReaderWriterMonitor(), CassetteRequest.WriteLock);
        } else {
            // Without an order there is no merchant or account to lock, since the order-less
            // constructor sets neither.
            addMonitor(ETill.getReaderWriterMonitor(), CassetteRequest.ReadLock);
            addMonitor(cassette.getReaderWriterMonitor(), CassetteRequest.ReadLock);
        }
        super.obtainLocks();
    }


    /**
     * Get the order for this request.
     * @return the order for this request
     */
    public final Order getOrder() {
        return order;
    }


    /**
     * Get the account for the order.
     * @return the account for the order
     */
    public final AccountAdmin getAccount() {
        return account;
    }

}
