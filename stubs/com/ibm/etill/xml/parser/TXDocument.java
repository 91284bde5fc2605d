/*
 * Stand-in for part of the XML parser library the product shipped with (package
 * com.ibm.etill.xml.parser), which is not available. Only the members the project calls:
 * an XML document: declaration, then its children (comment, DOCTYPE, root element).
 */
package com.ibm.etill.xml.parser;

import java.io.IOException;
import java.io.Writer;

public class TXDocument extends Parent {

  private String version = "1.0";
  private String encoding = null;

  public TXDocument() {
  }

  public void setVersion(String version) {
    this.version = version;
  }

  public void setEncoding(String encoding) {
    this.encoding = encoding;
  }

  public TXComment createComment(String text) {
    return new TXComment(text);
  }

  /** A DOCTYPE for the root element name; externalID null gives an internal subset. */
  public DTD createDTD(String rootName, ExternalID externalID) {
    return new DTD(rootName, externalID);
  }

  public TXElement createElement(String name) {
    return new TXElement(name);
  }

  /** Prints the document as XML text; the writer's charset must match the encoding set. */
  public void print(Writer out) throws IOException {
    out.write("<?xml version=\"" + version + "\"");
    if (encoding != null) {
      out.write(" encoding=\"" + encoding + "\"");
    }
    out.write("?>\n");
    printChildren(out, "\n");
    out.flush();
  }
}
