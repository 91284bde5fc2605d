/*
 * Stand-in for part of the XML parser library the product shipped with (package
 * com.ibm.etill.xml.parser), which is not available. Only the members the project calls:
 * a DOCTYPE (external id and/or internal subset from its children), and the element and
 * attribute declarations read by Parser.readDTDStream.
 */
package com.ibm.etill.xml.parser;

import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class DTD extends Parent {

  private String rootName;
  private ExternalID externalID;
  private Vector elementDecls = new Vector();
  /** element name -> Vector of its AttDef */
  private Hashtable attDefs = new Hashtable();

  DTD(String rootName, ExternalID externalID) {
    this.rootName = rootName;
    this.externalID = externalID;
  }

  public Enumeration getElementDeclarations() {
    return elementDecls.elements();
  }

  public Enumeration getAttributeDeclarations(String elementName) {
    Vector defs = (Vector) attDefs.get(elementName);
    return (defs == null ? new Vector() : defs).elements();
  }

  void addElementDecl(ElementDecl decl) {
    elementDecls.addElement(decl);
  }

  void addAttDef(String elementName, AttDef def) {
    Vector defs = (Vector) attDefs.get(elementName);
    if (defs == null) {
      defs = new Vector();
      attDefs.put(elementName, defs);
    }
    defs.addElement(def);
  }

  public void print(Writer out) throws IOException {
    out.write("<!DOCTYPE " + rootName);
    if (externalID != null) {
      out.write(" " + externalID);
    }
    if (!children.isEmpty()) {
      out.write(" [\n");
      printChildren(out, "\n");
      out.write("]");
    }
    out.write(">");
  }
}
