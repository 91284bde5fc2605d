/*
 * Checks InitPM, run as a separate program with its password lines on stdin, against a
 * PaymentServlet served by a fresh ServerFixture in each test; the framework starts out not
 * started. run() launches the program and collects its output, and initPM() adds the admin realm
 * credentials and the fixture's port. assertPrinted() reads the exit status and the CEPFW message
 * code from the combined text. tearDown stops whichever fixture the test created.
 */
package com.ibm.etill.framework.payserverapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

import com.ibm.etill.framework.ETill;
import com.ibm.etill.framework.clientapi.PaymentServerAuthorizationException;
import com.ibm.etill.framework.clientapi.PaymentServerResponse;
import com.ibm.etill.framework.log.Version;

/**
 * The operator's jobs: InitPM start and stop (run as the program, password on stdin) against the
 * servlet in embedded Jetty on a fresh database, and the servlet's answers around them.
 */
public class PaymentServletTest
{
	private ServerFixture server;

	@After
	public void tearDown() throws Exception
	{
		// server is still null when a test failed before creating its fixture.
		if (server != null)
			server.stop();
	}

	/** Runs InitPM with the given stdin; returns its exit status and what it printed. */
	private String run(String stdin, String... args) throws Exception
	{
		String[] cmd = new String[args.length + 4];
		cmd[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
		cmd[1] = "-cp";
		cmd[2] = System.getProperty("java.class.path");
		cmd[3] = "com.ibm.etill.framework.InitPM";
		System.arraycopy(args, 0, cmd, 4, args.length);
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		// stdin is written and closed before waiting, so InitPM reaches end of input after the
		// given lines; an empty string gives end of input at once.
		OutputStream in = p.getOutputStream();
		in.write(stdin.getBytes("UTF8"));
		in.close();
		// A process that runs out of time is killed so it does not outlive the test.
		if (!p.waitFor(120, TimeUnit.SECONDS))
		{
			p.destroyForcibly();
			fail("InitPM did not end");
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream s = p.getInputStream();
		for (int c; (c = s.read()) >= 0; )
			out.write(c);
		// The result has the form "0 CEPFW0702: ...": exit status, a space, then everything the
		// program printed.
		return p.exitValue() + " " + out.toString("UTF8");
	}

	private String initPM(String command, String stdin, String... extra) throws Exception
	{
		// admin/admin are the realm credentials ServerFixture.USER and PASSWORD from the copied
		// realm file.
		String[] args = { command, "-wasuid", "admin", "-waspw", "admin", "-pmhost", "127.0.0.1",
		                  "-pmport", String.valueOf(server.port()) };
		String[] all = new String[args.length + extra.length];
		System.arraycopy(args, 0, all, 0, args.length);
		System.arraycopy(extra, 0, all, args.length, extra.length);
		return run(stdin, all);
	}

	private static void assertPrinted(String code, String output)
	{
		// Only 0702 and 0703 are expected with exit status 0; every other code, such as 0818 for a
		// wrong password, is expected with status 1.
		assertTrue(output, output.startsWith(code.equals("0702") || code.equals("0703") ? "0 " : "1 "));
		assertTrue(output, output.contains("CEPFW" + code + ": "));
	}

	/** START, ABOUT, STOP, START again with a changed password; wrong passwords give 0818. */
	@Test
	public void startChangePasswordStop() throws Exception
	{
		server = new ServerFixture().serve();
		// Before any START, ABOUT answers primary 50 and secondary 600; after START it answers 0
		// with the product name.
		assertEquals(600, server.issue("ABOUT").getSecondaryRC());
		assertEquals(50, server.issue("ABOUT").getPrimaryRC());

		// The first START on an empty database sets the password.
		assertPrinted("0702", initPM("start", "secret\n"));
		PaymentServerResponse about = server.issue("ABOUT");
		assertEquals(0, about.getPrimaryRC());
		assertEquals(Version.getProductNameString(), about.getMerchantMessage());

		assertPrinted("0818", initPM("stop", "wrong\n"));
		assertPrinted("0703", initPM("stop", "secret\n"));
		assertPrinted("0818", initPM("start", "wrong\n"));
		// With -changepassword InitPM reads two lines, the current password and then the new one;
		// afterwards the old password is refused.
		assertPrinted("0702", initPM("start", "secret\nnew\n", "-changepassword"));
		assertPrinted("0818", initPM("stop", "secret\n"));
		assertPrinted("0703", initPM("stop", "new\n"));

		// After the host has shut the framework down, the database itself checks the password.
		ETill.shutdown();
		assertPrinted("0818", initPM("start", "secret\n"));
		assertPrinted("0702", initPM("start", "new\n"));
		// an empty stdin ends InitPM instead of asking again forever
		assertTrue(initPM("stop", "").startsWith("1 "));
	}

	/** A caller the realm does not know gets HTTP 401: InitPM shows 0620 and the client throws. */
	@Test
	public void callerWithoutCredentialsRefused() throws Exception
	{
		server = new ServerFixture().serve();
		// Called through run() without -wasuid and -waspw, so the request carries no realm
		// credentials.
		assertPrinted("0620", run("secret\n", "start", "-pmhost", "127.0.0.1", "-pmport",
		                             String.valueOf(server.port())));
		try
		{
			server.issueAs("admin", "wrong", "START", "PASSWORD", "secret");
			fail("START with a wrong realm password was accepted");
		}
		catch (PaymentServerAuthorizationException e)
		{
		}
		// The refused START left the framework stopped, so QUERYPAYMENTSERVER still answers
		// primary 50.
		assertEquals(50, server.issue("QUERYPAYMENTSERVER").getPrimaryRC());
	}
}
