/*
 * Stand-in for part of the XML parser library the product shipped with (package
 * com.ibm.etill.xml.parser), which is not available. Only the members the project calls:
 * one attribute definition of an <!ATTLIST> read from a DTD.
 */
package com.ibm.etill.xml.parser;

import java.io.IOException;
import java.io.Writer;

public class AttDef {

  private String name;
  private String type;
  private String mode;
  private String defaultValue;

  AttDef(String name, String type, String mode, String defaultValue) {
    this.name = name;
    this.type = type;
    this.mode = mode;
    this.defaultValue = defaultValue;
  }

  /** Writes the definition as it stands inside an <!ATTLIST>, e.g. primaryRC CDATA #REQUIRED. */
  public void print(Writer out) throws IOException {
    out.write(name + " " + type);
    if (mode != null) {
      out.write(" " + mode);
    }
    if (defaultValue != null) {
      out.write(" \"");
      Parent.printEscaped(defaultValue, out);
      out.write("\"");
    }
  }
}
