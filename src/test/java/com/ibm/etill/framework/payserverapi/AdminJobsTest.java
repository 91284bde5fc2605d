/*
 * Exercises administrative commands end to end against one server shared by every test of the
 * class. Each reply is compared as a "primary,secondary" return code string. The setup also writes
 * two realm users, ma and clerk, whose passwords runAs picks by name. Each test works on its own
 * merchant number (100, 200, 300) so their records stay apart. The helpers merchantWithAccount and
 * pay build the merchant, pay system, account and order that later commands act on.
 */
package com.ibm.etill.framework.payserverapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.etill.framework.log.Version;
import com.ibm.etill.framework.clientapi.PaymentServerResponse;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Configuration, users, event listeners and queries as a client issues them to the running server.
 */
public class AdminJobsTest
{
	private static ServerFixture server;

	@BeforeClass
	public static void startServer() throws Exception
	{
		server = new ServerFixture().start();
		PSDefaultRealm realm = new PSDefaultRealm();
		// The realm is initialised on the PSRealm path inside the fixture folder. The two users
		// added there are the ones runAs logs in as.
		realm.init(new java.io.File(server.folder, "PSRealm").getPath());
		realm.addUser("ma", "mapw");
		realm.addUser("clerk", "clerkpw");
	}

	@AfterClass
	public static void stopServer() throws Exception
	{
		server.stop();
	}

	/**
	 * Joins both return codes, e.g. primary 8 and secondary 604 give "8,604", so one assertEquals
	 * covers both.
	 */
	private static String rc(PaymentServerResponse r)
	{
		return r.getPrimaryRC() + "," + r.getSecondaryRC();
	}

	private static String run(String command, String... pairs) throws Exception
	{
		return rc(server.issue(command, pairs));
	}

	private static String runAs(String user, String command, String... pairs) throws Exception
	{
		// Any user other than ma gets clerk's password, so this helper works only for the two
		// users added in startServer.
		return rc(server.issueAs(user, user.equals("ma") ? "mapw" : "clerkpw", command, pairs));
	}

	private static String query(String command, String... pairs) throws Exception
	{
		// Fails the test, with the command as message, unless the query returned 0,0; only then is
		// the XML handed back.
		PaymentServerResponse r = server.issue(command, pairs);
		assertEquals(command, "0,0", rc(r));
		return r.getXML();
	}

	private static String pay(String merchant, String order) throws Exception
	{
		// Every call pays 500 in currency 840 with the Test payment type and the same card, so
		// only merchant and order vary.
		return run("ACCEPTPAYMENT", "MERCHANTNUMBER", merchant, "ORDERNUMBER", order, "AMOUNT", "500",
			"CURRENCY", "840", "AMOUNTEXP10", "-2", "PAYMENTTYPE", "Test",
			"$PAN", "4111111111111111", "$EXPIRY", "203012");
	}

	private static void merchantWithAccount(String merchant) throws Exception
	{
		// Each creation is asserted, so a test fails here rather than later when the merchant,
		// Test pay system or account 1 cannot be made.
		assertEquals("0,0", run("CREATEMERCHANT", "MERCHANTNUMBER", merchant, "MERCHANTTITLE", "Shop"));
		assertEquals("0,0", run("CREATEPAYSYSTEM", "MERCHANTNUMBER", merchant, "CASSETTENAME", "Test"));
		assertEquals("0,0", run("CREATEACCOUNT", "MERCHANTNUMBER", merchant, "CASSETTENAME", "Test",
			"ACCOUNTNUMBER", "1", "ACCOUNTTITLE", "Main"));
	}

	@Test
	public void configurationIsCreatedChangedQueriedAndDeleted() throws Exception
	{
		assertEquals("0,0", run("MODIFYPAYSERVER", "ETILLHOSTNAME", "127.0.0.1"));
		assertTrue(query("QUERYPAYMENTSERVER").contains("paymentServerHostname=\"127.0.0.1\""));

		merchantWithAccount("100");
		// Account 1 already exists from merchantWithAccount, so a second create is refused with
		// 8,604.
		assertEquals("8,604", run("CREATEACCOUNT", "MERCHANTNUMBER", "100", "CASSETTENAME", "Test", "ACCOUNTNUMBER", "1"));
		assertEquals("0,0", run("MODIFYMERCHANT", "MERCHANTNUMBER", "100", "MERCHANTTITLE", "Corner Shop"));
		assertEquals("0,0", run("MODIFYACCOUNT", "MERCHANTNUMBER", "100", "CASSETTENAME", "Test",
			"ACCOUNTNUMBER", "1", "ACCOUNTTITLE", "Savings"));
		assertEquals("0,0", run("MODIFYPAYSYSTEM", "MERCHANTNUMBER", "100", "CASSETTENAME", "Test", "ENABLED", "0"));
		assertTrue(query("QUERYMERCHANTS", "MERCHANTNUMBER", "100").contains("merchantName=\"Corner Shop\""));
		assertTrue(query("QUERYACCOUNTS", "MERCHANTNUMBER", "100").contains("merchantAccountName=\"Savings\""));
		String paySystem = query("QUERYPAYSYSTEMS", "MERCHANTNUMBER", "100");
		assertTrue(paySystem, paySystem.contains("merchantNumber=\"100\" active=\"0\" enabled=\"0\""));
		// Re-enabled before the cassette checks, because the payment made after the cassette is
		// re-enabled must succeed on this merchant.
		assertEquals("0,0", run("MODIFYPAYSYSTEM", "MERCHANTNUMBER", "100", "CASSETTENAME", "Test", "ENABLED", "1"));

		// a disabled cassette refuses payments until it is enabled again
		assertEquals("0,0", run("MODIFYCASSETTE", "CASSETTENAME", "Test", "ENABLED", "0"));
		assertTrue(query("QUERYCASSETTES").contains("active=\"0\" enabled=\"0\""));
		// Refused with 57,601 while the cassette is disabled. The same order 1 is accepted once
		// the cassette is enabled, so the refusal left nothing in the way.
		assertEquals("57,601", pay("100", "1"));
		assertEquals("0,0", run("MODIFYCASSETTE", "CASSETTENAME", "Test", "ENABLED", "1"));
		assertEquals("0,0", pay("100", "1"));

		assertEquals("0,0", run("DELETEACCOUNT", "MERCHANTNUMBER", "100", "CASSETTENAME", "Test", "ACCOUNTNUMBER", "1"));
		assertEquals("0,0", run("DELETEPAYSYSTEM", "MERCHANTNUMBER", "100", "CASSETTENAME", "Test"));
		assertEquals("0,0", run("DELETEMERCHANT", "MERCHANTNUMBER", "100"));
		assertFalse(query("QUERYMERCHANTS").contains("merchantNumber=\"100\""));
		assertEquals("2,602", run("MODIFYMERCHANT", "MERCHANTNUMBER", "100", "MERCHANTTITLE", "Gone"));
	}

	@Test
	public void usersRightsAndTheRoleCheck() throws Exception
	{
		merchantWithAccount("300");
		assertEquals("0,0", run("CREATEMERCHANT", "MERCHANTNUMBER", "301"));
		// ma receives role 1 on merchant 300 only, which is what lets ma grant on 300 but not on
		// 301 below.
		assertEquals("0,0", run("SETUSERACCESSRIGHTS", "USER", "ma", "ROLES", "1", "MERCHANTNUMBERS", "300"));
		// a merchant administrator grants a clerk on its own merchant, not on another one
		assertEquals("13,0", runAs("ma", "SETUSERACCESSRIGHTS", "USER", "clerk", "ROLES", "3", "MERCHANTNUMBERS", "301"));
		assertEquals("0,0", runAs("ma", "SETUSERACCESSRIGHTS", "USER", "clerk", "ROLES", "3", "MERCHANTNUMBERS", "300"));
		String users = query("QUERYUSERS");
		assertTrue(users, users.contains("userName=\"clerk\" configuration=\"0\" merchantNumber=\"300\" roleIDs=\"3\""));
		users = server.issueAs("ma", "mapw", "QUERYUSERS").getXML();
		// Queried as ma, the list holds clerk but leaves out admin.
		assertTrue(users, users.contains("userName=\"clerk\"") && !users.contains("userName=\"admin\""));
		// With ma and clerk holding rights on merchant 300, its deletion is refused with 11,625.
		assertEquals("11,625", run("DELETEMERCHANT", "MERCHANTNUMBER", "300"));

		// ma may change its own merchant but not 301. ma is also refused deleting its own
		// merchant, changing a cassette and deleting admin.
		assertEquals("0,0", runAs("ma", "MODIFYMERCHANT", "MERCHANTNUMBER", "300", "MERCHANTTITLE", "Mine"));
		assertEquals("13,0", runAs("ma", "MODIFYMERCHANT", "MERCHANTNUMBER", "301", "MERCHANTTITLE", "Theirs"));
		assertEquals("13,0", runAs("ma", "DELETEMERCHANT", "MERCHANTNUMBER", "300"));
		assertEquals("13,0", runAs("ma", "MODIFYCASSETTE", "CASSETTENAME", "Test", "ENABLED", "1"));
		assertEquals("13,0", runAs("ma", "DELETE_USER", "USER", "admin"));
		assertEquals("0,0", runAs("clerk", "QUERYMERCHANTS", "MERCHANTNUMBER", "300"));
		// The order is made by the default user, so clerk's CANCELORDER has an existing order to
		// be refused on.
		assertEquals("0,0", pay("300", "1"));
		assertEquals("13,0", runAs("clerk", "CANCELORDER", "MERCHANTNUMBER", "300", "ORDERNUMBER", "1"));
		assertEquals("13,0", runAs("clerk", "CREATEMERCHANT", "MERCHANTNUMBER", "302"));
		assertEquals("13,0", runAs("clerk", "MODIFYSYSPLEX"));
		// ABOUT answers 0,1 for clerk, the same code it gives the default user in
		// aboutAndSysplexAsTheBasePlatformAnswers.
		assertEquals("0,1", runAs("clerk", "ABOUT"));

		// a disabled user is refused what it could do before; a deleted one has no rights left
		assertEquals("0,0", runAs("ma", "MODIFYUSERSTATUS", "USER", "clerk", "ENABLED", "0"));
		assertTrue(query("QUERYUSERS", "MERCHANTNUMBER", "300").contains("userName=\"clerk\""));
		assertEquals("13,0", runAs("clerk", "ABOUT"));
		assertEquals("0,0", run("DELETE_USER", "USER", "clerk"));
		// Checked directly through AccessControl in this JVM rather than through a command.
		assertNull(AccessControl.getUserInfo("clerk"));
		assertEquals("13,0", runAs("clerk", "ABOUT"));
	}

	@Test
	public void aboutAndSysplexAsTheBasePlatformAnswers() throws Exception
	{
		PaymentServerResponse about = server.issue("ABOUT");
		assertEquals("0,1", rc(about));
		assertEquals(Version.getProductNameString(), about.getMerchantMessage());
		// the base platform has no sysplex: no return code, which the servlet answers as a framework error
		assertEquals("3,0", run("MODIFYSYSPLEX"));
	}

	@Test
	public void listenersAreRegisteredAndReceiveEvents() throws Exception
	{
		// Filled by the handler thread and drained with timed polls, so a missing event fails
		// after a bounded wait instead of hanging.
		final LinkedBlockingQueue posts = new LinkedBlockingQueue();
		// Port 0 lets the system pick a free port, read back later through getAddress().
		HttpServer listener = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		listener.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException
			{
				InputStream in = exchange.getRequestBody();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				for (int c; (c = in.read()) != -1; )
					body.write(c);
				// Each request becomes one line of method, URI, Content-type header and body. The
				// assertions below match that line with startsWith and contains.
				posts.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
					+ exchange.getRequestHeaders().getFirst("Content-type") + " " + body);
				exchange.sendResponseHeaders(200, -1);
				exchange.close();
			}
		});
		listener.start();
		try {
			String url = "http://127.0.0.1:" + listener.getAddress().getPort();
			merchantWithAccount("200");
			assertEquals("0,0", run("CREATEMEREVENTLISTENER", "MERCHANTNUMBER", "200", "EVENTTYPE", "1", "LISTENERURL", url + "/merchant"));
			// Registering the same merchant, event type and URL twice is refused with 8,621.
			assertEquals("8,621", run("CREATEMEREVENTLISTENER", "MERCHANTNUMBER", "200", "EVENTTYPE", "1", "LISTENERURL", url + "/merchant"));
			// a URL with a bad escape, as given or once the framework has decoded it, is malformed
			assertEquals("6,622", run("CREATEMEREVENTLISTENER", "MERCHANTNUMBER", "200", "EVENTTYPE", "1", "LISTENERURL", url + "/%zz"));
			assertEquals("6,622", run("CREATEMEREVENTLISTENER", "MERCHANTNUMBER", "200", "EVENTTYPE", "1", "LISTENERURL", url + "/%25zz"));
			assertEquals("6,622", run("QUERYEVENTLISTENERS", "LISTENERURL", url + "/%zz"));
			// A system-wide listener for event type 3 on /snm; it is the one that hears STOP and
			// START below.
			assertEquals("0,0", run("CREATESNMEVENTLISTENER", "EVENTTYPE", "3", "LISTENERURL", url + "/snm"));
			String listeners = query("QUERYEVENTLISTENERS");
			assertTrue(listeners, listeners.contains("listenerURL=\"" + url + "/merchant\""));
			assertTrue(listeners, listeners.contains("listenerURL=\"" + url + "/snm\""));

			assertEquals("0,0", pay("200", "1"));
			String post = (String) posts.poll(20, TimeUnit.SECONDS);
			assertNotNull("no event posted", post);
			// The post goes to /merchant as a form with event type 1 first. Its order fields are
			// checked separately because TIMEGENERATED varies.
			assertTrue(post, post.startsWith("POST /merchant application/x-www-form-urlencoded EVENTTYPE=1&TIMEGENERATED="));
			assertTrue(post, post.contains("&OBJECT=ORDER&MERCHANTNUMBER=200&ORDERNUMBER=1&"));

			// While its listener is registered, deleting merchant 200 is refused with 11,621; the
			// same holds below once the listener is disabled.
			assertEquals("11,621", run("DELETEMERCHANT", "MERCHANTNUMBER", "200"));

			// disabled, the merchant listener hears nothing more; deleted, it is gone
			assertEquals("0,0", run("MODIFYMEREVENTLISTENER", "MERCHANTNUMBER", "200", "EVENTTYPE", "1", "LISTENERURL", url + "/merchant", "ENABLED", "0"));
			// Cleared so leftover posts from the first payment cannot spoil the check that nothing
			// arrives for order 2.
			posts.clear();
			assertEquals("0,0", pay("200", "2"));
			assertNull(posts.poll(2, TimeUnit.SECONDS));
			assertEquals("11,621", run("DELETEMERCHANT", "MERCHANTNUMBER", "200"));
			assertEquals("0,0", run("DELETEMEREVENTLISTENER", "MERCHANTNUMBER", "200", "EVENTTYPE", "1", "LISTENERURL", url + "/merchant"));
			assertFalse(query("QUERYEVENTLISTENERS").contains(url + "/merchant"));

			// the system listener hears the framework stop and start
			assertEquals("0,0", run("STOP", "PASSWORD", ServerFixture.FRAMEWORK_PASSWORD));
			// A null poll makes the cast and contains throw, which fails the test as well.
			assertTrue(((String) posts.poll(20, TimeUnit.SECONDS)).contains("COMPONENTNAME=FRAMEWORK&STATUS=0"));
			assertEquals(0, server.issue("START", "PASSWORD", ServerFixture.FRAMEWORK_PASSWORD).getPrimaryRC());
			assertTrue(((String) posts.poll(20, TimeUnit.SECONDS)).contains("COMPONENTNAME=FRAMEWORK&STATUS=1"));
			assertEquals("0,0", run("MODIFYSNMEVENTLISTENER", "EVENTTYPE", "3", "LISTENERURL", url + "/snm", "ENABLED", "0"));
			assertEquals("0,0", run("DELETESNMEVENTLISTENER", "EVENTTYPE", "3", "LISTENERURL", url + "/snm"));
			assertFalse(query("QUERYEVENTLISTENERS").contains(url));
		} finally {
			// Stopped with no delay in finally, so the listener's port is released even when an
			// assertion fails.
			listener.stop(0);
		}
	}
}
