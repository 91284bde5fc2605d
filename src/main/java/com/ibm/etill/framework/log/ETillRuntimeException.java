package com.ibm.etill.framework.log;

import com.ibm.etill.framework.cassette.Cassette;

/**
 * This is the parent class for typed exceptions. The primary error code
 * identifies the type of exception, while the secondary error code identifies
 * more specific information.
 */
public class ETillRuntimeException extends RuntimeException {
  /** The secondary error code **/
  protected int secondaryErrorCode = 0;

  /** Primary error code: simple runtime error **/
  public static final int RE_RUNTIME_ERROR = 1;
  /** Primary error code: framework initialization error **/
  public static final int RE_INIT_ERROR = 2;
  /** Primary error code: framework error **/
  public static final int RE_FRAMEWORK_ERROR = 3;
  /** Primary error code: cassette error **/
  public static final int RE_CASSETTE_ERROR = 4;

  private static String Copyright() {
    return com.ibm.etill.framework.log.Copyright.IBM_long;
  }

  /**
   * This constructor creates a runtime exception qualified by the specified
   * message string.
   * 
   * @param message Diagnostic string used to qualify the exception
   */
  public ETillRuntimeException(String message) {
    // Every subclass message passes through here, so all of them start with "serious error: ".
    super("serious error: " + message);
  }

  /**
   * Default constructor. The error message indicates that an internal assertion
   * was violated.
   */
  public ETillRuntimeException() {
    this("violated internal assertion");
  }

  /**
   * Answer the primary error code: RE_RUNTIME_ERROR (1).
   * 
   * @return primary error code: RE_RUNTIME_ERROR (1)
   */
  public int getPrimaryErrorCode() {
    return RE_RUNTIME_ERROR;
  }

  /**
   * Answer the secondary error code.
   * 
   * @return secondary error code
   * @see ETillInitException
   * @see ETillFrameworkException
   * @see ETillCassetteException
   */
  public int getSecondaryErrorCode() {
    // This stays 0 unless a constructor that takes a code has set it. 0 therefore means that no
    // secondary code was given.
    return secondaryErrorCode;
  }

  /**
   * Answer the Cassette that generated the exception. By default, this method
   * answers null.
   * 
   * @return Cassette that generated the exception
   * @see ETillCassetteException
   */
  public Cassette getCassette() {
    // Only ETillCassetteException overrides this, so every other type always answers null.
    return null;
  }
}
