/*
 * Stand-in for part of the XML parser library the product shipped with (package
 * com.ibm.etill.xml.parser), which is not available. Only the members the project calls:
 * an element type declaration read from a DTD.
 */
package com.ibm.etill.xml.parser;

import java.io.IOException;
import java.io.Writer;

public class ElementDecl {

  private String name;
  private String contentModel;

  ElementDecl(String name, String contentModel) {
    this.name = name;
    this.contentModel = contentModel;
  }

  public String getName() {
    return name;
  }

  /** Writes the declaration, e.g. <!ELEMENT MerchantCollection (PSMerchant)*>. */
  public void print(Writer out) throws IOException {
    out.write("<!ELEMENT " + name + " " + contentModel + ">");
  }
}
