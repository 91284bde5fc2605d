package com.ibm.etill.framework.log;

import com.ibm.etill.framework.cassette.Cassette;

/**
 * Exception class for cassette-level errors. Cassette-level errors may be
 * associated with the cassette involved when the error occurred, and the
 * message string is qualified to indicate that a cassette was involved.
 * Primary error code = RE_CASSETTE_ERROR (4).
 * 
 * @see ETillRuntimeException
 */
public class ETillCassetteException extends ETillRuntimeException {
  /**
   * Stays null unless a constructor that takes a Cassette is used. Callers must handle a null
   * getCassette().
   */
  private Cassette cassette = null;

  private static String Copyright() {
    return com.ibm.etill.framework.log.Copyright.IBM_long;
  }

  /**
   * This constructor creates a cassette exception qualified by the specified
   * message string.
   * 
   * @param message Diagnostic string used to qualify the exception
   */
  public ETillCassetteException(String message) {
    // The base constructor adds its own prefix, so getMessage() reads "serious error: cassette
    // failure: " followed by the message.
    super("cassette failure: " + message);
  }

  /**
   * This constructor creates a cassette exception qualified by the specified
   * message string and the Cassette that generated the exception.
   * 
   * @param message error diagnostic string
   * @param aCassette the Cassette that generated the exception
   */
  public ETillCassetteException(String message, Cassette aCassette) {
    super("cassette failure: " + message);
    cassette = aCassette;
  }

  /**
   * This constructor creates a cassette exception qualified by the secondary
   * error code.
   * 
   * @param code secondary error code
   */
  public ETillCassetteException(int code) {
    // The delegating call must come first, so the code is assigned afterwards. For example, a code
    // of 7 gives "serious error: cassette failure: secondary error code = 7".
    this("secondary error code = " + code);
    secondaryErrorCode = code;
  }

  /**
   * This constructor creates a cassette exception qualified by the secondary
   * error code, and the Cassette that generated the exception.
   * 
   * @param code secondary error code
   * @param aCassette the Cassette that generated the exception
   */
  public ETillCassetteException(int code, Cassette aCassette) {
    this("secondary error code = " + code);
    secondaryErrorCode = code;
    cassette = aCassette;
  }

  /**
   * Default constructor. The error message indicates that an internal assertion
   * was violated.
   */
  public ETillCassetteException() {
    // This yields "serious error: cassette failure: violated internal assertion", not the base
    // class text alone.
    this("violated internal assertion");
  }

  /**
   * This constructor creates a cassette exception qualified by the Cassette
   * that generated the exception.
   * 
   * @param aCassette the Cassette that generated the exception
   */
  public ETillCassetteException(Cassette aCassette) {
    // The cassette is turned into text by string concatenation, so a null argument gives "cassette
    // = null" and no exception.
    this("cassette = " + aCassette);
    cassette = aCassette;
  }

  /**
   * This constructor creates a cassette exception qualified by the specified
   * message string and secondary error code.
   * 
   * @param message error diagnostic string
   * @param code secondary error code
   */
  public ETillCassetteException(String message, int code) {
    super("cassette failure: " + message);
    secondaryErrorCode = code;
  }

  /**
   * This constructor creates a cassette exception qualified by the specified
   * message string, secondary error code, and the Cassette that generated the
   * exception.
   * 
   * @param message error diagnostic string
   * @param code secondary error code
   * @param aCassette the Cassette that generated the exception
   */
  public ETillCassetteException(String message, int code, Cassette aCassette) {
    super("cassette failure: " + message);
    secondaryErrorCode = code;
    cassette = aCassette;
  }

  /**
   * Answer the primary error code: RE_CASSETTE_ERROR (4).
   * 
   * @return primary error code: RE_CASSETTE_ERROR (4)
   * @see ETillRuntimeException
   */
  public int getPrimaryErrorCode() {
    // Overrides the base value so a handler can tell a cassette error apart from other
    // ETillRuntimeException types.
    return RE_CASSETTE_ERROR;
  }

  /**
   * Answer the Cassette that generated the exception.
   * 
   * @return Cassette that generated the exception
   */
  public Cassette getCassette() {
    return cassette;
  }
}
