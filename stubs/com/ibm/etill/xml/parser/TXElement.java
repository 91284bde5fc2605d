/*
 * Stand-in for part of the XML parser library the product shipped with (package
 * com.ibm.etill.xml.parser), which is not available. Only the members the project calls:
 * an element with attributes (kept in the order first set) and child elements.
 */
package com.ibm.etill.xml.parser;

import java.io.IOException;
import java.io.Writer;
import java.util.Hashtable;
import java.util.Vector;

public class TXElement extends Parent {

  private String name;
  private Vector attributeNames = new Vector();
  private Hashtable attributes = new Hashtable();

  public TXElement(String name) {
    this.name = name;
  }

  public void setAttribute(String name, String value) {
    if (!attributes.containsKey(name)) {
      attributeNames.addElement(name);
    }
    attributes.put(name, value);
  }

  public void print(Writer out) throws IOException {
    out.write("<" + name);
    for (int i = 0; i < attributeNames.size(); i++) {
      String attribute = (String) attributeNames.elementAt(i);
      out.write(" " + attribute + "=\"");
      printEscaped((String) attributes.get(attribute), out);
      out.write("\"");
    }
    if (children.isEmpty()) {
      out.write("/>");
    } else {
      out.write(">");
      printChildren(out, "");
      out.write("</" + name + ">");
    }
  }
}
