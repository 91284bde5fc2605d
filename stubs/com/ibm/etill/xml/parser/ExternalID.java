/*
 * Stand-in for part of the XML parser library the product shipped with (package
 * com.ibm.etill.xml.parser), which is not available. Only the members the project calls:
 * the system identifier of an external DTD.
 */
package com.ibm.etill.xml.parser;

public class ExternalID {

  private String systemID;

  public ExternalID(String systemID) {
    this.systemID = systemID;
  }

  /** The id as written in a DOCTYPE. */
  public String toString() {
    return (systemID.indexOf('"') == -1) ? "SYSTEM \"" + systemID + "\"" : "SYSTEM '" + systemID + "'";
  }
}
