/*
 * Stand-in for part of the XML parser library the product shipped with (package
 * com.ibm.etill.xml.parser), which is not available. Only the members the project calls:
 * an opened input (a stream and its system id) for Parser.
 */
package com.ibm.etill.xml.parser;

import java.io.InputStream;

public class Source {

  InputStream stream;
  String systemID;

  Source(InputStream stream, String systemID) {
    this.stream = stream;
    this.systemID = systemID;
  }
}
