/*
 * Checks the JDBC connect test page, added beside a running server, by posting its form over HTTP
 * and searching the returned HTML. One form, built from the fixture's DBURL setting, is posted
 * three times. With the framework password it must succeed and show a table row. With an empty
 * password it must name the missing field. With NotADriver as CLASS it must neither succeed nor
 * construct that class.
 */
package com.ibm.etill.framework.archive;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.etill.framework.payserverapi.ServerFixture;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.junit.Test;

/** The JDBC test form posted to the page beside the running server: the ETILLCONFIG row, or the error page. */
public class JdbcConnectTestServletTest
{
	private static String post(ServerFixture f, String body) throws Exception
	{
		// setDoOutput makes HttpURLConnection send a POST with the body written below. The reply
		// is read to end of stream and decoded as ISO8859_1, the same charset used to encode the
		// request.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + f.port() + "/JdbcConnectTestServlet").openConnection();
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(body.getBytes("ISO8859_1"));
		out.close();
		InputStream in = c.getInputStream();
		ByteArrayOutputStream page = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1; )
			page.write(buffer, 0, n);
		return page.toString("ISO8859_1");
	}

	/** A class that is no JDBC driver: the page must not make one. */
	public static class NotADriver
	{
		static boolean made;

		public NotADriver()
		{
			made = true;
		}
	}

	@Test(timeout = 120000)
	public void showsConfigurationRowOrMissingField() throws Exception
	{
		ServerFixture f = new ServerFixture();
		f.context.addServlet(JdbcConnectTestServlet.class, "/JdbcConnectTestServlet");
		try {
			f.start();
			String form = "CLASS=org.apache.derby.jdbc.EmbeddedDriver&DATABASE="
				+ URLEncoder.encode(f.settings.getProperty("DBURL"), "ISO8859_1") + "&USERID=PAYMAN";
			String page = post(f, form + "&PASSWORD=" + ServerFixture.FRAMEWORK_PASSWORD);
			assertTrue(page, page.indexOf("JDBC Connect Test Success Message") != -1);
			assertTrue(page, page.indexOf("ETILLHOSTNAME") != -1 && page.indexOf("<TD>") != -1);
			page = post(f, form + "&PASSWORD=");
			assertTrue(page, page.indexOf("PASSWORD parameter value has not been provided.") != -1);
			// Only the CLASS value is swapped. The nested class name contains a $, so it is
			// URL-encoded like the database URL.
			page = post(f, form.replaceFirst("CLASS=[^&]*", "CLASS=" + URLEncoder.encode(NotADriver.class.getName(), "ISO8859_1"))
				+ "&PASSWORD=" + ServerFixture.FRAMEWORK_PASSWORD);
			assertFalse(page, NotADriver.made || page.indexOf("JDBC Connect Test Success Message") != -1);
		} finally {
			f.stop();
		}
	}
}
