/*
 * Stand-in for part of the XML parser library the product shipped with (package
 * com.ibm.etill.xml.parser), which is not available. Only the members the project calls:
 * a node of the document tree that holds children, printed as XML.
 */
package com.ibm.etill.xml.parser;

import java.io.IOException;
import java.io.Writer;
import java.util.Vector;

public abstract class Parent {

  protected Vector children = new Vector();

  /** Adds a node (TXElement, TXComment, DTD or PseudoNode) as the last child. */
  public Object appendChild(Object child) {
    children.addElement(child);
    return child;
  }

  public abstract void print(Writer out) throws IOException;

  void printChildren(Writer out, String after) throws IOException {
    for (int i = 0; i < children.size(); i++) {
      Object child = children.elementAt(i);
      if (child instanceof Parent) {
        ((Parent) child).print(out);
      } else if (child instanceof TXComment) {
        ((TXComment) child).print(out);
      } else {
        ((PseudoNode) child).print(out);
      }
      out.write(after);
    }
  }

  /** Writes text as the content of a quoted attribute value (or a quoted literal). */
  static void printEscaped(String text, Writer out) throws IOException {
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '&':  out.write("&amp;"); break;
        case '<':  out.write("&lt;"); break;
        case '>':  out.write("&gt;"); break;
        case '"':  out.write("&quot;"); break;
        case '\t': out.write("&#9;"); break;
        case '\n': out.write("&#10;"); break;
        case '\r': out.write("&#13;"); break;
        default:   out.write(c);
      }
    }
  }
}
