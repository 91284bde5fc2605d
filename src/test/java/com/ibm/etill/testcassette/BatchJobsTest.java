/*
 * Covers the batch, cassette-control, cassette-object and query commands on merchant 100 of a
 * server shared by the class. The setup creates the Test pay system and account 1 there. pay sets
 * the approve and deposit flags and a batch number, so each payment lands deposited in the named
 * batch. one requires exactly one element of a tag. ok and rc compare "primary,secondary" codes
 * and show the reply without its DTD when they fail.
 */
package com.ibm.etill.testcassette;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.etill.framework.clientapi.PaymentServerResponse;
import com.ibm.etill.framework.payserverapi.ServerFixture;

import java.net.Socket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The batch, cassette-control, cassette-object and query commands on the Test cassette, issued
 * through PaymentServerClient to the servlet in a running server.
 */
public class BatchJobsTest
{
    private static ServerFixture server;

    @BeforeClass
    public static void start() throws Exception
    {
        server = new ServerFixture().start();
        ok(server.issue("CREATEMERCHANT", "MERCHANTNUMBER", "100"));
        ok(server.issue("CREATEPAYSYSTEM", "MERCHANTNUMBER", "100", "CASSETTENAME", "Test"));
        ok(server.issue("CREATEACCOUNT", "MERCHANTNUMBER", "100", "CASSETTENAME", "Test", "ACCOUNTNUMBER", "1"));
    }

    @AfterClass
    public static void stop() throws Exception
    {
        server.stop();
    }

    /** The reply without its DTD. */
    private static String xml(PaymentServerResponse r)
    {
        // Keeps the text after the last "]>", which ends the DTD's internal subset, so failure
        // messages show only the reply body.
        return r.getXML().substring(r.getXML().lastIndexOf("]>") + 2);
    }

    private static void ok(PaymentServerResponse r)
    {
        assertEquals(xml(r), "0,0", r.getPrimaryRC() + "," + r.getSecondaryRC());
    }

    private static void rc(int rc1, int rc2, PaymentServerResponse r)
    {
        assertEquals(xml(r), rc1 + "," + rc2, r.getPrimaryRC() + "," + r.getSecondaryRC());
    }

    /**
     * Each payment is approved and deposited in one call, with amount and payment amount equal.
     */
    private static PaymentServerResponse pay(String order, String amount, String batch) throws Exception
    {
        return server.issue("ACCEPTPAYMENT", "MERCHANTNUMBER", "100", "ORDERNUMBER", order, "AMOUNT", amount,
            "CURRENCY", "840", "AMOUNTEXP10", "-2", "PAYMENTTYPE", "Test", "APPROVEFLAG", "1", "DEPOSITFLAG", "1",
            "PAYMENTNUMBER", "1", "PAYMENTAMOUNT", amount,
            "BATCHNUMBER", batch, "$PAN", "4111111111111111", "$EXPIRY", "209912");
    }

    private static Element one(PaymentServerResponse r, String tag)
    {
        NodeList n = r.getDocument().getElementsByTagName(tag);
        // The reply's XML is the failure message, so a wrong count shows what came back.
        assertEquals(xml(r), 1, n.getLength());
        return (Element) n.item(0);
    }

    private static PaymentServerResponse batch(String command, String number) throws Exception
    {
        return server.issue(command, "MERCHANTNUMBER", "100", "BATCHNUMBER", number);
    }

    @Test
    public void batchOpenCloseDeletePurge() throws Exception
    {
        ok(server.issue("BATCHOPEN", "MERCHANTNUMBER", "100", "BATCHNUMBER", "5", "ACCOUNTNUMBER", "1", "PAYMENTTYPE", "Test"));
        ok(pay("51", "1000", "5"));
        ok(pay("52", "250", "5"));
        ok(batch("BATCHCLOSE", "5"));
        PaymentServerResponse q = server.issue("QUERYBATCHES", "MERCHANTNUMBER", "100", "BATCHNUMBER", "5");
        Element b = one(q, "PSBatch");
        assertEquals("BATCH_CLOSED", b.getAttribute("state"));
        assertEquals("BATCH_BALANCED", b.getAttribute("batchStatus"));
        Element t = one(q, "PSBatchTotal");
        // Two payments of 1000 and 250 give 2/1250/0, with no credits.
        assertEquals("2/1250/0", t.getAttribute("numberOfPayments") + "/" + t.getAttribute("paymentAmount")
            + "/" + t.getAttribute("numberOfCredits"));
        // a closed batch takes no more deposits and cannot be closed, purged or deleted
        rc(11, 207, pay("53", "100", "5"));
        rc(11, 207, batch("BATCHCLOSE", "5"));
        rc(11, 207, batch("BATCHPURGE", "5"));

        ok(server.issue("BATCHOPEN", "MERCHANTNUMBER", "100", "BATCHNUMBER", "6", "ACCOUNTNUMBER", "1", "PAYMENTTYPE", "Test"));
        ok(batch("DELETEBATCH", "6"));
        // A second delete of batch 6 finds nothing: 2,207. Closing it with the unknown payment
        // type Tset gives 2,202 instead.
        rc(2, 207, batch("DELETEBATCH", "6"));
        rc(2, 202, server.issue("BATCHCLOSE", "MERCHANTNUMBER", "100", "BATCHNUMBER", "6", "PAYMENTTYPE", "Tset"));

        ok(server.issue("BATCHOPEN", "MERCHANTNUMBER", "100", "BATCHNUMBER", "7", "ACCOUNTNUMBER", "1", "PAYMENTTYPE", "Test"));
        ok(pay("71", "300", "7"));
        // Batch 7 is purged while open; afterwards order 71's payment, taken with DEPOSITFLAG 1,
        // is reported as approved.
        ok(batch("BATCHPURGE", "7"));
        q = server.issue("QUERYPAYMENTS", "MERCHANTNUMBER", "100", "ORDERNUMBER", "71");
        assertEquals("PAYMENT_APPROVED", one(q, "PSPayment").getAttribute("state"));
    }

    @Test
    public void cassetteControlAndObjects() throws Exception
    {
        PaymentServerResponse r = server.issue("CASSETTECONTROL", "PAYMENTTYPE", "Test", "CASSETTECOMMAND", "STATUS");
        ok(r);
        // The pattern requires a port without a leading zero. substring(5) skips "PORT=", and
        // opening and closing a socket checks that something listens there.
        assertTrue(r.getMerchantMessage(), r.getMerchantMessage().matches("PORT=[1-9][0-9]*"));
        new Socket("127.0.0.1", Integer.parseInt(r.getMerchantMessage().substring(5))).close();
        ok(server.issue("CREATESYSTEMCASSETTEOBJECT", "CASSETTENAME", "Test", "OBJECTNAME", "x", "$OBJECTVALUE", "1"));
        ok(server.issue("MODIFYSYSTEMCASSETTEOBJECT", "CASSETTENAME", "Test", "OBJECTNAME", "x", "$OBJECTVALUE", "2"));
        // Creating object x again is refused with 8,2007. After x is deleted, modifying it gives
        // 2,2007.
        rc(8, 2007, server.issue("CREATESYSTEMCASSETTEOBJECT", "CASSETTENAME", "Test", "OBJECTNAME", "x", "$OBJECTVALUE", "3"));
        ok(server.issue("DELETESYSTEMCASSETTEOBJECT", "CASSETTENAME", "Test", "OBJECTNAME", "x"));
        rc(2, 2007, server.issue("MODIFYSYSTEMCASSETTEOBJECT", "CASSETTENAME", "Test", "OBJECTNAME", "x", "$OBJECTVALUE", "4"));
        // y is created before STOP and only changed and deleted after START.
        ok(server.issue("CREATEMERCHANTCASSETTEOBJECT", "MERCHANTNUMBER", "100", "CASSETTENAME", "Test", "OBJECTNAME", "y", "$OBJECTVALUE", "1"));
        // the objects are kept in the database over a restart of the framework
        ok(server.issue("STOP", "PASSWORD", ServerFixture.FRAMEWORK_PASSWORD));
        ok(server.issue("START", "PASSWORD", ServerFixture.FRAMEWORK_PASSWORD));
        ok(server.issue("MODIFYMERCHANTCASSETTEOBJECT", "MERCHANTNUMBER", "100", "CASSETTENAME", "Test", "OBJECTNAME", "y", "$OBJECTVALUE", "2"));
        ok(server.issue("DELETEMERCHANTCASSETTEOBJECT", "MERCHANTNUMBER", "100", "CASSETTENAME", "Test", "OBJECTNAME", "y"));
        // A second delete of y gives 2,2007, the same secondary code as for the system object.
        rc(2, 2007, server.issue("DELETEMERCHANTCASSETTEOBJECT", "MERCHANTNUMBER", "100", "CASSETTENAME", "Test", "OBJECTNAME", "y"));
    }

    @Test
    public void queriesShowOrdersPaymentsCreditsAndBatches() throws Exception
    {
        ok(server.issue("BATCHOPEN", "MERCHANTNUMBER", "100", "BATCHNUMBER", "9", "ACCOUNTNUMBER", "1", "PAYMENTTYPE", "Test"));
        ok(pay("91", "800", "9"));
        // The refund of 300 against the 800 deposit is booked in the same open batch 9.
        ok(server.issue("REFUND", "MERCHANTNUMBER", "100", "ORDERNUMBER", "91", "CREDITNUMBER", "1", "AMOUNT", "300",
            "BATCHNUMBER", "9"));

        PaymentServerResponse q = server.issue("QUERYORDERS", "MERCHANTNUMBER", "100", "ORDERNUMBER", "91",
            "WITHPAYMENTS", "1", "WITHCREDITS", "1");
        Element o = one(q, "PSOrder");
        assertEquals("ORDER_REFUNDABLE", o.getAttribute("state"));
        assertEquals("PAYMENT_DEPOSITED", one(q, "PSPayment").getAttribute("state"));
        assertEquals("CREDIT_REFUNDED", one(q, "PSCredit").getAttribute("state"));

        q = server.issue("QUERYPAYMENTS", "MERCHANTNUMBER", "100", "ORDERNUMBER", "91", "WITHORDERS", "1");
        // The deposit covers the full 800, while the credit carries the 300 refunded.
        assertEquals("800", one(q, "PSPayment").getAttribute("depositAmount"));
        q = server.issue("QUERYCREDITS", "MERCHANTNUMBER", "100", "ORDERNUMBER", "91");
        assertEquals("300", one(q, "PSCredit").getAttribute("amount"));

        // The still-open batch lists both the payment and the credit of order 91.
        q = server.issue("QUERYBATCHES", "MERCHANTNUMBER", "100", "BATCHNUMBER", "9", "WITHPAYMENTS", "1", "WITHCREDITS", "1");
        assertEquals("BATCH_OPEN", one(q, "PSBatch").getAttribute("state"));
        assertEquals("91", one(q, "PSPayment").getAttribute("orderNumber"));
        assertEquals("91", one(q, "PSCredit").getAttribute("orderNumber"));
    }
}
