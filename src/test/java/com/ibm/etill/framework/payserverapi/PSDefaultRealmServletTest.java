/*
 * Starts a fixture with the framework started, then runs PSDefaultRealm as a separate program to
 * add user clerk to the fixture's copy of the realm file. The running servlet then accepts clerk's
 * login, but CREATEMERCHANT answers primary code 13 until admin grants ROLES 0 with
 * SETUSERACCESSRIGHTS, after which it answers 0.
 */
package com.ibm.etill.framework.payserverapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** A user added to the servlet's realm file with the PSDefaultRealm program, given rights by admin. */
public class PSDefaultRealmServletTest
{
	@Test(timeout = 120000)
	public void addedUserIssuesCommands() throws Exception
	{
		ServerFixture f = new ServerFixture();
		try {
			f.start();
			Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-cp", System.getProperty("java.class.path"), PSDefaultRealm.class.getName(),
				new File(f.folder, "PSRealm").getPath(), "add", "clerk", "pw").inheritIO().start();
			// The child JVM uses the test's own class path; waitFor is checked first so exitValue
			// is only read from a process that has ended.
			assertTrue(p.waitFor(60, TimeUnit.SECONDS) && p.exitValue() == 0);
			assertEquals(13, f.issueAs("clerk", "pw", "CREATEMERCHANT", "MERCHANTNUMBER", "601").getPrimaryRC());
			assertEquals(0, f.issue("SETUSERACCESSRIGHTS", "USER", "clerk", "ROLES", "0").getPrimaryRC());
			assertEquals(0, f.issueAs("clerk", "pw", "CREATEMERCHANT", "MERCHANTNUMBER", "601").getPrimaryRC());
		} finally {
			f.stop();
		}
	}
}
