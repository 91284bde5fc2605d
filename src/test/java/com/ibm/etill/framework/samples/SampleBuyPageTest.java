/*
 * Runs SampleBuyPage next to PaymentServlet in one fixture and sets up merchant 501 with the Test
 * cassette and account 1. It then posts the buy form twice and checks the redirect target: a full
 * card number leads to the success page and "1234" to the failure page.
 */
package com.ibm.etill.framework.samples;

import static org.junit.Assert.assertEquals;

import com.ibm.etill.framework.payserverapi.ServerFixture;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;

import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.Test;

/**
 * The buy page's form posted to SampleBuyPage beside the PaymentServlet. The sample calls the
 * server on port 80; here its client (the package field "server") is pointed at the free port.
 */
public class SampleBuyPageTest
{
	private static String buy(ServerFixture f, String pan) throws Exception
	{
		// Redirects are not followed, so the 302 and its Location header can be read directly.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + f.port() + "/SampleBuyPage").openConnection();
		c.setInstanceFollowRedirects(false);
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		// %24 is the URL-encoded "$" of the cassette keywords; the expiry goes as separate month
		// and year fields.
		out.write(("MERCHANTNUMBER=501&%24ACCOUNTNUMBER=1&AMOUNT=1500&CURRENCY=840&%24PAN=" + pan
			+ "&%24BRAND=&EXPIRYMONTH=12&EXPIRYYEAR=2099&ORDERURL="
			+ "&%24SUCCESSURL=success.html&%24FAILUREURL=failure.html").getBytes("ISO8859_1"));
		out.close();
		assertEquals(302, c.getResponseCode());
		return c.getHeaderField("Location");
	}

	@Test(timeout = 120000)
	public void purchaseRedirectsToSuccessOrFailure() throws Exception
	{
		ServerFixture f = new ServerFixture();
		SampleBuyPage page = new SampleBuyPage();
		ServletHolder holder = new ServletHolder(page);
		// Init order 2 places the page's initialization after the PaymentServlet's order 1.
		holder.setInitOrder(2);
		f.context.addServlet(holder, "/SampleBuyPage");
		try {
			f.start();
			// Set after start(), once the port is known, replacing the page's client that targets
			// port 80.
			page.server = f.client();
			assertEquals(0, f.issue("CREATEMERCHANT", "MERCHANTNUMBER", "501").getPrimaryRC());
			assertEquals(0, f.issue("CREATEPAYSYSTEM", "MERCHANTNUMBER", "501", "CASSETTENAME", "Test").getPrimaryRC());
			assertEquals(0, f.issue("CREATEACCOUNT", "MERCHANTNUMBER", "501", "CASSETTENAME", "Test", "ACCOUNTNUMBER", "1").getPrimaryRC());
			// The page builds its redirect URLs from the local host's name, so the expected values
			// are built the same way.
			String host = "http://" + InetAddress.getLocalHost().getHostName();
			assertEquals(host + "/success.html", buy(f, "4111111111111111"));
			assertEquals(host + "/failure.html", buy(f, "1234"));
		} finally {
			f.stop();
		}
	}
}
