package com.ibm.etill.framework.log;

/**
 * Exception class for framework-level errors.
 * Primary error code = RE_FRAMEWORK_ERROR (3).
 * 
 * @see ETillRuntimeException
 */
public class ETillFrameworkException extends ETillRuntimeException {
  private static String Copyright() {
    return com.ibm.etill.framework.log.Copyright.IBM_long;
  }

  /**
   * This constructor creates a framework exception qualified by the specified
   * message string.
   * 
   * @param message Diagnostic string used to qualify the exception
   */
  public ETillFrameworkException(String message) {
    // Combined with the base prefix, getMessage() reads "serious error: framework failure: "
    // followed by the message.
    super("framework failure: " + message);
  }

  /**
   * This constructor creates a framework exception qualified by the secondary
   * error code.
   * 
   * @param code secondary error code
   */
  public ETillFrameworkException(int code) {
    // The code is set after the delegating call, which must come first. A code of 7 gives "serious
    // error: framework failure: secondary error code = 7".
    this("secondary error code = " + code);
    secondaryErrorCode = code;
  }

  /**
   * Default constructor. The error message indicates that an internal assertion
   * was violated.
   */
  public ETillFrameworkException() {
    this("violated internal assertion");
  }

  /**
   * This constructor creates a framework exception qualified by the specified
   * message string and secondary code.
   * 
   * @param message error diagnostic string
   * @param code secondary error code
   */
  public ETillFrameworkException(String message, int code) {
    super("framework failure: " + message);
    secondaryErrorCode = code;
  }

  /**
   * Answer the primary error code: RE_FRAMEWORK_ERROR (3).
   * 
   * @return primary error code: RE_FRAMEWORK_ERROR (3)
   * @see ETillRuntimeException
   */
  public int getPrimaryErrorCode() {
    // Overrides the base value of 1 so handlers can branch on the exception type.
    return RE_FRAMEWORK_ERROR;
  }
}
