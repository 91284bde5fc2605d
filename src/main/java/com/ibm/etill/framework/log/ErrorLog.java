package com.ibm.etill.framework.log;

import com.ibm.commerce.ras.WASLog;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Error logging facility for payment components. Messages are looked up in a
 * resource bundle named after the cassette and written through
 * <code>WASLog</code> to a logger named <code>"payments." + cassette</code>
 * (or <code>"payments.MPF"</code> for the PMFramework).
 */
public class ErrorLog {
  private static final String MPF_COMPONENT_NAME = "MPF";

  private static final String PRODUCT_CODE = "CEP";

  private static final String MPF_SUBCODE = "FW";

  private static final String COMPONENT_PREFIX = "payments.";

  private static final int INITIAL_LIST_SIZE = 20;

  private static String Copyright() {
    return com.ibm.etill.framework.log.Copyright.IBM_long;
  }

  /** names of the resource bundles registered so far **/
  protected static List resourceList = new ArrayList(INITIAL_LIST_SIZE);
  static {
    // create the resource bundles
    createResourceBundle("PMFramework");
  }

  /**
   * Creates a logger for the resource bundle named after the cassette supplied.
   * @param cassette name of the resource bundle to create.
   */
  public static void createResourceBundle(String cassette) {
    // A null or empty name creates no logger and adds nothing to resourceList.
    if (cassette == null || cassette.length() == 0) {
      return;
    }
    String componentName = null;
    String loggerName = null;
    String resourceBundleName = null;

    // Both branches use the cassette name as the bundle name. Only the component name differs:
    // "MPF" for PMFramework, and the cassette name otherwise.
    if (cassette.equals("PMFramework")) {
      // PMFramework is not a cassette, therefore, we must
      // handle its resource bundle differently than
      // other cassettes.
      componentName = MPF_COMPONENT_NAME;
      loggerName = getLoggerName(cassette);
      resourceBundleName = cassette;
    }
    else {
      // cassette is a real cassette.
      componentName = cassette;
      loggerName = getLoggerName(cassette);
      resourceBundleName = cassette;

    }

    // create a logger for the resource bundle
    WASLog.createLogger(loggerName, componentName, resourceBundleName);

    // save the resource bundle name
    if (!resourceList.contains(cassette)) {
      // Duplicates are skipped so each name keeps the index it was first given. logErrorMessage
      // looks names up by that index, and PMFramework, which is registered during class
      // initialization, is at index 0.
      resourceList.add(cassette);
    }
  }

  /**
   * Returns an appropriate logger name for a cassette. <br>
   * In the case of the PMFramework resource bundle, the logger name uses MPF
   * instead of the cassette name.
   * @param cassette the name of a cassette
   * @return the name of a logger.
   */
  private final static String getLoggerName(String cassette) {
    // For example, "CCS" gives "payments.CCS" and "PMFramework" gives "payments.MPF". A null
    // cassette throws NullPointerException here.
    String loggerName = cassette.equals("PMFramework") ? COMPONENT_PREFIX + MPF_COMPONENT_NAME
        : COMPONENT_PREFIX + cassette;

    return loggerName;
  }

  /**
   * Log a message to the error log. This version of the logError method can be
   * used for messages that contain no parameters.
   * @param cassette the name of the cassette reporting the error.
   * @param messageNumber the message number identifying the error.
   */
  public final static void log(String cassette, String messageNumber) {
    // The casts pick the Object[] overload. A bare null would match the String, Vector and
    // Object[] overloads equally.
    logError(cassette, messageNumber, (Throwable) null, (Object[]) null);
  }

  /**
   * Log a message to the error log. This version of the logError method can be
   * used for messages that contain any number of parameters.
   * @param cassette the name of the cassette reporting the error.
   * @param messageNumber the message number identifying the error.
   * @param inserts Vector of substitutes into the message indicated by
   *                messageNumber
   */
  public final static void log(String cassette, String messageNumber, Vector inserts) {
    logError(cassette, messageNumber, null, inserts);
  }

  /**
   * Log an error message to the error log. This version of the logError method
   * can be used for messages that do not contain parameters.
   * @param cassette the name of the cassette reporting the error.
   * @param messageNumber the message number identifying the error.
   * @param throwable the parent Throwable of the error. If there is no
   *                  such object, use null.
   */
  public final static void logError(String cassette, String messageNumber, Throwable throwable) {
    logError(cassette, messageNumber, throwable, (Object[]) null);

  }

  /**
   * Log an error message to the error log. This version of the logError method
   * can be used for messages that contain only 1 parameter.
   * @param cassette the name of the cassette reporting the error.
   * @param messageNumber the message number identifying the error.
   * @param throwable The parent Throwable of the error. If there is no
   *            such object, use null.
   * @param subst1 substitute 1 into the message indicated by messageNumber
   */
  public final static void logError(String cassette, String messageNumber, Throwable throwable,
      String subst1) {
    Object[] parms = { subst1 };
    logError(cassette, messageNumber, throwable, parms);

  }

  /**
   * Log an error message to the error log. This version of the logError method
   * can be used for messages that contain only 2 parameters.
   * @param cassette the name of the cassette reporting the error.
   * @param messageNumber the message number identifying the error.
   * @param throwable The parent Throwable of the error. If there is no
   *            such object, use null.
   * @param subst1 substitute 1 into the message indicated by messageNumber
   * @param subst2 substitute 2 into the message indicated by messageNumber
   */
  public final static void logError(String cassette, String messageNumber, Throwable throwable,
      String subst1, String subst2) {
    Object[] parms = { subst1, subst2 };
    logError(cassette, messageNumber, throwable, parms);

  }

  /**
   * Log an error message to the error log. This version of the logError method
   * can be used for messages that contain only 3 parameters.
   * @param cassette the name of the cassette reporting the error.
   * @param messageNumber the message number identifying the error.
   * @param throwable the parent Throwable of the error. If there is no
   *          such object, use null.
   * @param subst1 substitute 1 into the message indicated by messageNumber
   * @param subst2 substitute 2 into the message indicated by messageNumber
   * @param subst3 substitute 3 into the message indicated by messageNumber
   */
  public final static void logError(String cassette, String messageNumber, Throwable throwable,
      String subst1, String subst2, String subst3) {
    Object[] parms = { subst1, subst2, subst3 };
    logError(cassette, messageNumber, throwable, parms);

  }

  /**
   * Log an error message to the error log. This version of the logError method
   * can be used for messages that contain only 4 parameters.
   * @param cassette the name of the cassette reporting the error.
   * @param messageNumber the message number identifying the error.
   * @param throwable the parent Throwable of the error. If there is no
   *          such object, use null.
   * @param subst1 substitute 1 into the message indicated by messageNumber
   * @param subst2 substitute 2 into the message indicated by messageNumber
   * @param subst3 substitute 3 into the message indicated by messageNumber
   * @param subst4 substitute 4 into the message indicated by messageNumber
   */
  public static void logError(String cassette, String messageNumber, Throwable throwable,
      String subst1, String subst2, String subst3, String subst4) {
    Object[] parms = { subst1, subst2, subst3, subst4 };
    logError(cassette, messageNumber, throwable, parms);

  }

  /**
   * Log an error message to the error log. This version of the logError method
   * can be used for messages that contain only 5 parameters.
   * @param cassette the name of the cassette reporting the error.
   * @param messageNumber the message number identifying the error.
   * @param throwable the parent Throwable of the error. If there is no
   *          such object, use null.
   * @param subst1 substitute 1 into the message indicated by messageNumber
   * @param subst2 substitute 2 into the message indicated by messageNumber
   * @param subst3 substitute 3 into the message indicated by messageNumber
   * @param subst4 substitute 4 into the message indicated by messageNumber
   * @param subst5 substitute 5 into the message indicated by messageNumber
   */
  public final static void logError(String cassette, String messageNumber, Throwable throwable,
      String subst1, String subst2, String subst3, String subst4, String subst5) {
    Object[] parms = { subst1, subst2, subst3, subst4, subst5 };
    logError(cassette, messageNumber, throwable, parms);

  }

  /**
   * Log an error message to the error log. This version of the logError method
   * can be used for messages that contain any number of parameters.
   * @param cassette the name of the cassette reporting the error.
   * @param messageNumber the message number identifying the error.
   * @param throwable the parent Throwable of the error. If there is no
   *          such object, use null.
   * @param inserts Vector of substitutes into the message indicated by
   *          messageNumber
   */
  public final static void logError(String cassette, String messageNumber, Throwable throwable,
      Vector inserts) {
    Object[] parms = null;
    // A null or empty Vector becomes null parms, so the message is formatted with no
    // substitutions.
    if (inserts != null && inserts.size() != 0) {
      parms = new Object[inserts.size()];
      inserts.copyInto(parms);
    }
    logError(cassette, messageNumber, throwable, parms);

  }

  /**
   * Log an error message to the error log. This version of the logError method
   * can be used for messages that contain any number of parameters.
   * @param cassette the name of the cassette reporting the error.
   * @param messageNumber the message number identifying the error.
   * @param throwable the parent Throwable of the error. If there is no
   *          such object, use null.
   * @param parms Array of substitutes into the message indicated by
   *          messageNumber
   */
  public final static void logError(String cassette, String messageNumber, Throwable throwable,
      Object[] parms) {

    // First parameter is the logger name.
    // Second and third parameters are left empty.
    WASLog.errorText(getLoggerName(cassette), "", "", lookupMessage(cassette, messageNumber,
        parms));

    // The stack trace is logged as a separate message, PMFramework "0711", whatever the cassette
    // is. It follows the error it belongs to.
    if (throwable != null) {
      printStackTrace(throwable);
    }

  }

  /**
   * Log a warning message to the error log. This version of the logWarn method
   * can be used for messages that contain any number of parameters.
   * @param cassette the name of the cassette reporting the error.
   * @param messageNumber the message number identifying the error.
   * @param parms Array of substitutes into the message indicated by
   *          messageNumber
   */
  public final static void logWarn(String cassette, String messageNumber, Object[] parms) {
    WASLog.warnText(getLoggerName(cassette), "", "", lookupMessage(cassette, messageNumber, parms));
  }

  /**
   * Log an info message to the error log. This version of the logInfo method
   * can be used for messages that contain any number of parameters.
   * @param cassette the name of the cassette reporting the error.
   * @param messageNumber the message number identifying the error.
   * @param parms Array of substitutes into the message indicated by
   *          messageNumber
   */
  public final static void logInfo(String cassette, String messageNumber, Object[] parms) {
   WASLog.infoText(getLoggerName(cassette), "", "", lookupMessage(cassette, messageNumber, parms));
  }

  /**
   * Return the full message number for finding in a resource bundle.
   * <p>
   * For cassettes, the format for a CCS message key is "CEPCCS0711" where 'CEP'
   * is the product code, CCS the cassette name, and 0711 the message id.
   * </p>
   * <p>
   * For PM Framework, the format for a message key is "CEPFW0711" where 'CEP'
   * is the product code, FW PM Framework, and 0711 the message id.
   * </p>
   * @param cassette the name of the cassette reporting the error.
   * @param messageNumber the message number identifying the error.
   */
  private final static String getMsgKey(String cassette, String messageNumber) {
    return cassette.equals("PMFramework") ? PRODUCT_CODE + MPF_SUBCODE + messageNumber : PRODUCT_CODE
        + cassette + messageNumber;
  }

  /**
   * This method is used to log the contents of a java exception stacktrace.
   * @param throwable the java exception to be printed.
   */
  public static void printStackTrace(Throwable throwable) {
    // The trace is captured in memory and then passed as insert {0} of message 0711.
    ByteArrayOutputStream o = new ByteArrayOutputStream();
    PrintWriter p = new PrintWriter(o);
    throwable.printStackTrace(p);
    // PrintWriter buffers its output, so without this flush the byte stream could still be empty
    // when it is read.
    p.flush();

    Object[] parms = { o.toString() };
    // A null throwable is passed here, so logError does not call printStackTrace again and the two
    // methods cannot recurse.
    logError("PMFramework", "0711", null, parms);

  }

  /**
   * Overloaded version of logError that identifies the resource bundle by its
   * position in the list of registered resource bundles.
   * @param cassette index of the resource bundle name in resourceList
   * @param messageNumber message id in the resource bundle
   * @param inserts substitutions for the message
   */
  public static void logErrorMessage(int cassette, String messageNumber, Vector inserts) {

    // The index is the registration order in resourceList. An index outside 0 to size()-1 throws
    // IndexOutOfBoundsException.
    String resource = (String) resourceList.get(cassette);

    logError(resource, messageNumber, (Throwable) null, inserts);
  }

  /**
   * Retrieve a message from the resource bundle associated with the cassette
   * provided if that message contains no substitution places.
   * @param cassette name of the cassette associated with a resource file
   * @param messageNumber number of the message within the resource bundle
   * @return a message for the logs.
   */
  public static String lookupMessage(String cassette, String messageNumber) {
    // The cast selects the Vector overload. A bare null would be ambiguous against the Object[]
    // overload.
    return lookupMessage(cassette, messageNumber, (Vector) null);
  }

  /**
   * Retrieve a message from the resource bundle associated with the cassette
   * provided if that message contains substitution places that are to be
   * provided as the final parameter.
   * @param cassette name of the cassette associated with a resource file
   * @param messageNumber number of the message within the resource bundle
   * @param parms the substitutions that are to take place in the message found
   * @return a message for the logs.
   */
  public static String lookupMessage(String cassette, String messageNumber, Object[] parms) {
    Vector inserts = null;

    // A null array stays null. Null elements are copied as they are and are formatted as "null".
    if (parms != null) {
      inserts = new Vector(parms.length);
      for (int i = 0; i < parms.length; i++)
        inserts.add(parms[i]);
    }
    return lookupMessage(cassette, messageNumber, inserts);
  }

  /**
   * Retrieve a message from the resource bundle associated with the cassette
   * provided if that message contains substitution places that are to be
   * provided as the final parameter.
   * @param cassette name of the cassette associated with a resource file
   * @param messageNumber number of the message within the resource bundle
   * @param inserts the substitutions that are to take place in the message
   *         found
   * @return a message for the logs.
   */
  public static String lookupMessage(String cassette, String messageNumber, Vector inserts) {
    return lookupMessageText(cassette, messageNumber, inserts);
  }

  /**
   * Retrieves a message from the specified resource bundle.
   * 
   * @param cassette the resource bundle name used to find the message.
   * @param messageNumber the key of the message to retrieve.
   * @return the message text, or an informational message that indicates the
   *         messageNumber was not found in the specified resource bundle.
   */
  public static String lookupMessageText(String cassette, String messageNumber) {
    return lookupMessageText(cassette, messageNumber, null);
  }

  /**
   * Retrieves a message from the specified resource bundle. The message is a
   * MessageFormat pattern whose placeholders are replaced by the inserts.
   * 
   * @param cassette the resource bundle name used to find the message.
   * @param messageNumber the key of the message to retrieve the text for.
   * @param inserts the parameters in the message so that the system can do
   *          automatic substitution.
   * @return the message text, or an informational message that indicates the
   *         messageNumber was not found in the specified resource bundle.
   */
  public static String lookupMessageText(String cassette, String messageNumber, Vector inserts) {
    String result = null;

    try {
      // The cassette name is used directly as the bundle base name, so it must match the name
      // given to createResourceBundle. A null name throws NullPointerException, which is not
      // caught below.
      ResourceBundle rb = ResourceBundle.getBundle(cassette);
      // The message number is used as the key exactly as given, with no product-code prefix added.
      result = rb.getString(messageNumber);

      // now format the message by substituting what should be in the
      // vector where the tokens are.
      Object[] parms = null;
      if (inserts != null) {
        parms = new Object[inserts.size()];
        inserts.copyInto(parms);
      }

      // With null parms, placeholders such as {0} are left in the text as written. Single quotes
      // in the pattern are still treated as MessageFormat quoting.
      result = MessageFormat.format(result, parms);
    }
    // if the bundle or message key is not found, return an informational
    // message to that effect.
    catch (MissingResourceException mre) {
      // This covers both a missing bundle and a missing key. The caller always gets text back,
      // never an exception.
      result = "Message text not found ('" + messageNumber + "' in resource bundle '" + cassette
          + "')";
    }
    // if the message pattern is malformed, provide that information
    // so that the owner of the resource bundle can find out that
    // the messages are malformed.
    catch (IllegalArgumentException iae) {
      // The exception comes from MessageFormat, so result still holds the raw pattern that failed
      // to parse.
      result = "Illegal MessageFormat pattern: '" + result + "' for message number '"
          + messageNumber + "' in resource bundle '" + cassette + "'.";
    }

    return result;
  }
}
