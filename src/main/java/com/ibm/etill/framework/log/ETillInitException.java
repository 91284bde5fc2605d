package com.ibm.etill.framework.log;

/**
 * Exception class for framework initialization errors.
 * Primary error code = RE_INIT_ERROR (2).
 * 
 * @see ETillRuntimeException
 */
public class ETillInitException extends ETillRuntimeException {
  private static String Copyright() {
    return com.ibm.etill.framework.log.Copyright.IBM_long;
  }

  /**
   * This constructor creates a framework initialization exception qualified by
   * the specified message string.
   * 
   * @param message Diagnostic string used to qualify the exception
   */
  public ETillInitException(String message) {
    // Combined with the base prefix, getMessage() reads "serious error: initialization failure: "
    // followed by the message.
    super("initialization failure: " + message);
  }

  /**
   * This constructor creates an initialization exception qualified by the
   * secondary error code.
   * 
   * @param code secondary error code
   */
  public ETillInitException(int code) {
    // The code is set after the delegating call, which must come first. A code of 7 gives "serious
    // error: initialization failure: secondary error code = 7".
    this("secondary error code = " + code);
    secondaryErrorCode = code;
  }

  /**
   * Default constructor. The error message indicates that an internal assertion
   * was violated.
   */
  public ETillInitException() {
    this("violated internal assertion");
  }

  /**
   * This constructor creates an initialization exception qualified by the
   * specified message string and secondary code.
   * 
   * @param message error diagnostic string
   * @param code secondary error code
   */
  public ETillInitException(String message, int code) {
    super("initialization failure: " + message);
    secondaryErrorCode = code;
  }

  /**
   * Answer the primary error code: RE_INIT_ERROR (2).
   * 
   * @return primary error code: RE_INIT_ERROR (2)
   * @see ETillRuntimeException
   */
  public int getPrimaryErrorCode() {
    // Overrides the base value of 1 so handlers can branch on the exception type.
    return RE_INIT_ERROR;
  }
}
