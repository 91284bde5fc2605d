/*
 * Stand-in for the message log API (com.ibm.commerce.ras.WASLog) of the host commerce server's
 * logging, which is not available. It hands the messages, already formatted by the caller, on to
 * java.util.logging under the same logger names ("payments.<component>"): errors at SEVERE,
 * warnings at WARNING, information at INFO.
 */
package com.ibm.commerce.ras;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WASLog {

  /** logger name -> Logger, kept so that the loggers and their settings stay alive */
  private static Hashtable loggers = new Hashtable();

  private WASLog() {
  }

  /**
   * Creates the logger of a component. The messages come formatted from the caller's own
   * bundle, so the bundle name is not bound to the logger.
   */
  public static void createLogger(String logger, String component, String bundleName) {
    loggers.put(logger, Logger.getLogger(logger));
  }

  public static void errorText(String logger, String cls, String method, String text) {
    log(Level.SEVERE, logger, cls, method, text);
  }

  public static void warnText(String logger, String cls, String method, String text) {
    log(Level.WARNING, logger, cls, method, text);
  }

  public static void infoText(String logger, String cls, String method, String text) {
    log(Level.INFO, logger, cls, method, text);
  }

  private static void log(Level level, String logger, String cls, String method, String text) {
    Logger.getLogger(logger).logp(level, orNull(cls), orNull(method), text);
  }

  /** An empty class or method name is left out, so the log shows the logger name instead. */
  static String orNull(String s) {
    return (s == null || s.length() == 0) ? null : s;
  }
}
