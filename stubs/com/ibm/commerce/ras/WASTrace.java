/*
 * Stand-in for the trace API (com.ibm.commerce.ras.WASTrace) of the host commerce server's
 * logging, which is not available. It hands the trace records on to java.util.logging under the
 * same logger names ("payments.<component>"). Tracing is off unless that logger is set to FINE
 * or finer: events are logged at FINE, debug, entry and exit records at FINER.
 */
package com.ibm.commerce.ras;

import java.util.logging.Level;
import java.util.logging.Logger;

public class WASTrace {

  private WASTrace() {
  }

  public static boolean isTracing(String logger) {
    return Logger.getLogger(logger).isLoggable(Level.FINE);
  }

  public static void entry(String logger, String cls, String method) {
    trace(Level.FINER, logger, cls, method, "ENTRY", null);
  }

  public static void exit(String logger, String cls, String method) {
    trace(Level.FINER, logger, cls, method, "RETURN", null);
  }

  public static void debug(String logger, String cls, String method, String text) {
    trace(Level.FINER, logger, cls, method, text, null);
  }

  public static void debug(String logger, String cls, String method, String text, Object[] parms) {
    trace(Level.FINER, logger, cls, method, text, parms);
  }

  public static void event(String logger, String cls, String method, String text) {
    trace(Level.FINE, logger, cls, method, text, null);
  }

  public static void event(String logger, String cls, String method, String text, Object[] parms) {
    trace(Level.FINE, logger, cls, method, text, parms);
  }

  private static void trace(Level level, String logger, String cls, String method, String text,
      Object[] parms) {
    Logger log = Logger.getLogger(logger);
    if (!log.isLoggable(level)) {
      return;
    }
    StringBuffer sb = new StringBuffer(String.valueOf(text));
    for (int i = 0; parms != null && i < parms.length; i++) {
      sb.append(i == 0 ? ": " : ", ").append(parms[i]);
    }
    log.logp(level, WASLog.orNull(cls), WASLog.orNull(method), sb.toString());
  }
}
