/*
 * Runs TraceTest.main on its own thread with System.out captured and a counting handler on the
 * payments.MPFUI logger at FINEST. It then checks that the program finished, threw nothing,
 * printed its completion line and produced at least one log record. The finally undoes the
 * redirect and the logger changes, so later tests find the logger as before.
 */
package com.ibm.etill.framework.log;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;

/** The trace timing program log.TraceTest runs to its end with tracing on. */
public class TraceTestTest {

    @Test(timeout = 120000)
    public void traceTimingsFinish() throws Exception {
        final int[] records = new int[1];
        Handler counter = new Handler() {
            // publish runs on whichever thread logs, so the count is changed under a lock.
            public void publish(LogRecord r) { synchronized (records) { records[0]++; } }
            public void flush() { }
            public void close() { }
        };
        Logger logger = Logger.getLogger("payments.MPFUI");
        logger.setLevel(Level.FINEST);
        logger.addHandler(counter);
        PrintStream console = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        final Throwable[] failure = new Throwable[1];
        Thread program = new Thread() {
            public void run() {
                try {
                    TraceTest.main(new String[0]);
                } catch (Throwable t) {
                    failure[0] = t;
                }
            }
        };
        try {
            System.setOut(new PrintStream(out, true));
            program.start();
            // The join waits at most 60 s, inside the 120 s test timeout, so a hung program fails
            // the isAlive assertion with a message instead of hitting the timeout.
            program.join(60000);
        } finally {
            System.setOut(console);
            logger.removeHandler(counter);
            // A null level makes the logger inherit its parent's level again.
            logger.setLevel(null);
        }
        assertFalse("TraceTest did not finish", program.isAlive());
        assertNull(String.valueOf(failure[0]), failure[0]);
        assertTrue(out.toString().indexOf("Tests are complete") != -1);
        assertTrue("no trace records", records[0] > 0);
    }
}
