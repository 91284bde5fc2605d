/*
 * Represents one merchant's order in the Payment API and loads it back from the archive database.
 * The constructor sets the order number and merchant name, and it creates a reader-writer monitor
 * labelled with both. retrieveOrder relies on those two keys: it selects the matching row, copies
 * its columns into the inherited fields through the setters, and then calls
 * resurrectCassetteOrder. Only after that does it load payments and credits into the collections
 * that newPayment and newCredit also fill. For new orders, createCassetteOrder asks the supervisor
 * to build the cassette order from a parameter table.
 */
package com.ibm.etill.framework.payapi;

import com.ibm.etill.framework.archive.ETillArchive;
import com.ibm.etill.framework.log.ETillFrameworkException;
import com.ibm.etill.framework.log.ErrorLog;
import com.ibm.etill.framework.log.Trace;
import com.ibm.etill.framework.supervisor.FrameworkSupervisor;
import com.ibm.etill.framework.supervisor.ReaderWriterMonitor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/** 
 * This class is the Payment API version
 * of the class that contains the data for an order. An order is
 * associated with one merchant and has payments and credits against it.
 */

public final class FrameworkOrder extends Order {

private static final String COPYRIGHT =
    " Licensed Materials - Property of Example Vendor " +
    "(c) Copyright Example Vendor 1997, 2001.  " +
    "All Rights Reserved.   US Government Users Restricted Rights - " +
    "Use, duplication or  disclosure restricted by GSA ADP Schedule Contract " +
    "with Example Vendor.";


///////////////////////////
// Constructor           //
///////////////////////////

    public
    FrameworkOrder(
        final String a_OrderNumber,
        final String a_MerchantName
    )
    {
        // Each trace call is guarded so that the trace strings are only built when someone is
        // tracing.
        if (Trace.isAnyoneTracing()) {
            Trace.traceFunctionEntry("MPF", "FrameworkOrder.Order");
        }

        // Remember the order number and merchant name.

        super.orderNumber = a_OrderNumber;
        // These are the two keys that retrieveOrder later uses in its WHERE clause.
        super.merchantName = a_MerchantName;

        // Create monitor for the order
        super.readerWriterMonitor = new ReaderWriterMonitor(
            new StringBuffer 
                ("Order (").append(a_MerchantName).append(",")
                .append(a_OrderNumber).append(")").toString());

        // Trace the initial state of the order
        if (Trace.isAnyoneTracing()) {
            // The object id is Integer.parseInt of the order number, and it is only computed while
            // tracing. An order number such as "A1" or "9999999999" makes parseInt throw
            // NumberFormatException out of the constructor. currentState is whatever the
            // superclass initialised, because nothing here assigns it.
            Trace.traceObjectState("MPF",
                Trace.OBJ_ORDER,
                Integer.parseInt(getOrderNumber()),
                new StringBuffer 
                    ("Merchant ")
                    .append(a_MerchantName)
                    .append(", Order ")
                    .append(getOrderNumber())
                    .append(": being created with currentState = ")
                    .append(Integer.toString(super.currentState))
                    .toString());
        }

        if (Trace.isAnyoneTracing()) {
            Trace.traceFunctionExit("MPF", "FrameworkOrder.Order");
        }
    }
    
    /**
     * The supervisor receives this order and the caller's parameters. If it aborts with
     * ETillAbortOperation, setCassetteOrder is never reached and the exception propagates.
     */
    public
    void createCassetteOrder(
        final ParameterTable a_ParameterTable
    )
        throws ETillAbortOperation
    {
        if (Trace.isAnyoneTracing()) {
            Trace.traceFunctionEntry("MPF", 
                "FrameworkOrder.createCassetteOrder");
        }

        // Get the cassette order
        setCassetteOrder(FrameworkSupervisor.createCassetteOrder(this, a_ParameterTable));

        if (Trace.isAnyoneTracing()) {
            Trace.traceFunctionExit("MPF", 
                "FrameworkOrder.createCassetteOrder");
        }
    }

    /**
     * retrieveOrder calls this only after the order row has been found and its fields copied, so
     * the supervisor sees a populated order.
     */
    public
    void resurrectCassetteOrder()
        throws ETillAbortOperation
    {
        if (Trace.isAnyoneTracing()) {
            Trace.traceFunctionEntry("MPF", 
                "FrameworkOrder.resurrectCassetteOrder");
        }

        // Get the cassette order from the Supervisor.
        setCassetteOrder(FrameworkSupervisor.resurrectCassetteOrder(this));

        if (Trace.isAnyoneTracing()) {
            Trace.traceFunctionExit("MPF", 
                "FrameworkOrder.resurrectCassetteOrder");
        }
    }

    /**
     * Stores the payment under its payment number in paymentCollection, the same collection that
     * retrieveOrder passes to Payment.retrievePayments.
     */
    public void newPayment(final String a_PaymentNumber, final Payment a_Payment) {
        paymentCollection.put(a_PaymentNumber, a_Payment);
    }

    public void newCredit(final String a_CreditNumber, final Credit a_Credit) {
	creditCollection.put(a_CreditNumber, a_Credit);
    }

    /**
     * Returns true when a row matches both merchant name and order number, and false when none
     * does. Database failures surface as ETillFrameworkException after the retry rules below.
     */
    public boolean retrieveOrder ()
         throws ETillAbortOperation
    {
        if (Trace.isAnyoneTracing()) {
            Trace.traceFunctionEntry("MPF", "FrameworkOrder.retrieveOrder");
        }
        // Build the SQL query that selects the order by merchant name
        // and order number.
        boolean	done = false;

        boolean	result = false;
		
		// The values are inlined into the SQL text, so each is passed through escapeSqlLiteral
		// first. For example, merchant Joe's Shop becomes MERCHANTNAME='Joe''s Shop'.
		String	sqlQuery = new StringBuffer("SELECT * FROM ")
		    .append(ETillArchive.geteTillDatabaseOwner())
			.append(".")
		    .append(Order.getTable())
		    .append(" WHERE ")
		    .append("MERCHANTNAME")
		    .append("=")
		    .append("'")
		    .append(escapeSqlLiteral(getMerchantName()))
		    .append("' AND ")
		    .append("ORDERNUMBER")
		    .append("=")
		    .append("'")
		    .append(escapeSqlLiteral(getOrderNumber()))
		    .append("'")
		    .toString();
		// Each call uses its own archive object, and the finally block closes its query on every
		// loop pass.
		ETillArchive database = new ETillArchive();
		// Execute the query, retrying on SQL errors when running on Oracle.
		int retries 		   = 0;
        // retries++ compares before it increments, so failures with retries 0 through 10 are
        // retried. The twelfth consecutive SQLException (retries 11 > 10) is logged and thrown.
        // That allows at most twelve attempts, and only on Oracle.
        int MAX_RETRY_COUNT = 10;

        while (!done) {
            try {
                ResultSet rs =
                    database.beginQuery(sqlQuery);
                // Only the first matching row is read.
                if (rs.next()) {
                    Timestamp ts
                        = rs.getTimestamp("TIMECREATED");
                    // A null timestamp column leaves the existing value untouched instead of
                    // setting it to zero.
                    if (ts != null) {
                        setTimeStampCreated(ts.getTime());
                    }
                    ts = rs.getTimestamp("TIMEMODIFIED");
                    if (ts != null) {
                        setTimeStampModified(ts.getTime());
                    }
                    
					// Currency code, value and power-of-ten exponent are read as three columns and
					// combined into a new Amount.
					setAmount(
                        rs.getShort		("CURRENCY"),
                        rs.getInt		("AMOUNT"),
                        rs.getInt		("AMOUNTEXP10")
                    );
                    setPaymentSystemName
                        (rs.getString("PAYMENTTYPE"));

					// INTERNAL1 through INTERNAL5 hold the approve flag and the initial-payment
					// fields that bindInitialPaymentFields sets. The two short flags become true
					// for any nonzero value.
					setApproveFlag
                        (rs.getShort("INTERNAL1"));
				
					setInitialPaymentNumber
                        (rs.getString("INTERNAL2"));
					setInitialPaymentAmount
                        (rs.getInt("INTERNAL3"));
					setDepositFlag
                        (rs.getShort("INTERNAL4")
                            != 0);
			
					setSplitsAllowed
                        (rs.getShort("INTERNAL5")
                            != 0);

					setCardholderID
                        (rs.getString("BRANDID"));

					setBatchNumber
                        (rs.getString("INITBATCHNUM"));
					// currentState is assigned directly, without a setter.
					currentState					
                        = rs.getInt("CURRENTSTATE");
				
					setOrderDescription
                        (rs.getBytes("ORDERDESCRIPTION"));
					merchantOriginated
                        = (rs.getShort("ORIGIN")
                            != 0);
			approvesAllowed
                        = (rs.getShort("APPROVESALLOWED")
                            != 0);	
				// A null CTYPECHARSET becomes "text/plain" inside the setter.
				setContentTypeCharset
                    (rs.getString("CTYPECHARSET"));
					
					setorderURL	
                        (rs.getString("ORDERURL"));
					setsuccessURL
                        (rs.getString("SUCCESSURL"));

					setcancelURL
						(rs.getString("CANCELURL"));	
						
					setfailureURL
						(rs.getString("FAILUREURL"));
						
					setserviceURL
						(rs.getString("SERVICEURL"));

					setPersistentFieldsKey
						(rs.getString("PRPERSISTFDSKEY"));
						
					setTransactionID
						(rs.getString("TRANSACTIONID"));						

					setOrderData1
					(rs.getString("ORDERDATA1"));

					// ORDERDATA2 and ORDERDATA3 are decoded with ETillArchive.readUTF8String, and
					// ORDERDATA4 with readByteField. Plain getString is used only for ORDERDATA1.
					setOrderData2
					(ETillArchive.readUTF8String(rs,
                        "ORDERDATA2"));

					setOrderData3
					(ETillArchive.readUTF8String(rs,
                        "ORDERDATA3"));

					setOrderData4
					(ETillArchive.readByteField	(rs,
                        "ORDERDATA4"));

					String orderData5String =
						rs.getString("ORDERDATA5");
					if (Trace.isAnyoneTracing()) {
					Trace.traceDebug("MPF",
                                new StringBuffer 
                                ("Retrieving OrderData5 now")
                                .append(orderData5String)
                                .toString());
					}
			
					// ORDERDATA5 is stored as a string and converted by readBinaryField. A null
					// column skips the conversion and keeps the current orderData5.
					if (orderData5String != null) {
					if (Trace.isAnyoneTracing()) {
					Trace.traceDebug("MPF",
                                new StringBuffer 
                                ("OrderData5 is not Null")
                                .append(orderData5String )
                                .toString());
						}
						super.orderData5 = ETillArchive.readBinaryField
                            (orderData5String);
					}
			 		result = true;
                } else {
                    if (Trace.isAnyoneTracing()) {
                        Trace.traceDebug("MPF",
                            new StringBuffer
                                ("Order: retrieveOrder(): ")
                                .append("Order not found for order ")
                                .append(getOrderNumber())
                                .append("and merchant ")
                                .append(getMerchantName())
                            .toString());
                    }

                    result = false;
                }
                // A found or missing row both end the loop. A retried SQLException skips this
                // line, so the query runs again.
                done = true;
            }
            catch(SQLException e) {
                // On any database other than Oracle, the first SQLException is logged and thrown
                // without a retry.
                if ((retries++ > MAX_RETRY_COUNT) ||
                    (!ETillArchive.getDatabaseProductName().equals("Oracle"))
                    )
                {
                    ErrorLog.logError(
                        "PMFramework",
                        "0101",
                        e,
                        getMerchantName(),
                        getOrderNumber(),
                        e.toString());
                    throw new ETillFrameworkException();
                }
                else {
                    if (Trace.isAnyoneTracing()) {
                        Trace.traceDebug("MPF",
                        new StringBuffer
                            ("SQLException: ")
                            .append(e.toString())
                            .toString());
                        Trace.traceDebug("MPF",
                        new StringBuffer("Retrieve Order failed retry count is ")
                        .append(retries)
                        .toString());
                    }
                }
            }
        
            finally {
                // This runs on every pass, including retries and throws. If endQuery fails, its
                // ETillFrameworkException replaces any exception already in flight.
                try {
                    database.endQuery();
                } catch(Exception e) {
                    ErrorLog.logError(
                        "PMFramework",
                        "0101",
                        e,
                        getMerchantName(),
                        getOrderNumber(),
                        e.toString());
                    throw new ETillFrameworkException();
                }
            } //  Finally

        }  // end of while()
        
        // Cassette order, payments and credits are loaded only for a found order. On false, the
        // collections are left as they were.
        if (result) {
            resurrectCassetteOrder();
            // Retrieve the payments and credits so that they are set up
            // against this order instance.
    
            Payment.retrievePayments(this, paymentCollection);
            Credit.retrieveCredits(this, creditCollection);
    	}
        
        if (Trace.isAnyoneTracing()) {
            Trace.traceFunctionExit("MPF", "FrameworkOrder.retrieveOrder");
    	}
    	return (result);
    
    }  // end of method

    // Double single quotes so the value can be embedded in an SQL string literal.
    private static
    String escapeSqlLiteral(final String a_Value)
    {
        // Doubling each single quote keeps the value inside its literal. A null passes through,
        // and StringBuffer.append then writes the text null into the query.
        return (a_Value == null) ? null : a_Value.replace("'", "''");
    }

    public
    void setTimeStampCreated(final long a_TimeStampCreated)
    {
        timeStampCreated = a_TimeStampCreated;
    }

    public
    void setorderURL(final String a_orderURL)
    {
        orderURL = a_orderURL;
    }

    public
    void setTransactionID(final String a_transactionID)
    {
        transactionID = a_transactionID;
    }	

    public
    void setOrderData1( final String a_orderData1)
    {
        orderData1 = a_orderData1;
    }

    public
    void setOrderData2(final String a_orderData2)
    {
        orderData2 = a_orderData2;
    }

    public
    void setOrderData3(final String a_orderData3)
    {
        orderData3 = a_orderData3;
    }

    public
    void setOrderData4(final byte[] a_orderData4)
    {
        orderData4 = a_orderData4;
    }

    public
    void setOrderData5( final byte[] a_orderData5)
    {
        orderData5 = a_orderData5;
    }

    public
    void setsuccessURL(final String a_successURL)
    {
        successURL = a_successURL;
    }


    public
    void setfailureURL(final String a_failureURL)
    {
        failureURL = a_failureURL;
    }

    public
    void setcancelURL(final String a_cancelURL)
    {
        cancelURL = a_cancelURL;
    }

    public
    void setserviceURL(final String a_serviceURL)
    {
        serviceURL = a_serviceURL;
    }

    public
    void setPaymentSystemName(final String a_PaymentSystemName)
    {
        paymentSystemName = a_PaymentSystemName;
    }

    public void setApproveFlag(final short a_ApproveFlag)
    {
        approve = a_ApproveFlag;
    }

    public
    void setAmount
    (
        final short a_currencyCode,
        final int a_amountValue,
        final int a_amountExp
    )
    {
        // Replaces the amount with a new Amount built from the three parts, the same triple that
        // retrieveOrder reads from its columns.
        amount = new Amount(a_currencyCode, a_amountValue, a_amountExp);
    }

    public
    void setAmount(final Amount a_Amount)
    {
        amount = a_Amount;
    }

    public
    void setOrderNumber(final String a_OrderNumber)
    {
        orderNumber = a_OrderNumber;
    }

    public
    void setMerchantName(final String a_MerchantName)
    {
        merchantName = a_MerchantName;
    }



    public
    void setOrderDescription(final byte[] a_OrderDescription)
    {
        orderDescription = a_OrderDescription;
    }

    public
    void setContentTypeCharset(final String a_CharSet)
    {
        // A null charset defaults to "text/plain", so readers of contentTypeCharSet never see null
        // from this setter.
        if (a_CharSet == null) {
            contentTypeCharSet
                = "text/plain";
        } else {
            contentTypeCharSet = a_CharSet;
        }
    }

	/**
	 * Sets the initial-payment fields that retrieveOrder reads back from INTERNAL2 through
	 * INTERNAL5 and INITBATCHNUM.
	 */
	public void bindInitialPaymentFields
    (
        final String	paymentNumber,
        final String	amount,
        final boolean	depositFlag,
        final boolean	splitsAllowed,
        final String	batchNumber
	) {

        if (Trace.isAnyoneTracing()) {
            Trace.traceFunctionEntry("MPF", "FrameworkOrder.bindInitialPaymentFields");
        }

		setInitialPaymentNumber(paymentNumber);
		// The amount arrives as a decimal string, for example "1250" becomes 1250. A null or
		// non-numeric string throws NumberFormatException after the payment number is already set,
		// leaving the remaining fields unchanged.
		setInitialPaymentAmount(Integer.parseInt(amount));
		setDepositFlag(depositFlag);
		setSplitsAllowed(splitsAllowed);
		setBatchNumber(batchNumber);

        if (Trace.isAnyoneTracing()) {
            Trace.traceFunctionExit("MPF", "FrameworkOrder.bindInitialPaymentFields");
        }

		return;
	}

} // end of class FrameworkOrder
