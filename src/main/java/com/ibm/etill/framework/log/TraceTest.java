/*
 * Measures how long the Trace logging calls take by repeating each one a fixed number of times and
 * printing the elapsed time. The constructor does all the work, in order: it resolves the local
 * host address into the static dummyAddress, applies the trace settings for the component,
 * optionally times System.currentTimeMillis() as a baseline, runs doTests once, and optionally
 * runs doTests again on several threads at the same time. Each test method follows one pattern:
 * print a start line, loop nNumIterations times calling a single Trace method only when
 * Trace.isAnyoneTracing() is true, then print the elapsed milliseconds.
 */
package com.ibm.etill.framework.log;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * This is a tests Trace class
 * 
 * @see
 * com.ibm.etill.framework.log.Trace
 */
public class TraceTest {

    private static final String COPYRIGHT =
    	" Licensed Materials - Property of IBM " +
    	"(c) Copyright IBM Corporation 1997, 2001.  All Rights Reserved. " +
		"  US Government Users Restricted Rights - " + 
		"Use, duplication or  disclosure restricted by GSA ADP Schedule " +
		"Contract with IBM Corp.";

	/**
	 * Loop count for every timed test; with 100 passes an elapsed time of 5 ms means about 0.05 ms
	 * per call.
	 */
	private static final int nNumIterations = 100;
	/**
	 * Thread count for the multithreaded phase; each thread runs all of doTests, so each trace
	 * method is then called 10 * 100 = 1000 more times.
	 */
	private static final int nNumThreads = 10;
	private static final boolean bYieldInLoops = false;
	
    /**
     * Instance flags, fixed at field initialization, that choose which optional phases the
     * constructor runs; as set, the currentTimeMillis baseline runs and the multithreaded phase is
     * skipped.
     */
    private boolean bTestCurrentTimeMillis = true;
	private boolean bTestWithMultipleThreads = false;
	
	private static final String strJunkCompID = "JUNKID";
	/**
	 * Component ID given to Trace.setTraceSettings and passed as the first argument of every trace
	 * call.
	 */
	private static final String strComponentID = "MPFUI";	

	/**
	 * Static so the static test methods can read it; the constructor fills it in, and if the local
	 * host cannot be resolved it stays null and the TCP tests pass null.
	 */
	private static InetAddress dummyAddress = null;
	/**
	 * Used as the value in both port positions of the TCP connection trace calls.
	 */
	private static final int dummyPort = 69;
    /**
     * Prefix for the debug test message; iteration 42 yields "Debug Trace Test -- Iteration #42".
     */
    private static final String strDebugMsg = "Debug Trace Test -- Iteration #";
	private static final String FRAMEWORK_PROPERTIES = "IBMPaymentServer";

	/**
 	* Runs the trace tests.
 	*/
	public static void main (String argv[]) {
		// Constructing the object runs every test; the instance itself is not kept.
		new TraceTest();
	}

	/**
 	* Constructor
 	*/
	public TraceTest() {

		try {
			// Resolved before any test runs, because the TCP connection tests read dummyAddress.
			dummyAddress = InetAddress.getLocalHost();
		}
		catch (UnknownHostException e) {
		}

		// Set once, before any timing loop and before any extra thread starts, so every loop runs
		// under the same trace settings.
		Trace.setTraceSettings(strComponentID);

		// Optional baseline, since every test measures itself with currentTimeMillis and its cost
		// is part of each reported time.
		if (bTestCurrentTimeMillis)
			testCurrentTimeMillis();

		doTests();

		// Repeats the whole suite concurrently so that trace calls from several threads overlap.
		if (bTestWithMultipleThreads) {
			// Now, test with multiple threads.
			System.out.println("\n\n\n*** Multithreaded tests... ***\n\n\n");

			Thread[] threads = new Thread[nNumThreads];
			// All threads are started before any is joined; joining inside this loop would run
			// them one after another.
			for (int x = 0; x < nNumThreads; x++) {
				threads[x] = new Thread( new ThreadedTests() );
				threads[x].start();
			}
			// Waits for each thread in turn; an interrupted join is ignored and the loop goes on
			// to the next thread.
			for (int x = 0; x < nNumThreads; x++) {
				try {
					threads[x].join();
				}
				catch (InterruptedException e) {
				}
			}
		}
	}

	/**
	 * Inner class whose run() calls only the static doTests, so each thread times and prints its
	 * own results and their output lines may interleave.
	 */
	private class ThreadedTests implements Runnable {
		// Constructor
		ThreadedTests() {}

		// Used for creating a thread to run nNumIterations test iterations.
		public void run() {
			doTests();
		}
	}

	/**
	 * Runs every trace test in a fixed order and reports the total time, which includes the
	 * console output of the individual tests.
	 */
	public static void doTests() {

		long lTimeStart = System.currentTimeMillis();

		testTraceTcpConnectionEstablished();
		testTraceTcpConnectionDropped();
		testTraceTcpRead();
		testTraceTcpWrite();
		testTraceFunctionEntry();
		testTraceFunctionExit();
		testTraceApiCommand();
		testTraceDatabaseRead();
		testTraceDatabaseWrite();
		testTraceDatabaseCommit();
		testTraceDebug();
		testTraceRealm();
		testTracePerformance();
		testTraceObjectState();
		testTraceErrorOccurred();
		testTraceStartWorkItem();
		testTraceSystemInfo();
		testTraceCassetteMessage1();
		testTraceCassetteMessage2();
		testTraceCassetteMessage3();
		testTraceCassetteMessage4();

		long lTimeElapsed = System.currentTimeMillis() - lTimeStart;
		System.out.println("\nTests are complete -- total elapsed time = " + 
			lTimeElapsed + " ms.\n");
	}

	/**
	 * Times nNumIterations back-to-back currentTimeMillis calls to show the cost and granularity
	 * of the clock used by every other test.
	 */
	public static void testCurrentTimeMillis() {

		System.out.println("Testing System.currentTimeMillis()...  Iterations = " + 
			nNumIterations + "...");
		long lTimeStart = System.currentTimeMillis();
		for (int x = 0; x < nNumIterations; x++) {
			System.currentTimeMillis();
		}
		long lTimeElapsed = System.currentTimeMillis() - lTimeStart;
		// Both operands are cast to double because long division would truncate: 2 ms over 100
		// calls gives 0 as a long but 0.02 as a double.
		double dTimePerCall = ((double) lTimeElapsed) / ((double) nNumIterations);
		System.out.println("     Elapsed time:   " + lTimeElapsed + " ms.");
		System.out.println("     Time per call:  " + dTimePerCall  + " ms.");
	}

	
	/**
	 * The same address and port are passed for both ends of the connection, and the iteration
	 * number is passed as the last argument.
	 */
	public static void testTraceTcpConnectionEstablished() {
		System.out.println("*** Testing traceTcpConnectionEstablished()...  ");
		long lTimeStart = System.currentTimeMillis();
		for (int x = 0; x < nNumIterations; x++) {
  			// When no one is tracing, the loop measures only this check, so the elapsed time shows
  			// the cost of the guard rather than the trace call.
  			if (Trace.isAnyoneTracing())
				Trace.traceTcpConnectionEstablished
				(strComponentID, dummyAddress, dummyPort, dummyAddress, dummyPort, x);
		}
		// Measured after the loop, so the printed time covers all nNumIterations guarded calls.
		long lTimeElapsed = System.currentTimeMillis() - lTimeStart;
		System.out.println("*** Completed traceTcpConnectionEstablished()...  Elapsed time:  " + 
			lTimeElapsed + " ms.");
	}

	/**
	 * Same arguments as the established-connection test, so the two times can be compared
	 * directly.
	 */
	public static void testTraceTcpConnectionDropped() {
		System.out.println("*** Testing traceTcpConnectionDropped()...      ");
		long lTimeStart = System.currentTimeMillis();
		for (int x = 0; x < nNumIterations; x++) {
			if (Trace.isAnyoneTracing())
				Trace.traceTcpConnectionDropped(strComponentID, dummyAddress, dummyPort, 
					dummyAddress, dummyPort, x);
		}
		long lTimeElapsed = System.currentTimeMillis() - lTimeStart;
		System.out.println("*** Completed traceTcpConnectionDropped()...  Elapsed time:  " + 
			lTimeElapsed + " ms.");
	}

	public static void testTraceTcpRead() {
		System.out.println("*** Testing traceTcpRead()...  ");
		long lTimeStart = System.currentTimeMillis();
		for (int x = 0; x < nNumIterations; x++) {
			// The length argument 9 matches the 9 characters of "READ DATA".
			if (Trace.isAnyoneTracing())
				Trace.traceTcpRead(strComponentID, x, 
					9, "READ DATA");
		}
		long lTimeElapsed = System.currentTimeMillis() - lTimeStart;
		System.out.println("*** Completed traceTcpRead()...  Elapsed time:  " + lTimeElapsed + " ms.");
	}

	public static void testTraceTcpWrite() {
		System.out.println("*** Testing traceTcpWrite()...                  ");
		long lTimeStart = System.currentTimeMillis();
		for (int x = 0; x < nNumIterations; x++) {
			// The length argument 10 matches the 10 characters of "WRITE DATA".
			if (Trace.isAnyoneTracing())
				Trace.traceTcpWrite(strComponentID, x, 
					10, "WRITE DATA");
		}
		long lTimeElapsed = System.currentTimeMillis() - lTimeStart;
		System.out.println("*** Completed traceTcpWrite()...  Elapsed time:  " + 
			lTimeElapsed + " ms.");
	}

	public static void testTraceFunctionEntry() {
		System.out.println("*** Testing traceFunctionEntry()...             ");
		long lTimeStart = System.currentTimeMillis();
		for (int x = 0; x < nNumIterations; x++) {
			// The function name is a fixed string, so each iteration traces identical text and no
			// string building is timed.
			if (Trace.isAnyoneTracing())
				Trace.traceFunctionEntry(strComponentID, "TraceTest.testTraceFunctionEntry()");
		}
		long lTimeElapsed = System.currentTimeMillis() - lTimeStart;
		System.out.println("*** Completed traceFunctionEntry()...  Elapsed time:  " + 
			lTimeElapsed + " ms.");
	}

	public static void testTraceFunctionExit() {
		System.out.println("*** Testing traceFunctionExit()...              ");
		long lTimeStart = System.currentTimeMillis();
		for (int x = 0; x < nNumIterations; x++) {
			if (Trace.isAnyoneTracing())
				Trace.traceFunctionExit(strComponentID, "TraceTest.testTraceFunctionExit()");
		}
		long lTimeElapsed = System.currentTimeMillis() - lTimeStart;
		System.out.println("*** Completed traceFunctionExit()...  Elapsed time:  " + 
			lTimeElapsed + " ms.");
	}

	public static void testTraceApiCommand() {
		System.out.println("*** Testing traceApiCommand()...                ");
		long lTimeStart = System.currentTimeMillis();
		// The parameter string is built inside the guard, so its cost is timed only while tracing
		// is on; for x = 3 it reads "param1, 3, 100, param4".
		for (int x = 0; x < nNumIterations; x++) {
			if (Trace.isAnyoneTracing())
				Trace.traceApiCommand(strComponentID, "testTraceApiCommand", 
					"param1, " + x + ", " + nNumIterations + ", param4");
		}
		long lTimeElapsed = System.currentTimeMillis() - lTimeStart;
		System.out.println("*** Completed traceApiCommand()...  Elapsed time:  " + 
			lTimeElapsed + " ms.");
	}
	
	public static void testTraceDatabaseRead() {
		System.out.println("*** Testing traceDatabaseRead()...              ");
		long lTimeStart = System.currentTimeMillis();
		for (int x = 0; x < nNumIterations; x++) {
			// The same fixed query text is traced on every pass.
			if (Trace.isAnyoneTracing())
				Trace.traceDatabaseRead(strComponentID, "name like ('ps1.2%')");
		}
		long lTimeElapsed = System.currentTimeMillis() - lTimeStart;
		System.out.println("*** Completed traceDatabaseRead()...  Elapsed time:  " + 
			lTimeElapsed + " ms.");
	}
	
	public static void testTraceDatabaseWrite() {
		System.out.println("*** Testing traceDatabaseWrite()...             ");
		long lTimeStart = System.currentTimeMillis();
		for (int x = 0; x < nNumIterations; x++) {
			if (Trace.isAnyoneTracing())
				Trace.traceDatabaseWrite(strComponentID, "name like ('ps1.2%')");
		}
		long lTimeElapsed = System.currentTimeMillis() - lTimeStart;
		System.out.println("*** Completed traceDatabaseWrite()...  Elapsed time:  " + 
			lTimeElapsed + " ms.");
	}

	public static void testTraceDatabaseCommit() {
		System.out.println("*** Testing traceDatabaseCommit()...            ");
		long lTimeStart = System.currentTimeMillis();
		for (int x = 0; x < nNumIterations; x++) {
			// Takes only the component ID, so it shows the cost of the bare trace call.
			if (Trace.isAnyoneTracing())
				Trace.traceDatabaseCommit(strComponentID);
		}
		long lTimeElapsed = System.currentTimeMillis() - lTimeStart;
		System.out.println("*** Completed traceDatabaseCommit()...  Elapsed time:  " + 
			lTimeElapsed + " ms.");
	}
	
	public static void testTraceDebug() {
		System.out.println("*** Testing traceDebug()...                     ");
		long lTimeStart = System.currentTimeMillis();
		for (int x = 0; x < nNumIterations; x++) {
			// The message is concatenated per iteration inside the guard, so string building is
			// part of the measured time only when tracing is active.
			if (Trace.isAnyoneTracing())
				Trace.traceDebug(strComponentID, strDebugMsg + x);
		}
		long lTimeElapsed = System.currentTimeMillis() - lTimeStart;
		System.out.println("*** Completed traceDebug()...  Elapsed time:  " + 
			lTimeElapsed + " ms.");
	}
	
	public static void testTraceRealm() {
		System.out.println("*** Testing traceRealm()...                     ");
		long lTimeStart = System.currentTimeMillis();
		for (int x = 0; x < nNumIterations; x++) {
			if (Trace.isAnyoneTracing())
				Trace.traceRealm(strComponentID, "testing realm #" + x);
		}
		long lTimeElapsed = System.currentTimeMillis() - lTimeStart;
		System.out.println("*** Completed traceRealm()...  Elapsed time:  " + 
			lTimeElapsed + " ms.");
	}

	public static void testTracePerformance() {
		System.out.println("*** Testing tracePerformance()...                     ");
		long lTimeStart = System.currentTimeMillis();
		for (int x = 0; x < nNumIterations; x++) {
			if (Trace.isAnyoneTracing())
				Trace.tracePerformance(strComponentID, "testing performance #" + x);
		}
		long lTimeElapsed = System.currentTimeMillis() - lTimeStart;
		System.out.println("*** Completed tracePerformance()...  Elapsed time:  " + 
			lTimeElapsed + " ms.");
	}
	

	public static void testTraceObjectState() {
		System.out.println("*** Testing traceObjectState()...               ");
		long lTimeStart = System.currentTimeMillis();
		for (int x = 0; x < nNumIterations; x++) {
			// The iteration number is passed in both numeric positions, with a constant state
			// string.
			if (Trace.isAnyoneTracing())
				Trace.traceObjectState(strComponentID, x, x, "DEAD");
		}
		long lTimeElapsed = System.currentTimeMillis() - lTimeStart;
		System.out.println("*** Completed traceObjectState()...  Elapsed time:  " + 
			lTimeElapsed + " ms.");
	}

	public static void testTraceErrorOccurred() {
		System.out.println("*** Testing traceErrorOccurred()...             ");
		long lTimeStart = System.currentTimeMillis();
		for (int x = 0; x < nNumIterations; x++) {
			// "" + x turns the int into its decimal string, so iteration 7 traces "7".
			if (Trace.isAnyoneTracing())
				Trace.traceErrorOccurred(strComponentID, "" + x);
		}
		long lTimeElapsed = System.currentTimeMillis() - lTimeStart;
		System.out.println("*** Completed traceErrorOccurred()...  Elapsed time:  " + 
			lTimeElapsed + " ms.");
	}

	public static void testTraceStartWorkItem() {
		System.out.println("*** Testing traceStartWorkItem()...             ");
		long lTimeStart = System.currentTimeMillis();
		for (int x = 0; x < nNumIterations; x++) {
			if (Trace.isAnyoneTracing())
				Trace.traceStartWorkItem(strComponentID, "" + x);
		}
		long lTimeElapsed = System.currentTimeMillis() - lTimeStart;
		System.out.println("*** Completed traceStartWorkItem()...  Elapsed time:  " + 
			lTimeElapsed + " ms.");
	}

	public static void testTraceSystemInfo() {
		System.out.println("*** Testing traceSystemInfo()...             ");
		long lTimeStart = System.currentTimeMillis();
		for (int x = 0; x < nNumIterations; x++) {
			if (Trace.isAnyoneTracing())
				Trace.traceSystemInfo(strComponentID, "" + x);
		}
		long lTimeElapsed = System.currentTimeMillis() - lTimeStart;
		System.out.println("*** Completed traceSystemInfo()...  Elapsed time:  " + 
			lTimeElapsed + " ms.");
	}

	public static void testTraceCassetteMessage1() {
		System.out.println("*** Testing traceCassetteMessage1()...             ");
		long lTimeStart = System.currentTimeMillis();
		for (int x = 0; x < nNumIterations; x++) {
			if (Trace.isAnyoneTracing())
				Trace.traceCassetteMessage1(strComponentID, "CassetteMessage1 #" + x);
		}
		long lTimeElapsed = System.currentTimeMillis() - lTimeStart;
		System.out.println("*** Completed traceCassetteMessage1()...  Elapsed time:  " + 
			lTimeElapsed + " ms.");
	}

	public static void testTraceCassetteMessage2() {
		System.out.println("*** Testing traceCassetteMessage2()...             ");
		long lTimeStart = System.currentTimeMillis();
		for (int x = 0; x < nNumIterations; x++) {
			if (Trace.isAnyoneTracing())
				Trace.traceCassetteMessage2(strComponentID, "CassetteMessage2 #" + x);
		}
		long lTimeElapsed = System.currentTimeMillis() - lTimeStart;
		System.out.println("*** Completed traceCassetteMessage2()...  Elapsed time:  " + 
			lTimeElapsed + " ms.");
	}

	public static void testTraceCassetteMessage3() {
		System.out.println("*** Testing traceCassetteMessage3()...             ");
		long lTimeStart = System.currentTimeMillis();
		for (int x = 0; x < nNumIterations; x++) {
			if (Trace.isAnyoneTracing())
				Trace.traceCassetteMessage3(strComponentID, "CassetteMessage3 #" + x);
		}
		long lTimeElapsed = System.currentTimeMillis() - lTimeStart;
		System.out.println("*** Completed traceCassetteMessage3()...  Elapsed time:  " + 
			lTimeElapsed + " ms.");
	}

	public static void testTraceCassetteMessage4() {
		System.out.println("*** Testing traceCassetteMessage4()...             ");
		long lTimeStart = System.currentTimeMillis();
		// The last test run by doTests; its completion line is printed just before the total
		// elapsed time.
		for (int x = 0; x < nNumIterations; x++) {
			if (Trace.isAnyoneTracing())
				Trace.traceCassetteMessage4(strComponentID, "CassetteMessage4 #" + x);
		}
		long lTimeElapsed = System.currentTimeMillis() - lTimeStart;
		System.out.println("*** Completed traceCassetteMessage4()...  Elapsed time:  " + 
			lTimeElapsed + " ms.");
	}

}
