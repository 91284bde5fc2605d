/*
 * Drives payment commands on merchant 1 through a server shared by the class. The setup creates
 * accounts 1 and 2 on the Test pay system, the second with an approval expiration, and sets the
 * asynchronous approve delay to one second. Tests use their own order numbers and read order,
 * payment and credit states back from the first matching element of a query reply. Buyer-side
 * payment goes through wallet, which asks the cassette for its protocol port and posts a raw HTTP
 * request there.
 */
package com.ibm.etill.framework.payserverapi;

import static org.junit.Assert.assertEquals;

import com.ibm.etill.framework.archive.ETillArchive;
import com.ibm.etill.framework.clientapi.PaymentServerResponse;
import com.ibm.etill.framework.payapi.Payment;
import com.ibm.etill.framework.supervisor.PaymentServerThread;
import com.ibm.etill.framework.supervisor.Supervisor;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.sql.Connection;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The payment jobs through the running server and the stand-in Test cassette: orders, payments
 * and credits in their states as the query commands report them.
 */
public class PaymentJobsTest
{
	private static ServerFixture server;

	@BeforeClass
	public static void start() throws Exception
	{
		server = new ServerFixture("AsynchronousApproveDelayTimeInSeconds", "1").start();
		ok(server.issue("CREATEMERCHANT", "MERCHANTNUMBER", "1"));
		ok(server.issue("CREATEPAYSYSTEM", "MERCHANTNUMBER", "1", "CASSETTENAME", "Test"));
		ok(server.issue("CREATEACCOUNT", "MERCHANTNUMBER", "1", "CASSETTENAME", "Test", "ACCOUNTNUMBER", "1"));
		// Account 2 gets APPROVALEXPIRATION 1, the one day checked in the expiration test.
		ok(server.issue("CREATEACCOUNT", "MERCHANTNUMBER", "1", "CASSETTENAME", "Test", "ACCOUNTNUMBER", "2",
			"APPROVALEXPIRATION", "1"));
	}

	@AfterClass
	public static void stop() throws Exception
	{
		server.stop();
	}

	private static String rc(PaymentServerResponse r)
	{
		return r.getPrimaryRC() + "," + r.getSecondaryRC();
	}

	private static void ok(PaymentServerResponse r)
	{
		assertEquals(r.getXML(), "0,0", rc(r));
	}

	/** A payment command on merchant 1's order with the given further keyword pairs. */
	private static String run(String command, String order, String... pairs) throws Exception
	{
		// Merchant and order go ahead of the caller's pairs. With two pair strings the array holds
		// six entries, with the keywords at even indexes.
		String[] all = new String[pairs.length + 4];
		all[0] = "MERCHANTNUMBER"; all[1] = "1"; all[2] = "ORDERNUMBER"; all[3] = order;
		System.arraycopy(pairs, 0, all, 4, pairs.length);
		return rc(server.issue(command, all));
	}

	private static String accept(String order, String pan, String approveFlag) throws Exception
	{
		// Only the order, card number and APPROVEFLAG vary; the amount and payment 1's amount are
		// both 1000 in currency 840.
		return run("ACCEPTPAYMENT", order, "PAYMENTTYPE", "Test", "CURRENCY", "840", "AMOUNT", "1000",
			"APPROVEFLAG", approveFlag, "PAYMENTNUMBER", "1", "PAYMENTAMOUNT", "1000",
			"$PAN", pan, "$EXPIRY", "209912");
	}

	/** The named attribute of the first element of a query's reply, or null if none came. */
	private static String query(String command, String order, String tag, String attribute) throws Exception
	{
		NodeList list = server.issue(command, "MERCHANTNUMBER", "1", "ORDERNUMBER", order)
			.getDocument().getElementsByTagName(tag);
		// Returns null only when no element of that tag came back. For a missing attribute,
		// getAttribute gives an empty string, not null.
		return list.getLength() == 0 ? null : ((Element) list.item(0)).getAttribute(attribute);
	}

	/** A buyer's wallet POSTs the form body to the Test cassette's protocol port; returns the reply's body. */
	private static String wallet(String body) throws Exception
	{
		// The merchant message of a STATUS reply is "PORT=" followed by the port number, which is
		// parsed below.
		String port = server.issue("CASSETTECONTROL", "PAYMENTTYPE", "Test", "CASSETTECOMMAND", "STATUS")
			.getMerchantMessage();
		Socket s = new Socket("127.0.0.1", Integer.parseInt(port.substring("PORT=".length())));
		try {
			s.setSoTimeout(10000);
			OutputStream out = s.getOutputStream();
			out.write(("POST / HTTP/1.0\r\nContent-Type: application/x-www-form-urlencoded\r\nContent-Length: "
				+ body.length() + "\r\n\r\n" + body).getBytes("ISO8859_1"));
			out.flush();
			InputStream in = s.getInputStream();
			StringBuffer reply = new StringBuffer();
			// Read to end of stream; everything after the first blank line is returned as the
			// body.
			for (int c; (c = in.read()) != -1; )
				reply.append((char) c);
			return reply.substring(reply.indexOf("\r\n\r\n") + 4);
		} finally {
			s.close();
		}
	}

	@Test
	public void acceptPaymentAndReceivePaymentPaidByTheWallet() throws Exception
	{
		// a numbered keyword is checked as its base keyword, whose own name stays for later requests
		assertEquals("3,116", run("ACCEPTPAYMENT", "9", "AMOUNT.1", "1000"));
		// APPROVEFLAG 1 approves at once, so the payment is already approved when queried.
		assertEquals("0,0", accept("10", "4111111111111111", "1"));
		assertEquals("ORDER_ORDERED", query("QUERYORDERS", "10", "PSOrder", "state"));
		assertEquals("PAYMENT_APPROVED", query("QUERYPAYMENTS", "10", "PSPayment", "state"));
		// a number of no known brand is declined and leaves no order
		assertEquals("34,205", accept("11", "1234567890123456", "1"));
		assertEquals(null, query("QUERYORDERS", "11", "PSOrder", "state"));

		// With no card data, the order stays requested until the wallet posts to the cassette.
		assertEquals("0,0", run("RECEIVEPAYMENT", "20", "PAYMENTTYPE", "Test", "CURRENCY", "840",
			"AMOUNT", "500", "APPROVEFLAG", "1", "PAYMENTNUMBER", "1", "PAYMENTAMOUNT", "500"));
		assertEquals("ORDER_REQUESTED", query("QUERYORDERS", "20", "PSOrder", "state"));
		assertEquals("PRIMARYRC=2&SECONDARYRC=204",
			wallet("MERCHANTNUMBER=1&ORDERNUMBER=29&%24PAN=5500000000000004&%24EXPIRY=209912"));
		// For the existing order 20, the post, which also names a brand, succeeds; it moves the
		// order to ordered and approves its payment.
		assertEquals("PRIMARYRC=0&SECONDARYRC=0",
			wallet("MERCHANTNUMBER=1&ORDERNUMBER=20&%24PAN=5500000000000004&%24BRAND=MasterCard&%24EXPIRY=209912"));
		assertEquals("ORDER_ORDERED", query("QUERYORDERS", "20", "PSOrder", "state"));
		assertEquals("PAYMENT_APPROVED", query("QUERYPAYMENTS", "20", "PSPayment", "state"));
	}

	@Test
	public void transactionsAndTheirAmountRules() throws Exception
	{
		assertEquals("0,0", accept("30", "4111111111111111", "0"));
		assertEquals("2,204", run("APPROVE", "39", "PAYMENTNUMBER", "1", "AMOUNT", "1000"));
		// An approval above the payment amount of 1000 is refused with 7,117.
		assertEquals("7,117", run("APPROVE", "30", "PAYMENTNUMBER", "1", "AMOUNT", "1001"));
		assertEquals("0,0", run("APPROVE", "30", "PAYMENTNUMBER", "1", "AMOUNT", "1000"));
		// AMOUNT 600 leaves an approved amount of 600, not 1000 - 600 = 400, as the next query
		// shows.
		assertEquals("0,0", run("APPROVEREVERSAL", "30", "PAYMENTNUMBER", "1", "AMOUNT", "600"));
		assertEquals("600", query("QUERYPAYMENTS", "30", "PSPayment", "approveAmount"));
		// Deposits are bounded by the approved 600. A deposit of 601 is refused, and a currency
		// other than the order's 840 gives 9,119.
		assertEquals("7,117", run("DEPOSIT", "30", "PAYMENTNUMBER", "1", "AMOUNT", "601"));
		assertEquals("9,119", run("DEPOSIT", "30", "PAYMENTNUMBER", "1", "AMOUNT", "600", "CURRENCY", "978"));
		assertEquals("0,0", run("DEPOSIT", "30", "PAYMENTNUMBER", "1", "AMOUNT", "600"));
		assertEquals("PAYMENT_DEPOSITED", query("QUERYPAYMENTS", "30", "PSPayment", "state"));
		assertEquals("ORDER_REFUNDABLE", query("QUERYORDERS", "30", "PSOrder", "state"));
		// Refunds need an amount above zero and at most the 600 deposited; 200 is taken.
		assertEquals("7,117", run("REFUND", "30", "CREDITNUMBER", "1", "AMOUNT", "0"));
		assertEquals("7,117", run("REFUND", "30", "CREDITNUMBER", "1", "AMOUNT", "601"));
		assertEquals("0,0", run("REFUND", "30", "CREDITNUMBER", "1", "AMOUNT", "200"));
		assertEquals("CREDIT_REFUNDED", query("QUERYCREDITS", "30", "PSCredit", "state"));
		assertEquals("0,0", run("REFUNDREVERSAL", "30", "CREDITNUMBER", "1"));
		assertEquals("CREDIT_VOID", query("QUERYCREDITS", "30", "PSCredit", "state"));
		// A deposit reversal given an amount of 5 is refused. Without AMOUNT it puts the payment
		// back to approved and the order back to ordered.
		assertEquals("7,117", run("DEPOSITREVERSAL", "30", "PAYMENTNUMBER", "1", "AMOUNT", "5"));
		assertEquals("0,0", run("DEPOSITREVERSAL", "30", "PAYMENTNUMBER", "1"));
		assertEquals("PAYMENT_APPROVED", query("QUERYPAYMENTS", "30", "PSPayment", "state"));
		assertEquals("ORDER_ORDERED", query("QUERYORDERS", "30", "PSOrder", "state"));
	}

	@Test
	public void closeAndCancelOrders() throws Exception
	{
		assertEquals("0,0", accept("40", "4111111111111111", "1"));
		assertEquals("0,0", accept("41", "4111111111111111", "0"));
		assertEquals("2,204", run("CLOSEORDER", "49"));
		// an approved payment keeps the order from being canceled
		assertEquals("11,204", run("CANCELORDER", "40"));
		// The approved order 40 can be closed, and the unapproved order 41 can be canceled.
		assertEquals("0,0", run("CLOSEORDER", "40"));
		assertEquals("0,0", run("CANCELORDER", "41"));
		assertEquals("ORDER_CLOSED", query("QUERYORDERS", "40", "PSOrder", "state"));
		assertEquals("ORDER_CANCELED", query("QUERYORDERS", "41", "PSOrder", "state"));
		assertEquals("11,204", run("APPROVE", "41", "PAYMENTNUMBER", "1", "AMOUNT", "1000"));
	}

	/** Polls the order's first payment until it is in the state, for at most ten seconds. */
	private static String waitForPayment(String order, String state) throws Exception
	{
		String now = null;
		// Polls 100 ms apart. now starts as null, so the first query always runs. The last state
		// seen is returned, so the caller's assertEquals shows it on timeout.
		for (int i = 0; i < 100 && !state.equals(now); i++) {
			Thread.sleep(100);
			now = query("QUERYPAYMENTS", order, "PSPayment", "state");
		}
		return now;
	}

	@Test
	public void asynchronousApproveAndApprovalExpiration() throws Exception
	{
		assertEquals("0,0", accept("50", "4111111111111111", "2"));
		// the approve waits the configured second on the timer before the service thread runs it
		assertEquals(null, query("QUERYPAYMENTS", "50", "PSPayment", "state"));
		assertEquals("PAYMENT_APPROVED", waitForPayment("50", "PAYMENT_APPROVED"));

		// account 2 lets an approval expire after one day
		assertEquals("0,0", run("ACCEPTPAYMENT", "60", "PAYMENTTYPE", "Test", "CURRENCY", "840", "AMOUNT", "1000",
			"APPROVEFLAG", "1", "PAYMENTNUMBER", "1", "PAYMENTAMOUNT", "1000", "$ACCOUNTNUMBER", "2",
			"$PAN", "4111111111111111", "$EXPIRY", "209912"));
		// Both values are milliseconds; one day adds 24 × 3600 × 1000 = 86,400,000 to the approve
		// time.
		long approved = Long.parseLong(query("QUERYPAYMENTS", "60", "PSPayment", "approveTime"));
		assertEquals(approved + 24 * 3600 * 1000L,
			Long.parseLong(query("QUERYPAYMENTS", "60", "PSPayment", "approvalExpiry")));
		// the account's one day passes while the server is down
		try {
			// Read and rewritten in this JVM: the expiry is set one second in the past and stored
			// in its own archive transaction.
			Payment payment = Supervisor.retrieveOrder("1", "60").getPayment("1");
			payment.setAuthorizationExpiry(System.currentTimeMillis() - 1000);
			ETillArchive archive = new ETillArchive();
			Connection conn = archive.beginTransaction();
			payment.updateRecord(conn);
			archive.commitAndCloseTransaction(conn);
		} finally {
			PaymentServerThread.releaseResources();
		}
		ok(server.issue("STOP", "PASSWORD", ServerFixture.FRAMEWORK_PASSWORD));
		ok(server.issue("START", "PASSWORD", ServerFixture.FRAMEWORK_PASSWORD));
		// the expiration run at the cassette's start voids it
		assertEquals("PAYMENT_VOID", waitForPayment("60", "PAYMENT_VOID"));
	}
}
