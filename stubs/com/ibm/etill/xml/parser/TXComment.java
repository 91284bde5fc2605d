/*
 * Stand-in for part of the XML parser library the product shipped with (package
 * com.ibm.etill.xml.parser), which is not available. Only the members the project calls:
 * a comment node.
 */
package com.ibm.etill.xml.parser;

import java.io.IOException;
import java.io.Writer;

public class TXComment {

  private String text;

  TXComment(String text) {
    this.text = text;
  }

  /** "--" may not stand in a comment, nor "-" at its end: a space goes between. */
  void print(Writer out) throws IOException {
    String s = text;
    while (s.indexOf("--") != -1) {
      s = s.substring(0, s.indexOf("--") + 1) + " " + s.substring(s.indexOf("--") + 1);
    }
    out.write("<!--" + s + (s.endsWith("-") ? " " : "") + "-->");
  }
}
