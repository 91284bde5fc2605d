package com.ibm.etill.framework.supervisor;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The lock that every command takes on its merchant, account and cassette. */
public class ReaderWriterMonitorTest
{
	private volatile boolean readerDone;

	@Test(timeout = 20000)
	public void aReaderWokenByAnEndingWriterKeepsTheNextWriterOut() throws Exception
	{
		final ReaderWriterMonitor monitor = new ReaderWriterMonitor("test");
		monitor.startwrite();
		Thread reader = new Thread() {
			public void run()
			{
				monitor.startread();
				readerDone = true;
				monitor.endread();
			}
		};
		reader.start();
		while (reader.getState() != Thread.State.WAITING)
			Thread.sleep(10);
		// the next writer comes before the woken reader can run again
		synchronized (monitor) {
			monitor.endwrite();
			monitor.startwrite();
		}
		assertTrue("a writer entered beside a reader", readerDone);
		monitor.endwrite();
		reader.join();
	}
}
