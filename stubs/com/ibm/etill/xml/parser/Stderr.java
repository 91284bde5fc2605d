/*
 * Stand-in for part of the XML parser library the product shipped with (package
 * com.ibm.etill.xml.parser), which is not available. Only the members the project calls:
 * the conversion of a file name to a URL.
 */
package com.ibm.etill.xml.parser;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class Stderr {

  private Stderr() {
  }

  public static URL file2URL(String fileName) throws MalformedURLException {
    return new File(fileName).toURI().toURL();
  }
}
