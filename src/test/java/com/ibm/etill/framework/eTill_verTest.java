/*
 * Captures System.out while eTill_ver.main runs and expects exactly the product name from Version
 * plus the platform line separator. The finally restores the console even when main throws.
 */
package com.ibm.etill.framework;

import static org.junit.Assert.assertEquals;

import com.ibm.etill.framework.log.Version;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** eTill_ver prints the product name on one line. */
public class eTill_verTest
{
	@Test
	public void printsProductName() throws Exception
	{
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			eTill_ver.main(new String[0]);
		} finally {
			System.setOut(console);
		}
		assertEquals(Version.getProductNameString() + System.getProperty("line.separator"), out.toString());
	}
}
