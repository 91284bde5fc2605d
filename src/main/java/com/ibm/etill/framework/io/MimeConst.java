/*
 * Holds the string and size constants that MimeInputStream, which implements this interface, uses
 * to find and split MIME header fields. They cover the line and header end markers, the
 * separators, the header names, and the Content-Type parameter names and values.
 */
package com.ibm.etill.framework.io;

/**
 * This interface defines the Mime Header Layer (MHL) static constants
 * <br>examples:
 * <br>MHL_EOL = '<CRLF>'
 * <br>MHL_EOHEADER = '<CRLF><CRLF>'
 * <br>
 *
 * @see         com.ibm.etill.framework.io.MimeInputStream
 */

public interface MimeConst
{
	// MHL length parameter
   	final static public int MAX_SIZE_MIMEHEADER	= 1024;

	// Common MHL
	final static public String MHL_EOL			= "\r\n";
	/**
	 * Splits a header line into name and value, as in "Content-Length: 42".
	 */
	final static public String MHL_SEP			= ":";
	/**
	 * Separates the Content-Type value from its parameters, and each parameter from the next.
	 */
	final static public String MHL_CTYPE_SEP	= ";";
	final static public String MHL_SPACE		= " ";
	/**
	 * Splits a Content-Type parameter into name and value, as in "delay=5".
	 */
	final static public String MHL_EQUAL		= "=";
	/**
	 * Two line ends in a row form the empty line that ends the header block.
	 */
	final static public String MHL_EOHEADER		= (MHL_EOL + MHL_EOL);

	// MIME Version
	final static public String MHL_MVERSION		= "MIME-Version";
	final static public String MHL_VERSION		= "1.0";

	// Content Type
	final static public String MHL_CTYPE 			= "Content-Type";

	// Content Type value
	final static public String MHL_CTYPE_APP_PAYMENT 			= "application/set-payment";
	final static public String MHL_CTYPE_APP_REGISTRATION 		= "application/set-registration";

	final static public String MHL_CTYPE_TXT 		= "text/set-transport";
	/**
	 * MHL_CTYPE_MSGTAG, MHL_CTYPE_CONTROL, MHL_CTYPE_CLASS and MHL_CTYPE_DELAY are the parameter
	 * names MimeInputStream.readMime matches, case-insensitively.
	 */
	final static public String MHL_CTYPE_MSGTAG 	= "msg-tag";
	final static public String MHL_CTYPE_CONTROL 	= "control";
	final static public String MHL_CTYPE_CONTROL_CLOSE 	= "close";
	final static public String MHL_CTYPE_CONTROL_CLOSER = "close-reply";
	final static public String MHL_CTYPE_CONTROL_STATUS = "status";
	final static public String MHL_CTYPE_CONTROL_ECHO 	= "echo";
	final static public String MHL_CTYPE_CONTROL_ECHOR 	= "echo-reply";
	final static public String MHL_CTYPE_CLASS 		= "class";
	final static public String MHL_CTYPE_CLASS_FAILED 	= "failed";
	final static public String MHL_CTYPE_CLASS_RETRY 	= "retry";
	final static public String MHL_CTYPE_CLASS_INFO 	= "info";
	final static public String MHL_CTYPE_CLASS_CLOSING 	= "closing";
	final static public String MHL_CTYPE_DELAY 			= "delay";

	final static public String MHL_CTENCODING	= "Content-Transfer-Encoding";
	final static public String MHL_CTENCODING_BIN		= "binary";
	final static public String MHL_CTENCODING_7BIT		= "7bit";

	final static public String MHL_LENGTH 		= "Content-Length";
}
