/*
 * Stand-in for part of the XML parser library the product shipped with (package
 * com.ibm.etill.xml.parser), which is not available. Only the members the project calls:
 * a node whose text is printed as it is (declarations of an internal DTD subset).
 */
package com.ibm.etill.xml.parser;

import java.io.IOException;
import java.io.Writer;

public class PseudoNode {

  private String text;

  public PseudoNode(String text) {
    this.text = text;
  }

  void print(Writer out) throws IOException {
    out.write(text);
  }
}
